/*
 * Both public checks go through decide, which asks findBlock for a verdict. On a block, decide
 * opens BlockedScreenActivity and may show the toast. findBlock works in a fixed order: host
 * extraction, allow lists, black-listed hosts, then black-listed words in the whole address, so a
 * word never blocks an allowed host. hostOf normalises the address and every list entry before
 * they are compared.
 */
package com.norribex.parentalcontrol.secureteen.service;

import android.content.Context;
import android.content.Intent;

import com.norribex.parentalcontrol.secureteen.BlockedScreenActivity;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.dnsvpn.MainActivity;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Judges a domain or URL against the web rules of the device (SecureSecondService.getRules): the
 * parent's "whitelist" (WEB_WHITELIST, and the allow list the server keeps for the device) and
 * "blacklist" (WEB_BLACKLIST) of sites, and the sites allowed with the parent's password on the
 * block screen (AppConfig.addListEntry, list "wl"). A black-list entry without a dot is a word:
 * every address containing it is blocked as a keyword. On a block it fills
 * BlockedScreenActivity's fields and opens that screen.
 */
public class BrowserBlockChecker {

	/** Store title of the browser in front (VpnImpl), "notfound" for any other app. */
	public static String browserName = "notfound";
	public static String allowedStatus = "ALLOWED";
	public static String blockedStatus = "BLOCKED";
	public static String BLOCKED_RESULT = "BLOCKED";

	/** Where AppConfig.addListEntry keeps the sites allowed on this device. */
	static final String LOCAL_KEY = "local_whitelist";
	private final boolean notify;

	/** notify: also show the VPN screen's "blocked" toast. */
	public BrowserBlockChecker(boolean notify) {
		this.notify = notify;
	}

	/**
	 * DNS lookup of domain while browserTitle is in front. The block screen opens only when a known
	 * browser is in front. The last flag is kept for the callers and has no effect.
	 */
	public String checkBlock(String domain, String browserTitle, boolean flag) {
		// A null browserTitle differs from "notfound", so it counts as a browser and may open the
		// screen.
		return decide(domain, browserTitle, !"notfound".equalsIgnoreCase(browserTitle)) ? blockedStatus : allowedStatus;
	}

	/** A URL seen in a browser (VPN packet or accessibility). The last flag has no effect. */
	public String check(String url, String browserEvent, boolean flag) {
		// check always lets the block screen open.
		return decide(url, browserEvent, true) ? BLOCKED_RESULT : allowedStatus;
	}

	boolean decide(String url, String event, boolean showScreen) {
		// Falls back to the service's context when the application context is not set. With
		// neither, no screen opens and the local list reads as empty.
		Context ctx = MyApplication.getAppContext() != null ? MyApplication.getAppContext() : SecureSecondService.appContext;
		try {
			Object[] block = findBlock(ctx, url);
			if (block == null) {
				return false;
			}
			String host = (String) block[0];
			// While the screen is up for this host, further lookups do not open it again.
			if (showScreen && ctx != null && !host.equalsIgnoreCase(BlockedScreenActivity.blockedUrl)) {
				BlockedScreenActivity.blockedUrl = host;
				// The cast holds because findBlock boxes its int codes as Integer.
				BlockedScreenActivity.blockCategoryCode = (Integer) block[1];
				BlockedScreenActivity.currentCategory = (String) block[2];
				BlockedScreenActivity.blockedKeyword = (String) block[3];
				Intent intent = new Intent(ctx, BlockedScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
			// The toast depends only on notify, so it also appears when the screen was not opened.
			if (notify) {
				MainActivity.showBlockNotification(host, event);
			}
			return true;
		} catch (Exception e) {
			ErrorReporter.getInstance(ctx).report(e.toString() + "\r\n[BrowserBlockChecker]: Exception occured inside decide");
			// Any failure while judging counts as allowed.
			return false;
		}
	}

	/**
	 * Returns null when url is allowed, else {host, category code, category name, keyword}:
	 * code -999 for a black-listed site, -9999 for a black-listed word.
	 */
	static Object[] findBlock(Context ctx, String url) {
		String host = hostOf(url);
		if (host.length() == 0) {
			return null;
		}
		JSONObject rules = SecureSecondService.getRules(ctx);
		// Allow lists are checked first, so a host on both lists is allowed.
		if (listed(host, values(rules, "whitelist")) || listed(host, localList(ctx))) {
			return null;
		}
		List<String> blacklist = values(rules, "blacklist");
		if (listed(host, blacklist)) {
			return new Object[] {host, -999, "", ""};
		}
		// The word scan covers the whole lowercased address, path and query included, not just the
		// host.
		String text = url.toLowerCase(Locale.US);
		for (String entry : blacklist) {
			String word = entry.trim().toLowerCase(Locale.US);
			if (word.length() > 0 && word.indexOf('.') == -1 && text.contains(word)) {
				return new Object[] {host, -9999, "", entry.trim()};
			}
		}
		return null;
	}

	static List<String> localList(Context ctx) {
		// Without a context there is no store to read, so the local list is empty.
		return ctx == null ? new ArrayList<String>() : strings(PreferenceStore.getJsonObject(ctx, LOCAL_KEY).optJSONArray("wl"));
	}

	/** Every entry of the arrays stored under name in any settingType. */
	static List<String> values(JSONObject rules, String name) {
		List<String> out = new ArrayList<String>();
		for (Iterator<String> types = rules.keys(); types.hasNext();) {
			// Keys whose value is not an object are skipped.
			JSONObject rule = rules.optJSONObject(types.next());
			if (rule != null) {
				out.addAll(strings(rule.optJSONArray(name)));
			}
		}
		return out;
	}

	static List<String> strings(JSONArray array) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optString(i));
		}
		return out;
	}

	/** True when host is an entry or a subdomain of one. */
	static boolean listed(String host, List<String> entries) {
		for (String entry : entries) {
			String e = hostOf(entry);
			// The dot prefix stops "badsite.com" matching "site.com", while "m.site.com" matches.
			if (e.length() > 0 && (host.equals(e) || host.endsWith("." + e))) {
				return true;
			}
		}
		return false;
	}

	/** "https://www.Site.com:80/a?b" gives "site.com". */
	static String hostOf(String url) {
		// A null or blank address gives "", which findBlock treats as allowed.
		String host = url == null ? "" : url.trim().toLowerCase(Locale.US);
		int scheme = host.indexOf("://");
		if (scheme != -1) {
			host = host.substring(scheme + 3);
		}
		// Each marker in turn cuts at its first occurrence, which drops any port, path, query or
		// fragment.
		for (String end : new String[] {"/", "?", "#", ":"}) {
			if (host.indexOf(end) != -1) {
				host = host.substring(0, host.indexOf(end));
			}
		}
		if (host.startsWith("www.")) {
			host = host.substring(4);
		}
		// The trailing dot of a fully qualified DNS name is dropped.
		if (host.endsWith(".")) {
			host = host.substring(0, host.length() - 1);
		}
		return host;
	}
}
