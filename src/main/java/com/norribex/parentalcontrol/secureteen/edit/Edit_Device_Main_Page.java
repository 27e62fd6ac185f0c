/*
 * Menu page for a child device that offers three actions: edit the child's details in
 * Edit_Child_Detail_Activity, reinstall through Instructions_Check_Page, or open
 * Device_Detail_Page. The registration code arrives as an intent extra and is kept in a static
 * field. That field is passed to the first two actions when they are clicked. The reinstall action
 * finishes this page; the other two leave it on the back stack.
 */
package com.norribex.parentalcontrol.secureteen.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.parentalcontrol.secureteen.BaseActivity;
import com.norribex.parentalcontrol.secureteen.Help_Page;
import com.norribex.parentalcontrol.secureteen.Instructions_Check_Page;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Edit_Device_Main_Page extends BaseActivity {

    LinearLayout reinstallLayout, changeDeviceLayout, changeChildLayout;
    /**
     * The field initializer runs after the Activity constructor, so this refers to the instance.
     * It is used only for error reporting.
     */
    Context context=this;
    /**
     * Static, so it outlives any one instance of this page. It starts as the empty string, and
     * each onCreate whose extras carry a registrationCode replaces it.
     */
    public static String registrationCode = "";

    public Edit_Device_Main_Page() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Edit_Device_Main_Page] START onCreate() ");
            AnalyticsTracker.trackScreen(Edit_Device_Main_Page.this,
                    getResources().getString(R.string.edit_device_profile_screen));


            setContentView(R.layout.activity_edit_device_main_page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            final ImageView backButton = (ImageView)
                    findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });


            final ImageView helpButton = (ImageView)
                    findViewById(R.id.reload_button);
            helpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            reinstallLayout = (LinearLayout) findViewById(R.id.reinstall_chile_app_device_rl);
            changeDeviceLayout = (LinearLayout) findViewById(R.id.change_device_rl);
            changeChildLayout = (LinearLayout) findViewById(R.id.change_child_rl);

            changeChildLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackEvent(getApplicationContext(),getResources().getString(R.string.ana_parent_app_change_child_detail));
                    Intent changeChildDetailPage = new Intent(getApplicationContext(), Edit_Child_Detail_Activity.class);
                    changeChildDetailPage.putExtra("registrationCode", registrationCode);
                    startActivity(changeChildDetailPage);
                }
            });

            reinstallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackEvent(getApplicationContext(),getResources().getString(R.string.parent_app_change_reinstall_title));
                    Intent reinstallAppPage = new Intent(getApplicationContext(), Instructions_Check_Page.class);
                    reinstallAppPage.putExtra("registrationCode", registrationCode);
                    startActivity(reinstallAppPage);
                    // Only this action finishes the page, so going back from the instructions page
                    // does not return here.
                    finish();
                }
            });

            changeDeviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackEvent(getApplicationContext(),getResources().getString(R.string.parent_app_change_device_detail_title));
                    Intent changeDevicePage = new Intent(getApplicationContext(), Device_Detail_Page.class);
                    startActivity(changeDevicePage);
                }
            });

            // The listeners above are set before this runs. They read registrationCode only when
            // clicked, so they see the value stored here.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Edit_Child_Detail_Activity reopens this page with only launchingActivity; the
                // code then keeps its last value.
                registrationCode = bundle.getString("registrationCode", registrationCode);

            }

            DebugLog.log("[Edit_Device_Main_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Facebook_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
