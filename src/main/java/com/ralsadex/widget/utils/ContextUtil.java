/*
 * Reads a value from the application's manifest meta-data.
 */
package com.ralsadex.widget.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ContextUtil {

    /**
     * The application's manifest meta-data value under name, or "" when there is none.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, which falls through to the empty
            // result.
            Object value = info.metaData != null ? info.metaData.get(name) : null;
            if (value != null) {
                // Values that are not strings, such as numbers, come back as their text.
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
