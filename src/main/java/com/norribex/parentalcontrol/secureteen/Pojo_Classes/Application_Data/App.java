/*
 * Gson model for one entry of the app usage report, filled from the JSON key named on each field;
 * a field whose key is missing stays null. Usage time, launch count and last use are all strings,
 * so any parsing into numbers or dates is left to the caller.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Application_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app of the usage report. Times and counts are kept as received.
 */
public class App {

    @SerializedName("appName")
    @Expose
    private String appName;
    @SerializedName("appIdentifier")
    @Expose
    private String appIdentifier;
    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;
    @SerializedName("usageTime")
    @Expose
    private String usageTime;
    @SerializedName("launchCount")
    @Expose
    private String launchCount;
    @SerializedName("lastUsed")
    @Expose
    private String lastUsed;

    public String getAppName() {
        return appName;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUsageTime() {
        return usageTime;
    }

    public String getLaunchCount() {
        return launchCount;
    }

    public String getLastUsed() {
        return lastUsed;
    }
}
