/*
 * Gson model of the notification list reply. The outer object holds the result code and the list,
 * each Notification is one entry, and all fields are read only through getters.
 */
package com.norribex.parentalcontrol.secureteen.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /secure/device/notifications: {"code":"100","notifications":[{...}]}. A missing list
 * stays null.
 */
public class NotificationResponse {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications = null;

    /**
     * The code is kept as a string, so compare it as text rather than as a number.
     */
    public String getCode() {
        return code;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public static class Notification {
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("message")
        @Expose
        private String message;
        /**
         * The timestamp stays the server's text; nothing here parses it.
         */
        @SerializedName("timestamp")
        @Expose
        private String timestamp;
        /**
         * Boxed, so a missing isRead stays null, and unboxing it without a check would throw.
         */
        @SerializedName("isRead")
        @Expose
        private Boolean isRead;
        /**
         * Opened in Notification_Detail_Page, which appends "&ln=", so it already holds a '?'.
         */
        @SerializedName("notiUrl")
        @Expose
        private String notiUrl;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public Boolean getIsRead() {
            return isRead;
        }

        public String getNotiUrl() {
            return notiUrl;
        }
    }
}
