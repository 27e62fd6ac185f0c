/*
 * Shows the per-app rules of the PARENTAL_PROCESSES setting type in a list, lets the user save
 * edits, and checks whether the device has applied them. onCreate binds the views and calls
 * loadAppSettingsFromServer. Its worker thread fetches the settings and posts the server's numeric
 * code to appSettingsHandler, which builds the list adapter from parseAppSettings.
 * checkStatusClick runs the same path against the status endpoint and settingsCheckHandler, which
 * toggles the update banner and explains the result in a dialog. Replies travel through static
 * AppConfig fields rather than message payloads, and the static hasPendingChanges flag plus the
 * syncNowText colour track unsaved edits between refreshTopBarColor, saveChanges and the back
 * actions.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.App_Setting_Data.AppSetting;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.App_Setting_Data.AppSettingPojo;
import com.norribex.parentalcontrol.secureteen.adapter.AppSettingsAdapter;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several members are static so that refreshTopBarColor can be called without an instance of this
 * page.
 */
public class App_Setting_Page extends BaseActivity {
    /**
     * Set to the activity itself at construction; passed to the list adapter in appSettingsHandler
     * and to error reporting in onCreate.
     */
    Context appContext = this;
    /**
     * Static, so the value is shared by every instance and outlives the page; onCreate overwrites
     * it and featureImage only when the launching intent carries extras, falling back to the app
     * name and launcher icon when a key is absent.
     */
    static String featureName = "";
    static Object featureImage = "";
    RecyclerView applicationList;
    ProgressBar progressBar = null;
    /**
     * Static so refreshTopBarColor can recolour it; it points at the view of the most recently
     * created page.
     */
    static TextView syncNowText;
    /**
     * Banner shown while the server reports settings not yet applied; it is looked up in onStart,
     * so it stays null until the first onStart.
     */
    RelativeLayout settingUpdateLayout = null;
    /**
     * Static and shared across instances; it decides whether leaving the page asks for
     * confirmation. It is set by refreshTopBarColor and cleared by saveChanges or a discard.
     */
    static boolean hasPendingChanges = false;

    /**
     * Builds the GET URL from AppConfig's device and license ids and tries up to
     * AppConfig.maxRetries times, stopping at the first non-null reply. The reply is also kept in
     * AppConfig.appSettingsResponse, which parseAppSettings reads later. With maxRetries of 0 the
     * loop never runs and the previously stored value is returned. Any exception is reported and
     * yields null. It does network I/O and is called only from the worker thread in
     * loadAppSettingsFromServer.
     */
    private JSONObject requestAppSettingsFromServer() {

        JSONObject jsonObject = null;
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[App_Setting_Page]: inside App_Setting_Page sendRequestToServer");

            // Refreshes the shared resource id from preferences before each request; the id is not
            // part of this URL.
            AppConfig.resourceId = PreferenceStore.getResourceId(context);

            // building the settings request URL
            String urlToReq = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/settings/get?&productName=secureteen&deviceId=" + AppConfig.deviceId + "&licenseId=" + AppConfig.licenseId + "&resellerId=careteen";
            urlToReq += "&settingType=PARENTAL_PROCESSES";
            ErrorReporter.getInstance(getApplicationContext()).report("[App_Setting_Page]: inside App_Setting_Page" + urlToReq);
            // Example: with maxRetries 3 and replies null, null, then an object, three requests go
            // out and the third reply is kept; three null replies leave the stored field null.
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.appSettingsResponse = ServerClient.getJson(context, urlToReq);
                DebugLog.log("[App_Setting_Page] inside App_Setting_Page() responce from server " + AppConfig.appSettingsResponse);
                if (AppConfig.appSettingsResponse != null) {
                    break;
                }
            }

