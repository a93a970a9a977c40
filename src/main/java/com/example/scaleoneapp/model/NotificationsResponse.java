/*
 * Reply from a GET on notifications.php: a list of Notif entries, each a per-contact summary with
 * last message, time and unread count, plus a server-reported count.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsResponse {

    public boolean            success;
    public String             message;
    public List<Notif>        notifications;
    public int                count;

    public static class Notif {
        @SerializedName("contact_id")   public int    contactId;
        public String name;
        public String phone;
        public String message;
        public String time;
        @SerializedName("unread_count") public int    unreadCount;
        public String avatar;
        public int    id;
    }
}
