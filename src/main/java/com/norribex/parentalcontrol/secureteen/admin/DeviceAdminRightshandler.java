/*
 * Receives device administrator events from the system. onEnabled and onDisabled record the status
 * string in PreferenceStore. onDisableRequested runs before the user confirms turning the
 * administrator off; while protection is active, it sets the static AppConfig lock flags and then
 * starts AdminBlockScreen. Either way it returns the warning text the system shows in its
 * confirmation dialog.
 */
package com.norribex.parentalcontrol.secureteen.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.parentalcontrol.secureteen.AdminBlockScreen;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

/**
 * The device administrator. Its state is stored as the admin status ("enabled"/"disabled"). A
 * request to turn it off in the system settings locks the device (AdminBlockScreen asks for the
 * parent's password) while protection is on.
 */
public class DeviceAdminRightshandler extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		PreferenceStore.setAdminStatus(context, "enabled");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		PreferenceStore.setAdminStatus(context, "disabled");
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		if (PreferenceStore.isProtectionActive(context)) {
			// The static flags are set before the screen starts, so that screen reads the lock
			// state and type on its way up.
			AppConfig.isLocked = true;
			AppConfig.lockType = "ADMIN_LOCK";
			Intent lock = new Intent(context, AdminBlockScreen.class);
			// A receiver's context has no activity task, so startActivity needs
			// FLAG_ACTIVITY_NEW_TASK or it throws.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lock);
		}
		return context.getString(R.string.device_admin_disable_warning);
	}
}
