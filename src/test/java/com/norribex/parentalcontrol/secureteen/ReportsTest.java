/*
 * Drives the parent's report hub and each report screen under Robolectric against the test server,
 * after uploading logs the way a child device would. Data goes in through upload(), which briefly
 * files the posts under a fixture device's unique id. Control goes through open(), which clicks a
 * hub row and builds whichever activity that click started from the captured intent. Report loads
 * run on worker threads, so rows(), alerted() and repliesQueued() poll or wait before checking the
 * outcome. Several screens keep their state in static fields (AppsPages.period, SMS_Data.loading,
 * Location_Page.googleMap, AppConfig.advanceMode), which the tests read directly or set just
 * before the click that reads them.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/** A device's report hub and the reports of the logs its child app uploaded, the SMS report among them. */
public class ReportsTest extends AppTest {
    /**
     * Base timestamp, in seconds, for entries(): entry i is stamped START + i * 3600, so entry 29
     * of a batch is START + 104400.
     */
    private static final long START = 1767225600L;

    /** Sends entries as the child app of device i does (ApplicationsListProvider.postLog), under its installation id. */
    private static void upload(int device, String logType, JSONArray entries) {
        Context c = RuntimeEnvironment.getApplication();
        // Keeps the test's own id so it can be put back after the upload.
        String own = AppConfig.getDeviceUniqueId(c);
        // postLog files the entries under the id stored as device_unique_id, so the fixture
        // device's id is stored there first.
        PreferenceStore.putString(c, "device_unique_id", ParentFixture.UNIQUE_IDS[device]);
        // The server must answer with code "100" for the upload to count; any other reply fails
        // the test here.
        assertEquals("100", ApplicationsListProvider.postLog(c, logType, entries).optString("code"));
        PreferenceStore.putString(c, "device_unique_id", own);
    }

    /** n entries an hour apart, the last the newest; "#" in a value stands for the entry's number. */
    private static JSONArray entries(int n, String... pairs) throws Exception {
        JSONArray all = new JSONArray();
        for (int i = 0; i < n; i++) {
            // Timestamps are stored as strings, an hour apart; the highest index is the newest
            // entry.
            JSONObject e = new JSONObject().put("timestamp", String.valueOf(START + i * 3600L));
            for (int k = 0; k < pairs.length; k += 2) {
                // pairs alternate key and value, so an odd count throws on pairs[k + 1]; for
                // example, entries(3, "name", "Caller #") gives "Caller 0", "Caller 1" and "Caller
                // 2".
                e.put(pairs[k], pairs[k + 1].replace("#", String.valueOf(i)));
            }
            all.put(e);
        }
        return all;
    }

    private static Device_Report_Page hub(ParentFixture parent, int device) {
        // The hub is built from the intent that openDevice returns for that device, so it shows
        // that device's name and badges.
        return Robolectric.buildActivity(Device_Report_Page.class, parent.openDevice(device, 0)).setup().get();
    }

