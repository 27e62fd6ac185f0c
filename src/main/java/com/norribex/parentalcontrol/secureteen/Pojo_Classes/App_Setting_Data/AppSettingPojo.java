/*
 * Wraps a JSON list of AppSetting entries together with a settings-applied flag, mapped by Gson
 * through the key on each field.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.App_Setting_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppSettingPojo {

    @SerializedName("appSettings")
    @Expose
    private List<AppSetting> appSettings = null;
    /**
     * Defaults to "-1"; the implicit no-arg constructor lets Gson run this initializer, so the
     * value stays "-1" when the JSON has no settingsApplied key.
     */
    @SerializedName("settingsApplied")
    @Expose
    private String settingsApplied ="-1";

    public List<AppSetting> getAppSettings() {
        return appSettings;
    }

    public String getSettingsApplied() {
        return settingsApplied;
    }

    public void setAppSettings(List<AppSetting> appSettings) {
        this.appSettings = appSettings;
    }

    public void setSettingsApplied(String settingsApplied) {
        this.settingsApplied = settingsApplied;
    }
}
