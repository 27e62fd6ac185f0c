package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.dnsvpn.MainActivity;
import com.norribex.parentalcontrol.secureteen.dnsvpn.VpnImpl;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * A parent account with one child whose device is this phone, made on the backend replacement
 * through the app's own request builders; the phone holds its mapping and the parent's user name
 * as registration leaves them. Rules are saved as the parent's rules screens save them and fetched
 * as the phone's services fetch them.
 */
public abstract class ChildDeviceTestBase extends AppTest {
    static final String EMAIL = "parent@example.com", PASSWORD = "secret12", GAME = "com.example.game";
    static final String BLOCK_GAME = "{\"appSettings\":[{\"appIdentifier\":\"" + GAME
            + "\",\"appName\":\"Game\",\"iconUrl\":\"\",\"status\":\"BLOCKED\",\"uuid\":\"g\"}]}";
    /** Empty, too short, too long, wrong. */
    static final String[] BAD_PASSWORDS = {" ", "abc", "x".repeat(51), "wrong-pass"};

    protected Application c;
    protected String deviceId;

    @Before
    public void mapThisPhone() throws Exception {
        c = RuntimeEnvironment.getApplication();
        String url = AppConfig.getServerUrl(c);
        ServerClient.postJson(c, url + "/secure/user/signup",
                AppHistoryReporter.signUp(c, "Parent", EMAIL, "5551234", PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0"));
        JSONObject licence = ServerClient.postJson(c, url + "/secure/user/signin",
                AppHistoryReporter.signIn(c, EMAIL, PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0"))
                .getJSONArray("licenses").getJSONObject(0);
        JSONObject user = ServerClient.post(c, url + "/secure/subuser/create", AppHistoryReporter.buildCreateUserRequest(c,
                licence.getString("licenseKey"), "Anna", "", "2012", "Female", "", "false")).getJSONObject("user");
        RegistrationState.selectedLicenseKey = licence.getString("licenseKey");
        RegistrationState.deviceLabel = "Anna phone";
        JSONObject map = ServerClient.post(c, url + "/secure/map/device/new", AppHistoryReporter.buildMappingJson(c,
                AppConfig.getDeviceUniqueId(c), user.getString("userKey"), "android", "Pixel", "Anna phone"));
        deviceId = AppConfig.deviceId = map.getString("deviceId");
        AppConfig.licenseId = licence.getString("licenseId");
        PreferenceStore.setMappingId(c, map.getString("mappingId"));
        PreferenceStore.saveUserName(c, EMAIL);
        PreferenceStore.setAccountActive(c, true);
        // State the app keeps in statics, left by earlier tests in this process.
        TaskProtector.lastBlockedAppName = TaskProtector.cachedPackageName = TaskProtector.lastTopPackage = "";
        BlockedScreenActivity.blockedUrl = "";
        AppConfig.isLocked = VpnImpl.isActive = MainActivity.isActive = false;
        SecureSecondService.syncRules(c);
    }

    /** The parent saves each (settingType, settings) pair as the rules screens do; the phone fetches them. */
    protected void applyRules(String... typeAndSettings) {
        for (int i = 0; i < typeAndSettings.length; i += 2) {
            new SettingsSaveTask(c, typeAndSettings[i], typeAndSettings[i + 1]).run();
        }
        SecureSecondService.syncRules(c);
    }

    /** The user turned on the accessibility service and usage access, as registration asks. */
    protected void grantAccess() {
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, c.getPackageName() + "/.service.EmailDataChangeService");
        shadowOf((AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), c.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The message of the last alert shown. */
    protected static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Types password into the password dialog a screen opened and presses its button. */
    protected static void typeInDialog(String password, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.password_edit)).setText(password);
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each bad password shows its message; then the right one, stored on the phone, is entered. */
    protected void checkPasswords(Consumer<String> enter) {
        String[] messages = {c.getString(R.string.signin_activity_password_field_empty_message_body),
                c.getString(R.string.signup_activity_password_field_error_message_for_minimum_length, AppConfig.minPasswordLength),
                c.getString(R.string.signup_activity_password_field_error_message_for_maximum_length, AppConfig.maxPasswordLength),
                c.getString(R.string.invalid_password_error_message_via_server_code)};
        for (int i = 0; i < messages.length; i++) {
            enter.accept(BAD_PASSWORDS[i]);
            String expected = messages[i];
            assertTrue(expected, waitFor(() -> expected.equals(alert())));
        }
        PreferenceStore.savePassword(c, PASSWORD);
        enter.accept(PASSWORD);
    }
}
