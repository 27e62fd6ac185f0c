/*
 * Holds one time window of a rule: the days it applies to, start and end values and a timestamp,
 * all kept as strings exactly as Gson reads them.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.BedData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Interval {

    /**
     * Null when the key is missing; entries are kept as given, with no check on their form or on
     * repeats.
     */
    @SerializedName("days")
    @Expose
    private List<String> days = null;
    /**
     * Start and end are plain strings; nothing here parses them or checks their order.
     */
    @SerializedName("startAt")
    @Expose
    private String startAt;
    @SerializedName("endAt")
    @Expose
    private String endAt;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    public List<String> getDays() {
        return days;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
