/*
 * Shows a fixed help web page in a WebView. Back walks the WebView history before closing the
 * screen, and any failure is reported through ErrorReporter.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Help_Page extends BaseActivity {

    Context context = Help_Page.this;
    /**
     * Null until onCreate assigns it; onBackPressed calls methods on it.
     */
    WebView webView = null;

    @Override
    public void onBackPressed(){
        DebugLog.log("[Help_Page] inside onBackPressed() ");
        // If onCreate failed before webView was assigned, canGoBack throws here, and the report is
        // made in place of leaving the screen.
        try{
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
        }catch (Exception e){
            ErrorReporter.getInstance(Help_Page.this).report("[Help_Page] inside onBackPressed() Exception is :"+e.toString());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            DebugLog.log("[Help_Page] START onCreate() ");
            setContentView(R.layout.activity_help__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            ProgressBar pb = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar back button closes at once, whatever history the WebView holds.
                    finish();
                }
            });
            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload icon only shows a toast; the page is not reloaded.
                    Toast.makeText(context,"Reload Data",Toast.LENGTH_LONG).show();
                }
            });
            webView = (WebView)findViewById(R.id.webview);
            // The help page is loaded from a fixed address, with the progress bar passed along to
            // AppConfig.loadWebPage.
            AppConfig.loadWebPage(getApplicationContext(),webView,pb,"https://www.parentapp.example/faq");
            DebugLog.log("[Help_Page] END onCreate() ");
        }catch (Exception e){
            ErrorReporter.getInstance(context).report("[Help_Page] inside onCreate() Exception is :"+e.toString());
        }
    }
}
