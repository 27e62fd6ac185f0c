/*
 * Tests the parent's rules hub and every rule screen. Each one saves a change, checks the settings
 * stored on the test server, reopens the screen, then plays the child device to see whether the
 * rule counts as applied. openRules() must run first in each test, because it sets the parent
 * field that saved() and asChild() read. The tab screens keep their state in static fields (page
 * numbers, dataLoaded flags, fragment instances, viewPager), and openTimeControl() and
 * openWebFilter() reset these first. Alerts are caught by comparing the latest dialog before and
 * after an action, and press() runs the main looper after a dialog button is clicked, so the next
 * dialog or screen change is already visible.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.app.detail.ApplicationsListProvider;
import com.norribex.parentalcontrol.secureteen.fragment.AppLock;
import com.norribex.parentalcontrol.secureteen.fragment.ParentalLock;
import com.norribex.parentalcontrol.secureteen.fragment.SettingsTab;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;
import com.norribex.parentalcontrol.secureteen.settings.LockSettings;
import com.norribex.parentalcontrol.secureteen.settings.ParentLockState;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * The rules hub of Anna's phone and its rule screens. Each rule type makes the round trip
 * against the backend replacement: load, change, save, reopen; "Check status" answers applied only
 * after the child's SecureSecondService has fetched the rules.
 */
public class RulesTest extends AppTest {
    /**
     * Stays null until openRules() runs; saved() and asChild() both read it.
     */
    private ParentFixture parent;

