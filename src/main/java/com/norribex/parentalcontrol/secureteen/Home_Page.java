/*
 * Shows the parent's dashboard: on start it fetches the account's license and device data from the
 * server on a background thread, then lists the devices. The worker thread stores the reply in the
 * shared AppConfig.serverResponse and posts only a result code to responseHandler on the main
 * thread. On success the handler calls setDataInList, which parses that stored reply with
 * parseLicenseData, saves license fields to AppConfig and PreferenceStore, publishes the result in
 * MyApplication.deviceList, and may route to the child picker, child creation or the
 * expired-license screen. While a fetch runs, the window ignores touches until the handler or an
 * error path clears the flag.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Example;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.adapter.DeviceListAdapter2;
import com.norribex.parentalcontrol.secureteen.edit.CreateNewSubUserParentForNewDeviceActivity;
import com.norribex.parentalcontrol.secureteen.edit.Select_Child_Page;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard activity
 * Dashboard will display the registered devices to the parent.
 */
public class Home_Page extends BaseActivity {

    /**
     * Read by changeFaqIconStatus2. When true the FAQ icon shows and the reload button hides; when
     * false the plan and license status decide the reload button.
     */
    public static boolean helpButtonEnabled = true;
    /**
     * Single-column list of the licence's devices. It gets its layout manager and adapter only in
     * setDataInList, after a successful fetch.
     */
    RecyclerView deviceListView;
    Context context = this;
    MyApplication app;
    /**
     * Starts as null and is null-checked before every use, because onCreate may fail before it is
     * assigned.
     */
    ProgressBar progressBar = null;
    /**
     * These button views are static so that the static changeFaqIconStatus2 can reach them. Each
     * onCreate replaces them with the newest activity's views, and they stay null until the first
     * onCreate runs.
     */
    static ImageView addButton;
    static ImageView faqButton;
    static ImageView reloadButton;

