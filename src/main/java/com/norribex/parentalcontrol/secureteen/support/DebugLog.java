/*
 * Writes debug lines to logcat; the one-argument log and logException both go through the
 * two-argument log.
 */
package com.norribex.parentalcontrol.secureteen.support;

import android.util.Log;

/**
 * Debug output to logcat. Safe from any thread; never throws.
 */
public class DebugLog
{
    public static void log(String msg) {
        log("app", msg);
    }

    public static void log(String tag, String msg) {
        try {
            // A null or empty tag becomes "app", and null text prints as "null".
            Log.d(tag == null || tag.isEmpty() ? "app" : tag, String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public static void logException(Throwable e, String where) {
        log(where, String.valueOf(e));
    }
}
