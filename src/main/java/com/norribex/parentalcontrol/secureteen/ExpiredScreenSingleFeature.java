/*
 * Shows an upgrade prompt for one feature. Its title and image come from optional intent extras,
 * with the app name and a default image as fallbacks. From here the user can open the licence
 * upgrade screen or close the prompt. All setup runs inside one try block in onCreate, so a
 * failure at any step is sent to ErrorReporter and the screen is left as far as it got.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class ExpiredScreenSingleFeature extends BaseActivity {

    /**
     * The field initializer runs during construction, so context is this activity; the error
     * report in onCreate uses it.
     */
    Context context = ExpiredScreenSingleFeature.this;
    private TextView titleText;
    ImageView featureImage;
    Button renewButton;
    Button laterButton;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            DebugLog.log("[ExpiredLicenceActivity] START onCreate() ");
            setContentView(R.layout.activity_web_feature_upgrade_page);
            renewButton = (Button) findViewById(R.id.renewBtn);
            laterButton = (Button) findViewById(R.id.laterBtn);
            titleText = (TextView) findViewById(R.id.toptitle);
            featureImage = (ImageView) findViewById(R.id.image);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload icon on this screen opens the help page; nothing is reloaded.
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            // Shown only when the launching intent has no extras at all; when extras exist, one of
            // the branches below replaces it.
            featureImage.setImageResource(R.drawable.f_certificate);
            String featureName = getApplication().getResources().getString(R.string.app_name);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A bundle without this key yields null, so the next line falls back to the app
                // name again.
                featureName = bundle.getString("featureName");
                if (featureName==null)
                    featureName = getApplication().getResources().getString(R.string.app_name);
                // Read as a plain Object so a missing key can be detected; the cast below unboxes
                // it as an int drawable id, and a value of another type throws into the outer
                // catch. For example, extras carrying only featureName show that name with
                // ic_launcher, not f_certificate.
                Object featureImageNew = bundle.get("featureImage");
                if (featureImageNew!=null){
                    featureImage.setImageResource((int)featureImageNew);
                }else{
                    featureImage.setImageResource(R.drawable.ic_launcher);
                }
            }
            DebugLog.log("[ExpiredScreenSingleFeature] inside onCreate() "+featureName);
            titleText.setText(featureName);

            renewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent upgradeActivity = new Intent(getApplicationContext(), UpgradeLicenceActivity.class);
                    // The upgrade screen is started and this one finished, so leaving the upgrade
                    // screen does not return here.
                    startActivity(upgradeActivity);
                    finish();
                }
            });
            laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }catch (Exception e){
            ErrorReporter.getInstance(context).report("[ExpiredLicenceActivity] inside onCreate() Exception is :"+e.toString());
        }
    }

}
