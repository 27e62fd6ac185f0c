package com.norribex.parentalcontrol.secureteen.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.provider.Settings;

import com.norribex.parentalcontrol.secureteen.AdminBlockScreen;
import com.norribex.parentalcontrol.secureteen.DummyActivity;
import com.norribex.parentalcontrol.secureteen.OptionsDisableActivity;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * Watches the app in front once a second (UsageStatsManager) and opens the block screens: the
 * lock screen while AppConfig.isLocked, the tamper guard for the settings screens that could turn
 * protection off, and DummyActivity for an app the rules block or when time is up.
 */
public class TaskProtector extends Service {

	/** An app (or block category) with this name was allowed with the parent's password. */
	public static String lastBlockedAppName = "";
	/** The block category last reported as SHOWN by the block screens. */
	public static String cachedPackageName = "";
	/** The package last seen in front, and its activity class (or window text). */
	public static String lastTopPackage = "";
	public static String lastTopClass = "";
	/** Milliseconds the next check waits, e.g. while the user grants usage access. */
	public static long retryDelay = 0;

	static final long POLL_MS = 1000;
	private Thread worker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// AdvanceOptionsActivity allows this name before it opens a settings screen.
		AppConfig.blockedAppName = appLabel(this, settingsPackage(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null) {
			final Context context = getApplicationContext();
			worker = new Thread("TaskProtector") {
				public void run() {
					try {
						while (!isInterrupted()) {
							long wait = retryDelay;
							if (wait > 0) {
								retryDelay = 0;
								sleep(wait);
							}
							checkNow(context);
							sleep(POLL_MS);
						}
					} catch (InterruptedException e) {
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

	/** Records the app in front and checks it; returns the screen opened, "" when none. */
	public static String checkNow(Context ctx) {
		try {
			UsageStatsManager usage = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
			long now = System.currentTimeMillis();
			UsageEvents events = usage.queryEvents(now - 60 * 1000, now);
			UsageEvents.Event event = new UsageEvents.Event();
			while (events != null && events.hasNextEvent()) {
				events.getNextEvent(event);
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
					lastTopPackage = event.getPackageName();
					lastTopClass = "" + event.getClassName();
				}
			}
			return check(ctx, lastTopPackage, lastTopClass);
		} catch (Exception e) {
			ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[TaskProtector]: Exception occured inside checkNow");
			return "";
		}
	}

	/**
	 * Checks one app in front: pkg and a detail text (activity class or window title). Returns the
	 * simple name of the screen it opened, or "" when the app may stay.
	 */
	public static String check(Context ctx, String pkg, String detail) {
		if (pkg == null || pkg.length() == 0 || pkg.equals(ctx.getPackageName())) {
			return "";
		}
		String label = appLabel(ctx, pkg);
		if (AppConfig.isLocked) {
			AdminBlockScreen.blockCategory = label;
			AdminBlockScreen.blockKeyword = "";
			return open(ctx, AdminBlockScreen.class, null);
		}
		if (!PreferenceStore.isProtectionActive(ctx) || isAllowed(label) || isHome(ctx, pkg)) {
			return "";
		}
		String tamper = tamperScreen(pkg, detail);
		if (tamper != null) {
			// While accessibility or usage access is off the user is still setting protection up.
			if (!AppConfig.isAccessibilityServiceEnabled(ctx) || !AppConfig.isAppUsageEnabled(ctx)) {
				return "";
			}
			AppConfig.blockedAppName = label;
			OptionsDisableActivity.blockedCategory = label;
			OptionsDisableActivity.blockedKeyword = "";
			OptionsDisableActivity.timeUpReason = "";
			return open(ctx, OptionsDisableActivity.class, tamper);
		}
		String name = blockedApp(ctx, pkg);
		String reason = "";
		if (name == null) {
			reason = timeUpReason(SecureSecondService.getRules(ctx), Calendar.getInstance());
			if (reason == null) {
				return "";
			}
			name = ctx.getString(R.string.time_up_message_reason_text);
		} else if (name.length() == 0) {
			name = label;
		}
		if (isAllowed(name)) {
			return "";
		}
		DummyActivity.blockedCategory = name;
		DummyActivity.blockReason = reason;
		DummyActivity.blockedKeyword = "";
		return open(ctx, DummyActivity.class, null);
	}

	static boolean isAllowed(String name) {
		return lastBlockedAppName != null && lastBlockedAppName.length() > 0
				&& lastBlockedAppName.equalsIgnoreCase(name);
	}

	static String open(Context ctx, Class<?> screen, String launchActivity) {
		Intent intent = new Intent(ctx, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (launchActivity != null) {
			intent.putExtra("launchActivity", launchActivity);
		}
		ctx.startActivity(intent);
		return screen.getSimpleName();
	}

	/** "date" for the date and time settings, "uninstall" for screens that can end protection. */
	static String tamperScreen(String pkg, String detail) {
		String text = (pkg + " " + detail).toLowerCase(Locale.US);
		if (text.contains("packageinstaller") && text.contains("uninstall")) {
			return "uninstall";
		}
		if (!text.contains("settings")) {
			return null;
		}
		if (text.contains("date")) {
			return "date";
		}
		if (text.contains("accessibility") || text.contains("usageaccess") || text.contains("usage access")
				|| text.contains("deviceadmin") || text.contains("device admin")) {
			return "uninstall";
		}
		return null;
	}

	/** The name of the app if PARENTAL_PROCESSES lists it as BLOCKED ("" without a name), else null. */
	static String blockedApp(Context ctx, String pkg) {
		JSONObject apps = SecureSecondService.getRules(ctx).optJSONObject("PARENTAL_PROCESSES");
		JSONArray list = apps == null ? null : apps.optJSONArray("appSettings");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject app = list.optJSONObject(i);
			if (app != null && pkg.equals(app.optString("appIdentifier"))
					&& "BLOCKED".equalsIgnoreCase(app.optString("status"))) {
				return app.optString("appName", "");
			}
		}
		return null;
	}

	/**
	 * Time rules are settings with "intervals":[{days, startAt, endAt}] ("HH:mm"; days by name,
	 * none = every day). A type named *QUOTA* (DAILY_QUOTA) lists the allowed times of its days:
	 * outside them time is up ("Daily Quota"). Any other (BED_TIME) lists blocked times (reason: its
	 * ruleName, else "Bed Time"). Returns null when no rule stops the device now.
	 */
	static String timeUpReason(JSONObject rules, Calendar now) {
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		String day = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
		for (Iterator<String> types = rules.keys(); types.hasNext();) {
			String type = types.next();
			JSONObject rule = rules.optJSONObject(type);
			JSONArray intervals = rule == null ? null : rule.optJSONArray("intervals");
			if (intervals == null) {
				continue;
			}
			boolean quota = type.toUpperCase(Locale.US).contains("QUOTA");
			boolean today = false, inside = false;
			for (int i = 0; i < intervals.length(); i++) {
				JSONObject interval = intervals.optJSONObject(i);
				if (interval == null || !coversDay(interval.optJSONArray("days"), day)) {
					continue;
				}
				try {
					int start = minutes(interval.getString("startAt"));
					int end = minutes(interval.getString("endAt"));
					today = true;
					inside |= start <= end ? minute >= start && minute < end : minute >= start || minute < end;
				} catch (Exception e) {
				}
			}
			if (quota ? today && !inside : inside) {
				return quota ? "Daily Quota" : rule.optString("ruleName").length() > 0 ? rule.optString("ruleName") : "Bed Time";
			}
		}
		return null;
	}

	static boolean coversDay(JSONArray days, String day) {
		if (days == null || days.length() == 0) {
			return true;
		}
		for (int i = 0; i < days.length(); i++) {
			if (days.optString(i).trim().regionMatches(true, 0, day, 0, 3)) {
				return true;
			}
		}
		return false;
	}

	/** "21:30" (or "9:30 PM") as minutes after midnight. */
	static int minutes(String time) {
		String[] parts = time.trim().split(":");
		int hour = Integer.parseInt(parts[0].trim());
		int minute = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("\\D", "")) : 0;
		String upper = time.toUpperCase(Locale.US);
		if (upper.contains("PM") && hour < 12) {
			hour += 12;
		} else if (upper.contains("AM") && hour == 12) {
			hour = 0;
		}
		return hour * 60 + minute;
	}

	/** The home screen, the system UI and the keyboard are never blocked. */
	static boolean isHome(Context ctx, String pkg) {
		String keyboard = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		if (pkg.equals("com.android.systemui") || (keyboard != null && keyboard.startsWith(pkg + "/"))) {
			return true;
		}
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = ctx.getPackageManager().resolveActivity(home, 0);
		return info != null && info.activityInfo != null && pkg.equals(info.activityInfo.packageName);
	}

	static String settingsPackage(Context ctx) {
		ResolveInfo info = ctx.getPackageManager().resolveActivity(new Intent(Settings.ACTION_SETTINGS), 0);
		return info != null && info.activityInfo != null ? info.activityInfo.packageName : "com.android.settings";
	}

	static String appLabel(Context ctx, String pkg) {
		try {
			PackageManager pm = ctx.getPackageManager();
			return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
		} catch (Exception e) {
			return pkg;
		}
	}
}
