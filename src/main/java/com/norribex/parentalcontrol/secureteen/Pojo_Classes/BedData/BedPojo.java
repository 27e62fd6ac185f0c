/*
 * Describes one rule with an id, a name and a list of Interval windows from this package, mapped
 * by Gson through the key on each field.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.BedData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BedPojo {

    @SerializedName("ruleId")
    @Expose
    private String ruleId;
    @SerializedName("ruleName")
    @Expose
    private String ruleName;
    /**
     * Stays null, not empty, when the JSON has no intervals key, so callers must check before
     * iterating.
     */
    @SerializedName("intervals")
    @Expose
    private List<Interval> intervals = null;

    public List<Interval> getIntervals() {
        return intervals;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setIntervals(List<Interval> intervals) {
        this.intervals = intervals;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

}
