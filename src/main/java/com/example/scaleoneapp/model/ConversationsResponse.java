/*
 * Inbox list reply from conversations.php, paged with MessagesResponse.Pagination. It holds one
 * Conversation per chat partner, with a last-message preview and counters.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// ══════════════════════════════════════════════════════════════
//  CONVERSATIONS (INBOX LIST)
// ══════════════════════════════════════════════════════════════

/** GET conversations.php */
public class ConversationsResponse {

    public boolean           success;
    public String            message;
    public MessagesResponse.Pagination pagination;
    public List<Conversation> conversations;

    public static class Conversation {
        public String  name;
        public String  phone;

        /**
         * Primitive int, so a missing or null contact_id parses as 0 and cannot be told apart from
         * a real id of 0.
         */
        @SerializedName("contact_id")    public int  contactId;
        @SerializedName("last_message")  public String lastMessage;
        @SerializedName("last_time")     public String lastTime;
        @SerializedName("unread_count")  public int  unreadCount;
        /**
         * Both counters are server-reported; nothing here checks that unreadCount stays within
         * totalMessages.
         */
        @SerializedName("total_messages") public int totalMessages;

        public String  avatar;

        @SerializedName("last_direction") public String lastDirection;
        @SerializedName("last_status")    public String lastStatus;
    }
}
