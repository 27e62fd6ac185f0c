/*
 * Shows a notification's web page in a WebView. onCreate takes the address from the "notiUrl"
 * extra when present, otherwise a fixed default page. It then appends the app language as an "ln"
 * query parameter and hands the loading and the progress bar to AppConfig.loadWebPage. Back
 * presses step through the WebView history before the screen closes.
 */
package com.norribex.parentalcontrol.secureteen.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.BaseActivity;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Notification_Detail_Page extends BaseActivity {
    Context context=this;
    /**
     * Kept as a field so that onBackPressed can walk the WebView's history.
     */
    WebView webView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Notification_Detail_Page] START onCreate() ");
            setContentView(R.layout.activity_help__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            String urltoOpenInWebBrowser="https://www.familywatch.example/faq";
            Bundle extras = getIntent().getExtras();

            // A missing extras bundle or a missing "notiUrl" keeps the default page.
            if (extras != null) {
                String notiUrl = extras.getString("notiUrl");
                if (notiUrl != null) {
                    urltoOpenInWebBrowser = notiUrl;
                }
            }
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ImageView backBtn = (ImageView) findViewById(R.id.back_button);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageView reloadButton =  (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(context,"Reload Data",Toast.LENGTH_LONG).show();

                }
            });
            webView = (WebView) findViewById(R.id.webview);

            // The language is appended with '&' to a notiUrl that already carries a '?' query
            // part, else with '?'.
            urltoOpenInWebBrowser =urltoOpenInWebBrowser + (urltoOpenInWebBrowser.contains("?") ? "&" : "?") + "ln="+AppConfig.getLanguage(context);
            DebugLog.log("[Notification_Detail_Page] inside onCreate() urlToLoad " + urltoOpenInWebBrowser);
            // For example, a notiUrl ending in "?id=5" with language "en" is loaded as
            // "?id=5&ln=en", while one with no query gets "?ln=en".
            AppConfig.loadWebPage(getApplicationContext(), webView, progressBar, urltoOpenInWebBrowser);
            DebugLog.log("[Notification_Detail_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Notification_Detail_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
    @Override
    public void onBackPressed() {
        DebugLog.log("[Notification_Detail_Page] inside onBackPressed() ");
        // Pages visited inside the WebView are stepped back through first; only when there is no
        // history left does the activity close.
        if (webView.canGoBack() == true) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
