/*
 * Creates server-side data for dashboard tests by posting sign-up, sign-in, child creation and
 * device mapping through ServerClient. It then copies the last sign-in reply into preferences and
 * into static AppConfig and RegistrationState fields. openDashboard builds Home_Page and stores it
 * in home; openDevice needs it and calls openDashboard itself while home is null. Both return
 * intents taken off Robolectric's started-activity queue, so later reads of that queue see only
 * what happened afterwards.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * For AppTest subclasses: a parent account with two children, each with one child device mapped,
 * made on the backend replacement through the app's own request builders; the parent signed in as
 * SignUPINActivity's sign-in success stores it; a device opened from the dashboard's cards.
 * Device i (0 = Anna's phone, 1 = Ben's tablet) is the dashboard's card i. Device 0 is this phone:
 * its unique id (AppConfig.getDeviceUniqueId) is UNIQUE_IDS[0], so child-side code a test runs
 * (log uploads, alerts) reports for Anna's phone.
 */
public class ParentFixture {
    public static final String EMAIL = "parent@example.com", PASSWORD = "secret12";
    public static final String[] CHILDREN = {"Anna", "Ben"}, GENDERS = {"Female", "Male"};
    public static final String[] LABELS = {"Anna phone", "Ben tablet"}, UNIQUE_IDS = {"child-phone-1", "child-phone-2"};

    public final String licenseKey;
    /**
     * Filled by index as children are created; for an unmapped child, deviceIds and mappingIds
     * stay null.
     */
    public final String[] deviceIds = new String[2], mappingIds = new String[2], subUserIds = new String[2];
    public Home_Page home;

    /** Signs up, adds the two children and maps their devices, then signs in. */
    public ParentFixture() throws Exception {
        this(2, true);
    }

    /** As above with the first n children, and their devices only if mapped. */
    public ParentFixture(int children, boolean mapped) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Stored before the mapping loop, which reads AppConfig.getDeviceUniqueId for device 0.
        PreferenceStore.putString(c, "device_unique_id", UNIQUE_IDS[0]);
        String url = AppConfig.getServerUrl(c);
        ServerClient.postJson(c, url + "/secure/user/signup",
                AppHistoryReporter.signUp(c, "Parent", EMAIL, "5551234", PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0"));
        // This first sign-in only supplies the licence key; the stored state comes from a second
        // sign-in made after the children and mappings exist.
        JSONObject reply = ServerClient.postJson(c, url + "/secure/user/signin",
                AppHistoryReporter.signIn(c, EMAIL, PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0"));
        licenseKey = reply.getJSONArray("licenses").getJSONObject(0).getString("licenseKey");
        for (int i = 0; i < children; i++) {
            JSONObject user = ServerClient.post(c, url + "/secure/subuser/create",
                    AppHistoryReporter.buildCreateUserRequest(c, licenseKey, CHILDREN[i], "", "2012", GENDERS[i], "", "false"))
                    .getJSONObject("user");
            subUserIds[i] = user.getString("subUserId");
            // Unmapped children get a sub-user only.
            if (!mapped) {
                continue;
            }
            // Set as the device-naming flow would leave them before mapping; deviceLabel is
            // cleared after the loop so later screens do not inherit the last label.
            RegistrationState.selectedLicenseKey = licenseKey;
            RegistrationState.deviceLabel = LABELS[i];
            // Device 0 is mapped with this phone's id and device 1 with the fixed UNIQUE_IDS[1].
            JSONObject map = ServerClient.post(c, url + "/secure/map/device/new",
                    AppHistoryReporter.buildMappingJson(c, i == 0 ? AppConfig.getDeviceUniqueId(c) : UNIQUE_IDS[i], user.getString("userKey"), "android", "Pixel", LABELS[i]));
            deviceIds[i] = map.getString("deviceId");
            mappingIds[i] = map.getString("mappingId");
        }
        RegistrationState.deviceLabel = "";
        signIn(c, ServerClient.postJson(c, url + "/secure/user/signin",
                AppHistoryReporter.signIn(c, EMAIL, PASSWORD, "careteen", "android", "parent-phone", "DROID-1.251.0")));
    }

    /** What SignUPINActivity's sign-in success path stores before it opens Home_Page. */
    private static void signIn(Context c, JSONObject reply) throws Exception {
        RegistrationState.registeredEmail = EMAIL;
        RegistrationState.registeredPassword = PASSWORD;
        PreferenceStore.setLoggedInStatus(c, true);
        PreferenceStore.savePassword(c, PASSWORD);
        PreferenceStore.setAccountActive(c, true);
        PreferenceStore.saveUserName(c, EMAIL);
        AppConfig.userInfo = reply;
        AppConfig.userEmail = EMAIL;
        RegistrationState.licenseList = reply.getJSONArray("licenses");
        // The first licence in the reply decides the stored licence type and id.
        PreferenceStore.saveLicenseType(c, RegistrationState.licenseList.getJSONObject(0).getString("licenseType"));
        AppConfig.licenseId = RegistrationState.licenseList.getJSONObject(0).getString("licenseId");
        PreferenceStore.saveLicenseId(c, AppConfig.licenseId);
    }

    /**
     * Opens Home_Page and waits for its device list. Its licence check starts ExpiredLicenceActivityNew
     * (the replacement lists licences EXPIRED); that start is taken off the queue and returned. It checks
     * twice: the first check's start is dropped too unless the add flow's start (no devices) lies on it.
     */
    public Intent openDashboard() {
        home = Robolectric.buildActivity(Home_Page.class).setup().get();
        RecyclerView list = home.findViewById(R.id.register_device_list);
        // Ready once the adapter is set and either rows are laid out or the list is empty; an
        // empty list never lays out a child.
        AppTest.waitFor(() -> list.getAdapter() != null && (list.getChildCount() > 0 || list.getAdapter().getItemCount() == 0));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The first start is the licence check's ExpiredLicenceActivityNew.
        Intent expired = app.getNextStartedActivity();
        // peek leaves the queue intact: a second expired start is removed, while any other start,
        // such as the add flow, stays for the caller.
        if (ExpiredLicenceActivityNew.class.getName().equals(AppTest.className(app.peekNextStartedActivity()))) {
            app.getNextStartedActivity();
        }
        return expired;
    }

    /**
     * Taps a part of device i's card on the dashboard (R.id.device_card_reports, _rules, _alerts,
     * _options, or 0 for the card itself) and returns the page it started.
     */
    public Intent openDevice(int i, int part) {
        // Opening the dashboard here drops its expired-licence intent.
        if (home == null) {
            openDashboard();
        }
        RecyclerView list = home.findViewById(R.id.register_device_list);
        // A RecyclerView binds holders only near the visible range, so the list scrolls first and
        // waits until position i has a holder.
        list.scrollToPosition(i);
        AppTest.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        android.view.View card = list.findViewHolderForAdapterPosition(i).itemView;
        (part == 0 ? card : card.findViewById(part)).performClick();
        // Removes the click's started page from the queue and returns it; null if the click
        // started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
