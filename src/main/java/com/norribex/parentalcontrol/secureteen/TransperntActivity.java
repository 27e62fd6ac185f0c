/*
 * Shows a transparent pop-up whose heading comes as HTML from the intent extra named by
 * headingTextKey and whose list shows the static tipTexts with stepLabels through TipListAdapter.
 * Views and the click listener are built in onStart, so they are rebuilt each time the activity
 * becomes visible. A list click stores the chosen text in selectedTip, and createDeviceMapping
 * turns it into a tel: URI for ACTION_CALL. Any touch the activity itself receives, the back key,
 * or closeActivity finishes it.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.adapter.TipListAdapter;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class TransperntActivity extends Activity {

    /**
     * Intent extra key callers use to pass the HTML heading.
     */
    public static String headingTextKey = "headingtxt";
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Public static arrays, so other classes can replace the list contents; initViews hides the
     * list when tipTexts is null.
     */
    public static String[] tipTexts = {"Scroll down and select Secureteen ", "Set the permission to ON"};
    public static String[] stepLabels = {"Step 1", "Step 2"};
    ArrayAdapter<String> adapter;
    /**
     * Starts empty and becomes tipTexts[0] in initViews, so createDeviceMapping has a value before
     * any click.
     */
    String selectedTip = "";

    Context context = null;


    private void logActivity() {
        try {
            DebugLog.log(" TransperntActivity");
        } catch (final Exception e) {
            ErrorReporter.forContext(this.context).report(e.toString() + "[TransperntActivity]: Exception occured inside getallowedNumbersArray");
        }

    }

    /**
     * Any exception, such as a missing view or heading extra, is reported and the rest of the
     * setup is skipped.
     */
    private void initViews() {
        try {

            TextView textViewHeader = (TextView) findViewById(R.id.accessibility_activator_popup_main_first_line);
            textViewHeader.setText(Html.fromHtml(getIntent().getStringExtra(headingTextKey)));
            // Find ListView to populate
            listView = (ListView) findViewById(R.id.dialog_listView);
            if (tipTexts != null) {
                // The first entry is both the default selectedTip and the checked row.
                selectedTip = tipTexts[0];

                adapter = new TipListAdapter(TransperntActivity.this, R.layout.tip_info_list_item, tipTexts, stepLabels);
                listView.setAdapter(adapter);
                listView.setItemChecked(0, true);

                listView.setBackgroundResource(R.drawable.rounded_corners_selected);
                listView.setCacheColorHint(0);
                listView.setSelector(R.drawable.list_selector);
                // Sets the adapter's shared static selectedPosition to -99 each time initViews
                // runs.
                TipListAdapter.selectedPosition = -99;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // position indexes tipTexts directly, so tipTexts and the adapter contents
                        // must stay the same length.
                        selectedTip = tipTexts[position];
                        try {

                            DebugLog.log("inside TransperntActivity selected number is :" + selectedTip);
                            // Redraws the rows so the adapter can reflect the new selection.
                            adapter.notifyDataSetChanged();


                        } catch (Exception e) {
                            ErrorReporter.forContext(context)
                                    .report(e.toString() + "[CallParrentActivity]: Exception occured inside onItemClick");
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                listView.setVisibility(View.GONE);
            }


        } catch (final Exception e) {
            ErrorReporter.forContext(this.context).report(e.toString() + "[TransperntActivity]: Exception occured inside intializeViews");
        }
    }

    public void closeActivity(View view) {
        try {
            finish();
        } catch (Exception e) {
            ErrorReporter.forContext(this.context).report(e.toString() + "[TransperntActivity]: Exception occured inside pressBackButton");
        }
    }


    /**
     * Places a phone call to the selected entry.
     *
     * @param view current v
     */
    public void createDeviceMapping(View view) {
        try {

            // Nothing happens when tipTexts is null; otherwise the trimmed selectedTip becomes the
            // tel: URI.
            if (tipTexts != null) {

                String uri = "tel:" + selectedTip.trim();
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                startActivity(i);

                // Set only after startActivity returns; if the call intent throws, the catch runs
                // and this is skipped.
                TaskProtector.lastBlockedAppName="Phone";
            }

        } catch (Exception e) {
            ErrorReporter.forContext(this.context).report(e.toString() + "[TransperntActivity]: Exception occured inside createDeviceMapping");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            DebugLog.log("inside onBackPressed  :");
            // Also finishes after super.onBackPressed, which for an Activity normally finishes
            // already.
            finish();
        } catch (final Exception e) {
            ErrorReporter.forContext(this.context).report(e.toString() + "[TransperntActivity]: Exception occured inside onBackPressed");

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.transparent_activity);
        } catch (final Exception e) {
            ErrorReporter.forContext(this.context).report(e.toString() + "[TransperntActivity]: Exception occured inside onCreate");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.context = this.getApplicationContext();
        logActivity();
        // Runs on every start, so the heading, adapter, listener and selectedTip are reset each
        // time the activity returns to the foreground.
        initViews();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finishes on any touch event that reaches the activity, before the default handling.
        finish();
        return super.onTouchEvent(event);
    }

}
