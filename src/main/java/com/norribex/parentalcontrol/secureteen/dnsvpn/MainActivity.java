/*
 * Asks the user for VPN consent, starts the VpnImpl service once it is granted, and closes itself
 * when the service is already running. Other code can call the static updateStatus and
 * showBlockNotification from any thread. These post text to handlers on the main looper: status
 * lines are shown in the text view, and block notices appear as toasts. A status containing
 * "RequestRestart" starts the service again, and one containing "Running" closes the screen.
 * isActive tracks whether the screen is in the foreground. onCreate also schedules a repeating
 * alarm to StartServiceReceiver, which reopens this screen when neither it nor VpnImpl is active.
 */
package com.norribex.parentalcontrol.secureteen.dnsvpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;

public class MainActivity extends Activity {

    /**
     * Set true in onCreate and onResume and false in onPause; StartServiceReceiver reads it to
     * decide whether to relaunch this screen.
     */
    public static boolean isActive = false;
    private static final String LOG_TAG = "vpn";
    /**
     * Stays null until the first onCreate, so updateStatus and showBlockNotification drop messages
     * until then; each onCreate replaces them with handlers bound to the new activity.
     */
    static Handler mHandler;
	static Handler mPopupHandler;
    
    // Function which is used to check the service is running or not.
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against every running service the ActivityManager
        // reports, and returns on the first match.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

	public static void showBlockNotification(String urlBlocked, String eventType) {
		if(mPopupHandler!=null){
			android.os.Message msg=mPopupHandler.obtainMessage(0,
	                urlBlocked);
		    // Replaces the obj set by obtainMessage, so a toast reads, for example, "a.com
		    // blocked: X" for urlBlocked "a.com" and eventType "X".
		    msg.obj = urlBlocked + " blocked: " + eventType;
		    msg.sendToTarget(); 
		}
		
	}

	public static void updateStatus(String status) {
		// A null status is still logged as "null", but only a non-null status is posted.
		DebugLog.log(LOG_TAG, String.valueOf(status));
		Log.d("here", String.valueOf(status));
		if(status!=null&&mHandler!=null){
			android.os.Message msg=mHandler.obtainMessage(0,
	                status);
		    msg.obj = status;
		    msg.sendToTarget(); 
		}
		
	}

    @Override
    protected void onActivityResult(final int request, final int result, final Intent response) {
            // RESULT_OK comes either from the system consent dialog or from start() calling this
            // directly when consent was already granted; any other result closes the screen.
            if (result == Activity.RESULT_OK) {
                    Intent srv = new Intent(this, VpnImpl.class);
                    startService(srv);
            } else {
                    finish();
            }

    }

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive=true; 
        
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
            	// Each new line is put before the old text, so the newest status appears on top.
            	TextView full=(TextView)findViewById(R.id.textView);
            	if(full!=null){
            		 full.setText(msg.obj.toString() + "\n"
                             + full.getText().toString());
            	}
               
                // These are substring checks on the same message, so a single status can trigger
                // both a restart and finish().
                if(msg.obj.toString().contains("RequestRestart")){
                	start_via_intent();
                }
                if(msg.obj.toString().contains("Running")){
                	finish();
                }
                
            }
        };
        mPopupHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                     Toast.makeText(MainActivity.this,  msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
                
            }
        };

        setContentView(R.layout.activity_main);
        
        // The same request code and intent are used each time, so the PendingIntent matches the
        // earlier one and setRepeating replaces that alarm rather than adding a second one.
        registerAlarm(this);  
    }

    @Override
	protected void onPause() {
		super.onPause();
		isActive=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive=true; 
		// Runs on the first start and again on every resume, so returning after a stop starts the
		// service again. A denied consent closes the screen (onActivityResult) instead.
		start();
		
	}

	public void onStartClick(final View view) {
    	// When an instance exists, this calls its onDestroy directly rather than stopping it
    	// through the system; otherwise it starts the consent and start flow.
    	if(VpnImpl.mInstance!=null){
    		VpnImpl.mInstance.onDestroy();
    	}
    	else{
    		start();
    	}
    }
    
    public void registerAlarm(Context context) {
    	Intent myIntent = new Intent(context, StartServiceReceiver.class);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
		1, myIntent,0); 
		
    	// The alarm first fires 3 000 ms after now on the elapsed-realtime clock, then every 10
    	// 000 ms, and it wakes the device.
    	AlarmManager alarmManager = (AlarmManager) context
    			.getSystemService(Context.ALARM_SERVICE);
    				// We want the alarm to go off 3 seconds from now.
    		long firstTime = SystemClock.elapsedRealtime() + 3000;
    				
    				// Schedule the alarm!
    		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
    			        firstTime, 10000, pendingIntent);

    }

    protected void start() {
  

      // An already running service closes the screen without asking for consent again.
      if (isServiceRunning(VpnImpl.class)) {
    	  DebugLog.log(LOG_TAG,"service was already running");
		  finish();
		  return;
      }
      // prepare returns an intent when the user must still grant consent, and null when consent is
      // already held.
      Intent intent = VpnService.prepare(getApplicationContext());
      if (intent != null) {
              startActivityForResult(intent, 0);
      } else {
              onActivityResult(0, RESULT_OK, null);
      }
    }

    protected void start_via_intent() {	
        // Skips both the consent check and the running-service check; if the service is running,
        // startService sends it another start command.
        Intent srv = new Intent(this, VpnImpl.class);
        startService(srv);
        DebugLog.log(LOG_TAG,"*** RESTARTING SERVICE ***");
	}



}
