/*
 * Reply shared by both messages.php calls, the paged list and a single thread filtered by phone.
 * Each Msg carries its content, status, charge and per-stage timestamps. Pagination here is reused
 * by the campaign, contact and conversation replies, so changing it changes all of them.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// ══════════════════════════════════════════════════════════════
//  MESSAGES / CHAT THREAD
// ══════════════════════════════════════════════════════════════

/** GET messages.php  and  GET messages.php?phone=… */
public class MessagesResponse {

    public boolean        success;
    public String         message;
    public Pagination     pagination;
    public List<Msg>      messages;

    // ── Nested: Pagination ────────────────────────────────────────
    public static class Pagination {
        public int page;
        public int limit;
        public int total;
        /**
         * Total pages are reported by the server rather than computed from total and limit here.
         */
        @SerializedName("total_pages") public int totalPages;
    }


    public static class Msg {
        public int    id;
        public String direction;
        public String type;
        public String message;         // message content / caption
        public String status;

        /**
         * The charge is a double, with no currency field alongside it.
         */
        @SerializedName("wallet_charge")   public double walletCharge;
        @SerializedName("template_name")   public String templateName;
        @SerializedName("meta_message_id") public String metaMessageId;
        @SerializedName("media_url")       public String mediaUrl;

        /**
         * Each stage timestamp is a raw string and stays null if the server omits that key.
         */
        @SerializedName("created_at")      public String createdAt;
        @SerializedName("sent_at")         public String sentAt;
        @SerializedName("delivered_at")    public String deliveredAt;
        @SerializedName("read_at")         public String readAt;
        @SerializedName("failed_at")       public String failedAt;

        public Contact contact;
    }

    // ── contact sub-object ────────────────────────────────────────
    public static class Contact {
        /**
         * Boxed, so a null id stays null instead of 0. The whole contact object is null when the
         * key is absent.
         */
        public Integer id;
        public String  name;
        public String  phone;
    }
}
