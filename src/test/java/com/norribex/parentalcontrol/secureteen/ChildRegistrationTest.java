/*
 * Runs the child-device registration wizard against the test server. Accounts, licences, child
 * profiles and devices are created through the app's own request builders and ServerClient, the
 * wizard screens are then opened in order, and the resulting device record is read back from the
 * server. Wizard choices live in RegistrationState statics that outlive any one activity, so
 * freshProcess resets them before each test. Validation rules are checked by looping over tables
 * of input and expected message. Failure paths either point the server.url system property at a
 * stub server or stop the test server.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.admin.DeviceAdminRightshandler;
import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AccessibilityUsageActivitorActivity;
import com.norribex.parentalcontrol.secureteen.registration.AdminUsageActivitorActivity;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.AppUsageActivitorActivity;
import com.norribex.parentalcontrol.secureteen.registration.CreateNewSubUserActivity;
import com.norribex.parentalcontrol.secureteen.registration.DeviceAlreadyRegisterActivity;
import com.norribex.parentalcontrol.secureteen.registration.DeviceRegisterActivity;
import com.norribex.parentalcontrol.secureteen.registration.DeviceRegisterationSuccessActivity;
import com.norribex.parentalcontrol.secureteen.registration.LicenseSelectingActivity;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.registration.SettingsActivity;
import com.norribex.parentalcontrol.secureteen.registration.SubUserSelectingActivity;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;

/** The child-device registration wizard on accounts made through the app's own requests. */
public class ChildRegistrationTest extends AppTest {

    Context ctx;

    /** The wizard's state as a new process has it (its fields are statics). */
    @Before
    public void freshProcess() {
        // JUnit runs every test in one JVM, so without these resets a licence list or a selected
        // index from an earlier test would carry into the next one.
        ctx = RuntimeEnvironment.getApplication();
        RegistrationState.licenseList = null;
        RegistrationState.selectedLicenseIndex = RegistrationState.selectedSubUserIndex = RegistrationState.selectedDeviceIndex = 0;
        RegistrationState.selectedLicenseKey = RegistrationState.deviceLabel = "";
        RegistrationState.featureTitles = null;
    }

    /** The sign-in (or sign-up) reply of an account, through the app's own request builders. */
    private JSONObject account(String email, String path) {
        // A path ending in "signup" picks the sign-up builder, and any other path picks sign-in.
        // Both use the password that signIn later types on the screen, so accounts made here can
        // sign in there.
        JSONObject body = path.endsWith("signup")
                ? AppHistoryReporter.signUp(ctx, "Pat", email, "", "secret1", "careteen", "android", "", "DROID-1.251.0")
                : AppHistoryReporter.signIn(ctx, email, "secret1", "careteen", "android", "", "DROID-1.251.0");
        return ServerClient.postJson(ctx, AppConfig.getServerUrl(ctx) + path, body);
    }

    /** An account whose licence holds the child Ann and her "Old phone", registered from another phone. */
    private JSONObject family(String email) throws Exception {
        // Sign-up creates exactly one licence, so its key is at index 0.
        String key = account(email, "/secure/user/signup").getJSONArray("licenses").getJSONObject(0).getString("licenseKey");
        // Creates a child profile on that licence, then maps a device with the unique id
        // "other-phone" to that profile, so the licence holds an already registered device.
        JSONObject ann = ServerClient.post(ctx, AppConfig.getServerUrl(ctx) + "/secure/subuser/create",
                AppHistoryReporter.buildCreateUserRequest(ctx, key, "Ann", "", "2012", "Female", "", "false"));
        ServerClient.post(ctx, AppConfig.getServerUrl(ctx) + "/secure/map/device/new", AppHistoryReporter.buildMappingJson(
                ctx, "other-phone", ann.getJSONObject("user").getString("userKey"), "android", "Pixel", "Old phone"));
        // Signs in again because the sign-up reply was taken before the profile and the device
        // existed; the new reply's licence includes both.
        return account(email, "/secure/user/signin").getJSONArray("licenses").getJSONObject(0);
    }

    /** Signs in on the app's sign-in screen, which keeps the account's licence list for the wizard. */
    static void signIn(String email) {
        // The launchActivity extra "signin" selects the sign-in form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUPINActivity.class).putExtra("launchActivity", "signin");
        SignUPINActivity screen = open(SignUPINActivity.class, intent);
        ((EditText) screen.findViewById(R.id.sign_in_email_textfield)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_in_password_textfield)).setText("secret1");
        // A successful sign-in starts the home page; if the credentials are rejected the assertion
        // below fails.
        screen.signInUser();
        assertEquals(Home_Page.class.getName(), nextStartedClass());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to visible; a null intent
        // gives the default launch intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Casts to EditText, so the id must name an EditText on that screen.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void wholeWizardReusesADeviceOfTheSecondLicenceForANewChild() throws Exception {
        // The first account gets its own licence. The second comes from family, with a profile and
        // a device, and its licence is appended so the wizard can reuse that device.
        account("a@example.com", "/secure/user/signup");
        JSONObject second = family("b@example.com");
        signIn("a@example.com");
        // An earlier mapping id makes the reuse dialog warn that the previous installation will be
        // deactivated.
        PreferenceStore.saveMappingId(ctx, "mapping-of-an-earlier-installation");
        // Stored as OFF and checked as ON at the end, showing that registration overwrites this
        // setting.
        PreferenceStore.saveSetting(ctx, "google_safe_search", "OFF");
        // An account has one licence (only sign-up makes one), so the second is the other account's.
        RegistrationState.licenseList.put(second);
        // Set by hand because sign-in labelled only the first account's licence; two labels match
        // the two licences now in the list.
        RegistrationState.licenseLabels = new String[] {"Family licence", "Family licence"};

