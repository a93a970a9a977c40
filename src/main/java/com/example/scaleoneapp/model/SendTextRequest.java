package com.example.scaleoneapp.model;

// ══════════════════════════════════════════════════════════════
//  SEND MESSAGE (TEXT)
// ══════════════════════════════════════════════════════════════

/** POST send-text.php */
public class SendTextRequest {

    public String phone;     // recipient phone number
    public String message;   // plain text body

    /**
     * The only constructor. Both values are stored as given, and a null one is omitted from the
     * body by Gson.
     */
    public SendTextRequest(String phone, String message) {
        this.phone   = phone;
        this.message = message;
    }
}
