/*
 * Builds dashboard cards from the first licence of an Example response and sends each tap to a
 * page for that device. Binding finds the device's child user by sub-user id for the card's name
 * and avatar. It also refreshes the home page's help icon from the stored plan. Every tap first
 * runs select, which copies the device and child fields into the static AppConfig. It then starts
 * the page with string extras: the card index, the avatar index, the registration code and the
 * config state.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.Device_Report_Page;
import com.norribex.parentalcontrol.secureteen.Home_Page;
import com.norribex.parentalcontrol.secureteen.Instructions_Screen;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Device;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Example;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.License;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.User;
import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.Setting_Page;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.edit.Edit_Device_Main_Page;
import com.norribex.parentalcontrol.secureteen.notification.DeviceNotifications;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dashboard cards, one per device of the first licence (the index the device pages read as "id").
 * Before a card opens a device page it makes that device the selected one in AppConfig. A device
 * whose child app has not been set up yet opens the setup steps instead of its reports.
 */
public class DeviceListAdapter2 extends RecyclerView.Adapter<DeviceListAdapter2.Holder> {
    /**
     * Avatar sets of three. Gender picks the set and position % 3 picks the image, so the fourth
     * card (position 3) reuses the first image.
     */
    private static final int[] BOYS = {R.drawable.boy_1, R.drawable.boy_2, R.drawable.boy_3};
    private static final int[] GIRLS = {R.drawable.girl_1, R.drawable.girl_2, R.drawable.girl_3};
    private final Context context;
    /**
     * Stays null when there is no licence, but devices is then empty, so userOf and select are
     * never reached.
     */
    private License license;
    private final List<Device> devices = new ArrayList<>();

    public DeviceListAdapter2(Context context, Example deviceList) {
        this.context = context;
        if (deviceList != null && deviceList.getLicenses() != null && !deviceList.getLicenses().isEmpty()) {
            license = deviceList.getLicenses().get(0);
            if (license.getDevices() != null) {
                devices.addAll(license.getDevices());
            }
        }
    }

    /**
     * Compares sub-user ids through String.valueOf. If several users match, the last one wins;
     * null means no user matched.
     */
    private User userOf(Device device) {
        User match = null;
        if (license.getUsers() != null) {
            for (User user : license.getUsers()) {
                if (String.valueOf(user.getSubUserId()).equals(String.valueOf(device.getSubUserId()))) {
                    match = user;
                }
            }
        }
        return match;
    }

    /**
     * A null or zero config state counts as not yet set up; any other value counts as configured.
     */
    private static boolean pending(Device device) {
        return device.getChildDeviceConfigState() == null || device.getChildDeviceConfigState() == 0;
    }

    /**
     * Makes the device at position the one every device page works on.
     */
    private void select(int position) {
        Device device = devices.get(position);
        User user = userOf(device);
        // A null platform or web app is stored as an empty string. Build version and install date
        // are copied as they are.
        String platform = device.getPlatform() == null ? "" : device.getPlatform();
        AppConfig.deviceId = String.valueOf(device.getDeviceId());
        AppConfig.devicePlatform = platform;
        AppConfig.webApp = device.getWebApp() == null ? "" : device.getWebApp();
        AppConfig.buildVersion = device.getBuildVersion();
        AppConfig.installedOn = device.getInstalledOn();
        AppConfig.monitoringApp = device.getIsMonitoring() ? "yes" : "no";
        // The basic report screens show what the child app sends; without it the hub explains
        // the advanced options instead.
        AppConfig.advanceMode = device.getIsMonitoring() ? "false" : "true";
        AppConfig.subUserId = String.valueOf(device.getSubUserId());
        // The session token is re-read on each selection, so device pages get the current one.
        AppConfig.sessionId = PreferenceStore.getSessionToken(context);
        // Reset on every selection, so a device with no matching user leaves empty details and
        // gender index "0", not the previous child's.
        AppConfig.childDetails = new ArrayList<>();
        AppConfig.childGender = "0";
        if (user != null) {
            AppConfig.childDetails.add(user.getUserName());
            AppConfig.childDetails.add(user.getGender());
            AppConfig.childDetails.add(String.valueOf(user.getDob()));
            // The edit screen's gender spinner shows this position of gender_list.
            for (int i = 0; i < genders().size(); i++) {
                // Matches case-insensitively and the last match wins. A match at index 1 gives
                // "1"; no match keeps "0".
                if (genders().get(i).equalsIgnoreCase(user.getGender())) {
                    AppConfig.childGender = String.valueOf(i);
                }
            }
        }
        DebugLog.log("[Home_List_Adapter] selected device " + AppConfig.deviceId + " sub-user " + AppConfig.subUserId);
    }

