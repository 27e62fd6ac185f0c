/*
 * Builds the parent app's menu screen. onCreate inflates the layout, finds the menu text views and
 * labels the bottom banner from the stored usage type. It then attaches click listeners that
 * record an analytics event and open the matching screen. All setup runs inside one try block, so
 * an exception part way through leaves the later listeners unattached and is only logged. Logout
 * is the only action that changes stored state: it clears the login and session flags, then
 * restarts at the splash screen in a fresh task.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Menu_Page extends BaseActivity
{

    /**
     * Filled in onCreate after the layout is set; they stay null until then.
     */
    TextView logoutView, helpView, accountView, subscriptionsView, contactUsView, bottomView;
    /**
     * Set to this activity when the instance is constructed, so the catch block below can report
     * errors even if setup failed early.
     */
    Context context = Menu_Page.this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            DebugLog.log("[Menu_Page] START onCreate() ");
            // Must come before every findViewById call; without a layout those lookups return null
            // and the first setText or setOnClickListener throws into the catch block.
            setContentView(R.layout.activity_menu_main__page);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            helpView = (TextView) findViewById(R.id.help);
            subscriptionsView = (TextView) findViewById(R.id.subscriptions);
            contactUsView = (TextView) findViewById(R.id.contactus);
            accountView = (TextView) findViewById(R.id.account);
            bottomView = (TextView) findViewById(R.id.bottom);

            logoutView = (TextView) findViewById(R.id.logout);

            AnalyticsTracker.trackScreen(Menu_Page.this, getResources().getString(R.string.Menu_screen));

            // Matching ignores case, so "premium plus" also takes the first branch. Any value
            // other than the two tested ones, including an empty string, falls through to the
            // trial label.
            String parentAppUsageType = PreferenceStore.getParentAppUsageType(Menu_Page.this);

            if(parentAppUsageType.equalsIgnoreCase("PREMIUM Plus"))
            {
                bottomView.setText(getResources().getString(R.string.parent_app_premium_plus_title));

            }else if(parentAppUsageType.equalsIgnoreCase("PREMIUM")){

                bottomView.setText(getResources().getString(R.string.parent_app_premium_title));

            }else{
                bottomView.setText(getResources().getString(R.string.parent_app_trial_title));

                // Only the trial branch makes the banner clickable, so tapping the banner on a
                // premium account does nothing.
                bottomView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {

                        AnalyticsTracker.trackEvent(getApplicationContext(), getResources().getString(R.string.parent_app_menu_upgrade_title));
                        startActivity(new Intent(getApplicationContext(),UpgradeLicenceActivity.class));

                    }
                });
            }

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                }
            });

            helpView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Here the screen is started before the event is tracked, while the
                    // subscription and account handlers track first.
                    startActivity(new Intent(getApplicationContext(), FAQs_Page.class));

                    AnalyticsTracker.trackEvent(getApplicationContext(), getResources().getString(R.string.parent_app_menu_help_page_title));

                }
            });

            contactUsView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    startActivity(new Intent(getApplicationContext(), CountactUs_Page.class));

                    AnalyticsTracker.trackEvent(getApplicationContext(), getResources().getString(R.string.parent_app_menu_about_us_title));

                }
            });

            subscriptionsView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    AnalyticsTracker.trackEvent(getApplicationContext(), getResources().getString(R.string.parent_app_menu_subscriptions_page_title));

                    startActivity(new Intent(getApplicationContext(), UpgradeLicenceActivity.class));
                }
            });

            accountView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    AnalyticsTracker.trackEvent(getApplicationContext(), getResources().getString(R.string.parent_app_menu_page_account_title));

                    startActivity(new Intent(getApplicationContext(), Menu_Account_Page.class));
                }
            });

            logoutView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The login state is stored as the string "no" while the session flag is a
                    // boolean. Both are cleared before navigating, so the splash screen sees a
                    // logged-out user.
                    PreferenceStore.setLoginState(getApplicationContext(), "no");

                    PreferenceStore.setSessionActive(getApplicationContext(), false);

                    AnalyticsTracker.trackEvent(getApplicationContext(), getResources().getString(R.string.parent_app_menu_lohout_title));

                    Intent intent = AppConfig.createIntent(getApplicationContext(), SplashScreenActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the whole task, so Back from the
                    // splash screen cannot return to the menu or any screen behind it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                    // Finishes this instance directly as well as relying on the task being
                    // cleared.
                    Menu_Page.this.finish();
                }
            });


            ImageView ivBtnLeft = (ImageView) findViewById(R.id.back_button);
            ivBtnLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Plain finish, so Back returns to whichever activity opened the menu.
                    Menu_Page.this.finish();
                }
            });


            DebugLog.log("[Menu_Page] END onCreate() ");
        }
        catch (Exception e)
        {
            // Only logs the failure. The screen stays up with whatever was wired before the
            // exception.
            ErrorReporter.getInstance(context).log("[Menu_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
