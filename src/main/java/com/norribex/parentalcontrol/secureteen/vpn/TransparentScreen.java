/*
 * An activity that logs its creation through ErrorReporter, runs a helper that also logs, and then
 * finishes itself, so it closes as soon as it is created.
 */
package com.norribex.parentalcontrol.secureteen.vpn;

import android.app.Activity;
import android.os.Bundle;

import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class TransparentScreen extends Activity {

    /**
     * Only writes log entries; if the first log call throws, the exception text is logged by a
     * second call.
     */
    private void startIntent() 
    {
    	try
    	{
    		ErrorReporter.getInstance(TransparentScreen.this).log("[TransparentScreen] inside startIntent()");
    	}
    	catch(Exception ex)
    	{
    		ErrorReporter.getInstance(TransparentScreen.this).log("[TransparentScreen] inside startIntent() Exception is :"+ex.toString());
    	}
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try
		{
			ErrorReporter.getInstance(this).log("[TransparentScreen] inside onCreate() ");
			super.onCreate(savedInstanceState);
			this.startIntent();
			finish();
		}
		catch(Exception ex)
		{
			ErrorReporter.getInstance(TransparentScreen.this).log("[TransparentScreen] inside onCreate() Exception is :"+ex.toString());
			// Finishing here as well means the activity closes even when a step above throws.
			finish();
		}
	}
	
	
}
