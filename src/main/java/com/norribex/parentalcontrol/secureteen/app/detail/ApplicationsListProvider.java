/*
 * Snapshots the launchable apps into a private JSON file, then sends every waiting list to the
 * server. The service runs onHandleIntent on its worker thread: writeAppList first, then
 * uploadAppLists, even when the write failed, so lists left by earlier failed uploads still go
 * out. File names carry the mapping id. An upload deletes only the files the server accepted. The
 * methods are static, so they need only a Context; postLog and read are the shared request and
 * file helpers.
 */
package com.norribex.parentalcontrol.secureteen.app.detail;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Rebuilds the installed-apps list after a re-mapping: writes a new APPLIST file and uploads the
 * waiting ones (POST /secure/logs/add, logType APPLIST), which give the parent's app rules their
 * list.
 */
public class ApplicationsListProvider extends IntentService {

	public ApplicationsListProvider() {
		super("ApplicationsListProvider");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			writeAppList(this);
		} catch (Exception e) {
			// Reported, not rethrown, so the upload step below still runs.
			ErrorReporter.getInstance(this).report(e.toString() + "\r\n[ApplicationsListProvider]: Exception occured inside onHandleIntent");
		}
		uploadAppLists(this);
	}

	/**
	 * Writes the launchable apps as a JSON array of {appName, appIdentifier, iconUrl, status, uuid}
	 * to a new file "<mapping id>APPLIST<time>" ("null..." before mapping); returns its name.
	 */
	public static String writeAppList(Context ctx) throws Exception {
		PackageManager pm = ctx.getPackageManager();
		// The MAIN/LAUNCHER query returns activities, so a package with several launcher icons
		// appears several times; the seen set keeps the first and this app itself is left out.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		JSONArray apps = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			String pkg = info.activityInfo.packageName;
			if (!pkg.equals(ctx.getPackageName()) && seen.add(pkg)) {
				// Every app starts as "ALLOWED", with its package name as both appIdentifier and
				// uuid and an empty iconUrl.
				apps.put(new JSONObject().put("appName", info.loadLabel(pm).toString()).put("appIdentifier", pkg)
						.put("iconUrl", "").put("status", "ALLOWED").put("uuid", pkg));
			}
		}
		// The millisecond suffix gives each run a new file, so an unsent list is never
		// overwritten; mapping id 42 at time 123 gives "42APPLIST123".
		String name = PreferenceStore.getMappingId(ctx) + "APPLIST" + System.currentTimeMillis();
		FileOutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(apps.toString().getBytes("UTF-8"));
		out.close();
		return name;
	}

	/**
	 * Uploads each APPLIST file of a mapped device, except the "null..." ones made before mapping;
	 * a file the server took (code "100") is deleted. Returns how many were sent.
	 */
	public static int uploadAppLists(Context ctx) {
		int sent = 0;
		// Before mapping nothing is sent and no file is touched, so the lists wait for a later
		// run.
		if (PreferenceStore.getMappingId(ctx) == null) {
			return 0;
		}
		for (String name : ctx.fileList()) {
			// Any name containing APPLIST anywhere is taken, so other private files must not
			// contain that text.
			if (name.indexOf("APPLIST") == -1 || name.startsWith("null")) {
				continue;
			}
			try {
				// A file that does not parse as a JSON array throws here, is reported and stays in
				// place, so it is tried again on every later run.
				JSONObject reply = postLog(ctx, "APPLIST", new JSONArray(read(ctx, name)));
				// Only code "100" counts as accepted; a null reply or any other code keeps the
				// file for a later run.
				if (reply != null && "100".equals(reply.optString("code"))) {
					ctx.deleteFile(name);
					sent++;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[ApplicationsListProvider]: Exception occured inside uploadAppLists");
			}
		}
		return sent;
	}

	/** POST /secure/logs/add {deviceUniqueId, logType, entries}; the reply or null. */
	public static JSONObject postLog(Context ctx, String logType, JSONArray entries) {
		try {
			// The device is identified by AppConfig.getDeviceUniqueId, and the entries array is
			// sent unchanged under "entries".
			JSONObject body = new JSONObject().put("deviceUniqueId", AppConfig.getDeviceUniqueId(ctx))
					.put("logType", logType).put("entries", entries);
			return ServerClient.postJson(ctx, AppConfig.getServerUrl(ctx) + "/secure/logs/add", body);
		} catch (Exception e) {
			ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[ApplicationsListProvider]: Exception occured inside postLog");
			return null;
		}
	}

	/**
	 * Reads the whole file into memory in 4 KB chunks and decodes it as UTF-8, the encoding
	 * writeAppList used.
	 */
	static String read(Context ctx, String name) throws Exception {
		InputStream in = ctx.openFileInput(name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
