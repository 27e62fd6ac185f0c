/*
 * Shows the expired-licence page. Its heading switches to a premium-expired text when the stored
 * status is "yes", and a feature list is given all-true flags. The renew and later buttons are
 * each tracked through AnalyticsTracker before acting. Renew opens UpgradeLicenceActivity, while
 * later records a deferral and opens Home_Page, and both finish this screen. The back arrow only
 * finishes, and the reload icon opens the help page with helpPageSource set to "expired". The
 * device-name row is hidden for a PREMIUM licence, and onStart reports a screen view.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;

public class ExpiredLicenceActivityNew extends BaseActivity {
    /**
     * Bound to this instance at construction and used only for error reporting in onCreate.
     */
    Context context = ExpiredLicenceActivityNew.this;
    private ListView featureList;
    Button renewButton, laterButton;
    LinearLayout deviceNameLayout = null;

    TextView usernameText = null;

    /**
     * Leaves without recording a deferral, unlike the later button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
        	com.norribex.parentalcontrol.secureteen.support.DebugLog.log("[ExpiredLicenceActivity] START onCreate() ");

            setContentView(R.layout.activity_expire_license_page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            renewButton = (Button) findViewById(R.id.renewBtn);
            laterButton = (Button) findViewById(R.id.laterBtn);
            usernameText = (TextView) findViewById(R.id.username);


            ImageView back_button = (ImageView) findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            ImageView reload_button = (ImageView) findViewById(R.id.reload_button);
            reload_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	com.norribex.parentalcontrol.secureteen.support.AppConfig.helpPageSource = "expired";
                	startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });


            // The status is compared with "yes" ignoring case; any other value keeps the layout's
            // default heading.
            String loginMode = PreferenceStore.getPremiumExpiredStatus(getApplicationContext());

            if (loginMode.equalsIgnoreCase("yes")) {
                usernameText.setText(R.string.Premium_Expired);
            }

            featureList = (ListView) findViewById(R.id.premium_feature_lv);

            String[] featureArray = getResources().getStringArray(R.array.upgrade_feature_list);
            // One flag per expected entry, all true. The array always holds ten values, whatever
            // number of strings the resource defines.
            boolean[] featureFlagsArray = {true, true, true, true, true, true, true, true, true, true};

            FeatureListAdapter adapter = new FeatureListAdapter(featureArray, featureFlagsArray, this);
            featureList.setAdapter(adapter);

            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker.trackEvent(getApplicationContext(),
                            getApplicationContext().getResources().getString(R.string.Renew_Now));
                    startActivity(new Intent(getApplicationContext(),UpgradeLicenceActivity.class));
                    finish();
                }
            });

            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker.trackEvent(getApplicationContext(),
                            getApplicationContext().getResources().getString(R.string.Later));
                    // The deferral is stored before Home_Page is started, so the home screen can
                    // already see it.
                    PreferenceStore.setExpiryPromptDeferred(ExpiredLicenceActivityNew.this, true);
                    startActivity(new Intent(getApplicationContext(), Home_Page.class));
                    finish();
                }
            });

            deviceNameLayout = (LinearLayout) findViewById(R.id.device_register_name_linear_layout);

            String licenceType = PreferenceStore.getLicenceType(this);
            // The licence type is compared ignoring case; any other value, including an empty one,
            // shows the device-name row.
            if (licenceType.equalsIgnoreCase("PREMIUM")) {
                deviceNameLayout.setVisibility(View.GONE);
            }else {
                deviceNameLayout.setVisibility(View.VISIBLE);
            }

            com.norribex.parentalcontrol.secureteen.support.DebugLog.log("[ExpiredLicenceActivity] END onCreate() ");


        } catch (Exception e) {
            // A failure is logged, and the screen stays up with whichever views and listeners were
            // set before it.
            com.norribex.parentalcontrol.secureteen.support.ErrorReporter.getInstance(context).log("[ExpiredLicenceActivity] inside onCreate() Exception is :" + e.toString());
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Tracking failures are logged through the application context from MyApplication, not
            // through this activity.
            com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker.trackScreen(this,
                    getResources().getString(R.string.activity_name_child_expiry));

        } catch (Exception e) {
            com.norribex.parentalcontrol.secureteen.support.ErrorReporter.getInstance(MyApplication.getAppContext()).log("[ExpiredLicenceActivityNew] inside onStart() Exception is :" + e.toString());

        }

    }


}
