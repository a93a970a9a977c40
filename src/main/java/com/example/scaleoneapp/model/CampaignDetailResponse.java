/*
 * Reply for a single campaign, reusing CampaignsResponse.Campaign for the campaign itself and
 * adding a per-status count map and one Recipient row per contact.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CampaignDetailResponse {

    public boolean success;
    public String  message;
    public CampaignsResponse.Campaign campaign;

    /**
     * Keys are status strings exactly as the server sends them, each mapped to a count. The map
     * stays null if the key is absent.
     */
    @SerializedName("recipient_status")
    public Map<String, Integer> recipientStatus;

    public List<Recipient> recipients;

    // ── recipients ────────────────────────────────────────────────────
    public static class Recipient {
        @SerializedName("contact_id")   public int    contactId;
        public String name;
        public String phone;
        public String status;
        @SerializedName("sent_at")      public String sentAt;
        @SerializedName("delivered_at") public String deliveredAt;
        public String error;
    }
}
