/*
 * Fetches all plans and the user's current plan in one call, then fills a list and a header line.
 * The adapter gets the plan list together with the current plan's id, so it can tell which plan is
 * current. The header is set only when the current plan has a name; otherwise it keeps its layout
 * text.
 */
package com.example.scaleoneapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.PlanAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.PlansResponse;
import com.example.scaleoneapp.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Current plan + all available plans.
 */
public class PlansActivity extends AppCompatActivity {

    private PlanAdapter adapter;
    private String bearer;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_plans);
        SessionManager s = new SessionManager(this);
        bearer = "Bearer " + s.getToken();

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        RecyclerView rv = findViewById(R.id.rvPlans);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlanAdapter();
        rv.setAdapter(adapter);

        load();
    }

    private void load() {
        ApiClient.getService().getPlans(bearer).enqueue(new Callback<PlansResponse>() {
            @Override public void onResponse(Call<PlansResponse> call, Response<PlansResponse> res) {
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    PlansResponse body = res.body();
                    adapter.setItems(body.plans,
                            body.currentPlan != null ? body.currentPlan.planId : -1);
                    if (body.currentPlan != null && body.currentPlan.planName != null) {
                        // The end date is trimmed to its first ten characters, so a "yyyy-MM-dd
                        // HH:mm:ss" value shows only its date. Shorter strings show whole, and a
                        // null end date leaves the "till" part out.
                        String end = body.currentPlan.endDate;
                        ((TextView) findViewById(R.id.tvCurrent)).setText("Current: "
                                + body.currentPlan.planName
                                + (end != null
                                    ? " • till " + (end.length() >= 10 ? end.substring(0, 10) : end) : ""));
                    }
                    // Shows the empty message when the plan list is null or has no entries.
                    int n = body.plans == null ? 0 : body.plans.size();
                    findViewById(R.id.tvEmpty).setVisibility(n == 0 ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(PlansActivity.this, "Failed to load plans", Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<PlansResponse> call, Throwable t) {
                Toast.makeText(PlansActivity.this, "Network error: "+t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
