/*
 * Presents a permissions screen whose button handler, gotoCreateDeviceRegisterSuccess, checks the
 * required permissions through AppConfig. If they are missing it requests phone-state access;
 * otherwise it routes a logged-in parent to device selection and anyone else to the splash screen.
 * After the permission dialog, onRequestPermissionsResult takes the same route whatever the user
 * chose. Every navigation uses the application context stored in onCreate, and each onStart tracks
 * the screen and registers for push.
 */
package com.norribex.parentalcontrol.secureteen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.push.PushRegistrar;
import com.norribex.parentalcontrol.secureteen.registration.ParentSelectDeviceActivity;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

@SuppressLint("HandlerLeak")
public class Permissions_View_Activity extends Activity {

    /**
     * Holds the application context rather than the activity. It is null until onCreate runs.
     */
    Context context = null;

    /**
     * Shared routing: a logged-in parent goes to device selection, everyone else to the splash
     * screen. This activity finishes in both cases, so Back does not come back here.
     */
    private void launchSplashFlow() {
        try {
            DebugLog.log("[Permissions_View_Activity] inside launchsplashFlow() ");
            if (PreferenceStore.isParentLoggedIn(context)) {
                startActivity(AppConfig.createIntent(context, ParentSelectDeviceActivity.class));
                ErrorReporter.getInstance(context).log("[Permissions_View_Activity] inside gotoCreateDeviceRegisterSuccess() ");
                finish();
            } else {
                startActivity(AppConfig.createIntent(context, SplashScreenActivity.class));
                ErrorReporter.getInstance(context).log("[Permissions_View_Activity] inside gotoCreateDeviceRegisterSuccess() ");
                finish();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log("[Permissions_View_Activity] inside launchsplashFlow() Exception is :" + e.toString());
        }
    }



    public void requestPhoneStatePermission ()
    {
        // Request code 200 is the only case onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 200);

    }

    public void gotoCreateDeviceRegisterSuccess(View view) {
        try {
            DebugLog.log("[Permissions_View_Activity] inside gotoCreateDeviceRegisterSuccess() ");
            AnalyticsTracker.trackEvent(this, "Permissions Activator Button");

            // When permissions are missing, this call only opens the dialog; navigation waits for
            // the result callback.
            if ( !AppConfig.hasRequiredPermissions(MyApplication.getAppContext(), this))

            {
                DebugLog.log("[Permissions_View_Activity] inside  going to requestPermission() ");

                requestPhoneStatePermission();

            }else{
                if (PreferenceStore.isParentLoggedIn(context)) {
                    startActivity(AppConfig.createIntent(context, ParentSelectDeviceActivity.class));
                    ErrorReporter.getInstance(context).log("[Permissions_View_Activity] inside gotoCreateDeviceRegisterSuccess() ");
                    finish();
                } else {
                    startActivity(AppConfig.createIntent(context, SplashScreenActivity.class));
                    ErrorReporter.getInstance(context).log("[Permissions_View_Activity] inside gotoCreateDeviceRegisterSuccess() ");
                    finish();
                }
            }

            // Reached on both branches, so the screen is recorded as shown even when the dialog
            // has only been requested and not yet answered.
            PreferenceStore.setPermissionScreenShown(getApplicationContext(), true);

        } catch (Exception e) {
            // Any exception closes the screen without logging, and the shown flag may stay unset.
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It opens the splash screen with
        // launchActivity set to "signin".
        Intent intent = AppConfig.createIntent(context, SplashScreenActivity.class);
        intent.putExtra("launchActivity", "signin");
        startActivity(intent);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_permission_view_screen);
        context = getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("SubUserSelectionActivity] inside onDestroy ");
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 200:
                DebugLog.log("[Permissions_View_Activity] inside onRequestPermissionsResult() grantResults.length " + grantResults.length);
                // Both branches route the same way, so a grant, a denial or an empty result (which
                // a cancelled request gives) all continue to the splash flow.
                if (grantResults.length > 0) {

                    launchSplashFlow();

                } else {

                    launchSplashFlow();

                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(this, "Permissions Usage Activitor Screen");
        // Runs on every onStart, so registration repeats each time the screen comes back to the
        // foreground.
        new PushRegistrar(this).register();
    }

}
