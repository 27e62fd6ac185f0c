/*
 * Robolectric tests of the add-a-device flow that starts from the dashboard. Each test builds a
 * parent account through ParentFixture, drives the child picker or the new-child form, and then
 * reads the test server's copy of the account to check what was stored. The picker's list has a
 * prompt first and an "Add New Child" entry last, so the child at list position n is the fixture's
 * child n-1. A new device is appended to the first licence's device list, and the instructions
 * page must receive the registration code the server gave that device.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.norribex.parentalcontrol.secureteen.edit.CreateNewSubUserParentForNewDeviceActivity;
import com.norribex.parentalcontrol.secureteen.edit.Select_Child_Page;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a device from the dashboard. */
public class DashboardAddTest extends AppTest {

    /**
     * Reads the device list of the account's first licence from the test server, so assertions see
     * what the server stored rather than what a page shows.
     */
    private static JSONArray devices(AppTest t) throws Exception {
        return t.server.getAccount(ParentFixture.EMAIL).getJSONArray("licenses").getJSONObject(0).getJSONArray("devices");
    }

    @Test
    public void addDeviceForAnExistingChildOpensInstructionsWithTheServersCode() throws Exception {
        ParentFixture parent = new ParentFixture();
        parent.openDashboard();
        parent.home.findViewById(R.id.fab).performClick();
        Select_Child_Page page = openNext(Select_Child_Page.class);
        Spinner spinner = page.findViewById(R.id.device_name_spinner);
        // Four entries: the prompt, the fixture's two children and the add-child entry.
        assertEquals(4, spinner.getCount());
        assertEquals("Select Child", spinner.getItemAtPosition(0));
        assertEquals("Ben", spinner.getItemAtPosition(2));
        assertEquals("Add New Child", spinner.getItemAtPosition(3));
        // Position 2 is Ben, the fixture's second child, which is why the stored device is checked
        // against subUserIds[1].
        spinner.setSelection(2);
        waitFor(() -> true);
        page.findViewById(R.id.save_change).performClick();
        Intent instructions = assertStarted(Instructions_Check_Page.class);
        JSONArray devices = devices(this);
        // The fixture's two devices come first, so the new device is at index 2.
        assertEquals(3, devices.length());
        assertEquals(parent.subUserIds[1], devices.getJSONObject(2).getString("subUserId"));
        assertEquals(devices.getJSONObject(2).getString("registrationCode"), instructions.getStringExtra("registrationCode"));
    }

    /**
     * Reads the title of the most recent alert dialog, so each check sees the dialog raised by the
     * call just before it.
     */
    private static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void addNewChildAndDeviceChecksTheNameAndOpensInstructions() throws Exception {
        // A fixture with no children, since the new child later becomes users[0], so the dashboard
        // goes straight to the new-child form.
        new ParentFixture(0, false).openDashboard();
        CreateNewSubUserParentForNewDeviceActivity page = openNext(CreateNewSubUserParentForNewDeviceActivity.class);
        EditText name = page.findViewById(R.id.create_new_user_name_editText);
        // createSubUser is called directly with a null view, as the button's handler would call
        // it; an empty name must raise the empty-field alert.
        page.createSubUser(null);
        assertEquals(page.getString(R.string.create_new_sub_user_username_field_empty_message_title), alertTitle());
        name.setText("C@t");
        page.createSubUser(null);
        assertEquals(page.getString(R.string.create_new_sub_user_username_field_error_message_for_minimum_length_title), alertTitle());
        name.setText("Cara");
        page.createSubUser(null);
        Intent instructions = assertStarted(Instructions_Check_Page.class);
        JSONArray users = server.getAccount(ParentFixture.EMAIL).getJSONArray("licenses").getJSONObject(0).getJSONArray("users");
        assertEquals("Cara", users.getJSONObject(0).getString("userName"));
        // With no earlier devices, the new device is devices[0].
        assertEquals(devices(this).getJSONObject(0).getString("registrationCode"), instructions.getStringExtra("registrationCode"));
    }

    @Test
    public void theChildPickerAsksForAChildAndOffersANewOne() throws Exception {
        ParentFixture parent = new ParentFixture();
        parent.openDashboard();
        parent.home.findViewById(R.id.fab).performClick();
        Select_Child_Page page = openNext(Select_Child_Page.class);
        waitFor(() -> true);
        // Saving while the prompt is still selected only shows a toast asking for a child.
        page.findViewById(R.id.save_change).performClick();
        assertEquals(page.getString(R.string.please_select_child), ShadowToast.getTextOfLatestToast());
        ((Spinner) page.findViewById(R.id.device_name_spinner)).setSelection(3);
        waitFor(() -> true);
        CreateNewSubUserParentForNewDeviceActivity add = openNext(CreateNewSubUserParentForNewDeviceActivity.class);

        server.stop(); // no reply: each page says so
        ((EditText) add.findViewById(R.id.create_new_user_name_editText)).setText("Cara");
        add.createSubUser(null);
        assertMessage(add.getString(R.string.parent_device_delete_general_message));
        ((Spinner) page.findViewById(R.id.device_name_spinner)).setSelection(2);
        waitFor(() -> true);
        page.findViewById(R.id.save_change).performClick();
        assertMessage(page.getString(R.string.parent_device_delete_general_message));
    }
}
