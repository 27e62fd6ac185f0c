/*
 * Presents an accordion of FAQ sections: each header TextView opens or closes its matching guide
 * LinearLayout, and then the view scrolls to that guide. onCreate binds the headers and guides and
 * registers the activity itself as their click listener, so onClick relies on fields that onCreate
 * has already set. Sections with pictures load their drawables through Glide only when their
 * header is clicked. A device-registration block is shown for every licence type except PREMIUM
 * and PREMIUM Plus.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import com.bumptech.glide.Glide;

public class FAQs_Page extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container whose direct children toggleSection walks; guides and headers must be its direct
     * children for toggling and arrow updates to reach them.
     */
    LinearLayout rootLayout;
    private TextView iosFaqsText,androidFaqsText,supportedFeaturesText,howWorkText,parentAppText,childAppText,regCodeText,reinstallChildText;
    /**
     * The current isShown state of each guide decides whether the next click on its header opens
     * or closes it.
     */
    LinearLayout androidGuide,iosGuide,supportedFeaturesGuide,howWorkGuide,
                parentAppGuide,childAppGuide,regCodeGuide,reinstallChildGuide;

    Context context = FAQs_Page.this;
    /**
     * Assigned in onCreate; scrollToGuide posts its scroll to this view.
     */
    ScrollView scrollView = null;
    LinearLayout deviceRegisterLayout = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            DebugLog.log("[Facebook_Page] START onCreate() ");
            setContentView(R.layout.activity_faqs__page);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            deviceRegisterLayout = (LinearLayout)findViewById(R.id.device_register_name_linear_layout);
            String packageName = PreferenceStore.getLicenseType(FAQs_Page.this);
            // The comparison ignores case, so any casing of either premium name hides the block;
            // every other licence value shows it.
            if (!packageName.equalsIgnoreCase("PREMIUM") && !packageName.equalsIgnoreCase("PREMIUM Plus")){
                deviceRegisterLayout.setVisibility(View.VISIBLE);
            } else{
                deviceRegisterLayout.setVisibility(View.GONE);
            }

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
                public void onClick(View v) {
                    // The reload icon here only shows a toast; no data is fetched.
                    Toast.makeText(context,"Reload Data",Toast.LENGTH_LONG).show();
                }
            });

            rootLayout = (LinearLayout)findViewById(R.id.faqs_root_layout);
            scrollView = (ScrollView)findViewById(R.id.faqs_scroll_view);
            iosFaqsText = (TextView)findViewById(R.id.ios_faqs_tv);
            androidFaqsText = (TextView)findViewById(R.id.android_faqs_tv);
            supportedFeaturesText = (TextView)findViewById(R.id.supported_features_by_secureteen_tv);
            howWorkText = (TextView)findViewById(R.id.how_secureteen_work_tv);
            parentAppText = (TextView)findViewById(R.id.what_st_parent_app_tv);
            childAppText = (TextView)findViewById(R.id.what_st_child_app_tv);
            regCodeText = (TextView)findViewById(R.id.what_reg_code_tv);
            reinstallChildText = (TextView)findViewById(R.id.reinstall_child_tv);

            // With the activity as the shared listener, all eight headers are routed to the single
            // onClick switch below.
            iosFaqsText.setOnClickListener(this);
            androidFaqsText.setOnClickListener(this);
            supportedFeaturesText.setOnClickListener(this);
            howWorkText.setOnClickListener(this);
            parentAppText.setOnClickListener(this);
            childAppText.setOnClickListener(this);
            regCodeText.setOnClickListener(this);
            reinstallChildText.setOnClickListener(this);

            androidGuide = (LinearLayout)findViewById(R.id.android_guide);
            iosGuide = (LinearLayout)findViewById(R.id.ios_guide);
            supportedFeaturesGuide = (LinearLayout)findViewById(R.id.supported_features_guide);
            howWorkGuide = (LinearLayout)findViewById(R.id.how_secureteen_work_guide);
            parentAppGuide = (LinearLayout)findViewById(R.id.what_st_parent_app_guide);
            childAppGuide = (LinearLayout)findViewById(R.id.what_st_child_app_guide);
            regCodeGuide = (LinearLayout)findViewById(R.id.what_reg_code_guide);
            reinstallChildGuide = (LinearLayout)findViewById(R.id.reinstall_child_guide);

            DebugLog.log("[Facebook_Page] END onCreate() ");
        }catch (Exception e){
            ErrorReporter.getInstance(context).report("[Facebook_Page] inside onCreate() Exception is :"+e.toString());
        }
    }

    /**
     * Posting defers the scroll until the queued layout pass has run, so guide.getTop() is read
     * after the visibility change from toggleSection has been laid out. The x offset stays 0, so
     * only the vertical position moves.
     */
    private void scrollToGuide(final LinearLayout guide){
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, guide.getTop());
            }
        });

    }

    // Shows or hides the guide with the given id, hides all other guides and updates the header arrows.
    private void toggleSection(int id, View v, int show) {
        // Only direct children are visited, so a guide or header nested deeper is neither hidden
        // nor given a new arrow.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View childView = rootLayout.getChildAt(i);
            if(childView instanceof LinearLayout) {
                if (childView.getId() == id) {
                    // show is 1 to open; any other value hides the matching guide along with the
                    // rest.
                    childView.setVisibility(show == 1 ? View.VISIBLE : View.GONE);

                    // Focus is requested only when opening, never when closing.
                    if (show == 1)
                        childView.requestFocus();
                }
                else {
                    childView.setVisibility(View.GONE);
                }
            }
            // A child is tested as a LinearLayout and as a TextView separately, so guides and
            // headers are handled in the same pass.
            if(childView instanceof TextView) {
                if (childView.getId() == v.getId()) {
                    // For example, clicking the how-it-works header while its guide is hidden
                    // passes show 1: that guide becomes VISIBLE, every other guide GONE, its
                    // header gets faqs_arrow_down and every other header gets arrow_forward, so at
                    // most one header shows the down arrow.
                    int res = show == 1 ? R.drawable.faqs_arrow_down : R.drawable.arrow_forward;
                    ((TextView)childView).setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
                }
                else {
                    ((TextView)childView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_forward, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        try{
            // Each case loads its pictures, if it has any, then toggles with a show value computed
            // from the guide's current state, and most cases then scroll.
            switch (v.getId()){
                case R.id.android_faqs_tv:
                    // These loads run on every click of this header, including a click that closes
                    // the section, binding drawables secureteen_android_1 to secureteen_android_22
                    // into the ImageViews of the same names. findViewById searches the whole
                    // activity, so those views can sit anywhere in the layout.
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_1)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_1));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_2)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_2));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_3)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_3));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_4)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_4));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_5)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_5));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_6)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_6));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_7)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_7));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_8)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_8));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_9)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_9));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_10)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_10));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_11)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_11));

                    Glide.with(this)
                            .load(R.drawable.secureteen_android_12)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_12));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_13)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_13));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_14)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_14));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_15)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_15));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_16)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_16));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_17)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_17));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_18)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_18));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_19)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_19));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_20)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_20));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_21)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_21));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_22)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_22));


                    // isShown is read before toggleSection changes anything, so a shown guide gets
                    // 0 and closes while a hidden one gets 1 and opens. isShown is true only when
                    // the guide and all its ancestors are visible, so it follows what is on
                    // screen.
                    toggleSection(R.id.android_guide, v, androidGuide.isShown() ? 0 : 1);
                    // The scroll is posted after both opening and closing.
                    scrollToGuide(androidGuide);
                    break;
                case R.id.ios_faqs_tv:
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_1)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_1));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_2)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_2));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_3)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_3));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_4)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_4));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_5)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_5));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_6)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_6));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_7)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_7));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_8)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_8));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_9)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_9));
                    Glide.with(this)
                            .load(R.drawable.secureteen_ios_10)
                            .into((ImageView) this.findViewById(R.id.secureteen_ios_10));

                    // This mirrors the Android case: the images are bound first, the state is read
                    // from iosGuide, then the view scrolls to it.
                    toggleSection(R.id.ios_guide, v, iosGuide.isShown()?0:1);
                    scrollToGuide(iosGuide);
                    break;
                case R.id.supported_features_by_secureteen_tv:
                    // This section only toggles; it loads no pictures and does not scroll.
                    toggleSection(R.id.supported_features_guide, v, supportedFeaturesGuide.isShown()?0:1);
                    break;
                case R.id.how_secureteen_work_tv:
                    toggleSection(R.id.how_secureteen_work_guide, v, howWorkGuide.isShown()?0:1);
                    scrollToGuide(howWorkGuide);
                    break;
                case R.id.what_st_parent_app_tv:
                    toggleSection(R.id.what_st_parent_app_guide, v, parentAppGuide.isShown()?0:1);
                    scrollToGuide(parentAppGuide);
                    break;
                case R.id.what_st_child_app_tv:
                    toggleSection(R.id.what_st_child_app_guide, v, childAppGuide.isShown()?0:1);
                    scrollToGuide(childAppGuide);
                    break;
                case R.id.what_reg_code_tv:
                    // Drawables 6 and 7 of the Android guide are reused here, bound into separate
                    // views whose ids end in 66 and 77, so the same pictures appear in both
                    // guides.
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_6)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_66));
                    Glide.with(this)
                            .load(R.drawable.secureteen_android_7)
                            .into((ImageView) this.findViewById(R.id.secureteen_android_77));

                    toggleSection(R.id.what_reg_code_guide, v, regCodeGuide.isShown()?0:1);
                    scrollToGuide(regCodeGuide);
                    break;
                case R.id.reinstall_child_tv:

                    // The three st_ drawables go into ImageViews with matching ids inside the
                    // reinstall guide.
                    Glide.with(this)
                            .load(R.drawable.st_1)
                            .into((ImageView) this.findViewById(R.id.st_1));

                    Glide.with(this)
                            .load(R.drawable.st_2)
                            .into((ImageView) this.findViewById(R.id.st_2));

                    Glide.with(this)
                            .load(R.drawable.st_3)
                            .into((ImageView) this.findViewById(R.id.st_3));

                    toggleSection(R.id.reinstall_child_guide, v, reinstallChildGuide.isShown()?0:1);
                    scrollToGuide(reinstallChildGuide);
                    break;
                // Clicks from any view whose id is not listed are ignored.
                default:
                    break;
            }

        }catch (Exception e){
            // An exception in any case stops the remaining steps for that click, so a failed image
            // bind also skips the toggle and the scroll, and the exception is reported.
            ErrorReporter.getInstance(FAQs_Page.this).report("[FAQs_Page] inside onClick() Exception is :"+e.toString());
        }
    }
}
