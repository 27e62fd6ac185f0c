/*
 * Lists the device's app (process) logs for a chosen period. Opening the screen, picking a period
 * in the spinner or tapping the sync link calls syncWithServer, which fetches the logs on a worker
 * thread and posts the reply's code to a handler on the UI thread. The handler checks that code
 * with ResponseHandler, parses the reply held in AppConfig.serverResponse into ApplicationPojo and
 * hands it to a new AppsAdapter. The static period and syncRequested fields carry request
 * parameters to requestAppsData, and syncRequested also tells the handler to show a result alert.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Application_Data.ApplicationPojo;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.adapter.AppsAdapter;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AppsPages extends BaseActivity {

    /**
     * The activity itself, used as the context for the adapter and for error logging on the UI
     * thread.
     */
    Context context = this;
    RecyclerView appsList;
    ProgressBar progressBar=null;
    /**
     * Static, so it keeps the last spinner choice across instances of this screen; it is "" until
     * a choice is made.
     */
    public static String period = "";
    Spinner spinner=null;
    RelativeLayout notFoundLayout=null;
    /**
     * Static, so it is reset in onCreate; while true, requests carry syncNow=Yes and the next
     * reply shows an alert.
     */
    private static boolean syncRequested = false;
    /**
     * One request runs at a time, as every reply is read from the shared AppConfig.serverResponse.
     * One asked for meanwhile (reloadAsked) is sent when the running one replies, and that reply is
     * dropped, so the list shows the period last chosen.
     */
    private boolean loading, reloadAsked;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            Intent reportPageIntent = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
            startActivity(reportPageIntent);
           }
        catch (Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Apps_Pages] inside onClick() Exception is :" +e.toString());
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[AppsPages] START onCreate() ");
            setContentView(R.layout.activity_apps_pages);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Clears a sync flag that an earlier instance of this screen may have left set.
            syncRequested = false;
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            appsList = (RecyclerView) findViewById(R.id.apps_list);
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            appsList.setLayoutManager(llm);
            appsList.setItemAnimator(new DefaultItemAnimator());
            notFoundLayout = (RelativeLayout) findViewById(R.id.not_found_rv);
            // Stays hidden until parseAppsPojo finds an empty apps list.
            notFoundLayout.setVisibility(View.GONE);
            final ImageView back_button = (ImageView) findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Intent reportPageIntent = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
                        startActivity(reportPageIntent);


                    }
                    catch (Exception e){
                        ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Apps_Pages] inside onClick() Exception is :" +e.toString());
                    }
                    finish();
                }
            });
            ImageView reload_button = (ImageView) findViewById(R.id.reload_button);
            reload_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The help topic is stored in the shared AppConfig field before Help_Page is
                    // started.
                    AppConfig.helpTopic = "app_list_logs";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            TextView sync = (TextView)findViewById(R.id.synchnow);
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(),getApplicationContext().getResources().getString(R.string.sync));
                    // Set before the request so requestAppsData sends syncNow=Yes and the handler
                    // shows the sync alert for this reply.
                    syncRequested = true;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if(appsList!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                    syncWithServer("synchnow");
                }
            });

            spinner = (Spinner)findViewById(R.id.spiiner_app);
            List<String> periodList = new ArrayList<String>();
            String [] applist =getResources().getStringArray(R.array.apps_select);
            periodList.addAll(Arrays.asList(applist));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_text_data, periodList);
            spinner.setAdapter(adapter);
            // The first load is sent before the spinner listener is attached, so it uses period as
            // it stands: "" on the first run, or the choice made on an earlier instance.
            syncWithServer("oncreate");
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView< ? > parent, final View view, int position, long id) {
                    DebugLog.log("[AppsPages] inside onItemSelected() "+parent.getItemAtPosition(position).toString()+"position"+position);
                    // Maps the spinner position to the period parameter: 1 gives "1", 2 gives
                    // "today", and 0 or any other position gives "7".
                    if(position == 1){
                        period ="1";
                    }else if(position == 2){
                        period = "today";
                    }else{
                        period = "7";
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // If a request is still running, this one is queued through reloadAsked rather
                    // than sent at once.
                    syncWithServer("onspinner");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
           appsList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(final View v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                    DebugLog.log("[AppsPages] inside onScrollChange() ");
                    // Only clears the shared SMS_Data.loadOnScroll flag when the list scrolls;
                    // nothing is loaded here.
                    if(SMS_Data.loadOnScroll){
                        SMS_Data.loadOnScroll = false;
                    }
                }
            });

            DebugLog.log("[AppsPages] END onCreate() ");
        }
        catch (Exception e){
            ErrorReporter.getInstance(context).log("[AppsPages] inside onCreate() Exception is :" +e.toString());
        }

    }
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread,
     * where the views and the loading and reloadAsked flags are touched; msg.what carries the
     * server's code.
     */
    private Handler handler = new Handler() {

        boolean succeeded = false;

        public void handleMessage(Message msg) {

            try {
                // Cleared before the reload check so that syncWithServer("again") starts a new
                // request instead of being queued again.
                loading = false;
                if (reloadAsked) {
                    reloadAsked = false;
                    syncWithServer("again");
                    return;
                }
                DebugLog.log("[AppsPages] inside handleMessage() " + AppConfig.serverResponse);
                if(appsList!=null){
                    progressBar.setVisibility(View.VISIBLE);
                }
                int code = msg.what;
                DebugLog.log("code is :" + code);
                // ResponseHandler decides from the code alone whether the stored reply is shown;
                // on failure it supplies the alert title and message used below.
                succeeded = ResponseHandler.handleResponseCode(AppsPages.this, code);
                if (succeeded) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);

                    }
                    // A new adapter is built from each accepted reply, replacing the whole list.
                    appsList.setAdapter(new AppsAdapter(context,parseAppsPojo()));
                    if(syncRequested){
                        syncRequested = false;
                        // The sync alert is shown once, and the flag is cleared so later replies
                        // do not show it.
                        showAlert(getResources().getString(R.string.title_of_sync),getResources().getString(R.string.body_of_title));
                    }
                } else {
                    if(syncRequested){
                        syncRequested = false;

                       // On a failed sync the alert uses the title and message set by
                       // ResponseHandler.
                       showAlert(ResponseHandler.alertTitle,ResponseHandler.alertMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);

                    }

                }
                DebugLog.log("[AppsPages] inside handleMessage() end");
            }
            catch (Exception e){
                // Any error while handling the reply, such as in parsing, only hides the progress
                // bar and is logged.
                if (progressBar!= null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).log(e.toString()+"\r\n[AppsPages]: Exception occured inside Handler");
            }
        }
    };
    /**
     * Runs on the worker thread; it builds the GET URL from the device, license, period and sync
     * flag, and stores each reply in the shared AppConfig.serverResponse.
     */
    private JSONObject requestAppsData() {
        try {
            final Context context = MyApplication.getAppContext();
            DebugLog.log("[AppsPages]: inside sendRequestToServer");
            String syncquery = "No";
            // syncNow is "Yes" only while a sync the user asked for is pending.
            if(syncRequested) {
               syncquery = "Yes";
            }

            // Refreshes the shared preference value from PreferenceStore before the request is
            // made.
            AppConfig.preferenceValue=PreferenceStore.readPreferenceValue(context);
            // For example, with period "today" and no sync pending, the URL ends in
            // "&period=today&syncNow=No".
            String URL = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/logs/get?&productName=secureteen&deviceId="+AppConfig.deviceId+"&resellerId=careteen&logType=PROCESS&licenseId=" + AppConfig.licenseId + "&period=" + period +"&syncNow="+syncquery;
            ErrorReporter.getInstance(getApplicationContext()).log("[AppsPages]: inside sendRequestToServer" + URL);
            // Retry until the server returns a response or the retry limit is reached
            for (int i = 0; i < AppConfig.retryCount; i++) {
                AppConfig.serverResponse = ServerClient.sendGetRequest(context,URL);
                DebugLog.log("[AppsPages] inside sendForgotPasswordRequestToServer() responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null)
                    break;
            }
            // If retryCount is zero or less, the loop is skipped and whatever reply was stored
            // earlier is returned.
            return AppConfig.serverResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside sendForgotPasswordRequestToServer");
        }
        // Reached only after an exception; the caller treats null like a missing code and sends
        // 200.
        return null;
    }
    /**
     * Reads the shared AppConfig.serverResponse, not the object returned by requestAppsData; it is
     * called from the handler, so touching the layout here happens on the UI thread.
     */
    ApplicationPojo parseAppsPojo() {
        ApplicationPojo jsonResponse;
        String response =AppConfig.serverResponse.toString();
        Gson gson = new Gson();
        jsonResponse = gson.fromJson(response, ApplicationPojo.class);
        DebugLog.log("[AppsPages] inside web_set() size "+jsonResponse.getApps().size());
        // An empty apps list shows the not-found layout; a list with at least one app hides it.
        if(jsonResponse.getApps().size()>0){
            notFoundLayout.setVisibility(View.GONE);

        }else{
            notFoundLayout.setVisibility(View.VISIBLE);

        }
        return jsonResponse;
    }
    /**
     * Guards against overlapping requests with the loading flag; name is used only for logging.
     */
    public void syncWithServer(final String name) {
        try {
            DebugLog.log("[AppsPages] inside getLicenseDetailsFromServer() "+name);
            if (loading) {
                reloadAsked = true;
                return;
            }
            // Set before the thread starts and cleared by the handler, so each path in run must
            // end by posting a message.
            loading = true;
            Thread thread = new Thread() {

                public void run() {

                    try {
                        // The network call runs on this thread, off the UI thread.
                        final JSONObject JSONAPIResponse = requestAppsData();
                        if (JSONAPIResponse != null) {
                            // A numeric code is sent to the handler as it is, and "100" also logs
                            // the full response. A code that is not a number throws in parseInt,
                            // and the catch below sends 200.
                            if(!JSONAPIResponse.isNull("code")){
                                String serverCode = JSONAPIResponse.get("code").toString();
                                AnalyticsTracker.trackEvent(getApplicationContext(),"Server Response "+serverCode);
                                if(serverCode.equalsIgnoreCase("100")){
                                    handler.sendEmptyMessage(Integer.parseInt(JSONAPIResponse.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).log("[AppsPages ]: :" + JSONAPIResponse);
                                }else{
                                    handler.sendEmptyMessage(Integer.parseInt(JSONAPIResponse.get("code").toString()));

                                }

                            }else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside "+" code object not found ");
                                // A reply with no code, or a null code, is reported to the handler
                                // as 200.
                                handler.sendEmptyMessage(200);
                            }
                        } else {
                            ErrorReporter.getInstance(getApplicationContext()).log("Inside "+"sendRequest json object is null");
                            handler.sendEmptyMessage(200);
                        }
                    } catch (Exception e) {
                        // Any error on this thread, including a code that is not a number, also
                        // posts 200, so each path posts at least one message and the handler
                        // clears loading.
                        handler.sendEmptyMessage(200);
                    }
                }
            };
            thread.start();

        }
        catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[AppsPages] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }
    /**
     * Shows a dialog with a single button whose listener does nothing, so tapping it only
     * dismisses the dialog.
     */
    public void showAlert(String title,String body) {
        new AlertDialog.Builder(AppsPages.this).setTitle(title).setMessage(body).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}}).show();
    }
}
