/*
 * Shows a tabbed set of instruction pages and links back to the home screen and on to a help
 * screen. onCreate inflates the layout, records a screen view, copies the registration code from
 * the launching intent into the static AppConfig.INSTRUCTION_CODE, binds a ViewPager to a tab
 * strip and wires the two toolbar buttons. Both the hardware back key and the on-screen back
 * button start Home_Page and then finish this activity.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.norribex.parentalcontrol.secureteen.adapter.InstructionsPagerAdapter;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Instructions_Check_Page extends BaseActivity {
    Context context = this;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Home_Page is started after the inherited back handling has run, and finish() then closes
        // this page.
        Intent exit = new Intent(getApplicationContext(), Home_Page.class);
        exit.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(exit);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Instructions_Check_Page] START onCreate() ");
            setContentView(R.layout.activity_instructions__check__page);

            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.Instructions_screen));

            // The code goes into a static field, so it outlives this activity. If the extras exist
            // but have no registrationCode, it falls back to "Contact support". If the intent has
            // no extras at all, the earlier value of AppConfig.INSTRUCTION_CODE is left as it was.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                AppConfig.INSTRUCTION_CODE = extras.getString("registrationCode");
                if (AppConfig.INSTRUCTION_CODE==null) {
                    AppConfig.INSTRUCTION_CODE="Contact support";
                }
            }

            ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
            // The adapter has to be set before tabs.setViewPager, because the tab strip builds its
            // tabs from the pager's adapter.
            pager.setAdapter(new InstructionsPagerAdapter(this, getSupportFragmentManager()));

            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            // Stretches the tabs to share the full strip width.
            tabs.setShouldExpand(true);
            tabs.setViewPager(pager);

            ImageView back_button = (ImageView) findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Instructions_Check_Page.this, Home_Page.class);
                    // REORDER_TO_FRONT brings an existing Home_Page in the task to the top instead
                    // of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();

                }
            });

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The origin is recorded in a static field before Help_Page starts. This page
                    // is not finished, so it stays below the help screen.
                    AppConfig.HELP_SOURCE = "instructions";
                    Intent intent = new Intent(getApplicationContext(), Help_Page.class);
                    startActivity(intent);
                }
            });

            DebugLog.log("[Instructions_Check_Page] END onCreate() ");
        } catch (Exception e) {
            // A setup failure is reported, not rethrown, so the activity stays open with whatever
            // views were wired before the failure.
            ErrorReporter.getInstance(context).report("[Instructions_Check_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

}
