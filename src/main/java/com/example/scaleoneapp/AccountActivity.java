package com.example.scaleoneapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.DashboardResponse;
import com.example.scaleoneapp.notify.ForegroundPollerService;
import com.example.scaleoneapp.utils.Cache;
import com.example.scaleoneapp.utils.NotificationSync;
import com.example.scaleoneapp.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile, plan, wallet and WhatsApp details from the dashboard, a change-password sheet and
 * sign-out.
 */
public class AccountActivity extends AppCompatActivity {

    private String bearer;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_account);
        bearer = "Bearer " + new SessionManager(this).getToken();

        findViewById(R.id.btnChangePassword).setOnClickListener(v -> showChangePassword());
        findViewById(R.id.btnLogout).setOnClickListener(v -> logout());

        BottomNavigationView nav = findViewById(R.id.bottomNav);
        nav.setSelectedItemId(R.id.nav_account);
        nav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_dashboard)          { startActivity(new Intent(this, HomeActivity.class)); finish(); }
            else if (id == R.id.nav_conversations) { startActivity(new Intent(this, ConversationsActivity.class)); finish(); }
            else if (id == R.id.nav_campaigns)     { startActivity(new Intent(this, CampaignsActivity.class)); finish(); }
            else if (id == R.id.nav_templates)     { startActivity(new Intent(this, TemplatesActivity.class)); finish(); }
            return true;
        });

        load();
    }

    private void set(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private static String money(String currency, double amount) {
        return (currency != null ? currency + " " : "") + String.format(Locale.US, "%.2f", amount);
    }

    /** "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd"; shorter values whole. */
    private static String day(String date) {
        return date != null && date.length() >= 10 ? date.substring(0, 10) : date;
    }

    /** Whole days from today to the end date, never below 0; "-" without a readable date. */
    private static String daysLeft(String end) {
        if (end == null) return "-";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            long ms = f.parse(day(end)).getTime() - f.parse(f.format(new Date())).getTime();
            return Math.max(0, Math.round(ms / 86400000.0)) + " days left";
        } catch (ParseException e) {
            return "-";
        }
    }

    private void show(DashboardResponse d) {
        String currency = d.wallet != null ? d.wallet.currency : null;
        if (d.user != null) {
            set(R.id.acAvatar, d.user.name != null && !d.user.name.isEmpty()
                    ? d.user.name.substring(0, 1).toUpperCase(Locale.ROOT) : "");
            set(R.id.acName, d.user.name);
            set(R.id.acEmail, d.user.email);
            set(R.id.acPhone, d.user.phone);
            set(R.id.acRole, d.user.role);
            set(R.id.acUserId, "User ID: " + d.user.id);
        }
        if (d.plan != null) {
            set(R.id.acPlan, d.plan.name);
            set(R.id.acPlanStatus, d.plan.status);
            set(R.id.acPlanStart, day(d.plan.startDate));
            set(R.id.acPlanEnd, day(d.plan.endDate));
            set(R.id.acPlanDays, daysLeft(d.plan.endDate));
            set(R.id.acPlanPrice, money(currency, d.plan.amount)
                    + (d.plan.billingCycle != null ? " / " + d.plan.billingCycle : ""));
            set(R.id.acMetaBilling, d.plan.metaBilling ? "Yes" : "No");
        }
        if (d.wallet != null) {
            set(R.id.acWallet, money(currency, d.wallet.balance));
            set(R.id.acTotalCredit, money(currency, d.wallet.totalCredited));
            set(R.id.acTotalDebit, money(currency, d.wallet.totalDebited));
            set(R.id.acTodaySpend, money(currency, d.wallet.todaySpend));
        }
        if (d.whatsapp != null) {
            set(R.id.acWa, d.whatsapp.phoneNumber != null ? "+" + d.whatsapp.phoneNumber : "-");
            set(R.id.acWaStatus, d.whatsapp.status);
            set(R.id.acWaQuality, d.whatsapp.qualityRating);
        }
    }

    private void load() {
        ApiClient.getService().getDashboard(bearer).enqueue(new Callback<DashboardResponse>() {
            @Override public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> res) {
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    show(res.body());
                } else {
                    Toast.makeText(AccountActivity.this, ApiClient.failMessage(res, "Failed to load account"),
                            Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<DashboardResponse> call, Throwable t) {
                Toast.makeText(AccountActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // ── Change password bottom sheet ──────────────────────────────
    private void showChangePassword() {
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.ScaleOneBottomSheet);
        View v = getLayoutInflater().inflate(R.layout.sheet_change_password, null);
        sheet.setContentView(v);

        TextView btn = v.findViewById(R.id.btnSubmit);
        View progress = v.findViewById(R.id.progress);
        btn.setOnClickListener(x -> {
            String current = ((EditText) v.findViewById(R.id.etCurrent)).getText().toString();
            String next    = ((EditText) v.findViewById(R.id.etNew)).getText().toString();
            String confirm = ((EditText) v.findViewById(R.id.etConfirm)).getText().toString();
            if (current.isEmpty() || next.isEmpty() || confirm.isEmpty()) {
                Toast.makeText(this, "All fields are required", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!next.equals(confirm)) {
                Toast.makeText(this, "New passwords do not match", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> body = new HashMap<>();
            body.put("current_password", current);
            body.put("new_password", next);
            body.put("confirm_password", confirm);

            progress.setVisibility(View.VISIBLE);
            btn.setEnabled(false);
            ApiClient.getService().changePassword(bearer, body).enqueue(new Callback<BasicResponse>() {
                @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> r) {
                    progress.setVisibility(View.GONE);
                    btn.setEnabled(true);
                    boolean ok = r.isSuccessful() && r.body() != null && r.body().success;
                    String msg = ok && r.body().message == null ? "Password changed"
                            : ApiClient.failMessage(r, "Password change failed");
                    Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_LONG).show();
                    // On failure the sheet stays open with the entered fields.
                    if (ok) sheet.dismiss();
                }
                @Override public void onFailure(Call<BasicResponse> c, Throwable t) {
                    progress.setVisibility(View.GONE);
                    btn.setEnabled(true);
                    Toast.makeText(AccountActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        });
        sheet.show();
    }

    private void logout() {
        new SessionManager(this).logout();
        Cache.clear(this);
        ForegroundPollerService.stop(this);
        NotificationSync.cancel(this);
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
