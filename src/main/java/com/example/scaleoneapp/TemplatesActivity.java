/*
 * Lists the account's message templates under status filter chips, shows one template's details,
 * and lets the user create a template or sync the list. onCreate shows any cached list first,
 * builds the chips and runs load. load fetches templates for currentStatus, replaces the adapter
 * items and the cache, and drops answers for a chip that is no longer selected. openTemplate hands
 * an approved template's id to the send or campaign screen under "template_id". Successful creates
 * and syncs both call load again, so the list reflects the server.
 */
package com.example.scaleoneapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.scaleoneapp.adapter.TemplateAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.CreateTemplateRequest;
import com.example.scaleoneapp.model.SyncTemplatesResponse;
import com.example.scaleoneapp.model.TemplatesResponse;
import com.example.scaleoneapp.utils.Cache;
import com.example.scaleoneapp.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplatesActivity extends AppCompatActivity {

    /**
     * FILTERS and LABELS are parallel by index and must keep the same length. The empty string is
     * the "All" chip, and load sends a null status for it.
     */
    private static final String[] FILTERS = {"", "APPROVED", "PENDING", "REJECTED", "DRAFT"};
    private static final String[] LABELS  = {"All", "Approved", "Pending", "Rejected", "Draft"};

    /**
     * Holds one of the FILTERS values. It is both the chip compared in refreshChipStyles and the
     * status filter sent by load.
     */
    private String currentStatus = "";
    private String bearer;
    private TemplateAdapter adapter;
    private TextView tvEmpty, tvSub;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);

        SessionManager session = new SessionManager(this);
        bearer = "Bearer " + session.getToken();

        tvEmpty       = findViewById(R.id.tvEmpty);
        tvSub         = findViewById(R.id.tvSub);
        progressBar   = findViewById(R.id.progressBar);
        swipeRefresh  = findViewById(R.id.swipeRefresh);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnSync).setOnClickListener(v -> syncTemplates());
        findViewById(R.id.btnCreate).setOnClickListener(v -> showCreateDialog());

        BottomNavigationView nav = findViewById(R.id.bottomNav);
        nav.setSelectedItemId(R.id.nav_templates);
        // Each other tab starts its screen and finishes this one. Returning true keeps the tapped
        // item shown as selected. Choosing the templates tab again does nothing.
        nav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_dashboard)     { startActivity(new Intent(this, HomeActivity.class)); finish(); }
            else if (id == R.id.nav_conversations) { startActivity(new Intent(this, ConversationsActivity.class)); finish(); }
            else if (id == R.id.nav_campaigns)     { startActivity(new Intent(this, CampaignsActivity.class)); finish(); }
            else if (id == R.id.nav_account)       { startActivity(new Intent(this, AccountActivity.class)); finish(); }
            return true;
        });

        RecyclerView rv = findViewById(R.id.rvTemplates);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TemplateAdapter();
        adapter.setOnTemplateClick(this::openTemplate);
        rv.setAdapter(adapter);

        // Show cached templates until the network load finishes
        List<TemplatesResponse.Template> cached = Cache.getList(this, "templates", TemplatesResponse.Template.class);
        // The cached list is labelled "(saved)" until load replaces it with fresh data.
        if (cached != null && !cached.isEmpty()) {
            adapter.setItems(cached);
            tvSub.setText(cached.size() + " templates (saved)");
        }
        buildFilterChips();

        swipeRefresh.setColorSchemeResources(R.color.so_primary);
        swipeRefresh.setOnRefreshListener(this::load);

        // The progress bar covers the first load; a swipe uses its own spinner. load hides both.
        progressBar.setVisibility(View.VISIBLE);
        load();
    }

    private void buildFilterChips() {
        LinearLayout row = findViewById(R.id.filterRow);
        for (int i = 0; i < FILTERS.length; i++) {
            final String status = FILTERS[i];
            TextView chip = new TextView(this);
            chip.setText(LABELS[i]);
            chip.setTextSize(12);
            chip.setPadding(28, 14, 28, 14);
            // The first chip gets no start margin; the others get 8 px. setMarginStart and
            // setPadding take pixels, not dp.
            if (i > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMarginStart(8);
                chip.setLayoutParams(lp);
            }
            chip.setOnClickListener(v -> {
                currentStatus = status;
                refreshChipStyles(row);
                progressBar.setVisibility(View.VISIBLE);
                load();
            });
            // The tag holds the status string, so refreshChipStyles can find the selected chip
            // without tracking indexes.
            chip.setTag(status);
            row.addView(chip);
        }
        // The first paint selects "All", because currentStatus starts as the empty string.
        refreshChipStyles(row);
    }

    private void refreshChipStyles(LinearLayout row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView chip = (TextView) row.getChildAt(i);
            boolean sel = currentStatus.equals(chip.getTag());
            chip.setBackgroundResource(sel ? R.drawable.bg_filter_selected : R.drawable.bg_filter_unselected);
            chip.setTextColor(getResources().getColor(sel ? R.color.white : R.color.so_text));
        }
    }

    private void openTemplate(TemplatesResponse.Template t) {
        StringBuilder sb = new StringBuilder();
        sb.append("Status: ").append(t.status != null ? t.status : "-")
          .append("\nCategory: ").append(t.category != null ? t.category : "-")
          .append("\nLanguage: ").append(t.language != null ? t.language : "-")
          .append("\nVariables: ").append(t.variablesCount);
        // Header text takes priority. Otherwise a media header shows its type, or "MEDIA" if the
        // type is null.
        if (t.headerText != null && !t.headerText.isEmpty()) {
            sb.append("\n\nHeader: ").append(t.headerText);
        } else if (t.hasMediaHeader) {
            sb.append("\n\nHeader: ").append(t.headerType != null ? t.headerType : "MEDIA");
        }
        sb.append("\n\n").append(t.bodyText != null ? t.bodyText : "");
        if (t.footerText != null && !t.footerText.isEmpty()) sb.append("\n\n").append(t.footerText);

        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(t.name)
                .setMessage(sb.toString())
                .setNegativeButton("Close", null);
        // Only APPROVED templates get the send and campaign buttons. Both pass t.id under
        // "template_id", the key SendMessageActivity reads.
        if ("APPROVED".equals(t.status)) {
            b.setPositiveButton("Send Message", (d, w) -> {
                Intent i = new Intent(this, SendMessageActivity.class);
                i.putExtra("template_id", t.id);
                startActivity(i);
            });
            b.setNeutralButton("New Campaign", (d, w) -> {
                Intent i = new Intent(this, NewCampaignActivity.class);
                i.putExtra("template_id", t.id);
                startActivity(i);
            });
        }
        b.show();
    }

    final void load() {
        // The status is captured when the request starts, for the staleness check in onResponse.
        // For example, tap Pending and then Approved quickly: the PENDING answer then arrives
        // while currentStatus is APPROVED and is ignored.
        final String status = currentStatus;
        ApiClient.getService().getTemplates(bearer, currentStatus.isEmpty() ? null : currentStatus)
                .enqueue(new Callback<TemplatesResponse>() {
            @Override
            public void onResponse(Call<TemplatesResponse> call, Response<TemplatesResponse> res) {
                // An answer for a chip that is no longer selected is dropped; the newer load shows.
                if (!status.equals(currentStatus)) return;
                // The spinners are cleared only by the answer for the current chip. A dropped
                // stale answer leaves them for the newer load.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    adapter.setItems(res.body().templates);
                    // The cache keeps the last successful result for whichever chip was selected.
                    // The saved list shown at the next start may therefore hold only one status.
                    Cache.put(TemplatesActivity.this, "templates", res.body().templates);
                    // A null list counts as 0, which shows the empty label.
                    int n = res.body().templates != null ? res.body().templates.size() : 0;
                    tvEmpty.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
                    // For example, 1 gives "1 template", while 0 or 3 gives "0 templates" or "3
                    // templates".
                    tvSub.setText(n + " template" + (n == 1 ? "" : "s"));
                } else {
                    // A message from the server body is preferred; otherwise failMessage builds
                    // one with the given fallback.
                    String msg = res.body() != null && res.body().message != null
                            ? res.body().message
                            : ApiClient.failMessage(res, "Failed to load templates");
                    Toast.makeText(TemplatesActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<TemplatesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // The saved list is used only when nothing is shown, so a list already on screen
                // is kept. The toast then says whether anything is visible.
                if (adapter.getItemCount() == 0) {
                    List<TemplatesResponse.Template> cached =
                            Cache.getList(TemplatesActivity.this, "templates", TemplatesResponse.Template.class);
                    if (cached != null) adapter.setItems(cached);
                }
                Toast.makeText(TemplatesActivity.this,
                        adapter.getItemCount() > 0 ? "Offline — saved templates shown" : "Network error: " + t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    // ── Create template bottom sheet ──────────────────────────────
    private void showCreateDialog() {
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.ScaleOneBottomSheet);
        View v = getLayoutInflater().inflate(R.layout.sheet_create_template, null);
        sheet.setContentView(v);

        // cats and catIds are parallel by index. Index 2 is AUTHENTICATION, which paintCats uses
        // to hide the body pane and show the auth note.
        final String[] cats = {"MARKETING", "UTILITY", "AUTHENTICATION"};
        final int[] catIds = {R.id.catMarketing, R.id.catUtility, R.id.catAuth};
        // A one-element array lets the click lambdas change the selection, because captured locals
        // must be effectively final.
        final int[] catIdx = {0};
        Runnable paintCats = () -> {
            for (int i = 0; i < catIds.length; i++) {
                TextView t = v.findViewById(catIds[i]);
                boolean sel = i == catIdx[0];
                t.setBackgroundResource(sel ? R.drawable.bg_filter_selected : R.drawable.bg_filter_unselected);
                t.setTextColor(getResources().getColor(sel ? R.color.white : R.color.so_text));
            }
            boolean auth = catIdx[0] == 2;
            v.findViewById(R.id.paneBody).setVisibility(auth ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.tvAuthNote).setVisibility(auth ? View.VISIBLE : View.GONE);
        };
        for (int i = 0; i < catIds.length; i++) {
            final int idx = i;
            v.findViewById(catIds[i]).setOnClickListener(x -> { catIdx[0] = idx; paintCats.run(); });
        }
        // The first paint selects MARKETING (index 0) and shows the body pane.
        paintCats.run();

        TextView btn = v.findViewById(R.id.btnSubmit);
        View progress = v.findViewById(R.id.progress);
        btn.setOnClickListener(x -> {
            String name   = ((EditText) v.findViewById(R.id.etName)).getText().toString().trim();
            String category = cats[catIdx[0]];
            String body   = ((EditText) v.findViewById(R.id.etBody)).getText().toString().trim();
            String header = ((EditText) v.findViewById(R.id.etHeader)).getText().toString().trim();
            String footer = ((EditText) v.findViewById(R.id.etFooter)).getText().toString().trim();
            String samples = ((EditText) v.findViewById(R.id.etSamples)).getText().toString().trim();

            // The body is required for every category except AUTHENTICATION, whose body pane is
            // hidden.
            if (name.isEmpty() || (!"AUTHENTICATION".equals(category) && body.isEmpty())) {
                Toast.makeText(this, "Name and body are required", Toast.LENGTH_SHORT).show();
                return;
            }
            CreateTemplateRequest req = new CreateTemplateRequest();
            // The language is always "en". Header and footer are sent even when they are empty
            // strings.
            req.name = name; req.category = category; req.language = "en";
            req.body = body; req.headerText = header; req.footerText = footer;
            // Samples are numbered from "1" in input order: "Ann, 42" becomes {"1": "Ann", "2":
            // "42"}. With no input, variableSamples is not assigned.
            if (!samples.isEmpty()) {
                req.variableSamples = new HashMap<>();
                String[] vals = samples.split(",");
                for (int i = 0; i < vals.length; i++)
                    req.variableSamples.put(String.valueOf(i + 1), vals[i].trim());
            }

            progress.setVisibility(View.VISIBLE);
            // The submit button stays disabled while the request is in flight, and both callbacks
            // turn it back on.
            btn.setEnabled(false);
            ApiClient.getService().createTemplate(bearer, req).enqueue(new Callback<BasicResponse>() {
                @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> r) {
                    progress.setVisibility(View.GONE);
                    btn.setEnabled(true);
                    boolean ok = r.isSuccessful() && r.body() != null && r.body().success;
                    String msg = ok ? (r.body().message != null ? r.body().message : "Template submitted")
                            : ApiClient.failMessage(r, "Template submission failed");
                    Toast.makeText(TemplatesActivity.this, msg, Toast.LENGTH_LONG).show();
                    // The sheet closes only on success, so on failure the typed fields remain.
                    // load then refreshes the current filter.
                    if (ok) { sheet.dismiss(); load(); }
                }
                @Override public void onFailure(Call<BasicResponse> c, Throwable t) {
                    progress.setVisibility(View.GONE);
                    btn.setEnabled(true);
                    Toast.makeText(TemplatesActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        });
        sheet.show();
    }

    private void syncTemplates() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().syncTemplates(bearer).enqueue(new Callback<SyncTemplatesResponse>() {
            @Override public void onResponse(Call<SyncTemplatesResponse> call, Response<SyncTemplatesResponse> res) {
                progressBar.setVisibility(View.GONE);
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    SyncTemplatesResponse r = res.body();
                    // For example, "Synced 2 new, 3 updated (10 total)", followed by a reload of
                    // the current filter.
                    Toast.makeText(TemplatesActivity.this,
                            "Synced " + r.synced + " new, " + r.updated + " updated (" + r.total + " total)",
                            Toast.LENGTH_LONG).show();
                    load();
                } else {
                    // The server message is preferred, then its error field, then "Sync failed".
                    String msg = res.body() != null
                            ? (res.body().message != null ? res.body().message : res.body().error)
                            : null;
                    Toast.makeText(TemplatesActivity.this, msg != null ? msg : "Sync failed", Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<SyncTemplatesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(TemplatesActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
