package com.example.scaleoneapp.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.scaleoneapp.ChatActivity;
import com.example.scaleoneapp.NotificationsActivity;
import com.example.scaleoneapp.R;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.NotificationsResponse;
import com.example.scaleoneapp.utils.SessionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * Compares the server's notification ids with the ids stored on the previous check. It posts tray
 * notifications only for ids not seen before and cancels tray entries whose ids have since
 * disappeared.
 */
public class UnreadChecker {

    private static final String CHANNEL_ID = "wa_messages";
    private static final String PREF = "notif_state";
    private static final String KEY_SHOWN = "shown_ids"; // set of notif ids we posted
    private static final String KEY_PRIMED = "primed";   // first-run flag

    /** Returns false only when no user is logged in (pollers should stop); true otherwise. */
    public static boolean checkNow(Context ctx) {
        SessionManager session = new SessionManager(ctx);
        if (!session.isLoggedIn()) return false;

        Response<NotificationsResponse> res;
        try {
            res = ApiClient.getService()
                    .getNotifications("Bearer " + session.getToken())
                    .execute();
        } catch (Exception e) {
            return true; // network error — retry later
        }
        // A non-2xx reply, an empty body or success=false leaves the stored state untouched and
        // keeps pollers running.
        if (!res.isSuccessful() || res.body() == null || !res.body().success) return true;

        List<NotificationsResponse.Notif> list = res.body().notifications;
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        // first time: just record current state, do NOT spam the inbox
        if (!sp.getBoolean(KEY_PRIMED, false)) {
            // Priming happens once: the flag stays true afterwards, so only wiping these prefs
            // repeats it.
            sp.edit().putBoolean(KEY_PRIMED, true)
                    .putStringSet(KEY_SHOWN, toIdSet(list))
                    .apply();
            return true;
        }

        // This set is only read, never modified. A fresh set replaces it at the end.
        Set<String> shown = sp.getStringSet(KEY_SHOWN, new HashSet<String>());
        Set<String> current = new HashSet<>();
        NotificationsResponse.Notif newest = null;
        int unreadSum = 0;
        if (list != null) {
            for (NotificationsResponse.Notif n : list) {
                current.add(String.valueOf(n.id));
                if (!shown.contains(String.valueOf(n.id))) {
                    // Counts each unseen entry as at least 1, even when the server reports 0. For
                    // example, counts 3 and 0 give 4.
                    unreadSum += Math.max(1, n.unreadCount);
                    // Takes the first unseen entry in server order.
                    if (newest == null) newest = n;
                }
            }
        }

        NotificationManager nm =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (unreadSum > 0 && newest != null) {
            createChannel(nm);

            // Tests the whole list size, not the number of new entries. The direct-chat path needs
            // the server to return exactly one entry.
            if (list.size() == 1) {
                // a single chat with new activity -> open that chat directly
                Intent i = new Intent(ctx, ChatActivity.class);
                i.putExtra("contact_id", newest.contactId);
                i.putExtra("name", newest.name);
                i.putExtra("phone", newest.phone);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String body = (newest.message != null ? newest.message : "New message")
                        + (newest.unreadCount > 1 ? "  (" + newest.unreadCount + " unread)" : "");
                // Uses the server id as the notification id, so the tray sync below can cancel it
                // by parsing the stored id.
                post(ctx, nm, newest.id, newest.name, body, i);
            } else {
                // multiple chats -> open the inbox
                Intent i = new Intent(ctx, NotificationsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The summary always uses id 1, so each new summary replaces the previous one
                // instead of stacking.
                post(ctx, nm, 1,
                        unreadSum + " new WhatsApp message" + (unreadSum == 1 ? "" : "s"),
                        "Latest from " + newest.name, i);
            }
        } else if (current.isEmpty()) {
            nm.cancel(1);
        }

        // clear entries that were read after we last looked (tray sync)
        for (String id : shown) {
            if (!current.contains(id)) {
                // Ids that don't parse as int are skipped.
                try { nm.cancel(Integer.parseInt(id)); } catch (Exception ignored) {}
            }
        }

        // Saved even when nothing was posted, so an id notifies only once while it stays in the
        // list.
        sp.edit().putStringSet(KEY_SHOWN, current).apply();
        return true;
    }

    private static void post(Context ctx, NotificationManager nm, int id,
                             String title, String text, Intent tap) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Using the notification id as the request code gives each notification its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, reposting the same id refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(ctx, id, tap, flags);

        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi);
        nm.notify(id, b.build());
    }

    private static void createChannel(NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "WhatsApp Messages",
                    NotificationManager.IMPORTANCE_HIGH);
            // Creating an existing channel again keeps its importance, so calling this before
            // every post is harmless.
            nm.createNotificationChannel(ch);
        }
    }

    private static Set<String> toIdSet(List<NotificationsResponse.Notif> list) {
        Set<String> s = new HashSet<>();
        if (list != null) for (NotificationsResponse.Notif n : list) s.add(String.valueOf(n.id));
        return s;
    }
}
