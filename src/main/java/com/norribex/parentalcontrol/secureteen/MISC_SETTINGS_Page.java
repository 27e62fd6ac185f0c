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

/**
 * Shows a settings web page in a WebView, built from the account's email, sub-user, license and
 * device ids.
 */
public class MISC_SETTINGS_Page extends BaseActivity {
    Context context = this;
    WebView webView = null;

    @Override
    public void onBackPressed() {
        DebugLog.log("[MISC_SETTINGS_Page] inside onBackPressed() ");
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[MISC_SETTINGS_Page] START onCreate() ");
            setContentView(R.layout.activity_misc_history__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            final ImageView webPageReloadButton = (ImageView) findViewById(R.id.reload_button);
            webPageReloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload button opens Help_Page; it does not reload the WebView.
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            webView = (WebView) findViewById(R.id.webview);
            // Only the email passes through encodeEmail. The ids are inserted as they are, so they
            // must already be set in AppConfig before this screen opens.
            String url = "https://m.parental-portal.example/call_number_settings.php?&productName=secureteen&email=" + AppConfig.encodeEmail(AppConfig.userEmail) + "&subUserId=" + AppConfig.subUserId + "&licenseId=" + AppConfig.licenseId + "&deviceId=" + AppConfig.deviceId;
            AppConfig.loadWebPage(getApplicationContext(), webView, progressBar, url);
            DebugLog.log("[MISC_SETTINGS_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[MISC_SETTINGS_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
