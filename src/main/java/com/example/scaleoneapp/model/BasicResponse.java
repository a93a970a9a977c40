/*
 * Generic reply shape used by the action endpoints: a success flag with message or error text,
 * plus optional numeric fields that stay 0 when the JSON lacks them.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

// ══════════════════════════════════════════════════════════════
//  BASIC / SHARED RESPONSES
// ══════════════════════════════════════════════════════════════

public class BasicResponse {

    public boolean success;
    public String  message;

    public String  error;

    @SerializedName("estimated_cost")
    public double  estimatedCost;

    @SerializedName("campaign_id")
    public int     campaignId;

    public int     recipients;
    public double  balance;
}
