/*
 * Gson-bound forecast for one day that turns its minimum and maximum, real-feel values, daytime
 * details and sun times into display strings. Sun parses a timezone offset from the sunrise text,
 * and that offset drives the weekday, sunrise and sunset formatting and the day-or-night icon
 * choice. Getters give an empty string, or icon 0, when a nested object is missing, and getSun
 * creates an empty Sun on demand. BaseService uses the setters to widen today's range.
 */
package com.ralsadex.widget.logic.model.weather;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralsadex.widget.utils.StringUtil;
import com.ralsadex.widget.utils.TemperatureUtil;
import com.ralsadex.widget.utils.TimeUtil;
import com.ralsadex.widget.utils.WeatherIconUtil;

import java.text.DecimalFormat;

public class Daily {

    @SerializedName("EpochDate")
    private long date;
    @SerializedName("Temperature")
    private WUnit temperature;
    @SerializedName("RealFeelTemperature")
    private WUnit realFeelTemperature;
    @SerializedName("Day")
    private Day day;
    @SerializedName("Sun")
    private Sun sun;

    public String getMaximum() {
        return temperature != null && temperature.maximum != null ? TemperatureUtil.getRealTemperature(temperature.maximum.value) : "";
    }

    /**
     * Does nothing when the temperature or maximum object was not parsed, so it can only overwrite
     * a value that already exists.
     */
    public void setMaximum(String maximum) {
        if (temperature != null && temperature.maximum != null) {
            temperature.maximum.value = maximum;
        }
    }

    public String getMinimum() {
        return temperature != null && temperature.minimum != null ? TemperatureUtil.getRealTemperature(temperature.minimum.value) : "";
    }

    public void setMinimum(String minimum){
        if (temperature != null && temperature.minimum != null) {
            temperature.minimum.value = minimum;
        }
    }

    public String getOriginMaximum() {
        return temperature != null && temperature.maximum != null ? StringUtil.removeDot(temperature.maximum.value) : "";
    }

    public String getOriginMinimum() {
        return temperature != null && temperature.minimum != null ? StringUtil.removeDot(temperature.minimum.value) : "";
    }

    public String getMaximumRealFeelTemperature() {
        return realFeelTemperature != null && realFeelTemperature.maximum != null ? TemperatureUtil.getRealTemperature(realFeelTemperature.maximum.value) : "";
    }

    public String getMinimumRealFeelTemperature() {
        return realFeelTemperature != null && realFeelTemperature.minimum != null ? TemperatureUtil.getRealTemperature(realFeelTemperature.minimum.value) : "";
    }

    /**
     * The icon variant depends on whether the current moment lies between this day's stored
     * sunrise and sunset; without Sun data, getSun supplies an empty one.
     */
    public int getWeatherIcon() {
        return day != null ? WeatherIconUtil.INSTANCE.getWeatherIcon(day.weatherType, getSun().isDayTime()) : 0;
    }

    public String getRainProbability() {
        return day != null ? day.rainProbability : "";
    }

    public String getRainPreciptation() {
        return day != null ? day.getRain() : "";
    }

    public String getWindSpeed() {
        return day != null ? day.getWindSpeed() : "";
    }

