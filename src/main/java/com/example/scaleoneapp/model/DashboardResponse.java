/*
 * Single reply from dashboard.php, grouping the signed-in user, message and contact counters,
 * wallet totals, the active plan and the messaging number's status into nested objects. A nested
 * object is null when its key is missing from the JSON, while primitive fields fall back to 0 or
 * false.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

// ── Top-level ─────────────────────────────────────────────────────
public class DashboardResponse {

    public boolean          success;
    public String           message;
    @SerializedName("tenant_id") public int           tenantId;
    public User             user;
    public Stats            stats;
    public Wallet           wallet;
    public Plan             plan;
    public WhatsApp         whatsapp;
    /**
     * This top-level balance is parsed separately from wallet.balance, and nothing here keeps the
     * two equal.
     */
    public double           balance;

    // ── user ──────────────────────────────────────────────────────
    public static class User {
        public int    id;
        public String name;
        public String email;
        public String phone;
        public String role;
    }

    // ── stats ─────────────────────────────────────────────────────
    public static class Stats {
        /**
         * Counters are taken as the server reports them; nothing here checks, for example, that
         * delivered stays within sent.
         */
        @SerializedName("messages_sent")          public int messagesSent;
        @SerializedName("messages_delivered")     public int messagesDelivered;
        @SerializedName("messages_read")          public int messagesRead;
        @SerializedName("messages_failed")        public int messagesFailed;
        @SerializedName("messages_received")      public int messagesReceived;
        @SerializedName("total_conversations")    public int totalConversations;
        @SerializedName("total_contacts")         public int totalContacts;
        @SerializedName("new_contacts_7d")        public int newContacts7d;
        @SerializedName("campaigns_total")        public int campaignsTotal;
        @SerializedName("templates_approved")     public int templatesApproved;
        @SerializedName("templates_total")        public int templatesTotal;
    }

    // ── wallet ────────────────────────────────────────────────────
    public static class Wallet {
        public double balance;
        @SerializedName("total_credited") public double totalCredited;
        @SerializedName("total_debited")  public double totalDebited;
        public String currency;
        /**
         * The wallet amounts are doubles with a separate currency string; no currency conversion
         * or rounding happens here.
         */
        @SerializedName("today_spend")    public double todaySpend;
    }

    // ── plan ──────────────────────────────────────────────────────
    public static class Plan {
        /**
         * Boxed, so a null or absent plan id stays null and can be told apart from 0. The other
         * Plan fields are strings or primitives.
         */
        public Integer id;
        public String  slug;
        public String  name;
        public String  type;
        public String  status;
        @SerializedName("start_date")   public String startDate;
        @SerializedName("end_date")     public String endDate;
        @SerializedName("billing_cycle") public String billingCycle;
        public double amount;
        /**
         * Primitive boolean, so an absent meta_billing reads as false.
         */
        @SerializedName("meta_billing") public boolean metaBilling;
    }

    // ── whatsapp ──────────────────────────────────────────────────
    public static class WhatsApp {
        /**
         * Status and quality rating are kept as the raw strings sent by the server.
         */
        public String status;
        @SerializedName("phone_number")   public String phoneNumber;
        @SerializedName("quality_rating") public String qualityRating;
    }
}
