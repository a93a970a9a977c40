/*
 * Reply from plans.php listing available plans with their prices and feature lists, together with
 * a summary of the current plan when the server sends one.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// ══════════════════════════════════════════════════════════════
//  PLANS
// ══════════════════════════════════════════════════════════════

/** GET plans.php */
public class PlansResponse {

    public boolean         success;
    public String          message;
    public int             count;
    @SerializedName("current_plan") public CurrentPlan currentPlan;
    public List<Plan>      plans;

    // ── current_plan ──────────────────────────────────────────────
    public static class CurrentPlan {
        /**
         * planId is a primitive, so an absent plan_id reads as 0. currentPlan itself is null when
         * its key is missing.
         */
        @SerializedName("plan_id")    public int    planId;
        @SerializedName("plan_name")  public String planName;
        @SerializedName("end_date")   public String endDate;
        public String status;
    }

    // ── plans ─────────────────────────────────────────────────────
    public static class Plan {
        public int    id;
        public String slug;
        public String name;
        public String description;
        /**
         * Monthly and annual prices are separate server values; nothing here derives one from the
         * other.
         */
        @SerializedName("monthly_price") public double monthlyPrice;
        @SerializedName("annual_price")  public double annualPrice;
        @SerializedName("trial_days")    public int    trialDays;
        @SerializedName("is_recommended") public boolean isRecommended;
        public List<Feature> features;
    }

    // ── features ──────────────────────────────────────────────────
    public static class Feature {
        public String  name;
        public String  description;
        public boolean enabled;
        /**
         * Boxed, so a null usage_limit stays null rather than turning into 0 the way a primitive
         * would.
         */
        @SerializedName("usage_limit") public Integer usageLimit;
    }
}
