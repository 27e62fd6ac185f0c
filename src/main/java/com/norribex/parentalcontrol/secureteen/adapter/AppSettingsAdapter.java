/*
 * Shows each app of an AppSettingPojo as a row with a lock or unlock icon, and flips its status on
 * a tap. The entries are edited in place, and the pojo sits in a static field, so getSettings
 * hands back the same object with every change in it.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.App_Setting_Page;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.App_Setting_Data.AppSetting;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.App_Setting_Data.AppSettingPojo;
import com.norribex.parentalcontrol.secureteen.R;

/**
 * The child's apps with their ALLOWED/BLOCKED status. A tap flips the status in the settings
 * object that App_Setting_Page saves (getSettings) and marks the page as changed.
 */
public class AppSettingsAdapter extends RowAdapter<AppSetting> {
    /**
     * Holds the pojo of the last adapter built; the rows are that object's own entries.
     */
    private static AppSettingPojo settings;

    public AppSettingsAdapter(Context context, AppSettingPojo appSettings) {
        super(context, appSettings == null ? null : appSettings.getAppSettings());
        settings = appSettings;
    }

    public static AppSettingPojo getSettings() {
        return settings;
    }

    /**
     * Case-insensitive. A null or any other status counts as allowed, and a tap then sets BLOCKED.
     */
    static boolean blocked(AppSetting app) {
        return "BLOCKED".equalsIgnoreCase(app.getStatus());
    }

    @Override
    void bind(Holder holder, AppSetting app) {
        holder.set(app.getAppName(), app.getAppIdentifier(), null);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(blocked(app) ? R.drawable.locked : R.drawable.unlocked);
    }

    @Override
    void onRowClick(AppSetting app) {
        app.setStatus(blocked(app) ? "ALLOWED" : "BLOCKED");
        // Rebinds only the tapped row, so its icon changes.
        notifyItemChanged(rows.indexOf(app));
        App_Setting_Page.refreshTopBarColor();
    }
}
