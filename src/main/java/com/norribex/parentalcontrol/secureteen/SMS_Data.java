/*
 * Parent-side screen that loads the selected device's SMS log in pages on a background thread and
 * shows it in a RecyclerView. fetch builds the request from how many messages are already held,
 * retries it, and posts the reply to onReply on the main thread. onReply then replaces, extends or
 * closes the list and redraws it. The spinner, built from the first page's threads, sets
 * threadNumber, and showMessages filters the held messages by it and restores the saved scroll
 * position. onStart drops the held pages, so each visit begins again at index 0.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data.MessagePojo;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data.Sm;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data.Threads;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.adapter.SmsAdapter;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS report of the selected device: the messages of GET /secure/logs/get with logType=SMS,
 * paged by index (the number of messages held) like the call log, and a spinner that narrows the
 * list to one conversation. Basic accounts get only the summary counts.
 */
public class SMS_Data extends BaseActivity {
    /**
     * In-flight guard shared by the paged report screens: one request at a time.
     */
    public static boolean loading = false;
    /**
     * True while a page asked for by scrolling to the end is loading.
     */
    public static boolean loadOnScroll = false;
    /**
     * Spinner selections seen; the first is the spinner's own initial report and is skipped.
     */
    public static int spinnerSetupCount = 0;
    /**
     * First visible row and its offset, restored when the list is rebuilt.
     */
    public static int scrollIndex = 0, scrollOffset = 0;

