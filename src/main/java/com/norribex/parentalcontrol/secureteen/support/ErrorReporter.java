/*
 * Sends error text to the Android warning log through one shared instance; every factory ignores
 * its context and returns that instance, and report forwards to log.
 */
package com.norribex.parentalcontrol.secureteen.support;

import android.content.Context;
import android.util.Log;

/**
 * The error log. One shared instance; the context may be null (many callers pass it before
 * it is set). Safe from worker threads; never throws.
 */
public class ErrorReporter
{
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance(Context context) {
        return INSTANCE;
    }

    public static ErrorReporter forContext(Context context) {
        return getInstance(context);
    }

    public static ErrorReporter getReporter(Context context) {
        return getInstance(context);
    }

    public void log(String msg) {
        try {
            // Everything goes under the tag "ErrorReporter"; null text is logged as "null", and
            // any Throwable raised while logging is swallowed.
            Log.w("ErrorReporter", String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public void report(String msg) {
        log(msg);
    }
}