    /** The parent opens Anna's phone's rules from its dashboard card; rule screens start behind the gate. */
    private Intent openRules() throws Exception {
        parent = new ParentFixture();
        // Returns the intent that the rules card of device 0 starts.
        return parent.openDevice(0, R.id.device_card_rules);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private JSONObject saved(String type) {
        return server.getSettings(parent.deviceIds[0], type);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work posted by a click has taken effect
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawn(Drawable d) {
        // Gives the resource id the drawable was made from, so lock and toggle icons can be
        // compared with R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the action and returns the message of the alert it led to. */
    private static String alertAfter(Runnable action) {
        // Dialogs are compared by identity, so an alert that was already showing is not mistaken
        // for the new one.
        AlertDialog before = alert();
        action.run();
        // If no new alert appears, the wait times out and message() reports the older dialog
        // instead, so the caller's assertion fails.
        waitFor(() -> alert() != before);
        return message();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Anna's phone as the child side: its unique id and mapping, as its registration stored them. */
    private void asChild() {
        PreferenceStore.putString(app(), "device_unique_id", ParentFixture.UNIQUE_IDS[0]);
        PreferenceStore.saveMappingId(app(), parent.mappingIds[0]);
    }

    /** Anna's phone fetches its rules as its SecureSecondService does (/secure/settings/get.do). */
    private void childFetches() {
        asChild();
        // syncRules returns true once the child has fetched its rules; after that, "Check status"
        // on the parent side reports them as applied.
        assertTrue(SecureSecondService.syncRules(app()));
    }

    /** Taps "Check status" on the screen's pending banner; returns the alert it shows. */
    private static String checkStatus(Activity page) {
        ViewGroup banner = page.findViewById(R.id.setting_update_rv);
        // The button is the second child of the banner's first child, so this depends on the
        // banner's layout.
        return alertAfter(() -> ((ViewGroup) banner.getChildAt(0)).getChildAt(1).performClick());
    }

    /** Not applied (banner shown) until the child fetched the saved settings, then applied (hidden). */
    private void statusFollowsTheChild(Activity page) {
        View banner = page.findViewById(R.id.setting_update_rv);
        // Before the child fetches, the answer is "not applied" and the banner stays visible.
        assertEquals(str(R.string.settings_not_update_message_messagebody), checkStatus(page));
        assertEquals(View.VISIBLE, banner.getVisibility());
        childFetches();
        // After the child fetches, the answer becomes "applied" and the banner is hidden.
        assertEquals(str(R.string.settings_update_message_messagebody), checkStatus(page));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Saves through the screen's save button; SettingsSaveTask then says the device has not applied it yet. */
    private static void save(Activity page, int button) {
        // Every screen's save ends with the "not applied yet" message, because the child has not
        // fetched the new settings.
        assertEquals(str(R.string.settings_not_update_message_messagebody), alertAfter(() -> page.findViewById(button).performClick()));
    }

    @Test
    public void hubGatesEveryRuleButEmergencyNumbers() throws Exception {
        Setting_Page hub = Robolectric.buildActivity(Setting_Page.class, openRules()).setup().get();
        assertEquals("Anna", ((TextView) hub.findViewById(R.id.title)).getText().toString());
        assertEquals("Anna phone", ((TextView) hub.findViewById(R.id.username)).getText().toString());
        int[] rows = {R.id.time_contorl_setting, R.id.app_click, R.id.misc_setting, R.id.youtube_setting, R.id.location_setting, R.id.webclick};
        int[] images = {R.drawable.non_availibilty_time_control, R.drawable.non_availibilty_app_list, R.drawable.non_availibilty_settings,
                R.drawable.non_availibilty_youtube, R.drawable.non_availibilty_location, R.drawable.non_availibilty_websetting};
        // With no valid licence, each gated row opens the expired-licence screen instead of its
        // rule screen.
        for (int row : rows) {
            hub.findViewById(row).performClick();
            assertEquals(ExpiredLicenceActivityNew.class.getName(), nextStartedClass());
        }
        hub.findViewById(R.id.emergency_call_setting).performClick();
        // Only the emergency-numbers row opens its screen without the licence check.
        assertEquals(Emergency_Number_Page.class.getName(), nextStartedClass());

        // A valid licence whose plan lacks the feature (nothing in the app stores this; set here for the branch).
        app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("license_valid", true).commit();
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            Intent gate = nextStarted();
            assertEquals(ExpiredScreenSingleFeature.class.getName(), gate.getComponent().getClassName());
            // The gate receives the row's own label and its matching image; images must follow the
            // same order as rows.
            assertEquals(((TextView) hub.findViewById(rows[i])).getText().toString(), gate.getStringExtra("featureName"));
            assertEquals(images[i], gate.getIntExtra("featureImage", 0));
        }
    }

    /** Adds an interval on a time-control tab through its day and time pickers. */
    private static void addSchedule(SettingsTab tab, int day, int startHour, int endHour) {
        tab.getView().findViewById(R.id.settings_tab_add).performClick();
        AlertDialog days = alert();
        // Day index 1 comes out as "Mon" (see the row text checked in the test below).
        shadowOf(days).clickOnItem(day);
        press(days, DialogInterface.BUTTON_POSITIVE);
        // Two time pickers open one after the other, start then end; for example, 21 and 7 make an
        // interval that runs past midnight, "21:00 - 07:00".
        for (int hour : new int[] {startHour, endHour}) {
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, 0);
            press(picker, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private static ListView rows(SettingsTab tab) {
        return tab.getView().findViewById(R.id.settings_tab_list);
    }

    /** What Setting_Page's time-control row resets before it opens the screen. */
    private static Callender_Check_Page openTimeControl() {
        // Zeroing both page indexes and clearing the dataLoaded flags makes the fragments load
        // again from the server instead of keeping old rows.
        Callender_Check_Page.lastPage = Callender_Check_Page.currentPage = 0;
        AppLock.dataLoaded = ParentalLock.dataLoaded = false;
        Callender_Check_Page page = open(Callender_Check_Page.class);
        // Waits until the first tab's fragment exists and its list has an adapter, meaning its
        // data has loaded.
        waitFor(() -> AppLock.instance != null && rows(AppLock.instance).getAdapter() != null);
        return page;
    }

    @Test
    public void timeControlTabsKeepSchedulesUntilSavedOrDiscarded() throws Exception {
        openRules();
        Callender_Check_Page page = openTimeControl();
        addSchedule(AppLock.instance, 1, 21, 7);
        assertEquals("Mon   21:00 - 07:00", rows(AppLock.instance).getItemAtPosition(0));
        // Switching tabs with an unsaved edit raises a confirm dialog; its positive button keeps
        // the user on tab 0 with the edit in place and the lock enabled.
        Callender_Check_Page.viewPager.setCurrentItem(1);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Callender_Check_Page.viewPager.getCurrentItem());
        assertTrue(AppLock.enabled);
        AppLock.instance.getView().findViewById(R.id.settings_tab_save).performClick();
        // The save runs in the background, so this polls the server until the intervals appear.
        waitFor(() -> saved("BED_TIME").has("intervals"));
        assertEquals("[\"Mon\"]", saved("BED_TIME").getJSONArray("intervals").getJSONObject(0).getJSONArray("days").toString());

        // The daily-quota tab's edit is dropped by the discard choice.
        Callender_Check_Page.viewPager.setCurrentItem(1);
        addSchedule(ParentalLock.instance, 6, 16, 18);
        Callender_Check_Page.viewPager.setCurrentItem(0);
        // The negative choice throws away the quota tab's new interval and leaves that tab
        // disabled.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, rows(ParentalLock.instance).getCount());
        assertFalse(ParentalLock.enabled);
        // The discard left the pager on the first tab: an edit there asks again before a switch.
        addSchedule(AppLock.instance, 2, 8, 9);
        // The confirm dialog shows this message.
        assertEquals(str(R.string.introductory_alert_box_btn_message), alertAfter(() -> Callender_Check_Page.viewPager.setCurrentItem(1)));
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        page.finish();

        openTimeControl();
        // On reopening, the banner is still visible because the child has not fetched the saved
        // schedule yet.
        assertEquals(View.VISIBLE, AppLock.instance.getView().findViewById(R.id.settings_tab_banner).getVisibility());
        childFetches();
        openTimeControl();
        // After the child fetches, reopening shows the saved interval and hides the banner.
        assertEquals("Mon   21:00 - 07:00", rows(AppLock.instance).getItemAtPosition(0));
        assertEquals(View.GONE, AppLock.instance.getView().findViewById(R.id.settings_tab_banner).getVisibility());
    }

    private static RecyclerView appList(App_Setting_Page page) {
        RecyclerView list = page.findViewById(R.id.application_list);
        // Waits until every adapter row is laid out as a child view, so getChildAt(row) matches
        // the adapter position.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static int appIcon(RecyclerView list, int row) {
        return drawn(((ImageView) list.getChildAt(row).findViewById(R.id.row_icon)).getDrawable());
    }

    /** The child's app inventory, uploaded as its ApplicationsListProvider does. */
    private void childUploadsApps() throws Exception {
        asChild();
        // Two apps in a fixed order: Chat at index 0 and Game at index 1.
        ApplicationsListProvider.postLog(app(), "APPLIST",
                new JSONArray("[{\"appName\":\"Chat\",\"appIdentifier\":\"com.chat\"},{\"appName\":\"Game\",\"appIdentifier\":\"com.game\"}]"));
    }

    @Test
    public void appRulesBlockAnAppOfTheChildsInventory() throws Exception {
        openRules();
        childUploadsApps();
        App_Setting_Page page = open(App_Setting_Page.class);
        RecyclerView list = appList(page);
        assertEquals(R.drawable.unlocked, appIcon(list, 1));
        // Tapping row 1 (Game) locks it, marks the screen as having pending changes, and gives the
        // save button the TopeBar colour.
        list.getChildAt(1).performClick();
        assertTrue(App_Setting_Page.hasPendingChanges);
        assertEquals(app().getColor(R.color.TopeBar), ((android.graphics.drawable.ColorDrawable) page.findViewById(R.id.f_synchnow).getBackground()).getColor());
        save(page, R.id.f_synchnow);
        // Game, the second entry, is stored on the server as BLOCKED.
        assertEquals("BLOCKED", saved("PARENTAL_PROCESSES").getJSONArray("appSettings").getJSONObject(1).getString("status"));

        App_Setting_Page again = open(App_Setting_Page.class);
        RecyclerView reopened = appList(again);
        assertEquals("Game", ((TextView) reopened.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        assertEquals(R.drawable.locked, appIcon(reopened, 1));
        statusFollowsTheChild(again);
    }

    private static int lockIcon(Activity page, int row) {
        // Index 2 of getCompoundDrawables is the drawable on the right side of the text.
        return drawn(((TextView) page.findViewById(row)).getCompoundDrawables()[2]);
    }

    @Test
    public void iosRestrictionsToggleSaveAndReopenLocked() throws Exception {
        openRules();
        // Cleared so the wait below only passes once a fresh load of all 9 restrictions has
        // arrived.
        AppConfig.restrictionsJson = null;
        ActivityController<Restrictions_PAge> screen = Robolectric.buildActivity(Restrictions_PAge.class).setup();
        Restrictions_PAge page = screen.get();
        waitFor(() -> AppConfig.restrictionsJson != null && AppConfig.restrictionsJson.optJSONArray("restrictions").length() == 9);
        // The row text2 switches the first restriction, allowSafari, as the saved entry at index 0
        // shows.
        page.findViewById(R.id.text2).performClick();
        // Back from the help page, the unsaved edit is still what gets saved.
        screen.pause().stop().restart().start().resume();
        settle();
        assertEquals(R.drawable.locked, lockIcon(page, R.id.text2));
        save(page, R.id.synchnow);
        JSONArray restrictions = saved("RESTRICTIONS").getJSONArray("restrictions");
        assertEquals("allowSafari", restrictions.getJSONObject(0).getString("restrictionKey"));
        assertEquals("BLOCKED", restrictions.getJSONObject(0).getString("status"));
        // Only the restriction that was tapped changed; the one at index 3 is still ALLOWED.
        assertEquals("ALLOWED", restrictions.getJSONObject(3).getString("status"));

        Restrictions_PAge again = open(Restrictions_PAge.class);
        waitFor(() -> lockIcon(again, R.id.text2) == R.drawable.locked);
        assertEquals(R.drawable.unlocked, lockIcon(again, R.id.text3));
        View banner = again.findViewById(R.id.setting_update_rv);
        assertEquals(View.VISIBLE, banner.getVisibility());
        childFetches();
        // Calls the banner's handler directly rather than through the view, then waits for its
        // progress bar to hide.
        again.checkStatusClick(null);
        waitFor(() -> again.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
        again.findViewById(R.id.text2).performClick();
        assertEquals(R.drawable.unlocked, lockIcon(again, R.id.text2));
        // Tapping a locked row unlocks it again, and the change is written into the shared
        // AppConfig.restrictionsJson.
        assertEquals("ALLOWED", AppConfig.restrictionsJson.getJSONArray("restrictions").getJSONObject(0).getString("status"));
    }

    private static YoutubeFilterSettingScreen openYoutube() {
        YoutubeFilterSettingScreen page = open(YoutubeFilterSettingScreen.class);
        waitFor(() -> page.progressBar.getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void youtubeSafeSearchTurnsOffAndBackOn() throws Exception {
        openRules();
        YoutubeFilterSettingScreen page = openYoutube();
        // The green toggle means safe search is on, so one tap turns it off and the saved value is
        // "OFF".
        assertEquals(R.drawable.toogle_green, drawn(page.toggleButton.getDrawable()));
        page.toggleButton.performClick();
        save(page, R.id.savechg);
        assertEquals("OFF", saved("YOUTUBE_SAFE_SEARCH").getString("youtubeSafeSearch"));

        YoutubeFilterSettingScreen again = openYoutube();
        assertEquals(R.drawable.toogle_white, drawn(again.toggleButton.getDrawable()));
        statusFollowsTheChild(again);
        again.toggleButton.performClick();
        assertEquals(R.drawable.toogle_green, drawn(again.toggleButton.getDrawable()));
        // The toggle writes straight into AppConfig.settingsResponse, before any save.
        assertEquals("ON", AppConfig.settingsResponse.getString("youtubeSafeSearch"));
    }

    private static LocationFilterSettingScreen openLocation() {
        LocationFilterSettingScreen page = open(LocationFilterSettingScreen.class);
        waitFor(() -> page.progressBar.getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void locationIntervalIsSavedAndAnEmptyOneRefused() throws Exception {
        openRules();
        LocationFilterSettingScreen page = openLocation();
        // The screen opens with the stored interval, "30".
        assertEquals("30", page.intervalField.getText().toString());
        // A value made only of whitespace counts as empty, so the save is refused with the
        // interval message.
        page.intervalField.setText(" ");
        assertEquals(str(R.string.location_valid_interval), alertAfter(() -> page.findViewById(R.id.savechg).performClick()));
        page.intervalField.setText("15");
        save(page, R.id.savechg);
        assertEquals("15", saved("LOCATION").getString("interval"));

        LocationFilterSettingScreen again = openLocation();
        assertEquals("15", again.intervalField.getText().toString());
        // Showing the value that was loaded does not count as a change.
        assertFalse(LocationFilterSettingScreen.settingsChanged);
        statusFollowsTheChild(again);
    }

    private static Emergency_Number_Page openEmergency() {
        Emergency_Number_Page page = open(Emergency_Number_Page.class);
        waitFor(() -> page.numbersList.getAdapter() != null);
        return page;
    }

    /** Types a contact and taps Add; returns the alert's message, or null when it was added. */
    private static String addNumber(Emergency_Number_Page page, String name, String phone) {
        AlertDialog before = alert();
        ((EditText) page.findViewById(R.id.name_et)).setText(name);
        ((EditText) page.findViewById(R.id.phone_et)).setText(phone);
        page.findViewById(R.id.add_interval_btn).performClick();
        // Validation runs inside the click, so the alert, if any, is already there when this
        // checks.
        return alert() == before ? null : message();
    }

    @Test
    public void emergencyNumbersAddDeleteAndSync() throws Exception {
        openRules();
        Emergency_Number_Page page = openEmergency();
        addNumber(page, "Grandma", "5550101");
        addNumber(page, "Dad", "5550202");
        waitFor(() -> page.numbersList.getChildCount() == 2);
        // Row 1 holds the first contact added, so the contact added later appears first; deleting
        // row 1 leaves only "Dad" to be saved.
        page.numbersList.getChildAt(1).findViewById(R.id.row_icon).performClick();
        assertEquals(1, page.numbers.size());
        save(page, R.id.synchnow);
        assertEquals("{\"contactName\":\"Dad\",\"phoneNumber\":\"5550202\"}", saved("EMERGENCY_NUMBERS").getJSONArray("emergencyNumbers").get(0).toString());

        Emergency_Number_Page again = openEmergency();
        waitFor(() -> again.numbersList.getChildCount() == 1);
        assertEquals("Dad", ((TextView) again.numbersList.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        statusFollowsTheChild(again);
    }

    @Test
    public void emergencyNumberChecksGiveTheirMessages() throws Exception {
        openRules();
        Emergency_Number_Page page = openEmergency();
        // Checks run in this order: empty name, then characters not allowed in a name, then an
        // empty or non-numeric phone.
        assertEquals(str(R.string.empty_name), addNumber(page, "", "5550101"));
        assertEquals(str(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body), addNumber(page, "Gr@ndma", "5550101"));
        assertEquals(str(R.string.empty_valid_phone), addNumber(page, "Grandma", ""));
        assertEquals(str(R.string.empty_valid_phone), addNumber(page, "Grandma", "call me"));
        assertEquals(null, addNumber(page, "Grandma", "5550101"));
        // A second contact with the same phone number is refused even under another name, so only
        // one entry remains.
        assertEquals(str(R.string.contact_already_exit), addNumber(page, "Granny", "5550101"));
        assertEquals(1, page.numbers.size());
    }

    /** What Setting_Page's web row resets before it opens the screen. */
    private static WebSettings_Check_Page openWebFilter() {
        WebSettings_Check_Page.lastPageId = WebSettings_Check_Page.currentPageId = 0;
        LockSettings.dataLoaded = ParentLockState.dataLoaded = false;
        WebSettings_Check_Page page = open(WebSettings_Check_Page.class);
        // Waits until the first web tab's fragment exists and its list is loaded.
        waitFor(() -> LockSettings.instance != null && rows(LockSettings.instance).getAdapter() != null);
        return page;
    }

    @Test
    public void webFilterTabsKeepBlockedSitesAndTheWebPageLoadsItsAddress() throws Exception {
        openRules();
        openWebFilter();
        LockSettings.instance.getView().findViewById(R.id.settings_tab_add).performClick();
        ((EditText) shadowOf(alert()).getView()).setText("Games.example");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        WebSettings_Check_Page.viewPager.setCurrentItem(1);
        // As on the time-control screen, the positive button keeps tab 0 and its unsaved edit.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, WebSettings_Check_Page.viewPager.getCurrentItem());
        LockSettings.instance.getView().findViewById(R.id.settings_tab_save).performClick();
        waitFor(() -> saved("WEB_BLACKLIST").has("blacklist"));
        assertEquals("[\"games.example\"]", saved("WEB_BLACKLIST").getJSONArray("blacklist").toString());
        // Saving the blacklist leaves lockEnabled false.
        assertFalse(LockSettings.lockEnabled);

        childFetches();
        openWebFilter();
        // After the child fetches, reopening shows the stored site and hides the banner.
        assertEquals("games.example", rows(LockSettings.instance).getItemAtPosition(0));
        assertEquals(View.GONE, LockSettings.instance.getView().findViewById(R.id.settings_tab_banner).getVisibility());

        // Left on the second tab and opened again without the hub's reset (its activated-licence row):
        // an edit on the first tab still asks before a switch.
        WebSettings_Check_Page.viewPager.setCurrentItem(1);
        open(WebSettings_Check_Page.class);
        // Without the reset in openWebFilter(), the static page ids and dataLoaded flags stay as
        // the previous screen left them.
        waitFor(() -> rows(LockSettings.instance).getAdapter() != null);
        LockSettings.instance.getView().findViewById(R.id.settings_tab_add).performClick();
        ((EditText) shadowOf(alert()).getView()).setText("chat.example");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.introductory_alert_box_btn_message), alertAfter(() -> WebSettings_Check_Page.viewPager.setCurrentItem(1)));

        WEB_SETTINGS_Page web = open(WEB_SETTINGS_Page.class);
        // The address is built from the fixture's ids and the parent's e-mail, with the "@"
        // URL-encoded.
        assertEquals("https://m.family-filter.example/permanent_rule_category_settings.php?&productName=secureteen"
                + "&email=parent%40example.com&subUserId=" + parent.subUserIds[0] + "&licenseId=" + AppConfig.licenseId
                + "&deviceId=" + parent.deviceIds[0], shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void miscSettingsPageLoadsItsAddressForTheDevice() throws Exception {
        openRules();
        MISC_SETTINGS_Page page = open(MISC_SETTINGS_Page.class);
        // The same query layout as the web filter page, for the misc-settings address.
        assertEquals("https://m.parental-portal.example/call_number_settings.php?&productName=secureteen"
                + "&email=parent%40example.com&subUserId=" + parent.subUserIds[0] + "&licenseId=" + AppConfig.licenseId
                + "&deviceId=" + parent.deviceIds[0], shadowOf(page.webView).getLastLoadedUrl());
    }

    /** On one screen: an offline save keeps the edit, keep stays (result 1), discard leaves and is forgotten, saving clears it. */
    private static <T extends Activity> void guard(Class<T> screen, Consumer<T> change, int saveButton) {
        T page = open(screen);
        change.accept(page);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, save shows the connection error and keeps the edit.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(str(R.string.connection_error_message), alertAfter(() -> page.findViewById(saveButton).performClick()));
        // The network info is put back so that the saves and loads that follow work.
        shadowOf(cm).setActiveNetworkInfo(online);
        page.findViewById(R.id.back_button).performClick();
        // Back with an unsaved edit asks first; the positive choice keeps the page open and sets
        // result code 1.
        assertEquals(str(R.string.introductory_alert_box_btn_message), message());
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
        page.findViewById(R.id.back_button).performClick();
        // The negative choice discards the edit and finishes the page.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.isFinishing());

        T unchanged = open(screen);
        // A fresh copy of the screen has no pending edit, so back finishes it without asking: the
        // discarded edit was not kept.
        unchanged.findViewById(R.id.back_button).performClick();
        assertTrue(unchanged.isFinishing());

        T saving = open(screen);
        change.accept(saving);
        save(saving, saveButton);
        // After a successful save there is nothing pending, so back finishes the page at once.
        saving.findViewById(R.id.back_button).performClick();
        assertTrue(saving.isFinishing());
    }

    @Test
    public void unsavedEditsAskBeforeLeavingAndSavingClearsThem() throws Exception {
        openRules();
        childUploadsApps();
        // Tapping row 0 toggles the lock on the first app of the uploaded list.
        guard(App_Setting_Page.class, page -> appList(page).getChildAt(0).performClick(), R.id.f_synchnow);
        guard(Restrictions_PAge.class, page -> page.findViewById(R.id.text5).performClick(), R.id.synchnow);
        guard(YoutubeFilterSettingScreen.class, page -> {
            waitFor(() -> page.progressBar.getVisibility() == View.GONE);
            page.toggleButton.performClick();
        }, R.id.savechg);
        guard(LocationFilterSettingScreen.class, page -> {
            waitFor(() -> page.progressBar.getVisibility() == View.GONE);
            page.intervalField.setText("45");
        }, R.id.savechg);
        guard(Emergency_Number_Page.class, page -> {
            waitFor(() -> page.numbersList.getAdapter() != null);
            addNumber(page, "Aunt", "5550303");
        }, R.id.synchnow);
    }

    @Test
    public void editsWorkAfterALoadThatGotNoAnswer() throws Exception {
        openRules();
        // With the server stopped, the screens' loads get no answer; the toggle and the add must
        // still work on what the screens show.
        server.stop();
        YoutubeFilterSettingScreen youtube = openYoutube();
        youtube.toggleButton.performClick();
        // The toggle still flips the in-memory value, from on to "OFF".
        assertEquals("OFF", AppConfig.settingsResponse.getString("youtubeSafeSearch"));
        Emergency_Number_Page emergency = openEmergency();
        assertEquals(null, addNumber(emergency, "Grandma", "5550101"));
        assertEquals(1, emergency.numbers.size());
    }

    @Test
    public void onABasicPlanEverySaveOpensTheUpgradeScreen() throws Exception {
        openRules();
        // With basic_license set to "yes", each save button shows the basic-plan text and opens
        // the upgrade screen instead of saving.
        PreferenceStore.putString(app(), "basic_license", "yes");
        Class<?>[] screens = {App_Setting_Page.class, Restrictions_PAge.class, YoutubeFilterSettingScreen.class,
                LocationFilterSettingScreen.class, Emergency_Number_Page.class};
        int[] buttons = {R.id.f_synchnow, R.id.synchnow, R.id.savechg, R.id.savechg, R.id.synchnow};
        String[] types = {"PARENTAL_PROCESSES", "RESTRICTIONS", "YOUTUBE_SAFE_SEARCH", "LOCATION", "EMERGENCY_NUMBERS"};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass turns each Class<?> into a Class of Activity, which open() needs.
            Activity page = open(screens[i].asSubclass(Activity.class));
            TextView save = page.findViewById(buttons[i]);
            assertEquals(Html.fromHtml(str(R.string.basic_rules_button_text)).toString(), save.getText().toString());
            save.performClick();
            assertEquals(UpgradeLicenceActivity.class.getName(), nextStartedClass());
            // The click did not save: the server's record for that rule type still has
            // settingsApplied "1", so nothing is waiting for the child.
            assertEquals("1", saved(types[i]).getString("settingsApplied"));
        }
    }
}
