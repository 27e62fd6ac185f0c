package com.norribex.parentalcontrol.secureteen.service;

import android.app.IntentService;
import android.content.Intent;

import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Started once at sign-up, before the device is mapped: writes the installed-apps list file. Its
 * name starts with "null" until then; mapping renames it and SecureServiceLauncher uploads it.
 */
public class OneTimeFileCreatorService extends IntentService {

	public OneTimeFileCreatorService() {
		super("OneTimeFileCreatorService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ApplicationsListProvider.writeAppList(this);
		} catch (Exception e) {
			ErrorReporter.getInstance(this).report(e.toString() + "\r\n[OneTimeFileCreatorService]: Exception occured inside onHandleIntent");
		}
	}
}
