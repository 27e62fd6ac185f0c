/*
 * Gson model of one daily-quota interval: the days it covers and its start and end times, all
 * unparsed strings. Unlike the apps list of the usage report, days stays null when the key is
 * absent, so callers check it before iterating.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.DailyQouta_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One interval of a daily-quota rule, with the same keys as BedData.Interval. Days and times are
 * kept as raw strings.
 */
public class Interval {

    @SerializedName("days")
    @Expose
    private List<String> days = null;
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
}
