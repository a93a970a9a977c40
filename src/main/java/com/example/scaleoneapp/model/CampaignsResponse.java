/*
 * Paged campaign list from campaigns.php. Its pagination reuses the MessagesResponse.Pagination
 * shape, campaigns holds one Campaign per row, and summary carries totals. Campaign is also nested
 * in CampaignDetailResponse, so changing a field here changes both replies.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CampaignsResponse {

    public boolean           success;
    public String            message;
    public MessagesResponse.Pagination pagination;
    public List<Campaign>    campaigns;
    public Summary           summary;

    // ── campaigns ─────────────────────────────────────────────────────
    public static class Campaign {
        public int    id;
        public String name;
        public String category;
        /**
         * Boxed, so a missing or null template_id stays null instead of becoming 0, unlike the int
         * counters below.
         */
        @SerializedName("template_id")     public Integer templateId;
        @SerializedName("template_name")   public String  templateName;
        public String status;
        @SerializedName("total_recipients") public int  totalRecipients;
        @SerializedName("sent_count")       public int  sentCount;
        @SerializedName("delivered_count")  public int  deliveredCount;
        @SerializedName("read_count")       public int  readCount;
        @SerializedName("failed_count")     public int  failedCount;
        /**
         * Timestamps are kept as the raw strings sent by the server; no date parsing happens here.
         */
        @SerializedName("scheduled_at")     public String scheduledAt;
        @SerializedName("started_at")       public String startedAt;
        @SerializedName("completed_at")     public String completedAt;
        @SerializedName("created_at")       public String createdAt;
        public String  tags;
        /** The campaign's message text. */
        public String  message;
    }

    // ── summary ───────────────────────────────────────────────────────
    public static class Summary {
        @SerializedName("total_recipients")  public int    totalRecipients;
        @SerializedName("total_campaigns")   public int    totalCampaigns;
        @SerializedName("new_last_7d")       public int    newLast7d;
        @SerializedName("total_sent")        public int    totalSent;
        @SerializedName("total_failed")      public int    totalFailed;
        @SerializedName("total_delivered")   public int    totalDelivered;
        /**
         * Rates arrive already computed by the server; nothing here derives them from the totals
         * above.
         */
        @SerializedName("failed_rate")       public double failedRate;
        @SerializedName("delivered_rate")    public double deliveredRate;
        /**
         * Per-status campaign counts. As with every primitive here, a key missing from the JSON
         * leaves 0.
         */
        public int draft;
        public int scheduled;
        public int sending;
        public int completed;
        public int failed;
    }
}
