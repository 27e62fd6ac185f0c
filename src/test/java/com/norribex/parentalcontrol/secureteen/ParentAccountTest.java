/*
 * Drives the parent-side screens through Robolectric against the test server that AppTest exposes
 * as server, and checks where each screen routes, what it stores and what it shows. Accounts,
 * children and mappings are created by posting the app's own request builders straight to the
 * server. Screens are driven by typing into fields and clicking, or by calling their click
 * handlers directly. The static helpers build activities, type, and read started intents. The
 * inherited message(), nextStarted(), nextStartedClass(), waitFor() and assertMessage() read
 * alerts and started activities. Within a test each step sees the preferences and static fields
 * earlier steps left.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.ChildRemoteMonitoringActivity;
import com.norribex.parentalcontrol.secureteen.registration.LandingActivity;
import com.norribex.parentalcontrol.secureteen.registration.ParentRemoteMonitoringActivity;
import com.norribex.parentalcontrol.secureteen.registration.ParentSelectDeviceActivity;
import com.norribex.parentalcontrol.secureteen.registration.ParentSelectImportantNoteActivity;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.registration.SettingsActivity;
import com.norribex.parentalcontrol.secureteen.registration.UninstallOptionsActivity;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Launch, role choice and landing, the parent account: sign-up, sign-in, local password,
 * forgot and change password, account page, log out and menu.
 */
public class ParentAccountTest extends AppTest {

