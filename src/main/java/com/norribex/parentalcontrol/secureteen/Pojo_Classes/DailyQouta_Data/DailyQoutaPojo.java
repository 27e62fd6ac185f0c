/*
 * Describes one rule with an id, a name and a list of Interval entries from its own package,
 * mapped by Gson through the key on each field.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.DailyQouta_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyQoutaPojo {

    @SerializedName("ruleId")
    @Expose
    private String ruleId;
    @SerializedName("ruleName")
    @Expose
    private String ruleName;
    /**
     * Null rather than empty when the key is absent, so check before looping.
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
