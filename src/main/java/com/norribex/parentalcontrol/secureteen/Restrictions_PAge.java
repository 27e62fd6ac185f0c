/*
 * Shows nine toggleable restriction rows for one device, loads their states from the server, lets
 * the user flip each between ALLOWED and BLOCKED, and saves the result. The shared
 * AppConfig.restrictionsJson is the model. A worker thread in loadSettingsFromServer replaces it
 * with the server response, and settingsHandler then paints lock icons from it on the UI thread.
 * Row taps edit its "restrictions" array in place through updateRestrictionStatus, and saveChanges
 * serializes and encodes the whole object for a SettingsSaveTask. A second request, started by
 * checkStatusClick, fills AppConfig.settingsCheckJson, and settingsCheckHandler uses it only to
 * show or hide updateLayout, while the static hasUnsavedChanges flag gates leaving the screen and
 * reloading in onStart.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row state lives in three places that must agree: the row's lock icon, its boolean flag below,
 * and the status of the entry with its restrictionKey in AppConfig.restrictionsJson. A tap updates
 * all three together. A load updates only the icon and the flag, because the JSON already holds
 * the server's values.
 */
public class Restrictions_PAge extends BaseActivity {
    /**
     * Static and shared across instances. Rows set it to true when tapped; a save or the discard
     * choice in showUnsavedChangesDialog resets it.
     */
    static boolean hasUnsavedChanges=false;
    /**
     * Nine of the TextViews below are toggleable rows, each bound in onCreate to one
     * restrictionKey. ratingAppsText uses "ratingApps", and every other row uses "allow" followed
     * by its subject, for example cameraText with "allowCamera".
     */
    TextView ratingAppsText;
    TextView safariText;
    TextView cameraText;
    /**
     * allowedContentHeader, storeHeader and sharingHeader get empty click listeners in onCreate
     * and have no flag, key or lock icon set here.
     */
    TextView allowedContentHeader;
    TextView appInstallationText;
    TextView inAppPurchasesText;
    TextView storeHeader;
    TextView iTunesText;
    TextView explicitContentText;
    TextView sharingHeader;
    TextView photoStreamText;
    TextView sharedStreamText;
    /**
     * Initialized to the activity itself; only the catch block in onCreate uses it.
     */
    Context appContext=this;
    /**
     * Tinted with R.color.TopeBar by every row tap and with R.color.grey when saveChanges starts a
     * save, so its color shows whether edits are pending.
     */
    TextView syncNowButton=null;
    /**
     * One flag per toggleable row, true while that row shows the unlocked icon. They start true to
     * match the icons onCreate sets. applyRestrictionIcons can only set them false, and only a tap
     * sets one back to true.
     */
    boolean ratingAppsUnlocked=true;
    boolean safariUnlocked=true;
    boolean cameraUnlocked=true;
    boolean appInstallationUnlocked=true;
    boolean inAppPurchasesUnlocked=true;
    boolean iTunesUnlocked=true;
    boolean explicitContentUnlocked=true;
    boolean photoStreamUnlocked=true;
    boolean sharedStreamUnlocked=true;
    /**
     * Assigned in onStart before the first load starts, so it is set by the time either handler
     * runs. It is shown when a response's settingsApplied is anything but "1", and it is handed to
     * SettingsSaveTask on save.
     */
    RelativeLayout updateLayout=null;
    /**
     * Made visible only by checkStatusClick. Every path through both handlers, including their
     * catch blocks, hides it again.
     */
    ProgressBar progressBar=null;


