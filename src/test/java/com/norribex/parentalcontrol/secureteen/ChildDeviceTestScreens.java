package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.admin.DeviceAdminRightshandler;
import com.norribex.parentalcontrol.secureteen.registration.CallParrentActivity;
import com.norribex.parentalcontrol.secureteen.service.TaskProtector;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** The block screens the services open (J69-J71) and the call-parent screen (J72). */
public class ChildDeviceTestScreens extends ChildDeviceTestBase {

    private <T extends android.app.Activity> T open(Class<T> screen) {
        Intent started = shadowOf(c).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private DummyActivity blockGame() {
        applyRules("PARENTAL_PROCESSES", BLOCK_GAME);
        TaskProtector.check(c, GAME, "Main");
        return open(DummyActivity.class);
    }

    private OptionsDisableActivity dateGuard() {
        grantAccess();
        TaskProtector.lastBlockedAppName = "";
        TaskProtector.check(c, "com.android.settings", "DateTimeSettings");
        return open(OptionsDisableActivity.class);
    }

    private boolean notified(String message) {
        for (JSONObject note : server.getNotifications(deviceId)) {
            if (note.optString("message").equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void blockedAppIsAllowedWithThePasswordTheServerChecks() {
        DummyActivity screen = blockGame();
        assertEquals(c.getString(R.string.app_block_activity_category_text, "Game"), ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen.onAddToAllowedListBtnClick(null);
        typeInDialog(PASSWORD, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> "Successfully Allowed".equals(alert())));
        assertEquals("Game", TaskProtector.lastBlockedAppName);
        assertEquals("", TaskProtector.check(c, GAME, "Main"));
    }

    @Test
    public void lockScreenOpensOnAnAdminDisableRequestAndUnlocksWithThePassword() {
        PreferenceStore.savePassword(c, PASSWORD);
        new DeviceAdminRightshandler().onDisableRequested(c, new Intent());
        AdminBlockScreen screen = open(AdminBlockScreen.class);
        assertEquals("AdminBlockScreen", TaskProtector.check(c, GAME, "Main"));
        ((EditText) screen.findViewById(R.id.device_lock_password_textfield)).setText(PASSWORD);
        screen.onClose(null);
        assertFalse(AppConfig.isLocked);
        assertEquals(c.getString(R.string.admin_lock_screen_warning_popup_title_label), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void tamperGuardReportsTheAttemptAndOpensDateSettingsForThePassword() {
        OptionsDisableActivity screen = dateGuard();
        assertTrue(waitFor(() -> notified("Attempt to change Date and  Time :")));
        screen.onAddToAllowedListBtnClick(null);
        typeInDialog(PASSWORD, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> notified("Attempt to change Date and  Time :  password succeeded")));
        assertEquals("android.settings.DATE_SETTINGS", shadowOf(c).getNextStartedActivity().getAction());
    }

    @Test
    public void callParentListsTheEmergencyNumbersAndCallsTheOneTapped() {
        applyRules("EMERGENCY_NUMBERS", "{\"emergencyNumbers\":[{\"contactName\":\"Mom\",\"phoneNumber\":\"5551234\"},"
                + "{\"contactName\":\"Dad\",\"phoneNumber\":\"5559876\"}]}");
        PreferenceStore.saveFeatureCodes(c, new String[] {"EMERGENCY_NUMBERS"});
        blockGame().onCallBtnClick(null);
        CallParrentActivity screen = open(CallParrentActivity.class);
        ListView list = screen.findViewById(R.id.device_already_register_list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5559876", call.getDataString());
        assertEquals("Phone", TaskProtector.lastBlockedAppName);
    }

    @Test
    public void blockScreensCheckThePassword() {
        DummyActivity app = blockGame();
        checkPasswords(password -> {
            app.onAddToAllowedListBtnClick(null);
            typeInDialog(password, DialogInterface.BUTTON_POSITIVE);
        });
        assertEquals("Successfully Allowed", alert());

        PreferenceStore.savePassword(c, "");
        OptionsDisableActivity guard = dateGuard();
        checkPasswords(password -> {
            guard.onAddToAllowedListBtnClick(null);
            typeInDialog(password, DialogInterface.BUTTON_NEGATIVE);
        });
        assertEquals("android.settings.DATE_SETTINGS", shadowOf(c).getNextStartedActivity().getAction());

        PreferenceStore.savePassword(c, "");
        // The lock screen also takes a PIN: the first six characters of the home-net data.
        PreferenceStore.putString(c, "home_net_data", "246810-home");
        new DeviceAdminRightshandler().onDisableRequested(c, new Intent());
        AdminBlockScreen lock = open(AdminBlockScreen.class);
        EditText field = lock.findViewById(R.id.device_lock_password_textfield);
        checkPasswords(password -> {
            field.setText(password);
            lock.onClose(null);
        });
        assertFalse(AppConfig.isLocked);
        AppConfig.isLocked = true;
        field.setText("246810");
        lock.onClose(null);
        assertFalse(AppConfig.isLocked);
    }
}
