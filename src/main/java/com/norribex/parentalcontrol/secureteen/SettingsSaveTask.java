/*
 * Runs one background request. A constructor fixes the URL and body, and an optional call to
 * setUpdateLayout, or any of its four aliases, supplies the banner. sendSettings or execute then
 * starts the thread. run retries the request, stores the reply for the 4-argument form, and posts
 * showResult to the main thread, which decides success from the reply code, toggles the banner and
 * shows any dialog. Like any Thread, an instance starts only once; a second start throws
 * IllegalThreadStateException.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

/**
 * Sends one request off the UI thread and shows its outcome on the UI thread.
 * The 3-argument form saves the settings block of a settingType for the selected device and then
 * shows the "not yet applied on the device" banner it was given. The 4-argument form requests a
 * URL (GET when the body is empty, POST otherwise) and keeps the reply in AppConfig.searchResult.
 */
public class SettingsSaveTask extends Thread {
    private final Context context;
    private final String url;
    private final String body;
    private final boolean settingsSave;
    private boolean showBanner;
    private View banner;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public SettingsSaveTask(Context context, String settingType, String settings) {
        this.context = context;
        this.url = AppConfig.getServerUrl(context) + "/secure/settings/save?&productName=secureteen&deviceId=" + AppConfig.deviceId
                + "&licenseId=" + AppConfig.licenseId + "&resellerId=careteen&settingType=" + settingType;
        // The settings JSON text becomes the POST body; an empty string would make run send a GET
        // instead.
        this.body = settings;
        // showBanner stays false here until setUpdateLayout is called, which has to happen before
        // start because the UI thread reads it once the reply arrives.
        this.settingsSave = true;
    }

    public SettingsSaveTask(Context context, String url, String body, boolean showBanner) {
        this.context = context;
        this.url = url;
        this.body = body;
        this.settingsSave = false;
        this.showBanner = showBanner;
    }

    /**
     * show tells whether the banner is updated from the reply; banner is the pending-update layout.
     */
    public void setUpdateLayout(boolean show, View banner) {
        this.showBanner = show;
        this.banner = banner;
    }

    public void setStatusView(boolean show, View banner) {
        setUpdateLayout(show, banner);
    }

    public void setUpdateBanner(boolean show, View banner) {
        setUpdateLayout(show, banner);
    }

    public void setStatusLayout(boolean show, View banner) {
        setUpdateLayout(show, banner);
    }

    public void configure(boolean show, View banner) {
        setUpdateLayout(show, banner);
    }

    public void sendSettings() {
        start();
    }

    public void execute() {
        start();
    }

    @Override
    public void run() {
        JSONObject reply = null;
        // The request is repeated until a reply arrives or AppConfig.retryCount attempts are used;
        // the choice between GET and POST is the same on every attempt.
        for (int i = 0; i < AppConfig.retryCount && reply == null; i++) {
            if (body == null || body.isEmpty()) {
                reply = ServerClient.getJson(context, url);
            } else {
                reply = ServerClient.post(context, url, body);
            }
        }
        DebugLog.log("[SettingsSaveTask] " + url + " reply " + reply);
        if (!settingsSave) {
            // The reply, or null when every attempt failed, is written from this worker thread
            // before showResult is posted.
            AppConfig.searchResult = reply;
        }
        final JSONObject result = reply;
        uiHandler.post(new Runnable() {
            public void run() {
                showResult(result);
            }
        });
    }

    /**
     * No reply counts as an internal error (500), a reply without a code as 200, as elsewhere.
     */
    private void showResult(JSONObject reply) {
        int code = 500;
        if (reply != null) {
            try {
                // optString accepts the code as a JSON number or a string; a value such as "abc"
                // fails to parse and counts as 500, the same as no reply.
                code = Integer.parseInt(reply.optString("code", "200"));
            } catch (NumberFormatException e) {
                code = 500;
            }
        }
        boolean success = ResponseHandler.handleResponseCode(context, code);
        // The banner is hidden only when settingsApplied is exactly "1"; any other value, or no
        // reply at all, shows it.
        boolean applied = reply != null && "1".equals(reply.optString("settingsApplied"));
        if (success && showBanner && banner != null) {
            banner.setVisibility(applied ? View.GONE : View.VISIBLE);
        }
        if (!success) {
            showAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
        } else if (settingsSave) {
            showAlert(context.getString(applied ? R.string.settings_update_message_title : R.string.settings_not_update_message_title),
                    context.getString(applied ? R.string.settings_update_message_messagebody : R.string.settings_not_update_message_messagebody));
        }
    }

    private void showAlert(String title, String message) {
        // A dialog needs an Activity window, so an application context or a closing activity gets
        // no dialog at all.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.registration_screen_alert_box_btn), null).show();
    }
}
