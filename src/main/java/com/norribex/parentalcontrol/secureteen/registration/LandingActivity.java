/*
 * Offers the first choice between creating an account, signing in, and signing in with a Google
 * account. onCreate measures the screen width into AppConfig.screenWidth before loading the
 * layout, then initViews builds the Google sign-in client that initListeners wires to the third
 * button. The two account buttons open SignUPINActivity with a launchActivity extra of signup or
 * signin and close this screen; the Google path returns through onActivityResult, which only logs
 * the outcome. Back either restarts ParentSelectDeviceActivity in a cleared task or calls
 * AppConfig.exitApp, depending on the static fromParentSelect flag.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SignUPINActivity;
import com.norribex.parentalcontrol.secureteen.service.OneTimeFileCreatorService;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.Calendar;

public class LandingActivity extends Activity {

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from any other
     * returning activity.
     */
    private static final int RC_SIGN_IN = 9001;

//--------------------------------Variables---------------------------------
    
//----------------------------------Views----------------------------------- 
    ImageView existingUserImage = null, newUserImage = null;
//--------------------------------Instances---------------------------------
    Context context = null;
    /**
     * Static and false by default, and nothing in this class sets it; back goes to
     * ParentSelectDeviceActivity only while it is true.
     */
    public static boolean fromParentSelect = false;
    GoogleApiClient mGoogleApiClient = null ;
//--------------------------------Activity overridden methods--------------------------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is read from the display rather than the layout, so it can be measured before
        // setContentView.
        AppConfig.screenWidth = getScreenWidth();
        ErrorReporter.getInstance(context).report( "\r\n[LandingActivity]:ScreenDimensions width : "+AppConfig.screenWidth);
        this.setContentView(R.layout.landing_screen);
        context = this.getApplicationContext();

        initViews();
        initListeners();

    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(this, getResources().getString(R.string.landing_screen));
        context = this.getApplicationContext();
    }
    
    //--------------------------------Activity overridden methods--------------------------------

//--------------------------------instances initialization-------------------------------
    /**
     * Initializing views
     */
    private void initViews()
    {
        try{
            existingUserImage = (ImageView) findViewById(R.id.exsisting_user_imageView_landing_screen);
            newUserImage = (ImageView) findViewById(R.id.new_user_imageView_landing_screen);
            // Built with the default sign-in options; SignInWithGoogle uses this client to obtain
            // the sign-in intent.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).build();
            DebugLog.log("mGoogleApiClient object initialized");
        }catch(Exception e)
        {
            // If building the client throws, mGoogleApiClient stays null while the image views may
            // already be set.
            ErrorReporter.getInstance(context).report( e.toString() + "[LandingActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    /**
     * methods to initialize views click listeners
     */
    private void initListeners()
    {
        try
        {
            //setListener for newUserRegister button
            newUserImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AnalyticsTracker.trackEvent(context, getResources().getString(R.string.event_landing_screen_register));
                    // The file-creator service is started only on this new-user path, before
                    // sign-up opens; the existing-user and Google paths do not start it.
                    startService(new Intent(context.getApplicationContext(), OneTimeFileCreatorService.class));
                    Intent signUpIntent = AppConfig.createIntent(context, SignUPINActivity.class);
                    // The signup value is the only difference from the intent the existing-user
                    // button builds.
                    signUpIntent.putExtra("launchActivity", "signup");
                    startActivity(signUpIntent);
                    ErrorReporter.getInstance(context).report("[LandingActivity]:launching Activity for sign-up");
                    // Finishing keeps this screen out of the back stack, so back from the sign-up
                    // screen does not return here.
                    finish();
                }
            });

            //setListener for ExisitingUserRegister button
            existingUserImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // These log lines only record times in yyyyMMddHHmm form: the moment built
                    // from AppConfig.datePart(0) to datePart(5), the current time, and the current
                    // time minus 60*5*1000 = 300000 ms, that is five minutes earlier.
                    Calendar calendar = Calendar.getInstance();
                    DebugLog.log("old time "+parseTimeMillis(AppConfig.datePart(0),
                            AppConfig.datePart(1),
                            AppConfig.datePart(2),
                            AppConfig.datePart(3),
                            AppConfig.datePart(4),
                            AppConfig.datePart(5)));
                    DebugLog.log("Current time "+AppConfig.formatTime("yyyyMMddHHmm", calendar.getTimeInMillis()));
                    DebugLog.log("Current time "+AppConfig.formatTime("yyyyMMddHHmm", calendar.getTimeInMillis()-(60*5* 1000L)));
                    // parseTimeMillis throws NumberFormatException for a non-numeric part, and
                    // this listener has no catch, so such an exception leaves onClick before
                    // sign-in starts.
                    DebugLog.log("Current time "+AppConfig.formatTime("yyyyMMddHHmm", parseTimeMillis(
                            AppConfig.datePart(0),
                            AppConfig.datePart(1),
                            AppConfig.datePart(2),
                            AppConfig.datePart(3),
                            AppConfig.datePart(4),
                            AppConfig.datePart(5))));

                    AnalyticsTracker.trackEvent(context, getResources().getString(R.string.event_landing_screen_login));
                    Intent signInIntent = AppConfig.createIntent(context, SignUPINActivity.class);
                    signInIntent.putExtra("launchActivity", "signin");
                    startActivity(signInIntent);
                    ErrorReporter.getInstance(context).report("[LandingActivity]:launching Activity for sign-in");
                    finish();
                }
            });
            // Passes null because SignInWithGoogle does not read its View argument.
            findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignInWithGoogle(null);
                }
            });

        }catch(Exception e)
        {
            ErrorReporter.getInstance(context).report( e.toString() + "\r\n[LandingActivity]: Exception occurred inside initializeListners");
        }
    }