    /**
     * Robolectric's application for the running test; every helper reads and writes preferences
     * through it.
     */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Formats a string resource with arguments, so expected texts come from the app's own
     * resources; for example, text(id, 4) fills in the minimum password length.
     */
    static String text(int res, Object... args) {
        return ctx().getString(res, args);
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the layout and click
     * listeners exist before a test clicks.
     */
    static <T extends Activity> T build(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is not in the current layout.
     */
    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the splash screen and returns the class name of the first activity it started, so
     * each call shows where the launcher routes with the preferences stored so far.
     */
    static String launch() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return nextStartedClass();
    }

    /**
     * The launchActivity extra picks which half of the screen is shown; the tests pass "signup" or
     * "signin".
     */
    static SignUPINActivity open(String mode) {
        return Robolectric.buildActivity(SignUPINActivity.class,
                new Intent(ctx(), SignUPINActivity.class).putExtra("launchActivity", mode)).setup().get();
    }

    /**
     * Sets the text directly, without key events; a ClassCastException follows if the id is not an
     * EditText.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Signs in on the sign-in screen and waits for its answer (next screen or alert). */
    static Intent signIn(String email, String password) {
        // Builds a fresh sign-in screen on every call, so each attempt starts from an empty form.
        SignUPINActivity a = open("signin");
        type(a, R.id.sign_in_email_textfield, email);
        type(a, R.id.sign_in_password_textfield, password);
        // Clears Robolectric's record of shown dialogs, so an alert from an earlier attempt is not
        // read as this attempt's answer.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.sign_in_btn).performClick();
        // One-element array so the lambda can keep the intent; getNextStartedActivity takes it off
        // the queue, so it must be stored when first seen.
        Intent[] next = new Intent[1];
        // Stops on a started screen or on an alert whose text lacks "wait", so a waiting message
        // shown while the request runs is not taken as the reply.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                || (message() != null && !message().contains("wait")));
        // Null when the answer was an alert rather than a screen; callers then read message() for
        // its text.
        return next[0];
    }

    /** An account made by the app's own sign-up request. */
    JSONObject account(String email, String password) {
        // Bypasses the screens; the reply carries the new account, including its licences array,
        // which later tests read for the licence key.
        return ServerClient.postJson(ctx(), server.getBaseUrl() + "/secure/user/signup",
                AppHistoryReporter.signUp(ctx(), "Parent", email, "0123456789", password, "careteen", "android", "d", "b"));
    }

    JSONObject post(String path, JSONObject body) {
        return ServerClient.postJson(ctx(), server.getBaseUrl() + path, body);
    }

    /**
     * Leaves the preferences as a successful sign-in on the screen stores them; the started
     * Home_Page intent is dropped.
     */
    void signedIn() {
        account("dad@example.com", "secret1");
        signIn("dad@example.com", "secret1");
    }

    @Test
    public void launcherRoutes() {
        // With nothing stored, the launcher goes to role choice.
        assertEquals(ParentSelectDeviceActivity.class.getName(), launch()); // fresh install
        // Logged in but with no user name and no READ_PHONE_STATE grant, the launcher asks for
        // permissions first.
        PreferenceStore.setLoggedInStatus(ctx(), true);
        assertEquals(Permissions_View_Activity.class.getName(), launch()); // no e-mail, no phone-state permission
        // Once the grant is in place, a logged-in status without a user name still goes to role
        // choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(ParentSelectDeviceActivity.class.getName(), launch());
        // A stored user name without an active account sends the launcher to sign-in.
        PreferenceStore.saveUserName(ctx(), "dad@example.com");
        assertEquals(SignUPINActivity.class.getName(), launch());
        // Only logged in, named and active together reach the dashboard.
        PreferenceStore.setAccountActive(ctx(), true);
        assertEquals(Home_Page.class.getName(), launch());
    }

    @Test
    public void permissionScreenRegistersForPushesAndAsksForPhoneState() throws Exception {
        // This phone mapped as a child device, so that the push registration has a device to land on.
        String key = account("mum@example.com", "secret1").getJSONArray("licenses").getJSONObject(0).getString("licenseKey");
        RegistrationState.selectedLicenseKey = key;
        JSONObject kid = post("/secure/subuser/create",
                AppHistoryReporter.buildCreateSubUserRequest(ctx(), key, "Kid", "", "2015", "male", "Kid", "false"));
        post("/secure/map/device/new", AppHistoryReporter.buildMappingJson(ctx(), "",
                kid.getJSONObject("user").getString("userKey"), "android", "Pixel", "Kid phone"));
        // Read after the mapping, so the lookup below targets this phone's device record on the
        // server.
        String id = AppConfig.getDeviceUniqueId(ctx());

        PreferenceStore.setLoggedInStatus(ctx(), true);
        Permissions_View_Activity p = build(Permissions_View_Activity.class);
        // Passes once the permission screen has registered for pushes and the server's record for
        // this device holds a push token equal to its id.
        assertTrue(waitFor(() -> id.equals(server.getDevice(id).optString("pushToken"))));
        // Called as its click handler would be, with no view; it must ask for READ_PHONE_STATE.
        p.gotoCreateDeviceRegisterSuccess(null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 200 with result -1, which is PERMISSION_DENIED: even a refusal moves on to
        // role choice.
        p.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals(ParentSelectDeviceActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roleChoiceOpensLandingOrTheSetupNote() {
        ParentSelectDeviceActivity d = build(ParentSelectDeviceActivity.class);
        // Choosing the landing path also sets a static flag on LandingActivity; being static, it
        // stays set for any later screen in the same test.
        d.goToLandingActivity(null);
        assertEquals(LandingActivity.class.getName(), nextStartedClass());
        assertTrue(LandingActivity.fromParentSelect);
        d.goToParentImportantNoteActivity(null);
        assertEquals(ParentSelectImportantNoteActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void setupNoteOpensTheChildAppPage() {
        ParentSelectImportantNoteActivity n = build(ParentSelectImportantNoteActivity.class);
        n.goToParentRemoteMonitoringActivity(null);
        // The note's button opens a page whose address is carried as the intent's data.
        assertEquals("https://www.parental-portal.example/android", nextStarted().getDataString());
        n.pressBackButton(null);
        assertEquals(ParentSelectDeviceActivity.class.getName(), nextStartedClass());
        // The parent monitoring screen leads to sign-up and the child one to sign-in, both through
        // the same launchActivity extra.
        build(ParentRemoteMonitoringActivity.class).goToLandingActivity(null);
        assertEquals("signup", nextStarted().getStringExtra("launchActivity"));
        build(ChildRemoteMonitoringActivity.class).goToLandingActivity(null);
        assertEquals("signin", nextStarted().getStringExtra("launchActivity"));
    }

    @Test
    public void landingOffersSignUpSignInAndGoogleSignIn() {
        // Each landing button gets its own fresh screen, so one click's started intent cannot
        // shadow the other's.
        build(LandingActivity.class).findViewById(R.id.new_user_imageView_landing_screen).performClick();
        assertEquals("signup", nextStarted().getStringExtra("launchActivity"));
        build(LandingActivity.class).findViewById(R.id.exsisting_user_imageView_landing_screen).performClick();
        assertEquals("signin", nextStarted().getStringExtra("launchActivity"));

        LandingActivity l = build(LandingActivity.class);
        l.findViewById(R.id.sign_in_button).performClick();
        Intent google = shadowOf(l).getNextStartedActivity();
        // Google's sign-in screen, with no Play services to reach here, answers with a failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, google).setup().get();
        assertFalse(Auth.GoogleSignInApi.getSignInResultFromIntent(shadowOf(hub).getResultIntent()).isSuccess());
        // Hands the hub's failure back to the landing screen as onActivityResult would receive it.
        shadowOf(l).receiveResult(google, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertFalse(l.isFinishing()); // the result is only logged: the landing screen stays
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void signUpChecksTheEmailThenCreatesTheAccount() throws Exception {
        // An existing account makes the first step's e-mail check fail.
        account("taken@example.com", "secret1");
        SignUPINActivity a = open("signup");
        type(a, R.id.sign_up_email_textfield, "taken@example.com");
        type(a, R.id.sign_up_confirm_email_textfield, "taken@example.com");
        // Part one only checks the e-mail pair against the server; a registered address is refused
        // before part two opens.
        a.grabEnteredTextForSignUp(null);
        assertTrue(waitFor(() -> "This email address is already registered.".equals(message())));

        type(a, R.id.sign_up_email_textfield, "mum@example.com");
        type(a, R.id.sign_up_confirm_email_textfield, "mum@example.com");
        a.grabEnteredTextForSignUp(null);
        // Part two replaces the layout, so the e-mail field leaves the view tree once the address
        // is accepted.
        assertTrue(waitFor(() -> a.findViewById(R.id.sign_up_email_textfield) == null)); // part two
        // Back returns to part one with the typed e-mail kept.
        a.pressBackButton(null);
        assertEquals("mum@example.com", ((EditText) a.findViewById(R.id.sign_up_email_textfield)).getText().toString());
        type(a, R.id.sign_up_phone_textfield, "0123456789");
        type(a, R.id.sign_up_password_textfield, "secret1");
        type(a, R.id.sign_up_confirm_password_textfield, "secret1");
        a.findViewById(R.id.sign_up_btn).performClick();

        // A complete form opens the dashboard.
        assertEquals(Home_Page.class.getName(), nextStartedClass());
        // The server gives the new account's first licence the EXPIRED status.
        assertEquals("EXPIRED", server.getAccount("mum@example.com").getJSONArray("licenses").getJSONObject(0).getString("status"));
        // Sign-up stores the credentials and both the logged-in and registered flags.
        assertEquals("mum@example.com", PreferenceStore.getUserName(a));
        assertEquals("secret1", PreferenceStore.getPassword(a));
        assertTrue(PreferenceStore.isLoggedIn(a) && PreferenceStore.isRegistered(a));
    }

    @Test
    public void signUpRulesAnswerInTheirOrder() {
        SignUPINActivity a = open("signup");
        Object[][] steps = {
                {R.id.sign_up_first_name_textfield, "", text(R.string.signup_activity_firstname_field_empty_message_body)},
                {R.id.sign_up_first_name_textfield, "P@rent", text(R.string.signup_activity_firstname_field_invalid_charc_message_body)},
                {R.id.sign_up_first_name_textfield, "Parent", text(R.string.signup_activity_emailaddress_field_empty_message_body)},
                {R.id.sign_up_email_textfield, "mum", text(R.string.signup_activity_emailaddress_field_empty_message_body)},
                {R.id.sign_up_email_textfield, "mum@example.com", text(R.string.signup_activity_retyped_email_id_error_message_body)},
                {R.id.sign_up_confirm_email_textfield, "dad@example.com", text(R.string.signup_activity_retyped_email_id_error_message_body)},
                {R.id.sign_up_confirm_email_textfield, "MUM@example.com", text(R.string.signup_activity_Phone_field_empty_message_body)},
                {R.id.sign_up_phone_textfield, "12ab", text(R.string.signup_activity_phone_field_invalid_message_body)},
                {R.id.sign_up_phone_textfield, "0123456789", text(R.string.signup_activity_password_field_empty_message_body)},
                {R.id.sign_up_password_textfield, "abc", text(R.string.signup_activity_password_field_error_message_for_minimum_length, 4)},
                {R.id.sign_up_password_textfield, new String(new char[51]).replace('\0', 'a'),
                        text(R.string.signup_activity_password_field_error_message_for_maximum_length, 50)},
                {R.id.sign_up_password_textfield, "secret1", text(R.string.signup_activity_confirm_password_field_empty_message_body)},
                {R.id.sign_up_confirm_password_textfield, "Secret1", text(R.string.signup_activity_confirm_password_field_empty_message_body)},
        };
        // Fields keep their values between steps, so each step changes only one; the typed value
        // labels a failed assertion.
        for (Object[] step : steps) {
            type(a, (Integer) step[0], (String) step[1]);
            // Calls the validation directly rather than clicking, so every failure is reported
            // synchronously.
            a.registerAccount();
            assertEquals(step[1] + "", step[2], message());
        }
        // The last step still fails, so no request ever created the account.
        assertNull(server.getAccount("mum@example.com"));
    }

    @Test
    public void signInStoresTheReplyAndOpensTheDashboard() {
        account("dad@example.com", "secret1");
        Intent next = signIn("dad@example.com", "secret1");
        // A successful sign-in opens the dashboard.
        assertEquals(Home_Page.class.getName(), next.getComponent().getClassName());
        assertEquals("dad@example.com", PreferenceStore.getUserName(ctx()));
        // The licence type stored from the sign-in reply is BASIC.
        assertEquals("BASIC", PreferenceStore.getLicenseType(ctx()));
        assertTrue(PreferenceStore.isLoggedIn(ctx()));
    }

    @Test
    public void signInRulesAndReplies() throws Exception {
        account("dad@example.com", "secret1");
        // Rows run through the full sign-in screen. An empty e-mail and one without '@' share one
        // message. A single space counts as an empty password. "abc" gets the app's
        // invalid-password resource text. The last two rows expect the server's own reply texts.
        String[][] rules = {
                {"", "secret1", text(R.string.signin_activity_emailaddress_field_empty_message_body)},
                {"dad", "secret1", text(R.string.signin_activity_emailaddress_field_empty_message_body)},
                {"dad@example.com", " ", text(R.string.signin_activity_password_field_empty_message_body)},
                {"dad@example.com", "abc", text(R.string.invalid_password_error_message_via_server_code)},
                {"dad@example.com", "wrong1", "The password is not correct."},
                {"nobody@example.com", "secret1", "No account was found for this email address."},
        };
        for (String[] rule : rules) {
            // A null intent means the attempt ended in an alert rather than a new screen.
            assertNull(signIn(rule[0], rule[1]));
            assertEquals(rule[2], message());
        }
        // None of the failed attempts left the app logged in.
        assertFalse(PreferenceStore.isLoggedIn(ctx()));

        // The replacement never answers 402 (its licences are EXPIRED instead): the code is handed to
        // the screen's reply handler as a reply would hand it.
        SignUPINActivity a = open("signin");
        Field handler = SignUPINActivity.class.getDeclaredField("responseHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(a)).sendEmptyMessage(402);
        // A 402 reply leads to the expired-licence screen.
        assertEquals(ExpiredLicenceActivity.class.getName(), nextStartedClass());

        // With no active network, sign-in shows the connection error and starts no screen.
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(signIn("dad@example.com", "secret1"));
        assertEquals(text(R.string.connection_error_message), message());
    }

    @Test
    public void parentPasswordOnAChildDeviceOpensItsSettings() {
        // Stored credentials make the screen check the password locally: the e-mail is filled in
        // from them and locked.
        PreferenceStore.saveUserName(ctx(), "dad@example.com");
        PreferenceStore.savePassword(ctx(), "secret1");
        SignUPINActivity a = open("signin");
        EditText email = a.findViewById(R.id.sign_in_email_textfield);
        assertEquals("dad@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        // The local comparison is case-sensitive, so "SECRET1" does not match "secret1".
        type(a, R.id.sign_in_password_textfield, "SECRET1");
        a.findViewById(R.id.sign_in_btn).performClick();
        assertMessage("No account was found for this email address."); // another case is no local match
        type(a, R.id.sign_in_password_textfield, "secret1");
        a.findViewById(R.id.sign_in_btn).performClick();
        // A matching password opens the device's settings instead of the dashboard.
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void signInOnAStoppedAppOffersTheUninstall() {
        // With this app_status stored, tapping sign-in raises a dialog instead of signing in, and
        // its negative button leads to the uninstall options.
        PreferenceStore.putString(ctx(), "app_status", "STOP_PERMANENTLY");
        SignUPINActivity a = open("signin");
        type(a, R.id.sign_in_email_textfield, "dad@example.com");
        type(a, R.id.sign_in_password_textfield, "secret1");
        a.findViewById(R.id.sign_in_btn).performClick();
        // The screen stays open behind the dialog.
        assertFalse(a.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(UninstallOptionsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void forgotPasswordMailsTheAccount() throws Exception {
        account("dad@example.com", "secret1");
        SignUPINActivity a = open("signin");
        // Empty, then malformed, then valid e-mail: only the last passes, and only after its
        // confirmation dialog's positive button is the request sent.
        a.sendForgotPasswordRequest(null);
        assertEquals(text(R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body), message());
        type(a, R.id.sign_in_email_textfield, "dad@");
        a.sendForgotPasswordRequest(null);
        assertEquals(text(R.string.signin_activity_emailaddress_invalid_error_message), message());
        type(a, R.id.sign_in_email_textfield, "dad@example.com");
        a.sendForgotPasswordRequest(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> text(R.string.signin_activity_forgot_password_email_sent_message_body).equals(message())));
        // The server records outgoing mail; its first entry is addressed to the account.
        assertEquals("dad@example.com", server.getOutbox().get(0).getString("to"));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        account("dad@example.com", "secret1");
        PreferenceStore.saveUserName(ctx(), "dad@example.com");
        PreferenceStore.setLoggedInStatus(ctx(), true);
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The change form reuses sign-up field ids: the e-mail field shows the stored user name,
        // the confirm-email field takes the old password, and the password pair takes the new one.
        assertEquals("dad@example.com", ((EditText) c.findViewById(R.id.sign_up_email_textfield)).getText().toString());
        type(c, R.id.sign_up_confirm_email_textfield, "secret1"); // the old password
        type(c, R.id.sign_up_password_textfield, "newpass");
        type(c, R.id.sign_up_confirm_password_textfield, "newpass");
        c.findViewById(R.id.sign_up_btn).performClick();
        assertTrue(waitFor(() -> "Password changed".equals(message())));
        // After success the new-password field is cleared.
        assertEquals("", ((EditText) c.findViewById(R.id.sign_up_password_textfield)).getText().toString());

        // The server now refuses the old password and accepts the new one.
        assertNull(signIn("dad@example.com", "secret1"));
        assertEquals("The password is not correct.", message());
        assertEquals(Home_Page.class.getName(), signIn("dad@example.com", "newpass").getComponent().getClassName());
    }

    @Test
    public void accountPageShowsTheStoredEmailAndPlan() {
        signedIn();
        Menu_Account_Page p = build(Menu_Account_Page.class);
        // Both values come from what sign-in stored, not from a fresh server call made by this
        // test.
        assertEquals("dad@example.com", shown(p, R.id.accountusername));
        assertEquals("BASIC", shown(p, R.id.license));
        // The change-password row opens ChangePasswordActivity.
        p.findViewById(R.id.changepassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void logOutClearsTheLoginAndTheLauncherRoutesAsSignedOut() {
        signedIn();
        Menu_Page m = build(Menu_Page.class);
        m.findViewById(R.id.logout).performClick();
        Intent splash = nextStarted();
        // Log out returns to the splash screen in a new task, clearing the back stack, and
        // finishes the menu.
        assertEquals(SplashScreenActivity.class.getName(), className(splash));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)); // the back stack goes
        assertTrue(m.isFinishing());
        // The logged-in flag is cleared.
        assertFalse(PreferenceStore.isLoggedIn(ctx()));
        // After logging out, the launcher routes like a fresh install.
        assertEquals(ParentSelectDeviceActivity.class.getName(), launch());
    }

    @Test
    public void menuRowsOpenTheirScreensAndTheBarShowsThePlan() {
        signedIn();
        Menu_Page m = build(Menu_Page.class);
        // With the BASIC licence stored by sign-in, the bottom bar shows the trial title.
        assertEquals(text(R.string.parent_app_trial_title), shown(m, R.id.bottom));
        // Rows and screens pair by index; subscriptions and the bottom bar both open the upgrade
        // screen.
        int[] rows = {R.id.help, R.id.contactus, R.id.subscriptions, R.id.account, R.id.bottom};
        Class<?>[] screens = {FAQs_Page.class, CountactUs_Page.class, UpgradeLicenceActivity.class, Menu_Account_Page.class,
                UpgradeLicenceActivity.class};
        // Every click uses the same menu, so each row's started screen is taken off the queue
        // before the next click.
        for (int i = 0; i < rows.length; i++) {
            m.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStartedClass());
        }
    }
}
