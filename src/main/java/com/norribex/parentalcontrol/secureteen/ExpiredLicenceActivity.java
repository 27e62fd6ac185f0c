/*
 * Shows a licence-expired notice built from string resources, with two exits. Back and close open
 * sign-in with the "signin" extra and finish. The uninstall button opens UninstallOptionsActivity,
 * tagged with this screen's name. Every start goes through the application context, which is why
 * FLAG_ACTIVITY_NEW_TASK is set. The screen finishes whenever it is paused.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.registration.UninstallOptionsActivity;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class ExpiredLicenceActivity extends Activity {
    
	TextView bodyText = null;


	/**
	 * Set in onCreate, after the layout and before initializeViews; every later start and log
	 * entry uses it.
	 */
	Context appContext = null;

	@Override
	public void onBackPressed() {
		
		// super.onBackPressed() already finishes this activity; sign-in is then started so back
		// never leaves the user without a next screen.
		super.onBackPressed();
		
		Intent launchSignupActivity = new Intent(appContext, SignUPINActivity.class);
		launchSignupActivity.putExtra("launchActivity", "signin");
		launchSignupActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(launchSignupActivity);
		
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			
			setContentView(R.layout.licence_expired);
			
			appContext = getApplicationContext();
			initializeViews();
					
		} catch (Exception e) {
			
			ErrorReporter.getInstance(appContext).log(e.toString() + "\r\n" + "[ExpiredLicenceActivity]: Exception occured inside onCreate");
		}
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * This method initializes and ties all the references of the views
	 * associated to this activity
	 */
	private void initializeViews() {
		
		try {
			
			bodyText = (TextView) findViewById(R.id.expired_sc_body_textView);
			
			// The expired text is formatted into the body string, and the result is rendered as
			// HTML.
			String messageToUser = getResources().getString(R.string.expired_sc_body_text, getResources().getString(R.string.expired_text));
			bodyText.setText(Html.fromHtml(messageToUser));
					
		} catch (Exception e) {
			
			ErrorReporter.getInstance(appContext).log(e.toString() + "\r\n" + "[ExpiredLicenceActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}

	
	
	public void onPressingCloseBtn(View view) {
		
		try {
			
			Intent launchSignupActivity = new Intent(appContext, SignUPINActivity.class);
			launchSignupActivity.putExtra("launchActivity", "signin");
			// Unlike back, close also sets CLEAR_TOP and NO_HISTORY, so an existing sign-in
			// activity above the task root is brought forward and sign-in leaves no back-stack
			// entry.
			launchSignupActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
			appContext.startActivity(launchSignupActivity);
			
			finish();
			
		} catch (Exception e) {
			
			ErrorReporter.getInstance(appContext).log(e.toString() + "\r\n" + "[ExpiredLicenceActivity]: Exception occured inside onPressingCancelBtn");
		}
	}
	
	
	/**
	 * This method will launch 'UninstallOptionsActivity' for confirmation to uninstall product
	 */
	public void UninstallApp(View view) {
		
		try {
			
			// This method does not call finish itself, but onPause ends the screen once the
			// uninstall options come forward.
			Intent launchUninstallOptionActivity = new Intent(appContext, UninstallOptionsActivity.class);
			launchUninstallOptionActivity.putExtra("callFromActivity", "ExpiredLicenceActivity");
			launchUninstallOptionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
			appContext.startActivity(launchUninstallOptionActivity);
			
		} catch (Exception e) {
			
			ErrorReporter.getInstance(appContext).log(e.toString() + "\r\n" + "[ExpiredLicenceActivity]: Exception occured inside UninstallApp");
		}
	}
	
	
	@Override
	public void onDetachedFromWindow() {
	
		super.onDetachedFromWindow();
	}
	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Finishing on pause means leaving for any other screen closes this notice.
		finish();
	}
}
