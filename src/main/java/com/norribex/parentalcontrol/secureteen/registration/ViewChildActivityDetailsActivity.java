/*
 * onCreate sets the layout's texts, and the buttons lead to the dashboard, the help screen or back
 * to settings. onPause finishes the activity, so opening the browser or the help screen also
 * closes it, and coming back from them does not return here.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Child-device screen that points to the web dashboard, where the parent sees this device's
 * activity. Like SetDeviceRulesActivity it closes whenever it leaves the foreground.
 */
public class ViewChildActivityDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_child_activites_details);
        ((TextView) findViewById(R.id.sign_in_top_bar_text_view)).setText(R.string.view_child_activity_top_bar_text);
        ((TextView) findViewById(R.id.view_child_activity_detail_textView)).setText(R.string.view_child_activity_detail_text);
        ((TextView) findViewById(R.id.view_child_activity_detail_textViewlineTwo)).setText(R.string.view_child_activity_detail_text_line_two);
        ((TextView) findViewById(R.id.view_child_activity_detail_textViewlineThree)).setText(R.string.view_child_activity_detail_text_line_three);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(this, getResources().getString(R.string.event_main_screen_view_child_activity));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause finishes the activity, even when the help screen opens over it; seeing it
        // again needs a new start.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to SettingsActivity rather than to the previous entry of the task.
        goToBackScreen(null);
    }

    public void goToBackScreen(View view) {
        startActivity(AppConfig.createIntent(getApplicationContext(), SettingsActivity.class));
        finish();
    }

    /**
     * Opens the dashboard address the server gave at sign-in, else the web dashboard's sign-in for
     * this account and device (the one SetDeviceRulesActivity opens, without its rules page).
     */
    public void goToDashBoard(View view) {
        try {
            String dashboardUrl = PreferenceStore.getDashboardUrl(this);
            if (dashboardUrl == null || dashboardUrl.isEmpty()) {
                dashboardUrl = "https://www.parental-portal.example/login.php?user_name="
                        + AppConfig.urlEncode(PreferenceStore.getUserName(this)) + "&mappingId=" + PreferenceStore.getMappingId(this);
            }
            // With no app that can view the address, startActivity throws; the catch logs it and
            // the screen stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dashboardUrl)));
            finish();
        } catch (Exception e) {
            ErrorReporter.getInstance(this).log(e.toString() + "\r\n[ViewChildActivityDetailsActivity]: Exception occured inside goToDashBoard");
        }
    }

    public void onPressingHelpBtn(View view) {
        // HelpOptionsActivity.targetActivity keeps this instance in a static field, set before the
        // help screen starts.
        HelpOptionsActivity.targetActivity = this;
        startActivity(AppConfig.createIntent(getApplicationContext(), HelpOptionsActivity.class));
    }
}
