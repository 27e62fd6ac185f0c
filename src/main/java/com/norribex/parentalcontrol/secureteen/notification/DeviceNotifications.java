/*
 * Shows one child device's header and the list of its notifications. onCreate reads the device
 * index "id" and the avatar slot "position" from the intent. It looks the device up in the first
 * license of the shared MyApplication.deviceList and fills in the name, platform and animated
 * avatar. Each onStart shows the progress bar and calls loadNotifications, which fetches the data
 * on a background thread and posts only a response code to handler. On the main thread, handler
 * asks ResponseHandler whether that code counts as success, and if so populateList parses the
 * response held in the static AppConfig.serverResponse into the list.
 */
package com.norribex.parentalcontrol.secureteen.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.norribex.parentalcontrol.secureteen.BaseActivity;
import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Menu_Page;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Example;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.adapter.NotificationAdapter;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

public class DeviceNotifications extends BaseActivity {
    Context context=this;
    MyApplication app;
    TextView usernameView;
    TextView titleView;
    TextView brandView;
    ImageView avatarView;
    /**
     * id is parsed as an index into the first license's device list, and position selects one of
     * three avatar animations; both come in as strings from the intent.
     */
    String  id,position;
    Example deviceExample;
    RecyclerView recyclerView;
    /**
     * Stays null if onCreate fails before finding the view, which is why onStart and handler check
     * it before use.
     */
    ProgressBar progressBar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[DeviceNotifications] START onCreate() ");
            setContentView(R.layout.activity_notification__page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            recyclerView = (RecyclerView) findViewById(R.id.register_device_list);
            progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            app = (MyApplication) getApplicationContext();

            ImageView helpButton = (ImageView) findViewById(R.id.reload_button);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.previousScreen = "notifications";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            ImageView backBtn = (ImageView) findViewById(R.id.back_button);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            titleView=(TextView) findViewById(R.id.title);
            usernameView=(TextView) findViewById(R.id.username);
            brandView=(TextView) findViewById(R.id.brand);
            avatarView =(ImageView) findViewById(R.id.boy_image);
            Bundle extras = getIntent().getExtras();
            // Both extras are read without a null check on the bundle, so an intent without extras
            // throws here and the catch below reports it, leaving the header unfilled.
            id = extras.getString("id");
            position = extras.getString("position");



            deviceExample = MyApplication.deviceList;
            String platform;
            // id must be a decimal index inside the first license's device list; a non-number or
            // an out-of-range value throws, and the outer catch reports it.
            int pos = Integer.parseInt(id);
            String deviceName = deviceExample.getLicenses().get(0).getDevices().get(pos).getDeviceLabel();
            // Only the first character is upper-cased, so "tablet" becomes "Tablet"; an empty
            // label makes substring(0,1) throw.
            usernameView.setText(deviceName.substring(0,1).toUpperCase()+ deviceExample.getLicenses().get(0).getDevices().get(pos).getDeviceLabel().substring(1));
            titleView.setText(deviceName.substring(0,1).toUpperCase()+ deviceExample.getLicenses().get(0).getDevices().get(pos).getDeviceLabel().substring(1));
            platform = deviceExample.getLicenses().get(0).getDevices().get(pos).getPlatform();
            brandView.setText(platform);

            // Only the exact, case-sensitive string "IPhone" gets the Apple icon; any other
            // platform value, including "iPhone", shows the Android icon.
            if(platform.equals("IPhone")) {
                brandView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apple_icon, 0, 0, 0);
            } else {
                brandView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.android_icon, 0, 0, 0);
            }

            String gender = "";
            String userName = "";
            // Matches the device to a user by comparing subUserId as strings. If several users
            // match, the last one wins. If none match, gender and userName stay "" and the title
            // keeps the device label.
            for(User user : deviceExample.getLicenses().get(0).getUsers()) {
                if(deviceExample.getLicenses().get(0).getDevices().get(pos).getSubUserId().toString().equals(user.getSubUserId().toString())) {
                    gender   = user.getGender();
                    userName = user.getUserName();
                }
            }

            // Replaces the device label set above with the matched user's name, capitalized the
            // same way, so "sam" shows as "Sam".
            if (!userName.isEmpty()) {
                titleView.setText(userName.substring(0,1).toUpperCase() + userName.substring(1));
            }
            // Any gender other than exactly "male", including the "" left when no user matched,
            // falls through to the girl animations. Within each set, position "0" and "1" pick the
            // first two and every other value picks the third.
            if(gender.equals("male")) {
                if(position.equals("0")) {
                    Glide.with(DeviceNotifications.this).load(R.drawable.boy_1).asGif().into(avatarView);
                }
                else if(position.equals("1")) {
                    Glide.with(DeviceNotifications.this).load(R.drawable.boy_2).asGif().into(avatarView);
                }
                else {
                    Glide.with(DeviceNotifications.this).load(R.drawable.boy_3).asGif().into(avatarView);
                }
            }else {
                if (position.equals("0")) {
                    Glide.with(DeviceNotifications.this).load(R.drawable.girl_1).asGif().into(avatarView);
                }
                else if(position.equals("1")) {
                    Glide.with(DeviceNotifications.this).load(R.drawable.girl_2).asGif().into(avatarView);
                }
                else {
                    Glide.with(DeviceNotifications.this).load(R.drawable.girl_3).asGif().into(avatarView);
                }
            }


            DebugLog.log("[DeviceNotifications] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[DeviceNotifications] inside onCreate() Exception is :" + e.toString());
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(this, context.getResources().getString(R.string.Notifications_screen));
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        // Runs on every start, not only the first, so coming back to this screen fetches again and
        // rebuilds the list.
        loadNotifications();
    }
    public void openSettingClick(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), Menu_Page.class));
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[DeviceNotifications] inside openSettingClick() Exception is :" + e.toString());
        }
    }
    /**
     * The network call runs off the main thread and reports back only through handler, as an
     * integer code. The code is the server's "code" field when present, else 200 for a missing
     * field or a null response. A code that isn't an integer makes parseInt throw into the empty
     * catch below, so no message is sent and the progress bar stays visible.
     */
    public void loadNotifications() {
        try {
            DebugLog.log("[DeviceNotifications] inside getLicenseDetailsFromServer() ");
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject =  requestNotifications();
                        if(jsonObject!=null) {
                            if(!jsonObject.isNull("code")) {
                                // Both branches send the same code to handler; "100" also logs the
                                // whole response through ErrorReporter.
                                if(jsonObject.get("code").toString().equalsIgnoreCase("100")) {
                                    handler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                    ErrorReporter.getInstance(getApplication()).report("[Forgot password]: Email Sent Successfully on id :" + jsonObject);
                                } else {
                                    handler.sendEmptyMessage(Integer.parseInt(jsonObject.get("code").toString()));
                                }
                            } else {
                                ErrorReporter.getInstance(getApplicationContext()).report("Inside sendForgotPasswordRequest code object not found ");
                                handler.sendEmptyMessage(200);
                            }
                        }else {
                            ErrorReporter.getInstance(getApplicationContext()).report("Inside sendForgotPasswordRequest json object is null");
                            handler.sendEmptyMessage(200);
                        }

                    } catch (Exception e) {
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[DeviceNotifications] inside getLicenseDetailsFromServer() Exception is :" + e.toString());
        }
    }
    /**
     * Calls ServerClient.sendGetRequest up to AppConfig.maxRetries times and stops at the first
     * non-null response. The result is stored in AppConfig.serverResponse as well as returned,
     * because parseNotifications reads it from there later. If maxRetries is 0 the loop never
     * runs, and whatever serverResponse already held is returned.
     */
    private JSONObject requestNotifications() {
        try {
            Context context = MyApplication.getAppContext();
            DebugLog.log("[DeviceNotifications]: inside sendForgotPasswordRequestToServer");
            AppConfig.sessionId = PreferenceStore.getSessionToken(context);
            String notificationsUrl = AppConfig.getBaseUrl(MyApplication.getAppContext())+ "/secure/device/notifications?&productName=SecureTeen&deviceId=" + AppConfig.deviceId+ "&resellerId=careteen" ;
            // this.context is the activity field, not the local application context declared just
            // above.
            notificationsUrl = notificationsUrl + "&ln="+AppConfig.getLanguage(this.context);
            ErrorReporter.getInstance(getApplicationContext()).report("[DeviceNotifications]: inside sendForgotPasswordRequestToServer" + notificationsUrl);
            // retry until the server returns a response
            for (int i = 0; i < AppConfig.maxRetries; i++) {
                AppConfig.serverResponse = ServerClient.sendGetRequest(context,notificationsUrl);
                DebugLog.log("[DeviceNotifications] inside sendForgotPasswordRequestToServer() responce from server " + AppConfig.serverResponse);
                if (AppConfig.serverResponse != null) {
                    break;
                }
            }
            return AppConfig.serverResponse;
        }catch (Exception e) {
            ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[DeviceNotifications]: Exception occured inside sendForgotPasswordRequestToServer");
            return null;
        }
    }
    /**
     * Takes no parameter and reads AppConfig.serverResponse, so it may only run after
     * requestNotifications has stored a response; a null field makes toString() throw. Gson maps
     * the JSON text onto NotificationResponse by field name.
     */
    public  NotificationResponse parseNotifications() {
        String strObject = AppConfig.serverResponse.toString();
        return new Gson().fromJson(strObject, NotificationResponse.class);

    }
    /**
     * Runs on the main thread, called from handler. Each call builds a new layout manager and
     * adapter, replacing the list shown before. If parsing throws, the catch reports it and the
     * layout manager has already been replaced, but the earlier adapter stays.
     */
    public void populateList() {
        try {
            DebugLog.log("[DeviceNotifications] START setdatainlist() ");
            NotificationAdapter adapter = null;
            // A span count of 1 with vertical orientation gives a single-column vertical list.
            RecyclerView.LayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(recyclerViewLayoutManager);
            adapter = new NotificationAdapter(context,parseNotifications());
            recyclerView.setAdapter(adapter);

            DebugLog.log("[DeviceNotifications] END setdatainlist() ");
        } catch ( Exception e) {
            ErrorReporter.getInstance(context).report("[DeviceNotifications] inside setdatainlist() Exception is :" + e.toString());
        }
    }


    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it binds to the main Looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        // Holds only the outcome of the latest message; each call overwrites it.
        boolean success = false;

        @Override
        public void handleMessage(Message message) {
            try {
                DebugLog.log("[DeviceNotifications] inside handleMessage() " + AppConfig.serverResponse);
                DebugLog.log("code is :" + message.what);
                // message.what carries the server code or 200, and ResponseHandler decides whether
                // it means success. The progress bar is hidden either way, and only success
                // rebuilds the list.
                success = ResponseHandler.handleResponse(DeviceNotifications.this, message.what);
                if (success) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    populateList();

                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
                DebugLog.log("[DeviceNotifications] inside handleMessage() end");

            } catch (Exception e) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                ErrorReporter.getInstance(getApplicationContext()).report(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }
        }
    };
}