    private List<String> genders() {
        return Arrays.asList(context.getResources().getStringArray(R.array.gender_list));
    }

    private void open(int position, Class<?> page) {
        // Runs before the intent is built, so AppConfig already describes this device when the
        // page starts.
        select(position);
        Intent intent = new Intent(context, page);
        // The card's index into the licence's devices: the third card sends "2".
        intent.putExtra("id", String.valueOf(position));
        // The avatar index: position 4 sends "1", the same image its card shows.
        intent.putExtra("position", String.valueOf(position % 3));
        intent.putExtra("registrationCode", devices.get(position).getRegistrationCode());
        Integer state = devices.get(position).getChildDeviceConfigState();
        // A null config state is sent as "0", the same as a pending device.
        intent.putExtra("stateCode", String.valueOf(state == null ? 0 : state));
        AppConfig.isHomeVisible = false;
        context.startActivity(intent);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Runs on every bind, so the home icon follows the stored plan whenever a card is shown.
        // Plan names are compared case-insensitively.
        String plan = PreferenceStore.getLicensePlan(context);
        // The plain help icon replaces the upgrade icon on a paid plan that has not expired.
        Home_Page.helpButtonEnabled = (plan.equalsIgnoreCase("PREMIUM") || plan.equalsIgnoreCase("PREMIUM Plus"))
                && !AppConfig.licenseStatus.equalsIgnoreCase("EXPIRED");
        Home_Page.changeFaqIconStatus2();

        Device device = devices.get(position);
        User user = userOf(device);
        // Without a matching user, the title falls back to the device label.
        holder.name.setText(user == null ? device.getDeviceLabel() : user.getUserName());
        holder.label.setText(device.getDeviceLabel());
        holder.platform.setText(device.getPlatform());
        // Only the exact text "IPhone" gets the Apple icon; any other platform, or null, gets the
        // Android one.
        holder.platform.setCompoundDrawablesWithIntrinsicBounds("IPhone".equals(device.getPlatform()) ? R.drawable.apple_icon : R.drawable.android_icon, 0, 0, 0);
        // Only an exact "male" picks the boy set; a missing user or any other gender gets girl
        // images.
        boolean boy = user != null && "male".equals(user.getGender());
        holder.avatar.setImageResource((boy ? BOYS : GIRLS)[position % 3]);
        Integer count = device.getNotificationsCount();
        holder.badge.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
        holder.badge.setText(String.valueOf(count));
        final boolean pending = pending(device);
        holder.pending.setVisibility(pending ? View.VISIBLE : View.GONE);

        // One listener serves all of the card's views and tells them apart by identity. The card
        // body and the reports link fall through to the last branch.
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the position at click time, not the bound one, because cards can move
                // after binding. NO_POSITION means the card has no current place, for example
                // after removal, so the tap is ignored.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                if (v == holder.rules) {
                    open(at, Setting_Page.class);
                } else if (v == holder.alerts || v == holder.badge) {
                    open(at, DeviceNotifications.class);
                } else if (v == holder.options) {
                    open(at, Edit_Device_Main_Page.class);
                } else {
                    open(at, pending ? Instructions_Screen.class : Device_Report_Page.class);
                }
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.reports.setOnClickListener(click);
        holder.rules.setOnClickListener(click);
        holder.alerts.setOnClickListener(click);
        holder.badge.setOnClickListener(click);
        holder.options.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Views are looked up once per inflated card. The casts assume device_card_item holds these
     * ids with these view types.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name, label, platform, badge, pending, reports, rules, alerts, options;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.device_card_avatar);
            name = (TextView) view.findViewById(R.id.device_card_name);
            label = (TextView) view.findViewById(R.id.device_card_label);
            platform = (TextView) view.findViewById(R.id.device_card_platform);
            badge = (TextView) view.findViewById(R.id.device_card_badge);
            pending = (TextView) view.findViewById(R.id.device_card_pending);
            reports = (TextView) view.findViewById(R.id.device_card_reports);
            rules = (TextView) view.findViewById(R.id.device_card_rules);
            alerts = (TextView) view.findViewById(R.id.device_card_alerts);
            options = (TextView) view.findViewById(R.id.device_card_options);
        }
    }
}
