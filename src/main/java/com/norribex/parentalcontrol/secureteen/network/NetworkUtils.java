/*
 * Answers whether the device has a connected active network. The other two methods call the same
 * check, so all three always agree.
 */
package com.norribex.parentalcontrol.secureteen.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state as ConnectivityManager reports it; no network I/O, so it is safe on the
 * main thread.
 */
public class NetworkUtils
{
    public static boolean isConnected(Context context) {
        // Any failure reads as offline rather than throwing, such as a missing system service or a
        // denied permission.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network (null) counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }
}
