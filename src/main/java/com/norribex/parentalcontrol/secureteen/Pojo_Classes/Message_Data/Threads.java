/*
 * Gson model of one conversation in the SMS report. SMS_Data lists each one in its spinner as the
 * name, or the phone number when the name is null or empty, followed by count in brackets, and
 * filters messages by phoneNumber.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One conversation: the other party and how many messages it holds.
 */
public class Threads {

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("lastMessage")
    @Expose
    private String lastMessage;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public Integer getCount() {
        return count;
    }

    public String getLastMessage() {
        return lastMessage;
    }
}
