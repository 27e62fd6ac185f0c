/*
 * Holds one call record as Gson maps it from JSON: when it started, its direction, the other
 * party's number and name, its duration and a timestamp. Every value, duration included, is a
 * string, so callers parse them themselves, and any field is null when its key is missing.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

    public class Datum {

        @SerializedName("timestamp")
        @Expose
        private String timestamp;
        @SerializedName("startedAt")
        @Expose
        private String startedAt;
        /**
         * Kept as the raw JSON string; this class defines no fixed set of direction values.
         */
        @SerializedName("direction")
        @Expose
        private String direction;
        @SerializedName("phoneNumber")
        @Expose
        private String phoneNumber;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * A string, not a number; nothing here converts it or fixes its unit.
         */
        @SerializedName("duration")
        @Expose
        private String duration;

        public String getDirection() {
            return direction;
        }

        public String getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getStartedAt() {
            return startedAt;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setStartedAt(String startedAt) {
            this.startedAt = startedAt;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

    }
