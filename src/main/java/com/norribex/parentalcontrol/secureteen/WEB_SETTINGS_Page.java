/*
 * Opens a web settings page inside a WebView, using a URL built from the static account values in
 * AppConfig. onCreate wires the toolbar buttons, builds the query and hands it to
 * AppConfig.loadWebPage along with the progress bar. The back key walks the WebView history before
 * leaving the screen. The reload button records web_settings as AppConfig.lastScreen and opens
 * Help_Page.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class WEB_SETTINGS_Page extends BaseActivity {


    /**
     * Holds the activity itself and is used only as the context for error reports.
     */
    Context context = this;
    /**
     * Assigned in onCreate; onBackPressed reads it to decide between page history and closing.
     */
    WebView webView = null;

    @Override
    public void onBackPressed() {
        DebugLog.log("[WEB_SETTINGS_Page] inside onBackPressed() ");
        // Pages visited inside the WebView are undone one at a time; only with no history left
        // does back leave the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DebugLog.log("[WEB_SETTINGS_Page] START onCreate() ");

            setContentView(R.layout.activity_websettings_history__page);
            Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ImageView imgCloseButton = (ImageView) findViewById(R.id.back_button);

            // The close button finishes the activity directly, skipping the WebView history.
            imgCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();

                }
            });


            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);


            reloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Records this screen in AppConfig.lastScreen before opening Help_Page.
                    AppConfig.lastScreen = "web_settings";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));


                }
            });

            webView = (WebView) findViewById(R.id.webview);
            // The query takes userEmail, subUserId, licenseId and deviceId from static AppConfig
            // state, so these must be set before this screen opens. Only the email goes through
            // encodeEmail, and the other values are appended as they are.
            String urlWebSettings = "https://m.family-filter.example/permanent_rule_category_settings.php?" +
                    "&productName=" + "secureteen" +
                    "&email=" + AppConfig.encodeEmail(AppConfig.userEmail) +
                    "&subUserId=" + AppConfig.subUserId +
                    "&licenseId=" + AppConfig.licenseId +
                    "&deviceId=" + AppConfig.deviceId;
            // Loading, including progress bar updates, is delegated to AppConfig.loadWebPage with
            // the application context.
            AppConfig.loadWebPage(getApplicationContext(), webView, progressBar, urlWebSettings);
            DebugLog.log("[WEB_SETTINGS_Page] END onCreate() ");

        } catch (final Exception e) {
            // Any setup failure is reported, and the screen stays open with whatever views were
            // already set.
            ErrorReporter.forContext(context).report("[WEB_SETTINGS_Page] inside onCreate() Exception is :" + e.toString());
        }

    }

}