    /**
     * Set by the sync button and read by fetch and onReply: it makes the next request start at
     * index 0 with syncNow=Yes, and makes onReply show the outcome dialog. onReply clears it, and
     * onCreate resets it because a static value outlives the activity.
     */
    private static boolean syncRequested;
    /**
     * All pages received since the last first page, in server order; null until a successful
     * non-basic reply.
     */
    private MessagePojo messages;
    /**
     * Set when a later page comes back empty, which stops scroll-triggered fetches until onStart
     * clears it.
     */
    private boolean noMoreMessages;
    /**
     * Phone number of the conversation shown, or null for all messages.
     */
    private String threadNumber;
    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    private Spinner threadSpinner;
    private TextView summaryText, notFoundText;
    private ProgressBar progressBar;
    /**
     * Bound to the main looper so the worker thread in fetch can hand its reply back to the thread
     * that may touch views.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_data);
        list = (RecyclerView) findViewById(R.id.sms_list);
        layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        threadSpinner = (Spinner) findViewById(R.id.sms_thread_spinner);
        summaryText = (TextView) findViewById(R.id.sms_summary);
        notFoundText = (TextView) findViewById(R.id.sms_not_found);
        progressBar = (ProgressBar) findViewById(R.id.sms_progress);
        syncRequested = false;
        findViewById(R.id.sms_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        TextView sync = (TextView) findViewById(R.id.sms_sync);
        // Basic accounts see the upgrade label in place of sync, and the click below sends them to
        // the upgrade screen instead of fetching.
        if (basic()) {
            sync.setText(Html.fromHtml(getString(R.string.basic_settings_button_text)));
        }
        sync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (basic()) {
                    startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
                } else {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.sync));
                    syncRequested = true;
                    fetch();
                }
            }
        });
        threadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerSetupCount++ == 0) {
                    return;
                }
                // Position 0 is the all-threads entry that showThreads adds first, so thread i of
                // the reply sits at position i + 1: position 2 picks threads.get(1) and its phone
                // number.
                threadNumber = position == 0 ? null : messages.getThreads().get(position - 1).getPhoneNumber();
                scrollIndex = 0;
                scrollOffset = 0;
                showMessages();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The first visible row and its top offset are saved so that showMessages can put
                // the list back in place after it replaces the adapter.
                scrollIndex = layoutManager.findFirstVisibleItemPosition();
                View first = layoutManager.findViewByPosition(scrollIndex);
                scrollOffset = first == null ? 0 : first.getTop();
                // The next page loads once the last row comes into view.
                if (dy > 0 && !noMoreMessages && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // fetch asks for the page after all messages held, not after the filtered rows
                    // shown, and its loading guard drops the repeat calls that keep coming while
                    // the user goes on scrolling.
                    loadOnScroll = true;
                    fetch();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(this, getString(R.string.sms_title));
        // Every visit starts again from the newest messages.
        messages = null;
        noMoreMessages = false;
        loading = false;
        fetch();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        startActivity(AppConfig.createIntent(getApplicationContext(), Device_Report_Page.class));
        finish();
    }

    private boolean basic() {
        // getBasicMode gives "" when nothing is stored, so an account counts as full until "yes",
        // in any letter case, is saved.
        return PreferenceStore.getBasicMode(this).equalsIgnoreCase("yes");
    }

    public void fetch() {
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The server pages by offset. With no data yet, or on a sync, the index is 0; otherwise it
        // is the number of messages held, so 50 held sends index=50 and the reply holds the
        // messages after those.
        final int index = messages == null || syncRequested ? 0 : messages.getSms().size();
        final Context context = getApplicationContext();
        final String url = AppConfig.getServerUrl(context) + "/secure/logs/get?&productName=secureteen&deviceId=" + AppConfig.deviceId
                + "&resellerId=careteen&logType=SMS&index=" + index + "&licenseId=" + AppConfig.licenseId
                + "&syncNow=" + (syncRequested ? "Yes" : "No") + "&isBasic=" + (basic() ? "1" : "0");
        new Thread() {
            public void run() {
                JSONObject reply = null;
                // The request is repeated until a reply arrives or AppConfig.maxRetries attempts
                // are used; if every attempt fails, null reaches onReply and is handled as code
                // 500.
                for (int i = 0; i < AppConfig.maxRetries && reply == null; i++) {
                    reply = ServerClient.sendGetRequest(context, url);
                }
                DebugLog.log("[SMS_Data] " + url + " reply " + reply);
                final JSONObject result = reply;
                uiHandler.post(new Runnable() {
                    public void run() {
                        onReply(result, index);
                    }
                });
            }
        }.start();
    }

    private void onReply(JSONObject reply, int index) {
        // The flags are cleared before the finishing check, so a reply that arrives after the
        // screen closes does not leave the shared loading guard set.
        loading = false;
        loadOnScroll = false;
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // A missing reply counts as 500 and a reply without a code as 200; ResponseHandler decides
        // success from that code.
        boolean success = ResponseHandler.isSuccess(this, reply == null ? 500 : reply.optInt("code", 200));
        if (success && basic()) {
            // Basic accounts get only the summary object. incoming and outgoing fall back to "0"
            // when absent, and nothing is drawn when summary itself is missing.
            JSONObject summary = reply.optJSONObject("summary");
            if (summary != null) {
                summaryText.setText(getString(R.string.sms_summary, summary.optString("incoming", "0"), summary.optString("outgoing", "0")));
                summaryText.setVisibility(View.VISIBLE);
            }
        } else if (success) {
            MessagePojo page = new Gson().fromJson(reply.toString(), MessagePojo.class);
            if (page.getSms() == null) {
                page.setSms(new ArrayList<Sm>());
            }
            // A first page replaces what is held and rebuilds the spinner, a later empty page
            // marks the end, and any other later page is appended through MessagePojo.add.
            if (index == 0 || messages == null) {
                messages = page;
                showThreads();
            } else if (page.getSms().isEmpty()) {
                noMoreMessages = true;
            } else {
                messages.add(page);
            }
            showMessages();
        }
        // The dialog appears only for sync requests, after success or failure alike, and uses
        // ResponseHandler's error title and message when the request failed.
        if (syncRequested) {
            syncRequested = false;
            new AlertDialog.Builder(this)
                    .setTitle(success ? getString(R.string.title_of_sync) : ResponseHandler.errorTitle)
                    .setMessage(success ? getString(R.string.body_of_title) : ResponseHandler.errorMessage)
                    .setPositiveButton(getString(R.string.registration_screen_alert_box_btn), null).show();
        }
    }

    private void showThreads() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.sms_all_threads));
        if (messages.getThreads() != null) {
            for (Threads thread : messages.getThreads()) {
                // For example, a thread with a count of 12 shows as its name, or its number when
                // the name is null or empty, followed by " (12)".
                String name = thread.getName() == null || thread.getName().isEmpty() ? thread.getPhoneNumber() : thread.getName();
                names.add(name + " (" + thread.getCount() + ")");
            }
        }
        threadNumber = null;
        threadSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_text_data, names));
    }

    private void showMessages() {
        List<Sm> shown = new ArrayList<>();
        if (messages != null) {
            for (Sm sms : messages.getSms()) {
                // With no thread chosen, every held message is shown; otherwise only messages
                // whose phone number equals the chosen one exactly.
                if (threadNumber == null || threadNumber.equals(sms.getPhoneNumber())) {
                    shown.add(sms);
                }
            }
        }
        notFoundText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter is rebuilt on each call, so the next line restores the place saved by the
        // scroll listener, or the top after the spinner reset it.
        list.setAdapter(new SmsAdapter(this, shown));
        layoutManager.scrollToPositionWithOffset(scrollIndex, scrollOffset);
    }
}
