package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * Account screen. Shows the stored email and license type, and opens the password change screen.
 */
public class Menu_Account_Page extends BaseActivity {
    Context context = this;
    TextView accountUsernameView;
    TextView licenseView;
    TextView changePasswordView;
    TextView logoutView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            DebugLog.log("[Menu_Account_Page] START onCreate() ");
            setContentView(R.layout.activity_menu_account__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            changePasswordView=(TextView)findViewById(R.id.changepassword);
            licenseView=(TextView)findViewById(R.id.license);
            accountUsernameView=(TextView)findViewById(R.id.accountusername);
            TextView bottomView=(TextView)findViewById(R.id.bottom);
            logoutView=(TextView)findViewById(R.id.logout);
            // Refreshes the shared AppConfig.userEmail from preferences, so other screens that
            // read it afterwards see the stored value.
            AppConfig.userEmail = PreferenceStore.getEmail(this);
            accountUsernameView.setText(AppConfig.userEmail);
            // Replaces known license types with localized labels, ignoring case. Any other type is
            // shown exactly as stored. The three checks run in sequence, but each value can match
            // only one of them.
            String productName=PreferenceStore.getLicenseType(Menu_Account_Page.this);
            if(productName.equalsIgnoreCase("trial")){
                productName=getResources().getString(R.string.trial_product);
            }
            if(productName.equalsIgnoreCase("Premium")){
                productName=getResources().getString(R.string.premium_product);
            }
            if(productName.equalsIgnoreCase("PREMIUM Plus")){
                productName=getResources().getString(R.string.upgrade_to_premium_plus);
            }
            licenseView.setText(productName);
            ImageView reloadButton=(ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The reload button only shows a toast; no data is reloaded.
                    Toast.makeText(context, "Reload Data", Toast.LENGTH_LONG).show();
                }
            });
            changePasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),ChangePasswordActivity.class));
                }
            });
            licenseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            accountUsernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ImageView backButton=(ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            DebugLog.log("[Menu_Account_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[Menu_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
