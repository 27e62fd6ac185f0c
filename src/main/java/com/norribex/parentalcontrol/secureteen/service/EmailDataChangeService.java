package com.norribex.parentalcontrol.secureteen.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * The accessibility service: a new window is checked by TaskProtector at once (it also sees the
 * settings screens), and the address bar of a browser is read and judged by BrowserBlockChecker.
 */
public class EmailDataChangeService extends AccessibilityService {

	/** The URL last read from a browser; the block screen clears it. */
	public static String accessibilityUrl = "";

	static final String[] URL_BAR_IDS = {":id/url_bar", ":id/url", ":id/url_field", ":id/mozac_browser_toolbar_url_view"};

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			if (event == null || event.getPackageName() == null) {
				return;
			}
			String pkg = event.getPackageName().toString();
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				TaskProtector.lastTopPackage = pkg;
				TaskProtector.lastTopClass = event.getClassName() + " " + event.getText();
				TaskProtector.check(this, pkg, TaskProtector.lastTopClass);
			}
			String url = readUrl(pkg, getRootInActiveWindow());
			if (url != null) {
				checkUrl(url);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance(this).report(e.toString() + "\r\n[EmailDataChangeService]: Exception occured inside onAccessibilityEvent");
		}
	}

	@Override
	public void onInterrupt() {
	}

	/** Judges a URL read from a browser once; the same URL again returns "" until it changes. */
	public static String checkUrl(String url) {
		if (url.equalsIgnoreCase(accessibilityUrl)) {
			return "";
		}
		accessibilityUrl = url;
		return new BrowserBlockChecker(false).check(url, "accessibility", true);
	}

	/** The text of the browser's address bar (a node with one of URL_BAR_IDS), if it looks like an address. */
	static String readUrl(String pkg, AccessibilityNodeInfo node) {
		if (node == null) {
			return null;
		}
		for (String bar : URL_BAR_IDS) {
			if ((pkg + bar).equals(node.getViewIdResourceName()) && node.getText() != null) {
				String text = node.getText().toString().trim();
				return text.indexOf('.') != -1 && text.indexOf(' ') == -1 ? text : null;
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			String url = readUrl(pkg, node.getChild(i));
			if (url != null) {
				return url;
			}
		}
		return null;
	}
}
