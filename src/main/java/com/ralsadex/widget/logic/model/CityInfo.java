package com.ralsadex.widget.logic.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;
import com.ralsadex.widget.utils.TemperatureUtil;

import java.util.List;

/**
 * city info model
 */
@DatabaseTable(tableName = "tb_cityinfo")
public class CityInfo {

    /**
     * location city key
     */
    @SerializedName("Key")
    @DatabaseField(columnName = "location_id")
    private String locationId;

    /**
     * location city name
     */
    @SerializedName("LocalizedName")
    @DatabaseField(columnName = "city_name")
    private String cityName = "";

    /**
     * supplemental admin areas
     */
    @SerializedName("SupplementalAdminAreas")
    private List<SupplementalAdminAreas> supplementalAdminAreas;

    /**
     * administrative area
     */
    @SerializedName("AdministrativeArea")
    private SupplementalAdminAreas administrativeArea;

    /**
     * database id
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * weather type
     */
    private int weatherType = 0;

    /**
     * weather temperature degree
     */
    private String temperature;

    /**
     * last refresh time
     */
    @DatabaseField(columnName = "refresh_time")
    private long refreshTime;

    /**
     * weather data json string
     */
    @DatabaseField(columnName = "weather_data")
    private String weatherData;

    /**
     * source type
     */
    @DatabaseField(columnName = "source_type")
    private int sourceType;

    /**
     * language
     */
    @DatabaseField(columnName = "language")
    private String language;

    /**
     * time_zone
     */
    @DatabaseField(columnName = "time_zone")
    private String timeZone;

    /**
     * Filled only from JSON. Like weatherType, temperature and the admin areas, it has no database
     * column, so it is null or default on rows loaded from tb_cityinfo.
     */
    @SerializedName("Details")
    private Details details;

    /**
     * key of id
     *
     * @return id
     */
    public String getId() {
        // This is the primary key of tb_cityinfo, kept apart from locationId.
        return id;
    }

    /**
     * setting key of id
     *
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * getting weather type
     *
     * @return weatherType
     */
    public int getWeatherType() {
        return weatherType;
    }

    /**
     * setting weather type
     *
     * @param weatherType weatherType
     */
    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    /**
     * getting temperature in the configured unit
     *
     * @return temperature, or "" when not set
     */
    public String getTemperature() {
        // The stored value is converted on every read, so the result follows the current unit
        // setting. A null or empty value gives "" rather than null.
        if (!TextUtils.isEmpty(temperature)) {
            return TemperatureUtil.getRealTemperature(temperature);
        } else {
            return "";
        }
    }

    /**
     * setting temperature
     *
     * @param temperature temperature
     */
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * getting key of cityId
     *
     * @return locationId
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     * setting key of cityId
     *
     * @param locationId locationId
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * getting cityName
     *
     * @return cityName
     */
    public String getCityName() {
        // The field starts as "", so it is never null unless null is passed to setCityName.
        return cityName;
    }

    /**
     * setting cityName
     *
     * @param cityName cityName
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * getting refreshTime
     *
     * @return refreshTime
     */
    public long getRefreshTime() {
        return refreshTime;
    }

    /**
     * setting refreshTime
     *
     * @param refreshTime refreshTime
     */
    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * getting weather data
     *
     * @return weatherData
     */
    public String getWeatherData() {
        return weatherData;
    }

    /**
     * setting weather data
     *
     * @param weatherData weatherData
     */
    public void setWeatherData(String weatherData) {
        this.weatherData = weatherData;
    }

    /**
     * getting source type
     *
     * @return source type
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * setting source type
     *
     * @param sourceType sourceType
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * getting language
     *
     * @return language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * setting language
     *
     * @param language language String
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * getting time zone
     *
     * @return getTimeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * setting time zone
     *
     * @param timeZone timeZone
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * whether the first daily forecast reports day time
     *
     * @return day time of the first daily entry, true when there is no weather data
     */
    public boolean isDayTime() {
        // Defaults to day when no weather data is stored.
        boolean dayTime = true;
        if (!TextUtils.isEmpty(weatherData)) {
            // weatherData is parsed again on each call. Only the first daily entry decides day or
            // night.
            WeatherInfo weatherInfo = new Gson().fromJson(weatherData, WeatherInfo.class);
            dayTime = weatherInfo.getDailyList().get(0).getSun().isDayTime();
        }
        return dayTime;
    }

    public String getAdministrativeArea() {
        // Returns "" when the area is absent, but an area whose localizedName is null still yields
        // null.
        return administrativeArea != null ? administrativeArea.getLocalizedName() : "";
    }

    public Details getDetails() {
        return details;
    }

    public SupplementalAdminAreas getSupplementalAdminAreas() {
        // A null or empty list gives a new empty object so callers can call getLocalizedName, which
        // then returns null. Otherwise only the first area is used.
        return supplementalAdminAreas == null || supplementalAdminAreas.isEmpty() ? new SupplementalAdminAreas() : supplementalAdminAreas.get(0);
    }


    public static class SupplementalAdminAreas {
        @SerializedName("LocalizedName")
        private String localizedName;

        public String getLocalizedName() {
            return localizedName;
        }
    }

    public static class Details {

        @SerializedName("CanonicalLocationKey")
        private String canonicalLocationKey;

        public String getCanonicalLocationKey() {
            return canonicalLocationKey;
        }
    }
}
