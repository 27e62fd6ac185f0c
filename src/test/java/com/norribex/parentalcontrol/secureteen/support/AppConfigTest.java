/*
 * Checks AppConfig's validators against accepted and rejected samples, and checks that its two
 * encode/decode pairs round-trip a JSON array string.
 */
package com.norribex.parentalcontrol.secureteen.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void validatorsAcceptOnlyWellFormedInput() {
        assertTrue(AppConfig.isValidEmail("ann.lee+kids@mail.example.com"));
        assertFalse(AppConfig.isValidEmail("ann@mail"));
        assertFalse(AppConfig.isValidEmail("ann lee@mail.com"));

        // The first argument is null throughout, so these validators must work without it.
        assertTrue(AppConfig.isValidName(null, "Zoë O'Neil-Smith"));
        assertFalse(AppConfig.isValidName(null, "ann<script>"));
        assertFalse(AppConfig.isValidDeviceLabel(null, ""));

        // The phone cases pin the digit-count bounds: 6 and 15 digits pass, 5 and 16 fail. Plus
        // signs, spaces, parentheses and dashes are accepted, but letters are not.
        assertTrue(AppConfig.isValidPhone("+1 (555) 010-9999"));
        assertTrue(AppConfig.isValidPhone("123456"));
        assertFalse(AppConfig.isValidPhone("12345"));
        assertTrue(AppConfig.isValidPhone("123456789012345"));
        assertFalse(AppConfig.isValidPhone("1234567890123456"));
        assertFalse(AppConfig.isValidPhone("555-CALL-NOW"));
    }

    @Test
    public void storedTextDecodesToWhatWasEncoded() {
        String platforms = "[\"android\",\"iphone\"]";
        assertEquals(platforms, AppConfig.decodeString(AppConfig.encode(platforms)));
        assertEquals(platforms, AppConfig.decrypt(AppConfig.getSkuListIds(platforms)));
    }
}
