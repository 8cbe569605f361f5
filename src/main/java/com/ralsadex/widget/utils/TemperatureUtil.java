/*
 * Turns a Celsius string into the display unit the user chose. The choice is cached in a static
 * field and stored in SharedPreferences. Type 0 gives rounded Celsius; any other value gives
 * rounded Fahrenheit.
 */
package com.ralsadex.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.widget.BaseApplication;

public class TemperatureUtil {
    public static final String TEMPERATURE_SETTING = "temperature_setting";
    public static final String CURRENT_TYPE = "current_type";
    /**
     * -1 means not yet loaded; the first getTemperatureType call reads the stored value,
     * defaulting to 0.
     */
    private static int temperatureType = -1;


    public static String getRealTemperature(String temperature){
        String result;
        if(getTemperatureType() == 0){
            result = StringUtil.removeDot(temperature);
        } else {
            result = covertToF(temperature);
        }
        return result;
    }

    private static String covertToF(String temperature){
        // Example: "21.5" gives 21.5 * 1.8 + 32 = 70.7, which rounds to "71".
        return StringUtil.removeDot(String.valueOf(Float.valueOf(temperature) * 1.8 + 32));
    }

    public static void setTemperatureType(int type) {
        temperatureType = type;
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(TEMPERATURE_SETTING, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editorSp = sp.edit();
        editorSp.putInt(CURRENT_TYPE,temperatureType);
        // commit writes synchronously, so the value is stored before this method returns.
        editorSp.commit();
    }

    public static int getTemperatureType() {
        if(temperatureType == -1) {
            SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(TEMPERATURE_SETTING, Context.MODE_MULTI_PROCESS);
            temperatureType = sp.getInt(CURRENT_TYPE, 0);
        }
        return temperatureType;
    }
}
