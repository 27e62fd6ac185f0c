/*
 * Turns every analytics call into a debug log line under the tag "analytics": the track and log
 * aliases forward to trackEvent, screen calls add a "screen: " prefix first, and showToast logs
 * its text.
 */
package com.norribex.parentalcontrol.secureteen.support;

import android.content.Context;

/**
 * Records analytics events locally, in the debug log: no UI, no network, safe from any thread.
 */
public class AnalyticsTracker
{
    public static boolean appListRenamed = false;

    public static void trackEvent(Context context, String event) {
        DebugLog.log("analytics", event);
    }

    public static void trackScreen(Context context, String screen) {
        // For example, trackScreen(ctx, "Home") logs "screen: Home".
        trackEvent(context, "screen: " + screen);
    }

    public static void track(Context context, String event) {
        trackEvent(context, event);
    }

    public static void logEvent(Context context, String event) {
        trackEvent(context, event);
    }

    public static void logScreen(Context context, String screen) {
        trackScreen(context, screen);
    }

    /** Called on worker threads, so it records the text instead of showing a toast. */
    public static void showToast(Context context, String text) {
        trackEvent(context, text);
    }
}
