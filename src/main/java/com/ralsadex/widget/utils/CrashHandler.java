package com.ralsadex.widget.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the log file, then hands it to the handler that was installed
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * The log goes where WriteLogUtil writes it, under the application's cache folder.
     */
    public CrashHandler(Context context) {
    }

    public static void init(CrashHandler handler) {
        handler.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        WriteLogUtil.e(TAG, "thread " + thread.getName() + "\r\n" + writer);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
