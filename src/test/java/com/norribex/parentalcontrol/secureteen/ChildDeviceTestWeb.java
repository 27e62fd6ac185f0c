package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.CallParrentActivity;
import com.norribex.parentalcontrol.secureteen.service.BrowserBlockChecker;
import com.norribex.parentalcontrol.secureteen.service.EmailDataChangeService;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web filter on the child device: BrowserBlockChecker, the accessibility service and the blocked-page screen (J68). */
public class ChildDeviceTestWeb extends ChildDeviceTestBase {
    static final String CHROME = "com.android.chrome";

    private void blockSites() {
        applyRules("WEB_BLACKLIST", "{\"blacklist\":[\"bad.example\",\"poker\"]}", "WEB_WHITELIST", "{\"whitelist\":[\"good.example\"]}");
    }

    /** The block screen as the checker opens it for url while a browser is in front. */
    private BlockedScreenActivity blockScreen(String url) {
        assertEquals("BLOCKED", new BrowserBlockChecker(false).check(url, "browser", true));
        return Robolectric.buildActivity(BlockedScreenActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
    }

    @Test
    public void checkerJudgesSitesByTheParentsListsAndAKeyword() {
        blockSites();
        String[][] cases = {{"bad.example", "BLOCKED"}, {"www.m.bad.example", "BLOCKED"}, {"poker.example.org", "BLOCKED"},
                {"good.example", "ALLOWED"}, {"other.example", "ALLOWED"}};
        for (String[] each : cases) {
            assertEquals(each[0], each[1], new BrowserBlockChecker(false).checkBlock(each[0], "notfound", false));
        }
        assertEquals("ALLOWED", new BrowserBlockChecker(false).check("http://good.example/poker", "browser", true));
        AppConfig.addListEntry(c, "", "wl", "bad.example");
        assertEquals("ALLOWED", new BrowserBlockChecker(false).checkBlock("bad.example", "notfound", false));
        assertEquals(null, shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void blockedPageIsAllowedWithTheParentsPasswordAndTheServerIsTold() throws Exception {
        blockSites();
        BlockedScreenActivity screen = blockScreen("http://poker.example.org/table");
        assertEquals(c.getString(R.string.keyword_block_activity_text, "poker"), ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen.onAddToAllowedListBtnClick(null);
        typeInDialog(PASSWORD, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> server.getDevice(deviceId).optJSONArray("whitelist").length() == 1));
        assertEquals("poker.example.org", server.getDevice(deviceId).getJSONArray("whitelist").getString(0));
        assertEquals(PASSWORD, PreferenceStore.getPassword(c));
        assertTrue(screen.isFinishing());
        assertEquals("ALLOWED", new BrowserBlockChecker(false).checkBlock("poker.example.org", "notfound", false));
    }

    @Test
    public void blockedPageButtons() {
        blockSites();
        PreferenceStore.saveFeatureCodes(c, new String[] {"EMERGENCY_NUMBERS"});
        BlockedScreenActivity screen = blockScreen("bad.example");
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
        assertEquals("[\"bad.example\"]", PreferenceStore.getJsonObject(c, "local_whitelist").optJSONArray("wl").toString());
    }

    @Test
    public void accessibilityServiceReadsTheBrowsersAddress() {
        blockSites();
        EmailDataChangeService service = Robolectric.buildService(EmailDataChangeService.class).create().get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), bar = AccessibilityNodeInfo.obtain();
        bar.setViewIdResourceName(CHROME + ":id/url_bar");
        bar.setText("bad.example/page");
        shadowOf(root).addChild(bar);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(CHROME);
        service.onAccessibilityEvent(event);
        assertEquals("bad.example/page", EmailDataChangeService.accessibilityUrl);
        assertEquals(BlockedScreenActivity.class.getName(), nextStartedClass());
        assertEquals("bad.example", BlockedScreenActivity.blockedUrl);
    }
}