    /**
     * EpochDate is in seconds, so it is scaled to milliseconds here; a zero date yields an empty
     * string.
     */
    public String getWeekDay() {
        return date != 0 ? TimeUtil.getWeekOfDate(date * 1000, getSun().getTimezoneOffset()) : "";
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Lazily creates an empty Sun so chained calls never hit null; its epoch fields then stay 0.
     */
    public Sun getSun() {
        if (sun == null) {
            sun = new Sun();
        }
        return sun;
    }

    public static class Day {
        @SerializedName("Icon")
        public int weatherType;
        @SerializedName("Wind")
        private Wind wind;
        @SerializedName("Rain")
        public BaseUnit rain;
        @SerializedName("RainProbability")
        public String rainProbability;

        public String getRain() {
            return rain != null ? rain.value : "";
        }

        public String getWindSpeed() {
            return wind != null ? wind.getSpeed() : "";
        }
    }

    public static class Wind {
        @SerializedName("Speed")
        private BaseUnit speed;

        public String getSpeed() {
            return speed != null ? speed.value : "";
        }
    }

    public static class Sun {
        @SerializedName("Rise")
        private String dateStr;
        @SerializedName("EpochSet")
        private long sunSet;
        @SerializedName("EpochRise")
        private long sunRise;

        /**
         * Takes the sign and two hour digits from the ISO text, so text ending in +08:00 gives +08
         * and text ending in -05:00 gives -05. When no plus sign appears after the first
         * character, the last minus is used.
         */
        public String getTimezoneOffset() {
            String offset = "";
            if (!TextUtils.isEmpty(dateStr)) {
                String str = "-";
                if (dateStr.indexOf("+") > 0) {
                    str = "+";
                }

                int index = dateStr.lastIndexOf(str);
                offset = dateStr.substring(index, index + 3);
            }
            return offset;
        }

        /**
         * Epoch seconds are scaled to milliseconds before TimeUtil.getHM formats them under the
         * parsed offset.
         */
        public String getSunRise() {
            return sunRise == 0 ? "" : TimeUtil.getHM(sunRise * 1000, getTimezoneOffset());
        }

        public String getSunSet() {
            return sunSet == 0 ? "" : TimeUtil.getHM(sunSet * 1000, getTimezoneOffset());
        }

        /**
         * Gives the day length in hours to one decimal, so a sunset 43200 seconds after sunrise
         * gives 12.0; empty unless both epochs are nonzero.
         */
        public String getDayTime() {
            String dayTime = "";

            if (sunRise != 0 && sunSet != 0) {
                DecimalFormat df = new DecimalFormat(".0");
                dayTime = df.format((sunSet - sunRise) / 3600f);
            }

            return dayTime;
        }

        public int getSunRisePercent() {
            // Truncates now to whole seconds so that it lines up with the epoch-second sun fields
            // once all three are scaled to milliseconds.
            long currentTime = System.currentTimeMillis() / 1000;
            // Each instant is reduced by what TimeUtil.getYYMMDD returns for it under the same
            // offset, and only these reduced values are compared.
            currentTime = currentTime * 1000 - TimeUtil.getYYMMDD(currentTime * 1000, getTimezoneOffset());
            long sunRiseTime = sunRise * 1000 - TimeUtil.getYYMMDD(sunRise * 1000, getTimezoneOffset());
            long sunSetTime = sunSet * 1000 - TimeUtil.getYYMMDD(sunSet * 1000, getTimezoneOffset());

            // Clamped to 0 at or before sunrise and to 100 at or after sunset; in between, sunrise
            // 06:00, sunset 18:00 and now 12:00 give 6/12 of 100 = 50. The clamping also keeps the
            // division away from a zero span.
            int percent;
            if (currentTime <= sunRiseTime) {
                percent = 0;
            } else if (currentTime >= sunSetTime) {
                percent = 100;
            } else {
                percent = (int) (((currentTime - sunRiseTime) / (float) (sunSetTime - sunRiseTime)) * 100);
            }

            return percent;
        }

        public boolean isDayTime() {
            long currentTime = System.currentTimeMillis() / 1000;
            currentTime = currentTime * 1000 - TimeUtil.getYYMMDD(currentTime * 1000, getTimezoneOffset());
            long sunRiseTime = sunRise * 1000 - TimeUtil.getYYMMDD(sunRise * 1000, getTimezoneOffset());
            long sunSetTime = sunSet * 1000 - TimeUtil.getYYMMDD(sunSet * 1000, getTimezoneOffset());

            // Inclusive at both ends, so the exact sunrise or sunset moment counts as daytime.
            return sunRiseTime <= currentTime && sunSetTime >= currentTime;
        }
    }

    /**
     * Daily temperatures carry Minimum and Maximum in place of a Metric wrapper.
     */
    public static class WUnit {
        @SerializedName("Minimum")
        public BaseUnit minimum;
        @SerializedName("Maximum")
        public BaseUnit maximum;
    }

}
