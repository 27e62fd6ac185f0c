package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Contact page shown in a WebView, with an upgrade layout shown to accounts that are not premium.
 */
public class CountactUs_Page extends BaseActivity {

    Context context                    = this;
    WebView  webView                   = null;
    LinearLayout upgradeLayout         = null;

    @Override
    public void onBackPressed() {

        DebugLog.log("[CountactUs_Page] inside onBackPressed() ");

        // Back first walks the WebView's own history and only leaves the screen once no earlier
        // page is left, or when onCreate failed before webView was assigned.
        if(this.webView != null && this.webView.canGoBack()){
            this.webView.goBack();
        } else {

            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An exception here is reported and leaves the remaining steps undone, including the
        // assignment of webView.
        try {

            DebugLog.log("[CountactUs_Page] START onCreate() ");

            /** set Xml layout file  = "activity_contactus__page.xml" to current JAVA class **/
            setContentView(R.layout.activity_contactus__page);

            /** get Toolbar instance **/
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            /** Step: 1 Retrive ProgressBar Id instance **/
            final ProgressBar webviewProgressbar = (ProgressBar)this.findViewById(R.id.webviewProgressbar);

            /** Step: 2 Retrive device_register_name LinearLayout instance **/
            this.upgradeLayout = (LinearLayout) this.findViewById(R.id.device_register_name_linear_layout);

            /** Retrieve back_button ImageView instance **/
            final ImageView  back_button       = (ImageView)findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();
                }
            });

            /** Retrieve reload_button ImageView instance **/
            final ImageView  reload_button      = (ImageView)findViewById(R.id.reload_button);
            reload_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Toast.makeText(context, "Reload Data", Toast.LENGTH_LONG).show();
                }
            });

            /** read user account subscription type_id  **/
            String subscription   =  PreferenceStore.getSubscriptionType(this);

            // The comparison ignores case, so "premium" also hides the upgrade layout. Every other
            // value shows it.
            if(subscription.equalsIgnoreCase("PREMIUM")){

                upgradeLayout.setVisibility(View.GONE);
            } else {

                upgradeLayout.setVisibility(View.VISIBLE);
            }

            /** Retrieve WebView instance **/
            this.webView = (WebView)this.findViewById(R.id.webview);

            /** load webview page instance **/
            AppConfig.loadWebPage(getApplicationContext(), this.webView, webviewProgressbar, "https://support.company.example?");

            DebugLog.log("[CountactUs_Page] END onCreate() ");

        } catch (Exception e) {

            ErrorReporter.getInstance(context).log("[CountactUs_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
