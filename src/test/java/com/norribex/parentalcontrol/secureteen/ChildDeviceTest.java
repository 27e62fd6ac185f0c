/*
 * Drives the child side of the app under Robolectric. Setup registers a parent, creates a child
 * user and maps this device through the app's own request helpers against the test server. Tests
 * save rules with SettingsSaveTask, pull them down with SecureSecondService.syncRules, and then
 * exercise what enforces them: TaskProtector's checks, the web checker and accessibility service,
 * the block and lock screens with their password dialogs, and the VPN DNS filter fed with
 * hand-built packets. Many components keep state in static fields, so setup resets them and tests
 * read them directly.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.admin.DeviceAdminRightshandler;
import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.dnsvpn.MainActivity;
import com.norribex.parentalcontrol.secureteen.dnsvpn.SecureTeenVPNQueRunable;
import com.norribex.parentalcontrol.secureteen.dnsvpn.StartServiceReceiver;
import com.norribex.parentalcontrol.secureteen.dnsvpn.VpnImpl;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.CallParrentActivity;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.service.BrowserBlockChecker;
import com.norribex.parentalcontrol.secureteen.service.EmailDataChangeService;
import com.norribex.parentalcontrol.secureteen.service.OneTimeFileCreatorService;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;
import com.norribex.parentalcontrol.secureteen.service.SecureServiceLauncher;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.vpn.TransparentScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * What runs on the child device, on this phone mapped to a child of a parent account
 * made on the backend replacement through the app's own request builders. Rules are saved as the
 * parent's rules screens save them and fetched as the phone's services fetch them.
 */
public class ChildDeviceTest extends AppTest {
    /**
     * PASSWORD is the parent's sign-up password, so it is the one the server accepts. CHROME is
     * the browser package the accessibility and DNS tests treat as in front.
     */
    static final String EMAIL = "parent@example.com", PASSWORD = "secret12", GAME = "com.example.game", CHROME = "com.android.chrome";
    /**
     * One appSettings entry marks GAME as BLOCKED under the display name Game. That name, not the
     * package, is what the tests expect in block texts, in DummyActivity.blockedCategory and in
     * TaskProtector.lastBlockedAppName.
     */
    static final String BLOCK_GAME = "{\"appSettings\":[{\"appIdentifier\":\"" + GAME
            + "\",\"appName\":\"Game\",\"iconUrl\":\"\",\"status\":\"BLOCKED\",\"uuid\":\"g\"}]}";
    /** Empty, too short, too long, wrong. */
    static final String[] BAD_PASSWORDS = {" ", "abc", "x".repeat(51), "wrong-pass"};

    private Application c;
    /**
     * The id the server gave the mapping, used to read back what the phone sent: settings, logs,
     * notifications and whitelists.
     */
    private String deviceId;