        LicenseSelectingActivity licences = open(LicenseSelectingActivity.class, null);
        // Row 1 selects the appended licence of the second account.
        shadowOf((ListView) licences.findViewById(R.id.license_list_view)).performItemClick(1);
        licences.goToUserSelectionActivity(null);
        openNext(DeviceRegisterActivity.class).goToAlreadyRegisteredDeviceScreen(null);
        DeviceAlreadyRegisterActivity devices = openNext(DeviceAlreadyRegisterActivity.class);
        // Row 0 is the existing device created by family.
        shadowOf((ListView) devices.findViewById(R.id.device_already_register_list_view)).performItemClick(0);
        devices.createDeviceMapping(null);
        assertTrue(message().startsWith("Your previous installation on this device will be deactivated."));
        // The positive button confirms reusing that device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        openNext(SubUserSelectingActivity.class).goToCreateNewSubUser(null);
        CreateNewSubUserActivity create = openNext(CreateNewSubUserActivity.class);
        type(create, R.id.create_new_user_name_editText, "Ben");
        type(create, R.id.create_new_user_birth_year_editText, "2014");
        create.createSubUser(null);
        SubUserSelectingActivity users = openNext(SubUserSelectingActivity.class);
        // The new profile appears first in the list, ahead of the existing one.
        assertEquals("Ben", ((ListView) users.findViewById(R.id.link_user_list_view)).getAdapter().getItem(0));
        users.createDeviceMapping(null);

