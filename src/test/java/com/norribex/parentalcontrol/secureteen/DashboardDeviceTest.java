/*
 * Tests of the pages reached from a device's dashboard card: the options page with its child-edit,
 * device-change and reinstall routes, the setup instructions, the alerts list and detail, and the
 * setup steps of a pending device. ParentFixture.openDevice returns the intent that a part of the
 * card started; open() checks its target and builds that page from it, so each page sees the same
 * extras the dashboard sent. Expected registration codes always come from the test server. The
 * last test moves the steps page with local broadcasts carrying a step number.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norribex.parentalcontrol.secureteen.edit.Device_Detail_Page;
import com.norribex.parentalcontrol.secureteen.edit.Edit_Child_Detail_Activity;
import com.norribex.parentalcontrol.secureteen.edit.Edit_Device_Main_Page;
import com.norribex.parentalcontrol.secureteen.notification.DeviceNotifications;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.notification.Notification_Detail_Page;
import com.norribex.parentalcontrol.secureteen.service.ServerNotifyTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A device's pages reached from its dashboard card. */
public class DashboardDeviceTest extends AppTest {

    /**
     * Checks that the intent targets the given page before building it, so a wrong route fails
     * here rather than later on a cast or a missing extra.
     */
    private static <T extends android.app.Activity> T open(Class<T> page, Intent intent) {
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Returns the registration code the server holds for the fixture's device i.
     */
    private String code(ParentFixture parent, int i) throws Exception {
        return server.getDevice(parent.deviceIds[i]).getString("registrationCode");
    }

    @Test
    public void deviceOptionsOpenChildEditAndDeviceChangeWithTheCode() throws Exception {
        ParentFixture parent = new ParentFixture();
        // openDevice(1, ...) uses Ben's device, opened through the options part of its card.
        Edit_Device_Main_Page options = open(Edit_Device_Main_Page.class, parent.openDevice(1, R.id.device_card_options));
        options.findViewById(R.id.change_child_rl).performClick();
        Intent edit = assertStarted(Edit_Child_Detail_Activity.class);
        assertEquals(code(parent, 1), edit.getStringExtra("registrationCode"));
        // Still on the same options page; the change-child intent has already been checked.
        options.findViewById(R.id.change_device_rl).performClick();
        assertStarted(Device_Detail_Page.class);
        // Building the edit page and pressing back must bring the options page up again, which
        // openNext then picks up.
        Edit_Child_Detail_Activity child = open(Edit_Child_Detail_Activity.class, edit);
        child.onBackPressed();
        options = openNext(Edit_Device_Main_Page.class);
        // Reinstalling passes the device's existing code, the same one the server holds.
        options.findViewById(R.id.reinstall_chile_app_device_rl).performClick();
        assertEquals(code(parent, 1), nextStarted().getStringExtra("registrationCode"));
    }

    @Test
    public void instructionsShowTheRegistrationCodeAndGoBackHome() throws Exception {
        ParentFixture parent = new ParentFixture();
        Edit_Device_Main_Page options = open(Edit_Device_Main_Page.class, parent.openDevice(0, R.id.device_card_options));
        options.findViewById(R.id.reinstall_chile_app_device_rl).performClick();
        Instructions_Check_Page page = openNext(Instructions_Check_Page.class);
        ViewPager pager = page.findViewById(R.id.viewpager);
        // Two pages, one for each platform tab checked below.
        assertEquals(2, pager.getAdapter().getCount());
        // The pager adds its page views after setup, so the test waits for the first one before
        // reading its text.
        waitFor(() -> pager.getChildCount() > 0);
        String text = ((TextView) pager.getChildAt(0).findViewById(R.id.instructions_text)).getText().toString();
        assertTrue(text, text.contains(code(parent, 0)));
        // The tab strip shows the pages' titles; a tap on a tab selects its page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Android", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("iPhone", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        page.findViewById(R.id.back_button).performClick();
        assertStarted(Home_Page.class);
    }

    @Test
    public void editChildUpdatesTheServerAndTheDashboard() throws Exception {
        ParentFixture parent = new ParentFixture();
        // Opens Anna's device, so the edit page starts on her profile.
        open(Edit_Device_Main_Page.class, parent.openDevice(0, R.id.device_card_options)).findViewById(R.id.change_child_rl).performClick();
        Edit_Child_Detail_Activity edit = openNext(Edit_Child_Detail_Activity.class);
        EditText name = edit.findViewById(R.id.create_new_user_name_editText);
        Spinner gender = edit.findViewById(R.id.gender_spinner);
        // The fields start from the fixture's values: Anna, Female and 2012.
        assertEquals("Anna", name.getText().toString());
        assertEquals("Female", gender.getSelectedItem());
        Spinner dob = edit.findViewById(R.id.dob_spinner);
        assertEquals("2012", dob.getSelectedItem());
        name.setText("Annie");
        // Gender position 1 is stored as "male" and dob position 35 as 2014.
        gender.setSelection(1);
        dob.setSelection(35);
        edit.createSubUser(null);
        assertMessage(edit.getString(R.string.edit_child_name_success));
        // The confirmation dialog is held here and clicked only after the stored profile has been
        // checked.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        JSONObject user = server.getAccount(ParentFixture.EMAIL).getJSONArray("licenses").getJSONObject(0).getJSONArray("users").getJSONObject(0);
        assertEquals("Annie", user.getString("userName"));
        assertEquals("male", user.getString("gender"));
        assertEquals(2014, user.getInt("dob"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(Home_Page.class);
        // Reopening the dashboard reloads the cards, which must now show the new name.
        parent.openDashboard();
        RecyclerView list = parent.home.findViewById(R.id.register_device_list);
        assertEquals("Annie", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.device_card_name)).getText().toString());
    }

    @Test
    public void notificationsListTheServersAlertsAndOpenTheirPage() throws Exception {
        ParentFixture parent = new ParentFixture();
        // run() is called directly, so the report finishes on this thread before the server is
        // read; it records one alert for the first device.
        new ServerNotifyTask(RuntimeEnvironment.getApplication(), "Settings", "com.android.settings", "Disable attempt").run();
        String url = server.getNotifications(parent.deviceIds[0]).get(0).getString("notiUrl");
        DeviceNotifications page = open(DeviceNotifications.class, parent.openDevice(0, R.id.device_card_alerts));
        assertEquals("Anna", ((TextView) page.findViewById(R.id.title)).getText().toString());
        RecyclerView list = page.findViewById(R.id.register_device_list);
        // The list fills after a server reply, so the test waits for an adapter and exactly one
        // row.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1));
        assertEquals("Disable attempt", ((TextView) list.getChildAt(0).findViewById(R.id.row_detail)).getText().toString());
        list.getChildAt(0).performClick();
        Notification_Detail_Page detail = openNext(Notification_Detail_Page.class);
        WebView web = detail.findViewById(R.id.webview);
        // The detail page loads the alert's own address with the language parameter appended.
        assertEquals(url + "&ln=en", shadowOf(web).getLastLoadedUrl());
        web = Robolectric.buildActivity(Notification_Detail_Page.class).setup().get().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/faq?ln=en")); // no notiUrl: the default page
    }

    /**
     * Sends the step as the int extra "message" on the action the steps page receives, then waits
     * once so the receiver runs before the next assertion.
     */
    private static void push(int step) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("instructions-push-receiver").putExtra("message", step));
        waitFor(() -> true);
    }

    @Test
    public void aPendingDevicesCardOpensTheSetupStepsWhichFollowThePushes() throws Exception {
        ParentFixture parent = new ParentFixture();
        // Adds a third device for the first child straight through the server, so it exists
        // without having been set up.
        ServerClient.postRequest(RuntimeEnvironment.getApplication(), server.getBaseUrl() + "/secure/add/device/new?userName=" + ParentFixture.EMAIL,
                new JSONObject().put("licenseKey", parent.licenseKey).put("device", new JSONObject().put("subUserId", parent.subUserIds[0])).toString());
        // Part 0 is the card itself; for this device it leads to Instructions_Screen with state
        // code "0".
        Intent intent = parent.openDevice(2, 0);
        assertEquals("0", intent.getStringExtra("stateCode"));
        Instructions_Screen steps = open(Instructions_Screen.class, intent);
        assertEquals(steps.getString(R.string.instr_title_text_0), ((TextView) steps.findViewById(R.id.instr_title_text)).getText().toString());
        ViewFlipper flipper = steps.findViewById(R.id.breadcrumb_vf);
        // Breadcrumb trace: starting at 0, a push of 3 leaves it at 0, then 2 moves it to 1, then
        // 3 moves it to 2, and a push of 1 followed by Next shows 1.
        push(3);
        assertEquals(0, flipper.getDisplayedChild());
        push(2);
        assertEquals(1, flipper.getDisplayedChild());
        push(3);
        assertEquals(2, flipper.getDisplayedChild());
        push(1);
        steps.findViewById(R.id.advance_rule_next).performClick();
        assertEquals(1, flipper.getDisplayedChild());
    }
}
