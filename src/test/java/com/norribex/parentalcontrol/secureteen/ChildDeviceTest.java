package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.service.OneTimeFileCreatorService;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;
import com.norribex.parentalcontrol.secureteen.service.SecureServiceLauncher;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** The child side's services: started by the launcher, they fetch the parent's rules and apply them. */
public class ChildDeviceTest extends ChildDeviceTestBase {

    private Intent nextService() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(c).getNextStartedService()) != null);
        return next[0];
    }

    @Test
    public void launcherStartsTheServicesThatFetchTheRulesAndBlockAnApp() {
        new SettingsSaveTask(c, "PARENTAL_PROCESSES", BLOCK_GAME).run();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent launcher = nextService(), protector = nextService();
        assertEquals(TaskProtector.class.getName(), protector.getComponent().getClassName());
        Robolectric.buildService(SecureServiceLauncher.class, launcher).create().startCommand(0, 1);
        assertTrue(waitFor(() -> "1".equals(server.getSettings(deviceId, "PARENTAL_PROCESSES").optString("settingsApplied"))));
        Intent second;
        while (!SecureSecondService.class.getName().equals((second = nextService()).getComponent().getClassName())) {
        }
        Robolectric.buildService(SecureSecondService.class, second).create();
        assertNotNull(SecureSecondService.appContext);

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
        assertEquals("DummyActivity", TaskProtector.check(c, GAME, "Main"));
        assertEquals("", TaskProtector.check(c, "com.example.notes", "Main"));
        TaskProtector.lastBlockedAppName = "Game";
        assertEquals("", TaskProtector.check(c, GAME, "Main"));

        applyRules("BED_TIME", "{\"intervals\":[{\"days\":[],\"startAt\":\"" + from + "\",\"endAt\":\"" + String.format(Locale.US, "%tR", now) + "\"}]}");
        assertEquals("DummyActivity", TaskProtector.check(c, "com.example.notes", "Main"));
        assertEquals("Bed Time", DummyActivity.blockReason);

        // Settings screens are guarded once accessibility and usage access are on.
        assertEquals("", TaskProtector.check(c, "com.android.settings", "DateTimeSettings"));
        grantAccess();
        assertEquals("OptionsDisableActivity", TaskProtector.check(c, "com.android.settings", "DateTimeSettings"));
        assertEquals("date", nextStarted().getStringExtra("launchActivity"));
        assertEquals("OptionsDisableActivity", TaskProtector.check(c, "com.android.settings", "AccessibilitySettings"));
        assertEquals("uninstall", nextStarted().getStringExtra("launchActivity"));

        AppConfig.isLocked = true;
        assertEquals("AdminBlockScreen", TaskProtector.check(c, "com.example.notes", "Main"));
    }

    @Test
    public void appListIsWrittenAndSentOnceTheDeviceIsMapped() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = GAME;
        app.activityInfo.name = "Main";
        app.nonLocalizedLabel = "Game";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        String mapping = PreferenceStore.getMappingId(c);
        PreferenceStore.setMappingId(c, null);
        Robolectric.buildService(OneTimeFileCreatorService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> Arrays.toString(c.fileList()).contains("nullAPPLIST")));

        PreferenceStore.setMappingId(c, mapping);
        Robolectric.buildService(ApplicationsListProvider.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server.getLogs(deviceId, "APPLIST").size() == 1));
        assertEquals(GAME, server.getLogs(deviceId, "APPLIST").get(0).optString("appIdentifier"));
        assertFalse(Arrays.toString(c.fileList()).contains(mapping + "APPLIST"));
    }
}
