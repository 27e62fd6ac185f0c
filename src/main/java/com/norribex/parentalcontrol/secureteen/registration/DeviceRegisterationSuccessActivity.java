/*
 * Shows the screen that follows a successful device registration: a fixed dashboard address in a
 * text view and a read-only list of the features held in RegistrationState.featureTitles. onCreate
 * loads the layout, then initViews fills the list through getFeatureList, and the close button
 * leads to SettingsActivity through goToSettings. Back presses are ignored. onPause finishes the
 * screen unless resultReceived is true, and nothing in this class ever sets it true, so every
 * pause closes it.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

public class DeviceRegisterationSuccessActivity extends Activity{
	
	//---------Variables--------
	
	//---------Views-------------
	TextView urlView = null;
	/**
	 * Holds the labels from getFeatureList; each row uses R.layout.list_item with the text placed
	 * in its R.id.product_name view.
	 */
	ArrayAdapter<String> featureAdapter;
	private ListView featureList;
	//--------Instances----------
	Context context = null;
	/**
	 * Read by onPause to decide whether leaving the screen finishes it; onActivityResult and
	 * resetResultFlag both only set it to false.
	 */
	boolean resultReceived = false; 
	/**
	 * Initialize references of views
	 */
	private void initViews()
	{
		try
		{
			//Click here textView
			urlView = (TextView)findViewById(R.id.registered_successfull_dashboard_url);
			urlView.setText("http://www.family-guard.example/login");
			featureList = (ListView)findViewById(R.id.supported_features_list_view);
			String[] features = getFeatureList();
			featureAdapter = new ArrayAdapter<String>(this,R.layout.list_item,R.id.product_name,features);
			featureList.setAdapter(featureAdapter);
			// A zero cache color hint, the custom background and the transparent selector keep
			// rows from showing the default highlight, and together with the three calls that turn
			// off clicking and focus they make the list display-only.
			featureList.setCacheColorHint(0);
			featureList.setClickable(false);
			featureList.setFocusable(false);
			featureList.setFocusableInTouchMode(false);
			featureList.setBackgroundResource(R.drawable.features_list_view);
			featureList.setSelector(android.R.color.transparent);

		}catch(Exception e)
		{
			// context is the application context set in onCreate just before initViews runs, so
			// the reporter gets a non-null context here.
			ErrorReporter.getInstance(context).report(e.toString()+"\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}
	
	
	/**
	 * Builds the display labels from RegistrationState.featureTitles. A null array gives the
	 * single entry "Empty". If an exception occurs partway, the entries already added are kept and
	 * "Empty" is added after them.
	 */
	private String[] getFeatureList()
	{
			List<String> availableFeatures = new ArrayList<String>();
		    try
		    {
		    		if(RegistrationState.featureTitles!=null)
		    		{
		    			for(int i = 0; i<RegistrationState.featureTitles.length ;i++)
		    			{
		    				// Titles containing GPS Tracking keep their first three characters and
		    				// get the rest replaced, e.g. "01.GPS Tracking" becomes "01.Location
		    				// Tracking"; any match is at least twelve characters long, so
		    				// subSequence(0, 3) cannot run past the end.
		    				if(RegistrationState.featureTitles[i].contains("GPS Tracking"))
		    				{
		    					availableFeatures.add(RegistrationState.featureTitles[i].subSequence(0, 3)+"Location Tracking");
		    				}else{
		    					availableFeatures.add(RegistrationState.featureTitles[i]);
		    				}
		    			}
		    		}else{
		    			availableFeatures.add("Empty");
		    		}
		    		// An empty but non-null featureTitles array gives an empty list here rather
		    		// than the "Empty" entry.
		    		return availableFeatures.toArray(new String[availableFeatures.size()]);
		    	
		    }catch(Exception e)
		    {
		    	ErrorReporter.getInstance(context).report(e.toString()+"\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside updateFeatureListToShow");
		    	availableFeatures.add("Empty");
		    	return availableFeatures.toArray(new String[availableFeatures.size()]);
		    }
	}
	
	/**
	 * Go to SettingsActivity method
	 * @param context
	 */
	public void goToSettings(Context context)
	{
		try
    	    {
			// The event is recorded before navigation, so it is already sent if starting
			// SettingsActivity then fails; if tracking itself throws, navigation is skipped.
			AnalyticsTracker.trackEvent(context, this.getResources().getString(R.string.event_register_successfully_finish));
			Intent intent = new Intent(context,SettingsActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so returning from
			// SettingsActivity does not show it again.
			finish();
	    }catch(Exception e)
	    {
	    	ErrorReporter.getInstance(context).report(e.toString()+"\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside goTodeviceRegistrationActivity");
	    }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		// Any returning result leaves the flag false, so the next onPause still finishes the
		// screen.
		resultReceived = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			this.setContentView(R.layout.registration_success);
			context = this.getApplicationContext();
			initViews();
			resetResultFlag();
		} catch (Exception ex) {
			ErrorReporter.getInstance(context).report(ex.toString()+ "\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside onCreate");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	/**
	 * App goes in background on Home button pressed
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// With resultReceived false, any move to the background, such as the Home button or
		// another activity coming on top, finishes this screen so it is never resumed later.
		if(!resultReceived)
	 		{
				this.finish();
	 		}
	}

	/**
	 * Without a call to super the back key does nothing here; the close button and onPause are the
	 * ways this screen ends.
	 */
	@Override
    public void onBackPressed() 
    {
    }
	
	/**
	 * manual finish button for this activity is pressed.
	 * @param view
	 */
	public void onPressingCloseBtn(View view)
	{
   		try
   		{
   			// goToSettings catches its own exceptions, so this try block in practice guards only
   			// the finish call.
   			goToSettings(context);
   			this.finish();
   			
   		}catch(Exception e)
   		{
   			ErrorReporter.getInstance(context).report(e.toString()+"\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside onPressingCloseBtn");
   		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Tracked in onStart, so a screen view is recorded each time the activity becomes visible,
		// not once per creation.
		AnalyticsTracker.trackScreen(this, this.getResources().getString(R.string.register_successfully_screen));
	}

	/**
	 * Reset result flag
	 */
	private void resetResultFlag()
	{
		try
    	    {
	    		this.resultReceived = false;
		}catch(Exception e)
		{
			ErrorReporter.getInstance(context).report("[DeviceRegisterationSuccessActivity]: Exception occuered inside checkAndEnableDeviceAdminRights");
			this.resultReceived = false;
		}
	}
}