    /**
     * Runs before every test. Any reply lacking an expected key makes getJSONArray, getJSONObject
     * or getString throw JSONException, failing the test before it starts.
     */
    @Before
    public void mapThisPhone() throws Exception {
        c = RuntimeEnvironment.getApplication();
        String url = AppConfig.getServerUrl(c);
        ServerClient.postJson(c, url + "/secure/user/signup",
                AppHistoryReporter.signUp(c, "Parent", EMAIL, "5551234", PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0"));
        // Only the first licence in the sign-in reply is used. Its key ties both the child user
        // and the mapping to the parent, and its id goes into AppConfig.
        JSONObject licence = ServerClient.postJson(c, url + "/secure/user/signin",
                AppHistoryReporter.signIn(c, EMAIL, PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0"))
                .getJSONArray("licenses").getJSONObject(0);
        JSONObject user = ServerClient.post(c, url + "/secure/subuser/create", AppHistoryReporter.buildCreateUserRequest(c,
                licence.getString("licenseKey"), "Anna", "", "2012", "Female", "", "false")).getJSONObject("user");
        RegistrationState.selectedLicenseKey = licence.getString("licenseKey");
        RegistrationState.deviceLabel = "Anna phone";
        JSONObject map = ServerClient.post(c, url + "/secure/map/device/new", AppHistoryReporter.buildMappingJson(c,
                AppConfig.getDeviceUniqueId(c), user.getString("userKey"), "android", "Pixel", "Anna phone"));
        // The chained assignment keeps the test's deviceId and the static AppConfig.deviceId
        // equal.
        deviceId = AppConfig.deviceId = map.getString("deviceId");
        AppConfig.licenseId = licence.getString("licenseId");
        PreferenceStore.setMappingId(c, map.getString("mappingId"));
        PreferenceStore.saveUserName(c, EMAIL);
        PreferenceStore.setAccountActive(c, true);
        // State the app keeps in statics, left by earlier tests in this process.
        TaskProtector.lastBlockedAppName = TaskProtector.cachedPackageName = TaskProtector.lastTopPackage = "";
        TaskProtector.retryDelay = 0;
        BlockedScreenActivity.blockedUrl = EmailDataChangeService.accessibilityUrl = "";
        AppConfig.isLocked = VpnImpl.isActive = MainActivity.isActive = false;
        // Fetches the rules of the freshly mapped device, which has none saved yet, before any
        // test applies its own.
        SecureSecondService.syncRules(c);
    }

    /** The parent saves each (settingType, settings) pair as the rules screens do; the phone fetches them. */
    private void applyRules(String... typeAndSettings) {
        // Arguments come in pairs, setting type then JSON. An odd count makes typeAndSettings[i +
        // 1] throw ArrayIndexOutOfBoundsException. Each run() is called directly rather than on a
        // new thread, and one sync follows all the saves.
        for (int i = 0; i < typeAndSettings.length; i += 2) {
            new SettingsSaveTask(c, typeAndSettings[i], typeAndSettings[i + 1]).run();
        }
        SecureSecondService.syncRules(c);
    }

    /** The user turned on the accessibility service and usage access, as registration asks. */
    private void grantAccess() {
        // The accessibility setting names the service as package, slash, relative class. The
        // protector test shows settings screens are guarded only after this call.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, c.getPackageName() + "/.service.EmailDataChangeService");
        shadowOf((AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), c.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Types password into the password dialog a screen opened and presses its button. */
    private static void typeInDialog(String password, int button) {
        // Takes the newest dialog recorded, so the screen must have just opened its password
        // dialog. The cast fails if that dialog is not an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.password_edit)).setText(password);
        // Which button confirms depends on the screen: the date-time guard takes the negative one.
        // Idling the main looper runs what the click posted before the caller asserts.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each bad password shows its message; then the right one, stored on the phone, is entered. */
    private void checkPasswords(Consumer<String> enter) {
        // The messages follow BAD_PASSWORDS order, paired by index. A lone space gives the
        // empty-field message, abc the minimum-length one, 51 x's the maximum-length one, and
        // wrong-pass the server's invalid-password message. Both arrays must keep the same length
        // and order.
        String[] messages = {c.getString(R.string.signin_activity_password_field_empty_message_body),
                c.getString(R.string.signup_activity_password_field_error_message_for_minimum_length, AppConfig.minPasswordLength),
                c.getString(R.string.signup_activity_password_field_error_message_for_maximum_length, AppConfig.maxPasswordLength),
                c.getString(R.string.invalid_password_error_message_via_server_code)};
        for (int i = 0; i < messages.length; i++) {
            enter.accept(BAD_PASSWORDS[i]);
            String expected = messages[i];
            assertTrue(expected, waitFor(() -> expected.equals(message())));
        }
        // Only now is the right password stored on the phone, so the bad ones were never compared
        // with a local copy. Callers that run this twice clear it again in between.
        PreferenceStore.savePassword(c, PASSWORD);
        enter.accept(PASSWORD);
    }

    // The services: started by the launcher, they fetch the rules and apply them.

    private Intent nextService() {
        // A lambda can only capture effectively final locals, so a one-slot array carries the
        // intent out. getNextStartedService removes what it returns, so successive calls walk the
        // started services in order.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(c).getNextStartedService()) != null);
        return next[0];
    }

    @Test
    public void launcherStartsTheServicesThatFetchTheRulesAndBlockAnApp() {
        // The rule is saved on the server but not synced, so the phone has it only once the
        // services fetch it.
        new SettingsSaveTask(c, "PARENTAL_PROCESSES", BLOCK_GAME).run();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen's first two service starts are taken as the launcher and then the
        // protector; only the second is checked by class.
        Intent launcher = nextService(), protector = nextService();
        assertEquals(TaskProtector.class.getName(), protector.getComponent().getClassName());
        Robolectric.buildService(SecureServiceLauncher.class, launcher).create().startCommand(0, 1);
        assertTrue(waitFor(() -> "1".equals(server.getSettings(deviceId, "PARENTAL_PROCESSES").optString("settingsApplied"))));
        Intent second;
        // The condition itself consumes one started intent per pass, so the body is empty. A null
        // from nextService ends the loop with a NullPointerException.
        while (!SecureSecondService.class.getName().equals((second = nextService()).getComponent().getClassName())) {
        }
        Robolectric.buildService(SecureSecondService.class, second).create();
        assertNotNull(SecureSecondService.appContext);

        // A MOVE_TO_FOREGROUND usage event for GAME, stamped now, should make the running
        // protector start DummyActivity.
        ServiceController<TaskProtector> watch = Robolectric.buildService(TaskProtector.class, protector).create().startCommand(0, 1);
        shadowOf((UsageStatsManager) c.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder
                .buildEvent().setPackage(GAME).setClass("Main").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        assertTrue(waitFor(() -> DummyActivity.class.getName().equals(nextStartedClass())));
        watch.destroy();
        assertEquals(GAME, TaskProtector.lastTopPackage);
        assertEquals("Game", DummyActivity.blockedCategory);
    }

    @Test
    public void protectorBlocksByTheRulesAndGuardsProtection() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, -1);
        String from = String.format(Locale.US, "%tR", now);
        now.add(Calendar.HOUR_OF_DAY, 2);
        applyRules("PARENTAL_PROCESSES", BLOCK_GAME);
        // check returns the name of the screen it opens, or "" when it allows the app. A package
        // with no rule, such as notes, is allowed.
        assertEquals("DummyActivity", TaskProtector.check(c, GAME, "Main"));
        assertEquals("", TaskProtector.check(c, "com.example.notes", "Main"));
        // Putting the rule's app name here lets the same package through. The match is by the name
        // Game, not the package.
        TaskProtector.lastBlockedAppName = "Game";
        assertEquals("", TaskProtector.check(c, GAME, "Main"));

        // The window runs from one hour ago to one hour ahead in 24-hour HH:MM form; at 14:30 that
        // is 13:30 to 15:30. If the test runs between 23:00 and 01:00, startAt is later than
        // endAt. With days empty, notes has no app rule yet is blocked with reason Bed Time.
        applyRules("BED_TIME", "{\"intervals\":[{\"days\":[],\"startAt\":\"" + from + "\",\"endAt\":\"" + String.format(Locale.US, "%tR", now) + "\"}]}");
        assertEquals("DummyActivity", TaskProtector.check(c, "com.example.notes", "Main"));
        assertEquals("Bed Time", DummyActivity.blockReason);

        // Settings screens are guarded once accessibility and usage access are on.
        assertEquals("", TaskProtector.check(c, "com.android.settings", "DateTimeSettings"));
        grantAccess();
        // The launchActivity extra tells OptionsDisableActivity which guard to show: date for the
        // date-time screen, uninstall for accessibility settings.
        assertEquals("OptionsDisableActivity", TaskProtector.check(c, "com.android.settings", "DateTimeSettings"));
        assertEquals("date", nextStarted().getStringExtra("launchActivity"));
        assertEquals("OptionsDisableActivity", TaskProtector.check(c, "com.android.settings", "AccessibilitySettings"));
        assertEquals("uninstall", nextStarted().getStringExtra("launchActivity"));

        // The admin lock outranks everything: even an unruled app gets AdminBlockScreen.
        AppConfig.isLocked = true;
        assertEquals("AdminBlockScreen", TaskProtector.check(c, "com.example.notes", "Main"));
    }

    @Test
    public void appListIsWrittenAndSentOnceTheDeviceIsMapped() {
        // One launcher app is made visible to the package manager, so the list has exactly one
        // entry.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = GAME;
        app.activityInfo.name = "Main";
        app.nonLocalizedLabel = "Game";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        String mapping = PreferenceStore.getMappingId(c);
        // With no mapping id the list file is still written, named mapping id plus APPLIST. Java
        // string concatenation turns a null id into nullAPPLIST.
        PreferenceStore.setMappingId(c, null);
        Robolectric.buildService(OneTimeFileCreatorService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> Arrays.toString(c.fileList()).contains("nullAPPLIST")));

        PreferenceStore.setMappingId(c, mapping);
        Robolectric.buildService(ApplicationsListProvider.class).create().startCommand(0, 1);
        // A file the server took is deleted.
        assertTrue(waitFor(() -> server.getLogs(deviceId, "APPLIST").size() == 1 && !Arrays.toString(c.fileList()).contains(mapping + "APPLIST")));
        assertEquals(GAME, server.getLogs(deviceId, "APPLIST").get(0).optString("appIdentifier"));
    }

    // The web filter: BrowserBlockChecker, the accessibility service and the blocked-page screen.

    private void blockSites() {
        // Both settings go in one call: a blacklist with the host bad.example and the word poker,
        // and a whitelist with good.example.
        applyRules("WEB_BLACKLIST", "{\"blacklist\":[\"bad.example\",\"poker\"]}", "WEB_WHITELIST", "{\"whitelist\":[\"good.example\"]}");
    }

    /** The block screen as the checker opens it for url while a browser is in front. */
    private BlockedScreenActivity blockScreen(String url) {
        // With a browser in front, check must answer BLOCKED and start BlockedScreenActivity. The
        // screen is built from that same intent, so it gets whatever the checker put in it.
        assertEquals("BLOCKED", new BrowserBlockChecker(false).check(url, "browser", true));
        return Robolectric.buildActivity(BlockedScreenActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
    }

    @Test
    public void checkerJudgesSitesByTheParentsListsAndAKeyword() {
        blockSites();
        // Each case pairs a host with its verdict. A subdomain of a listed host is blocked, and so
        // is a host containing the word poker. The whitelisted host and an unlisted one pass.
        String[][] cases = {{"bad.example", "BLOCKED"}, {"www.m.bad.example", "BLOCKED"}, {"poker.example.org", "BLOCKED"},
                {"good.example", "ALLOWED"}, {"other.example", "ALLOWED"}};
        for (String[] each : cases) {
            assertEquals(each[0], each[1], new BrowserBlockChecker(false).checkBlock(each[0], "notfound", false));
        }
        // A whitelisted host stays allowed even when its path holds the blocked word.
        assertEquals("ALLOWED", new BrowserBlockChecker(false).check("http://good.example/poker", "browser", true));
        // A local whitelist entry under wl outranks the server blacklist.
        AppConfig.addListEntry(c, "", "wl", "bad.example");
        assertEquals("ALLOWED", new BrowserBlockChecker(false).checkBlock("bad.example", "notfound", false));
        // None of the calls above started an activity, blocked verdicts from checkBlock included.
        assertEquals(null, shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void blockedPageIsAllowedWithTheParentsPasswordAndTheServerIsTold() throws Exception {
        blockSites();
        BlockedScreenActivity screen = blockScreen("http://poker.example.org/table");
        assertEquals(c.getString(R.string.keyword_block_activity_text, "poker"), ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen.onAddToAllowedListBtnClick(null);
        typeInDialog(PASSWORD, DialogInterface.BUTTON_POSITIVE);
        // The page's host, without scheme or path, reaches the device's whitelist on the server.
        // No password was stored beforehand, so the stored one comes from this dialog.
        assertTrue(waitFor(() -> server.getDevice(deviceId).optJSONArray("whitelist").length() == 1));
        assertEquals("poker.example.org", server.getDevice(deviceId).getJSONArray("whitelist").getString(0));
        assertEquals(PASSWORD, PreferenceStore.getPassword(c));
        assertTrue(screen.isFinishing());
        assertEquals("ALLOWED", new BrowserBlockChecker(false).checkBlock("poker.example.org", "notfound", false));
    }

    @Test
    public void blockedPageButtons() {
        blockSites();
        // Call with emergency numbers off only tells so; leaving the screen later still closes it and clears its state.
        BlockedScreenActivity screen = blockScreen("bad.example");
        screen.onCallBtnClick(null);
        // EMERGENCY_NUMBERS is not yet among the feature codes, so Call only shows this text.
        assertEquals(c.getString(R.string.Emergency_feature_disabled_text), message());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        assertTrue(screen.isFinishing());
        assertEquals("", BlockedScreenActivity.blockedUrl);

        PreferenceStore.saveFeatureCodes(c, new String[] {"EMERGENCY_NUMBERS"});
        screen = blockScreen("bad.example");
        // The host matched the blacklist, so the text names the category BlackList rather than a
        // keyword.
        assertEquals(c.getString(R.string.url_block_activity_category_text, "BlackList"), ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen.closed(null);
        assertEquals(Intent.CATEGORY_HOME, shadowOf(screen).getNextStartedActivity().getCategories().iterator().next());
        assertEquals("", BlockedScreenActivity.blockedUrl);

        screen = blockScreen("bad.example");
        screen.onSettingsBtnClick(null);
        assertEquals("signin", shadowOf(screen).getNextStartedActivity().getStringExtra("launchActivity"));

        screen = blockScreen("bad.example");
        screen.onCallBtnClick(null);
        assertEquals(CallParrentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blockedPagePasswordChecks() {
        blockSites();
        BlockedScreenActivity screen = blockScreen("bad.example");
        checkPasswords(password -> {
            screen.onAddToAllowedListBtnClick(null);
            typeInDialog(password, DialogInterface.BUTTON_POSITIVE);
        });
        assertTrue(screen.isFinishing());
        // Here the allowed host lands in the phone's local_whitelist under wl, as a one-string
        // JSON array.
        assertEquals("[\"bad.example\"]", PreferenceStore.getJsonObject(c, "local_whitelist").optJSONArray("wl").toString());
    }

    @Test
    public void accessibilityServiceReadsTheBrowsersAddress() {
        blockSites();
        // The service is only created. onAccessibilityEvent is then called directly, against a
        // hand-built window.
        EmailDataChangeService service = Robolectric.buildService(EmailDataChangeService.class).create().get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), bar = AccessibilityNodeInfo.obtain();
        bar.setViewIdResourceName(CHROME + ":id/url_bar");
        bar.setText("bad.example/page");
        shadowOf(root).addChild(bar);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(CHROME);
        service.onAccessibilityEvent(event);
        // accessibilityUrl keeps the whole bar text, while blockedUrl holds only the host.
        assertEquals("bad.example/page", EmailDataChangeService.accessibilityUrl);
        assertEquals(BlockedScreenActivity.class.getName(), nextStartedClass());
        assertEquals("bad.example", BlockedScreenActivity.blockedUrl);
    }

    // The block screens the services open and the call-parent screen.

    private <T extends Activity> T open(Class<T> screen) {
        // Asserts the started class, then builds the screen from that intent so any extras set by
        // whatever opened it reach it.
        Intent started = shadowOf(c).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private DummyActivity blockGame() {
        applyRules("PARENTAL_PROCESSES", BLOCK_GAME);
        TaskProtector.check(c, GAME, "Main");
        return open(DummyActivity.class);
    }

    private OptionsDisableActivity dateGuard() {
        grantAccess();
        // Cleared first: blockScreensCheckThePassword calls this after allowing Game, which leaves
        // Game here.
        TaskProtector.lastBlockedAppName = "";
        TaskProtector.check(c, "com.android.settings", "DateTimeSettings");
        return open(OptionsDisableActivity.class);
    }

    private boolean notified(String message) {
        // Matches message text exactly, so spacing counts. An empty notification list gives false.
        for (JSONObject note : server.getNotifications(deviceId)) {
            if (note.optString("message").equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void blockedAppIsAllowedWithThePasswordTheServerChecks() {
        DummyActivity screen = blockGame();
        assertEquals(c.getString(R.string.app_block_activity_category_text, "Game"), ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen.onAddToAllowedListBtnClick(null);
        typeInDialog(PASSWORD, DialogInterface.BUTTON_POSITIVE);
        // No password is stored on the phone in this test, yet the right one is accepted.
        assertTrue(waitFor(() -> "Successfully Allowed".equals(message())));
        assertEquals("Game", TaskProtector.lastBlockedAppName);
        assertEquals("", TaskProtector.check(c, GAME, "Main"));
    }

    @Test
    public void lockScreenOpensOnAnAdminDisableRequestAndUnlocksWithThePassword() {
        PreferenceStore.savePassword(c, PASSWORD);
        // A device-admin disable request opens AdminBlockScreen. While that lock holds,
        // TaskProtector sends every app there.
        new DeviceAdminRightshandler().onDisableRequested(c, new Intent());
        AdminBlockScreen screen = open(AdminBlockScreen.class);
        assertEquals("AdminBlockScreen", TaskProtector.check(c, GAME, "Main"));
        ((EditText) screen.findViewById(R.id.device_lock_password_textfield)).setText(PASSWORD);
        screen.onClose(null);
        assertFalse(AppConfig.isLocked);
        assertEquals(c.getString(R.string.admin_lock_screen_warning_popup_title_label), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void lockScreenStaysLockedUntilThePasswordIsChecked() {
        new DeviceAdminRightshandler().onDisableRequested(c, new Intent());
        AdminBlockScreen lock = open(AdminBlockScreen.class);
        // Cancel while the device admin is still on asks for the password too.
        shadowOf((DevicePolicyManager) lock.getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(c, DeviceAdminRightshandler.class));
        // With the device admin active, Cancel on an empty field gives the empty-password message
        // and keeps the lock.
        lock.onCancelButton(null);
        assertEquals(c.getString(R.string.signin_activity_password_field_empty_message_body), message());
        assertTrue(AppConfig.isLocked);
        // Without home-net data (none or empty) a password the phone does not hold goes to the server.
        EditText field = lock.findViewById(R.id.device_lock_password_textfield);
        // Home-net data is set to null and then to empty. Both times, wrong-pass gets the server's
        // rejection.
        for (String homeNet : new String[] {null, ""}) {
            PreferenceStore.putString(c, "home_net_data", homeNet);
            // Dialogs from the previous round are dropped, so assertMessage sees this round's.
            ShadowAlertDialog.reset();
            field.setText("wrong-pass");
            lock.onClose(null);
            assertMessage(c.getString(R.string.invalid_password_error_message_via_server_code));
            assertTrue(AppConfig.isLocked);
        }
        // This password was never saved on the phone in this test. It unlocks only after a wait,
        // and is then stored locally.
        field.setText(PASSWORD);
        lock.onClose(null);
        assertTrue(waitFor(() -> !AppConfig.isLocked));
        assertEquals(PASSWORD, PreferenceStore.getPassword(c));
    }

    @Test
    public void tamperGuardReportsTheAttemptAndOpensDateSettingsForThePassword() {
        OptionsDisableActivity screen = dateGuard();
        // The report is sent when the guard opens. Its text has two spaces before the colon, and
        // notified compares exactly.
        assertTrue(waitFor(() -> notified("Attempt to change Date and  Time :")));
        // Turning the phone rebuilds the screen with its own texts.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        assertEquals(c.getString(R.string.options_disable_screen_text_allow_date_time_description_text, "", "", ""),
                ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        assertEquals(c.getString(R.string.options_disable_screen_text_for_allow_date_time_link, ""),
                ((TextView) screen.findViewById(R.id.textView3)).getText().toString());
        // This screen submits the password with the negative button. Success adds a second report
        // and opens the system date settings.
        screen.onAddToAllowedListBtnClick(null);
        typeInDialog(PASSWORD, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> notified("Attempt to change Date and  Time :  password succeeded")));
        assertEquals("android.settings.DATE_SETTINGS", shadowOf(c).getNextStartedActivity().getAction());
    }

    @Test
    public void callParentListsTheEmergencyNumbersAndCallsTheOneTapped() {
        applyRules("EMERGENCY_NUMBERS", "{\"emergencyNumbers\":[{\"contactName\":\"Mom\",\"phoneNumber\":\"5551234\"},"
                + "{\"contactName\":\"Dad\",\"phoneNumber\":\"5559876\"}]}");
        PreferenceStore.saveFeatureCodes(c, new String[] {"EMERGENCY_NUMBERS"});
        blockGame().onCallBtnClick(null);
        CallParrentActivity screen = open(CallParrentActivity.class);
        ListView list = screen.findViewById(R.id.device_already_register_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second contact, Dad, so the call goes to 5559876.
        list.performItemClick(null, 1, 1);
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5559876", call.getDataString());
        // Placing the call sets the same static the name-based allow in TaskProtector reads.
        assertEquals("Phone", TaskProtector.lastBlockedAppName);
    }

    @Test
    public void blockScreensCheckThePassword() {
        DummyActivity app = blockGame();
        checkPasswords(password -> {
            app.onAddToAllowedListBtnClick(null);
            typeInDialog(password, DialogInterface.BUTTON_POSITIVE);
        });
        assertEquals("Successfully Allowed", message());

        // checkPasswords left PASSWORD stored. Clearing it lets the next screen see the same four
        // bad passwords fail the same way.
        PreferenceStore.savePassword(c, "");
        OptionsDisableActivity guard = dateGuard();
        checkPasswords(password -> {
            guard.onAddToAllowedListBtnClick(null);
            typeInDialog(password, DialogInterface.BUTTON_NEGATIVE);
        });
        assertEquals("android.settings.DATE_SETTINGS", shadowOf(c).getNextStartedActivity().getAction());

        PreferenceStore.savePassword(c, "");
        // The lock screen also takes a PIN: the first six characters of the home-net data.
        PreferenceStore.putString(c, "home_net_data", "246810-home");
        new DeviceAdminRightshandler().onDisableRequested(c, new Intent());
        AdminBlockScreen lock = open(AdminBlockScreen.class);
        EditText field = lock.findViewById(R.id.device_lock_password_textfield);
        checkPasswords(password -> {
            field.setText(password);
            lock.onClose(null);
        });
        // The lock is set again by hand, so the PIN alone is tested.
        assertFalse(AppConfig.isLocked);
        AppConfig.isLocked = true;
        field.setText("246810");
        lock.onClose(null);
        assertFalse(AppConfig.isLocked);
    }

    // The DNS filter and the VPN trampoline screen.

    @Test
    public void filterScreenStartsTheVpnAndTheAlarmKeepsItRunning() {
        // One consent dialog; denying it closes the screen.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivityForResult removes what it returns, so null on the second call
        // means a single request.
        Intent consent = shadowOf(denied).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(denied).getNextStartedActivityForResult());
        shadowOf(denied).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(denied.isFinishing());

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh screen schedules a repeating alarm every 10000 ms, whose pending intent targets
        // StartServiceReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        assertEquals(StartServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The user agrees to the VPN consent dialog.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(c).getNextStartedService();
        assertEquals(VpnImpl.class.getName(), start.getComponent().getClassName());
        ServiceController<VpnImpl> vpn = Robolectric.buildService(VpnImpl.class, start).create().startCommand(0, 1);
        assertTrue(VpnImpl.isActive);

        // The activity manager now lists VpnImpl as running, and on resume the screen finishes.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(c, VpnImpl.class);
        shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Clearing leaves only what the receiver starts to be checked.
        shadowOf(c).clearNextStartedActivities();

        // While VpnImpl.isActive is true the receiver starts nothing. After destroy clears the
        // flag, the same call opens MainActivity even though the running list still names VpnImpl.
        new StartServiceReceiver().onReceive(c, new Intent());
        assertNull(shadowOf(c).getNextStartedActivity());
        vpn.destroy();
        assertFalse(VpnImpl.isActive);
        new StartServiceReceiver().onReceive(c, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lookupsAreBlockedRedirectedToSafeSearchOrLeftAlone() {
        applyRules("WEB_BLACKLIST", "{\"blacklist\":[\"bad.example\"]}");
        ServiceController<VpnImpl> service = Robolectric.buildService(VpnImpl.class).create().startCommand(0, 1);
        VpnImpl vpn = service.get();
        TaskProtector.lastTopPackage = CHROME;
        // Redirects are not known at once, so this waits until google gets a non-empty answer
        // before judging the cases.
        assertTrue(waitFor(() -> !vpn.getRedirectForDomain("www.google.com").isEmpty()));
        String[][] cases = {{"bad.example", "127.0.0.1"}, {"www.google.com", "216.239.38.120"}, {"www.bing.com", "204.79.197.220"},
                {"m.youtube.com", "216.239.38.120"}, {"other.example", ""}, {"fonts.gstatic.com", ""}};
        for (String[] each : cases) {
            assertEquals(each[0], each[1], vpn.getRedirectForDomain(each[0]));
        }
        assertEquals(BlockedScreenActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void tunnelAnswersLookupsBlockedWithSafeSearchOrResolved() throws Exception {
        applyRules("WEB_BLACKLIST", "{\"blacklist\":[\"bad.example\"]}");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<VpnImpl> service = Robolectric.buildService(VpnImpl.class).create().startCommand(0, 1);
        VpnImpl vpn = service.get();
        TaskProtector.lastTopPackage = CHROME;
        assertTrue(waitFor(() -> !vpn.getRedirectForDomain("www.google.com").isEmpty()));
        // Robolectric has no tunnel: the test is the VPN host, a packet a read in, a packet a write out.
        BlockingQueue<byte[]> fromApps = new LinkedBlockingQueue<>(), toApps = new LinkedBlockingQueue<>();
        // Reads block on take(). The packet is copied into the caller's buffer, which must be at
        // least as long. An empty array returns -1, InputStream's end-of-stream value, and an
        // interrupt becomes an IOException.
        VpnImpl.in = new FileInputStream(FileDescriptor.in) {
            @Override
            public int read(byte[] b) throws IOException {
                try {
                    byte[] packet = fromApps.take();
                    System.arraycopy(packet, 0, b, 0, packet.length);
                    return packet.length > 0 ? packet.length : -1;
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        };
        VpnImpl.out = new FileOutputStream(FileDescriptor.out) {
            @Override
            public void write(byte[] b, int off, int len) {
                // Each write, from off to off + len, becomes one reply packet in toApps.
                toApps.add(Arrays.copyOfRange(b, off, off + len));
            }
        };
        assertFalse(screen.get().isFinishing());
        // The loop starts only after both streams are swapped, so every read and write goes
        // through the queues.
        vpn.startPacketLoop();
        assertTrue(waitFor(() -> screen.get().isFinishing()));

        String[][] cases = {{"www.google.com", "216.239.38.120"}, {"localhost", "127.0.0.1"}};
        for (String[] each : cases) {
            fromApps.add(query(each[0]));
            // A reply that fails to arrive within ten seconds leaves reply null, and
            // ByteBuffer.wrap then throws NullPointerException.
            byte[] reply = toApps.poll(10, TimeUnit.SECONDS);
            ByteBuffer r = ByteBuffer.wrap(reply);
            // Offset 2 holds the IPv4 total length, which must match the packet size.
            assertEquals(reply.length, r.getShort(2));
            // An IPv4 header with a correct checksum folds to 0xffff over its 20 bytes.
            assertEquals(0xffff, fold(reply, 0, 20, 0));
            // The inner fold sums the UDP pseudo-header: source and destination addresses at bytes
            // 12 to 20, protocol 17, and the UDP length reply.length - 20. The outer fold adds the
            // UDP header and payload, which must also give 0xffff.
            assertEquals(0xffff, fold(reply, 20, reply.length - 20, fold(reply, 12, 8, 17 + reply.length - 20)));
            // The reply goes back to the asker: destination address at 16 to 19, and destination
            // port at 22, masked since 40000 overflows a signed short. Offset 28 echoes id 4660,
            // and offset 34 is the answer count.
            assertEquals("10.111.222.5:40000 id 4660 answers 1", (reply[16] & 0xff) + "." + (reply[17] & 0xff) + "." + (reply[18] & 0xff) + "."
                    + (reply[19] & 0xff) + ":" + (r.getShort(22) & 0xffff) + " id " + r.getShort(28) + " answers " + r.getShort(34));
            assertEquals(each[0], each[1], java.net.InetAddress.getByAddress(Arrays.copyOfRange(reply, reply.length - 4, reply.length)).getHostAddress());
        }
        // A blocked name's answer (127.0.0.1) is cut to the packet check's 5-byte stub, and the block screen opens.
        fromApps.add(query("bad.example"));
        // bad.example is blacklisted, so this lookup gets the short reply rather than an answer.
        assertEquals(5, toApps.poll(10, TimeUnit.SECONDS).length);
        assertEquals(BlockedScreenActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // The empty packet makes read return -1 before the service is destroyed.
        fromApps.add(new byte[0]);
        service.destroy();
    }

    /** An A query for name, from 10.111.222.5:40000 to the tunnel's DNS server. */
    private static byte[] query(String name) {
        ByteBuffer q = ByteBuffer.allocate(46 + name.length());
        q.put((byte) 0x45).put((byte) 0).putShort((short) q.capacity()).putInt(0).put((byte) 64).put((byte) 17).putShort((short) 0)
                .put(new byte[] {10, 111, (byte) 222, 5, 10, 111, (byte) 222, (byte) 254})
                .putShort((short) 40000).putShort((short) 53).putShort((short) (q.capacity() - 20)).putShort((short) 0)
                .putShort((short) 4660).putShort((short) 0x0100).putShort((short) 1).putShort((short) 0).putInt(0);
        for (String label : name.split("\\.")) {
            q.put((byte) label.length()).put(label.getBytes());
        }
        return q.put((byte) 0).putShort((short) 1).putShort((short) 1).array();
    }

    /** The ones' complement sum of the 16-bit words of b[from, from + count), starting at sum. */
    private static int fold(byte[] b, int from, int count, int sum) {
        // Bytes pair big-endian into 16-bit words; an odd count pads the last word with a zero low
        // byte.
        for (int i = 0; i < count; i += 2) {
            sum += (b[from + i] & 0xff) << 8 | (i + 1 < count ? b[from + i + 1] & 0xff : 0);
        }
        // Carries above 16 bits fold back until none remain, for example 0x1fffe becomes 0xffff.
        while (sum >> 16 != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return sum;
    }

    @Test
    public void packetCheckWritesAllowedPacketsWholeAndBlockedOnesCut() throws Exception {
        applyRules("WEB_BLACKLIST", "{\"blacklist\":[\"bad.example\"]}");
        File file = new File(c.getCacheDir(), "tun");
        // Both runs write to one stream on a cache file, so the file length adds up what each
        // wrote.
        VpnImpl.out = new FileOutputStream(file);
        new SecureTeenVPNQueRunable(c, ByteBuffer.allocate(40), 40, VpnImpl.out, false, 1, "http://other.example/", "", "browser").run();
        assertEquals(40, file.length());
        new SecureTeenVPNQueRunable(c, ByteBuffer.allocate(40), 40, VpnImpl.out, false, 2, "http://bad.example/", "", "browser").run();
        // The allowed URL wrote the 40-byte packet whole, and the blacklisted one only 5 more
        // bytes.
        assertEquals(45, file.length());
        VpnImpl.out.close();
    }

    @Test
    public void trampolineScreenClosesAtOnce() {
        // TransparentScreen is already finishing after create alone.
        assertTrue(Robolectric.buildActivity(TransparentScreen.class).create().get().isFinishing());
    }
}
