/*
 * Gson model of one message in the SMS report. SMS_Data filters these by phoneNumber, comparing it
 * exactly with the number of the chosen conversation, so the same number written differently does
 * not match.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One text message, kept as received.
 */
public class Sm {

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("body")
    @Expose
    private String body;
    /**
     * direction is passed through as received; nothing here maps it to incoming or outgoing.
     */
    @SerializedName("direction")
    @Expose
    private String direction;
    @SerializedName("receivedAt")
    @Expose
    private String receivedAt;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getDirection() {
        return direction;
    }

    public String getReceivedAt() {
        return receivedAt;
    }
}
