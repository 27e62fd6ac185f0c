/*
 * Holds one app entry as Gson maps it to and from JSON: each private field uses the key named in
 * its @SerializedName, and @Expose marks it for a Gson built to honor that annotation. The getters
 * and setters only read and assign fields, with no checks, so any field is null when its key is
 * absent.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.App_Setting_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppSetting {

    @SerializedName("appIdentifier")
    @Expose
    private String appIdentifier;
    @SerializedName("appName")
    @Expose
    private String appName;
    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;
    /**
     * Kept as the raw JSON string; nothing here checks or converts its value.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("uuid")
    @Expose
    private String uuid;

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
