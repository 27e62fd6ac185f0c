/*
 * Hosts a tabbed screen whose ViewPager pages come from TabPagerAdapter, and guards leaving a tab
 * or the screen while the AppLock or ParentalLock enabled flag is set. onCreate stores the
 * activity and pager in static fields so the static showPageChangeDialog can reach them from the
 * page listener. The page listener keeps currentPage and lastPage in step with the selected tab.
 * When they differ and a flag is set, the dialog either returns the pager to lastPage or discards
 * both fragments' changes and clears the flags. Back presses follow the same flag check before
 * finishing.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.norribex.parentalcontrol.secureteen.adapter.TabPagerAdapter;
import com.norribex.parentalcontrol.secureteen.fragment.AppLock;
import com.norribex.parentalcontrol.secureteen.fragment.ParentalLock;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Callender_Check_Page extends BaseActivity {

    Context context                        = this;

    /**
     * Static so showPageChangeDialog, which has no activity reference of its own, can move the
     * pager back.
     */
    public static ViewPager viewPager      = null;
    PagerSlidingTabStrip tabStrip          = null;
    /**
     * currentPage is the tab last reported by onPageSelected and lastPage the one before it; both
     * are static, so they survive activity recreation, which onCreate relies on when
     * savedInstanceState is not null.
     */
    public static int currentPage          = 0;
    public static int lastPage             = 0;

    /**
     * Set in onCreate; showPageChangeDialog builds its dialog and reads its strings through it, so
     * it must only be called after onCreate has run.
     */
    public static Callender_Check_Page instance = null;

    public static void showPageChangeDialog(final int position){

        new AlertDialog.Builder(instance)
                .setTitle(instance.getResources().getString(R.string.introductory_alert_box_btn_title))
                .setMessage(instance.getString(R.string.introductory_alert_box_btn_message))

                // Set the action buttons
                .setPositiveButton(instance.getString(R.string.introductory_alert_box_btn_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // currentPage is set to lastPage before moving the pager so that the
                        // onPageSelected this triggers sees no change. Example: going from tab 0
                        // to 1 gives lastPage 0, currentPage 1; here currentPage becomes 0, and
                        // setCurrentItem(0) then yields lastPage 0, currentPage 0 and no second
                        // dialog. Without this line it would yield lastPage 1, currentPage 0 and
                        // show the dialog again.
                        currentPage = lastPage;
                        viewPager.setCurrentItem(lastPage);
                        // Sets result code 1 on the activity; the activity keeps running, so the
                        // code is delivered only when it later finishes.
                        instance.setResult(1);
                    }
                })
                .setNegativeButton(instance.getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The pager stays on the new tab, which currentPage already holds.
                        lastPage = currentPage;
                        // Each fragment's discardChanges runs only if that fragment's static
                        // instance exists; the enabled flags below are cleared either way, so
                        // later tab changes and back presses pass without a dialog.
                        if(AppLock.instance != null) AppLock.instance.discardChanges();
                        if(ParentalLock.instance != null) ParentalLock.instance.discardChanges();
                        AppLock.enabled = false;
                        ParentalLock.enabled = false;
                        AppLock.setButtonColor(R.color.grey);
                        ParentalLock.setButtonColor(R.color.grey);
                    }
                }).show();
    }

    /**
     * Shared by the back button and onBackPressed. Its positive button keeps the user on the
     * screen with result code 1 set; only the discard button finishes the activity, and it neither
     * calls discardChanges nor clears the flags.
     */
    public void showExitDialog(){

        new AlertDialog.Builder(this).setTitle( getResources().getString(R.string.introductory_alert_box_btn_title ) )
                . setMessage(     getResources().getString(R.string.introductory_alert_box_btn_message) )

                                    // Set the action buttons
                                    .setPositiveButton(getResources().getString(R.string.introductory_alert_box_btn_ok), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            setResult(1);
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.introductory_alert_box_btn_discard), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {finish();}
                                    })
                                    .show();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when neither flag is set; otherwise the choice is left to
        // showExitDialog.
        if (AppLock.enabled || ParentalLock.enabled) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any exception from here on is reported through ErrorReporter and swallowed, so the
        // activity stays open with whatever views were set up before the failure.
        try {

            DebugLog.log("[Callender_Check_Page] START onCreate() ");

            /** set ActicityContentView XML Layout file **/
            setContentView(R.layout.activity_callender__check__page);

            /** get Toolbar instance **/
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            /** get current Instance of this Java Class **/
            instance = this;

            // A fresh open shows the first tab; a recreated pager returns to the tab the ids hold.
            if (savedInstanceState == null) {
                currentPage = lastPage = 0;
            }

            /** Access the Instance of MyApplication class **/
            final MyApplication myApplication = (MyApplication) getApplicationContext();

            /** Get the ViewPager instance **/
            viewPager = (ViewPager) findViewById(R.id.viewpager);

            /** Set the TabPagerAdapter to ViewPager instance **/
            viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));

            /** Get PagerSlidingStrip anme Tabs instance **/
            tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);

            /** Set the shouldExpand full witdh View **/
            tabStrip.setShouldExpand(true);

            /** Set the ViewPager instance to the PagerSlidingStrip And Tabs instance **/
            tabStrip.setViewPager(viewPager);

            // Registered on the tab strip rather than the pager itself, since the strip has been
            // given the pager with setViewPager above and page events reach this listener through
            // it.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    DebugLog.log("[Instructions_Check_Page] inside onPageScrolled() position is : " + position);
                }

                @Override
                public void onPageSelected(int position) {

                    DebugLog.log("[WebSettings_Check_Page] inside onPageSelected() position" + position);

                    // Shift before storing, so lastPage holds the tab being left. Example: on tab
                    // 2, selecting tab 0 gives lastPage 2 and currentPage 0.
                    lastPage = currentPage;
                    currentPage = position;

                    DebugLog.log("[WebSettings_Check_Page] inside onPageSelected() lastOpenedID"  + lastPage);
                    DebugLog.log("[WebSettings_Check_Page] inside onPageSelected() currentOpenedID" + currentPage);

                    // Reselecting the same tab, including the echo after the dialog's positive
                    // button restores lastPage, shows no dialog.
                    if (lastPage != currentPage) {
                        if (AppLock.enabled || ParentalLock.enabled) showPageChangeDialog(position);
                    }
                }
            });

            /** Define onClick Listener to the Back_Button **/
            final ImageView  back_button      = (ImageView)findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (AppLock.enabled || ParentalLock.enabled) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                }
            });

            /** Define onClick Listener to the Help_Button **/
            final ImageView help_button = (ImageView)findViewById(R.id.reload_button);
            help_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The topic is stored in the shared AppConfig field before Help_Page is
                    // started.
                    AppConfig.helpTopic = "time_control_settings";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });

            DebugLog.log("[Callender_Check_Page] END onCreate() ");

        } catch (Exception e) {

            // Logs only the exception's toString, so no stack trace is recorded.
            ErrorReporter.getInstance(context).log("[Callender_Check_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
