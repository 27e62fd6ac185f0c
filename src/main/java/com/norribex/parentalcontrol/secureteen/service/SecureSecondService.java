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
	 * not mapped yet, the server gave no reply or a code other than "100". A lock command
	 * (settingType DEVICE_LOCK with status LOCKED) that was not there before sets AppConfig.isLocked.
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
			boolean wasLocked = isLockCommand(getRules(ctx));
			rules = fresh;
			PreferenceStore.putJsonObject(ctx, RULES_KEY, fresh);
			if (!wasLocked && isLockCommand(fresh)) {
				AppConfig.isLocked = true;
			}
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
	 * Accepts {"settings":{T:{..}}}, {"settings":[{"settingType":T, ..}]} or the types as top-level
	 * keys, plus a top-level "whitelist" array. A settings value sent as JSON text is parsed.
	 */
	static JSONObject byType(JSONObject reply) throws Exception {
		JSONObject out = new JSONObject();
		Object settings = reply.opt("settings");
		if (settings instanceof JSONArray) {
			JSONArray list = (JSONArray) settings;
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (item != null && item.has("settingType")) {
					JSONObject inner = asObject(item.opt("settings"));
					out.put(item.getString("settingType"), inner != null ? inner : item);
				}
			}
			return out;
		}
		// The device's allow list (URLs allowed with the parent's password) comes beside the settings.
		if (reply.optJSONArray("whitelist") != null) {
			out.put("whitelist", new JSONObject().put("whitelist", reply.getJSONArray("whitelist")));
		}
		JSONObject source = settings instanceof JSONObject ? (JSONObject) settings : reply;
		for (Iterator<String> keys = source.keys(); keys.hasNext();) {
			String type = keys.next();
			JSONObject value = asObject(source.opt(type));
			if (value != null) {
				out.put(type, value);
			}
		}
		return out;
	}

	static JSONObject asObject(Object value) {
		try {
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
			if (value instanceof String && ((String) value).trim().startsWith("{")) {
				return new JSONObject((String) value);
			}
		} catch (Exception e) {
		}
		return null;
	}

	static boolean isLockCommand(JSONObject all) {
		JSONObject lock = all.optJSONObject("DEVICE_LOCK");
		return lock != null && "LOCKED".equalsIgnoreCase(lock.optString("status"));
	}
}
