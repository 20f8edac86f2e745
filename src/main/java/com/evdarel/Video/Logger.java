/*
 * Writes debug, info and error lines under one tag, each prefixed with the calling file and
 * method, e.g. "[VideoFragment::onReady]onReady()".
 */
package com.evdarel.Video;

import android.util.Log;

public class Logger {
    private static final String TAG = "JD";

    private static String buildMessage(String message) {
        // Frame 4 is treated as the method that called debug, info or error; calling buildMessage
        // through any other path would pick a different frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String className = caller.getFileName();
        className = className.replace(".java", "");
        String callingMethod = caller.getMethodName();
        return "[" + className + "::" + callingMethod + "]" + message;
    }

    public static void debug(String message) {
        Log.d(TAG, buildMessage(message));
    }

    public static void info(String message) {
        Log.i(TAG, buildMessage(message));
    }

    public static void error(String message) {
        Log.e(TAG, buildMessage(message));
    }
}
