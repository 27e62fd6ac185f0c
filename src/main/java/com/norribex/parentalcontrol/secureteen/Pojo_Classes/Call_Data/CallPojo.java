/*
 * Holds a call response code and its Call groups; add merges groups from another response in place
 * and getCount totals entries across groups, and both log and swallow any exception through
 * DebugLog.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.norribex.parentalcontrol.secureteen.support.DebugLog;

import java.util.List;

    public class CallPojo {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("calls")
        @Expose
        private List<Call> calls = null;


        /**
         * Appends the other object's calls to this list in place and returns this for chaining; if
         * either list is null the exception is logged and nothing changes.
         */
        public CallPojo add(CallPojo callPojo) {

            try {
                calls.addAll(callPojo.getCalls());
            } catch (Exception exc) {
                DebugLog.log("[CallPojo] inside add() Exception is : " + exc.toString());
            }


            return this;
        }

        public List<Call> getCalls() {
            return calls;
        }

        public String getCode() {
            return code;
        }

        /**
         * Groups of 3 and 2 entries give 5; a null data list ends the loop and the sum so far is
         * returned, so a null calls list gives 0.
         */
        public int getCount() {
            int count = 0;

            try {
                for (Call call : calls)
                    count += call.getData().size();
            } catch (Exception exc) {
                DebugLog.log("[CallPojo] inside getCount() Exception is : " + exc.toString());
            }

            return count;
        }

        public void setCalls(List<Call> calls) {
            this.calls = calls;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
