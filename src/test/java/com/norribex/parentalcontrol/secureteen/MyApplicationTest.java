/*
 * Starts the application under Robolectric and checks what its startup leaves behind: the static
 * app context is the application itself, and Calligraphy's default font path and attribute are
 * set.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAndSetsTheDefaultFont() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getAppContext());
        assertEquals("fonts/Roboto-Regular.ttf", CalligraphyConfig.get().getFontPath());
        assertEquals(R.attr.fontPath, CalligraphyConfig.get().getAttrId());
        // Opening throws if the configured font is not among the assets, so the test fails on a
        // missing font file.
        app.getAssets().open(CalligraphyConfig.get().getFontPath()).close();
    }
}
