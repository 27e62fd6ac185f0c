/*
 * Tests of the dashboard itself: the device cards it builds from the server, the page each part of
 * a card opens, the add flow it starts when there are no devices, and its message when offline.
 * Opening a card also fills AppConfig's static fields with the chosen device for later pages to
 * read, so the tests check those fields as well as the started intents.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.edit.CreateNewSubUserParentForNewDeviceActivity;
import com.norribex.parentalcontrol.secureteen.edit.Edit_Device_Main_Page;
import com.norribex.parentalcontrol.secureteen.edit.Select_Child_Page;
import com.norribex.parentalcontrol.secureteen.notification.DeviceNotifications;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The dashboard and its device cards. */
public class DashboardTest extends AppTest {

    /**
     * Returns the text of the given view inside a card.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardListsTheServersDevicesBehindTheLicenceCheck() throws Exception {
        ParentFixture parent = new ParentFixture();
        // The fixture's licence sends the dashboard to the expired-licence screen, yet the cards
        // still load behind it.
        Intent expired = parent.openDashboard();
        assertEquals(ExpiredLicenceActivityNew.class.getName(), expired.getComponent().getClassName());
        RecyclerView list = parent.home.findViewById(R.id.register_device_list);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(ParentFixture.CHILDREN[i], text(card, R.id.device_card_name));
            assertEquals(ParentFixture.LABELS[i], text(card, R.id.device_card_label));
            assertEquals("Android", text(card, R.id.device_card_platform));
        }
    }

    @Test
    public void cardsOpenTheDevicePagesWithTheirExtrasAndSelection() throws Exception {
        ParentFixture parent = new ParentFixture();
        // Part 0 stands for a tap on the card itself; the others are its three buttons, matched by
        // index with pages.
        int[] parts = {0, R.id.device_card_rules, R.id.device_card_alerts, R.id.device_card_options};
        Class<?>[] pages = {Device_Report_Page.class, Setting_Page.class, DeviceNotifications.class, Edit_Device_Main_Page.class};
        for (int p = 0; p < parts.length; p++) {
            Intent page = parent.openDevice(1, parts[p]);
            assertEquals(pages[p].getName(), page.getComponent().getClassName());
            // The "id" extra is the card's list position as a string.
            assertEquals("1", page.getStringExtra("id"));
            assertEquals(server.getDevice(parent.deviceIds[1]).getString("registrationCode"), page.getStringExtra("registrationCode"));
        }
        // Every part was opened on device 1, so after the loop AppConfig holds Ben's device.
        assertEquals(parent.deviceIds[1], AppConfig.deviceId);
        assertEquals(parent.subUserIds[1], AppConfig.subUserId);
        assertEquals("Ben", AppConfig.childDetails.get(0));
        assertEquals("Android", AppConfig.devicePlatform);
    }

    @Test
    public void withoutDevicesTheDashboardOpensTheAddFlowAndOfflineItSaysSo() throws Exception {
        new ParentFixture(0, false).openDashboard();
        assertStarted(CreateNewSubUserParentForNewDeviceActivity.class);
        // Restarts the test server before building a second account.
        stopServer();
        startServer();
        ParentFixture parent = new ParentFixture(2, false);
        // Loads twice, and the list below must still hold each name once, so a second load adds no
        // entries.
        for (int load = 0; load < 2; load++) {
            parent.openDashboard();
            assertStarted(Select_Child_Page.class);
        }
        assertEquals("[Select Child, Anna, Ben, Add New Child]", AppConfig.childNameList.toString());

        // With no active network, building Home_Page shows the connection error.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Home_Page.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error_message), message());
    }
}
