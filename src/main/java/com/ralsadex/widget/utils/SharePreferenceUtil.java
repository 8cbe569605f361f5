package com.ralsadex.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current city id: location id followed by source type, the id its CityInfo row is stored
 * under.
 */
public class SharePreferenceUtil {
    public static final String CITY_SETTING = "city_setting";
    public static final String CURRENT_CITY_ID = "current_city_id";

    public static String getCurrentCityID(Context context) {
        return getPreferences(context).getString(CURRENT_CITY_ID, "");
    }

    public static void saveCurrentCityID(Context context, String cityId) {
        getPreferences(context).edit().putString(CURRENT_CITY_ID, cityId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CITY_SETTING, Context.MODE_MULTI_PROCESS);
    }
}
