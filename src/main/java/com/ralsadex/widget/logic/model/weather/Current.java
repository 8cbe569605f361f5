/*
 * Gson-bound snapshot of current conditions whose getters unwrap nested metric values and return
 * an empty string whenever a nested object is absent. Temperature, real-feel and dew point go
 * through TemperatureUtil.getRealTemperature, while the Origin temperature and the pressure go
 * through StringUtil.removeDot instead. BaseService parses that Origin value as an integer.
 */
package com.ralsadex.widget.logic.model.weather;

import com.google.gson.annotations.SerializedName;
import com.ralsadex.widget.utils.StringUtil;
import com.ralsadex.widget.utils.TemperatureUtil;

public class Current {
    @SerializedName("WeatherText")
    private String weatherText = "";
    @SerializedName("WeatherIcon")
    private int weatherType;
    /**
     * These two fields have no SerializedName, so Gson matches the JSON keys UVIndex and
     * RelativeHumidity by field name, and the empty defaults remain when a key is absent.
     */
    private String UVIndex = "";
    private String RelativeHumidity = "";
    @SerializedName("Temperature")
    private WUnit temperature;
    @SerializedName("DewPoint")
    private WUnit dewPoint;
    @SerializedName("Pressure")
    private WUnit pressure;
    @SerializedName("Visibility")
    private WUnit visibility;
    @SerializedName("Wind")
    private Wind wind;
    @SerializedName("RealFeelTemperature")
    private WUnit realFeelTemperature;
    @SerializedName("Dymd5")
    private String animMD5 = "";

    public String getWeatherText() {
        return weatherText;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public String getAnimMD5() {
        return animMD5;
    }

    public String getTemperature() {
        return temperature != null && temperature.metric != null ? TemperatureUtil.getRealTemperature(temperature.metric.value)
                : "";
    }

    /**
     * Unlike getTemperature, skips TemperatureUtil and only applies StringUtil.removeDot to the
     * raw metric value, which BaseService then parses with Integer.valueOf.
     */
    public String getOriginTemperature() {
        return temperature != null && temperature.metric != null ? StringUtil.removeDot(temperature.metric.value) : "";
    }

    public String getRealFeelTemperature() {
        return realFeelTemperature != null && realFeelTemperature.metric != null ? TemperatureUtil.getRealTemperature(realFeelTemperature.metric.value) : "";
    }

    public String getWindSpeed() {
        return wind != null ? wind.getSpeed() : "";
    }

    public String getUVIndex() {
        return UVIndex;
    }

    public String getDewPoint() {
        return dewPoint != null && dewPoint.metric != null ? TemperatureUtil.getRealTemperature(dewPoint.metric.value)
                : "";
    }

    /**
     * Returned raw, with no conversion.
     */
    public String getVisibility() {
        return visibility != null && visibility.metric != null ? visibility.metric.value : "";
    }

    public String getPressure() {
        return pressure != null && pressure.metric != null ? StringUtil.removeDot(pressure.metric.value) : "";
    }

    public String getHumidity() {
        return RelativeHumidity;
    }

    public static class WUnit {
        @SerializedName("Metric")
        public BaseUnit metric;
    }

    /**
     * Speed sits one level deeper than in Daily.Wind: under Speed and then Metric.
     */
    public static class Wind {
        @SerializedName("Speed")
        private WUnit speed;

        public String getSpeed() {
            return speed != null && speed.metric != null ? speed.metric.value : "";
        }
    }

}
