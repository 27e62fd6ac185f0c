/*
 * Tests of the child-profile form, the name-and-device page and the remap search. Each page is
 * built with Robolectric.buildActivity and run against ParentFixture's account on the test server.
 * Results are read back from the server's copy of the first licence and, for the search, from the
 * static AppConfig.searchResult that the page fills in.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.norribex.parentalcontrol.secureteen.edit.Child_Detail_Page;
import com.norribex.parentalcontrol.secureteen.edit.CreateNewSubUserParentActivity;
import com.norribex.parentalcontrol.secureteen.edit.Select_Device_Page;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The screens without a launcher in the sources, opened on the dashboard's state. */
public class DashboardChildTest extends AppTest {

    /**
     * Returns the fixture account's first licence as the test server holds it.
     */
    private JSONObject licence() throws Exception {
        return server.getAccount(ParentFixture.EMAIL).getJSONArray("licenses").getJSONObject(0);
    }

    @Test
    public void createChildProfileAddsTheChildAndGoesHome() throws Exception {
        new ParentFixture().openDashboard();
        CreateNewSubUserParentActivity page = Robolectric.buildActivity(CreateNewSubUserParentActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.create_new_user_name_editText)).setText("Cara");
        // A name alone is not enough: the form first asks for a gender.
        page.findViewById(R.id.search_noe).performClick();
        assertMessage(page.getString(R.string.create_new_sub_user_username_field_select_gender));
        ((Spinner) page.findViewById(R.id.gender_spinner)).setSelection(2);
        ((Spinner) page.findViewById(R.id.dob_spinner)).setSelection(31);
        page.findViewById(R.id.search_noe).performClick();
        assertMessage(page.getString(R.string.childuser_created_success));
        // The fixture already has two children, so the new child is stored at index 2.
        JSONObject cara = licence().getJSONArray("users").getJSONObject(2);
        assertEquals("Cara", cara.getString("userName"));
        assertEquals(2010, cara.getInt("dob"));
        assertTrue(ShadowLog.getLogsForTag("analytics").stream().noneMatch(log -> log.msg.contains("Cara"))); // no child's name
        // The success dialog's positive button is what leads home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(Home_Page.class);

        server.stop(); // no reply: the screen says so
        // A fresh page is built because the first one has already gone home.
        page = Robolectric.buildActivity(CreateNewSubUserParentActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.create_new_user_name_editText)).setText("Dan");
        ((Spinner) page.findViewById(R.id.gender_spinner)).setSelection(1);
        ((Spinner) page.findViewById(R.id.dob_spinner)).setSelection(31);
        page.findViewById(R.id.search_noe).performClick();
        assertMessage("Something went wrong. Please try again.");
    }

    @Test
    public void nameAndAddADeviceForTheChosenChild() throws Exception {
        ParentFixture parent = new ParentFixture();
        parent.openDashboard();
        parent.home.findViewById(R.id.fab).performClick();
        // Takes the intent the add button started; this test then builds Select_Device_Page
        // itself.
        nextStarted();
        Select_Device_Page page = Robolectric.buildActivity(Select_Device_Page.class).setup().get();
        EditText name = page.findViewById(R.id.device_name);
        name.setText("ab");
        // "ab" has two characters, one short of the minimum of 3 that is formatted into the
        // expected message.
        page.findViewById(R.id.save_change).performClick();
        assertMessage(page.getString(R.string.device_register_invalid_device_name_error_message_for_minimum_length, 3));
        name.setText("Ben laptop");
        Spinner children = page.findViewById(R.id.device_child_spinner);
        // The spinner's last entry is for a new child and opens Child_Detail_Page.
        children.setSelection(children.getCount() - 1);
        assertStarted(Child_Detail_Page.class);
        // Position 2 is Ben, the second child, hence subUserIds[1] below.
        children.setSelection(2);
        waitFor(() -> true);
        page.findViewById(R.id.save_change).performClick();
        Intent instructions = assertStarted(Instructions_Check_Page.class);
        JSONArray devices = licence().getJSONArray("devices");
        assertEquals("Ben laptop", devices.getJSONObject(2).getString("deviceLabel"));
        assertEquals(parent.subUserIds[1], devices.getJSONObject(2).getString("subUserId"));
        assertEquals(devices.getJSONObject(2).getString("registrationCode"), instructions.getStringExtra("registrationCode"));
    }

    @Test
    public void remapSearchAsksTheServer() throws Exception {
        // Only the account is needed here; the dashboard is not opened.
        new ParentFixture();
        Child_Detail_Page page = Robolectric.buildActivity(Child_Detail_Page.class).setup().get();
        page.findViewById(R.id.search_noe).performClick();
        // The search result arrives later, so the test waits until AppConfig.searchResult holds a
        // code.
        waitFor(() -> AppConfig.searchResult != null && AppConfig.searchResult.has("code"));
        assertEquals("100", AppConfig.searchResult.optString("code"));
    }
}
