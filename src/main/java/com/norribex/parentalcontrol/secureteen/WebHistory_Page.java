/*
 * Shows the web-browsing log of a monitored device, one page at a time, fetched from the server on
 * a worker thread and listed in a RecyclerView. loadHistory lets only one request run at a time,
 * using the shared static flag SMS_Data.loading. It starts a thread that builds the request URL in
 * sendRequestToServer, keeps the reply in AppConfig.serverResponse and posts the reply's code to
 * responseHandler on the UI thread. For basic accounts the handler shows summary counts. Otherwise
 * it merges the page into historyPojo through parseWebHistory and rebuilds the adapter. Loads are
 * started by scrolling to the last row, the filter spinner and the sync button, and a filter
 * change or onStart drops the pages held so the list restarts at index 0.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data.WebPojo;
import com.norribex.parentalcontrol.secureteen.adapter.HistoryAdapter;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class WebHistory_Page extends BaseActivity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static WebHistory_Page instance;
    public static String filterAll = "ALL";
    public static String filterAllowed = "ALLOWED";
    public static String filterBlocked = "BLOCKED";
    /**
     * Static, so it outlives the activity. The spinner sets only BLOCKED (position 0) or ALLOWED
     * (any other position); the ALL value makes sendRequestToServer leave the type parameter out
     * of the URL.
     */
    public static String currentFilter = filterBlocked;
    /**
     * Static flag set by the sync button. It makes the next request use index=0 and syncNow=Yes,
     * and the handler clears it when it shows the result alert. onCreate resets it because a
     * static value survives earlier instances.
     */
    private static boolean syncRequested;
    RecyclerView historyList;
    ProgressBar progressBar = null;
    Context context = this;
    Spinner spinner = null;
    RelativeLayout notFoundLayout = null;
    /**
     * displayPojo is the data handed to the adapter. newPojo is the last page parsed, and
     * historyPojo holds all pages merged so far.
     */
    WebPojo displayPojo = null;
    WebPojo newPojo = null;
    /**
     * While null, the next request starts at index 0 and its reply becomes the whole list rather
     * than being appended.
     */
    WebPojo historyPojo;
    int totalItemCount = 0;
    /**
     * Written by the scroll listener. The handler also uses it to scroll back to the same row
     * after the adapter is replaced.
     */
    int lastVisibleItem = 0;
    /**
     * Set once an appended page comes back empty. It stops scroll-triggered loads until a filter
     * change or onStart clears it.
     */
    private boolean endOfList = false;
    /** Set when the filter changes while a page is loading: that page is dropped and the new filter loaded. */
    private boolean reloadAsked;
    TextView countText = null;
    /**
     * Created with the no-argument constructor while the activity is built on the UI thread, so
     * handleMessage runs there and may touch views. msg.what carries the server's code, or 200
     * when the worker got no usable code.
     */
    private Handler responseHandler = new Handler() {
        boolean success = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                if (reloadAsked) {
                    reloadAsked = false;
                    // The loading flag must be cleared before calling loadHistory, or its guard
                    // would drop the new request.
                    SMS_Data.loading = false;
                    loadHistory();
                    return;
                }

                DebugLog.log("[WebHistory_Page] inside handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + msg.what);
                // Whether the posted code counts as success is decided by ResponseHandler, whose
                // rules are not part of this class.
                success = ResponseHandler.isSuccess(WebHistory_Page.this, msg.what);
                if (success) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Basic accounts get only the allowed/blocked counts from the reply's summary
                    // object; no list is built.
                    if (PreferenceStore.getIsBasic(WebHistory_Page.this).equalsIgnoreCase("yes")) {
                        updateWebSummary(MyApplication.getAppContext(), AppConfig.serverResponse);
                    } else {

                        displayPojo = parseWebHistory();
                        // A fresh adapter is built over the merged data each time. The scroll call
                        // then restores the last visible row so an appended page does not jump the
                        // list back to the top.
                        historyList.setAdapter(new HistoryAdapter(context, displayPojo));
                        historyList.scrollToPosition(lastVisibleItem);
                        // The sync confirmation appears only after the synced list has been shown.
                        if (syncRequested) {
                            syncRequested = false;
                            showAlert(getResources().getString(R.string.title_of_sync), getResources().getString(R.string.body_of_title));
                        }
                    }
                } else {
                    // A failed sync shows the error title and body that ResponseHandler keeps in
                    // its static fields.
                    if (syncRequested) {
                        syncRequested = false;
                        showAlert(ResponseHandler.errorTitle, ResponseHandler.errorBody);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Every path, including the catch below, clears the flag; otherwise no later load
                // could start.
                SMS_Data.loading = false;
                DebugLog.log("[WebHistory_Page] inside handleMessage() end");
            } catch (Exception e) {

                SMS_Data.loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext())
                        .log(e.toString() + "\r\n" + "[WebHistory_Page]: Exception occured inside Handler");
            }
        }
    };
    /**
     * Triggers paging from scrolling. It must run after onCreate has set the LinearLayoutManager,
     * because that manager is cast and captured once here.
     */
    private void setupScrollListener() {
        try {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) historyList.getLayoutManager();

            historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    DebugLog.log("[WebHistory_Page] inside onScrolled() totalItemCount : " + totalItemCount);
                    DebugLog.log("[WebHistory_Page] inside onScrolled() lastVisibleItem : " + lastVisibleItem);
                    // Fetch the next page once the last item comes into view
                    if (!endOfList && (lastVisibleItem > 5 && lastVisibleItem == totalItemCount - 1)) {
                        DebugLog.log("[WebHistory_Page] inside if getCount() " + displayPojo.getCount());
                        DebugLog.log("[WebHistory_Page] inside if lastVisibleItem() " + lastVisibleItem);
                        DebugLog.log("[WebHistory_Page] inside if totalItemCount() " + totalItemCount);
                        loadHistory();
                    } else {
                        DebugLog.log("[WebHistory_Page] inside else getCount() " + displayPojo.getCount());
                        DebugLog.log("[WebHistory_Page] inside else lastVisibleItem() " + lastVisibleItem);
                        DebugLog.log("[WebHistory_Page] inside else totalItemCount() " + totalItemCount);
                    }

                }
            });
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log("[WebHistory_Page] inside scrollingMethod() Exception is :" + e.toString());
        }
    }
    /**
     * Runs on the worker thread from loadHistory. It returns the parsed reply, or null when every
     * attempt gave null or an exception was thrown.
     */
    private JSONObject sendRequestToServer() {
        String newUrl = null;
        String isBasic = "&isBasic=0";
        Context context = MyApplication.getAppContext();

        try {
            DebugLog.log("[WebHistory_Page]: inside sendRequestToServer");

            // The index is the offset of the next page. It is the count of entries already held,
            // so with 40 held the request carries index=40. A sync forces index=0 and syncNow=Yes
            // and drops the pages held, so the list starts over.
            int lastIndex = 0;
            if (historyPojo != null) {
                lastIndex = historyPojo.getCount();
            }
            String syncNow = "No";
            if (syncRequested) {
                syncNow = "Yes";
                lastIndex = 0;
                historyPojo = null;
            }
            // For basic accounts isBasic=1 replaces the default isBasic=0 in the query.
            if (PreferenceStore.getIsBasic(context).equalsIgnoreCase("yes")) {
                isBasic = "&isBasic=1";
            }
            AppConfig.registrationId = PreferenceStore.getRegistrationId(context);
            // With ALL the type parameter is omitted. Otherwise type carries the current filter,
            // for example type=BLOCKED.
            if (currentFilter.equalsIgnoreCase(filterAll)) {
                newUrl = AppConfig.getBaseUrl(MyApplication.getAppContext()) + "/secure/logs/get?&productName=secureteen&deviceId=" + AppConfig.deviceId + "&resellerId=careteen" + "&logType=WEBHISTORY" + "&index=" + lastIndex + "&licenseId=" + AppConfig.licenseId + "&syncNow=" + syncNow + isBasic;
            } else {
                newUrl = AppConfig.getBaseUrl(MyApplication.getAppContext()) + "/secure/logs/get?&productName=secureteen&deviceId=" + AppConfig.deviceId + "&resellerId=careteen" + "&logType=WEBHISTORY" + "&index=" + lastIndex + "&type=" + currentFilter + "&licenseId=" + AppConfig.licenseId + "&syncNow=" + syncNow + isBasic;
            }
            ErrorReporter.getInstance(getApplicationContext()).log("[WebHistory_Page]: inside sendRequestToServer" + newUrl);
            // Tries up to AppConfig.retryCount times and stops at the first non-null reply. The
            // reply is stored in the shared AppConfig.serverResponse, which the handler and
            // parseWebHistory read after the message arrives.
            for (int index = 0; index < AppConfig.retryCount; index++) {
                AppConfig.serverResponse = ServerClient.request(context, newUrl);
                DebugLog.log("[WebHistory_Page] inside sendRequestToServer() responce from server " + AppConfig.serverResponse);

                if (AppConfig.serverResponse != null) {
                    break;
                }
            }


            return AppConfig.serverResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n" + "[WebHistory_Page]: Exception occured inside sendForgotPasswordRequestToServer");
        }
        return null;
    }
    /**
     * Starts one fetch unless one is already running according to SMS_Data.loading. Calls made
     * while the flag is set are logged and dropped, so callers that need a reload after the
     * current fetch must set reloadAsked.
     */
    public void loadHistory() {
        try {
            if (!SMS_Data.loading) {
                SMS_Data.loading = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                DebugLog.log("[WEB_SETTINGS_Page] inside getLicenseDetailsFromServer() ");
                // The network call stays off the UI thread, and its outcome reaches the UI only
                // through responseHandler.
                new Thread() {
                    public void run() {
                        try {
                            JSONObject json = sendRequestToServer();
                            // A null reply or one without a code is reported to the handler as
                            // 200, the same value used for an unparseable code.
                            if (json != null) {
                                if (!json.isNull("code")) {
                                    String code = json.get("code").toString();
                                    AnalyticsTracker.track(getApplicationContext(), "Server Response " + code);
                                    // Both branches post the same code. The 100 branch also logs
                                    // the full reply.
                                    if (code.equalsIgnoreCase("100")) {
                                        responseHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                        ErrorReporter.getInstance(getApplication()).log("[Forgot password]: Email Sent Successfully on id :" + json);
                                    } else {
                                        responseHandler.sendEmptyMessage(Integer.parseInt(json.get("code").toString()));
                                    }
                                } else {
                                    ErrorReporter.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest code object not found ");
                                    responseHandler.sendEmptyMessage(200);
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest json object is null");
                                responseHandler.sendEmptyMessage(200);
                            }
                        } catch (Exception e) {
                            // A code that is not a number is posted as 200, like a missing one.
                            responseHandler.sendEmptyMessage(200);
                        }
                    }
                }.start();
            } else {
                DebugLog.log("[WEB_SETTINGS_Page] inside getLicenseDetailsFromServer() already in que ");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[WEB_SETTINGS_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }
    /**
     * Runs on the UI thread from the handler and reads the reply left in AppConfig.serverResponse.
     * With no pages held, the reply becomes the whole list; otherwise the new page is merged in
     * through WebPojo.add. The not-found layout is shown when the merged list is empty.
     */
    WebPojo parseWebHistory() {

        String json = AppConfig.serverResponse.toString();
        if (historyPojo != null) {
            DebugLog.log("[WEB_SETTINGS_Page] inside web_set() obj not null");
            newPojo = new Gson().fromJson(json, WebPojo.class);
            if (newPojo != null) {
                // Only an appended page can mark the end. An empty first page leaves endOfList
                // unchanged and shows the not-found layout instead.
                if (newPojo.getWebHistory().size() <= 0) {
                    endOfList = true;
                }
            }
            historyPojo = historyPojo.add(newPojo);
        } else {
            historyPojo = new Gson().fromJson(json, WebPojo.class);
            DebugLog.log("[WEB_SETTINGS_Page] inside web_set() size " + historyPojo.getWebHistory().size());
        }
        if (historyPojo.getWebHistory().size() > 0) {
            notFoundLayout.setVisibility(View.GONE);
        } else {
            notFoundLayout.setVisibility(View.VISIBLE);
        }
        return historyPojo;
    }

    /**
     * Back always opens Device_Report_Page explicitly and then finishes this screen. The back
     * arrow in onCreate does the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {

            Intent i = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);

            startActivity(i);
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[web_Pages] inside onClick() Exception is :" + e.toString());
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[WebHistory_Page] START onCreate() ");
            instance = this;
            setContentView(R.layout.activity_web_history__page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            notFoundLayout = (RelativeLayout) findViewById(R.id.not_found_rv);
            countText = (TextView) findViewById(R.id.show_count_tx);
            notFoundLayout.setVisibility(View.GONE);
            historyList = (RecyclerView) findViewById(R.id.web_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            historyList.setLayoutManager(layoutManager);
            historyList.setItemAnimator(new DefaultItemAnimator());
            syncRequested = false;
            ImageView backBtn = (ImageView) findViewById(R.id.back_button);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);

                        startActivity(i);
                    } catch (Exception e) {
                        ErrorReporter.getInstance(MyApplication.getAppContext()).log("[web_Pages] inside onClick() Exception is :" + e.toString());
                    }
                    finish();
                }
            });
            // This button opens Help_Page rather than reloading the list.
            ImageView refreshBtn = (ImageView) findViewById(R.id.reload_button);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Help_Page.class));

                }
            });
            TextView synch = (TextView) findViewById(R.id.synchnow);
            synch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Basic accounts are sent to the upgrade screen instead of syncing.
                    String isBasic = PreferenceStore.getIsBasic(getApplicationContext());
                    if (isBasic.equalsIgnoreCase("yes")) {
                        startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
                    } else {
                        AnalyticsTracker.track(getApplicationContext(), getApplicationContext().getResources().getString(R.string.sync));
                        // The flag is read by sendRequestToServer on the worker thread, so it must
                        // be set before loadHistory starts the thread.
                        syncRequested = true;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        loadHistory();
                    }
                }
            });
            spinner = (Spinner) findViewById(R.id.spiiner_web);
            List<String> categories = new ArrayList();
            String[] filterNames = getResources().getStringArray(R.array.web_select);
            categories.addAll(Arrays.asList(filterNames));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, R.layout.spinner_text_data, categories);
            spinner.setAdapter(dataAdapter);
            setupScrollListener();
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    String category = parent.getItemAtPosition(pos).toString().trim();
                    DebugLog.log("[WebHistory_Page] inside onItemSelected() " + category + " selected position : " + pos);

                    // The item text assigned here is overwritten at once by the position test:
                    // position 0 means BLOCKED and every other position means ALLOWED.
                    currentFilter = category;
                    if (pos == 0) {
                        currentFilter = filterBlocked;
                    } else {
                        currentFilter = filterAllowed;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Dropping the held pages makes the next request start at index 0 and replace
                    // the list instead of appending to the old filter's rows.
                    if (historyPojo != null) {
                        historyPojo = null;
                        newPojo = null;
                        endOfList = false;
                    }
                    // If a fetch is in flight, the loadHistory call below is dropped by its guard.
                    // reloadAsked then makes the handler discard the stale page and load the new
                    // filter itself.
                    reloadAsked = SMS_Data.loading;
                    loadHistory();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // For basic accounts the sync button shows upgrade text with no icon, and its padding
            // is set from dimension resources.
            if (PreferenceStore.getIsBasic(getApplicationContext()).equalsIgnoreCase("yes")) {
                synch.setText(Html.fromHtml(getString(R.string.basic_settings_button_text)));
                synch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                synch.setPadding((int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._2sdp), (int) getResources().getDimension(R.dimen._10sdp));
            }
            DebugLog.log("[WebHistory_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).log("[WebHistory_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    /**
     * Each time the screen starts, the held pages, the loading flag and the end marker are reset,
     * so a flag left set by an earlier screen cannot block loading.
     */
    @Override
    protected void onStart() {
        super.onStart();
        historyPojo = null;
        SMS_Data.loading = false;
        endOfList = false;


    }

    /**
     * Shows a dialog whose single button only closes it.
     */
    public void showAlert(String title, String body) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }
    /**
     * Picks the count text from the reply's summary object. Example: allowed "3" and blocked "0"
     * gives the allowed-only text; allowed "3" and blocked "2" gives the text with both counts,
     * which overrides the earlier picks. With both counts at "0" the text stays empty and the view
     * is still shown. A missing key throws and is logged by the catch.
     */
    private void updateWebSummary(Context context, JSONObject json) {

        String webSummary = "";
        try {
            DebugLog.log("[] inside getWebSummaryAndUpdateView() ");
            if (json.has("summary")) {
                JSONObject summaryObj = json.getJSONObject("summary");
                String allowed = summaryObj.getString("allowedUrl");
                if (allowed == null) {
                    allowed = "0";
                }
                String blocked = summaryObj.getString("blockedUrl");
                if (blocked == null) {
                    blocked = "0";
                }

                if (!allowed.equalsIgnoreCase("0")) {
                    webSummary = getApplicationContext().getResources().getString(R.string.show_count_web_in, allowed);
                }

                if (!blocked.equalsIgnoreCase("0")) {
                    webSummary = getApplicationContext().getResources().getString(R.string.show_count_web_out, blocked);
                }
                if (!allowed.equalsIgnoreCase("0") && !blocked.equalsIgnoreCase("0")) {
                    webSummary = getApplicationContext().getResources().getString(R.string.show_count_web_both, allowed, blocked);
                }

                countText.setVisibility(View.VISIBLE);
                countText.setText(Html.fromHtml(webSummary));
            } else {
                ErrorReporter.getInstance(context).log("[WEB] inside getWebSummaryAndUpdateView() summary object not found");
                DebugLog.log("[Web] inside getWebSummaryAndUpdateView() summary object not found");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(this).log("[CALLS] inside getCallSummaryAndUpdateView() Exception is :" + e.toString());

        }
    }

    public void launchUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://" + url));
            startActivity(i);
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("[WebHistory_Page] inside launchURL() Exception is :" + e.toString());
        }
    }
}
