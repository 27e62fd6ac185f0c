/*
 * Turns a numeric reply code into a pass or fail result and a text for the user.
 * handleResponseCode and its six aliases store the code, and the text for it, in every public
 * field at once, so each caller can read whichever field it uses. display is the only path that
 * reaches the screen and takes the same success rule.
 */
package com.norribex.parentalcontrol.secureteen.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Judges the code a request handler received: 100 is the server's OK, and 200 is what callers
 * post when the reply or its code was missing; both are success. Any other code is a failure,
 * and every title/message field below then holds its text. The check methods show nothing;
 * callers show their own alert. Only display() shows something.
 */
public class ResponseHandler
{
    private static final String GENERAL_TITLE = "Error";
    private static final String GENERAL_MESSAGE = "Something went wrong. Please try again.";

    /**
     * This is shared by all callers, so it holds whichever code was checked last.
     */
    public static int responseCode = 0;
    public static String errorTitle = GENERAL_TITLE, errorMessage = GENERAL_MESSAGE, errorBody = GENERAL_MESSAGE;
    public static String alertTitle = GENERAL_TITLE, alertMessage = GENERAL_MESSAGE;
    public static String ERROR_TITLE = GENERAL_TITLE, ERROR_MESSAGE = GENERAL_MESSAGE;
    public static String responseTitle = GENERAL_TITLE, responseMessage = GENERAL_MESSAGE;
    public static String title = GENERAL_TITLE, message = GENERAL_MESSAGE;
    public static String defaultErrorMessage = GENERAL_MESSAGE;

    public static boolean handleResponseCode(Context ctx, int code) {
        responseCode = code;
        String text = messageFor(code);
        // Every title field is reset to the general title first, so a title changed by a caller
        // does not survive the next check.
        errorTitle = alertTitle = ERROR_TITLE = responseTitle = title = GENERAL_TITLE;
        // The message fields change on success as well: 100 and 200 fall to the default text, so
        // after 105 and then 100, message holds the general text, not the licence text.
        errorMessage = errorBody = alertMessage = ERROR_MESSAGE = responseMessage = message = defaultErrorMessage = text;
        // For example, 105 sets message to "The licence was not found." and returns false, while
        // 200 returns true.
        return code == 100 || code == 200;
    }

    private static String messageFor(int code) {
        // Codes not listed, including 0 and negative ones, get the general message.
        switch (code) {
            case 101: return "The password is not correct.";
            case 102: return "An account with this email address already exists.";
            case 103: return "No account was found for this email address.";
            case 104: return "Some of the details sent were missing or not valid.";
            case 105: return "The licence was not found.";
            case 106: return "No more devices can be added to this licence.";
            case 107: return "The device or child was not found.";
            case 108: return "This name is already in use.";
            case 250: return "This email address is already registered.";
            case 402: return "Your licence has expired.";
            case 500: return "The server could not complete the request. Please try again later.";
            default: return GENERAL_MESSAGE;
        }
    }

    public static boolean checkResponseCode(Context ctx, int code) {
        return handleResponseCode(ctx, code);
    }

    public static boolean handleCode(Context ctx, int code) {
        return handleResponseCode(ctx, code);
    }

    public static boolean handleResponse(Context ctx, int code) {
        return handleResponseCode(ctx, code);
    }

    public static boolean isSuccess(Context ctx, int code) {
        return handleResponseCode(ctx, code);
    }

    public static boolean isSuccessCode(Context ctx, int code) {
        return handleResponseCode(ctx, code);
    }

    public static boolean processCode(Context ctx, int code) {
        return handleResponseCode(ctx, code);
    }

    /** Shows the message for a failed code: an alert on an activity, else a toast. */
    public static void display(Context ctx, int code, String msg) {
        // Success codes show nothing; unlike the checks, display leaves the public fields
        // unchanged.
        if (code == 100 || code == 200) {
            return;
        }
        // A caller's own text wins over the built-in one, and an empty string is shown as it is.
        String text = msg == null ? messageFor(code) : msg;
        // AlertDialog needs an activity's window; any other non-null context gets a long toast and
        // null shows nothing. Both must run on the main thread.
        if (ctx instanceof Activity) {
            new AlertDialog.Builder(ctx).setTitle(GENERAL_TITLE).setMessage(text)
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (ctx != null) {
            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        }
    }
}
