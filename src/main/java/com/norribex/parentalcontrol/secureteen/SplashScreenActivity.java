/*
 * Shows a splash layout, waits about one second on a background thread, then reads stored
 * preferences to choose the next screen and finishes itself. startSplash's thread makes the
 * routing decision: logged-in users go to permissions, device selection, home or sign-in; parents
 * without a mapped device go to device selection; everyone else may have the protection services
 * started and be sent to permission reactivation screens, or else to sign-in. The static navigated
 * flag records that a route was taken. onDetachedFromWindow uses it to launch a fallback screen
 * only when the thread never routed. onStart records screen analytics and a one-time first-launch
 * event.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.AccessibilityUsageReActivitorActivity;
import com.norribex.parentalcontrol.secureteen.registration.AppUsageReActivitorActivity;
import com.norribex.parentalcontrol.secureteen.registration.LandingActivity;
import com.norribex.parentalcontrol.secureteen.registration.ParentSelectDeviceActivity;
import com.norribex.parentalcontrol.secureteen.service.SecureServiceLauncher;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    /**
     * Application context, set in onCreate and again in onStart; the splash thread and every
     * helper call read it, so it must be set before startSplash runs.
     */
    Context context = null;
    /**
     * Static, so it keeps its value across instances of this activity within the same process; set
     * true by each thread branch that starts a screen and read by onDetachedFromWindow.
     */
    private static boolean navigated;
    private Thread splashThread;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.context = this.getApplicationContext();
        this.setContentView(R.layout.splash);
        // Starts the delayed routing thread only after the layout is set, so the splash is visible
        // while the thread waits.
        this.startSplash();
    }

    /**
     * Runs when the activity window is detached, for example after finish(); it is the fallback
     * path when the splash thread never set navigated.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            if (!navigated) {
                // Parent installs fall back to LandingActivity; any other install falls back to
                // SignUPINActivity with launchActivity set to signin.
                if (PreferenceStore.isParentApp(this.context)) {
                    this.startActivity(AppConfig.createIntent(this.context, LandingActivity.class));
                } else {
                    Intent intent = AppConfig.createIntent(this.context, SignUPINActivity.class);
                    intent.putExtra("launchActivity", "signin");
                    this.startActivity(intent);
                }

                this.finish();
            }
        } catch (Exception ignored) {
        }

    }

    protected void onStart() {
        super.onStart();

        try {
            this.context = this.getApplicationContext();
            AnalyticsTracker.trackScreen(this, this.getResources().getString(R.string.Splash_screen));
            // The initialized flag makes the first-launch event fire once; after
            // setInitialized(true) later starts skip it.
            if (!PreferenceStore.isInitialized(this.context)) {
                AnalyticsTracker.trackEvent(this.context, "DROID-1.251.0");
                PreferenceStore.setInitialized(this.context, true);
            }
        } catch (Exception e) {
            // Uses the context set at the top of the try, so the report still has a context if
            // analytics fails.
            ErrorReporter.forContext(this.context).report("[SplashScreenActivity] inside onStart() Exception is :" + e.toString());
        }

    }

    /**
     * Builds and starts the thread that does all routing; if creating or starting it throws, the
     * error is reported and no route is taken here, leaving onDetachedFromWindow as the only
     * fallback.
     */
    private void startSplash() {
        try {
            this.splashThread = new Thread() {
                public void run() {
                    try {
                        // wait() needs the monitor of the object it is called on; here this is the
                        // anonymous Thread, so the block holds its own lock and waits up to 1000
                        // ms as the splash delay.
                        synchronized (this) {
                            this.wait(1000);
                        }
                    } catch (InterruptedException e) {
                        ErrorReporter.forContext(SplashScreenActivity.this.context).report("[SplashScreenActivity]: Exception occuered inside mSplashThread");
                    }

                    PreferenceStore.setParentApp(SplashScreenActivity.this.context, true);
                    if (PreferenceStore.isParentApp(SplashScreenActivity.this.context)) {
                        PreferenceStore.setParentApp(SplashScreenActivity.this.context, true);
                        ErrorReporter.forContext(SplashScreenActivity.this.context)
                                .report("[SplashScreenActivity] inside run() setParentApp true done ");
                    }

                    // Logged-in users are split by whether a logged email is stored.
                    if (PreferenceStore.isLoggedIn(SplashScreenActivity.this.context)) {
                        String email = PreferenceStore.getLoggedEmail(SplashScreenActivity.this.getApplicationContext());
                        // An empty stored email leads to the permissions screen when
                        // AppConfig.checkPermissions returns false, otherwise to
                        // parseServerResponse(null), which with a null reply always opens
                        // ParentSelectDeviceActivity.
                        if (email.equalsIgnoreCase("")) {
                            if (!AppConfig.checkPermissions(SplashScreenActivity.this.context, SplashScreenActivity.this)) {
                                Intent permissionsIntent = AppConfig.createIntent(SplashScreenActivity.this.context, Permissions_View_Activity.class);
                                // FLAG_ACTIVITY_NEW_TASK is added only on this intent.
                                permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SplashScreenActivity.this.startActivity(permissionsIntent);
                                SplashScreenActivity.this.finish();
                            } else {
                                SplashScreenActivity.this.parseServerResponse(null);
                            }
                        } else {
                            // A non-empty email shows the running notification before choosing
                            // between home and sign-in.
                            AppConfig.showNotification(SplashScreenActivity.this.context,
                                    SplashScreenActivity.this.context.getString(R.string.notification_running_text));
                            if (PreferenceStore.isRegistered(SplashScreenActivity.this.context)) {
                                DebugLog.log("[SplashScreenActivity] inside run() calling home page");
                                // Stores the email in static AppConfig state for later screens,
                                // such as the web settings query.
                                AppConfig.userEmail = email;
                                String platformJson = PreferenceStore.getPlatformListJson(SplashScreenActivity.this.context);
                                JSONArray platforms = null;
                                // With no stored platform list, a default of android, iphone and
                                // windows is used; e.g. an empty preference yields a three-entry
                                // array.
                                if (platformJson.equalsIgnoreCase("")) {
                                    platforms = new JSONArray();
                                    platforms.put("android");
                                    platforms.put("iphone");
                                    platforms.put("windows");
                                } else {
                                    // A stored list is decoded with AppConfig.decodeString before
                                    // parsing; if the result is not a JSON array, platforms stays
                                    // null and null is handed to populatePlatformList.
                                    platformJson = AppConfig.decodeString(platformJson);

                                    try {
                                        platforms = new JSONArray(platformJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                SignUPINActivity.populatePlatformList(SplashScreenActivity.this.context, platforms);
                                Intent homeIntent = AppConfig.createIntent(SplashScreenActivity.this.context, Home_Page.class);
                                SplashScreenActivity.this.startActivity(homeIntent);
                            } else {
                                Intent signInIntent = AppConfig.createIntent(SplashScreenActivity.this.context, SignUPINActivity.class);
                                signInIntent.putExtra("launchActivity", "signin");
                                SplashScreenActivity.this.startActivity(signInIntent);
                            }
                        }

                        // Every logged-in outcome finishes the splash here.
                        SplashScreenActivity.navigated = true;
                        SplashScreenActivity.this.finish();
                    } else if(PreferenceStore.isParentApp(SplashScreenActivity.this.context) && !PreferenceStore.isDeviceMapped(SplashScreenActivity.this.context)) {
                        Intent selectDeviceIntent = AppConfig.createIntent(SplashScreenActivity.this.context, ParentSelectDeviceActivity.class);
                        SplashScreenActivity.this.startActivity(selectDeviceIntent);
                        SplashScreenActivity.navigated = true;
                        ErrorReporter.forContext(SplashScreenActivity.this.context).report("[SplashScreenActivity]: Device is not mapped yet so launching LandingActivity ");
                        SplashScreenActivity.this.finish();
                    }else {
                        // Services and permission checks run only when a service session is
                        // stored; with none, control drops to the sign-in launch below.
                        if (PreferenceStore.getServiceSession(SplashScreenActivity.this.context) != null) {
                            AppConfig.showNotification(SplashScreenActivity.this.context,
                                    SplashScreenActivity.this.context.getString(R.string.notification_running_text));
                            SplashScreenActivity.this.context.startService(new Intent(SplashScreenActivity.this.context, SecureServiceLauncher.class));
                            SplashScreenActivity.this.context.startService(new Intent(SplashScreenActivity.this.context, TaskProtector.class));
                            // On API 21 (Lollipop) and up, a disabled accessibility service takes
                            // priority: its reactivation screen opens and the thread returns
                            // before the usage-access check.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                                    && !AppConfig.isAccessibilityEnabled(SplashScreenActivity.this.context)) {
                                AnalyticsTracker.trackEvent(SplashScreenActivity.this, "AccessibilityUsageReActivitorActivity  screen: launched");
                                Intent accessibilityIntent = AppConfig.createIntent(SplashScreenActivity.this.context, AccessibilityUsageReActivitorActivity.class);
                                SplashScreenActivity.this.startActivity(accessibilityIntent);
                                SplashScreenActivity.navigated = true;
                                ErrorReporter.forContext(SplashScreenActivity.this.context).report("[SplashScreenActivity]: AccessibilityUsageReActivitorActivity  screen: launched");
                                SplashScreenActivity.this.finish();
                                return;
                            }

                            // Reached only when accessibility is enabled or the API is below 21;
                            // missing usage access opens its reactivation screen and returns.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                                    && !AppConfig.isUsageAccessGranted(SplashScreenActivity.this.context)) {
                                Intent usageIntent = AppConfig.createIntent(SplashScreenActivity.this, AppUsageReActivitorActivity.class);
                                SplashScreenActivity.this.startActivity(usageIntent);
                                SplashScreenActivity.navigated = true;
                                SplashScreenActivity.this.finish();
                                return;
                            }
                        }

                        // Default route when both checks pass or no service session exists.
                        Intent signInIntent = AppConfig.createIntent(SplashScreenActivity.this.context, SignUPINActivity.class);
                        signInIntent.putExtra("launchActivity", "signin");
                        SplashScreenActivity.this.startActivity(signInIntent);
                        SplashScreenActivity.navigated = true;
                        ErrorReporter.forContext(SplashScreenActivity.this.context).report("[SplashScreenActivity]: Device is  mapped so launching SignUPINActivity ");
                        SplashScreenActivity.this.finish();
                    }

                }
            };
            // Routing runs entirely on this thread; onCreate returns right after it starts.
            this.splashThread.start();
        } catch (Exception e) {
            ErrorReporter.forContext(this.context).report("[SplashScreenActivity]: Exception occuered inside launchSplashScreen");

        }

    }

    /**
     * Routes on a server reply. A null reply, a false loginFromControlPanel, or any exception
     * (including a missing key, since getBoolean throws JSONException) leads to device selection.
     * Only true leads to the landing screen. Returns response on success and null after an exception.
     */
    private JSONObject parseServerResponse(final JSONObject response) {
        try {
            if (response != null) {
                // Boolean.valueOf boxes the parsed flag, which is then logged to analytics before
                // branching.
                Boolean loginFromControlPanel = Boolean.valueOf(response.getBoolean("loginFromControlPanel"));
                AnalyticsTracker.trackEvent(this.context, "Server Response :" + loginFromControlPanel);
                if (!loginFromControlPanel.booleanValue()) {
                    Intent selectDeviceIntent = AppConfig.createIntent(this.context, ParentSelectDeviceActivity.class);
                    // REORDER_TO_FRONT brings an already running device-selection activity to the
                    // front of its task instead of stacking a new one.
                    selectDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.startActivity(selectDeviceIntent);
                    navigated = true;
                    ErrorReporter.forContext(this.context).report("[SplashScreenActivity]: Device is  mapped so launching SignUPINActivity ");
                    this.finish();
                } else {
                    // Clears LandingActivity's static fromParentSelect before launching it from
                    // this path.
                    LandingActivity.fromParentSelect = false;
                    Intent landingIntent = AppConfig.createIntent(this.context, LandingActivity.class);
                    landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.startActivity(landingIntent);
                    navigated = true;
                    ErrorReporter.forContext(this.context).report("[SplashScreenActivity]: Device is  mapped so launching SignUPINActivity ");
                    this.finish();
                }
            } else {
                Intent selectDeviceIntent = AppConfig.createIntent(this.context, ParentSelectDeviceActivity.class);
                selectDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivity(selectDeviceIntent);
                navigated = true;
                ErrorReporter.forContext(this.context).report("[SplashScreenActivity]: Device is  mapped so launching SignUPINActivity ");
                this.finish();
            }
            // On every non-throwing path the same reply object is returned unchanged, including
            // null.
            return response;
        } catch (Exception e) {
            // The catch repeats the device-selection launch, so a parse failure still moves the
            // user on.
            ErrorReporter.forContext(this.context).report(e.toString() + "\r\n[SplashScreenActivity]: Exception occured inside parseResultReceivedFromServer");
            Intent selectDeviceIntent = AppConfig.createIntent(this.context, ParentSelectDeviceActivity.class);
            selectDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(selectDeviceIntent);
            navigated = true;
            ErrorReporter.forContext(this.context).report("[SplashScreenActivity]: Device is  mapped so launching SignUPINActivity ");
            this.finish();
            return null;
        }
    }
}
