/*
 * Rounds a numeric string to a whole number and returns null or empty input unchanged.
 */
package com.ralsadex.widget.utils;

import android.text.TextUtils;

public class StringUtil {

    public static String removeDot(String string) {
        if(!TextUtils.isEmpty(string)) {
            // rint rounds halves to even: "2.5" gives "2" and "3.5" gives "4". Non-numeric text
            // throws NumberFormatException.
            int temp = (int) Math.rint(Double.valueOf(string));
            return String.valueOf(temp);
        }
        return string;
    }
}