//--------------------------------instances initialization-------------------------------

//-------------------------------- Functionality methods-------------------------------

//--------------------------------Click listeners-------------------------------

    public void SignInWithGoogle(View v){
        // Needs the client built in initViews; the outcome comes back to onActivityResult tagged
        // with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient );
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Builds epoch milliseconds from decimal strings on a lenient Calendar. The month is
     * zero-based, so "0" is January and "11" December, and out-of-range values roll over, e.g.
     * month "12" becomes January of the next year. Milliseconds are not set and keep the current
     * instant's value, so two calls with equal parts can differ by up to 999 ms.
     */
    public long parseTimeMillis(String yr, String mo, String da, String hr, String mi, String se){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(yr), Integer.parseInt(mo), Integer.parseInt(da), Integer.parseInt(hr), Integer.parseInt(mi), Integer.parseInt(se));
        return calendar.getTimeInMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // On success only the display name is logged; the account is not stored and no other
            // screen is started.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                DebugLog.log("acct.getDisplayName()" + result.getSignInAccount().getDisplayName());
            } else {
                DebugLog.log("Signed out, show unauthenticated UI");
            }
        }
    }

    private int getScreenWidth() {
        // Stays 0 if the display cannot be read; the outer catch returns whatever width was
        // reached before the failure.
        int width = 0;
        try
        {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // widthPixels may leave out areas taken by system bars, so the version checks below
            // replace it with the full size where they can.
            width = metrics.widthPixels;
            // Height is only logged and never returned.
            int height = metrics.heightPixels;
            // API 14 to 16 reach the full size through getRawWidth and getRawHeight, called by
            // reflection; any failure silently keeps the widthPixels value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (Exception ex) {
                }
            }
            // API 17 and up use getRealSize through reflection; a failure here too keeps the
            // earlier value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    width = realSize.x;
                    height = realSize.y;
                } catch (Exception ex) {
                }
            }
            DebugLog.log("[LandingActivity]:widthPixels:"+width+"heightPixels:"+height);
            ErrorReporter.getInstance(context).report("\r\n[LandingActivity]:widthPixels:"+width+"heightPixels:"+height);
        }
        catch (Exception e) {
            ErrorReporter.getInstance(context).report( e.toString() + "\r\n[LandingActivity]: Exception occurred inside getScreenDimensions");
        }

        return width;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the steps below still run afterwards.
        super.onBackPressed();
        AnalyticsTracker.trackEvent(context, getResources().getString(R.string.screens_back_btn));
        if(fromParentSelect)
        {
            Intent intent = AppConfig.createIntent(getApplicationContext(), ParentSelectDeviceActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the whole task before
            // ParentSelectDeviceActivity starts, so no earlier screen remains beneath it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            // Without the flag, AppConfig.exitApp is called with the application context; this
            // screen finishes on both paths.
            AppConfig.exitApp(context);
        }
        finish();
    }
//-------------------------------- Functionality methods-------------------------------

}