        // Each permission is granted the way Robolectric's shadows grant it; each screen then moves on.
        ChildRegistrationSettingsTest.usageAccess(AppOpsManager.MODE_IGNORED);
        openNext(AdminUsageActivitorActivity.class);
        DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(ctx, DeviceAdminRightshandler.class));
        openNext(AppUsageActivitorActivity.class);
        ChildRegistrationSettingsTest.usageAccess(AppOpsManager.MODE_ALLOWED);
        openNext(AccessibilityUsageActivitorActivity.class);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ctx.getPackageName() + "/.service.SecureAccessibilityService");
        DeviceRegisterationSuccessActivity done = openNext(DeviceRegisterationSuccessActivity.class);
        // Item 2 is the third supported feature.
        assertEquals("3. Location Tracking",
                ((ListView) done.findViewById(R.id.supported_features_list_view)).getAdapter().getItem(2));
        done.onPressingCloseBtn(null);
        openNext(SettingsActivity.class);

        // The device record keeps its old label but moves to the second licence, takes this
        // device's unique id, and lists only the new child.
        JSONObject device = server.getDevice(PreferenceStore.getMappingId(ctx));
        assertEquals("Old phone", device.getString("deviceLabel"));
        assertEquals(second.getInt("licenseId"), device.getInt("licenseId"));
        assertEquals(AppConfig.getDeviceUniqueId(ctx), device.getString("deviceUniqueId"));
        assertEquals("[\"Ben\"]", device.getJSONArray("users").toString());
        // Registration also turns on the emergency numbers feature, starts the applications-list
        // service and schedules an alarm.
        assertTrue(PreferenceStore.isFeatureEnabled(ctx, "EMERGENCY_NUMBERS"));
        assertEquals("ON", PreferenceStore.getString(ctx, "google_safe_search"));
        assertEquals(ApplicationsListProvider.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
    }

    @Test
    public void deviceNameRulesThenTakenAndFreeNames() throws Exception {
        family("a@example.com");
        signIn("a@example.com");
        // What sign-in's one-licence branch does before it opens this screen.
        RegistrationState.selectedLicenseKey = RegistrationState.getLicenseKeyAt(ctx, 0);
        DeviceRegisterActivity screen = open(DeviceRegisterActivity.class, null);
        // Each row pairs an input with its expected alert: a blank name, a name shorter than the
        // minimum of 3 passed as a format argument (for example "ab" has 2), and disallowed
        // characters.
        String[][] rules = {
                {" ", ctx.getString(R.string.device_register_invalid_device_name_alert_body)},
                {"ab", ctx.getString(R.string.device_register_invalid_device_name_error_message_for_minimum_length, 3)},
                {"Tab<1>", ctx.getString(R.string.device_register_invalid_device_name_characters_alert_body)}};
        for (String[] rule : rules) {
            type(screen, R.id.device_register_name_textfield, rule[0]);
            screen.createDeviceMapping(null);
            // rule[0] is used as the assertion message so a failure names the input that broke.
            assertEquals(rule[0], rule[1], message());
        }
        type(screen, R.id.device_register_name_textfield, "Old phone");
        screen.createDeviceMapping(null);
        // A progress dialog shows while the request runs; the wait ends when it hides, and only
        // then is the taken-name message checked.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !progress.isShowing()));
        assertMessage("This name is already in use.");
        // A rejected name starts no next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The surrounding spaces are trimmed, so the device is stored as "Tablet".
        type(screen, R.id.device_register_name_textfield, " Tablet ");
        screen.createDeviceMapping(null);
        SubUserSelectingActivity users = openNext(SubUserSelectingActivity.class);
        // A new name was given instead of reusing a device, so the flag stays false.
        assertFalse(SubUserSelectingActivity.isExistingDevice);
        users.createDeviceMapping(null);
        assertEquals(AdminUsageActivitorActivity.class.getName(), nextStartedClass());
        JSONObject device = server.getDevice(PreferenceStore.getMappingId(ctx));
        assertEquals("Tablet", device.getString("deviceLabel"));
        // The existing profile is linked because the selected user index keeps its reset value 0.
        assertEquals("[\"Ann\"]", device.getJSONArray("users").toString());
    }

    @Test
    public void childProfileRulesThenTheFirstProfileOfALicence() throws Exception {
        account("a@example.com", "/secure/user/signup");
        signIn("a@example.com");
        RegistrationState.selectedLicenseKey = RegistrationState.getLicenseKeyAt(ctx, 0);
        CreateNewSubUserActivity screen = open(CreateNewSubUserActivity.class, null);
        // Computed from the current calendar so the future-year row stays in the future whenever
        // the test runs.
        String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Each row holds a name, a year and the expected alert; a three-digit year gets the same
        // message as an empty one.
        String[][] rules = {
                {" ", "2012", ctx.getString(R.string.create_new_sub_user_username_field_empty_message_body)},
                {"Ann<>", "2012", ctx.getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body)},
                {"Ann", "", ctx.getString(R.string.create_new_sub_user_birth_field_empty_message_body)},
                {"Ann", "201", ctx.getString(R.string.create_new_sub_user_birth_field_empty_message_body)},
                {"Ann", nextYear, ctx.getString(R.string.create_new_sub_user_birth_field_future_message_body)}};
        for (String[] rule : rules) {
            type(screen, R.id.create_new_user_name_editText, rule[0]);
            type(screen, R.id.create_new_user_birth_year_editText, rule[1]);
            screen.createSubUser(null);
            assertEquals(rule[0] + rule[1], rule[2], message());
        }
        type(screen, R.id.create_new_user_name_editText, "Ann");
        type(screen, R.id.create_new_user_birth_year_editText, "2012");
        // A reply without a code ends the wait with the server error.
        HttpServer noCode = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noCode.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noCode.start();
        // The app reads the server base from this property, so it is pointed at the stub, then
        // restored afterwards so the retry reaches the real test server.
        System.setProperty("server.url", "http://" + noCode.getAddress().getHostString() + ":" + noCode.getAddress().getPort());
        screen.createSubUser(null);
        assertMessage("The server could not complete the request. Please try again later.");
        noCode.stop(0);
        System.setProperty("server.url", server.getBaseUrl());
        screen.createSubUser(null);
        ListView users = openNext(SubUserSelectingActivity.class).findViewById(R.id.link_user_list_view);
        // The licence had no profiles, so the list holds exactly the one just created.
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("Ann", users.getAdapter().getItem(0));
    }

    @Test
    public void theNoDeviceRowOfALicenceWithoutDevicesIsNoDeviceToReuse() throws Exception {
        // A licence with empty devices and users; its single row stands for "no device", so
        // picking it and continuing must open no dialog and set no device label.
        RegistrationState.licenseList = new JSONArray("[{\"licenseKey\":\"k\",\"devices\":[],\"users\":[]}]");
        DeviceAlreadyRegisterActivity devices = open(DeviceAlreadyRegisterActivity.class, null);
        shadowOf((ListView) devices.findViewById(R.id.device_already_register_list_view)).performItemClick(0);
        devices.createDeviceMapping(null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", RegistrationState.deviceLabel);
    }

    @Test
    public void anUnreachableServerIsAnErrorOnEachStep() {
        String error = "Something went wrong. Please try again.";
        // With the server stopped, every request fails to connect, so each of the three screens
        // shows the same generic message and none starts another screen.
        server.stop();
        DeviceRegisterActivity device = open(DeviceRegisterActivity.class, null);
        type(device, R.id.device_register_name_textfield, "Tablet");
        device.createDeviceMapping(null);
        assertMessage(error);
        open(SubUserSelectingActivity.class, null).createDeviceMapping(null);
        assertMessage(error);
        CreateNewSubUserActivity create = open(CreateNewSubUserActivity.class, null);
        type(create, R.id.create_new_user_name_editText, "Ben");
        type(create, R.id.create_new_user_birth_year_editText, "2014");
        create.createSubUser(null);
        assertMessage(error);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
