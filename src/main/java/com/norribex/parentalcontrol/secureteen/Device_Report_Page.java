/*
 * Shows the report menu for one monitored device. onCreate reads a device index and avatar slot
 * from the intent extras, or from static copies saved on an earlier launch. It then binds the
 * views, wires each tile to an analytics event and a target screen, badges the unread counts, and
 * fills in the child's name, platform and avatar. The counts live in a JSON object saved in
 * preferences under AppConfig.reportKey. showNotificationIndicators loads that object into the
 * static reportJson, and tapping a counted tile writes "0" back for its key and saves it before
 * this screen closes. onStart refreshes the badges again and hides the SMS and call tiles for some
 * platforms.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Example;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class Device_Report_Page extends BaseActivity {
    /**
     * deviceId is a decimal index into the first license's device list. devicePosition chooses one
     * of three avatar images: "0", "1", or any other value.
     */
    String deviceId, devicePosition;
    TextView titleText, usernameText, brandText;
    MyApplication myApp;
    ImageView childImage;
    LinearLayout callClick, appClick, locationClick, smsClick, webClick, facebookClick, keystrokesClick, picturesClick, whatsappClick, skypeClick, viberClick, snapClick, facebookChatClick, emailChatClick;
    Example example;
    /**
     * These are static so that a later launch without extras reuses the last device and position.
     * They are shared by every instance of this screen.
     */
    public static String savedDeviceId, savedPosition;
    /**
     * Static, shared copy of the stored badge counts. The tile handlers change it and save it
     * back, so they rely on showNotificationIndicators having loaded it first.
     */
    public static JSONObject reportJson;
    TextView webNotiText, smsNotiText, locationNotiText, callNotiText, appsNotiText, facebookNotiText;
    /**
     * Captured at construction and used as the context for error reports.
     */
    Context context = this;

    /**
     * For each key in web, location, sms, calls, facebook and apps, if the key is present and its
     * value is not "0", the matching badge is shown with that text. For example,
     * {"sms":"3","web":"0"} shows "3" on the SMS badge and leaves the web badge as it was. This
     * method only ever makes badges visible; it never hides one.
     */
    private void showNotificationIndicators() {
        try {
            // The object is reloaded on every call, so counts saved elsewhere since the last call
            // are picked up. Both onCreate and onStart call this method.
            reportJson = PreferenceStore.getJsonObject(MyApplication.getAppContext(), AppConfig.reportKey);
            if (reportJson.has("web")) {
                String webStr = reportJson.getString("web");
                if (!webStr.equalsIgnoreCase("0")) {
                    // Badge views are looked up only when a count needs showing.
                    webNotiText = (TextView) findViewById(R.id.report_web_noti_tv);
                    webNotiText.setText(webStr);
                    webNotiText.setVisibility(View.VISIBLE);
                }
            }
            if (reportJson.has("location")) {
                String locationStr = reportJson.getString("location");
                if (!locationStr.equalsIgnoreCase("0")) {
                    locationNotiText = (TextView) findViewById(R.id.report_loc_noti_tv);
                    locationNotiText.setText(locationStr);
                    locationNotiText.setVisibility(View.VISIBLE);
                }
            }
            if (reportJson.has("sms")) {
                String smsStr = reportJson.getString("sms");
                if (!smsStr.equalsIgnoreCase("0")) {
                    smsNotiText = (TextView) findViewById(R.id.report_sms_noti_tv);
                    smsNotiText.setText(smsStr);
                    smsNotiText.setVisibility(View.VISIBLE);
                }
            }
            if (reportJson.has("calls")) {
                String callStr = reportJson.getString("calls");
                if (!callStr.equalsIgnoreCase("0")) {
                    callNotiText = (TextView) findViewById(R.id.report_call_noti_tv);
                    callNotiText.setVisibility(View.VISIBLE);
                    callNotiText.setText(callStr);
                }
            }
            if (reportJson.has("facebook")) {
                String facebookStr = reportJson.getString("facebook");
                if (!facebookStr.equalsIgnoreCase("0")) {
                    facebookNotiText = (TextView) findViewById(R.id.report_fb_noti_tv);
                    facebookNotiText.setVisibility(View.VISIBLE);
                    facebookNotiText.setText(facebookStr);
                }
            }
            if (reportJson.has("apps")) {
                String appsStr = reportJson.getString("apps");
                if (!appsStr.equalsIgnoreCase("0")) {
                    appsNotiText = (TextView) findViewById(R.id.report_apps_noti_tv);
                    appsNotiText.setVisibility(View.VISIBLE);
                    appsNotiText.setText(appsStr);
                }
            }
        } catch (Exception e) {
            // A failure on any key skips all the keys checked after it. The badges already shown
            // stay visible.
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Device_Report_Page] inside initView() Exception is :" + e.toString());
        }
    }

    /**
     * Reads entry deviceIdValue of licenses[0].devices from MyApplication.deviceList. It sets the
     * username to the device label with its first letter upper-cased. The title gets the same text
     * first, then is overwritten with the matched user's name; for example, the label "tablet"
     * becomes "Tablet".
     */
    public void populateDeviceDetails() {
        try {
            DebugLog.log("[Device_Report_Page] START setdata() ");
            int deviceIdValue;
            example = MyApplication.deviceList;
            // A null or non-numeric deviceId throws NumberFormatException here. The catch below
            // then leaves every field unfilled.
            deviceIdValue = Integer.parseInt(deviceId);

            // An empty label throws at substring(0, 1). An index past the end of the list also
            // throws. Both land in the catch.
            titleText.setText(example.getLicenses().get(0).getDevices().get(deviceIdValue).getDeviceLabel().substring(0, 1).toUpperCase() + example.getLicenses().get(0).getDevices().get(deviceIdValue).getDeviceLabel().substring(1));
            usernameText.setText(example.getLicenses().get(0).getDevices().get(deviceIdValue).getDeviceLabel().substring(0, 1).toUpperCase() + example.getLicenses().get(0).getDevices().get(deviceIdValue).getDeviceLabel().substring(1));
            brandText.setText(example.getLicenses().get(0).getDevices().get(deviceIdValue).getPlatform());

            // The match is exact and case-sensitive. Only "IPhone" gets the Apple icon; every
            // other platform string, including other casings, gets the Android icon.
            if (example.getLicenses().get(0).getDevices().get(deviceIdValue).getPlatform().equals("IPhone")) {
                brandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apple_icon, 0, 0, 0);
            } else {
                brandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.android_icon, 0, 0, 0);
            }

            String gender = "";
            String userName = "";
            // Finds the user whose sub-user id matches the device's, comparing both ids as
            // strings. If several users match, the last one wins. If none match, gender and
            // userName stay empty.
            for (User user : example.getLicenses().get(0).getUsers()) {
                if (example.getLicenses().get(0).getDevices().get(deviceIdValue).getSubUserId().toString().equals(user.getSubUserId().toString())) {
                    gender = user.getGender();
                    userName = user.getUserName();
                }
            }
            // If no user matched, userName is "" and substring(0, 1) throws. The title keeps the
            // label and no avatar is loaded.
            titleText.setText(userName.substring(0, 1).toUpperCase() + userName.substring(1));

            // Only the exact string "male" picks the boy images. Any other gender value picks the
            // girl images.
            if (gender.equals("male")) {
                // Position "0" loads image 1, "1" loads image 2, and anything else loads image 3.
                // Glide plays the drawable as an animated GIF. A null devicePosition throws and is
                // caught.
                if (devicePosition.equals("0"))
                    Glide.with(this).load(R.drawable.boy_1).asGif().into(childImage);
                else if (devicePosition.equals("1"))
                    Glide.with(this).load(R.drawable.boy_2).asGif().into(childImage);
                else
                    Glide.with(this).load(R.drawable.boy_3).asGif().into(childImage);
            } else {
                if (devicePosition.equals("0"))
                    Glide.with(this).load(R.drawable.girl_1).asGif().into(childImage);
                else if (devicePosition.equals("1"))
                    Glide.with(this).load(R.drawable.girl_2).asGif().into(childImage);
                else
                    Glide.with(this).load(R.drawable.girl_3).asGif().into(childImage);
            }
            DebugLog.log("[Device_Report_Page] END setdata() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Device_Report_Page] inside setdata() Exception is :" + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call sits outside the try, so a failure in the base class setup is not swallowed by
        // the catch below.
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Device_Report_Page] START onCreate() ");
            setContentView(R.layout.activity_device__report__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            myApp = (MyApplication) getApplicationContext();
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            childImage = (ImageView) findViewById(R.id.boy_image);
            titleText = (TextView) findViewById(R.id.title);
            usernameText = (TextView) findViewById(R.id.username);
            brandText = (TextView) findViewById(R.id.brand);

            // If extras exist but lack "id" or "position", getString returns null. That null
            // overwrites the saved static copies too.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                deviceId = extras.getString("id");
                devicePosition = extras.getString("position");
                savedDeviceId = deviceId;
                savedPosition = devicePosition;

            } else {
                // No extras: fall back to the values from the last launch
                deviceId = savedDeviceId;
                devicePosition = savedPosition;
            }
            callClick = (LinearLayout) this.findViewById(R.id.call_click);
            smsClick = (LinearLayout) this.findViewById(R.id.sms_click);
            locationClick = (LinearLayout) this.findViewById(R.id.locationclick);
            webClick = (LinearLayout) this.findViewById(R.id.webclick);
            appClick = (LinearLayout) this.findViewById(R.id.app_click);
            facebookClick = (LinearLayout) this.findViewById(R.id.facebook_click);
            // The Facebook tile is hidden right after lookup, but it still gets a listener below.
            facebookClick.setVisibility(View.GONE);
            keystrokesClick = (LinearLayout) this.findViewById(R.id.keystrokes);
            picturesClick = (LinearLayout) this.findViewById(R.id.pictures);
            whatsappClick = (LinearLayout) this.findViewById(R.id.whatsappChat);
            skypeClick = (LinearLayout) this.findViewById(R.id.skypeappChat);
            viberClick = (LinearLayout) this.findViewById(R.id.viberappChat);
            snapClick = (LinearLayout) this.findViewById(R.id.snapappChat);
            facebookChatClick = (LinearLayout) this.findViewById(R.id.facebookappChat);
            emailChatClick = (LinearLayout) this.findViewById(R.id.emailappChat);

            ImageView refreshButton = (ImageView) findViewById(R.id.reload_button);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Sets the shared source screen to "reports" before opening Help_Page.
                    AppConfig.sourceScreen = "reports";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            // Every counted tile follows the same order. It logs the event, then opens its own
            // screen when advanceMode equals "false" ignoring case. Any other advanceMode value
            // opens Advance_Pages, with topTitle set to the tile's event string first. Last, it
            // zeroes the tile's count and closes this screen.
            appClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_report_screen_APPS));
                    if (AppConfig.advanceMode.equalsIgnoreCase("false"))
                        startActivity(new Intent(getApplicationContext(), AppsPages.class));
                    else {
                        Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.event_report_screen_APPS);
                        startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    }
                    try {
                        // Writes the string "0", which is the value showNotificationIndicators
                        // treats as no badge. The zeroed object is then saved back under the same
                        // key it was loaded from.
                        reportJson.put("apps", "0");
                        PreferenceStore.putJsonObject(MyApplication.getAppContext(), AppConfig.reportKey, reportJson);
                    } catch (JSONException e) {
                        // A JSONException only prints a stack trace. The screen still closes and
                        // the count may stay unsaved.
                        e.printStackTrace();
                    }
                    // Closing here takes this screen off the back stack, so Back from the opened
                    // report skips it.
                    finish();
                }
            });
            smsClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_report_screen_SMS));
                    if (AppConfig.advanceMode.equalsIgnoreCase("false"))
                        startActivity(new Intent(getApplicationContext(), SMS_Data.class));
                    else {
                        Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.event_report_screen_SMS);
                        startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    }
                    try {
                        reportJson.put("sms", "0");
                        PreferenceStore.putJsonObject(MyApplication.getAppContext(), AppConfig.reportKey, reportJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            callClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_report_screen_calls));
                    if (AppConfig.advanceMode.equalsIgnoreCase("false"))
                        startActivity(new Intent(getApplicationContext(), Call_Pages.class));
                    else {
                        Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.event_report_screen_calls);
                        startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    }
                    try {
                        // The call tile uses the key "calls", matching the key that the badge code
                        // reads.
                        reportJson.put("calls", "0");
                        PreferenceStore.putJsonObject(MyApplication.getAppContext(), AppConfig.reportKey, reportJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            locationClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_report_screen_LOCATION));
                    if (AppConfig.advanceMode.equalsIgnoreCase("false"))
                        startActivity(new Intent(getApplicationContext(), Location_Page.class));
                    else {
                        Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.event_report_screen_LOCATION);
                        startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    }
                    try {
                        reportJson.put("location", "0");
                        PreferenceStore.putJsonObject(MyApplication.getAppContext(), AppConfig.reportKey, reportJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            webClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_report_screen_WEB));
                    if (AppConfig.advanceMode.equalsIgnoreCase("false"))
                        startActivity(new Intent(getApplicationContext(), WebHistory_Page.class));
                    else {
                        Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.event_report_screen_WEB);
                        startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    }
                    try {
                        reportJson.put("web", "0");
                        PreferenceStore.putJsonObject(MyApplication.getAppContext(), AppConfig.reportKey, reportJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            // This handler ignores advanceMode and always opens Facebook_Page.
            facebookClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_report_screen_facebook));
                    startActivity(new Intent(getApplicationContext(), Facebook_Page.class));
                    try {
                        reportJson.put("facebook", "0");
                        PreferenceStore.putJsonObject(MyApplication.getAppContext(), AppConfig.reportKey, reportJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
            // This tile and the ones after it always open Advance_Pages with their own title. They
            // touch no badge count and write nothing to preferences.
            keystrokesClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.keystrokes));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.keystrokes);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            picturesClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.pictures));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.pictures);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            whatsappClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.whatsappChat));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.whatsappChat);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            skypeClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.skypeappChat));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.skypeappChat);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            viberClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.viberappChat));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.viberappChat);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            snapClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.snapappChat));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.snapappChat);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            facebookChatClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.facebookappChat));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.facebookappChat);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            emailChatClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.emailappChat));
                    Advance_Pages.topTitle = getApplicationContext().getResources().getString(R.string.emailappChat);
                    startActivity(new Intent(getApplicationContext(), Advance_Pages.class));
                    finish();
                }
            });
            // Badges and device details run after all listeners are wired. populateDeviceDetails
            // catches its own errors, so a bad device entry does not stop the token step.
            showNotificationIndicators();
            populateDeviceDetails();
            // The stored device token is loaded only when the in-memory value is empty.
            if(AppConfig.deviceToken.equalsIgnoreCase(""))
                AppConfig.deviceToken = PreferenceStore.getDeviceToken(this);
            DebugLog.log("[Device_Report_Page] END onCreate() ");
        } catch (Exception e) {
            // Any exception after setContentView skips the rest of onCreate. For example, a view
            // id missing from the layout throws at its setOnClickListener, and then later
            // listeners, badges and details are never set.
            ErrorReporter.getInstance(context).report("[Device_Report_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("[Device_Report_Page] inside onResume() ");
        // Resets SMS_Data's static paging and scroll state, so the SMS screen starts from the top
        // the next time it opens from here.
        SMS_Data.spinnerSetupCount = 0;
        SMS_Data.scrollIndex = 0;
        SMS_Data.scrollOffset = 0;
        SMS_Data.loadOnScroll = false;
        SMS_Data.loading = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.device_report_screen));
            // On first launch onStart follows onCreate, so the badges load twice. On a return from
            // a stopped state, this call picks up newly saved counts.
            showNotificationIndicators();
            // The platform is compared ignoring case. For "WindowsPC" or "IPhone", the SMS and
            // call tiles are hidden, and nothing in this screen shows them again.
            if (AppConfig.devicePlatform.equalsIgnoreCase("WindowsPC") || AppConfig.devicePlatform.equalsIgnoreCase("IPhone")) {
                smsClick.setVisibility(View.GONE);
                callClick.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If smsClick or callClick is null because onCreate failed early, the exception is
            // reported here instead of crashing.
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Device_Report_Page] inside onStart() Exception is :" + e.toString());
        }
    }
}
