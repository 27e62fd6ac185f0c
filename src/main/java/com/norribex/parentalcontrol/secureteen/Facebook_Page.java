/*
 * Shows an account overview web page in a WebView, built from the identifiers held in AppConfig,
 * and leads to Device_Report_Page when the user leaves. Hardware back first steps through the
 * WebView history; only when no history is left does it leave and start the device report screen.
 * The toolbar back button skips the history and goes straight there.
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

public class Facebook_Page extends BaseActivity {

    Context context = Facebook_Page.this;
    /**
     * Null until onCreate assigns it; onBackPressed reads it.
     */
    WebView webView = null;
    @Override
    public void onBackPressed(){
        DebugLog.log("[Facebook_Page] inside onBackPressed() ");
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Once the page history is used up, default back handling runs first, and then
            // Device_Report_Page is started.
            super.onBackPressed();
            try
            {
                Intent intent = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
                startActivity(intent);
            }
            catch (Exception e)
            {
                ErrorReporter.getInstance(MyApplication.getAppContext()).report("[FB_Pages] inside onClick() Exception is :" + e.toString());
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            DebugLog.log("[Facebook_Page] START onCreate() ");
            setContentView(R.layout.activity_facebook_history__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            ProgressBar pb = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finish runs even if starting the device report screen threw, so this screen
                    // always closes.
                    try
                    {
                        Intent intent = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        ErrorReporter.getInstance(MyApplication.getAppContext()).report("[FB_Pages] inside onClick() Exception is :" + e.toString());
                    }
                    finish();
                }
            });

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared AppConfig.helpSource field records which screen opened the help
                    // page, and it is set before the help page starts.
                    AppConfig.helpSource = "facebook";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            webView = (WebView)findViewById(R.id.webview);

            // Only the email passes through AppConfig.encodeParam; subUserId, licenseId and
            // deviceId are appended as they stand from AppConfig.
            String url = "https://m.parentapp.example/overview.php?&email="+AppConfig.encodeParam(AppConfig.userEmail)+"&subUserId="+AppConfig.subUserId+"&licenseId="+AppConfig.licenseId+"&deviceId="+AppConfig.deviceId;
            // The language code from AppConfig.getLanguage is appended last as the ln parameter.
            String loginUrl = url+"&ln="+AppConfig.getLanguage(context);

            // The progress bar goes to AppConfig.loadWebPage along with the URL to load.
            AppConfig.loadWebPage(getApplicationContext(),webView,pb,loginUrl);

            DebugLog.log("[Facebook_Page] END onCreate() ");
        }catch (Exception e){
            ErrorReporter.getInstance(context).report("[Facebook_Page] inside onCreate() Exception is :"+e.toString());
        }
    }
}
