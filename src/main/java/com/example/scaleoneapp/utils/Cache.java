package com.example.scaleoneapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline cache. Stores data as JSON in SharedPreferences, keyed per
 * session token so cached data is not shared across accounts. Reads
 * that fail to parse are treated as a cache miss.
 */
public class Cache {

    private static final String PREF = "scaleone_cache";
    private static final Gson gson = new Gson();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    // Namespace keys by the current token so accounts don't share a cache.
    private static String cacheKey(Context context, String baseKey) {
        SessionManager sm = new SessionManager(context);
        String token = sm.getToken();
        // With no token the suffix is "_0". For example, base "chats" and token hash 42 give
        // "chats_42".
        return baseKey + "_" + (token != null ? token.hashCode() : 0);
    }

    /** Store any object (list, POJO, etc.) as JSON under a namespaced key. */
    public static void put(Context context, String baseKey, Object data) {
        // apply writes to disk asynchronously, but reads in the same process see the new value
        // immediately.
        getPrefs(context).edit()
                .putString(cacheKey(context, baseKey), gson.toJson(data))
                .apply();
    }

    /**
     * Read a cached LIST by deserializing each element.
     * Returns null if nothing is cached or the cache can't be parsed.
     */
    public static <T> List<T> getList(Context context, String baseKey, Class<T> clazz) {
        String json = getPrefs(context).getString(cacheKey(context, baseKey), null);
        if (json == null) return null;
        try {
            List<T> out = new ArrayList<>();
            // The stored JSON must be an array. Any other shape throws and falls through to a
            // miss. Elements are parsed one by one because only the element class is known.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement e : array) {
                out.add(gson.fromJson(e, clazz));
            }
            return out;
        } catch (Exception e) {
            return null; // corrupt cache -> treat as miss, never crash
        }
    }

    /** Read a single cached object (not a list). Returns null if there is no cache. */
    public static <T> T get(Context context, String baseKey, Class<T> clazz) {
        String json = getPrefs(context).getString(cacheKey(context, baseKey), null);
        try {
            // A type mismatch with what was stored is also treated as a miss.
            return json != null ? gson.fromJson(json, clazz) : null;
        } catch (Exception e) {
            return null; // corrupt cache -> treat as miss, never crash
        }
    }

    /** Wipe ALL cached data. */
    public static void clear(Context context) {
        // Removes entries for every token, not only the current account.
        getPrefs(context).edit().clear().apply();
    }
}
