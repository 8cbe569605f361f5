package com.ralsadex.widget.logic.model.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A city's weather: current conditions and the daily forecast, today first. Without data it
 * still gives an empty Current and one empty Daily, so a view can draw its placeholders.
 */
public class WeatherInfo {

    @SerializedName("Current")
    private Current currentWeather;
    @SerializedName("Daily")
    private List<Daily> dailyList;

    public Current getCurrentWeather() {
        if (currentWeather == null) {
            currentWeather = new Current();
        }
        return currentWeather;
    }

    public List<Daily> getDailyList() {
        if (dailyList == null || dailyList.isEmpty()) {
            dailyList = new ArrayList<>();
            dailyList.add(new Daily());
        }
        return dailyList;
    }
}
