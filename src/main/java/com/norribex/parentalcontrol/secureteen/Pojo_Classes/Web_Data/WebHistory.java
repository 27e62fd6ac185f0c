/*
 * Gson-mapped record for one web-history block: a date string, an hour and a list of Datum
 * entries, each bound to the JSON key named in its annotation.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebHistory {
    @SerializedName("tillDate")
    @Expose
    private String tillDate;

    /**
     * Boxed Integer, so it is null when the key is absent; callers that unbox it must check first.
     */
    @SerializedName("tillHour")
    @Expose
    private Integer tillHour;

    /**
     * Stays null when the JSON has no data key; WebPojo.getCount() reads this list's size.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public String getTillDate() {
        return tillDate;
    }

    public Integer getTillHour() {
        return tillHour;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    public void setTillDate(String tillDate) {
        this.tillDate = tillDate;
    }

    public void setTillHour(Integer tillHour) {
        this.tillHour = tillHour;
    }
}
