/*
 * Screen that shows a monitored device's call records fetched from a server, or only
 * incoming/outgoing call counts when the account has a basic licence, plus one notice panel chosen
 * from the platform, web-app flag and licence type. onCreate binds the views, hides every notice
 * panel and wires the buttons, then checkAndShow picks which panel to reveal. Tapping sync calls
 * fetchCallsFromServer, which runs requestCalls on a worker thread and posts the server's code to
 * handler. The handler runs on the UI thread and reads the payload from AppConfig.serverResponse.
 * It either shows the summary or passes the response to parseCalls, which appends it to callData.
 * The static syncRequested and SMS_Data.loading flags and AppConfig.serverResponse link these
 * steps.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data.CallPojo;
import com.norribex.parentalcontrol.secureteen.adapter.CallListAdapter;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

public class Advance_Pages extends BaseActivity {
    /**
     * Static, so it is read only once, in onCreate, for the title view; the help icon also copies
     * it into AppConfig.helpTitle at click time.
     */
    public static String topTitle = "";
    RecyclerView callList;
    /**
     * All of these are hidden in onCreate; checkAndShow makes one of them visible again.
     */
    RelativeLayout notFoundLayout, basicLayout, changeBuildLayout, webAppNoticeLayout, noAndroidLayout, noWebAppLayout;
    RelativeLayout noPremiumLayout = null;
    /**
     * Holds every page parsed since onStart cleared it. Its getCount() becomes the index parameter
     * of the next request.
     */
    CallPojo callData;

    /**
     * Static, so it outlives this instance. It is set by a sync tap and sent as syncNow=Yes, and
     * the handler clears it when it shows its alert.
     */
    private static boolean syncRequested;

    Context context = this;
    ProgressBar progressBar = null;
    /**
     * The value parseCalls returned, which is callData itself; it is handed to a new adapter after
     * each successful fetch.
     */
    CallPojo shownCalls = null;
    Button upgradeButton = null;
    /**
     * The latest page parsed while earlier pages were already held; it is merged into callData.
     */
    CallPojo newCallData = null;
    TextView countText = null;
    TextView titleText = null;
    /**
     * Position the list scrolls to each time a new adapter is set.
     */
    int scrollPosition = 0;
    /**
     * Overwritten in checkAndShow. The link listeners read this field when clicked, so they open
     * whichever value was assigned last.
     */
    String url = "https://cp.portal.example/aguide";

    /**
     * Created on the main thread without a looper argument, so handleMessage runs on the UI thread
     * and may touch views. msg.what carries the server code, but the payload is read from
     * AppConfig.serverResponse, which requestCalls writes before the code is posted.
     */
    private Handler handler = new Handler() {
        // Overwritten by every message, so it only reflects the message being handled.
        boolean success = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                DebugLog.log("[Call_Pages] inside handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + msg.what);

                // ResponseHandler decides from the code alone. On failure the alert shows
                // ResponseHandler.alertTitle and alertMessage as they stand after this call.
                success = ResponseHandler.handleResponseCode(Advance_Pages.this, msg.what);

                if (success) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Basic licence: only the count summary is updated and the list is left
                    // untouched.
                    if (PreferenceStore.getBasicLicense(Advance_Pages.this).equalsIgnoreCase("yes")) {
                        updateCallSummary(MyApplication.getAppContext(), AppConfig.serverResponse);
                    } else {
                        // parseCalls returns the accumulated list, so each new adapter shows every
                        // page fetched so far, not only the latest one.
                        shownCalls = parseCalls();

                        callList.setAdapter(new CallListAdapter(context, shownCalls));
                        callList.scrollToPosition(scrollPosition);

                        // Only fetches started by the sync button end with a confirmation alert.
                        // The flag is cleared first so that later fetches do not repeat it.
                        if (syncRequested) {
                            syncRequested = false;
                            showAlert(getResources().getString(R.string.title_of_sync), getResources().getString(R.string.body_of_title));
                        }
                    }

                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (syncRequested) {
                        syncRequested = false;
                        showAlert(ResponseHandler.alertTitle, ResponseHandler.alertMessage);
                    }
                }

                // Clearing the busy flag here and in the catch lets fetchCallsFromServer accept
                // the next request even when parsing throws.
                SMS_Data.loading = false;
                DebugLog.log("[Call_Pages] inside handleMessage() end");
            } catch (Exception e) {
                SMS_Data.loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[Call_Pages]: Exception occured inside Handler");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every step of setup shares one try, so an exception leaves the later views unbound and
        // their listeners unset, and only logs it.
        try {
            DebugLog.log("[Call_Pages] START onCreate() ");
            setContentView(R.layout.activity_advance_report__pages);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);

            MyApplication application = (MyApplication) getApplicationContext();

            callList = (RecyclerView) findViewById(R.id.call_list);

            upgradeButton = (Button) findViewById(R.id.upgrade_btn);

            // A RecyclerView shows no rows until it has a layout manager.
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            callList.setLayoutManager(llm);
            callList.setItemAnimator(new DefaultItemAnimator());

            countText = (TextView) findViewById(R.id.show_count_tx);

            titleText = (TextView) findViewById(R.id.advance_top_title);
            titleText.setText(topTitle);

            // Every panel starts hidden so that checkAndShow controls which single one appears.
            notFoundLayout = (RelativeLayout) findViewById(R.id.not_found_rv);
            notFoundLayout.setVisibility(View.GONE);

            basicLayout = (RelativeLayout) findViewById(R.id.not_found_rl);
            changeBuildLayout = (RelativeLayout) findViewById(R.id.change_build_rv);

            webAppNoticeLayout = (RelativeLayout) findViewById(R.id.not_found_view_advance_feature_msghavewebapp);
            noWebAppLayout = (RelativeLayout) findViewById(R.id.not_found_view_advance_feature_msghavenowebapp);
            noAndroidLayout = (RelativeLayout) findViewById(R.id.not_found_view_advance_feature_msghavenoandroid);

            noPremiumLayout = (RelativeLayout) findViewById(R.id.not_found_view_advance_feature_msghavenopremium);

            webAppNoticeLayout.setVisibility(View.GONE);
            noWebAppLayout.setVisibility(View.GONE);
            noAndroidLayout.setVisibility(View.GONE);
            noPremiumLayout.setVisibility(View.GONE);

            basicLayout.setVisibility(View.GONE);
            changeBuildLayout.setVisibility(View.GONE);

            DebugLog.log("[Call_Pages] inside onCreate() build verion " + AppConfig.buildVersion);
            DebugLog.log("[Call_Pages] inside onCreate() installed on" + AppConfig.installedOn);
            DebugLog.log("[Call_Pages] inside onCreate() webapp " + AppConfig.webApp);
            DebugLog.log("[Call_Pages] inside onCreate() monitoring App " + AppConfig.monitoringApp);


            ImageView reloadBtn = (ImageView) findViewById(R.id.reload_button);

            // The reload icon opens the help page and passes it this screen's title through
            // AppConfig.helpTitle.
            reloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppConfig.helpTitle = topTitle;
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            TextView sync = (TextView) findViewById(R.id.synchnow);

            sync.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.sync));

                    // Basic licence holders are sent to the upgrade screen instead of fetching.
                    if (PreferenceStore.getBasicLicense(getApplicationContext()).equalsIgnoreCase("yes")) {
                        startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
                    } else {
                        // Set before the fetch so that requestCalls sends syncNow=Yes and the
                        // handler later shows the sync alert.
                        syncRequested = true;
                        // Example: licence "PREMIUM Plus" does not equal "PREMIUM", so on platform
                        // "android" it takes the second branch and fetches without this early
                        // progress bar. A non-premium "iphone" device fetches nothing, yet the
                        // flag stays set.
                        if (AppConfig.licenseType.equalsIgnoreCase("PREMIUM")) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            fetchCallsFromServer();
                        } else if (!AppConfig.devicePlatform.equalsIgnoreCase("iphone")) {
                            fetchCallsFromServer();
                        }
                    }
                }
            });

            TextView download = (TextView) findViewById(R.id.download);

            download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
                    // Finishing means Back from the upgrade screen does not return to this one.
                    finish();
                }
            });

            ImageView back_button = (ImageView) findViewById(R.id.back_button);

            back_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Same navigation as onBackPressed. finish() runs even if starting the
                        // report page throws.
                        Intent i = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
                        startActivity(i);
                    } catch (Exception e) {
                        ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Call_Pages] inside onClick() Exception is :" + e.toString());
                    }
                    finish();
                }
            });
            // Runs last because it reads the layout fields bound above.
            checkAndShow();
            DebugLog.log("[Call_Pages] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log("[Call_Pages] inside onCreate() Exception is :" + e.toString());
        }

    }

    private void checkAndShow() {
        try {
            // The comparison ignores case. Any platform other than "android" gets the no-android
            // panel.
            if (AppConfig.devicePlatform.equalsIgnoreCase("android")) {
                // Example: webApp "false" with licence "PREMIUM" shows the basic panel and stops
                // here. With "PREMIUM Plus" it falls through to the checks below.
                if (AppConfig.webApp.equalsIgnoreCase("false") && !(AppConfig.licenseType.equalsIgnoreCase("PREMIUM Plus"))) {
                    basicLayout.setVisibility(View.VISIBLE);
                    return;
                }

                if (PreferenceStore.getBasicLicense(getApplicationContext()).equalsIgnoreCase("yes")) {
                    basicLayout.setVisibility(View.VISIBLE);
                } else {
                    // Only a "PREMIUM Plus" licence without a web app reaches this branch; the
                    // other case was handled above.
                    if (AppConfig.webApp.equalsIgnoreCase("false")) {
                        noWebAppLayout.setVisibility(View.VISIBLE);

                        TextView t = (TextView) findViewById(R.id.change_build_tv_two_no_webapp);

                        // Built from the device, licence and session ids and the stored user name.
                        // This branch asks for page=guide and the web-app branch below asks for
                        // page=menu.
                        url = "https://cp.portal.example/auth.php?&productName=secureteen&did=" +
                                AppConfig.deviceId + "&resellerId=careteen&lid=" +
                                AppConfig.licenseId + "&sid=" +
                                AppConfig.sessionId +
                                "&page=guide&loginFromApp=Yes&j_username=" + PreferenceStore.getUserName(context) +
                                "&gType=monitoring";

                        // Opens the url field in an external viewer as it stands at click time.
                        t.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        });

                    } else {
                        webAppNoticeLayout.setVisibility(View.VISIBLE);
                        url = "https://cp.portal.example/auth.php?&productName=secureteen&did=" +
                                AppConfig.deviceId + "&resellerId=careteen&lid=" +
                                AppConfig.licenseId + "&sid=" +
                                AppConfig.sessionId +
                                "&page=menu&loginFromApp=Yes&j_username=" + PreferenceStore.getUserName(context) +
                                "&gType=monitoring";

                        TextView t = (TextView) findViewById(R.id.change_build_tv_two);
                        t.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        });
                    }
                }
            } else {
                noAndroidLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An exception here is only logged, which can leave every panel hidden.
            ErrorReporter.getInstance(context).log("[Advance_Pages] inside checkAndShow() Exception is :" + e.toString());
        }
    }

    /**
     * Runs on the worker thread started by fetchCallsFromServer. It builds the log request,
     * retries it and returns the parsed reply, or null.
     */
    private JSONObject requestCalls() {
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[Call_Pages]: inside sendToServer");

            // The index is 0 when nothing has been loaded since onStart cleared callData, so the
            // first request after each start begins from scratch.
            int index = 0;
            if (callData != null) {
                index = callData.getCount();
            }

            DebugLog.log("[Call_Pages] inside sendRequestToServer() index is  " + index);

            String isSync = "No";
            if (syncRequested) {
                isSync = "Yes";
            }


            // Tells the server whether the account has a basic licence; the handler then expects a
            // summary instead of a call list.
            String isBasic = "&isBasic=0";
            if (PreferenceStore.getBasicLicense(context).equalsIgnoreCase("yes")) {
                isBasic = "&isBasic=1";
            }

            // Side effect: refreshes the shared AppConfig.userName from preferences.
            AppConfig.userName = PreferenceStore.getUserName(context);

            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/logs/get?" +
                    "&productName=secureteen&deviceId=" + AppConfig.deviceId +
                    "&resellerId=careteen&logType=CALL&index=" + index +
                    "&productName=SecureTeen&licenseId=" + AppConfig.licenseId +
                    "&syncNow=" + isSync +
                    isBasic;
            ErrorReporter.getInstance(getApplicationContext()).log("[Call_Pages]: inside sendRequestToServer" + url);
            // retry until the server returns a response
            for (int i = 0; i < AppConfig.retryCount; i++) {
                // Each attempt overwrites the shared response that handleMessage reads later. If
                // retryCount is 0 or less the loop never runs, and the previous response is
                // returned.
                AppConfig.serverResponse = ServerClient.sendGetRequest(context, url);

                DebugLog.log("[Call_Pages] inside  responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null)
                    break;
            }

            // Null when every attempt returned null.
            return AppConfig.serverResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log(
                    e.toString() + "\r\n[Call_Pages]: Exception occured inside sendForgotPasswordRequestToServer");
        }
        // Reached only after an exception, which is logged.
        return null;
    }

    /**
     * Parses the last server response into the call list and updates the "not found" view.
     */
    CallPojo parseCalls() {
        // There is no try block here, so any exception propagates to handleMessage, which logs it
        // and clears the loading flag.
        String json = AppConfig.serverResponse.toString();

            if (callData != null) {
                DebugLog.log("[SMS_Data] inside web_set() obj not null");

                // A later page is parsed separately and merged with callData.add, whose result
                // replaces callData.
                newCallData = new Gson().fromJson(json,
                        CallPojo.class);

                if (newCallData != null)
                    newCallData.getCalls().size();

                callData = callData.add(newCallData);


            } else {
                // First page since onStart: the parsed response becomes the whole list.
                callData = new Gson().fromJson(json,
                        CallPojo.class);
                DebugLog.log("[Call_Pages] inside web_set() size " + callData.getCalls().size());
            }

            // The not-found panel depends on the total accumulated size, not on the latest page.
            if (callData.getCalls().size() > 0) {
                notFoundLayout.setVisibility(View.GONE);
            } else {
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            return callData;
    }

    /**
     * Shows the incoming/outgoing call summary from the server response.
     */
    private void updateCallSummary(Context appContext, JSONObject json) {
        try {
            DebugLog.log("[] inside getCallSummaryAndUpdateView() ");

            // Without a "summary" key the count text is left as it was and the absence is logged.
            if (json.has("summary")) {
                JSONObject summary = json.getJSONObject("summary");
                // getString throws when a key is missing, and the catch below logs it.
                String calls_in_count = summary.getString("incoming");

                if (calls_in_count == null)
                    calls_in_count = "0";
                String calls_out_count = summary.getString("outgoing");
                if (calls_out_count == null)
                    calls_out_count = "0";

                // each non-zero count replaces the previous text, both counts win
                String in = "";
                // Example: incoming "3" and outgoing "0" leave in as the incoming text, out copies
                // it and both copies out, so only the incoming sentence shows. With both counts
                // "0" the view becomes visible with empty text.
                if (!calls_in_count.equalsIgnoreCase("0"))
                    in = getApplicationContext().getResources().getString(R.string.show_count_calls_in, calls_in_count);
                String out = in;
                if (!calls_out_count.equalsIgnoreCase("0"))
                    out = getApplicationContext().getResources().getString(R.string.show_count_calls_out, calls_out_count);
                String both = out;
                if (!calls_in_count.equalsIgnoreCase("0") && !calls_out_count.equalsIgnoreCase("0"))
                    both = getApplicationContext().getResources().getString(R.string.show_count_calls_both, calls_in_count, calls_out_count);

                // The count text is rendered as HTML, so markup in the string resources takes
                // effect.
                countText.setVisibility(View.VISIBLE);
                countText.setText(Html.fromHtml(both));
            } else {
                ErrorReporter.getInstance(appContext).log("[SMS_Data] inside getCallSummaryAndUpdateView() summary object not found");
                DebugLog.log("[CALLS_Data] inside getCallSummaryAndUpdateView() summary object not found");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(this).log("[CALLS] inside getCallSummaryAndUpdateView() Exception is :" + e.toString());
        }

    }

    public void fetchCallsFromServer() {
        try {
            // Hidden first. If a request is already running, the method leaves the bar invisible
            // and does nothing else.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // SMS_Data.loading acts as the busy flag. It is cleared only by handleMessage or
            // onStart, so one request at a time reaches the thread below.
            if (!SMS_Data.loading) {
                SMS_Data.loading = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                DebugLog.log("[Home_Page] inside getLicenseDetailsFromServer() ");

                // The network call runs off the UI thread; results come back only through handler.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {

                            JSONObject serverResponse = requestCalls();

                            if (serverResponse != null) {
                                // A reply without a code, a null reply or any exception posts 200
                                // instead of a server code.
                                if (!serverResponse.isNull("code")) {
                                    String code = serverResponse.get("code").toString();
                                    AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + code);
                                    // Code "100" and every other code are both posted unchanged;
                                    // "100" only adds a log entry.
                                    if (code.equalsIgnoreCase("100")) {
                                        // The numeric code is forwarded as msg.what. A non-numeric
                                        // code makes parseInt throw, and the catch below posts 200.
                                        handler.sendEmptyMessage(Integer.parseInt(serverResponse.get("code").toString()));
                                        ErrorReporter.getInstance(getApplication()).log("[Forgot password]: Email Sent Successfully on id :" + serverResponse);
                                    } else {
                                        handler.sendEmptyMessage(Integer.parseInt(serverResponse.get("code").toString()));
                                    }
                                } else {
                                    ErrorReporter.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest code object not found ");
                                    handler.sendEmptyMessage(200);
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest json object is null");
                                handler.sendEmptyMessage(200);
                            }
                        } catch (Exception e) {
                            // Covers parse failures of the code and errors from requestCalls.
                            handler.sendEmptyMessage(200);
                        }
                    }
                };
                t.start();
            } else {
                DebugLog.log("[Call_Pages] inside getLicenseDetailsFromServer() already in que ");
            }

        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Home_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it always opens the device report page and finishes, as
        // the back icon does.
        super.onBackPressed();
        try {
            Intent i = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
            startActivity(i);
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Call_Pages] inside onClick() Exception is :" + e.toString());
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing callData makes the next request start at index 0 and rebuild the list.
        // Resetting the flag stops a request left running by an earlier start from blocking new
        // fetches.
        callData = null;
        SMS_Data.loading = false;
    }

    /**
     * Shows a simple dialog with the given title and message.
     */
    public void showAlert(String title, String message) {
        // The positive button has no action of its own; tapping it just dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(Advance_Pages.this);
        alert.setTitle(title);
        alert.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
}
