/*
 * Request body for create-templaten.php: the template name, its header, body and footer text,
 * category, language and sample values for its variables.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** POST create-templaten.php */
public class CreateTemplateRequest {

    public String name;

    @SerializedName("header_text")  public String headerText;
    public String body;
    /**
     * The Java field footerText is sent under the JSON key footer, while TemplatesResponse reads
     * footer_text.
     */
    @SerializedName("footer")       public String footerText;
    public String category;
    public String language;

    @SerializedName("variable_samples") public Map<String, String> variableSamples;
}
