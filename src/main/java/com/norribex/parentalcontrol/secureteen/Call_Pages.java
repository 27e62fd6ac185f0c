/*
 * Shows a device's call log as a list that grows one page at a time, or only incoming and outgoing
 * totals in basic mode. onCreate wires the views and starts the first load, depending on license
 * type and platform. fetchCallsFromServer uses the SMS_Data.loading flag as a gate and runs
 * requestCalls on a worker thread. The worker posts the server's code to responseHandler, which
 * runs on the main thread and reads the JSON body from AppConfig.lastResponse. There it either
 * fills the summary or merges the page through parseCalls and rebuilds the adapter. onStart clears
 * the merged data so the next response counts as the first page.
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
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.adapter.CallListAdapter;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

public class Call_Pages extends BaseActivity {
	RecyclerView callList;
	RelativeLayout notFoundLayout;
	RelativeLayout iphoneNoticeLayout;
	/**
	 * Every page received since the last onStart, merged together; null means no page has arrived
	 * yet, and requestCalls takes its count as the next request index.
	 */
	CallPojo callData;
	/**
	 * Set when a later page comes back with no calls, which stops the scroll listener from asking
	 * for more; onStart clears it.
	 */
	private boolean noMoreCalls;
	RelativeLayout changeBuildLayout = null;
	Context activityContext = this;
	ProgressBar progressBar = null;
	/**
	 * Holds what parseCalls returned, which is the merged callData object, so it is the full list
	 * rather than the last page.
	 */
	CallPojo pagedCalls = null ;
	Button upgradeButton = null;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate sets it back to 0.
	 */
	public static int pageIndex;
	/**
	 * Only the most recent page, before it is merged into callData.
	 */
	CallPojo parsedCalls = null;
	int totalItemCount=0;
	/**
	 * Static flag for a user-requested sync: requestCalls turns it into syncNow=Yes, and the
	 * handler shows one result dialog and then clears it.
	 */
	private static boolean syncRequested;
	TextView showCountText = null;
	int lastVisibleItem = 0;
	/**
	 * Created without a Looper while the activity is being built, so messages are handled on the
	 * main thread and may touch views; msg.what carries the server code.
	 */
	private Handler responseHandler = new Handler()
    {
    	boolean success = false;
        @Override
        public void handleMessage(Message msg)
        {
			try {
				DebugLog.log("[Call_Pages] inside handleMessage() " + AppConfig.lastResponse);
				DebugLog.log("code is :"+msg.what);
				// The message holds only the code; whether it counts as success is decided by
				// ResponseHandler.
				success = ResponseHandler.isSuccess(Call_Pages.this, msg.what);
				if( success == true ){
					if(progressBar != null){
						progressBar.setVisibility(View.GONE);
					}
					// In basic mode only the summary counts are shown and the list is never built.
					if(PreferenceStore.getBasicMode(Call_Pages.this).equalsIgnoreCase("yes")) {
						updateCallSummary(MyApplication.getAppContext(), AppConfig.lastResponse);
					}
					else{
						pagedCalls = parseCalls();
						// The adapter is replaced with the whole merged list each time, so the
						// next line puts the view back at the last item the user saw.
						callList.setAdapter(new CallListAdapter(activityContext, pagedCalls));
						callList.scrollToPosition(lastVisibleItem);
						// The dialog appears once per sync tap because the flag is cleared before
						// it is shown.
						if(syncRequested == true) {
							syncRequested = false;
							showAlertDialog(getResources().getString(R.string.title_of_sync), getResources().getString(R.string.body_of_title));
						}
					}
				} else {
					if(progressBar != null){
						progressBar.setVisibility(View.GONE);
					}
					if(syncRequested == true) {
						syncRequested = false;
						showAlertDialog(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
					}
				}
				// Clearing the shared flag on both paths lets the next fetchCallsFromServer call
				// go ahead.
				SMS_Data.loading = false;
				DebugLog.log("[Call_Pages] inside handleMessage() end");
			}catch (Exception e){
				// Also cleared here, so a parse or view error does not block every later load.
				SMS_Data.loading = false;
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				ErrorReporter.getInstance(getApplicationContext()).log(e.toString()+"\r\n[Call_Pages]: Exception occured inside Handler");
			}
		}
    };
	/**
	 * Needs callList to already have a LinearLayoutManager because of the cast below; onCreate
	 * sets one before calling this.
	 */
	private void setupScrollListener(){
		try {
			final LinearLayoutManager layoutManager = (LinearLayoutManager) callList.getLayoutManager();
			callList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					totalItemCount = layoutManager.getItemCount();
					lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					DebugLog.log("[SMS_Adapter] inside onScrolled() totalItemCount : " + totalItemCount);
					DebugLog.log("[SMS_Adapter] inside onScrolled() lastVisibleItem : " + lastVisibleItem);

					// Load the next page once the last item of the list is visible
					if (noMoreCalls == false && (lastVisibleItem > 5) && (lastVisibleItem == (totalItemCount - 1))) {
						DebugLog.log("[Call_Pages] inside if getCount() " + pagedCalls.getCount());
						DebugLog.log("[Call_Pages] inside if lastVisibleItem() " + lastVisibleItem);
						DebugLog.log("[Call_Pages] inside if totalItemCount() " + totalItemCount);
						// Scrolling fires this many times at the end of the list, but
						// fetchCallsFromServer ignores calls while a load is running, so only one
						// request goes out.
						fetchCallsFromServer();
					}
					else {
						DebugLog.log("[Call_Pages] inside else getCount() " + pagedCalls.getCount());
						DebugLog.log("[Call_Pages] inside else lastVisibleItem() " + lastVisibleItem);
						DebugLog.log("[Call_Pages] inside else totalItemCount() " + totalItemCount);
					}
				}
			});
		}catch(Exception e){
			ErrorReporter.getInstance(getApplicationContext()).log("[Call_Pages] inside scrollingMethod() Exception is :"+ e.toString());
		}
	}
	/**
	 * Runs on the worker thread and blocks on the network. It returns the parsed JSON, or null if
	 * no attempt gets a response or an exception is thrown.
	 */
	private JSONObject requestCalls(){
		JSONObject response = null;
		try {
			Context context = MyApplication.getAppContext();
			DebugLog.log("[Call_Pages]: inside sendToServer");
			int index = 0;
			if (callData != null) {
				// The count already held becomes the offset for the next page; for example, after
				// a first page of 20 calls the request asks from index 20.
				index = callData.getCount();
			}
			DebugLog.log("[Call_Pages] inside sendRequestToServer() index is  " + index);
			String syncNow = null;
			if(syncRequested == true)
				syncNow = "Yes";
			else
				syncNow = "No";
			String isBasic = "";

			if (PreferenceStore.getBasicMode(context).equalsIgnoreCase("yes"))
				isBasic = "&isBasic=1";
			else
				isBasic = "&isBasic=0";

			// Also stored globally as a side effect of building the request.
			AppConfig.userName = PreferenceStore.getUserName(context);

			String URL = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/logs/get?&productName=secureteen" +
					"&deviceId=" + AppConfig.deviceId + "&resellerId=careteen"
					+ "&logType=CALL"
					+ "&index=" + index
					+ "&productName=SecureTeen"
					+ "&licenseId=" + AppConfig.licenseId + "&syncNow=" + syncNow+isBasic;
			ErrorReporter.getInstance(getApplicationContext()).log("[Call_Pages]: inside sendRequestToServer"+ URL);
			// Makes up to AppConfig.maxRetries attempts and stops at the first non-null reply.
			for (int i = 0; i < AppConfig.maxRetries; i++) {
				AppConfig.lastResponse = ServerClient.sendGetRequest(context,URL);
				DebugLog.log("[Call_Pages] inside  responce from server " + AppConfig.lastResponse);
				if (AppConfig.lastResponse != null) {
					break;
				}
			}
			// The reply stays in AppConfig.lastResponse as well, because the handler and
			// parseCalls read it from there on the main thread.
			response = AppConfig.lastResponse;
		}catch (Exception e){
			response = null;
			ErrorReporter.getInstance(getApplicationContext()).log(e.toString()+"\r\n[Call_Pages]: Exception occured inside sendForgotPasswordRequestToServer");
		}
		return response;
	}
	/**
	 * Called on the main thread after a successful code, so it expects AppConfig.lastResponse to
	 * hold the reply. A first page becomes callData directly. Any later page is parsed on its own,
	 * marks the end of data if it is empty, and is merged through callData.add.
	 */
	CallPojo parseCalls(){
		String res =  AppConfig.lastResponse.toString()  ;
		Gson gsonCall = new Gson();
		if(callData != null)
		{
			DebugLog.log("[SMS_Data] inside web_set() obj not null" );
			parsedCalls  = gsonCall.fromJson(res, CallPojo.class);
			if(parsedCalls != null && parsedCalls.getCalls().size() <= 0){
				noMoreCalls = true;
			}
			callData = callData.add(parsedCalls);
		}else {
			callData = gsonCall.fromJson(res, CallPojo.class);
			DebugLog.log("[Call_Pages] inside web_set() size" + " " + callData.getCalls().size());
		}
		// The not-found panel reflects the merged total, not just the latest page.
		if(callData.getCalls().size() > 0){
			notFoundLayout.setVisibility(View.GONE);
		}else{
			notFoundLayout.setVisibility(View.VISIBLE);
		}

		return callData;
	}
	/**
	 * Every caller shown runs on the main thread, so checking and then setting the loading flag
	 * lets only one request run at a time; a call made during a load is only logged.
	 */
	public void fetchCallsFromServer() {
		try{
			if( SMS_Data.loading == false) {
				SMS_Data.loading = true;
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			DebugLog.log("[Home_Page] inside getLicenseDetailsFromServer() ");
				Thread requestThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject response = requestCalls();
							// A reply with a code posts that code; a null reply or one without a
							// code posts 200 instead.
							if (response != null) {
								if (!response.isNull("code")) {
									String code = response.get("code").toString();
									AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + code);
									// Code 100 posts the same message as any other code; this
									// branch only adds a log line.
									if (code.equalsIgnoreCase("100")) {
										// parseInt throws on a code that is not a number, and that
										// case ends up in the catch below.
										responseHandler.sendEmptyMessage(Integer.parseInt(response.get("code").toString()));
										ErrorReporter.getInstance(getApplication()).log("[Forgot password]: Email Sent Successfully on id :" + response);
									} else {
										responseHandler.sendEmptyMessage(Integer.parseInt(response.get("code").toString()));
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
							// A code that is not a number is posted as 200, like a missing one, so the
							// handler clears the loading flag and hides the progress bar.
							responseHandler.sendEmptyMessage(200);
						}
					}
				};
				requestThread.start();
			}else{
				DebugLog.log("[Call_Pages] inside getLicenseDetailsFromServer() already in que ");
			}
		}catch(Exception e){
			ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Home_Page] inside getLicenseDetailsFromServer() Exception is :"+ e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		// Goes to the device report page and closes this one, as the on-screen back button also
		// does.
		super.onBackPressed();
		try {
			Intent reportPageIntent = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
			startActivity(reportPageIntent);
		}catch (Exception e){
			ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Call_Pages] inside onClick() Exception is :"+ e.toString());
		}
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			DebugLog.log("[Call_Pages] START onCreate() ");
			setContentView(R.layout.activity_call__pages);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
			MyApplication application = (MyApplication) getApplicationContext();
			callList = (RecyclerView) findViewById(R.id.call_list);
			upgradeButton = (Button) findViewById(R.id.upgrade_btn);
			// setupScrollListener casts this manager to LinearLayoutManager, so a different
			// manager type would make that cast fail.
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			callList.setLayoutManager(mLayoutManager);
			callList.setItemAnimator(new DefaultItemAnimator());
			showCountText = (TextView) findViewById(R.id.show_count_tx);
			notFoundLayout = (RelativeLayout) findViewById(R.id.not_found_rv);
			// Stays hidden until parseCalls knows whether any calls came back.
			notFoundLayout.setVisibility(View.GONE);

			iphoneNoticeLayout = (RelativeLayout) findViewById(R.id.not_found_rl);
			changeBuildLayout = (RelativeLayout) findViewById(R.id.change_build_rv);
			iphoneNoticeLayout.setVisibility(View.GONE);
			DebugLog.log("[Call_Pages] inside onCreate() build verion "+AppConfig.buildVersion);
			DebugLog.log("[Call_Pages] inside onCreate() installed on"+AppConfig.installedOn);
			DebugLog.log("[Call_Pages] inside onCreate() webapp "+AppConfig.webApp);
			// When running as the web app, the panel about switching builds is hidden.
			if(AppConfig.webApp.equalsIgnoreCase("yes"))
				changeBuildLayout.setVisibility(View.GONE);

			TextView clickWeb = (TextView) findViewById(R.id.change_build_tv_two);
			clickWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = "https://cp.parental-portal.example/auth.php?" +
							"&productName=secureteen" +
							"&did=" + AppConfig.deviceId +
							"&resellerId=careteen"
							+ "&lid=" + AppConfig.licenseId
							+ "&sid=" + AppConfig.sessionId
							+"&page=guide"

							+ "&loginFromApp=Yes&j_username="
							+ PreferenceStore.getUserName(activityContext)
							+ "&gType=controlling";

					// The tap opens a fixed guide page in an external viewer through ACTION_VIEW.
					Intent printGuide = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cp.parental-portal.example/aguide"));

					startActivity(printGuide);


				}
			});
			ImageView helpButton = (ImageView) findViewById(R.id.reload_button);
			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The help topic goes through a static field, so it must be set before
					// Help_Page starts.
					AppConfig.helpTopic = "call_logs";
					Intent helpIntent = new Intent(getApplicationContext(), Help_Page.class);
					startActivity(helpIntent);
				}
			});
			final TextView syncNow = (TextView) findViewById(R.id.synchnow);
			syncNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.sync));
					// In basic mode the sync button leads to the upgrade screen instead of
					// syncing.
					if(PreferenceStore.getBasicMode(getApplicationContext()).equalsIgnoreCase("yes")) {
						Intent i = new Intent(getApplicationContext(), UpgradeLicenceActivity.class);
						startActivity(i);
					}else {
						// Set before fetching so the request carries syncNow=Yes. If a load is
						// already running no new request is sent, but that load's success handler
						// will still show the sync dialog.
						syncRequested = true;
						if (AppConfig.licenseType.equalsIgnoreCase("PREMIUM") || AppConfig.licenseType.equalsIgnoreCase("PREMIUM Plus")) {
							if (progressBar != null) {
								progressBar.setVisibility(View.VISIBLE);
							}
							fetchCallsFromServer();
						} else {
							// Non-premium iPhone licenses send no request when sync is tapped.
							if (!AppConfig.devicePlatform.equalsIgnoreCase("iphone")) {
								fetchCallsFromServer();
							}
						}
					}
				}
			});
			final TextView download=(TextView)findViewById(R.id.download);
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});


			upgradeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(getApplicationContext(), UpgradeLicenceActivity.class);
					startActivity(i);
					// Closes this screen so going back from the upgrade page does not return here.
					finish();
				}
			});
			pageIndex = 0;
			ImageView backButton = (ImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent reportPageIntent = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
						startActivity(reportPageIntent);
					} catch (Exception e) {
						ErrorReporter.getInstance(MyApplication.getAppContext()).log("[Call_Pages] inside onClick() Exception is :" + e.toString());
					}
					finish();
				}

			});
			setupScrollListener();
			// The flag is static and would otherwise carry a tap from an earlier instance into the
			// first load.
			syncRequested = false;
			// Premium licenses load on any platform; on other licenses an iPhone gets a notice and
			// no list.
			if(AppConfig.licenseType.equalsIgnoreCase("PREMIUM") ||AppConfig.licenseType.equalsIgnoreCase("PREMIUM Plus") ){
				fetchCallsFromServer();
			}else {
				if (AppConfig.devicePlatform.equalsIgnoreCase("iphone")) {
					iphoneNoticeLayout.setVisibility(View.VISIBLE);
					if(progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					fetchCallsFromServer();
				}
			}
			// In basic mode the sync button gets upgrade text, no icons, and its own padding.
			if(PreferenceStore.getBasicMode(getApplicationContext()).equalsIgnoreCase("yes")) {
				syncNow.setText(Html.fromHtml(getString(R.string.basic_settings_button_text)));
				syncNow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				syncNow.setPadding((int)getResources().getDimension(R.dimen._2sdp),(int)getResources().getDimension(R.dimen._10sdp),(int)getResources().getDimension(R.dimen._2sdp),(int)getResources().getDimension(R.dimen._10sdp));
			}
			DebugLog.log("[Call_Pages] END onCreate() ");
		}catch (Exception e){
			ErrorReporter.getInstance(activityContext).log("[Call_Pages] inside onCreate() Exception is :" + e.toString());
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate and each time the screen comes back to the foreground. With callData
		// null, the next reply is parsed as the first page and the next request starts from index
		// 0.
		callData = null;
		SMS_Data.loading = false;
		noMoreCalls =false;
	}
	/**
	 * Must run on the main thread, as it does from the handler; the OK button has no action and
	 * only closes the dialog.
	 */
	public void showAlertDialog(String title , String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		String ok_button = this.getResources().getString(R.string.registration_screen_alert_box_btn);
		alertDialog.setPositiveButton( ok_button,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Builds the text from the reply's summary object. For example, incoming "3" and outgoing "0"
	 * gives the incoming-only string, while two non-zero values give the combined string. Two
	 * zeros leave the text empty, but the view is still made visible. If a key is missing,
	 * getString throws, the error is logged, and the text stays as it was.
	 */
	private void updateCallSummary(Context context,JSONObject jsonObject) {
		String callSummary = "";
		try {
			DebugLog.log("[] inside getCallSummaryAndUpdateView() ");
			if (jsonObject.has("summary")) {
				JSONObject jsonSummary = jsonObject.getJSONObject("summary");
				String callsIncoming = jsonSummary.getString("incoming");
				if(callsIncoming == null ) callsIncoming = "0";
				String callsOutgoing = jsonSummary.getString("outgoing");
				if(callsOutgoing == null ) callsOutgoing = "0";
				if (!callsIncoming.equalsIgnoreCase("0")) {
					callSummary = getApplicationContext().getResources()
							.getString(R.string.show_count_calls_in, callsIncoming);
				}
				if (!callsOutgoing.equalsIgnoreCase("0")) {
					callSummary = getApplicationContext().getResources()
							.getString(R.string.show_count_calls_out, callsOutgoing);

				}
				if (!callsIncoming.equalsIgnoreCase("0") && !callsOutgoing.equalsIgnoreCase("0")) {
					callSummary = getApplicationContext().getResources()
							.getString(R.string.show_count_calls_both, callsIncoming, callsOutgoing);
				}
				showCountText.setVisibility(View.VISIBLE);
				showCountText.setText(Html.fromHtml(callSummary));
			} else {
				ErrorReporter.getInstance(context).log("[SMS_Data] inside getCallSummaryAndUpdateView() summary object not found");
				DebugLog.log("[CALLS_Data] inside getCallSummaryAndUpdateView() summary object not found");
			}
		}catch (Exception e){
			ErrorReporter.getInstance(this).log("[CALLS] inside getCallSummaryAndUpdateView() Exception is :"+ e.toString());
		}
	}
}