    /**
     * The whole setup runs in one try block. If a lookup or listener fails, the error is reported
     * and the activity stays open with whatever was set up before the failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Home_Page] START onCreate() ");
            setContentView(R.layout.activity_home__page);
            DebugLog.log("[Home_Page] START onCreate() after view ");
            app = null;
            // Arms the one-time fetch in onStart. onPause and the navigation handlers clear this
            // flag again, so within this class only the first start after creation loads data.
            AppConfig.isHomeVisible = true;
            Toolbar toolbar = findViewById(R.id.toolbar);
            deviceListView = (RecyclerView) findViewById(R.id.register_device_list);
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);

            // Kept so the click handler and checkAndLaunchActivity can tell whether setup got this
            // far before reading the device list.
            app = (MyApplication) getApplicationContext();
            addButton =  findViewById(R.id.fab);
            faqButton =  findViewById(R.id.faq_button);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Resets the shared picker state before each add flow, so names and ids from a
                    // previous visit never leak into Select_Child_Page.
                    CreateNewSubUserParentForNewDeviceActivity.lastEnteredName = "";
                    AppConfig.childIdMap = null;
                    AppConfig.childNameList = null;
                    AppConfig.childIdMap = new HashMap<>();
                    AppConfig.childNameList = new ArrayList<>();
                    AppConfig.isHomeVisible = false;
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_home_screen_add_new));

                    if (app != null) {
                        if (MyApplication.deviceList != null) {
                            // Only the first licence is consulted. An empty licence list makes
                            // get(0) throw inside the click handler.
                            List<User> users = MyApplication.deviceList.getLicenses().get(0).getUsers();
                            List<?> devices = app.deviceList.getLicenses().get(0).getDevices();
                            // With no children yet there is nothing to pick, so the flow goes
                            // straight to creating one.
                            if (users.size() == 0) {
                                startActivity(new Intent(getApplicationContext(), CreateNewSubUserParentForNewDeviceActivity.class));
                                DebugLog.log("[Home_Page] fb inside onClick() ");
                            } else {
                                // Builds the picker list as a header, then each child name, then
                                // an add-new entry. For users Ann and Ben it becomes
                                // [select_child, Ann, Ben, addnewchild], and childIdMap maps Ann
                                // and Ben to their sub-user ids. Two children with the same name
                                // add two list rows, but the map keeps only the last id.
                                AppConfig.childNameList.add(MyApplication.getAppContext().getResources().getString(R.string.select_child));
                                for (User user : users) {
                                    DebugLog.log("[Home_List_Adapter] inside onClick() users " + user.getUserName());
                                    AppConfig.childNameList.add(user.getUserName());
                                    AppConfig.childIdMap.put(user.getUserName(), user.getSubUserId());
                                }
                                AppConfig.childNameList.add(getApplicationContext().getResources().getString(R.string.addnewchild));

                                startActivity(new Intent(getApplicationContext(), Select_Child_Page.class));
                                DebugLog.log("[Home_Page] fb inside onClick() ");
                            }
                        } else {
                            // Without loaded device data, for example before any successful fetch,
                            // the add flow falls back to child creation.
                            startActivity(new Intent(getApplicationContext(), CreateNewSubUserParentForNewDeviceActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getApplicationContext(), CreateNewSubUserParentForNewDeviceActivity.class));
                    }

                }
            });

            reloadButton =  findViewById(R.id.reload_button);

            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared before leaving, so that returning here does not trigger another
                    // server fetch from onStart.
                    AppConfig.isHomeVisible = false;
                    startActivity(new Intent(getApplicationContext(), FAQs_Page.class));
                    startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
                    DebugLog.log("[Home_Page] fb inside onClick() ");

                }
            });
            DebugLog.log("[Home_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Home_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // --- Clear the activity visible status ----
        try {
            // Clearing the flag means a later onStart, after returning from another screen, skips
            // the server fetch unless the flag is set again.
            AppConfig.isHomeVisible = false;
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[Home_Page] inside onPause() Exception is :" + e.toString());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // --- Track the screen view ---
        AnalyticsTracker.trackScreen(this, getResources().getString(R.string.Home_screen));
        // AppConfig.refreshSession runs on every start, before the visibility check that gates the
        // network load.
        PreferenceStore.getLicensePlan(this);
        AppConfig.refreshSession(this);
        if (AppConfig.isHomeVisible){
            getLicenseDetailsFromServer2();
        }

    }


    /**
     * Runs on the main thread and receives the server result code as msg.what from the worker
     * thread in getLicenseDetailsFromServer2. The response body itself is read from
     * AppConfig.serverResponse, not from the message.
     */
    private Handler responseHandler = new Handler() {
        boolean success = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                DebugLog.log("[Home_Page] inside handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + msg.what);
                // ResponseHandler decides which codes count as success. Only then is the stored
                // response parsed and shown. Either way the spinner is hidden.
                success = ResponseHandler.handleCode(Home_Page.this, msg.what);
                if (success) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    setDataInList();
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Undoes the touch block set before the fetch started, so the screen responds
                // again whatever the outcome.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // On API 26 and above the service is started through AppConfig.startSecureService.
                // Older versions start SecureSecondService directly with startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppConfig.startSecureService(false);
                } else {
                    startService(new Intent(getApplicationContext(), SecureSecondService.class));

                }
                DebugLog.log("[Home_Page] inside handleMessage() end starting service");
            } catch (Exception e) {
                // Even on failure the spinner is hidden and touches are restored, so the screen is
                // not left frozen.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                /*** Error Reporting ***/
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n" + "[SignUPINActivity]: Exception occured inside Handler");
            }
        }
    };

    /**
     * Runs on the worker thread. It builds the info request from the stored user name and this
     * device's unique id, then tries up to AppConfig.retryCount times and stops at the first
     * non-null reply. With a retryCount of 3 and a null first reply, a second good reply ends the
     * loop after two calls.
     */
    private JSONObject sendRequestToServer4() {
        JSONObject json = null;
        try {
            Context c = MyApplication.getAppContext();
            DebugLog.log("[Home_Page]: inside sendRequestToServer");
            // Refreshes the shared user name from preferences before it is put into the query
            // string.
            AppConfig.userName = PreferenceStore.getUserName(c);
            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/info/get/new?userName=" + AppConfig.userName + "&resellerId=careteen&deviceUniqueID=" + AppConfig.getDeviceUniqueId(getApplicationContext());
            ErrorReporter.getInstance(getApplicationContext()).report("[Home_Page]: inside sendRequestToServer" + url);

            for (int i = 0; i < AppConfig.retryCount; i++) {
                // Each attempt overwrites the shared AppConfig.serverResponse. parseLicenseData
                // later reads this field rather than the returned value.
                AppConfig.serverResponse = ServerClient.getJson(c, url);
                DebugLog.log("[Home_Page] inside sendRequestToServer() responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null) {
                    break;
                }
            }
            // If retryCount is 0, no request is made and whatever AppConfig.serverResponse held
            // before is returned.
            json = AppConfig.serverResponse;

        } catch (Exception e) {
            /*** Error Reporting ***/
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n" + "[SignUPINActivity]: Exception occured inside sendRequestToServer");
            AnalyticsTracker.trackEvent(MyApplication.getAppContext(), "Exception " + e.toString());

        }
        // On an exception this returns null, and the caller then sends code 200 to the handler.
        return json;
    }

    /**
     * Reads the stored server reply. It records the first licence's status, key, type and id in
     * AppConfig and PreferenceStore, chooses the SKU list, and then maps the whole reply to
     * Example with Gson. A null AppConfig.serverResponse throws before the try block, so callers
     * must catch it.
     */
    public Example parseLicenseData() {
        String jsonString = AppConfig.serverResponse.toString();
        try {
            JSONObject user = new JSONObject(jsonString);
            if (user.has("licenses")) {
                JSONArray licenses = user.getJSONArray("licenses");
                // Only licences[0] is inspected. With a null status nothing is stored and an error
                // is reported, but the Gson mapping below still runs.
                if (!licenses.getJSONObject(0).isNull("status")) {
                    String licenseStatus = licenses.getJSONObject(0).getString("status");
                    // A status of "new", in any case, is stored as ACTIVATED. It therefore passes
                    // the activation check below instead of opening the expired screen.
                    if (licenseStatus.equalsIgnoreCase("new")) {
                        DebugLog.log("[Home_Page] inside Data() licenseStatus from server " + licenseStatus);
                        DebugLog.log("[Home_Page] inside Data() converting to activated this code wirtten on 7-24-2019 on web team request " + licenseStatus);
                        licenseStatus = "ACTIVATED";
                    }
                    DebugLog.log("[Home_Page] inside handleMessage() licenseStatus " + licenseStatus);
                    AppConfig.licenseStatus = licenseStatus;
                    PreferenceStore.setLicenseStatus(this.getApplicationContext(), licenseStatus);
                    storeLicenseKey(licenses);
                    storeLicenseType(licenses);
                    storeLicenseId(licenses);
                    AppConfig.parseLicenses(licenses);
                    AppConfig.saveLicenses(MyApplication.getAppContext(), licenses);
                    // An EXPIRED status makes the reload button visible here, independent of
                    // changeFaqIconStatus2.
                    if (AppConfig.licenseStatus.equalsIgnoreCase("EXPIRED")) {
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                    // An active licence or a subscription keeps the dashboard open. Any other
                    // status, such as EXPIRED without a subscription, opens
                    // ExpiredLicenceActivityNew and finishes this activity, although the rest of
                    // this method still runs.
                    if (licenseStatus.equalsIgnoreCase("ACTIVATED") || PreferenceStore.isSubscribed(this)) {

                    } else {
                        startActivity(new Intent(getApplicationContext(), ExpiredLicenceActivityNew.class));
                        finish();
                    }

                    // Prefers the product list sent by the server. Without a "products" key, a
                    // built-in product list is passed to AppConfig.getSkuListIds instead, so a SKU
                    // list is always stored.
                    if (AppConfig.serverResponse.has("products")) {
                        String skuListIds = AppConfig.getSkuListIds(AppConfig.serverResponse.getJSONArray("products").toString());
                        DebugLog.log("[Home_Page] inside Data() skuListIds " + skuListIds);
                        PreferenceStore.setSkuListIds(MyApplication.getAppContext(), skuListIds);

                    } else {
                        String skuListIds = AppConfig.getSkuListIds("[{\"secureteenId\":359,\"playStoreSku\":\"com.norribex.parentalcontrol.secureteen.premium__1year_39\",\"appStoreId\":\"com.norribex.secureteen.one.year\",\"months\":12},{\"secureteenId\":348,\"playStoreSku\":\"com.norribex.parentalcontrol.secureteen.premium_1month\",\"appStoreId\":\"com.norribex.secureteen.one.month\",\"months\":1}]");
                        DebugLog.log("[Home_Page] inside Data() skuListIds " + skuListIds);
                        PreferenceStore.setSkuListIds(MyApplication.getAppContext(), skuListIds);
                        DebugLog.log("[Home_Page] inside Data() ");
                    }
                } else {
                    ErrorReporter.getInstance(this).report("[Home_Page] inside Data() license status ");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Gson gson = new Gson();
        Example example = gson.fromJson(jsonString, Example.class);
        return example;
    }

    /**
     * Starts the load. It shows the spinner and blocks touches on the window, then does the
     * network call on a new thread so the main thread is not held. Without a connection it only
     * shows an alert, and no touch block is set.
     */
    public void getLicenseDetailsFromServer2() {
        try {
            DebugLog.log("[Home_Page] inside getLicenseDetailsFromServer() ");
            if (NetworkUtils.isConnected(this.getApplicationContext())) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                /* Fetch the license details off the main thread */
                Thread thr = new Thread() {
                    public void run() {
                        try {
                            JSONObject jsonObject = sendRequestToServer4();
                            // Every path here posts a message so the handler can clean up. A
                            // present code is forwarded as msg.what, and a missing code or a null
                            // reply both post 200.
                            if (jsonObject != null) {
                                if (!jsonObject.isNull("code")) {
                                    String code = jsonObject.get("code").toString();
                                    AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + code);
                                    // Code 100 is forwarded like any other code, but the full
                                    // reply is also reported.
                                    if (code.equalsIgnoreCase("100")) {
                                        responseHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                        ErrorReporter.getInstance(getApplication()).report("[ Home_Page]:  :" + jsonObject);
                                    } else {
                                        responseHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                    }
                                } else {
                                    ErrorReporter.getInstance(getApplicationContext()).report("Inside  code object not found ");
                                    responseHandler.sendEmptyMessage(200);
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside  json object is null");
                                responseHandler.sendEmptyMessage(200);

                            }

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            });
                        }
                    }
                };

                thr.start();

            } else {
                showAlert(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
            }
        } catch (Exception e) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Home_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }




    /**
     * Static so adapters or other screens can call it without an instance. It uses the static
     * button views, so a call before any onCreate throws; the exception is caught and reported.
     */
    public static void changeFaqIconStatus2() {
        try {
            if (helpButtonEnabled) {
                faqButton.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.GONE);
                DebugLog.log("[Home_Page] inside onBindViewHolder() HOW_HELP_BUTTON=true");
            } else {
                DebugLog.log("[Home_Page] inside onBindViewHolder() HOW_HELP_BUTTON=false");
                faqButton.setVisibility(View.GONE);
                String currentPlan = PreferenceStore.getLicensePlan(MyApplication.getAppContext());
                // The plan name is matched case-insensitively. Plan "premium" with status
                // ACTIVATED hides the reload button; plan "Basic", or any plan with status
                // EXPIRED, shows it. A null plan or status throws and is reported.
                if ((currentPlan.equalsIgnoreCase("PREMIUM Plus") || currentPlan.equalsIgnoreCase("PREMIUM")) && !AppConfig.licenseStatus.equalsIgnoreCase("EXPIRED")) {
                    reloadButton.setVisibility(View.GONE);

                } else {
                    reloadButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Home_Page] inside changeFaqIconStatus() Exception is :" + e.toString());
        }
    }

    /**
     * Acts only when the first licence has no registered devices. With users present it opens the
     * child picker; with none it goes straight to creating a child. Fresh lists are built, as the
     * add button does, so the picker never shows entries from an earlier load.
     */
    private void checkAndLaunchActivity() {
        try {
            AppConfig.childNameList = new ArrayList<>();
            AppConfig.childIdMap = new HashMap<>();
            if (app != null) {
                if (MyApplication.deviceList != null) {
                    List<User> users = MyApplication.deviceList.getLicenses().get(0).getUsers();
                    List<?> devices = MyApplication.deviceList.getLicenses().get(0).getDevices();
                    // With at least one registered device this method does nothing, and the user
                    // stays on the dashboard.
                    if (devices.size() == 0) {
                        if (users.size() != 0) {
                            AppConfig.childNameList.add(MyApplication.getAppContext().getResources().getString(R.string.select_child));
                            for (User user : users) {
                                DebugLog.log("[Home_List_Adapter] inside onClick() users " + user.getUserName());
                                AppConfig.childNameList.add(user.getUserName());
                                AppConfig.childIdMap.put(user.getUserName(), user.getSubUserId());
                            }
                            AppConfig.childNameList.add(getApplicationContext().getResources().getString(R.string.addnewchild));
                            startActivity(new Intent(getApplicationContext(), Select_Child_Page.class));
                            DebugLog.log("[Home_Page] fb inside onClick() ");
                        } else {
                            startActivity(new Intent(getApplicationContext(), CreateNewSubUserParentForNewDeviceActivity.class));
                            DebugLog.log("[Home_Page] fb inside onClick() ");
                        }
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), CreateNewSubUserParentForNewDeviceActivity.class));
                }
            } else {
                startActivity(new Intent(getApplicationContext(), CreateNewSubUserParentForNewDeviceActivity.class));
            }
        } catch (Exception e) {
            // An empty licence list makes get(0) throw. The exception is reported here and no
            // screen is opened.
            ErrorReporter.getInstance(getApplicationContext()).report("[Home_Page] inside checkAndLaunchrespectiveActivity() Exception is :" + e.toString());

        }
    }

    /**
     * Called from responseHandler after a successful code. deviceList must be set before
     * checkAndLaunchActivity, because that method reads MyApplication.deviceList.
     */
    public void setDataInList() {
        try {
            DebugLog.log("[Home_Page] START setdatainlist() ");
            // A staggered grid with one vertical span lays out the devices as a single column.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

            deviceListView.setLayoutManager(staggeredGridLayoutManager);
            MyApplication.deviceList = parseLicenseData();
            checkAndLaunchActivity();
            // The adapter receives a second parse of the same stored reply, so its Example object
            // is separate from MyApplication.deviceList. This parse repeats the licence storing
            // and may start the expired screen again.
            deviceListView.setAdapter(new DeviceListAdapter2(context, parseLicenseData()));
            AppConfig.onDevicesLoaded(this);
            DebugLog.log("[Home_Page] END setdatainlist() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Home_Page] inside setdatainlist() Exception is :" + e.toString());
        }
    }

    /**
     * Takes a View, the signature used for click handlers wired from a layout.
     */
    public void openFaqs(View view) {
        try {
            DebugLog.log("[Home_Page] inside openFaqs() ");
            startActivity(new Intent(getApplicationContext(), FAQs_Page.class));

        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[Home_Page] inside openFaqs() Exception is :" + e.toString());
        }
    }

    /**
     * Clears the home flag before opening the menu, so returning here does not refetch from
     * onStart.
     */
    public void openSettingClick(View view) {
        try {
            AnalyticsTracker.trackEvent(this.getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_home_screen_menu));
            AppConfig.isHomeVisible = false;
            startActivity(new Intent(getApplicationContext(), Menu_Page.class));
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[Home_Page] inside openSettingClick() Exception is :" + e.toString());
        }
    }


    /**
     * Used for the no-connection case. The single button only closes the dialog, and nothing is
     * retried.
     */
    public void showAlert(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                Home_Page.this).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the dialog closes itself
                    }
                }).show();
    }


    /**
     * Copies licences[0].licenseKey into AppConfig and preferences. A null or missing key stores
     * "not-found" instead, so later reads never see a stale key.
     */
    private void storeLicenseKey(JSONArray licenses) {
        try {
            DebugLog.log("[Home_Page] inside storeLiceseKeyForSession() ");
            if (!licenses.getJSONObject(0).isNull("licenseKey")) {
                String liceseKey = licenses.getJSONObject(0).getString("licenseKey");
                DebugLog.log("[Home_Page] inside handleMessage() licenseKey " + liceseKey);
                AppConfig.licenseKey = liceseKey;
                PreferenceStore.setLicenseKey(MyApplication.getAppContext(), AppConfig.licenseKey);
            } else {
                AppConfig.licenseKey = "not-found";
                PreferenceStore.setLicenseKey(MyApplication.getAppContext(), AppConfig.licenseKey);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Home_Page] inside storeLiceseKeyForSession() Exception is :" + e.toString());
        }
    }

    /**
     * Same pattern for licenseType. It writes the value to preferences twice, once through this
     * activity's context and once through the application context.
     */
    private void storeLicenseType(JSONArray licenses) {
        try {
            DebugLog.log("[Home_Page] inside storelicenseTypeForSession() ");
            if (!licenses.getJSONObject(0).isNull("licenseType")) {
                String licenseType = licenses.getJSONObject(0).getString("licenseType");
                DebugLog.log("[Home_Page] inside handleMessage() licenseType " + licenseType);
                PreferenceStore.setLicenseType(this, licenseType);
                AppConfig.licenseType = licenseType;
                PreferenceStore.setLicenseType(MyApplication.getAppContext(), AppConfig.licenseType);
            } else {
                AppConfig.licenseType = "not-found";
                PreferenceStore.setLicenseType(this, AppConfig.licenseType);
                PreferenceStore.setLicenseType(MyApplication.getAppContext(), AppConfig.licenseType);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Home_Page] inside licenseType() Exception is :" + e.toString());
        }
    }

    /**
     * Same pattern for licenseId, with "not-found" as the fallback. The id is read as a string
     * even if the server sends a number.
     */
    private void storeLicenseId(JSONArray licenses) {
        try {
            DebugLog.log("[Home_Page] inside storeSelectedLicenseIDSession() ");
            if (!licenses.getJSONObject(0).isNull("licenseId")) {
                String liceseKey = licenses.getJSONObject(0).getString("licenseId");
                DebugLog.log("[Home_Page] inside handleMessage() licenseKey " + liceseKey);
                AppConfig.licenseId = liceseKey;
                PreferenceStore.setLicenseId(MyApplication.getAppContext(), AppConfig.licenseId);
            } else {
                AppConfig.licenseId = "not-found";
                PreferenceStore.setLicenseId(MyApplication.getAppContext(), AppConfig.licenseId);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Home_Page] inside storeSelectedLicenseIDSession() Exception is :" + e.toString());
        }
    }


}
