package com.ralsadex.mvp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts through the context given to register; nothing shows before it is registered.
 */
public class ToastUtils {

    private static Context sContext;

    public static void register(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        if (sContext != null) {
            Toast.makeText(sContext, message, duration).show();
        }
    }
}
