/*
 * Sends a message to Logger at the chosen level and, while LOG_WRITE_TO_FILE is true, also appends
 * it to log.txt under the files/crash folder of the app cache directory. Each entry holds the
 * current month, day and time, the level letter, the tag and the message. delFile removes the
 * file, and the next write creates it again.
 */
package com.ralsadex.widget.utils;

import com.orhanobut.logger.Logger;
import com.ralsadex.widget.BaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class WriteLogUtil {
    /**
     * 是否写入文件
     */
    public static final boolean LOG_WRITE_TO_FILE = true;
    public static final String LOG_FILE_NAME = "log.txt";
    public static final String PATH_END = "/files/crash";

    private WriteLogUtil() {
    }

    /**
     * 记录错误等级日志
     */
    public static final void e(String TAG, String msg) {
        Logger.e(msg);
        if (LOG_WRITE_TO_FILE) {
            writeLogtoFile("e", TAG, msg);
        }
    }

    /**
     * 记录警告等级日志
     */
    public static final void w(String TAG, String msg) {
        Logger.w(msg);
        if (LOG_WRITE_TO_FILE) {
            writeLogtoFile("w", TAG, msg);
        }
    }

    /**
     * 记录调试等级日志
     */
    public static final void d(String TAG, String msg) {
        Logger.d(msg);
        if (LOG_WRITE_TO_FILE) {
            writeLogtoFile("d", TAG, msg);
        }
    }

    /**
     * 记录信息等级日志
     */
    public static final void i(String TAG, String msg) {
        Logger.i(msg);
        if (LOG_WRITE_TO_FILE) {
            writeLogtoFile("i", TAG, msg);
        }
    }

    /**
     * 记录log到文件
     *
     * @param logType Log等级
     * @param tag     Log Tag
     * @param msg     Log 信息
     */
    private static void writeLogtoFile(String logType, String tag, String msg) {
        isExist();
        // Each entry starts on a new line with the time, then the level and tag separated by four
        // spaces, then the message on its own line.
        String needWriteMessage = "\r\n" + TimeUtil.getNowMDHMSTime() + "\r\n" + logType + "    "
                + tag + "\r\n" + msg;
        File rootFile = BaseApplication.getContext().getCacheDir();
        File logDir = new File(rootFile.getAbsolutePath() + PATH_END);
        // Creates the files/crash folder if it is missing; the result is ignored, and failures
        // surface when the file is created or opened.
        logDir.mkdirs();
        File logFile = new File(logDir, LOG_FILE_NAME);
        // This covers both a missing file and a directory at that path, which is what isExist's
        // mkdirs leaves when the file is absent. File.delete removes only an empty directory and
        // returns false instead of throwing.
        if (!logFile.exists() || logFile.isDirectory()) {
            try {
                logFile.delete();
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // true opens the file for appending, so entries accumulate until delFile removes the
        // file. Both writers are closed even when a write fails.
        try (FileWriter filerWriter = new FileWriter(logFile, true);
             BufferedWriter bufWriter = new BufferedWriter(filerWriter)) {
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the cache directory is missing or not writable. Otherwise the next logged
     * message starts a new file.
     */
    public static void delFile() {
        File rootFile = BaseApplication.getContext().getCacheDir();
        if (rootFile != null && rootFile.exists() && rootFile.canWrite()) {
            File file = new File(rootFile.getAbsolutePath() + PATH_END, LOG_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * When log.txt is absent, mkdirs creates a directory under that name. writeLogtoFile then
     * finds that directory and replaces it with a file.
     */
    public static void isExist() {
        File rootFile = BaseApplication.getContext().getCacheDir();
        if (rootFile != null && rootFile.exists() && rootFile.canWrite()) {
            File file = new File(rootFile.getAbsolutePath() + PATH_END, LOG_FILE_NAME);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
}
