/*
 * Walks the user through three instruction steps shown in a ViewFlipper. Three round tab markers
 * and two separator lines turn green up to the current step. onCreate reads a registration code
 * and a stateCode from the launching intent, picks the title from stateCode, and sends clicks on
 * the tabs and the next button to a single onClick switch. A local broadcast receiver, registered
 * in onStart and unregistered in onDestroy, lets other components jump to a step by sending an int
 * on the "instructions-push-receiver" action. currentPage is the shared state that decides which
 * steps can be reached next.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

public class Instructions_Screen extends BaseActivity implements View.OnClickListener {


    Context context = this;
    /**
     * Reads the "message" int extra, which defaults to -1 when absent. selectInstruction ignores
     * anything but 1, 2 or 3, so a broadcast without the extra changes nothing.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int instruction = intent.getIntExtra("message", -1);
                DebugLog.log("[Instructions_Screen] inside onReceive() Got message: " + instruction);
                selectInstruction(instruction);
            } catch (Exception e) {
                ErrorReporter.getInstance(Instructions_Screen.this).report("[Instructions_Screen] inside onReceive() Exception is :" + e.toString());
            }
        }
    };
    /**
     * Step number counted from 1; it always equals the ViewFlipper child index plus one. onClick
     * reads it to decide whether next and the third tab may advance.
     */
    int currentPage = 1;
    TextView tabOne, tabTwo, tabThree, nextButton, titleText;
    ViewFlipper viewFlipper;
    View sepOne, sepTwo;
    /**
     * Empty until onCreate runs. It becomes "-1" when the extras lack stateCode and stays empty
     * when there are no extras; in both cases it matches none of the title branches.
     */
    private String stateCode = "";

    /**
     * Sets the title from stateCode. State "0" also greys every tab and separator, while "1" and
     * "2" change only the text, and any other value keeps the layout's default title. It must run
     * after the views are looked up, otherwise the null fields throw and the exception is only
     * reported.
     */
    private void updateInstructionsTitle() {
        try {
            if (this.stateCode.equalsIgnoreCase("0")) {
                this.titleText.setText(getResources().getString(R.string.instr_title_text_0));
                this.sepOne.setBackgroundResource(R.color.grey);
                this.sepTwo.setBackgroundResource(R.color.grey);
                this.tabOne.setBackground(getResources().getDrawable(R.drawable.grey_round_image));
                this.tabTwo.setBackground(getResources().getDrawable(R.drawable.grey_round_image));
                this.tabThree.setBackground(getResources().getDrawable(R.drawable.grey_round_image));
            }
            if (this.stateCode.equalsIgnoreCase("1")) {
                this.titleText.setText(getResources().getString(R.string.instr_title_text_1));
            }
            if (this.stateCode.equalsIgnoreCase("2")) {
                this.titleText.setText(getResources().getString(R.string.instr_title_text_2));
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(getApplication()).report("[Instructions_Screen] inside setTextInstructionsTitle() Exception is :" + e.toString());
        }
    }

    /**
     * One handler serves the next button and all three tabs. The next button reuses the tab cases
     * by calling onClick again with the next tab's view, so every colour and page change is made
     * in one place.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.advance_rule_next:
                    // For example, on page 1 next acts like tapping tab two and moves to page 2,
                    // on page 2 it taps tab three, and on page 3 it does nothing.
                    if (this.currentPage == 1) {
                        onClick(this.tabTwo);
                        return;
                    } else if (this.currentPage == 2) {
                        onClick(this.tabThree);
                        return;
                    } else {
                        return;
                    }
                // Returning to step one greys both separators and the later tabs; the current tab
                // stays green.
                case R.id.instr_1:
                    this.tabOne.setBackground(getResources().getDrawable(R.drawable.green_round_image));
                    this.tabTwo.setBackground(getResources().getDrawable(R.drawable.grey_round_image));
                    this.tabThree.setBackground(getResources().getDrawable(R.drawable.grey_round_image));
                    this.sepOne.setBackgroundResource(R.color.grey);
                    this.sepTwo.setBackgroundResource(R.color.grey);
                    this.currentPage = 1;
                    this.viewFlipper.setDisplayedChild(0);
                    return;
                case R.id.instr_2:
                    this.tabOne.setBackground(getResources().getDrawable(R.drawable.green_round_image));
                    this.tabTwo.setBackground(getResources().getDrawable(R.drawable.green_round_image));
                    this.tabThree.setBackground(getResources().getDrawable(R.drawable.grey_round_image));
                    this.sepOne.setBackgroundResource(R.color.green);
                    this.sepTwo.setBackgroundResource(R.color.grey);
                    this.currentPage = 2;
                    this.viewFlipper.setDisplayedChild(1);
                    return;
                case R.id.instr_3:
                    // Step three can only be reached from step two, so tapping tab three on page 1
                    // or page 3 is ignored. A broadcast asking for step 3 therefore works only
                    // while step 2 is showing.
                    if (this.currentPage == 2) {
                        this.tabOne.setBackground(getResources().getDrawable(R.drawable.green_round_image));
                        this.tabTwo.setBackground(getResources().getDrawable(R.drawable.green_round_image));
                        this.tabThree.setBackground(getResources().getDrawable(R.drawable.green_round_image));
                        this.sepOne.setBackgroundResource(R.color.green);
                        this.sepTwo.setBackgroundResource(R.color.green);
                        this.currentPage = 3;
                        this.viewFlipper.setDisplayedChild(2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[Instructions_Screen] inside onClick() Exception is :" + e.toString());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.log("[Instructions_Screen] START onCreate() ");
            setContentView(R.layout.activity_instruction_screen__page);
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // Same registration-code fallback as the tabbed instructions page. Extras without the
            // key give "Contact support", and no extras leaves the static value unchanged.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                AppConfig.INSTRUCTION_CODE = extras.getString("registrationCode");
                if (AppConfig.INSTRUCTION_CODE==null) {
                    AppConfig.INSTRUCTION_CODE="Contact support";
                }
                this.stateCode = extras.getString("stateCode");
                if (this.stateCode == null) {
                    this.stateCode = "-1";
                }
                DebugLog.log("[Instructions_Screen] inside onCreate() stateCode " + this.stateCode);
                DebugLog.log("[Instructions_Screen] inside onCreate() MpcUtil.INSTRUCTION_CODE " + AppConfig.INSTRUCTION_CODE);
            }

            this.tabOne = (TextView) findViewById(R.id.instr_1);
            this.tabTwo = (TextView) findViewById(R.id.instr_2);
            this.tabThree = (TextView) findViewById(R.id.instr_3);
            this.titleText = (TextView) findViewById(R.id.instr_title_text);
            this.sepTwo = findViewById(R.id.instr_line_2);
            this.sepOne = findViewById(R.id.instr_line_1);
            // Runs once the title, tabs and separators have been found; it touches only those
            // views, not the flipper.
            updateInstructionsTitle();
            this.viewFlipper = (ViewFlipper) findViewById(R.id.breadcrumb_vf);
            this.nextButton = (TextView) findViewById(R.id.advance_rule_next);

            // The activity is the listener, so these clicks reach the switch in onClick by view
            // id.
            this.tabOne.setOnClickListener(this);
            this.tabTwo.setOnClickListener(this);
            this.tabThree.setOnClickListener(this);

            ImageView back_button = (ImageView) findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only finishes, returning to whichever activity is below in the task instead
                    // of starting Home_Page.
                    finish();

                }
            });

            ImageView reloadButton = (ImageView) findViewById(R.id.reload_button);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a toast and changes no data.
                    Toast.makeText(context, "Reload Data", Toast.LENGTH_LONG).show();
                }
            });

            this.nextButton.setOnClickListener(this);
            DebugLog.log("[Instructions_Screen] END onCreate() ");
        } catch (Exception e) {
            ErrorReporter.getInstance(this.context).report("[Instructions_Screen] inside onCreate() Exception is :" + e.toString());
        }
    }

    protected void onDestroy() {
        // Releases the receiver registered in onStart before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.messageReceiver);
        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();
        try {
            // Listening starts in onStart, so step changes broadcast before this point are not
            // received.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.messageReceiver, new IntentFilter("instructions-push-receiver"));
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[Instructions_Screen] inside onStart() Exception is :" + e.toString());
        }
    }

    /**
     * Maps 1, 2 or 3 to a simulated tap on that tab, so pushed steps follow the same rules as user
     * taps, including the step-two requirement for step three. Other values, including the -1
     * default, do nothing.
     */
    private void selectInstruction(int instruction) {
        try {
            if (instruction == 1) {
                onClick(this.tabOne);
            } else if (instruction == 2) {
                onClick(this.tabTwo);
            } else if (instruction == 3) {
                onClick(this.tabThree);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report("[Instructions_Screen] inside call() Exception is :" + e.toString());
        }
    }
}