            jsonObject = AppConfig.appSettingsResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[App_Setting_Page]: Exception occured inside sendForgotPasswordRequestToServer");
        }
        return jsonObject;
    }

    /**
     * Same retry scheme as requestAppSettingsFromServer, aimed at the status endpoint; it stores
     * the reply in AppConfig.settingsStatusResponse for settingsCheckHandler. If the loop does not
     * run, the returned value is the empty object that checkStatusClick stored.
     */
    private JSONObject requestSettingsStatusFromServer() {

        JSONObject jsonObject = null;
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[App_Setting_Page]: inside App_Setting_Page sendRequestToServerToCheckSettings");

            AppConfig.resourceId = PreferenceStore.getResourceId(context);

            // building the settings status request URL
            String urlToReq = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/settings/status/get?&productName=secureteen&deviceId=" + AppConfig.deviceId + "&licenseId=" + AppConfig.licenseId + "&resellerId=careteen";
            urlToReq += "&settingType=PARENTAL_PROCESSES";
            ErrorReporter.getInstance(getApplicationContext()).report("[SignUPINActivity]: inside App_Setting_Page" + urlToReq);
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.settingsStatusResponse = ServerClient.getJson(context, urlToReq);
                DebugLog.log("[App_Setting_Page] inside App_Setting_Page()sendRequestToServerToCheckSettings  responce from server " + AppConfig.appSettingsResponse);
                if (AppConfig.settingsStatusResponse != null) {
                    break;
                }
            }
            jsonObject = AppConfig.settingsStatusResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[App_Setting_Page]: Exception occured inside sendRequestToServerToCheckSettings");
        }
        return jsonObject;
    }

    /**
     * A Handler built with no looper is bound to the thread that constructs the activity, so
     * handleMessage runs there and may touch views. msg.what carries the server code or the
     * 200/500 posted by the worker, and the reply body is read from AppConfig.appSettingsResponse.
     */
    private Handler appSettingsHandler = new Handler() {
        boolean handled = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                DebugLog.log("[App_Setting_Page] inside handleMessage() " + AppConfig.appSettingsResponse);
                DebugLog.log("code is :" + msg.what + "");
                // ResponseHandler decides from the code alone whether the reply is usable; the
                // result is kept in the field but read only right here.
                handled = ResponseHandler.handleResponseCode(App_Setting_Page.this, msg.what);

                if (handled) {


                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Replaces the adapter on each successful load; parseAppSettings may return
                    // null, and the adapter is built with that value as is.
                    applicationList.setAdapter(new AppSettingsAdapter(appContext, parseAppSettings()));

                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                DebugLog.log("[App_Setting_Page] inside handleMessage() end");
            } catch (Exception e) {
                // A failure while building the list still hides the spinner, so the page is not
                // left showing a load in progress.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[App_Setting_Page]: Exception occured inside Handler");
            }
        }

    };

    /**
     * Counterpart of appSettingsHandler for the status check: on a handled code it parses
     * AppConfig.settingsStatusResponse and reports the outcome through both the banner and a
     * dialog.
     */
    private Handler settingsCheckHandler = new Handler() {
        boolean handled = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                DebugLog.log("[App_Setting_Page] inside settings_check_Handler handleMessage() " + AppConfig.appSettingsResponse);
                DebugLog.log("code is :" + msg.what + "");
                handled = ResponseHandler.handleResponseCode(App_Setting_Page.this, msg.what);

                if (handled) {


                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    JSONObject jsonObject = null;

                    jsonObject = AppConfig.settingsStatusResponse;

                    // Converting to a string and parsing again lets Gson map the org.json object
                    // onto AppSettingPojo.
                    String json = jsonObject.toString();
                    Gson gson = new Gson();
                    AppSettingPojo statusPojo = gson.fromJson(json, AppSettingPojo.class);
                    DebugLog.log("[App_Setting_Page] inside settings_check_Handler  handleMessage() ");
                    if (statusPojo != null) {
                        DebugLog.log("[App_Setting_Page] inside settings_check_Handler  obj.getSettingsApplied() " + statusPojo.getSettingsApplied());
                        // Example: settingsApplied "1" hides the banner and shows the updated
                        // texts; "0" or any other value shows the banner and the not-updated
                        // texts. The comparison ignores case.
                        if (statusPojo.getSettingsApplied().equalsIgnoreCase("1")) {
                            settingUpdateLayout.setVisibility(View.GONE);
                            showAlertDialog(MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_title), MyApplication.getAppContext().getResources().getString(R.string.settings_update_message_messagebody));
                        } else {
                            settingUpdateLayout.setVisibility(View.VISIBLE);
                            showAlertDialog(MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_title), MyApplication.getAppContext().getResources().getString(R.string.settings_not_update_message_messagebody));

                        }

                    }
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                DebugLog.log("[App_Setting_Page] inside settings_check_Handler handleMessage() end");
            } catch (Exception e) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }
        }

    };

    /**
     * Recolours the save button to signal unsaved edits and raises hasPendingChanges. The flag is
     * set after the recolouring, so if setViewColor throws, the flag stays unchanged.
     */
    public static void refreshTopBarColor(){
        try{
            AppConfig.setViewColor(MyApplication.getAppContext(), syncNowText, R.color.TopeBar);
            hasPendingChanges = true;
            return;
        }
        catch(Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[App_Setting_Page] inside update_save_change_color() Exception is :"+e.toString());

        }
    }

    /**
     * Empties the stored status reply before the check starts, so a request whose loop never runs
     * yields an object without a code, which the worker posts as 200.
     */
    public void checkStatusClick(View view){
        try {

            AppConfig.settingsStatusResponse = new JSONObject();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            checkSettingsFromServer();
        }
        catch(Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[App_Setting_Page] inside checkStatusClick() Exception is :"+e.toString());

        }
    }
    /**
     * Each call starts a new thread; overlapping calls each post their own message and write the
     * same AppConfig field.
     */
    public void checkSettingsFromServer(){
        try {
            DebugLog.log("[App_Setting_Page] inside checkSettingsFromServer() ");

            // Network work stays off the main thread; the result reaches the UI only through
            // settingsCheckHandler. An exception inside this thread reaches it as the failure code 500.
            java.lang.Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = requestSettingsStatusFromServer();
                        if (jsonObject != null) {
                            if (!jsonObject.isNull("code")) {
                                // The code may arrive as a number or a string; toString turns both
                                // into text, so 100 and "100" compare equal.
                                String data = jsonObject.get("code").toString();
                                AnalyticsTracker.track(getApplicationContext(), "Server Response " + data);
                                // Both branches post the same code; "100" only adds a report of
                                // the whole response. A non-numeric code makes parseInt throw, and
                                // the catch sends 500.
                                if (data.equalsIgnoreCase("100")) {
                                    settingsCheckHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).report("[ App_Setting_Page]: Email  :" + jsonObject);
                                } else {
                                    settingsCheckHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside App_Setting_Page checkSettingsFromServer code object not found ");
                                // A reply without a code is posted as 200 and left to
                                // ResponseHandler to judge.
                                settingsCheckHandler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).report("Inside App_Setting_Page checkSettingsFromServer json object is null");
                            settingsCheckHandler.sendEmptyMessage(200);
                        }


                    } catch (Exception e) {
                        settingsCheckHandler.sendEmptyMessage(500);
                    }
                }
            };
            thread.start();
        }
        catch(Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[App_Setting_Page] inside getLicenseDetailsFromServer() Exception is :"+e.toString());

        }
    }
    /**
     * Shows the spinner on the calling thread before the worker starts; every branch of
     * appSettingsHandler hides it again.
     */
    public void loadAppSettingsFromServer() {
        try {
            DebugLog.log("[App_Setting_Page] inside getLicenseDetailsFromServer() ");

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Same flow as checkSettingsFromServer, posting to appSettingsHandler; a missing
            // response or code posts 200.
            java.lang.Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Example: a reply {"code":100,...} posts 100 and reports the whole reply;
                        // {"code":"401"} posts 401; a reply with no code posts 200.
                        JSONObject jsonObject = requestAppSettingsFromServer();
                        if (jsonObject != null) {
                            if (!jsonObject.isNull("code")) {
                                String data = jsonObject.get("code").toString();
                                AnalyticsTracker.track(getApplicationContext(), "Server Response " + data);
                                if (data.equalsIgnoreCase("100")) {
                                    appSettingsHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));

                                    ErrorReporter.getInstance(getApplication()).report("[ App_Setting_Page]::" + jsonObject);

                                } else {
                                    appSettingsHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside App_Setting_Page code object not found ");
                                appSettingsHandler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).report("Inside App_Setting_Page json object is null");
                            appSettingsHandler.sendEmptyMessage(200);
                        }


                    } catch (Exception e) {
                        // Views belong to the UI thread: the handler hides the progress bar.
                        appSettingsHandler.sendEmptyMessage(500);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[App_Setting_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());

        }
    }


    /**
     * The hardware back press and the toolbar back button follow the same rule: ask for
     * confirmation only when edits are unsaved.
     */
    @Override
    public void onBackPressed() {
        if(hasPendingChanges) {
            showExitConfirmDialog();
        }
        else{
            finish();
        }
    }

    /**
     * The positive button sets result code 1 but does not finish, so the dialog closes and the
     * page stays open with its edits still pending. The negative button drops the pending state
     * and closes the page. Because the flag is static, clearing it here keeps the next page from
     * prompting for edits that were discarded.
     */
    public void showExitConfirmDialog(){
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.introductory_alert_box_btn_title)).setMessage(getResources().getString(R.string.introductory_alert_box_btn_message)).setPositiveButton(getResources().getString(R.string.introductory_alert_box_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setResult(1);

            }
        }).setNegativeButton(getResources().getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hasPendingChanges = false;
                finish();
            }
        }).show();
    }
    /**
     * The banner is looked up here rather than in onCreate and starts hidden each time the page
     * becomes visible; later replies set its visibility again.
     */
    @Override
    protected void onStart(){
        super.onStart();
        settingUpdateLayout = (RelativeLayout)findViewById(R.id.setting_update_rv);
        settingUpdateLayout.setVisibility(View.GONE);

    }
    /**
     * Parses AppConfig.appSettingsResponse twice. Gson builds the pojo, and its settingsApplied
     * drives the banner; then org.json rebuilds the appSettings list entry by entry and replaces
     * the list Gson produced. A null stored reply throws at toString, and null is returned. An
     * exception after the Gson step, such as a null settingsApplied or a missing key in an entry,
     * is reported, and the pojo is returned as Gson built it.
     */
    AppSettingPojo parseAppSettings(){
        AppSettingPojo settingsPojo= null;
        try {
            String appSettings = AppConfig.appSettingsResponse.toString();
            Gson gson = new Gson();
            settingsPojo = gson.fromJson(appSettings, AppSettingPojo.class);
            if(settingsPojo != null){
                if(settingsPojo.getSettingsApplied().equalsIgnoreCase("1")){
                    settingUpdateLayout.setVisibility(View.GONE);

                }
                else{
                    settingUpdateLayout.setVisibility(View.VISIBLE);

                }


            }
            JSONObject jObject = new JSONObject(appSettings.toString());

            List<AppSetting> list = new ArrayList<AppSetting>();
            // Without an appSettings key, the list Gson built stays on the pojo.
            if (jObject.has("appSettings")) {
                JSONArray jsonArray = jObject.getJSONArray("appSettings");
                DebugLog.log("[App_Setting_Page] inside web_set() " + jsonArray.length());
                // Each entry needs all five keys; getString throws on a missing one, which
                // abandons the whole rebuild, not just that entry. Example: with two entries where
                // the second lacks uuid, the Gson list is left in place.
                for (int i = 0; i < jsonArray.length(); i++) {

                    AppSetting appSetting = new AppSetting();
                    appSetting.setAppIdentifier(jsonArray.getJSONObject(i).getString("appIdentifier"));
                    appSetting.setIconUrl(jsonArray.getJSONObject(i).getString("iconUrl"));
                    appSetting.setAppName(jsonArray.getJSONObject(i).getString("appName"));
                    appSetting.setStatus(jsonArray.getJSONObject(i).getString("status"));
                    appSetting.setUuid(jsonArray.getJSONObject(i).getString("uuid"));

                    list.add(appSetting);
                }
                DebugLog.log("[App_Setting_Page] inside web_set() " + list.size());
                settingsPojo.setAppSettings(list);
            }


        }
        catch (Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[App_Setting_Page] inside web_set() Exception is :"+e.toString());

        }
        return settingsPojo;
    }

    /**
     * Binds the views, wires the back and help buttons, reads optional extras, adapts the save
     * button to the registration status, and starts the first load. Everything runs in one try
     * block, so a failure at any step skips the remaining steps, including the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[App_Setting_Page] START onCreate() ");
            setContentView(R.layout.activity_app__setting__page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            syncNowText = (TextView)findViewById(R.id.f_synchnow);
            // initialising the list view resources
            applicationList = (RecyclerView) findViewById(R.id.application_list);
            // RecyclerView lays out no rows until it has a layout manager; this one stacks them
            // vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            applicationList.setLayoutManager(layoutManager);
            applicationList.setItemAnimator(new DefaultItemAnimator());

            View back_btn = (ImageView) findViewById(R.id.back_button);
            back_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(hasPendingChanges) {
                        showExitConfirmDialog();
                    }
                    else{
                        finish();
                    }



                }

            });

            View reload_btn = (ImageView) findViewById(R.id.reload_button);
            // Stores the section key in the shared AppConfig field before launching Help_Page.
            reload_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppConfig.helpPageSection = "app_settings";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }

            });
            // Grey marks a state with no unsaved edits; refreshTopBarColor switches the button to
            // the top-bar colour, and saveChanges sets it back to grey.
            AppConfig.setViewColor(this, syncNowText,R.color.grey);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                featureName = extras.getString("featureName");
                if (featureName == null) {
                    featureName=getApplication().getResources().getString(R.string.app_name);
                }
                featureImage = extras.get("featureImage");
                if (featureImage == null) {
                    featureImage = R.drawable.ic_launcher;
                }
            }
            // With registration status "yes" in any case, the save button gets the basic-rules
            // text, loses its compound drawables and gets new padding; saveChanges then opens the
            // upgrade page instead of saving.
            String regStatus = PreferenceStore.getRegistrationStatus(getApplicationContext());
            if (regStatus.equalsIgnoreCase("yes")) {
                syncNowText.setText(Html.fromHtml(getString(R.string.basic_rules_button_text)));
                syncNowText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                syncNowText.setPadding((int) getResources().getDimension(R.dimen._2sdp),(int) getResources().getDimension(R.dimen._10sdp),(int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp));

            }
            loadAppSettingsFromServer();

            DebugLog.log("[App_Setting_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).report("[App_Setting_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    /**
     * Handles a tap on the save button with three outcomes. Registration status "yes" opens
     * UpgradeLicenceActivity and keeps the pending edits. No network shows a connection error
     * dialog. Otherwise the adapter's current settings are serialised with Gson, passed through
     * AppConfig.prepareJson and sent as PARENTAL_PROCESSES by SettingsSaveTask.
     */
    public void saveChanges(View view){
        try{
            DebugLog.log("[App_Setting_Page] inside saveChanges() ");
            String regStatus = PreferenceStore.getRegistrationStatus(getApplicationContext());
            if (regStatus.equalsIgnoreCase("yes")) {
                Intent intent = new Intent(getApplicationContext(), UpgradeLicenceActivity.class);
                startActivity(intent);
            }
            else {
                if(NetworkUtils.isNetworkAvailable(this)) {

                    // AppSettingsAdapter exposes the edited settings through a static getter; null
                    // means nothing is sent, and the pending flag stays raised.
                    if (AppSettingsAdapter.getSettings() != null) {
                        // Cleared only when the settings are sent, so an offline tap keeps the edit.
                        AppConfig.setViewColor(this, syncNowText,R.color.grey);
                        hasPendingChanges = false;
                        DebugLog.log("[App_Setting_Page] inside saveChanges() " + AppSettingsAdapter.getSettings());
                        Gson gson=new Gson();
                        String jsonObjectString = gson.toJson(AppSettingsAdapter.getSettings(), AppSettingPojo.class);
                        ErrorReporter.getInstance(this).report("[App_Setting_Page] inside saveChanges() " + jsonObjectString.toString());
                        DebugLog.log("[App_Setting_Page] inside saveChanges() " + jsonObjectString.trim().toString());
                        DebugLog.log("[App_Setting_Page] inside saveChanges() " + AppConfig.prepareJson(jsonObjectString.trim().toString()));
                       SettingsSaveTask saveTask = new SettingsSaveTask(this, "PARENTAL_PROCESSES", AppConfig.prepareJson(jsonObjectString));
                        // Gives the task the banner view and a true flag before sendSettings is
                        // called.
                        saveTask.setStatusView(true, settingUpdateLayout);
                        saveTask.sendSettings();
                    }
                    else{
                        DebugLog.log("[App_Setting_Page] inside saveChanges() null");
                    }
                } else {
                    showAlertDialog(getResources().getString(R.string.device_register_activity_alert_box_title), getResources().getString(R.string.connection_error_message));
                }

            }
        }
        catch (Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[App_Setting_Page] inside saveChanges() Exception is :"+e.toString());

        }
    }

    /**
     * Shows a dialog with one button that has no action of its own; AlertDialog dismisses the
     * dialog when the button is pressed. Both handlers and saveChanges use it to show results and
     * errors.
     */
    public void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
}
