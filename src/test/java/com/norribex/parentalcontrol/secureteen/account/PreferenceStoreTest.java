/*
 * Checks that PreferenceStore's differently named getters and setters share their stored values:
 * an address saved as the user name reads back as both the logged and the saved account, and the
 * password and login flags round-trip.
 */
package com.norribex.parentalcontrol.secureteen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void valueWrittenUnderOneNameIsReadUnderTheOthers() {
        // On a fresh store the two e-mail getters default differently: the registered one gives
        // null and the logged one gives an empty string.
        assertNull(PreferenceStore.getRegisteredEmail(ctx));
        assertEquals("", PreferenceStore.getLoggedEmail(ctx));
        PreferenceStore.saveUserName(ctx, "ann@mail.example");
        assertEquals("ann@mail.example", PreferenceStore.getLoggedEmail(ctx));
        assertEquals("ann@mail.example", PreferenceStore.getSavedAccount(ctx));

        PreferenceStore.setPassword(ctx, "secret");
        assertEquals("secret", PreferenceStore.getLocalPassword(ctx));

        PreferenceStore.setLoggedInStatus(ctx, true);
        assertTrue(PreferenceStore.isParentLoggedIn(ctx));
        // The state string "no" reads back as not logged in.
        PreferenceStore.setLoginState(ctx, "no");
        assertFalse(PreferenceStore.isLoggedIn(ctx));
    }

    @Test
    public void deferringTheExpiryPromptIsNoSubscription() {
        PreferenceStore.setExpiryPromptDeferred(ctx, true);
        assertFalse(PreferenceStore.isSubscribed(ctx));
        assertFalse(PreferenceStore.isLicenseValid(ctx));
        assertEquals("", PreferenceStore.getFeatureAccess(ctx));
    }
}
