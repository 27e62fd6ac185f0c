/*
 * Groups call entries under a tillDate and tillHour pair as Gson maps them from JSON; CallPojo
 * keeps a list of these and sums their data lists.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

    public class Call {

        @SerializedName("tillDate")
        @Expose
        private String tillDate;
        /**
         * Boxed Integer, so it is null rather than 0 when the key is absent.
         */
        @SerializedName("tillHour")
        @Expose
        private Integer tillHour;
        /**
         * Null when absent; CallPojo.getCount stops at the first Call whose list is null and
         * returns the sum gathered so far.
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
