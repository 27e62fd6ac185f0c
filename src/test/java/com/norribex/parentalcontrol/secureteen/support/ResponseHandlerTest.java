/*
 * Checks ResponseHandler's code checks: 100 and 200 count as success, while other codes return
 * false and fill the shared static message and title fields.
 */
package com.norribex.parentalcontrol.secureteen.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    @Test
    public void serverOkAndMissingCodeAreSuccess() {
        assertTrue(ResponseHandler.handleResponseCode(null, 100));
        assertTrue(ResponseHandler.isSuccessCode(null, 200));
    }

    @Test
    public void otherCodesFailAndFillEveryMessageField() {
        assertFalse(ResponseHandler.checkResponseCode(null, 402));
        // The message fields are static and shared, so each failing check overwrites them. The
        // loops below require every message alias to equal errorMessage and every title alias to
        // equal errorTitle.
        String text = ResponseHandler.errorMessage;
        assertEquals("Your licence has expired.", text);
        for (String s : new String[]{ResponseHandler.errorBody, ResponseHandler.alertMessage, ResponseHandler.ERROR_MESSAGE,
                ResponseHandler.responseMessage, ResponseHandler.message, ResponseHandler.defaultErrorMessage}) {
            assertEquals(text, s);
        }
        for (String s : new String[]{ResponseHandler.alertTitle, ResponseHandler.ERROR_TITLE, ResponseHandler.responseTitle,
                ResponseHandler.title}) {
            assertEquals(ResponseHandler.errorTitle, s);
        }
        // A code with no specific text, here 999, is still stored in responseCode and gets the
        // generic message, which replaces the 402 text set above.
        assertFalse(ResponseHandler.processCode(null, 999));
        assertEquals(999, ResponseHandler.responseCode);
        assertEquals("Something went wrong. Please try again.", ResponseHandler.errorMessage);
    }
}