    /** Taps a row of device i's report hub and runs the page it started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(ParentFixture parent, int device, int row) throws Exception {
        Device_Report_Page hub = hub(parent, device);
        hub.findViewById(row).performClick();
        // The row's click only queues an intent; the target activity is built here by hand from
        // that intent's class name and extras.
        Intent next = shadowOf(hub).getNextStartedActivity();
        // If the click started nothing, next is null and this line throws, so a row that opens
        // nothing fails the test at once.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /**
     * The list's row count once the page's loads are done and it has reached the expected count (or
     * after 10 s). Robolectric's setSelection selects twice (at once and again on layout): two loads.
     */
    private static int rows(Activity page, int list, int expected) {
        settle();
        RecyclerView view = page.findViewById(list);
        // waitFor may time out without throwing; the count is then read as it stands, so the
        // assertEquals that follows reports the real mismatch.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == expected);
        // -1 means the page never set an adapter on the list.
        return view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    /** Scrolls up and to the end again, as the user does. */
    private static void scrollToEnd(Activity page, int list) {
        RecyclerView view = page.findViewById(list);
        // Scrolling up first means the list reaches its end again even when it already sits there,
        // so the page's end-of-list check can run and ask for the next page.
        view.scrollBy(0, -100000);
        view.scrollBy(0, 100000);
    }

    /** Waits (up to 10 s) for the app's worker threads to end; their replies wait on the paused main looper. */
    private static void repliesQueued() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Only threads whose class lies in this package count, so the app's own worker threads are
        // awaited and the test runner's threads are not; it polls every 20 ms for at most 10 s.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(ReportsTest.class.getPackage().getName()))) {
            Thread.sleep(20);
        }
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean alerted(String title) {
        // Matches by title on the most recent dialog, so an older dialog with the same title left
        // on screen would also satisfy the wait.
        return waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found and the call throws.
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void hubShowsBadgesAndEachRowOpensItsReport() throws Exception {
        ParentFixture parent = new ParentFixture();
        Context c = RuntimeEnvironment.getApplication();
        // The hub reads per-report counts from this stored object: "3" calls should show a badge,
        // while "0" web visits should show none.
        PreferenceStore.putJsonObject(c, AppConfig.reportKey, new JSONObject().put("calls", "3").put("web", "0"));
        Device_Report_Page hub = hub(parent, 1);
        assertEquals("Ben", text(hub, R.id.title));
        assertTrue(shown(hub, R.id.report_call_noti_tv));
        assertEquals("3", text(hub, R.id.report_call_noti_tv));
        assertFalse(shown(hub, R.id.report_web_noti_tv));
        assertFalse(shown(hub, R.id.facebook_click));
        int[] rows = {R.id.call_click, R.id.sms_click, R.id.locationclick, R.id.webclick, R.id.app_click};
        Class<?>[] pages = {Call_Pages.class, SMS_Data.class, Location_Page.class, WebHistory_Page.class, AppsPages.class};
        for (int i = 0; i < rows.length; i++) {
            // Each click finishes the hub (checked below), so a fresh hub is built for every row.
            hub = hub(parent, 1);
            hub.findViewById(rows[i]).performClick();
            assertTrue(startedFrom(hub, pages[i]));
            assertTrue(hub.isFinishing());
        }
        // Opening the Calls report sets its stored count back to "0".
        assertEquals("0", PreferenceStore.getJsonObject(c, AppConfig.reportKey).getString("calls"));

        // A device its child app does not monitor is in advanced mode: the rows open Advance_Pages.
        hub = hub(parent, 1);
        // Set after the hub is built, so it takes effect only at click time; the web row then
        // opens Advance_Pages instead of WebHistory_Page.
        AppConfig.advanceMode = "true";
        hub.findViewById(R.id.webclick).performClick();
        assertTrue(startedFrom(hub, Advance_Pages.class));
        // Advance_Pages keeps its title in a static field, set from the row that was clicked.
        assertEquals(hub.getString(R.string.event_report_screen_WEB), Advance_Pages.topTitle);
    }

    @Test
    public void onAnIphoneTheHubHidesCallsAndSmsAndTheReportsShowTheirNotices() throws Exception {
        ParentFixture parent = new ParentFixture(0, false);
        Context c = RuntimeEnvironment.getApplication();
        String url = AppConfig.getServerUrl(c);
        // Creates a new child user on the server; its userKey is what the device mapping below is
        // made under.
        JSONObject user = ServerClient.post(c, url + "/secure/subuser/create", AppHistoryReporter.buildCreateUserRequest(
                c, parent.licenseKey, "Cara", "", "2012", "Female", "", "false")).getJSONObject("user");
        // The mapping request goes out under the fixture's licence, which is placed in
        // RegistrationState before the request is built.
        RegistrationState.selectedLicenseKey = parent.licenseKey;
        ServerClient.post(c, url + "/secure/map/device/new",
                AppHistoryReporter.buildMappingJson(c, "child-iphone", user.getString("userKey"), "iphone", "iPhone", "Cara iPhone"));
        // The hub for this device is expected to hide the Calls and SMS rows, because the mapped
        // device type is "iphone".
        Device_Report_Page hub = hub(parent, 0);
        assertFalse(shown(hub, R.id.call_click));
        assertFalse(shown(hub, R.id.sms_click));
        assertTrue(shown(hub, R.id.webclick));
        // the hidden Calls row's page, started directly: a basic licence gets the notice
        assertTrue(shown(Robolectric.buildActivity(Call_Pages.class).setup().get(), R.id.not_found_rl));
        hub.findViewById(R.id.keystrokes).performClick();
        // The keystrokes row opens Advance_Pages, which for this device shows its no-Android
        // notice.
        Activity advanced = Robolectric.buildActivity(Advance_Pages.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        assertTrue(shown(advanced, R.id.not_found_view_advance_feature_msghavenoandroid));
    }

    @Test
    public void appUsageFollowsThePeriodSyncsAndSaysWhenThereIsNone() throws Exception {
        ParentFixture parent = new ParentFixture();
        long now = System.currentTimeMillis() / 1000;
        // Ages in seconds: one minute, three days and twenty days. The twenty-day entry falls
        // outside both periods tested below.
        long[] ago = {60, 3 * 86400, 20 * 86400};
        JSONArray apps = new JSONArray();
        for (int i = 0; i < ago.length; i++) {
            apps.put(new JSONObject().put("appName", "App " + i).put("appIdentifier", "app." + i)
                    .put("usageTime", "10").put("launchCount", "2").put("timestamp", String.valueOf(now - ago[i])));
        }
        upload(0, "PROCESS", apps);
        AppsPages page = open(parent, 0, R.id.app_click);
        settle(); // it loads on opening and again for the spinner's first selection
        Spinner period = page.findViewById(R.id.spiiner_app);
        // Spinner position 1 stores period "1": only the entry from a minute ago is inside it, so
        // the list has 1 row.
        period.setSelection(1);
        assertEquals(1, rows(page, R.id.apps_list, 1));
        assertEquals("1", AppsPages.period);
        // Position 0 stores period "7": the one-minute and three-day entries are inside it, so the
        // list has 2 rows.
        period.setSelection(0);
        assertEquals(2, rows(page, R.id.apps_list, 2));
        assertEquals("7", AppsPages.period);
        assertFalse(shown(page, R.id.not_found_rv));

        // "Sync now" shows the sync alert and marks the device on the server with syncRequested.
        page.findViewById(R.id.synchnow).performClick();
        assertTrue(alerted(page.getString(R.string.title_of_sync)));
        assertTrue(server.getDevice(parent.deviceIds[0]).getBoolean("syncRequested"));

        // Device 1 never uploaded anything, so its report shows the not-found view instead of a
        // list.
        AppsPages none = open(parent, 1, R.id.app_click);
        assertTrue(waitFor(() -> shown(none, R.id.not_found_rv)));
    }

    @Test
    public void callLogPagesWhenScrolledToTheEndAndStopsAfterAnEmptyPage() throws Exception {
        ParentFixture parent = new ParentFixture();
        upload(0, "CALL", entries(30, "phoneNumber", "555010#", "name", "Caller #", "direction", "incoming", "duration", "60"));
        Call_Pages page = open(parent, 0, R.id.call_click);
        // The first page holds 25 of the 30 calls, newest first, so row 0 is entry 29, "Caller
        // 29".
        assertEquals(25, rows(page, R.id.call_list, 25));
        RecyclerView list = page.findViewById(R.id.call_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Caller 29", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_title)).getText().toString());
        scrollToEnd(page, R.id.call_list);
        // The second page brings in the remaining 5 entries, for a total of 30.
        assertEquals(30, rows(page, R.id.call_list, 30));
        scrollToEnd(page, R.id.call_list);
        // The call page reports its loading state through SMS_Data.loading; this waits until the
        // request for the third, empty page has finished.
        waitFor(() -> !SMS_Data.loading);
        // the page after the last is empty: scrolling to the end asks for nothing more
        scrollToEnd(page, R.id.call_list);
        // After an empty page nothing more is requested, so loading stays false and the count
        // stays at 30.
        assertFalse(SMS_Data.loading);
        assertEquals(30, rows(page, R.id.call_list, 30));
    }

    @Test
    public void basicModeShowsOnlyTheCountsAndSyncOpensTheUpgrade() throws Exception {
        ParentFixture parent = new ParentFixture();
        // Two uploads to one device add up: 5 incoming and 2 outgoing calls, shown below as one
        // count line.
        upload(0, "CALL", entries(5, "direction", "incoming"));
        upload(0, "CALL", entries(2, "direction", "outgoing"));
        upload(0, "WEBHISTORY", entries(3, "url", "site#.example", "status", "BLOCKED"));
        // With basic_license set to "yes", the reports show only counts, and their sync button
        // opens the upgrade screen.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "basic_license", "yes");
        int[] rows = {R.id.call_click, R.id.webclick, R.id.keystrokes};
        // null marks the keystrokes report, which has no count and shows its not-found view
        // instead.
        String[] counts = {"5 incoming, 2 outgoing", "3 blocked", null};
        for (int i = 0; i < rows.length; i++) {
            Activity page = open(parent, 0, rows[i]);
            if (counts[i] != null) {
                assertTrue(waitFor(() -> shown(page, R.id.show_count_tx)));
                assertEquals(counts[i], text(page, R.id.show_count_tx));
            } else {
                assertTrue(shown(page, R.id.not_found_rl));
            }
            page.findViewById(R.id.synchnow).performClick();
            assertTrue(startedFrom(page, UpgradeLicenceActivity.class));
        }
    }

    @Test
    public void locationsListAndMarkTheirPlacesPageAndShowTheLastAddress() throws Exception {
        ParentFixture parent = new ParentFixture();
        upload(0, "LOCATION", entries(30, "latitude", "52.#", "longitude", "13.#", "address", "# Main Street"));
        Location_Page page = open(parent, 0, R.id.locationclick);
        // 25 rows on the first page, and one map marker per row, read from the map's private
        // markers list.
        assertEquals(25, rows(page, R.id.location_list, 25));
        assertEquals(25, ((List<?>) field(Location_Page.googleMap, "markers")).size());
        View info = ((com.google.android.gms.maps.GoogleMap.InfoWindowAdapter) field(Location_Page.googleMap, "infoWindowAdapter"))
                .getInfoContents(null);
        assertEquals("29 Main Street", ((TextView) info.findViewById(R.id.adress)).getText().toString());
        assertEquals(String.valueOf(START + 29 * 3600L), ((TextView) info.findViewById(R.id.time)).getText().toString());
        scrollToEnd(page, R.id.location_list);
        assertEquals(30, rows(page, R.id.location_list, 30));
        // Loading the next page adds 5 rows and 5 more markers.
        assertEquals(30, ((List<?>) field(Location_Page.googleMap, "markers")).size());

        page.findViewById(R.id.synchnow).performClick();
        assertTrue(alerted(page.getString(R.string.title_of_sync)));
        // After a sync the list is reloaded from the first page, so it drops back to 25 rows.
        assertEquals(25, rows(page, R.id.location_list, 25));
    }

    @Test
    public void webHistoryFiltersFromTheStartPagesAndOpensAnAddress() throws Exception {
        ParentFixture parent = new ParentFixture();
        JSONArray visits = entries(40, "url", "site#.example", "title", "Site #");
        for (int i = 0; i < 40; i++) {
            // Every fourth visit (i = 0, 4, …, 36) is blocked, which makes 10 blocked and 30
            // allowed.
            visits.getJSONObject(i).put("status", i % 4 == 0 ? "BLOCKED" : "ALLOWED");
        }
        upload(0, "WEBHISTORY", visits);
        WebHistory_Page page = open(parent, 0, R.id.webclick);
        // The filter the page opens with lists only the 10 blocked visits, all of which fit on one
        // page.
        assertEquals(10, rows(page, R.id.web_list, 10));
        ((Spinner) page.findViewById(R.id.spiiner_web)).setSelection(1);
        // Filter position 1 shows every visit, paged: 25 of 40.
        assertEquals(25, rows(page, R.id.web_list, 25));
        RecyclerView list = page.findViewById(R.id.web_list);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://site39.example", browser.getDataString());
        scrollToEnd(page, R.id.web_list);
        // Scrolling to the end loads the next 5 visits.
        assertEquals(30, rows(page, R.id.web_list, 30));
        // the filter changed again while the first page still loads: that page is dropped, the chosen filter's shown
        Spinner filter = page.findViewById(R.id.spiiner_web);
        filter.setSelection(0);
        // Once the worker threads have finished, the reply for filter 0 sits queued on the paused
        // main looper; switching to filter 1 before it runs must make the page ignore it.
        repliesQueued();
        filter.setSelection(1);
        assertEquals(25, rows(page, R.id.web_list, 25));
    }

    @Test
    public void smsReportListsTheThreadsAndPages() throws Exception {
        ParentFixture parent = new ParentFixture();
        JSONArray sms = entries(30, "body", "hello #", "direction", "incoming");
        for (int i = 0; i < 30; i++) {
            // The numbers cycle across three values (i % 3), giving three threads of 10 messages
            // each.
            sms.getJSONObject(i).put("phoneNumber", "55501" + i % 3).put("receivedAt", "r" + i);
        }
        upload(0, "SMS", sms);
        SMS_Data page = open(parent, 0, R.id.sms_click);
        assertEquals(25, rows(page, R.id.sms_list, 25));
        Spinner threads = page.findViewById(R.id.sms_thread_spinner);
        // Three threads plus one more item. Position 0 shows messages from all threads, as the
        // 25-then-30 paging below shows.
        assertEquals(4, threads.getAdapter().getCount());
        scrollToEnd(page, R.id.sms_list);
        assertEquals(30, rows(page, R.id.sms_list, 30));
        threads.setSelection(1);
        // Position 1 keeps one thread: 30 / 3 = 10 messages.
        assertEquals(10, rows(page, R.id.sms_list, 10));
    }

    @Test
    public void advancedReportsShowTheWebAppNoticeAndSyncSendsTheCallRequest() throws Exception {
        ParentFixture parent = new ParentFixture();
        upload(0, "CALL", entries(3, "phoneNumber", "555010#", "direction", "incoming"));
        Advance_Pages page = open(parent, 0, R.id.keystrokes);
        // The keystrokes row names the advanced page in its top title.
        assertEquals("Keystrokes", text(page, R.id.advance_top_title));
        assertTrue(shown(page, R.id.not_found_view_advance_feature_msghavewebapp));
        page.findViewById(R.id.change_build_tv_two).performClick();
        // The web-app link carries the device id, licence id, session id and parent e-mail from
        // the fixture and AppConfig, in this exact order.
        assertEquals("https://cp.portal.example/auth.php?&productName=secureteen&did=" + parent.deviceIds[0]
                + "&resellerId=careteen&lid=" + AppConfig.licenseId + "&sid=" + AppConfig.sessionId
                + "&page=menu&loginFromApp=Yes&j_username=" + ParentFixture.EMAIL + "&gType=monitoring",
                shadowOf(page).getNextStartedActivity().getDataString());

        page.findViewById(R.id.synchnow).performClick();
        // Sync on the advanced page loads the device's 3 uploaded calls into its call list, then
        // shows the sync alert.
        assertEquals(3, rows(page, R.id.call_list, 3));
        assertTrue(alerted(page.getString(R.string.title_of_sync)));
        assertTrue(server.getDevice(parent.deviceIds[0]).getBoolean("syncRequested"));
    }

    @Test
    public void overviewPageLoadsTheDevicesAddress() throws Exception {
        ParentFixture parent = new ParentFixture();
        // Only building the hub matters here: it selects device 1, whose ids the overview page
        // then reads.
        hub(parent, 1);
        Facebook_Page page = Robolectric.buildActivity(Facebook_Page.class).setup().get();
        // The e-mail is URL-encoded in the query string, and the language is taken from the
        // default locale.
        assertEquals("https://m.parentapp.example/overview.php?&email=parent%40example.com&subUserId=" + parent.subUserIds[1]
                + "&licenseId=" + AppConfig.licenseId + "&deviceId=" + parent.deviceIds[1] + "&ln=" + Locale.getDefault().getLanguage(),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
