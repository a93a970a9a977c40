/*
 * Shows the user's notifications in a list and fetches that list again after each change to read
 * state. Tapping a row sends a mark-read request for that row's contact and opens its chat at once
 * without waiting; when the server answers, the list reloads. The mark-all button uses the same
 * endpoint with an "all" flag, shows the outcome and reloads.
 */
package com.example.scaleoneapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.NotificationAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.NotificationsResponse;
import com.example.scaleoneapp.utils.SessionManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Notifications list. Tap one to open its chat and mark it read,
 * or mark all of them read at once.
 */
public class NotificationsActivity extends AppCompatActivity {

    private NotificationAdapter adapter;
    /**
     * Session token formatted as an auth header, used by every call on this screen.
     */
    private String bearer;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_notifications);
        SessionManager s = new SessionManager(this);
        bearer = "Bearer " + s.getToken();

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnMarkAll).setOnClickListener(v -> markAllRead());

        RecyclerView rv = findViewById(R.id.rvNotifs);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // markRead is asynchronous, so the chat opens immediately and the list refresh happens in
        // the background.
        adapter = new NotificationAdapter(n -> {
            // open the chat, and mark it read
            markRead(n.contactId);
            Intent i = new Intent(this, ChatActivity.class);
            i.putExtra("contact_id", n.contactId);
            i.putExtra("name", n.name);
            i.putExtra("phone", n.phone);
            startActivity(i);
        });
        rv.setAdapter(adapter);

        load();
    }

    /**
     * Passes the list to the adapter as received, which may be null. The empty message shows when
     * the list is null or has no items.
     */
    private void load() {
        ApiClient.getService().getNotifications(bearer).enqueue(new Callback<NotificationsResponse>() {
            @Override public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> res) {
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    adapter.setItems(res.body().notifications);
                    int n = res.body().notifications == null ? 0 : res.body().notifications.size();
                    findViewById(R.id.tvEmpty).setVisibility(n == 0 ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(NotificationsActivity.this, "Failed to load notifications", Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                Toast.makeText(NotificationsActivity.this, "Network error: "+t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends {"contact_id": id}. Any HTTP response triggers a reload, even an error status. A
     * network failure is ignored, and the list stays as it was.
     */
    private void markRead(int contactId) {
        Map<String,Object> body = new HashMap<>();
        body.put("contact_id", contactId);
        ApiClient.getService().markNotificationRead(bearer, body).enqueue(new Callback<BasicResponse>() {
            @Override public void onResponse(Call<BasicResponse> call, Response<BasicResponse> r) { load(); }
            @Override public void onFailure(Call<BasicResponse> call, Throwable t) { }
        });
    }

    private void markAllRead() {
        Map<String,Object> body = new HashMap<>();
        // Uses the same endpoint as markRead; the body key tells the server to mark everything
        // rather than one contact.
        body.put("all", true);
        ApiClient.getService().markNotificationRead(bearer, body).enqueue(new Callback<BasicResponse>() {
            @Override public void onResponse(Call<BasicResponse> call, Response<BasicResponse> r) {
                // Success only on a successful status and body; otherwise the server's reason.
                boolean ok = r.isSuccessful() && r.body() != null && r.body().success;
                Toast.makeText(NotificationsActivity.this, ok ? "All marked as read"
                        : ApiClient.failMessage(r, "Mark all read failed"), Toast.LENGTH_SHORT).show();
                // Reloads whether or not the call succeeded, so the list reflects the server's
                // current state.
                load();
            }
            @Override public void onFailure(Call<BasicResponse> call, Throwable t) {
                Toast.makeText(NotificationsActivity.this, "Network error: "+t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
