package com.example.scaleoneapp;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.ConversationAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.ConversationsResponse;
import com.example.scaleoneapp.utils.Cache;
import com.example.scaleoneapp.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inbox: one row per conversation, with a debounced search, one filter chip at a time and a
 * "Load more" button that appends the next page.
 */
public class ConversationsActivity extends AppCompatActivity {

    private static final int PAGE_SIZE = 20;
    private static final int[] CHIPS = {R.id.chipAll, R.id.chipUnread, R.id.chipToday,
            R.id.chipDate, R.id.chipCampaign, R.id.chipDirect};

    private ConversationAdapter adapter;
    private String bearer, query = "";
    private Integer unread = null;
    private String date = null, source = null;
    private int page = 1, totalPages = 1, selectedChip = R.id.chipAll;
    private TextView tvEmpty, btnLoadMore;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        bearer = "Bearer " + new SessionManager(this).getToken();
        tvEmpty = findViewById(R.id.tvEmpty);
        btnLoadMore = findViewById(R.id.btnLoadMore);

        BottomNavigationView nav = findViewById(R.id.bottomNav);
        nav.setSelectedItemId(R.id.nav_conversations);
        nav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_dashboard)      { startActivity(new Intent(this, HomeActivity.class)); finish(); }
            else if (id == R.id.nav_campaigns) { startActivity(new Intent(this, CampaignsActivity.class)); finish(); }
            else if (id == R.id.nav_templates) { startActivity(new Intent(this, TemplatesActivity.class)); finish(); }
            else if (id == R.id.nav_account)   { startActivity(new Intent(this, AccountActivity.class)); finish(); }
            return true;
        });

        RecyclerView rv = findViewById(R.id.rvConversations);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationAdapter(c -> {
            Intent i = new Intent(this, ChatActivity.class);
            i.putExtra("contact_id", c.contactId);
            i.putExtra("name", c.name);
            i.putExtra("phone", c.phone);
            startActivity(i);
        });
        rv.setAdapter(adapter);

        List<ConversationsResponse.Conversation> cached =
                Cache.getList(this, "conversations", ConversationsResponse.Conversation.class);
        if (cached != null && !cached.isEmpty()) adapter.setItems(cached);

        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
                searchRunnable = () -> { query = s.toString().trim(); load(1); };
                handler.postDelayed(searchRunnable, 400);
            }
        });

        for (int id : CHIPS) findViewById(id).setOnClickListener(v -> onChip(v.getId()));
        refreshChipStyles();
        btnLoadMore.setOnClickListener(v -> load(page + 1));
        load(1);
    }

    /** Sets the filters of the tapped chip; the date chip first asks for a day. */
    private void onChip(int id) {
        if (id == R.id.chipDate) {
            Calendar cal = Calendar.getInstance();
            new DatePickerDialog(this, (d, y, m, day) -> {
                cal.set(y, m, day);
                applyFilter(id, null, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()), null);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.chipUnread) applyFilter(id, 1, null, null);
        else if (id == R.id.chipToday)
            applyFilter(id, null, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), null);
        else if (id == R.id.chipCampaign) applyFilter(id, null, null, "campaign");
        else if (id == R.id.chipDirect) applyFilter(id, null, null, "direct");
        else applyFilter(id, null, null, null);
    }

    private void applyFilter(int chip, Integer unread, String date, String source) {
        selectedChip = chip; this.unread = unread; this.date = date; this.source = source;
        refreshChipStyles();
        load(1);
    }

    private void refreshChipStyles() {
        for (int id : CHIPS) {
            TextView chip = findViewById(id);
            boolean sel = id == selectedChip;
            chip.setBackgroundResource(sel ? R.drawable.bg_filter_selected : R.drawable.bg_filter_unselected);
            chip.setTextColor(getResources().getColor(sel ? R.color.white : R.color.so_text));
        }
    }

    /** Page 1 replaces the list; later pages are appended. */
    private void load(int p) {
        ApiClient.getService().getConversations(bearer, query.isEmpty() ? null : query, p, PAGE_SIZE,
                unread, date, source).enqueue(new Callback<ConversationsResponse>() {
            @Override public void onResponse(Call<ConversationsResponse> c, Response<ConversationsResponse> res) {
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    page = p;
                    totalPages = res.body().pagination != null ? res.body().pagination.totalPages : 1;
                    if (p == 1) {
                        adapter.setItems(res.body().conversations);
                        Cache.put(ConversationsActivity.this, "conversations", res.body().conversations);
                    } else adapter.addItems(res.body().conversations);
                    tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    btnLoadMore.setVisibility(page < totalPages ? View.VISIBLE : View.GONE);
                } else Toast.makeText(ConversationsActivity.this,
                        ApiClient.failMessage(res, "Failed to load conversations"), Toast.LENGTH_LONG).show();
            }
            @Override public void onFailure(Call<ConversationsResponse> c, Throwable t) {
                if (adapter.getItemCount() == 0) {
                    List<ConversationsResponse.Conversation> cc = Cache.getList(ConversationsActivity.this,
                            "conversations", ConversationsResponse.Conversation.class);
                    if (cc != null) adapter.setItems(cc);
                }
                Toast.makeText(ConversationsActivity.this, adapter.getItemCount() > 0
                        ? "Offline — saved conversations shown" : "Network error: " + t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
