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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Location_Data.LocationPojo;
import com.norribex.parentalcontrol.secureteen.adapter.LocationAdapter;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

/**
 * Shows the device's location log in a list beside a map. Pages are requested by index and
 * appended as the user scrolls. The static fields are shared by every instance of this activity.
 */
public class Location_Page extends BaseActivity implements OnMapReadyCallback {
    public static String lastSyncTime = "";
    public static String lastAddress = "";
    public static GoogleMap googleMap;
    public static int pageCount = 0;
    Context context = this;
    LocationPojo locationPojo;
    LocationPojo locationAdapterData = null;
    RecyclerView locationList;
    RelativeLayout notFoundLayout = null;
    ProgressBar progressBar = null;
    LocationPojo parsedLocations = null;
    private boolean endReached = false;
    /**
     * Set by the sync button. While it is true, the next request sends syncNow=Yes with index 0,
     * and the handler clears it and shows an alert. It is static, so it outlives an instance.
     */
    private static boolean syncRequested=false;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity. The
     * fetch thread hands over only the response code as msg.what. The body itself is read from
     * AppConfig.serverResponse.
     */
    private Handler messageHandler = new Handler() {
        boolean handled = false;

        @Override
        public void handleMessage(Message msg) {
            try {
                DebugLog.log("[Location_Page] inside handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + msg.what);
                handled = ResponseHandler.checkResponseCode(Location_Page.this, msg.what);

                // Only a response accepted by checkResponseCode is parsed. Otherwise the list
                // keeps its current content.
                if (handled) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    locationAdapterData = parseLocations();
                    // Every response sets a new adapter over the whole accumulated list, not just
                    // the page that arrived.
                    locationList.setAdapter(new LocationAdapter(context, locationAdapterData));
                    locationList.scrollToPosition(lastVisibleItem);
                    if(syncRequested) {
                        syncRequested = false;
                        showAlert(getResources().getString(R.string.title_of_sync), getResources().getString(R.string.body_of_title));
                    }
                } else {
                    if(syncRequested) {
                        syncRequested = false;
                        showAlert(ResponseHandler.title, ResponseHandler.message);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // SMS_Data.loading is the in-flight flag that fetchLocations checks. It is cleared
                // on both branches and in the catch below; otherwise no later fetch would ever
                // start.
                SMS_Data.loading = false;

                DebugLog.log("[Location_Page] inside handleMessage() end");
            } catch (Exception e) {
                SMS_Data.loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n" + "[Location_Page]: Exception occured inside Handler");
            }
        }

    };
    int totalItemCount = 0;
    int lastVisibleItem = 0;

    private void setupScrollListener() {
        try {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) locationList.getLayoutManager();
            locationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    DebugLog.log("[Location_Page] inside onScrolled() totalItemCount : " + totalItemCount);
                    DebugLog.log("[Location_Page] inside onScrolled() lastVisibleItem : " + lastVisibleItem);
                    // A page is requested only while endReached is false and lastVisibleItem is
                    // above 5 and equals totalItemCount - 1. For example, with 20 rows, reaching
                    // position 19 fetches; with 6 rows or fewer, scrolling never fetches.
                    if (!endReached) {
                        // Load the next page once the last item of the list is visible
                        if (lastVisibleItem > 5 && (lastVisibleItem == (totalItemCount - 1))) {
                            DebugLog.log("[Location_Page] inside if getCount() " + locationAdapterData.getCount());
                            DebugLog.log("[Location_Page] inside if lastVisibleItem() " + lastVisibleItem);
                            DebugLog.log("[Location_Page] inside if totalItemCount() " + totalItemCount);
                            fetchLocations();
                            return;
                        }
                    }
                    DebugLog.log("[Location_Page] inside else getCount() " + locationAdapterData.getCount());
                    DebugLog.log("[Location_Page] inside else lastVisibleItem() " + lastVisibleItem);
                    DebugLog.log("[Location_Page] inside else totalItemCount() " + totalItemCount);
                }

            });

        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report("[Location_Page] inside scrollingMethod() Exception is :" + e.toString());
        }
    }

    /**
     * Runs on the fetch thread. The index is the number of locations already held, so the server
     * returns what follows; a sync forces index 0 and drops the pages held, so its reply replaces
     * the list. Returns null on an exception or when every attempt returned null.
     */
    private JSONObject sendLocationRequest() {
        Context context = MyApplication.getAppContext();
        try {
            DebugLog.log("[Location_Page]: inside sendRequestToServer");
            int index = 0;
            String syncNow = "No";
            if (locationPojo != null) {
                index = locationPojo.getCount();
            }
            DebugLog.log("[Location_Page] inside sendRequestToServer() index is  " + index);
            if (syncRequested) {
                syncNow = "Yes";
                index = 0;
                locationPojo = null;
            }
            AppConfig.userEmail = PreferenceStore.getEmail(context);
            String url = AppConfig.getServerUrl(MyApplication.getAppContext()) + "/secure/logs/get?&productName=secureteen&deviceId=" + AppConfig.deviceId + "&resellerId=careteen&logType=LOCATION&licenseId=" + AppConfig.licenseId + "&index=" + index+"&syncNow="+syncNow;
            ErrorReporter.getInstance(getApplicationContext()).report("[Location_Page]: inside sendRequestToServer" + url);

            // Retry until the server answers or the retry limit is reached
            for (int i = 0; i < AppConfig.retryLimit; i++) {
                // The result must be stored in AppConfig.serverResponse because parseLocations
                // reads that field, not this method's return value. With retryLimit 3, at most
                // three requests are made.
                AppConfig.serverResponse = ServerClient.sendGetRequest(context, url);
                DebugLog.log("[Location_Page] inside sendRequestToServer() responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null) {
                    break;
                }
            }
            return AppConfig.serverResponse;
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n" + "[Location_Page]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }

    /**
     * At most one request runs at a time. A call made while SMS_Data.loading is true is dropped,
     * not queued. The network call runs on a new thread, and its result reaches the UI only
     * through messageHandler.
     */
    public void fetchLocations() {
        try {
            if (SMS_Data.loading == false) {
                SMS_Data.loading = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                DebugLog.log("[Home_Page] inside getLicenseDetailsFromServer() ");
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            String serverResponseCode;
                            JSONObject jsonObject = sendLocationRequest();
                            if (jsonObject != null) {
                                if ((jsonObject.isNull("code") == false)) {
                                    serverResponseCode = jsonObject.get("code").toString();
                                    AnalyticsTracker.trackEvent(getApplicationContext(), "Server Response " + serverResponseCode);
                                    if (serverResponseCode.equalsIgnoreCase("100")) {
                                        // The code is sent on whether or not it is "100". The two
                                        // branches differ only in what is reported.
                                        messageHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                        ErrorReporter.getInstance(getApplication()).report("[Forgot password]: Email Sent Successfully on id :" + jsonObject);
                                    } else {
                                        messageHandler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                    }
                                } else {
                                    ErrorReporter.getInstance(getApplicationContext()).report("Inside sendForgotPasswordRequest code object not found ");
                                    // A response without a code, and a null response, both reach
                                    // the handler as 200.
                                    messageHandler.sendEmptyMessage(200);
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside sendForgotPasswordRequest json object is null");
                                messageHandler.sendEmptyMessage(200);
                            }
                        } catch (Exception e) {
                            // A code that is not a number is posted as 200, like a missing one.
                            messageHandler.sendEmptyMessage(200);
                        }
                    }
                };
                thread.start();
            } else {
                DebugLog.log("[Call_Pages] inside getLicenseDetailsFromServer() already in que ");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Home_Page] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }

    /**
     * Must run after AppConfig.serverResponse holds the new body. The first page replaces
     * locationPojo and later pages are appended with add. The not-found layout is shown only when
     * the combined list is empty.
     */
    LocationPojo parseLocations() {
        String responce_data = AppConfig.serverResponse.toString();
        if (locationPojo != null) {
            DebugLog.log("[Location_Page] inside web_set() obj not null");
            parsedLocations = new Gson().fromJson(responce_data, LocationPojo.class);
            // Only a page after the first can set endReached. An empty page of size 0 stops
            // further scroll-triggered requests until onStart resets it.
            if (parsedLocations != null && parsedLocations.getLocation().size() <= 0) {
                endReached = true;
            }
            locationPojo = locationPojo.add(parsedLocations);
        } else {
            locationPojo = new Gson().fromJson(responce_data, LocationPojo.class);
            DebugLog.log("[Call_Pages] inside web_set() size " + locationPojo.getLocation().size());
        }

        if (locationPojo.getLocation().size() > 0) {
            notFoundLayout.setVisibility(View.GONE);
        } else {
            notFoundLayout.setVisibility(View.VISIBLE);
        }


        return locationPojo;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            Intent moveToMenu = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
            startActivity(moveToMenu);
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Location_Pages] inside onClick() Exception is :" + e.toString());
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Location_Page] START onCreate() ");
            setContentView(R.layout.activity_location__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            locationList = (RecyclerView) findViewById(R.id.location_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            locationList.setLayoutManager(layoutManager);
            locationList.setItemAnimator(new DefaultItemAnimator());
            notFoundLayout = (RelativeLayout) findViewById(R.id.not_found_rv);
            notFoundLayout.setVisibility(View.GONE);
            // Cleared because a previous instance may have left the static flag true. Otherwise
            // the first load would send syncNow=Yes and show the sync alert.
            syncRequested=false;
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent moveToMenu = AppConfig.createIntent(MyApplication.getAppContext(), Device_Report_Page.class);
                        startActivity(moveToMenu);
                    } catch (Exception e) {
                        ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Location_Pages] inside onClick() Exception is :" + e.toString());
                    }
                    finish();
                }
            });

            ImageView webPageReloadButton = (ImageView) findViewById(R.id.reload_button);
            setupScrollListener();
            // The scroll listener is attached before the first fetch, so further pages can load as
            // soon as rows appear.
            fetchLocations();
            webPageReloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppConfig.sourceScreen = "location_logs";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            TextView sync = (TextView) findViewById(R.id.synchnow);
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.sync));
                    // Set before fetchLocations so the request uses index 0 and syncNow=Yes. If a
                    // fetch is already running, that one is dropped, and the flag stays set for
                    // whichever response arrives next.
                    syncRequested = true;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    fetchLocations();
                }
            });
            DebugLog.log("[Location_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Location_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    /**
     * Resets paging whenever the activity becomes visible. With locationPojo null, the next
     * request uses index 0 and the next parsed response replaces the list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationPojo = null;
        SMS_Data.loading = false;
        endReached = false;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        try {
            DebugLog.log("[Location_Page] START onMapReady() ");
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {

                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View myView = getLayoutInflater().inflate(R.layout.marker_layout, null);
                    TextView addressText = (TextView) myView.findViewById(R.id.adress);
                    TextView dateTime=(TextView)myView.findViewById(R.id.time);
                    addressText.setText(lastAddress);
                    dateTime.setText(lastSyncTime);
                    return myView;
                }
            });
            DebugLog.log("[Location_Page] END onMapReady() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Location_Page] inside onMapReady() Exception is :" + e.toString());
        }
    }
    /**
     * Builds a dialog with one button whose handler does nothing, so tapping it only dismisses the
     * dialog. Must be called on the UI thread, as messageHandler does.
     */
    public void showAlert(String title, String msg){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Location_Page.this);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertBuilder.show();
    }
}
