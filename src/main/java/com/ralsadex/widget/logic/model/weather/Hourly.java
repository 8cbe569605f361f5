/*
 * Gson-bound forecast for one hour that formats its temperature, hour label and icon. It takes the
 * timezone offset from the sign and hour digits of its own DateTime text.
 */
package com.ralsadex.widget.logic.model.weather;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralsadex.widget.utils.TemperatureUtil;
import com.ralsadex.widget.utils.TimeUtil;
import com.ralsadex.widget.utils.WeatherIconUtil;

public class Hourly {
    @SerializedName("DateTime")
    private String dateTimeStr;
    @SerializedName("WeatherIcon")
    private int weatherType;
    @SerializedName("Temperature")
    private BaseUnit temperature;
    @SerializedName("RainProbability")
    private String rainProbability = "";
    @SerializedName("EpochDateTime")
    private long dateTime;

    public String getTemperature() {
        return temperature != null ? TemperatureUtil.getRealTemperature(temperature.value) : "";
    }

    public String getDate() {
        String time = "";
        // EpochDateTime is in seconds, so it is scaled to milliseconds and formatted by
        // TimeUtil.getH under the parsed offset; a zero value gives an empty string.
        if (dateTime != 0) {
            time = TimeUtil.getH(dateTime * 1000, getTimezoneOffset());
        }
        return time;
    }

    public void setDate(long time) {
        dateTime = time;
    }

    /**
     * Always asks for the daytime icon variant, whatever the hour.
     */
    public int getWeatherIcon() {
        return WeatherIconUtil.INSTANCE.getWeatherIcon(weatherType, true);
    }

    public String getRainProbability() {
        return rainProbability;
    }

    /**
     * Parses the same way as Daily.Sun, so text ending in +08:00 yields +08.
     */
    public String getTimezoneOffset() {
        String offset = "";
        if (!TextUtils.isEmpty(dateTimeStr)) {
            String str = "-";
            if (dateTimeStr.indexOf("+") > 0) {
                str = "+";
            }

            int index = dateTimeStr.lastIndexOf(str);
            offset = dateTimeStr.substring(index, index + 3);
        }
        return offset;
    }
}
