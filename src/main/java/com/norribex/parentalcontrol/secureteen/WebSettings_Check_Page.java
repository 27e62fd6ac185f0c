/*
 * Shows the web settings screen as tabs in a ViewPager with a sliding tab strip, and guards tab
 * changes and exits while LockSettings.lockEnabled or ParentLockState.pendingLock is set. onCreate
 * builds the pager and wires the listeners. The page listener tracks the previous and current tab
 * in static fields and calls showSwitchDialog when the tab changes under a lock. That dialog
 * either returns to the previous tab or clears both flags, greys the color, saves state and
 * refreshes the lock screens. The back key and the back button share one check through
 * showExitDialog.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.norribex.parentalcontrol.secureteen.adapter.TabPagerAdapter2;
import com.norribex.parentalcontrol.secureteen.settings.LockSettings;
import com.norribex.parentalcontrol.secureteen.settings.ParentLockState;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class WebSettings_Check_Page extends BaseActivity {
    /**
     * Static, so every instance shares them; a fresh onCreate resets them. onPageSelected moves
     * the current id into lastPageId before storing the new position.
     */
    public static int currentPageId = 0, lastPageId = 0;
    /**
     * Set in onCreate; showSwitchDialog is static and takes its context, resources and setResult
     * target from here, so it needs onCreate to have run first.
     */
    public static WebSettings_Check_Page instance = null;
    /**
     * Static so the static dialog can move the pager back; it is replaced each time onCreate runs.
     */
    public static ViewPager viewPager;
    /**
     * Only used as the context for ErrorReporter when onCreate fails.
     */
    Context context = this;

    /**
     * position is not read; the tab ids come from the static fields that onPageSelected has
     * already updated.
     */
    public static void showSwitchDialog(int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle(instance.getResources().getString(R.string.introductory_alert_box_btn_title));
        builder.setMessage(instance.getString(R.string.introductory_alert_box_btn_message));

        String positiveText = instance.getString(R.string.introductory_alert_box_btn_ok);
        // Keeps the lock: returns to the previous tab and sets result code 1.
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic

                        currentPageId = lastPageId;
                        instance.setResult(1);
                        // currentPageId already equals lastPageId, so if the pager reports this
                        // move through onPageSelected, both ids end up equal and no second dialog
                        // opens. Example: on tab 0 the user swipes to 1, so last=0 and current=1;
                        // OK sets current=0, then onPageSelected(0) gives last=0, current=0.
                        viewPager.setCurrentItem(lastPageId);

                    }
                });

        String negativeText = instance.getString(R.string.introductory_alert_box_btn_discard);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing both flags stops later tab changes and exits from asking again.
                        LockSettings.lockEnabled = false;
                        ParentLockState.pendingLock = false;
                        // The pager stays on the new tab, which currentPageId already holds.
                        lastPageId = currentPageId;

                        //Change Color.....

                        LockSettings.applyColor(R.color.grey);

                        //Save State.....
                        AppConfig.saveState(MyApplication.getAppContext(), ParentLockState.savedState, R.color.grey);

                        //Refresh.....

                        if (LockSettings.instance != null) {
                            // Null checks allow for either lock screen not having been created
                            // yet.
                            LockSettings.instance.refresh();
                        }
                        if (ParentLockState.instance != null) {
                            ParentLockState.instance.refresh();
                        }

                    }
                });
        AlertDialog dialog = builder.create();
        //	 Display the alert dialog on interface
        dialog.show();
    }

    /**
     * Unlike the switch dialog, this uses the activity itself and changes no lock state.
     */
    public void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.introductory_alert_box_btn_title));
        builder.setMessage(getResources().getString(R.string.introductory_alert_box_btn_message));

        String positiveText = getResources().getString(R.string.introductory_alert_box_btn_ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets result code 1 and keeps the activity open; the dialog closes.
                        setResult(1);
                    }
                });

        String negativeText = getResources().getString(R.string.introductory_alert_box_btn_discard);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the activity leaves both lock flags as they are.
                        finish();

                    }
                });
        AlertDialog dialog = builder.create();
        //	 Display the alert dialog on interface
        dialog.show();
    }

    /**
     * The same check runs for the toolbar back button in onCreate, so both exits behave alike.
     */
    public void onBackPressed() {
        if (LockSettings.lockEnabled || ParentLockState.pendingLock) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception in setup is reported and swallowed, so the activity may stay open with
        // only part of its views wired.
        try {
            DebugLog.log("[Instructions_Check_Page] START onCreate() ");


            setContentView(R.layout.activity_websettings__check__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            instance = WebSettings_Check_Page.this;
            // A fresh open shows the first tab; a recreated pager returns to the tab the ids hold.
            if (savedInstanceState == null) {
                currentPageId = lastPageId = 0;
            }
            Application mApplication = (Application) getApplicationContext();

            // The adapter is given the support fragment manager, so its tabs live as fragments of
            // this activity.
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            TabPagerAdapter2 tabPagerAdapter = new TabPagerAdapter2(WebSettings_Check_Page.this, getSupportFragmentManager());
            viewPager.setAdapter(tabPagerAdapter);

            PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            indicator.setShouldExpand(true);
            indicator.setViewPager(viewPager);
            // Set on the tab strip, not on the pager, because the strip is told about the pager
            // with setViewPager.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    DebugLog.log("[Instructions_Check_Page] inside onPageScrolled() position is : " + position);

                }

                @Override
                public void onPageSelected(int position) {


                    DebugLog.log("[WebSettings_Check_Page] inside onPageSelected() position" + position);
                    // Shift first, then store, so lastPageId holds the tab that was open before
                    // this selection.
                    lastPageId = currentPageId;
                    currentPageId = position;

                    DebugLog.log("[WebSettings_Check_Page] inside onPageSelected() lastOpenedID" + lastPageId);
                    DebugLog.log("[WebSettings_Check_Page] inside onPageSelected() currentOpenedID" + currentPageId);
                    // Only a real change of tab can prompt; selecting the current tab again does
                    // nothing.
                    if (lastPageId != currentPageId) {
                        if (LockSettings.lockEnabled || ParentLockState.pendingLock) {
                            showSwitchDialog(position);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Same rule as onBackPressed: prompt while a lock is on or pending, otherwise close.
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (LockSettings.lockEnabled || ParentLockState.pendingLock) {
                        showExitDialog();
                    } else {
                        finish();
                    }

                }
            });


            // Records this screen in AppConfig.lastSource before it opens Help_Page.
            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.lastSource = "web_settings";
                    Intent i = new Intent(getApplicationContext(), Help_Page.class);
                    startActivity(i);

                }
            });

            DebugLog.log("[Instructions_Check_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Instructions_Check_Page] inside onCreate() Exception is :" + e.toString());

        }

    }

    /**
     * onPause and onResume only log.
     */
    @Override
    protected void onPause() {


        super.onPause();
        DebugLog.log("[WebSettings_Check_Page] inside onPause() ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("[WebSettings_Check_Page] inside onResume() ");


    }

}
