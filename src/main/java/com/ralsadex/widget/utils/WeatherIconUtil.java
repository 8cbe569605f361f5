/*
 * Maps a 1-based weather code to an icon resource and a background color. Row code - 1 of each
 * table holds a day value in column 0 and a night value in column 1. A 0 or empty entry means that
 * variant is missing and the other one is used. Both tables have 44 rows. Rows 1 to 32 lead with
 * day values, and rows 33 to 44 have night values only.
 */
package com.ralsadex.widget.utils;

import android.text.TextUtils;

import com.ralsadex.widget.R;

public class WeatherIconUtil {
    public static WeatherIconUtil INSTANCE = new WeatherIconUtil();

    /**
     * Codes 9, 10, 27 and 28 are {0,0} and yield 0. Codes 33 to 44 have only a night icon, so they
     * show it by day as well.
     */
    private int[][] weatherIcon = {
            {R.mipmap.sunny,0},
            {R.mipmap.mostly_sunny,0},
            {R.mipmap.partly_sunny,0},
            {R.mipmap.intermittent_clouds,0},
            {R.mipmap.hazy_sunshine,0},
            {R.mipmap.mostly_cloudy,0},
            {R.mipmap.cloudy, R.mipmap.cloudy_night},
            {R.mipmap.dreary,R.mipmap.dreary_night},
            {0,0},//占位用
            {0,0},//占位用
            {R.mipmap.fog,R.mipmap.fog_night},
            {R.mipmap.showers,R.mipmap.showers_night},
            {R.mipmap.mostly_cloudy_showers,0},
            {R.mipmap.partly_sunny_w_showers,0},
            {R.mipmap.t_storms,R.mipmap.t_storms_night},
            {R.mipmap.mostly_cloudy_w_t_storms,0},
            {R.mipmap.partly_sunny_w_t_storms,0},
            {R.mipmap.rain,R.mipmap.rain_night},
            {R.mipmap.flurries,R.mipmap.flurries_night},
            {R.mipmap.mostly_cloudy_w_flurries,0},
            {R.mipmap.partly_sunny_w_flurries,0},
            {R.mipmap.snow,R.mipmap.snow_night},
            {R.mipmap.mostly_cloudy_w_snow,0},
            {R.mipmap.ice,R.mipmap.ice_night},
            {R.mipmap.sleet,R.mipmap.sleet_night},
            {R.mipmap.freezing_rain,R.mipmap.freezing_rain_night},
            {0,0},
            {0,0},
            {R.mipmap.rain_and_snow, R.mipmap.rain_and_snow_night},
            {R.mipmap.hot,R.mipmap.hot},
            {R.mipmap.cold,R.mipmap.cold},
            {R.mipmap.windy,R.mipmap.windy_night},


            {0,R.mipmap.clear},
            {0,R.mipmap.mostly_clear},
            {0,R.mipmap.partly_cloudy},
            {0,R.mipmap.intermittent_clouds_night},
            {0,R.mipmap.hazy_moonlight},
            {0,R.mipmap.mostly_cloudy_night},
            {0,R.mipmap.partly_cloudy_w_showers},
            {0,R.mipmap.mostly_cloudy_w_showers},
            {0,R.mipmap.partly_cloudy_w_t_storms},
            {0,R.mipmap.mostly_cloudy_w_t_storms_night},
            {0,R.mipmap.mostly_cloudy_w_flurries_night},
            {0,R.mipmap.mostly_cloudy_w_snow_night}
    };

    /**
     * Must stay row-aligned with weatherIcon so that one code picks matching icon and color rows.
     */
    private String[][] colors = {
            {"#1ab5ff",""},
            {"#66c8f3",""},
            {"#66c8f3",""},
            {"#66c8f3",""},
            {"#8ca7b9",""},
            {"#09bb7c",""},
            {"#09bb7c", "#0c2439"},
            {"#8ca7b9", "#1f455d"},
            {"#ffffff",""},//占位用
            {"#ffffff",""},//占位用
            {"#8ca7b9", "#1f455d"},
            {"#6a7ed6", "#334e6e"},
            {"#009994",""},
            {"#009994",""},
            {"#4e8e9e", "#0c2439"},
            {"#4e8e9e",""},
            {"#4e8e9e",""},
            {"#6a7ed6", "#334e6e"},
            {"#82b0e4", "#343666"},
            {"#79a7db",""},
            {"#79a7db",""},
            {"#82b0e4", "#343666"},
            {"#79a7db",""},
            {"#009cb4", "#004b67"},
            {"#79a7db", "#332646"},
            {"#79a7db", "#332646"},
            {"#ffffff",""},
            {"#ffffff",""},
            {"#79a7db", "#332646"},
            {"#e2c548", "#007688"},
            {"#009cb4", "#004b67"},
            {"#c4859a", "#003259"},


            {"", "#0a3760"},
            {"", "#0a3760"},
            {"", "#0a3760"},
            {"", "#0a3760"},
            {"", "#0a3760"},
            {"", "#0c2439"},
            {"", "#0c2439"},
            {"", "#0c2439"},
            {"", "#0c2439"},
            {"", "#0c2439"},
            {"", "#332646"},
            {"", "#332646"}
    };
    /**
     * Returns 0 for codes outside 1 to 44. Example: code 1 at night has no night icon, so it falls
     * back to sunny. Code 7 at night gives cloudy_night. Code 33 by day has no day icon, so it
     * gives clear.
     */
    public int getWeatherIcon(int weather,boolean isDayTime){
        int weatherIcon=0;
        int weatherPos = weather - 1;
        if( weatherPos >= 0 && weatherPos < this.weatherIcon.length){
            int day = this.weatherIcon[weatherPos][0];
            if(day != 0 && isDayTime){
                weatherIcon = day;
            }else{
                weatherIcon = this.weatherIcon[weatherPos][1] != 0 ? this.weatherIcon[weatherPos][1]:day;
            }
        }
        return weatherIcon;
    }

    /**
     * Uses the same fallback as getWeatherIcon. Out-of-range codes give
     * "#ffffff", and code 27 at night falls back to its day white.
     */
    public String getWeatherColor(int weather,boolean isDayTime){
        // Example: code 33 by day has an empty day color, so it takes the night branch and returns
        // "#0a3760".
        String weatherColor="#ffffff";
        int weatherPos = weather - 1;
        if( weatherPos >= 0 && weatherPos < colors.length){
            String day = colors[weatherPos][0];
            if(!TextUtils.isEmpty(day) && isDayTime){
                weatherColor = day;
            }else{
                weatherColor = TextUtils.isEmpty(this.colors[weatherPos][1])?day:this.colors[weatherPos][1];
            }
        }
        return weatherColor;
    }
}
