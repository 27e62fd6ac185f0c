/*
 * Shows the rules screen for one monitored device and sends each rule category to its settings
 * page. onCreate binds the views, reads the device and avatar positions from the launching intent,
 * wires the click handlers, and finally calls setData, which fills the header from the shared
 * device list held by MyApplication. Every category handler except the emergency one uses the same
 * gate. A global license status of ACTIVATED opens the page directly. Otherwise an invalid stored
 * license leads to the expired-license screen, and a valid one without feature access leads to a
 * single-feature expired screen carrying that category's label and image. onStart hides the app
 * settings entry for Windows PCs.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Example;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.fragment.AppLock;
import com.norribex.parentalcontrol.secureteen.settings.LockSettings;
import com.norribex.parentalcontrol.secureteen.fragment.ParentalLock;
import com.norribex.parentalcontrol.secureteen.settings.ParentLockState;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Setting_Page extends BaseActivity {
    /**
     * Views found in onCreate. The category views are both click targets and the source of the
     * feature name passed to the expired-feature screen.
     */
    TextView usernameView, titleView, brandView, timeControlView, appClickView, miscSettingView, youtubeView, webClickView, locationView, emergencyView;
    /**
     * Position of the device within the first license's device list. It arrives as a string extra
     * and is parsed in setData; a non-numeric value makes parseInt throw and skips the rest of
     * setData.
     */
    String deviceIndex;
    /**
     * Holds the shared device list from MyApplication, read again on each setData call.
     */
    Example example;
    /**
     * Selects the avatar animation: "0" gives the first, "1" the second, and any other value the
     * third.
     */
    String avatarIndex;
    ImageView boyImage;
    /**
     * Captured at construction so the exception handlers can report through the activity.
     */
    Context context = this;

    /**
     * Fills the header from the first license only: the device label, the platform with an icon,
     * the assigned sub user's name, and an avatar chosen by gender and avatarIndex. Any exception,
     * such as an index outside the device list or an empty label, is reported and ends the method
     * early. Views set before the failure keep their new values.
     */
    public void setData() {
        try {
            DebugLog.log("[Setting_Page] START setdata() ");
            // A null list makes the calls below throw, and the catch reports it.
            example = MyApplication.deviceList;
            int deviceIndexFinal = Integer.parseInt(deviceIndex);
            // Capitalizes only the first character: a label of "tablet" shows as "Tablet", and the
            // rest keeps its case. An empty label makes substring(0, 1) throw.
            usernameView.setText((example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getDeviceLabel().substring(0, 1).toUpperCase() +
                    example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getDeviceLabel().substring(1)));
            // The title starts as the device label and is replaced below when a sub user is found.
            titleView.setText(example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getDeviceLabel().substring(0, 1).toUpperCase() +
                    example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getDeviceLabel().substring(1));
            brandView.setText(example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getPlatform());
            // This platform check is case-sensitive, so only exactly "IPhone" gets the Apple icon.
            // Every other value, including "iphone", gets the Android icon.
            if (example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getPlatform().equals("IPhone")) {
                brandView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apple_icon, 0, 0, 0);
            } else {
                brandView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.android_icon, 0, 0, 0);
            }

            // With these empty defaults, an unmatched device keeps its label as the title and
            // falls to the girl avatars below.
            String gender = "", subUsername = "";

            // Find the sub user assigned to the selected device
            for (User user : example.getLicenses().get(0).getUsers()) {

                // Ids are compared by their string forms. The loop does not stop at a match, so
                // with duplicate ids the last matching user wins. A null id on either side throws
                // here.
                if (example.getLicenses().get(0).getDevices().get(deviceIndexFinal).getSubUserId().toString().equals(user.getSubUserId().toString())) {
                    gender = user.getGender();
                    subUsername = user.getUserName();
                }
            }
            // With no user for the device, the title keeps the device label.
            if (!subUsername.isEmpty()) {
                // Same first-letter capitalization as the label, e.g. "sam" becomes "Sam".
                titleView.setText(subUsername.substring(0, 1).toUpperCase() + subUsername.substring(1));
            }
            // Only the exact lowercase "male" picks the boy set. "Male", "female" or an empty
            // gender all take the girl set.
            if (gender.equals("male")) {
                // A null avatarIndex throws here and is reported by the catch, leaving the image
                // unset.
                if (avatarIndex.equals("0")) {
                    // asGif plays the drawable as an animation. Glide.with(this) ties the load to
                    // this activity's lifecycle.
                    Glide.with(this).load(R.drawable.boy_1).asGif().into(boyImage);
                } else if (avatarIndex.equals("1")) {
                    Glide.with(this).load(R.drawable.boy_2).asGif().into(boyImage);
                } else {
                    Glide.with(this).load(R.drawable.boy_3).asGif().into(boyImage);
                }

            } else {
                if (avatarIndex.equals("0")) {
                    Glide.with(this).load(R.drawable.girl_1).asGif().into(boyImage);

                } else if (avatarIndex.equals("1")) {
                    Glide.with(this).load(R.drawable.girl_2).asGif().into(boyImage);

                } else {
                    Glide.with(this).load(R.drawable.girl_3).asGif().into(boyImage);
                }
            }

            DebugLog.log("[Setting_Page] END setdata() ");
        } catch (Exception e) {
            // The error is reported and swallowed, so the screen stays open with whatever was
            // already filled in.
            ErrorReporter.getInstance(context).report("[Setting_Page] inside setdata() Exception is :" + e.toString());

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Setting_Page] START onCreate() ");
            // The layout must be set before any findViewById call below, or those calls return
            // null.
            setContentView(R.layout.activity_setting__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The screen view is tracked once per creation, not on each return to the screen.
            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.Rules_screen));

            boyImage = (ImageView) findViewById(R.id.boy_image);

            titleView = (TextView) findViewById(R.id.title);
            usernameView = (TextView) findViewById(R.id.username);
            brandView = (TextView) findViewById(R.id.brand);
            timeControlView = (TextView) findViewById(R.id.time_contorl_setting);
            appClickView = (TextView) findViewById(R.id.app_click);
            miscSettingView = (TextView) findViewById(R.id.misc_setting);
            webClickView = (TextView) findViewById(R.id.webclick);
            youtubeView = (TextView) findViewById(R.id.youtube_setting);
            locationView = (TextView) findViewById(R.id.location_setting);
            emergencyView = (TextView) findViewById(R.id.emergency_call_setting);
            // getExtras returns null when the intent carries no extras. The exception that follows
            // skips all the wiring below and goes to the catch.
            Bundle b = getIntent().getExtras();
            // Both extras are strings. "id" is parsed as the device position in setData, and
            // "position" is matched as text for the avatar.
            deviceIndex = b.getString("id");
            avatarIndex = b.getString("position");
            ImageView tutorialImage = (ImageView) findViewById(R.id.reload_button);
            tutorialImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section is chosen through shared state rather than an intent extra, so
                    // it has to be set before startActivity.
                    AppConfig.helpSection = "rules";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            // Loads the stored setting from preferences only while the in-memory copy is empty, so
            // an existing value is never overwritten here.
            if (com.norribex.parentalcontrol.secureteen.support.AppConfig.storedSetting.equalsIgnoreCase("")) {
                com.norribex.parentalcontrol.secureteen.support.AppConfig.storedSetting = PreferenceStore.getStoredSetting(this);
            }

            timeControlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before any license check, so it counts taps even when
                    // access is refused.
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_rules_screen_timecontrol));
                    // Without an activated license, check license validity and feature access first
                    if(!com.norribex.parentalcontrol.secureteen.support.AppConfig.licenseStatus.equalsIgnoreCase("ACTIVATED")){
                        // isLicenseValid is consulted only when the global status is not ACTIVATED
                        // (compared case-insensitively). An invalid license goes to the
                        // expired-license screen.
                        if (PreferenceStore.isLicenseValid(getApplicationContext())) {
                            // Feature access must read "yes" in any letter case. Any other value
                            // shows the single-feature expired screen for this category.
                            if (PreferenceStore.getFeatureAccess(getApplicationContext()).equalsIgnoreCase("yes")) {
                                // The calendar paging and the AppLock/ParentalLock load flags are
                                // reset before opening. The ACTIVATED branch below opens the same
                                // page without resetting the load flags (the page resets its paging).
                                Callender_Check_Page.lastPage = 0;
                                Callender_Check_Page.currentPage = 0;
                                AppLock.dataLoaded = false;
                                ParentalLock.dataLoaded = false;
                                startActivity(new Intent(getApplicationContext(), Callender_Check_Page.class));

                            } else {
                                // The expired screen receives the category label as featureName
                                // and a drawable id as featureImage. The label is read from the
                                // view, so it follows the displayed text.
                                Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, ExpiredScreenSingleFeature.class);
                                i.putExtra("featureName", timeControlView.getText().toString());
                                i.putExtra("featureImage", R.drawable.non_availibilty_time_control);
                                startActivity(i);
                            }
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        }
                    }else{
                        startActivity(new Intent(getApplicationContext(), Callender_Check_Page.class));
                    }
                }
            });

            appClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_rules_screen_appsettings));
                    if(!com.norribex.parentalcontrol.secureteen.support.AppConfig.licenseStatus.equalsIgnoreCase("ACTIVATED")){
                        if (PreferenceStore.isLicenseValid(getApplicationContext())) {
                            if (PreferenceStore.getFeatureAccess(getApplicationContext()).equalsIgnoreCase("yes")) {
                                // Chooses the page from the global devicePlatform, compared
                                // case-insensitively, not from the platform shown in the header.
                                // iPhones get the restrictions page; everything else gets the app
                                // settings page.
                                if (com.norribex.parentalcontrol.secureteen.support.AppConfig.devicePlatform.equalsIgnoreCase("IPhone")) {
                                    // Both app pages receive the same featureName and featureImage
                                    // extras as the expired screen.
                                    Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, Restrictions_PAge.class);
                                    i.putExtra("featureName", appClickView.getText().toString());
                                    i.putExtra("featureImage", R.drawable.non_availibilty_app_list);
                                    startActivity(i);

                                } else {
                                    Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, App_Setting_Page.class);
                                    i.putExtra("featureName", appClickView.getText().toString());
                                    i.putExtra("featureImage", R.drawable.non_availibilty_app_list);
                                    startActivity(i);

                                }
                            } else {
                                Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, ExpiredScreenSingleFeature.class);
                                i.putExtra("featureName", appClickView.getText().toString());
                                i.putExtra("featureImage", R.drawable.non_availibilty_app_list);
                                startActivity(i);

                            }
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        }
                    }else{
                        // The ACTIVATED path repeats the platform split without any license or
                        // feature check.
                        if (com.norribex.parentalcontrol.secureteen.support.AppConfig.devicePlatform.equalsIgnoreCase("IPhone")) {
                            Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, Restrictions_PAge.class);
                            i.putExtra("featureName", appClickView.getText().toString());
                            i.putExtra("featureImage", R.drawable.non_availibilty_app_list);
                            startActivity(i);
                        } else {
                            Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, App_Setting_Page.class);
                            i.putExtra("featureName", appClickView.getText().toString());
                            i.putExtra("featureImage", R.drawable.non_availibilty_app_list);
                            startActivity(i);
                        }
                    }
                }
            });

            miscSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_rules_screen_miscsettings));


                    if(!com.norribex.parentalcontrol.secureteen.support.AppConfig.licenseStatus.equalsIgnoreCase("ACTIVATED")){
                        if (PreferenceStore.isLicenseValid(getApplicationContext())) {
                            if (PreferenceStore.getFeatureAccess(getApplicationContext()).equalsIgnoreCase("yes")) {

                                // Opens the misc settings page with no extras.
                                startActivity(new Intent(getApplicationContext(), MISC_SETTINGS_Page.class));

                            } else {
                                Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, ExpiredScreenSingleFeature.class);
                                i.putExtra("featureName", miscSettingView.getText().toString());
                                i.putExtra("featureImage", R.drawable.non_availibilty_settings);
                                startActivity(i);
                            }
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        }
                    }else{
                        startActivity(new Intent(getApplicationContext(), MISC_SETTINGS_Page.class));
                    }
                }
            });

            youtubeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_rules_screen_youtube));
                    if(!com.norribex.parentalcontrol.secureteen.support.AppConfig.licenseStatus.equalsIgnoreCase("ACTIVATED")){
                        if (PreferenceStore.isLicenseValid(getApplicationContext())) {
                            if (PreferenceStore.getFeatureAccess(getApplicationContext()).equalsIgnoreCase("yes")) {
                                startActivity(new Intent(getApplicationContext(), YoutubeFilterSettingScreen.class));
                            } else {
                                Intent in = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, ExpiredScreenSingleFeature.class);
                                in.putExtra("featureName", youtubeView.getText().toString());
                                in.putExtra("featureImage", R.drawable.non_availibilty_youtube);
                                startActivity(in);
                            }
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        }
                    }else{
                        startActivity(new Intent(getApplicationContext(), YoutubeFilterSettingScreen.class));
                    }
                }
            });

            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This event is tracked under the locationsetting string resource, not a
                    // rules-screen event name.
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.locationsetting));

                    if(!com.norribex.parentalcontrol.secureteen.support.AppConfig.licenseStatus.equalsIgnoreCase("ACTIVATED")){
                        if (PreferenceStore.isLicenseValid(getApplicationContext())) {
                            if (PreferenceStore.getFeatureAccess(getApplicationContext()).equalsIgnoreCase("yes")) {
                                startActivity(new Intent(getApplicationContext(), LocationFilterSettingScreen.class));

                            } else {
                                Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, ExpiredScreenSingleFeature.class);
                                i.putExtra("featureName", locationView.getText().toString());
                                i.putExtra("featureImage", R.drawable.non_availibilty_location);
                                startActivity(i);

                            }
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        }
                    }else{
                        startActivity(new Intent(getApplicationContext(), LocationFilterSettingScreen.class));
                    }
                }
            });
            emergencyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.emergency_call_setting));
                    // Emergency numbers open with no license or feature check, unlike the other
                    // categories.
                    startActivity(new Intent(getApplicationContext(), Emergency_Number_Page.class));
                }
            });


            webClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_rules_screen_websettings));
                    if(!com.norribex.parentalcontrol.secureteen.support.AppConfig.licenseStatus.equalsIgnoreCase("ACTIVATED")){
                        if (PreferenceStore.isLicenseValid(getApplicationContext())) {
                            if (PreferenceStore.getFeatureAccess(getApplicationContext()).equalsIgnoreCase("yes")) {
                                // The web page ids and the LockSettings/ParentLockState load flags
                                // are reset before opening. The ACTIVATED branch opens the page
                                // without resetting the load flags (the page resets its ids).
                                WebSettings_Check_Page.lastPageId = 0;
                                WebSettings_Check_Page.currentPageId = 0;
                                LockSettings.dataLoaded = false;
                                ParentLockState.dataLoaded = false;
                                startActivity(new Intent(getApplicationContext(), WebSettings_Check_Page.class));
                            } else {
                                Intent i = com.norribex.parentalcontrol.secureteen.support.AppConfig.createIntent(Setting_Page.this, ExpiredScreenSingleFeature.class);
                                i.putExtra("featureName", webClickView.getText().toString());
                                i.putExtra("featureImage", R.drawable.non_availibilty_websetting);
                                startActivity(i);

                            }
                        } else {
                            startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        }
                    }else{
                        startActivity(new Intent(getApplicationContext(), WebSettings_Check_Page.class));
                    }
                }
            });

            // This back arrow closes only this activity, returning to whichever screen launched
            // it.
            ImageView backbutton = (ImageView) findViewById(R.id.back_button);
            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Runs last because it needs the bound views and both extras. setData reports its own
            // failures, so the final log line below still runs.
            setData();
            DebugLog.log("[Setting_Page] END onCreate() ");
        } catch (Exception e) {
            // An exception part way through leaves later views unwired, while the activity still
            // shows whatever was set before it.
            ErrorReporter.getInstance(context).report("[Setting_Page] inside onCreate() Exception is :" + e.toString());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, after onCreate. The view is only ever hidden here, never shown
            // again, so once hidden it stays gone for the life of this activity.
            if (com.norribex.parentalcontrol.secureteen.support.AppConfig.devicePlatform.equalsIgnoreCase("WindowsPC")) {
                appClickView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Reports through the application context. If onCreate failed before binding
            // appClickView, the resulting exception lands here.
            ErrorReporter.getInstance(MyApplication.getAppContext())
                    .report("[Setting_Page] inside onStart() Exception" + e.toString());
        }
    }

}
