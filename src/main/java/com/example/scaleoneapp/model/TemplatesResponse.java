/*
 * Template list from templates.php, optionally filtered by the status passed to getTemplates. Each
 * Template carries its text parts, variable count, media-header flag and per-message charge.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// ══════════════════════════════════════════════════════════════
//  TEMPLATES
// ══════════════════════════════════════════════════════════════

/** GET templates.php */
public class TemplatesResponse {

    public boolean          success;
    public String           message;
    public int              count;
    public List<Template>   templates;

    public static class Template {
        public int    id;
        public String name;
        public String language;
        public String category;
        public String status;

        @SerializedName("header_type")         public String headerType;
        @SerializedName("header_text")         public String headerText;
        @SerializedName("body_text")           public String bodyText;
        /**
         * Read from footer_text, whereas CreateTemplateRequest sends its footer under the key
         * footer.
         */
        @SerializedName("footer_text")         public String footerText;
        /**
         * The count comes from the server; nothing here counts placeholders in bodyText.
         */
        @SerializedName("variables_count")     public int    variablesCount;
        @SerializedName("has_media_header")    public boolean hasMediaHeader;
        /**
         * Charge per message as a double; this class has no currency field.
         */
        @SerializedName("per_message_charge")  public double perMessageCharge;
        @SerializedName("meta_template_id")    public String metaTemplateId;
        @SerializedName("created_at")          public String createdAt;
    }
}
