/*
 * Reply from login.php carrying a success flag, a token string and basic user details. user stays
 * null when the JSON has no user object.
 */
package com.example.scaleoneapp.model;

// ══════════════════════════════════════════════════════════════
//  AUTH
// ══════════════════════════════════════════════════════════════

/** POST login.php */
public class LoginResponse {

    public boolean   success;
    public String    token;
    public UserData  user;
    public String    message;


    // ── Nested user object ──
    public static class UserData {
        public int    id;
        public String name;
        public String email;
        public String phone;
    }
}
