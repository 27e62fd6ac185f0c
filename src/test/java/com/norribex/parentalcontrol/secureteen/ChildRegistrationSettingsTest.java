/*
 * Drives the child-side activation screens, the tip overlay and the settings screens under
 * Robolectric. It checks the intents each screen starts, the preference values it writes and the
 * texts it shows. Permissions are granted through Robolectric shadows after a screen is already
 * open, so the tests expect each screen to notice the grant itself and start the next one. Started
 * intents are consumed in the order they were started, so every assertion on nextStarted takes the
 * following intent. usageAccess is static because the registration wizard test reuses it to drive
 * the same screens.
 */
package com.norribex.parentalcontrol.secureteen;

import static com.norribex.parentalcontrol.secureteen.ChildRegistrationTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.admin.DeviceAdminRightshandler;
import com.norribex.parentalcontrol.secureteen.registration.*;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The activation screens, the tip overlay and the child's settings screens. */
public class ChildRegistrationSettingsTest extends AppTest {

    /**
     * Set again for every test by setUp; admin is the component the device-admin request must name
     * and the one the shadow grants and checks.
     */
    Context ctx;
    DevicePolicyManager dpm;
    ComponentName admin;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(ctx, DeviceAdminRightshandler.class);
    }

    /**
     * The stored resume marker: the tests expect "-1" while protection is on, and a day field
     * followed by four hour-minute digits while it is off for a period.
     */
    private String wakeUpCode() {
        return PreferenceStore.getString(ctx, "wake_up_code");
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or one of its subclasses present
     * in the screen's layout.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Usage access as Robolectric's app-ops shadow sets it (it starts allowed). */
    static void usageAccess(int mode) {
        // Uses this process's uid and package, which are the values the app's own usage-access
        // check looks up in the shadow.
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName(), mode);
    }

    /** The system screen the button opened, then the tip shown over it. */
    private void assertSystemScreenAndTip(String action, int tip) {
        // Expects exactly two starts in this order: the system settings action first, then the tip
        // overlay. The overlay's heading extra must equal the given string resource, so it has to
        // be started after the settings screen in order to sit over it.
        assertEquals(action, nextStarted().getAction());
        Intent overlay = nextStarted();
        assertEquals(TransperntActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(ctx.getString(tip), overlay.getStringExtra("headingtxt"));
    }

    @Test
    public void activationButtonsOpenTheSystemScreensAndCancelMovesOn() {
        AdminUsageActivitorActivity adminScreen = open(AdminUsageActivitorActivity.class, null);
        adminScreen.gotoCreateDeviceRegisterSuccess(null);
        // The request must carry this app's receiver component so the system screen knows which
        // admin it is asked to grant.
        Intent request = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Cancel skips the grant but still moves on to the usage-access screen.
        adminScreen.cancelandgotonextscreen(null);
        assertEquals(AppUsageActivitorActivity.class.getName(), nextStartedClass());
        // A later admin screen still moves on by itself once the admin is granted.
        open(AdminUsageActivitorActivity.class, null);
        // The grant happens after the screen is open, so the screen must keep watching the admin
        // state rather than check it only when it starts.
        shadowOf(dpm).setActiveAdmin(admin);
        assertEquals(AppUsageActivitorActivity.class.getName(), nextStartedClass());

        // The shadow starts with usage access allowed, so it is set to ignored first; otherwise
        // the screen would move on without asking.
        usageAccess(AppOpsManager.MODE_IGNORED);
        open(AppUsageActivitorActivity.class, null).gotoCreateDeviceRegisterSuccess(null);
        assertSystemScreenAndTip(Settings.ACTION_USAGE_ACCESS_SETTINGS, R.string.appusage_activato_activator_tip_text);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(AccessibilityUsageActivitorActivity.class.getName(), nextStartedClass());

        open(AccessibilityUsageActivitorActivity.class, null).gotoCreateDeviceRegisterSuccess(null);
        assertSystemScreenAndTip(Settings.ACTION_ACCESSIBILITY_SETTINGS, R.string.accessibility_activator_tip_text);
        // Lists the app's accessibility service in package/relative-class form; the screen moves
        // on once that entry appears in the secure setting.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ctx.getPackageName() + "/.service.SecureAccessibilityService");
        assertEquals(DeviceRegisterationSuccessActivity.class.getName(), nextStartedClass());
    }

    /** Recreates the screen (as a rotation does), grants, lets its pollers end: the screens they opened. */
    private int startsAfterRecreate(Class<? extends Activity> screen, Runnable grant) {
        // Snapshots the threads that already exist so the wait below covers only pollers started
        // by this screen and its recreated instance. recreate destroys and rebuilds the activity,
        // so both instances may have started a poller. Once no new thread named "LandingActivity"
        // remains, the started intents are drained and counted; a result of 1 means only one
        // instance moved on.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildActivity(screen).setup().recreate();
        grant.run();
        // The thread name must match the pollers' name exactly; otherwise the wait ends at once
        // and the count is taken before the pollers have finished.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().equals("LandingActivity")));
        int starts = 0;
        // Each call removes one intent from the queue, so the loop counts them and ends on null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            starts++;
        }
        return starts;
    }

    @Test
    public void recreatedActivationScreensMoveOnOnce() {
        // Usage access is turned off so the usage screen has a grant to wait for; no admin is
        // active at the start, so the admin screen also waits.
        usageAccess(AppOpsManager.MODE_IGNORED);
        assertEquals(1, startsAfterRecreate(AdminUsageActivitorActivity.class, () -> shadowOf(dpm).setActiveAdmin(admin)));
        assertEquals(1, startsAfterRecreate(AppUsageActivitorActivity.class, () -> usageAccess(AppOpsManager.MODE_ALLOWED)));
    }

    @Test
    public void reActivatorsOpenTheSystemScreenAndClose() {
        AccessibilityUsageReActivitorActivity accessibility = open(AccessibilityUsageReActivitorActivity.class, null);
        accessibility.gotoCreateDeviceRegisterSuccess(null);
        assertSystemScreenAndTip(Settings.ACTION_ACCESSIBILITY_SETTINGS, R.string.accessibility_activator_tip_text);
        // Unlike the activation screens, the re-activator finishes itself after opening the system
        // screen instead of starting a next screen.
        assertTrue(accessibility.isFinishing());

        // Built through a controller rather than open so the test can destroy the screen itself.
        ActivityController<AppUsageReActivitorActivity> usage = Robolectric.buildActivity(AppUsageReActivitorActivity.class).setup();
        usage.get().gotoCreateDeviceRegisterSuccess(null);
        assertSystemScreenAndTip(Settings.ACTION_USAGE_ACCESS_SETTINGS, R.string.appusage_activato_activator_tip_text);
        usage.destroy();
        // Read after destroy, so the assertion covers the value the screen leaves behind when it
        // is torn down.
        assertEquals(12000, TaskProtector.retryDelay);
    }

    @Test
    public void tipOverlayShowsItsTwoStepsAndAnyTouchClosesIt() {
        // The heading carries bold markup, and the shown text has no tags, so the overlay renders
        // the extra as HTML rather than as raw text.
        Intent intent = new Intent(ctx, TransperntActivity.class).putExtra("headingtxt", "Turn on <b>access</b>");
        TransperntActivity tip = open(TransperntActivity.class, intent);
        assertEquals("Turn on access", text(tip, R.id.accessibility_activator_popup_main_first_line));
        ListView steps = tip.findViewById(R.id.dialog_listView);
        // Item 1 is the second of the two steps.
        assertEquals("Set the permission to ON", steps.getAdapter().getItem(1));
        // MotionEvent.obtain takes down time 0, event time 0, ACTION_DOWN, x 5, y 5 and meta state
        // 0; one down event anywhere closes the overlay.
        tip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void settingsHomeTurnsProtectionOffUntilTurnedOnAndBackOn() {
        // A saved mapping id makes the home screen open in the active state.
        PreferenceStore.saveMappingId(ctx, "map-1");
        SettingsActivity home = open(SettingsActivity.class, null);
        assertEquals(ctx.getString(R.string.viewActivity_topbar_active_text), text(home, R.id.sign_in_top_bar_text_view));
        // A long press on the status image shows a toast that ends with the build string.
        home.findViewById(R.id.settingsScreenActiveImage).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Build: DROID-1.251.0"));

        home.goToSettingsOptionActivity(null);
        // The options screen's action turns protection off, resets the mapping id to "-1" and
        // starts a new home screen, which then shows the inactive texts.
        openNext(SettingOptionsActivity.class).performSettingandGoBackToSettingsActivity(null);
        home = openNext(SettingsActivity.class);
        assertFalse(PreferenceStore.isProtectionActive(ctx));
        assertEquals("-1", PreferenceStore.getMappingId(ctx));
        assertEquals(ctx.getString(R.string.viewActivity_topbar_inactive_text), text(home, R.id.sign_in_top_bar_text_view));
        assertEquals(ctx.getString(R.string.reenable_option_text), text(home, R.id.enabledisabletextView));

        // On an inactive home screen the same handler turns protection back on instead of opening
        // the options, and clears the wake-up code to "-1".
        home.goToSettingsOptionActivity(null);
        assertTrue(PreferenceStore.isProtectionActive(ctx));
        assertEquals("-1", wakeUpCode());
        assertEquals(ctx.getString(R.string.viewActivity_topbar_active_text), text(home, R.id.sign_in_top_bar_text_view));
        home.onPressingCloseBtn(null);
        // Close sends the user to the launcher (the HOME category) and finishes the screen.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void protectionOffForAPeriodUsesThePickedTimeAndComesBackOnOtherwise() {
        // Merely opening the period screen turns protection off and stores the day field followed
        // by "0030".
        open(SettingOptionsActivity.class, null).goToSettingTimeManagmentActivity(null);
        SettingTimeManagingActivity period = openNext(SettingTimeManagingActivity.class);
        String day = AppConfig.getTimeField(6);
        assertFalse(PreferenceStore.isProtectionActive(ctx));
        assertEquals(day + "0030", wakeUpCode());
        TimePicker picker = period.findViewById(R.id.timePicker1);
        picker.setHour(1);
        picker.setMinute(45);
        // Hour 1 and minute 45 are each zero-padded to two digits, giving "01:45" in the label and
        // "0145" in the code.
        assertEquals("Resumes at:01:45", text(period, R.id.Disable_time_option_time_txtview));
        // Close keeps protection off with the picked time and returns to the settings home.
        period.onPressingCloseBtn(null);
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
        assertFalse(PreferenceStore.isProtectionActive(ctx));
        assertEquals(day + "0145", wakeUpCode());

        // A fresh period screen that is paused without close puts protection back on and resets
        // the code, so leaving any other way undoes the period.
        Robolectric.buildActivity(SettingTimeManagingActivity.class).setup().pause();
        assertTrue(PreferenceStore.isProtectionActive(ctx));
        assertEquals("-1", wakeUpCode());
    }

    @Test
    public void advancedOptionsToggleTheAdminAndOpenTheSystemScreens() {
        shadowOf(dpm).setActiveAdmin(admin);
        // onEnabled is called by hand so the receiver's enabling work has happened before the
        // screen reads the admin state.
        new DeviceAdminRightshandler().onEnabled(ctx, new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        AdvanceOptionsActivity advanced = open(AdvanceOptionsActivity.class, null);
        ToggleButton toggle = advanced.findViewById(R.id.toggleButton1);
        assertTrue(toggle.isChecked());
        // The first click removes the admin and sets blocking_status to "no". The second click
        // cannot grant the admin directly, so it asks the system through ACTION_ADD_DEVICE_ADMIN.
        toggle.performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("no", PreferenceStore.getString(ctx, "blocking_status"));
        toggle.performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted().getAction());

        advanced.goToAccessibilityScreen(null);
        assertSystemScreenAndTip(Settings.ACTION_ACCESSIBILITY_SETTINGS, R.string.accessibility_activator_tip_text);
        // Takes the same turn-off path as the options screen: protection off, mapping id "-1",
        // home shown inactive.
        advanced.performSettingandGoBackToSettingsActivity(null);
        SettingsActivity home = openNext(SettingsActivity.class);
        assertFalse(PreferenceStore.isProtectionActive(ctx));
        assertEquals("-1", PreferenceStore.getMappingId(ctx));
        assertEquals(ctx.getString(R.string.viewActivity_topbar_inactive_text), text(home, R.id.sign_in_top_bar_text_view));
    }

    @Test
    public void deviceRulesOpenTheWebDashboardWithUserAndMappingId() {
        // The '+' and '@' in the user name check that the query value is URL-encoded (%2B and
        // %40), while the mapping id passes through unchanged.
        PreferenceStore.saveUserName(ctx, "a+b@example.com");
        PreferenceStore.saveMappingId(ctx, "map-1");
        // goToViewChildActivity opens the device-rules screen, whose dashboard link adds
        // page=setRules.
        open(SettingsActivity.class, null).goToViewChildActivity(null);
        openNext(SetDeviceRulesActivity.class).goToDashBoard(null);
        assertEquals("https://www.parental-portal.example/login.php?user_name=a%2Bb%40example.com&mappingId=map-1&page=setRules",
                nextStarted().getDataString());
    }

    @Test
    public void childActivityDetailsOpenTheDashboardOfThisDevice() {
        PreferenceStore.saveUserName(ctx, "a@example.com");
        PreferenceStore.saveMappingId(ctx, "map-1");
        // goToDeviceRuleActivity opens the activity-details screen, whose link has no page
        // parameter.
        open(SettingsActivity.class, null).goToDeviceRuleActivity(null);
        ViewChildActivityDetailsActivity details = openNext(ViewChildActivityDetailsActivity.class);
        assertEquals(ctx.getString(R.string.view_child_activity_top_bar_text), text(details, R.id.sign_in_top_bar_text_view));
        details.goToDashBoard(null);
        assertEquals("https://www.parental-portal.example/login.php?user_name=a%40example.com&mappingId=map-1",
                nextStarted().getDataString());
    }

    @Test
    public void uninstallRecordsTheRequestDropsTheAdminAndStartsTheSystemUninstall() {
        // The admin is made active first so that dropping it during removal can be seen.
        shadowOf(dpm).setActiveAdmin(admin);
        open(SettingsActivity.class, null).UninstallApp(null);
        UninstallOptionsActivity uninstall = openNext(UninstallOptionsActivity.class);
        // Writes uninstall_pending as "yes", removes the active admin and starts ACTION_DELETE for
        // this app's own package.
        uninstall.removeApplication(null);
        assertEquals("yes", PreferenceStore.getString(ctx, "uninstall_pending"));
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + ctx.getPackageName(), delete.getDataString());
        uninstall.onPressingCancelBtn(null);
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void helpOptionsAndContactSupportOpenTheirPages() {
        SettingOptionsActivity caller = open(SettingOptionsActivity.class, null);
        caller.onPressingHelpBtn(null);
        HelpOptionsActivity help = openNext(HelpOptionsActivity.class);
        // Back starts the options screen again rather than only finishing the help screen.
        help.pressBackButton(null);
        assertEquals(SettingOptionsActivity.class.getName(), nextStartedClass());
        help.goToSupportPage(null);
        assertEquals("https://support.family-guard.example/", nextStarted().getDataString());
        help.goToVideoTutorialPage(null);
        assertEquals("http://www.family-guard.example/help/videos/android", nextStarted().getDataString());
        // The options screen finishes once it opens help, which is why back has to start it again.
        assertTrue(caller.isFinishing());

        PreferenceStore.saveUserName(ctx, "a@example.com");
        // Contact support links to a different dashboard that carries only the encoded user name.
        open(ContactSupportActivity.class, null).goToDashBoard(null);
        assertEquals("https://www.dashboard.example/login.php?user_name=a%40example.com", nextStarted().getDataString());
    }
}
