/*
 * Runs on each MainActivity alarm tick and reopens MainActivity unless it or VpnImpl is marked
 * active.
 */
package com.norribex.parentalcontrol.secureteen.dnsvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.parentalcontrol.secureteen.support.DebugLog;

public class StartServiceReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "vpn";

	@Override
	public void onReceive(Context context, Intent intent) {

		DebugLog.log(LOG_TAG, "StartServiceReceivertriggered");
		if(MainActivity.isActive||VpnImpl.isActive) return;

		Intent i = new Intent(context, MainActivity.class);
		// A new task is needed to start an activity from a receiver context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
