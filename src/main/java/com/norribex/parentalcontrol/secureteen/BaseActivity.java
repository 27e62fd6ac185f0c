/*
 * Base screen for the parent-side activities: it applies the app-wide default font through
 * Calligraphy's context wrapper and lets a subclass use its layout's toolbar as the action bar. A
 * subclass calls setToolbar after setContentView, once the toolbar view exists.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Parent-side screens extend this. It wraps the context so the default font configured in
 * MyApplication applies, and lets a screen use its layout's toolbar as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapping happens before the base context is attached, so every view this activity
        // inflates later goes through the wrapper and gets the default font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * The layouts draw their own title and back button on the toolbar, so the action bar title is
     * hidden. android.R.id.home still reaches onOptionsItemSelected.
     */
    public void setToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
}
