/*
 * Request body for send-message.php holding a template id, a recipient phone and ordered body
 * parameters. The Java names phoneNumber and variables are sent under the keys phone and
 * body_params.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** POST send-message.php  (send using a template) */
public class SendMessageRequest {

    @SerializedName("template_id") public int          templateId;

    @SerializedName("phone")       public String  phoneNumber;


    @SerializedName("body_params") public List<String> variables;
}
