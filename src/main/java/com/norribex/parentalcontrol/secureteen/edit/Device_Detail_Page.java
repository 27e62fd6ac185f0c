/*
 * Lets the parent add a new device for the current child. submit checks the typed name, then posts
 * the request on a background thread with retries. It hands the reply back to the main thread
 * through uiHandler, where onReply either opens the install instructions or shows an error. The
 * request is built from the static AppConfig licence and child fields and the stored user name, so
 * these must be set before this screen opens. progressDialog is created in submit and dismissed in
 * onReply, and the two always run in that order.
 */
package com.norribex.parentalcontrol.secureteen.edit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norribex.parentalcontrol.secureteen.BaseActivity;
import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Instructions_Check_Page;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONObject;

/**
 * "Change device" for the selected child: the parent names the child's new device, the server
 * adds it to the licence for the same child, and the install instructions open with its
 * registration code.
 */
public class Device_Detail_Page extends BaseActivity {
    private EditText deviceName;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so onReply runs on the UI thread, where dialogs and startActivity
     * are allowed.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_page);
        deviceName = (EditText) findViewById(R.id.device_name);
        // The new device belongs to the child selected on the dashboard, so no child is picked here.
        findViewById(R.id.device_child_spinner).setVisibility(View.GONE);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Help_Page.class));
            }
        });
        findViewById(R.id.save_change).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming makes a name of only spaces count as empty, which gets its own alert before the
        // character check below.
        final String label = deviceName.getText().toString().trim();
        if (label.isEmpty()) {
            showAlert(getString(R.string.device_register_invalid_device_name_alert_title), getString(R.string.device_register_invalid_device_name_alert_body));
            return;
        }
        if (!AppConfig.isValidDeviceName(getApplicationContext(), label)) {
            showAlert(getString(R.string.device_register_invalid_device_name_alert_title), getString(R.string.device_register_invalid_device_name_characters_alert_body));
            return;
        }
        // Stays up until onReply dismisses it, so the form cannot be submitted twice meanwhile.
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.parent_app_creating_new_device_text));
        // The worker thread uses the application context, so it never touches the activity if that
        // is closed mid-request.
        final Context context = getApplicationContext();
        new Thread() {
            public void run() {
                JSONObject reply = null;
                try {
                    JSONObject device = new JSONObject();
                    device.put("deviceLabel", label);
                    device.put("subUserId", AppConfig.subUserId);
                    JSONObject request = new JSONObject();
                    request.put("productName", AppConfig.productName);
                    request.put("mapDeviceWithIdentityCertificate", 0);
                    request.put("licenseId", AppConfig.licenseId);
                    request.put("licenseKey", AppConfig.licenseKey);
                    request.put("device", device);
                    // Uri.encode escapes the user name, so spaces or '&' cannot break the query
                    // string.
                    String url = AppConfig.getServerUrl(context) + "/secure/add/device/new?userName=" + Uri.encode(PreferenceStore.getUserName(context));
                    DebugLog.log("[Device_Detail_Page] " + url + " " + request);
                    // Up to AppConfig.retryCount attempts, stopping at the first non-null reply;
                    // only a null reply is retried, not one with an error code. With retryCount 3,
                    // two nulls and then a reply make three posts; with retryCount 0 nothing is
                    // sent and reply stays null.
                    for (int i = 0; i < AppConfig.retryCount && reply == null; i++) {
                        reply = ServerClient.post(context, url, request.toString());
                    }
                } catch (Exception e) {
                    // Any failure while building or posting leaves reply null, which onReply
                    // treats as status 500.
                    ErrorReporter.getInstance(context).report("[Device_Detail_Page] inside submit() Exception is :" + e.toString());
                }
                final JSONObject result = reply;
                // Posted on failure too, so onReply always runs and the progress dialog is always
                // dismissed.
                uiHandler.post(new Runnable() {
                    public void run() {
                        onReply(result);
                    }
                });
            }
        }.start();
    }

    private void onReply(JSONObject reply) {
        // The activity may have closed while the request ran; returning here avoids showing
        // dialogs on a finishing activity.
        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        // No reply becomes "500", and a reply without "code" defaults to "200", which is not the
        // success code, so it ends in the error alert; a non-numeric code parses to 500.
        String code = reply == null ? "500" : reply.optString("code", "200");
        int status;
        try {
            status = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            status = 500;
        }
        JSONObject device = reply == null ? null : reply.optJSONObject("device");
        // Success needs all three: handleResponseCode accepting the status, code exactly "100",
        // and a "device" object. {"code":"100","device":{"registrationCode":"X"}} opens the
        // instructions with X, while {"code":"100"} alone shows the alert.
        if (ResponseHandler.handleResponseCode(this, status) && code.equals("100") && device != null) {
            Intent instructions = new Intent(getApplicationContext(), Instructions_Check_Page.class);
            instructions.putExtra("registrationCode", device.optString("registrationCode"));
            startActivity(instructions);
            // Finishing means back from the instructions does not return to this form.
            finish();
        } else {
            // Shows whatever title and message ResponseHandler holds at this point.
            showAlert(ResponseHandler.errorTitle, ResponseHandler.errorMessage);
        }
    }

    private void showAlert(String title, String message) {
        // The button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.registration_screen_alert_box_btn), null).show();
    }
}
