package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's merged static helpers: coroutine result checks, camera log lines, the user-property
 * sink of the analytics and unsigned number text.
 */
public final class e_2 {
    private e_2() {
    }

    /** Throws the failure a resumed coroutine step carries; a success passes. */
    public static void z(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Debug log line. */
    public static void g(String tag, String message) {
        Log.d(tag, message);
    }

    /** Error log line with its cause. */
    public static void k(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    /** Error log line. */
    public static void j(String tag, String message) {
        Log.e(tag, message);
    }

    /** Warning log line with its cause. */
    public static void E(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    /** Warning log line. */
    public static void D(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Sends user properties, grouped by event name, to the analytics' user-property service.
     * That service is not part of this build, so the properties go to the log.
     */
    public static void x(Context context, Map<String, ?> properties) {
        for (Map.Entry<String, ?> entry : properties.entrySet()) {
            Log.i("UserProperties", entry.getKey() + " " + entry.getValue());
        }
    }

    /** Text of a 16-bit value read as unsigned. */
    public static String A(short value) {
        return String.valueOf(value & 0xFFFF);
    }
}
