/*
 * Holds a numeric response code and a list of Location groups; add merges another response's
 * groups in place and getCount totals data entries across groups, both logging any exception
 * through DebugLog instead of throwing.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Location_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.norribex.parentalcontrol.secureteen.support.DebugLog;

import java.util.List;

public class LocationPojo {

    /**
     * An Integer here, so a JSON code that is not numeric makes Gson fail the whole parse.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("location")
    @Expose
    private List<Location> location = null;

    /**
     * Appends in place and returns this; if either list is null the exception is logged and this
     * is returned unchanged.
     */
    public LocationPojo add(LocationPojo locationPojo) {

        try {
            location.addAll(locationPojo.getLocation());
        } catch (Exception exc) {
            DebugLog.log("[LocationPojo] inside add() Exception is : " + exc.toString());
        }

        return this;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Groups of 4 and 1 entries give 5; a null data list stops the loop and the sum so far comes
     * back, and a null location list gives 0.
     */
    public int getCount() {
        int count = 0;

        try {
            for (Location locationObject : location)
                count += locationObject.getData().size();
        } catch (Exception exc) {
            DebugLog.log("[LocationPojo] inside getCount() Exception is : " + exc.toString());
        }

        return count;
    }

    public List<Location> getLocation() {
        return location;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }

}
