package com.example.scaleoneapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.CampaignAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.CampaignsResponse;
import com.example.scaleoneapp.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Campaign list with summary tiles, a status filter, a debounced search and a load-more button.
 */
public class CampaignsActivity extends AppCompatActivity {

    /** Parallel arrays; "" is All and is sent as null. */
    private static final String[] FILTERS = {"", "draft", "scheduled", "sending", "completed", "failed"};
    private static final String[] LABELS  = {"All", "Draft", "Scheduled", "Sending", "Completed", "Failed"};
    private static final int LIMIT = 20;

    private String bearer, status = "", query = "";
    private int page = 1;
    private CampaignAdapter adapter;
    private TextView tvEmpty, btnLoadMore;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaigns);
        bearer = "Bearer " + new SessionManager(this).getToken();

        tvEmpty = findViewById(R.id.tvEmpty);
        btnLoadMore = findViewById(R.id.btnLoadMore);
        btnLoadMore.setOnClickListener(v -> load(page + 1));
        findViewById(R.id.btnNewCampaign).setOnClickListener(v ->
                startActivity(new Intent(this, NewCampaignActivity.class)));

        BottomNavigationView nav = findViewById(R.id.bottomNav);
        nav.setSelectedItemId(R.id.nav_campaigns);
        nav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_dashboard)     { startActivity(new Intent(this, HomeActivity.class)); finish(); }
            else if (id == R.id.nav_conversations) { startActivity(new Intent(this, ConversationsActivity.class)); finish(); }
            else if (id == R.id.nav_templates)     { startActivity(new Intent(this, TemplatesActivity.class)); finish(); }
            else if (id == R.id.nav_account)       { startActivity(new Intent(this, AccountActivity.class)); finish(); }
            return true;
        });

        RecyclerView rv = findViewById(R.id.rvCampaigns);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CampaignAdapter(c -> {
            Intent i = new Intent(this, CampaignDetailActivity.class);
            i.putExtra("campaign_id", c.id);
            startActivity(i);
        });
        rv.setAdapter(adapter);

        TextView btnFilter = findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle("Filter by status")
                .setItems(LABELS, (d, which) -> {
                    status = FILTERS[which];
                    btnFilter.setText(LABELS[which]);
                    load(1);
                }).show());

        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Runs 400 ms after the last keystroke.
                if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
                searchRunnable = () -> { query = s.toString().trim(); load(1); };
                handler.postDelayed(searchRunnable, 400);
            }
        });
    }

    /** Reloads the first page each time the screen shows, so a campaign made meanwhile appears. */
    @Override
    protected void onResume() {
        super.onResume();
        load(1);
    }

    /** Page 1 replaces the list; a later page is appended. */
    private void load(int p) {
        ApiClient.getService().getCampaigns(bearer, status.isEmpty() ? null : status,
                query.isEmpty() ? null : query, p, LIMIT).enqueue(new Callback<CampaignsResponse>() {
            @Override public void onResponse(Call<CampaignsResponse> call, Response<CampaignsResponse> res) {
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    CampaignsResponse body = res.body();
                    page = p;
                    if (p == 1) adapter.setItems(body.campaigns); else adapter.addItems(body.campaigns);
                    tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    btnLoadMore.setVisibility(body.pagination != null && body.pagination.page < body.pagination.totalPages
                            ? View.VISIBLE : View.GONE);
                    if (body.summary != null) showSummary(body.summary);
                } else {
                    Toast.makeText(CampaignsActivity.this, ApiClient.failMessage(res, "Failed to load campaigns"),
                            Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<CampaignsResponse> call, Throwable t) {
                Toast.makeText(CampaignsActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSummary(CampaignsResponse.Summary s) {
        tile(R.id.tileTotal, R.drawable.ic_megaphone, R.drawable.bg_tile_purple, "Campaigns",
                s.totalCampaigns, "+" + s.newLast7d + " in 7 days");
        tile(R.id.tileRecipients, R.drawable.ic_contacts, R.drawable.bg_tile_blue, "Recipients",
                s.totalRecipients, s.totalSent + " sent");
        tile(R.id.tileDelivered, R.drawable.ic_check_circle, R.drawable.bg_tile_green, "Delivered",
                s.totalDelivered, String.format(Locale.US, "%.1f%% delivered", s.deliveredRate));
        tile(R.id.tileFailed, R.drawable.ic_cancel, R.drawable.bg_tile_red, "Failed",
                s.totalFailed, String.format(Locale.US, "%.1f%% failed", s.failedRate));
    }

    private void tile(int id, int icon, int bg, String label, int value, String trend) {
        View t = findViewById(id);
        t.setBackgroundResource(bg);
        ((ImageView) t.findViewById(R.id.tileIcon)).setImageResource(icon);
        ((TextView) t.findViewById(R.id.tileLabel)).setText(label);
        ((TextView) t.findViewById(R.id.tileValue)).setText(String.valueOf(value));
        ((TextView) t.findViewById(R.id.tileTrend)).setText(trend);
    }
}
