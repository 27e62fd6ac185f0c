/*
 * Request bodies are flat JSON objects that put fills from alternating name/value strings, storing
 * null values as empty strings. signUp extends the signIn body, and the three sub-user builders
 * return one shared body. buildMappingJson also reads RegistrationState, so it gives the chosen
 * licence and label only after the wizard has set them. report builds its entry on the caller's
 * thread and hands it to ApplicationsListProvider.postLog on a new thread.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the account, child and mapping requests (never null), and reports
 * block screens shown on the device.
 */
public class AppHistoryReporter {

	/** Body of POST /secure/user/signup. */
	public static JSONObject signUp(Context ctx, String firstName, String email, String phone, String password,
			String reseller, String platform, String deviceId, String build) {
		// The email becomes userName here and is also stored as email below, so the signup body
		// carries it twice.
		JSONObject json = signIn(ctx, email, password, reseller, platform, deviceId, build);
		put(json, "firstName", firstName, "email", email, "phone", phone);
		return json;
	}

	/** Body of POST /secure/user/signin. */
	public static JSONObject signIn(Context ctx, String userName, String password, String reseller,
			String platform, String deviceId, String build) {
		return put(new JSONObject(), "userName", userName, "password", password, "resellerId", reseller,
				"platform", platform, "deviceId", deviceId, "build", build);
	}

	/** Body of POST /secure/subuser/create; also the "user" of POST /secure/add/device/new. */
	public static JSONObject buildCreateSubUserRequest(Context ctx, String licenseKey, String userName, String email,
			String birthYear, String gender, String nickname, String isAdmin) {
		return put(new JSONObject(), "licenseKey", licenseKey, "userName", userName, "email", email,
				"dob", birthYear, "gender", gender, "nickname", nickname, "isAdmin", isAdmin);
	}

	/**
	 * Returns the same body as buildCreateSubUserRequest under another name.
	 */
	public static JSONObject createSubUserJson(Context ctx, String licenseKey, String userName, String email,
			String birthYear, String gender, String nickname, String isAdmin) {
		return buildCreateSubUserRequest(ctx, licenseKey, userName, email, birthYear, gender, nickname, isAdmin);
	}

	/**
	 * Returns the same body as buildCreateSubUserRequest under another name.
	 */
	public static JSONObject buildCreateUserRequest(Context ctx, String licenseKey, String userName, String email,
			String birthYear, String gender, String nickname, String isAdmin) {
		return buildCreateSubUserRequest(ctx, licenseKey, userName, email, birthYear, gender, nickname, isAdmin);
	}

	/**
	 * Body of POST /secure/map/device/new|existing. An empty deviceId falls back to this device's
	 * unique id; the label and licence key come from the registration state.
	 */
	public static JSONObject buildMappingJson(Context ctx, String deviceId, String userKey, String platform,
			String deviceModel, String deviceName) {
		// A deviceId of null or "" is replaced by AppConfig.getDeviceUniqueId; any other value is
		// sent as given.
		String uniqueId = deviceId == null || deviceId.length() == 0 ? AppConfig.getDeviceUniqueId(ctx) : deviceId;
		// deviceName serves twice: as deviceName, and as the label when the wizard set none.
		String label = RegistrationState.deviceLabel == null || RegistrationState.deviceLabel.length() == 0
				? deviceName : RegistrationState.deviceLabel;
		return put(new JSONObject(), "deviceUniqueId", uniqueId, "userKey", userKey, "platform", platform,
				"deviceModel", deviceModel, "deviceName", deviceName, "deviceLabel", label,
				"licenseKey", RegistrationState.selectedLicenseKey, "build", "DROID-1.251.0");
	}

	/**
	 * A block screen was shown: status "SHOWN" is sent off the UI thread as a PROCESS log entry
	 * {ruleName, lastUsed, status, appName, appIdentifier, details}. Other calls send nothing.
	 */
	public static void report(final Context ctx, String rule, String timestamp, String status, String appName,
			String packageName, String details) {
		// The comparison ignores case, so "shown" counts. A null status never matches and returns
		// at once.
		if (!"SHOWN".equalsIgnoreCase(status)) {
			return;
		}
		final JSONObject entry = put(new JSONObject(), "ruleName", rule, "lastUsed", timestamp, "status", status,
				"appName", appName, "appIdentifier", packageName, "details", details);
		new Thread("AppHistoryReporter") {
			public void run() {
				ApplicationsListProvider.postLog(ctx, "PROCESS", new JSONArray().put(entry));
			}
		}.start();
	}

	static JSONObject put(JSONObject json, String... pairs) {
		try {
			// Stops before a name that has no value, so ("a","1","b") stores only a. A repeated
			// name overwrites the earlier value.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance(null).report(e.toString() + "\r\n[AppHistoryReporter]: Exception occured inside put");
		}
		return json;
	}
}
