/*
 * Reply from sync-templatesn.php: a success flag or error text, plus server-reported counts for
 * the sync run.
 */
package com.example.scaleoneapp.model;

import com.google.gson.annotations.SerializedName;

public class SyncTemplatesResponse {

    public boolean success;
    public String  message;
    public String  error;

    public int     synced;

    public int     updated;

    @SerializedName("not_available") public int notAvailable;
    public int     total;
}
