/*
 * Gson model for one position in the location report, filled key by key from the reply. A field
 * whose key is missing stays null, so a screen drawing a map or an address must check latitude and
 * longitude before parsing them as numbers.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Location_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One reported position. Every field is a String as received; nothing here parses
 * coordinates or times.
 */
public class Datum {

    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("accuracy")
    @Expose
    private String accuracy;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAccuracy() {
        return accuracy;
    }
}
