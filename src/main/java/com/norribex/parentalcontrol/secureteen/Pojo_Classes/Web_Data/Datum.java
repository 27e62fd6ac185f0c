/*
 * Gson model of one entry of the web history report. All five fields are strings copied from the
 * reply and are null when their key is missing. Nothing here adds a scheme to url, parses
 * timestamp or compares status, so callers do that themselves.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One visited address. url comes without a scheme; status is ALLOWED or BLOCKED as
 * received.
 */
public class Datum {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