    /**
     * Runs on the UI thread for each code sent by loadSettingsFromServer's worker: a numeric
     * server code, 200 for a null or code-less response, or 500 when the worker throws.
     * ResponseHandler.handleCode decides whether the response is used; when it returns false, only
     * the progress bar is hidden.
     */
    private Handler settingsHandler = new Handler() {
        // Overwritten on every message, so it holds only the latest result of handleCode.
        boolean handled=false;
        public void handleMessage(Message message) {
            try {
                DebugLog.log("[Restrictions_PAge] inside handleMessage() "+AppConfig.restrictionsJson);
                DebugLog.log("code is :"+message.what);


                handled= ResponseHandler.handleCode(Restrictions_PAge.this,message.what);
                if(handled) {
                    // Null when every fetch attempt failed. The settingsApplied check is then
                    // skipped, but applyRestrictionIcons still runs and does nothing on null.
                    if (AppConfig.restrictionsJson != null){


                        if(AppConfig.restrictionsJson.has("settingsApplied")) {
                                String value=AppConfig.restrictionsJson.getString("settingsApplied");
                                // Only the text "1" hides updateLayout; any other value, such as
                                // "0", shows it.
                                if(value.equalsIgnoreCase("1")) {
                                    updateLayout.setVisibility(View.GONE);
                                }else {
                                    updateLayout.setVisibility(View.VISIBLE);
                                }
                        }else {
                            // A response without settingsApplied leaves updateLayout's visibility
                            // unchanged.
                            ErrorReporter.getInstance(MyApplication.getAppContext())
                                    .log("[YoutubeFilterSettingScreen] inside handleMessage() keyword is missing settingsApplied");

                        }}
                    // Paints lock icons from the freshly fetched AppConfig.restrictionsJson. This
                    // is the only place a load reaches the rows.
                    applyRestrictionIcons();
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                }else {
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                }

                DebugLog.log("[Restrictions_PAge] inside handleMessage() end");

            } catch (Exception ex) {
                // Any failure while reading the response still hides the progress bar, so the
                // screen does not stay in its busy state.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).log(ex.toString() +
                        "\r\n[Restrictions_PAge]: Exception occured inside Handler");
            }

        }
    };
    /**
     * Handles the status check started by checkStatusClick, with the same codes as
     * settingsHandler. Unlike settingsHandler, it reads AppConfig.settingsCheckJson and touches
     * only the progress bar and updateLayout, never the row icons or the restrictions data.
     */
    private Handler settingsCheckHandler = new Handler() {
        boolean handled=false;
        public void handleMessage(Message message) {
            try {

                DebugLog.log("[Restrictions_PAge] inside settings_check_Handler handleMessage() "+AppConfig.settingsCheckJson);
                DebugLog.log("code is :"+message.what);
                handled= ResponseHandler.handleCode(Restrictions_PAge.this,message.what);
                if(handled) {
                    // Hidden here before the JSON is read, whereas settingsHandler hides it only
                    // after painting the icons.
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }

                    if (AppConfig.settingsCheckJson != null){
                        if(AppConfig.settingsCheckJson.has("settingsApplied")) {
                            String value=AppConfig.settingsCheckJson.getString("settingsApplied");
                            if(value.equalsIgnoreCase("1")) {
                                updateLayout.setVisibility(View.GONE);
                            }else {
                                updateLayout.setVisibility(View.VISIBLE);
                            }
                        }else {
                            ErrorReporter.getInstance(MyApplication.getAppContext())
                                    .log("[YoutubeFilterSettingScreen] inside handleMessage() keyword is missing settingsApplied");

                        }}}else {
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                }

                DebugLog.log("[Restrictions_PAge] inside settings_check_Handler handleMessage() end");

            } catch (Exception ex) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).log(ex.toString() +
                        "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }

        }
    };

    /**
     * Gives every row an ALLOWED entry. It creates AppConfig.restrictionsJson if it is null and
     * puts a fresh "restrictions" array into it, replacing any array already there while keeping
     * the object's other keys. Callers use it when the server sent no entries, so that row taps
     * have entries to edit.
     */
    private void initDefaultRestrictions(){
        try {

            if(AppConfig.restrictionsJson ==null) {
                AppConfig.restrictionsJson =new JSONObject();
            }
            // Nine entries, one per toggleable row, each with a display name, the restrictionKey
            // the rows match on, and status ALLOWED.
            JSONObject defValues=new JSONObject("{\"restrictions\":[{\"name\":\"Block Safari\",\"restrictionKey\":\"allowSafari\",\"status\":\"ALLOWED\"},{\"name\":\"Block InApp Purchases\",\"restrictionKey\":\"allowInAppPurchases\",\"status\":\"ALLOWED\"},{\"name\":\"Hide All Downloaded Apps\",\"restrictionKey\":\"ratingApps\",\"status\":\"ALLOWED\"},{\"name\":\"Block Camera\",\"restrictionKey\":\"allowCamera\",\"status\":\"ALLOWED\"},{\"name\":\"Block App Installations\",\"restrictionKey\":\"allowAppInstallation\",\"status\":\"ALLOWED\"},{\"name\":\"Block iTunes Store\",\"restrictionKey\":\"allowiTunes\",\"status\":\"ALLOWED\"},{\"name\":\"Block Explicit Content from iTunes\",\"restrictionKey\":\"allowExplicitContent\",\"status\":\"ALLOWED\"},{\"name\":\"Block Photostream\",\"restrictionKey\":\"allowPhotoStream\",\"status\":\"ALLOWED\"},{\"name\":\"Block Photostream sharing\",\"restrictionKey\":\"allowSharedStream\",\"status\":\"ALLOWED\"}]}");
            DebugLog.log("[Restrictions_PAge] inside initialieDefaultValues() "+defValues);
            DebugLog.log("[Restrictions_PAge] inside initialieDefaultValues() "+defValues.getJSONArray("restrictions").getJSONObject(0).toString());
            // put replaces the existing "restrictions" value, so a caller still holding the old
            // array object keeps reading that old one.
            AppConfig.restrictionsJson.put("restrictions",defValues.getJSONArray("restrictions"));
            DebugLog.log("[Restrictions_PAge] inside initialieDefaultValues() MpcUtil.PARENT_APP_RESTRICTIONS_"+AppConfig.restrictionsJson.toString());
        }catch (Exception ex){
            ErrorReporter.getInstance(this).log("[Restrictions_PAge] inside initialieDefaultValues() " +
                    "Exception is :" + ex.toString());
        }

    }

    /**
     * Blocking network call, run only on the worker thread of loadSettingsFromServer. It reloads
     * the stored account, builds the settings URL from the device and license ids, and tries up to
     * AppConfig.maxRetries times until a non-null response arrives.
     */
    private JSONObject fetchSettingsFromServer() {
        JSONObject json = null;
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[Restrictions_PAge]: inside Restrictions_PAge sendRequestToServer");
            // Reloaded from preferences on each call. The URL below uses AppConfig.deviceId and
            // AppConfig.licenseId, not this account object.
            AppConfig.accountData = PreferenceStore.loadAccount(context);
            String url= AppConfig.getServerUrl(MyApplication.getAppContext())+"/secure/settings/get?&productName=secureteen&deviceId="+AppConfig.deviceId
                    +"&licenseId="+AppConfig.licenseId+"&resellerId=careteen&settingType=RESTRICTIONS";

            ErrorReporter.getInstance(getApplicationContext()).log("[SignUPINActivity]: inside Restrictions_PAge" +url);
            // Each attempt overwrites AppConfig.restrictionsJson, so if all attempts fail it ends
            // up null and any in-memory edits are gone. With maxRetries at 3 and responses null,
            // null, object, the loop stops on the third try. If maxRetries is zero or less, the
            // body never runs and the previous value is returned.
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.restrictionsJson = ServerClient.requestJson(context, url);
                DebugLog.log("[Restrictions_PAge] inside Restrictions_PAge() responce from server " +AppConfig.restrictionsJson);
                if (AppConfig.restrictionsJson != null) {
                    break;
                }
            }
            // Returns null if an exception is thrown before this line, even when an attempt had
            // already set the shared field.
            json = AppConfig.restrictionsJson;
        } catch (Exception ex) {
            ErrorReporter.getInstance(getApplicationContext()).log(ex.toString() +
                    "\r\n[Restrictions_PAge]: Exception occured inside sendForgotPasswordRequestToServer");
        }
        return json;
    }

    /**
     * Same request pattern as fetchSettingsFromServer, but against the status endpoint, and it
     * writes AppConfig.settingsCheckJson instead. It is run only from the worker of
     * checkSettingsFromServer.
     */
    private JSONObject fetchSettingsStatusFromServer() {
        JSONObject json = null;
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[Restrictions_PAge]: inside Restrictions_PAge sendRequestToServerToCheckSettings");
            AppConfig.accountData = PreferenceStore.loadAccount(context);
            String url= AppConfig.getServerUrl(MyApplication.getAppContext())+"/secure/settings/status/get?&productName=secureteen&deviceId="+AppConfig.deviceId
                    +"&licenseId="+AppConfig.licenseId+"&resellerId=careteen&settingType=RESTRICTIONS";

            ErrorReporter.getInstance(getApplicationContext()).log("[SignUPINActivity]: inside Restrictions_PAge" +url);
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.settingsCheckJson = ServerClient.requestJson(context, url);
                DebugLog.log("[Restrictions_PAge] inside Restrictions_PAge()sendRequestToServerToCheckSettings  responce from server " +AppConfig.settingsCheckJson);
                if (AppConfig.settingsCheckJson != null) {
                    break;
                }
            }
            json = AppConfig.settingsCheckJson;
        } catch (Exception ex) {
            ErrorReporter.getInstance(getApplicationContext()).log(ex.toString() +
                    "\r\n[Restrictions_PAge]: Exception occured inside sendRequestToServerToCheckSettings");
        }
        return json;
    }
    /**
     * Only ever sets rows to the locked icon, and their row flags to match. Rows not BLOCKED keep
     * whatever icon they have, which is the unlocked one set in onCreate. Keys are compared
     * case-insensitively, and unknown keys are ignored.
     */
    private void applyRestrictionIcons(){
        try {
            if (AppConfig.restrictionsJson != null){
                if(AppConfig.restrictionsJson.has("restrictions")){
                    JSONArray restrictionsArray=AppConfig.restrictionsJson.getJSONArray
                            ("restrictions");
                    // The defaults are all ALLOWED, and the loop below still reads the local array
                    // taken before they were put, so no icon changes on this pass either way.
                    if(restrictionsArray.length()==0){
                        initDefaultRestrictions();
                    }
                    // An entry without restrictionKey or status makes getString throw, which skips
                    // the remaining entries. Icons already locked for earlier entries stay locked.
                    for(int i=0;i<restrictionsArray.length();i++){
                        String key=restrictionsArray.getJSONObject(i).getString("restrictionKey");
                        String state=restrictionsArray.getJSONObject(i).getString("status");
                        // The checks are independent ifs, so each key can match at most one row.
                        // If a row's key appears in several entries, the row is locked when any of
                        // those entries is BLOCKED.
                        if(key.equalsIgnoreCase("ratingApps")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                ratingAppsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                ratingAppsUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowSafari")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                safariText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                safariUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowCamera")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                cameraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                cameraUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowAppInstallation")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                appInstallationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                appInstallationUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowInAppPurchases")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                inAppPurchasesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                inAppPurchasesUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowiTunes")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                iTunesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                iTunesUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowExplicitContent")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                explicitContentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                explicitContentUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowPhotoStream")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                photoStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                photoStreamUnlocked = false;

                            }
                        }
                        if(key.equalsIgnoreCase("allowSharedStream")) {
                            if(state.equalsIgnoreCase("BLOCKED")) {
                                sharedStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                sharedStreamUnlocked = false;

                            }
                        }
                        }
                }else {
                    // With no "restrictions" key at all, defaults are put so that later taps have
                    // entries to edit, and every icon stays unlocked.
                    ErrorReporter.getInstance(this).log("[Restrictions_PAge] inside setData() restrictions key is missing ");
                    initDefaultRestrictions();
                }}
        }catch (Exception ex){
            ErrorReporter.getInstance(this).log("[Restrictions_PAge] inside setData() " +
                    "Exception is :" + ex.toString());
        }

    }
    /**
     * Click handler for the status check. It empties AppConfig.settingsCheckJson, shows the
     * progress bar and starts the worker; settingsCheckHandler hides the bar when the answer comes
     * back.
     */
    public void checkStatusClick(View v){
        try {
            AppConfig.settingsCheckJson =new JSONObject();
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
            checkSettingsFromServer();


        }catch (Exception ex){
            ErrorReporter.getInstance(MyApplication.getAppContext())
                    .log("[Restrictions_PAge] inside checkStatusClick() Exception is :" + ex.toString());
        }
    }
    public void checkSettingsFromServer() {
        try {
            DebugLog.log("[Restrictions_PAge] inside checkSettingsFromServer() ");
            // The request runs on a worker thread and reports back only through
            // settingsCheckHandler. A non-numeric "code" makes parseInt throw into the catch
            // below, which sends 500 so the handler hides the progress bar.
            new Thread() {
                public void run() {
                    try {
                        JSONObject json = fetchSettingsStatusFromServer();
                        if (json!= null) {
                            if (!json.isNull("code")) {
                                // Read as text, so a code sent as the string "100" and as the
                                // number 100 compare the same way before it is parsed for the
                                // message.
                                String responseCode=json.get("code").toString();
                                AnalyticsTracker.showToast(Restrictions_PAge.this.getApplicationContext(),"Server Response "+responseCode);
                                // Both branches send the same code; code 100 only adds a log line
                                // with the full response.
                                if (responseCode.equalsIgnoreCase("100")){
                                    settingsCheckHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).log("[ Restrictions_PAge]: :" + json);
                                }else {settingsCheckHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(Restrictions_PAge.this.getApplicationContext())
                                        .log("Inside Restrictions_PAge checkSettingsFromServer code object not found ");
                                // The handler's reaction to this 200 depends entirely on
                                // ResponseHandler.handleCode, exactly as for a real server code.
                                settingsCheckHandler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(Restrictions_PAge.this.getApplicationContext())
                                    .log("Inside Restrictions_PAge checkSettingsFromServer json object is null");
                            settingsCheckHandler.sendEmptyMessage(200);
                        }
                    }catch (Exception ex){
                        settingsCheckHandler.sendEmptyMessage(500);
                    }
                }
            }.start();

        }catch (Exception ex){
            ErrorReporter.getInstance(MyApplication.getAppContext())
                    .log("[Restrictions_PAge] inside getLicenseDetailsFromServer() Exception is :" + ex.toString());
        }
    }
    /**
     * Called only from onStart. Nothing here shows the progress bar, so a load runs without it
     * unless a status check has already shown it.
     */
    public void loadSettingsFromServer() {
        try {
            DebugLog.log("[Restrictions_PAge] inside getLicenseDetailsFromServer() ");
            // Same pattern as checkSettingsFromServer. The handler receives the numeric "code"
            // from the response, or 200 when the response is null or has no code. A non-numeric
            // code goes to the catch, which sends 500.
            new Thread() {
                public void run() {
                    try {
                        // fetchSettingsFromServer has already stored the response in
                        // AppConfig.restrictionsJson, which is what settingsHandler reads. Here
                        // json is used only for its code.
                        JSONObject json = fetchSettingsFromServer();
                        if (json!= null) {
                            if (!json.isNull("code")) {
                                if (json.get("code").toString().equalsIgnoreCase("100")){
                                    settingsHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).log("[Forgot Restrictions_PAge]: Email Sent Successfully on id :" + json);
                                }else {settingsHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(Restrictions_PAge.this.getApplicationContext())
                                        .log("Inside Restrictions_PAge code object not found ");
                                settingsHandler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(Restrictions_PAge.this.getApplicationContext())
                                    .log("Inside Restrictions_PAge json object is null");
                            settingsHandler.sendEmptyMessage(200);
                        }
                    }catch (Exception ex){
                        // Views belong to the UI thread: the handler hides the progress bar.
                        settingsHandler.sendEmptyMessage(500);
                    }
                }
            }.start();


        }catch (Exception ex){
            ErrorReporter.getInstance(MyApplication.getAppContext())
                    .log("[Restrictions_PAge] inside getLicenseDetailsFromServer() Exception is :" + ex.toString());
        }
    }

    /**
     * Shown when leaving with hasUnsavedChanges set. The positive button only sets result code 1,
     * and the dialog closes, leaving the screen open with its edits and the flag intact. The
     * negative button clears the static flag and finishes, and the edits stay in
     * AppConfig.restrictionsJson until the next load replaces them.
     */
    public void showUnsavedChangesDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.introductory_alert_box_btn_title))
                .setMessage(getResources().getString(R.string.introductory_alert_box_btn_message))
                .setPositiveButton(getResources().getString(R.string.introductory_alert_box_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //if user  want to continue in edit mode
                        setResult(1);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //user wants to Discard Changes
                        hasUnsavedChanges = false;
                        finish();

                    }
                }).show();
    }


    /**
     * Same rule as the back button wired in onCreate: leave directly only when no edit is pending.
     */
    @Override
    public void onBackPressed() {
        if(hasUnsavedChanges) {
            showUnsavedChangesDialog();
        }else{
            finish();
        }
    }
    /**
     * Builds the screen: binds the views, sets every toggleable row to the unlocked icon, and
     * wires the back, help and row click handlers. Loading is left to onStart, and any exception
     * here is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DebugLog.log("[Restrictions_PAge] START onCreate() ");
            setContentView(R.layout.activity_restrictions__page);
            //toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ImageView back_button = (ImageView) findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasUnsavedChanges) {
                        showUnsavedChangesDialog();
                    } else {
                        finish();
                    }
                }
            });
            ImageView reload_button = (ImageView) findViewById(R.id.reload_button);
            reload_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // AppConfig.helpSourceScreen is set before the start, so it already holds
                    // "restrictions_settings" when Help_Page is created.
                    AppConfig.helpSourceScreen="restrictions_settings";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            //Apply Changes button
            syncNowButton = (TextView) findViewById(R.id.synchnow);
            //links textview
            ratingAppsText = (TextView) findViewById(R.id.text1);
            safariText = (TextView) findViewById(R.id.text2);
            cameraText = (TextView) findViewById(R.id.text3);
            allowedContentHeader = (TextView) findViewById(R.id.text4);
            appInstallationText = (TextView) findViewById(R.id.text5);
            inAppPurchasesText = (TextView) findViewById(R.id.text6);
            storeHeader = (TextView) findViewById(R.id.text7);
            iTunesText = (TextView) findViewById(R.id.text8);
            explicitContentText = (TextView) findViewById(R.id.text9);
            sharingHeader = (TextView) findViewById(R.id.text10);
            photoStreamText = (TextView) findViewById(R.id.text11);
            sharedStreamText = (TextView) findViewById(R.id.text12);

            // Every toggleable row starts unlocked, matching its flag's default of true.
            // settingsHandler later locks the rows the server reports as BLOCKED.
            ratingAppsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            safariText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            cameraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            appInstallationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            inAppPurchasesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            iTunesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            explicitContentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            photoStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
            sharedStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);

            ratingAppsText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);

                            // Static, so the flag is shared by every instance of this screen. It
                            // is cleared by a save or the discard button.
                            hasUnsavedChanges = true;
                            // The row flag starts true like the unlocked icon, and a row loaded
                            // as BLOCKED starts false, so each tap flips what the row shows.
                            if (ratingAppsUnlocked) {

                                ratingAppsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                                ratingAppsUnlocked = false;
                                // Writes the new state into AppConfig.restrictionsJson, the object
                                // saveChanges sends. If that object is null, the icon and flag
                                // still change but nothing is recorded for this row.
                                updateRestrictionStatus("ratingApps","BLOCKED");
                            } else {
                                ratingAppsUnlocked = true;
                                ratingAppsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                                updateRestrictionStatus("ratingApps","ALLOWED");
                            }
                        }
                    }
            );
            safariText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);

                    hasUnsavedChanges = true;
                    if (safariUnlocked) {
                        safariText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        safariUnlocked = false;
                        updateRestrictionStatus("allowSafari","BLOCKED");
                    } else {
                        safariUnlocked = true;
                        safariText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowSafari","ALLOWED");
                    }
                }
            });
            // Same toggle as ratingAppsText, but with the "allowCamera" key. The rows that follow
            // repeat it, each with its own view, flag and key.
            cameraText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);

                    hasUnsavedChanges = true;
                    if (cameraUnlocked) {
                        cameraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        cameraUnlocked = false;
                        updateRestrictionStatus("allowCamera","BLOCKED");
                    } else {
                        cameraUnlocked = true;
                        cameraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowCamera","ALLOWED");
                    }
                }
            });
            // Tapping a header does nothing: no color change, no flag and no edit.
            allowedContentHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            appInstallationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);

                    hasUnsavedChanges = true;
                    if (appInstallationUnlocked) {
                        appInstallationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        appInstallationUnlocked = false;
                        updateRestrictionStatus("allowAppInstallation","BLOCKED");
                    } else {
                        appInstallationUnlocked = true;
                        appInstallationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowAppInstallation","ALLOWED");
                    }
                }
            });
            inAppPurchasesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);

                    hasUnsavedChanges = true;
                    if (inAppPurchasesUnlocked) {
                        inAppPurchasesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        inAppPurchasesUnlocked = false;
                        updateRestrictionStatus("allowInAppPurchases","BLOCKED");
                    } else {
                        inAppPurchasesUnlocked = true;
                        inAppPurchasesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowInAppPurchases","ALLOWED");
                    }
                }
            });
            storeHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            iTunesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);
                    hasUnsavedChanges = true;
                    if (iTunesUnlocked) {
                        iTunesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        iTunesUnlocked = false;
                        updateRestrictionStatus("allowiTunes","BLOCKED");
                    } else {
                        iTunesUnlocked = true;
                        iTunesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowiTunes","ALLOWED");
                    }
                }
            });
            explicitContentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);
                    hasUnsavedChanges = true;
                    if (explicitContentUnlocked) {
                        explicitContentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        explicitContentUnlocked = false;
                        updateRestrictionStatus("allowExplicitContent","BLOCKED");
                    } else {
                        explicitContentUnlocked = true;
                        explicitContentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowExplicitContent","ALLOWED");
                    }
                }
            });
            sharingHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            photoStreamText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);
                    hasUnsavedChanges = true;
                    if (photoStreamUnlocked) {
                        photoStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        photoStreamUnlocked = false;
                        updateRestrictionStatus("allowPhotoStream","BLOCKED");
                    } else {
                        photoStreamUnlocked = true;
                        photoStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowPhotoStream","ALLOWED");
                    }
                }
            });
            sharedStreamText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.applyColor(Restrictions_PAge.this,syncNowButton,R.color.TopeBar);

                    hasUnsavedChanges = true;
                    if (sharedStreamUnlocked) {
                        sharedStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.locked, 0);
                        sharedStreamUnlocked = false;
                        updateRestrictionStatus("allowSharedStream","BLOCKED");
                    } else {
                        sharedStreamUnlocked = true;
                        sharedStreamText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unlocked, 0);
                        updateRestrictionStatus("allowSharedStream","ALLOWED");
                    }
                }
            });
            // License state "yes" gives the save button a different role. Its text becomes the
            // basic_rules_button_text HTML, its drawables are removed and its padding is reset,
            // and saveChanges then opens UpgradeLicenceActivity instead of saving.
            if(PreferenceStore.getLicenseState(getApplicationContext()).equalsIgnoreCase("yes")){
                syncNowButton.setText(Html.fromHtml(getString(R.string.basic_rules_button_text)));
                syncNowButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                syncNowButton.setPadding((int) getResources().getDimension(R.dimen._2sdp), (int)getResources().getDimension(R.dimen._10sdp),
                        (int)getResources().getDimension(R.dimen._2sdp), (int)getResources().getDimension(R.dimen._10sdp));
            }

            DebugLog.log("[Restrictions_PAge] END onCreate() ");

        }catch (Exception ex){
            ErrorReporter.getInstance(appContext).log("[Restrictions_PAge] inside onCreate() " +
                    "Exception is :" + ex.toString());
        }
    }

    protected void onStart() {
        super.onStart();
        // Loads on the first start, and on a later one (e.g. back from Help_Page) only without
        // unsaved edits: the fetch replaces AppConfig.restrictionsJson, which holds them.
        if (updateLayout == null || !hasUnsavedChanges) {
            // Looked up here rather than in onCreate, which also lets a null value mark the first
            // start for the check above.
            updateLayout = (RelativeLayout) findViewById(R.id.setting_update_rv);
            // Hidden before every load; settingsHandler shows it again only if the response's
            // settingsApplied is not "1".
            updateLayout.setVisibility(View.GONE);
            loadSettingsFromServer();
        }

    }


    /**
     * Save button handler. With license state "yes" it only opens UpgradeLicenceActivity.
     * Otherwise it needs a connection and a non-null AppConfig.restrictionsJson. The whole object,
     * not just the "restrictions" array, is serialized, passed through AppConfig.encodeSettings
     * and handed to a SettingsSaveTask of type "RESTRICTIONS".
     */
    public void saveChanges(View view) {
        try {
            DebugLog.log("[Restrictions_PAge] inside saveChanges() ");
            if(PreferenceStore.getLicenseState(getApplicationContext()).equalsIgnoreCase("yes")){
                Intent myIntent = new Intent(getApplicationContext(),UpgradeLicenceActivity.class);
                startActivity(myIntent);

            }else {
                if (NetworkUtils.isOnline(this)) {
                    if (AppConfig.restrictionsJson != null) {

                        AppConfig.applyColor(Restrictions_PAge.this,syncNowButton, R.color.grey);
                        // Cleared as soon as the task is started, before its outcome is known, so
                        // leaving the screen and the reload in onStart are no longer held back.
                        hasUnsavedChanges = false;
                        DebugLog.log("[Restrictions_PAge] inside saveChanges() " + AppConfig.restrictionsJson);
                        String plainJsonString = AppConfig.restrictionsJson.toString();
                        DebugLog.log("[Restrictions_PAge] inside saveChanges() " + plainJsonString.trim().toString());
                        DebugLog.log("[Restrictions_PAge] inside saveChanges() " +
                                AppConfig.encodeSettings(plainJsonString.trim().toString()));
                        SettingsSaveTask saveTask = new SettingsSaveTask
                                (this, "RESTRICTIONS", AppConfig.encodeSettings(plainJsonString));
                        saveTask.configure(true, updateLayout);
                        saveTask.execute();

                    } else {
                        // With no data to send, the flag and the button color stay as they were.
                        DebugLog.log("[Restrictions_PAge] inside saveChanges() null");
                    }

                } else {
                    // Offline: nothing is sent and hasUnsavedChanges stays set.
                    showAlert(
                            getResources().getString(R.string.device_register_activity_alert_box_title),
                            getResources().getString(R.string.connection_error_message)
                    );
                }
            }

        }catch (Exception ex){
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Restrictions_PAge] inside saveChanges() Exception is :" + ex.toString());
        }
    }

    /**
     * Sets status to newState on every entry whose restrictionKey equals key, ignoring case,
     * directly in AppConfig.restrictionsJson. Nothing happens when the object is null or lacks
     * "restrictions".
     */
    private void updateRestrictionStatus(String key,String newState){
        try {
            if (AppConfig.restrictionsJson != null){
                if(AppConfig.restrictionsJson.has("restrictions")) {
                    // Unlike applyRestrictionIcons, the loop re-reads the array on every step, so
                    // after defaults are put it walks the nine new entries. For example, tapping
                    // the camera row on an empty list puts the defaults and then sets entry 3,
                    // "allowCamera", to BLOCKED.
                    if(AppConfig.restrictionsJson.getJSONArray("restrictions").length()==0){
                        initDefaultRestrictions();
                    }
                    for (int i = 0; i < AppConfig.restrictionsJson.getJSONArray("restrictions").length(); i++) {
                        String keyToMatch=
                                AppConfig.restrictionsJson.getJSONArray("restrictions")
                                        .getJSONObject(i).getString("restrictionKey");
                        String state=
                                AppConfig.restrictionsJson.getJSONArray("restrictions")
                                        .getJSONObject(i).getString("status");
                        DebugLog.log("[Restrictions_PAge] inside resetNewValues() key"+keyToMatch);
                        DebugLog.log("[Restrictions_PAge] inside resetNewValues() keyToMatch"+key);
                        DebugLog.log("[Restrictions_PAge] inside resetNewValues() state"+state);
                        DebugLog.log("[Restrictions_PAge] inside resetNewValues() newState"+newState);
                        // The loop does not stop at a match, so duplicate entries for one key all
                        // receive the new state.
                        if(keyToMatch.equalsIgnoreCase(key)){
                            DebugLog.log("[Restrictions_PAge] inside resetNewValues() key matched updating values ");
                            AppConfig.restrictionsJson.getJSONArray("restrictions").getJSONObject
                                    (i).put("status",newState);
                            DebugLog.log("[Restrictions_PAge] inside resetNewValues() updated status  "+AppConfig.restrictionsJson.getJSONArray("restrictions")
                                    .getJSONObject(i).getString("status"));
                        }
                    }
                        }
            }
        }catch (Exception ex){
            ErrorReporter.getInstance(this).log("[Restrictions_PAge] inside resetNewValues() " +
                    "Exception is :" + ex.toString());
        }

    }
    /**
     * Plain message dialog; its only button closes it and does nothing else.
     */
    public void showAlert(String title,String msg){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
