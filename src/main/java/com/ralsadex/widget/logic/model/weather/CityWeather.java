/*
 * Gson-bound city weather record that exposes the location key, the icon number and the metric
 * temperature, with the temperature read guarded against a missing object.
 */
package com.ralsadex.widget.logic.model.weather;

import com.google.gson.annotations.SerializedName;

public class CityWeather {
    @SerializedName("Key")
    private String locationId;
    @SerializedName("WeatherIcon")
    private String weatherType;
    @SerializedName("Temperature")
    private WUnit temperature;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Parses the stored icon string, so a null or non-numeric value throws NumberFormatException.
     */
    public int getWeatherType() {
        return Integer.valueOf(weatherType);
    }

    /**
     * Gives an empty string when no temperature object was parsed.
     */
    public String getTemperature() {
        return temperature != null ? temperature.metric.value : "";
    }

    public static class WUnit {
        @SerializedName("Metric")
        public BaseUnit metric;
    }
}
