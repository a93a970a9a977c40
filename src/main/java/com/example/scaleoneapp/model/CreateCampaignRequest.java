package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// ══════════════════════════════════════════════════════════════
//  REQUEST BODIES  (POST)
// ══════════════════════════════════════════════════════════════

/** POST create-campaign.php */
public class CreateCampaignRequest {

    public String       name;

    /**
     * Gson leaves out null fields by default, so unused recipient options are not sent. templateId
     * and allContacts are primitives and are always sent, as 0 and false if unset.
     */
    @SerializedName("template_id")
    public int          templateId;

    // Recipients by contact id
    @SerializedName("contact_ids")
    public List<Integer> contactIds;

    // Recipients by phone number
    public List<String> phones;

    // Recipients by group
    @SerializedName("group_id")
    public Integer      groupId;

    // All contacts
    @SerializedName("all_contacts")
    public boolean      allContacts;

    // Template body-param variables
    public List<String> variables;

    /**
     * Kept as a raw string. When null it is omitted from the body.
     */
    @SerializedName("scheduled_at")
    public String       scheduledAt;
}
