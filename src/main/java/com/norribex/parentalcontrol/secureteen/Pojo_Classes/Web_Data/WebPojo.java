/*
 * Gson-mapped response holding a code string and a list of WebHistory blocks; add() merges another
 * response's blocks into this one, and getCount() totals the Datum entries across every block.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;

import java.util.List;

public class WebPojo {

    @SerializedName("code")
    @Expose
    private String code;
    @Expose
    @SerializedName("webHistory")
    private List<WebHistory> webHistory = null;


    /**
     * Appends pojo's blocks after this list's own and returns this for chaining; an exception,
     * such as a null list on either side, is logged and nothing is appended.
     */
    public WebPojo add(WebPojo pojo)
    {
        try
        {
            this.webHistory.addAll(pojo.getWebHistory());
        }
        catch (Exception e){DebugLog.log("[LocationPojo] inside add() Exception is : "+e.toString());}
        return  this;
    }

    public String getCode() {
        return code;
    }

    /**
     * Adds each block's data size, e.g. blocks of 3 and 2 entries give 5; if a later block has
     * null data, the caught exception ends the loop and the total reached so far, here 3, is
     * returned.
     */
    public int getCount() {
        int count = 0;
        try {
            for (WebHistory history :
                    webHistory) {
                count = count + history.getData().size();
            }
        } catch (Exception e) {
            DebugLog.log("[LocationPojo] inside getCount() Exception is : " + e.toString());
        }
        return count;
    }

    public List<WebHistory> getWebHistory() {
        return webHistory;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWebHistory(List<WebHistory> webHistory) {
        this.webHistory = webHistory;
    }
}
