package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norribex.parentalcontrol.secureteen.dnsvpn.MainActivity;
import com.norribex.parentalcontrol.secureteen.dnsvpn.SecureTeenVPNQueRunable;
import com.norribex.parentalcontrol.secureteen.dnsvpn.StartServiceReceiver;
import com.norribex.parentalcontrol.secureteen.dnsvpn.VpnImpl;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.vpn.TransparentScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

/** The DNS filter (J73-J75) and the VPN trampoline screen (J76). */
public class ChildDeviceTestDns extends ChildDeviceTestBase {

    @Test
    public void filterScreenStartsTheVpnAndTheAlarmKeepsItRunning() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        assertEquals(StartServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The user agrees to the VPN consent dialog.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(c).getNextStartedService();
        assertEquals(VpnImpl.class.getName(), start.getComponent().getClassName());
        ServiceController<VpnImpl> vpn = Robolectric.buildService(VpnImpl.class, start).create().startCommand(0, 1);
        assertTrue(VpnImpl.isActive);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(c, VpnImpl.class);
        shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        shadowOf(c).clearNextStartedActivities();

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
        TaskProtector.lastTopPackage = "com.android.chrome";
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
    public void packetCheckWritesAllowedPacketsWholeAndBlockedOnesCut() throws Exception {
        applyRules("WEB_BLACKLIST", "{\"blacklist\":[\"bad.example\"]}");
        File file = new File(c.getCacheDir(), "tun");
        VpnImpl.out = new FileOutputStream(file);
        new SecureTeenVPNQueRunable(c, ByteBuffer.allocate(40), 40, VpnImpl.out, false, 1, "http://other.example/", "", "browser").run();
        assertEquals(40, file.length());
        new SecureTeenVPNQueRunable(c, ByteBuffer.allocate(40), 40, VpnImpl.out, false, 2, "http://bad.example/", "", "browser").run();
        assertEquals(45, file.length());
        VpnImpl.out.close();
    }

    @Test
    public void trampolineScreenClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(TransparentScreen.class).create().get().isFinishing());
    }
}
