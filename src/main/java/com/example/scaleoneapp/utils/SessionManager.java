package com.example.scaleoneapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.scaleoneapp.model.LoginResponse;

/**
 * The signed-in user and the token, kept in SharedPreferences. Screens send
 * "Bearer " + getToken() as the Authorization header.
 */
public class SessionManager {

    private static final String PREF = "scaleone_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** Keeps the token and the user that login.php answered with. */
    public void saveLogin(String token, LoginResponse.UserData user) {
        SharedPreferences.Editor e = prefs.edit().putString(KEY_TOKEN, token);
        if (user != null) {
            e.putInt(KEY_USER_ID, user.id).putString(KEY_NAME, user.name).putString(KEY_EMAIL, user.email);
        }
        e.apply();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public String getUserName() {
        return prefs.getString(KEY_NAME, null);
    }

    /** Forgets the token and the user. */
    public void logout() {
        prefs.edit().clear().apply();
    }
}
