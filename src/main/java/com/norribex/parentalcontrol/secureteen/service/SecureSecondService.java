package com.norribex.parentalcontrol.secureteen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the device's rules current: every minute it fetches all settings of this device from the
 * server (GET /secure/settings/get.do?deviceUniqueId=...) and stores them keyed by settingType.
 * TaskProtector and BrowserBlockChecker read them through getRules. Only a mapped device syncs.
 */
public class SecureSecondService extends Service {

	/** Set in onCreate; null while the service has never run. */
	public static Context appContext = null;

	static final String RULES_KEY = "device_rules";
	static final long SYNC_MS = 60 * 1000;
	private static JSONObject rules = null;
	private Thread worker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// From O on the service is started with startForegroundService, which needs this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(1, runningNotification(this));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null) {
			worker = new Thread("SecureSecondService") {
				public void run() {
					while (!isInterrupted()) {
						syncRules(appContext);
						try {
							sleep(SYNC_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static Notification runningNotification(Context ctx) {
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("running",
				ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(ctx, "running")
				.setSmallIcon(android.R.drawable.ic_lock_idle_lock)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(ctx.getString(R.string.notification_running_text))
				.build();
	}

	/**
	 * Fetches the settings of this device once and stores them. Returns false when the device is
	 * not mapped yet, the server gave no reply or a code other than "100". The parent's emergency
	 * numbers become the numbers the child may call (CallParrentActivity).
	 */
	public static boolean syncRules(Context ctx) {
		try {
			if (ctx == null || PreferenceStore.getMappingId(ctx) == null) {
				return false;
			}
			String url = AppConfig.getServerUrl(ctx) + "/secure/settings/get.do?deviceUniqueId="
					+ Uri.encode(AppConfig.getDeviceUniqueId(ctx));
			JSONObject reply = ServerClient.getJson(ctx, url);
			if (reply == null || !"100".equals(reply.optString("code"))) {
				return false;
			}
			JSONObject fresh = byType(reply);
			rules = fresh;
			PreferenceStore.putJsonObject(ctx, RULES_KEY, fresh);
			storeAllowedNumbers(ctx, fresh.optJSONObject("EMERGENCY_NUMBERS"));
			return true;
		} catch (Exception e) {
			ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[SecureSecondService]: Exception occured inside syncRules");
			return false;
		}
	}

	/** The last rules fetched, keyed by settingType; never null. */
	public static JSONObject getRules(Context ctx) {
		if (rules == null) {
			rules = ctx == null ? new JSONObject() : PreferenceStore.getJsonObject(ctx, RULES_KEY);
		}
		return rules;
	}

	/**
	 * The reply's {"settings":{T:{..}}} keyed by settingType, plus its "whitelist" array (URLs
	 * allowed with the parent's password) as the type "whitelist".
	 */
	static JSONObject byType(JSONObject reply) throws Exception {
		JSONObject out = new JSONObject();
		JSONObject settings = reply.optJSONObject("settings");
		for (Iterator<String> types = settings == null ? null : settings.keys(); types != null && types.hasNext();) {
			String type = types.next();
			if (settings.optJSONObject(type) != null) {
				out.put(type, settings.getJSONObject(type));
			}
		}
		if (reply.optJSONArray("whitelist") != null) {
			out.put("whitelist", new JSONObject().put("whitelist", reply.getJSONArray("whitelist")));
		}
		return out;
	}

	/** Names and numbers, one a line, where PreferenceStore.getAllowedNumbers reads them; none without numbers. */
	static void storeAllowedNumbers(Context ctx, JSONObject emergency) {
		JSONArray list = emergency == null ? null : emergency.optJSONArray("emergencyNumbers");
		StringBuilder names = new StringBuilder(), numbers = new StringBuilder();
		for (int i = 0, n = 0; list != null && i < list.length(); i++) {
			JSONObject entry = list.optJSONObject(i);
			if (entry != null && entry.optString("phoneNumber").trim().length() > 0) {
				names.append(n > 0 ? "\n" : "").append(entry.optString("contactName"));
				numbers.append(n++ > 0 ? "\n" : "").append(entry.optString("phoneNumber").trim());
			}
		}
		PreferenceStore.putString(ctx, "allowed_names", numbers.length() > 0 ? names.toString() : null);
		PreferenceStore.putString(ctx, "allowed_numbers", numbers.length() > 0 ? numbers.toString() : null);
	}
}
