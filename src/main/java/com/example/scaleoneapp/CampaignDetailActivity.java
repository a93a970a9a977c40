package com.example.scaleoneapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.RecipientAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.CampaignDetailResponse;
import com.example.scaleoneapp.model.CampaignsResponse;
import com.example.scaleoneapp.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One campaign, opened with the "campaign_id" extra: its details, counts and recipients.
 */
public class CampaignDetailActivity extends AppCompatActivity {

    private RecipientAdapter adapter;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_campaign_detail);
        String bearer = "Bearer " + new SessionManager(this).getToken();

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        RecyclerView rv = findViewById(R.id.rvRecipients);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecipientAdapter();
        rv.setAdapter(adapter);

        ApiClient.getService().getCampaignDetail(bearer, getIntent().getIntExtra("campaign_id", 0))
                .enqueue(new Callback<CampaignDetailResponse>() {
            @Override public void onResponse(Call<CampaignDetailResponse> call, Response<CampaignDetailResponse> res) {
                if (res.isSuccessful() && res.body() != null && res.body().success && res.body().campaign != null) {
                    CampaignsResponse.Campaign c = res.body().campaign;
                    text(R.id.dName, c.name);
                    text(R.id.dStatus, c.status);
                    text(R.id.dTemplate, c.templateName);
                    text(R.id.dSchedule, c.scheduledAt != null ? c.scheduledAt : c.createdAt);
                    text(R.id.dMessage, c.message);
                    text(R.id.sRecipients, String.valueOf(c.totalRecipients));
                    text(R.id.sSent, String.valueOf(c.sentCount));
                    text(R.id.sDelivered, String.valueOf(c.deliveredCount));
                    text(R.id.sFailed, String.valueOf(c.failedCount));
                    adapter.setItems(res.body().recipients);
                    findViewById(R.id.tvNoRecipients).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(CampaignDetailActivity.this, ApiClient.failMessage(res, "Failed to load campaign"),
                            Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<CampaignDetailResponse> call, Throwable t) {
                Toast.makeText(CampaignDetailActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void text(int id, String s) { ((TextView) findViewById(id)).setText(s != null ? s : "-"); }
}
