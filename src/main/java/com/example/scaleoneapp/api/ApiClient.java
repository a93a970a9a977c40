package com.example.scaleoneapp.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit ApiService for the whole app, and the helpers that turn a reply into a message.
 */
public class ApiClient {

    /**
     * The backend's base URL, a setting: the system property "scaleone.api_url", by default the
     * stub server on this machine. Paths in ApiService resolve against it, so it ends with "/".
     */
    public static final String BASE_URL =
            System.getProperty("scaleone.api_url", "http://127.0.0.1:8080/");

    private static final Gson gson = new Gson();
    private static ApiService service;

    public static synchronized ApiService getService() {
        if (service == null) {
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, on a device and under a JVM host alike.
                    .callbackExecutor(main::post)
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * The server's own "message" (or "error") from the body or, for a non-2xx reply, from the
     * error body; else the fallback with the HTTP code.
     */
    public static String failMessage(Response<?> res, String fallback) {
        String msg = res.body() != null ? pick(gson.toJsonTree(res.body())) : null;
        if (msg == null && !res.isSuccessful() && res.errorBody() != null) {
            try {
                msg = pick(new JsonParser().parse(res.errorBody().string()));
            } catch (Exception ignored) {
                // not JSON: fall back below
            }
        }
        return msg != null ? msg : fallback + " (HTTP " + res.code() + ")";
    }

    /** Null for null or empty; an absolute URL as it is; a relative path against BASE_URL. */
    public static String mediaUrl(String path) {
        if (path == null || path.isEmpty()) return null;
        HttpUrl url = HttpUrl.get(BASE_URL).resolve(path);
        return url != null ? url.toString() : path;
    }

    private static String pick(JsonElement e) {
        if (e == null || !e.isJsonObject()) return null;
        JsonObject o = e.getAsJsonObject();
        for (String key : new String[]{"message", "error"}) {
            if (o.has(key) && o.get(key).isJsonPrimitive()) return o.get(key).getAsString();
        }
        return null;
    }
}
