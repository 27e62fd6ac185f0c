/*
 * Sets up a screen with back and reload buttons, gender and birth-year spinners filled from fixed
 * lists, and a search button. A click on the search button builds a remap URL from the configured
 * base URL and the stored user name, clears AppConfig.searchResult, and starts a SettingsSaveTask
 * with that URL. All of onCreate runs inside one try, so an exception reports the error and skips
 * whatever setup comes after it.
 */
package com.norribex.parentalcontrol.secureteen.edit;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.BaseActivity;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SettingsSaveTask;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Child_Detail_Page extends BaseActivity{

    /**
     * Captures the activity for the anonymous listeners' toast and for the error reporter.
     */
    Context context = this;
    TextView searchButton = null;
    List<String> genderOptions = new ArrayList<String>();
    private Spinner genderSpinner;
    List<String> birthYearOptions = new ArrayList<String>();
    private Spinner dobSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {

            DebugLog.log("[Child_Detail_Page] START onCreate() ");
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setContentView(R.layout.activity_child_detail_page);

            // A missing view yields null here, and the NullPointerException on the next line sends
            // setup to the outer catch.
            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reload only shows a toast; it does not fetch anything.
                    Toast.makeText(context,"Reload Data",Toast.LENGTH_LONG).show();
                }
            });

            // Spinner element
            genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
            dobSpinner = (Spinner) findViewById(R.id.dob_spinner);
            searchButton = (TextView) findViewById(R.id.search_noe);
            // Spinner Drop down elements
            genderOptions.add("Gender");
            // Index 0 holds the label "Gender", so that is the first item shown; real choices
            // start at index 1.
            genderOptions.add("Male");
            genderOptions.add("Female");

            // The same label-first layout applies here: index 0 is "BirthYear" and index 1 is
            // "1991".
            birthYearOptions.add("BirthYear");
            // The years are fixed at 1991 through 1997, in order.
            birthYearOptions.add("1991");
            birthYearOptions.add("1992");
            birthYearOptions.add("1993");
            birthYearOptions.add("1994");
            birthYearOptions.add("1995");
            birthYearOptions.add("1996");
            birthYearOptions.add("1997");

            // Creating adapter for spinner
            ArrayAdapter<String> genderSpinner_adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, genderOptions);
            // The closed spinner uses the app's spinner_item layout, while the open list uses the
            // platform dropdown layout.
            genderSpinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            genderSpinner.setAdapter(genderSpinner_adapter);

            // Creating adapter for spinner
            ArrayAdapter<String> birthYearSpinner_adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, birthYearOptions);

            // Same split as the gender spinner: the app layout when closed, the platform dropdown
            // when open.
            birthYearSpinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            dobSpinner.setAdapter(birthYearSpinner_adapter);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The button is enabled again as soon as start() returns; if anything
                        // between here and there throws, it stays disabled.
                        searchButton.setEnabled(false);
                        DebugLog.log("[Device_Detail_Page] inside onClick() search_noe PARENT_SELECTED_DEVICE_ID" + AppConfig.deviceId);
                        DebugLog.log("[Device_Detail_Page] inside onClick() search_noe local_selected_device MpcUtil.PARENT_SELECTED_SUBUSER_ID" + AppConfig.subUserId);
                        DebugLog.log("[Device_Detail_Page] inside onClick() search_noe PARENT_APP_PRODUCT_NAME" + AppConfig.parentAppProductName);

                        // The user name is percent-encoded, so "a b" gives
                        // "<base>/device/remap.do?userName=a%20b".
                        String urlToHit = AppConfig.getBaseUrl(MyApplication.getAppContext()) + "/device/remap.do?userName="
                                + Uri.encode(PreferenceStore.getUserName(Child_Detail_Page.this));

                        DebugLog.log("[Device_Detail_Page] inside onClick() search_noe urlToHit " + urlToHit);
                        // Reset to an empty object before the task starts, so whatever reads it
                        // next begins from an empty result.
                        AppConfig.searchResult = new JSONObject();
                        new SettingsSaveTask(Child_Detail_Page.this, urlToHit, "", false).start();
                        searchButton.setEnabled(true);
                    } catch (Exception e) {
                        // Click-time failures are reported separately from onCreate failures, and
                        // the screen stays open.
                        ErrorReporter.getInstance(MyApplication.getAppContext()).report("[Device_Detail_Page] inside onClick() Exception is :" + e.toString());

                    }

                }
            });

            DebugLog.log("[Child_Detail_Page] END onCreate() ");
        } catch (Exception e) {
            // Uses the captured context, because this runs while onCreate is still in progress.
            ErrorReporter.getInstance(context).report("[Child_Detail_Page] inside onCreate() Exception is :" + e.toString());
        }
    }
}
