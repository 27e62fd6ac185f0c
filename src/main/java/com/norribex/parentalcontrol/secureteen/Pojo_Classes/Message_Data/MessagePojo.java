/*
 * Holds a message response: a code, a Threads list and a list of Sm entries, mapped by Gson. add
 * merges another response's Sm entries in place and sends any failure to ErrorReporter, while
 * hashCode builds a value from the first and last entries so two responses with the same ends hash
 * alike.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.List;

public class MessagePojo {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("threads")
    @Expose
    private List<Threads> threads = null;
    @SerializedName("sms")
    @Expose
    private List<Sm> sms = null;

    /**
     * Logs both sizes before the merge and the merged size after, e.g. 3 and 2 then 5; a null list
     * on either side throws before addAll, is reported, and leaves this unchanged.
     */
    public MessagePojo add(MessagePojo messagePojo) {

        try {
            DebugLog.log("[MessagePojo] inside add() " + messagePojo.getSms().size());
            DebugLog.log("[MessagePojo] inside add() " + sms.size());

            sms.addAll(messagePojo.getSms());

            DebugLog.log("[MessagePojo] inside add() " + sms.size());
        } catch (Exception exc) {
            ErrorReporter.getInstance(MyApplication.getAppContext()).report("[MessagePojo] inside add() Exception is :" + exc.toString());
        }

        return this;
    }

    public String getCode() {
        return code;
    }

    public List<Sm> getSms() {
        return sms;
    }

    public List<Threads> getThreads() {
        return threads;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity-based Object hash when there are no entries.
        int hashCheck = super.hashCode();

        if (sms != null && sms.size() > 0) {
            String firstMessage = sms.get(0).getPhoneNumber() + sms.get(0).getReceivedAt();
            String lastMessage = sms.get(sms.size() - 1).getPhoneNumber() + sms.get(sms.size() - 1).getReceivedAt();

            // Adds the string hashes of phone number plus receivedAt for the first and last
            // entries; with one entry both strings match, giving twice its hash, a null part
            // becomes the text null in the concatenation, and the int sum can wrap on overflow.
            hashCheck = firstMessage.hashCode() + lastMessage.hashCode();
        }

        return hashCheck;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSms(List<Sm> sms) {
        this.sms = sms;
    }

    public void setThreads(List<Threads> threads) {
        this.threads = threads;
    }

}
