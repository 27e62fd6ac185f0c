/*
 * Shows the contact-support screen with a top bar title and two exits: back to
 * HelpOptionsActivity, or out to a web dashboard opened in the browser. onPause finishes the
 * activity, so it does not remain in the back stack after the user leaves it.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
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

public class ContactSupportActivity extends Activity {

    TextView topBarText = null;

    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.contact_support);
            context = getApplicationContext();
            // initViews runs here and again in onStart, so the title is set on every start;
            // setting the same text twice has no further effect.
            initViews();

        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[ContactSupportActivity]: Exception occured inside onCreate");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means returning to the app never lands back on this screen.
        this.finish();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();        
        initViews();
        AnalyticsTracker.trackScreen(this, getResources().getString(R.string.support_screen));
    }

    private void initViews() {
        try {
            topBarText = (TextView) this.findViewById(R.id.sign_in_top_bar_text_view);
            topBarText.setText(getResources().getString(R.string.contact_support_activity_top_bar_text));

        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[ContactSupportActivity]: Exception occured inside initializeReferenceOfViews");

        }
    }

    public void goToBackScreen(View v) {
        // super.onBackPressed finishes this activity before HelpOptionsActivity is started;
        // NEW_TASK is required because the start goes through the application context.
        super.onBackPressed();
        Intent i = new Intent(context, HelpOptionsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        finish();

    }

    public void goToDashBoard(View v) {
        try {
        	Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Uri.encode escapes the user name for the query string, so "a b" becomes "a%20b", and
	        // passes it as the user_name parameter.
	        i.setData(Uri.parse("https://www.dashboard.example/login.php?user_name=" + Uri.encode(PreferenceStore.getUserName(context))));
	        context.startActivity(i);
	        finish();
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log(e.toString() + "\r\n[ContactSupportActivity]: Exception occured inside goToDashBoard");
        }
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Unlike goToBackScreen, builds the intent through AppConfig.createIntent and starts it
		// from this activity instead of the application context.
		Intent intent = AppConfig.createIntent(context, HelpOptionsActivity.class);
		startActivity(intent);
		finish();
		
	}

}
