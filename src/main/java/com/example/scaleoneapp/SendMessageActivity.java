/*
 * Lets the user send one template message to a phone number. onCreate builds the bearer header
 * from the session token, pre-fills the phone field and remembers a template id from the launching
 * intent, then starts loadTemplates. When the approved list arrives, the remembered id is matched
 * once and selected. pickTemplate offers the loaded list in a dialog. send checks the phone, the
 * selection and the variable count, posts the request and closes the screen on success.
 */
package com.example.scaleoneapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.SendMessageRequest;
import com.example.scaleoneapp.model.TemplatesResponse;
import com.example.scaleoneapp.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessageActivity extends AppCompatActivity {

    private String bearer;
    private EditText etPhone, etVars;
    private TextView tvTemplate, tvTplBody, btnSend;
    private ProgressBar progressBar;

    private List<TemplatesResponse.Template> templates = new ArrayList<>();
    private TemplatesResponse.Template selectedTemplate;
    /**
     * Template id taken from the intent; 0 means none. It is matched against the first successful
     * list and then cleared.
     */
    private int preselectId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        SessionManager session = new SessionManager(this);
        bearer = "Bearer " + session.getToken();

        etPhone     = findViewById(R.id.etPhone);
        etVars      = findViewById(R.id.etVars);
        tvTemplate  = findViewById(R.id.tvTemplate);
        tvTplBody   = findViewById(R.id.tvTplBody);
        btnSend     = findViewById(R.id.btnSend);
        progressBar = findViewById(R.id.progressBar);

        // Optional phone number and template passed in by the caller
        String prePhone = getIntent().getStringExtra("phone");
        if (prePhone != null) etPhone.setText(prePhone);
        // getIntExtra returns 0 when the extra is absent, which matches the "none" value above.
        preselectId = getIntent().getIntExtra("template_id", 0);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnPickTemplate).setOnClickListener(v -> pickTemplate());
        btnSend.setOnClickListener(v -> send());

        loadTemplates();
    }

    private void loadTemplates() {
        // Only templates with status APPROVED are requested, so only those can be picked or
        // preselected.
        ApiClient.getService().getTemplates(bearer, "APPROVED").enqueue(new Callback<TemplatesResponse>() {
            @Override
            public void onResponse(Call<TemplatesResponse> call, Response<TemplatesResponse> res) {
                // The list is replaced only by a successful body with a non-null list. Otherwise
                // it stays as it was and the failure is shown.
                if (res.isSuccessful() && res.body() != null && res.body().success
                        && res.body().templates != null) {
                    templates = res.body().templates;
                    if (preselectId > 0) {
                        for (TemplatesResponse.Template t : templates) {
                            if (t.id == preselectId) { selectTemplate(t); break; }
                        }
                        // Cleared even when no template matched, so an unknown id just leaves
                        // nothing selected.
                        preselectId = 0;
                    }
                } else toast(ApiClient.failMessage(res, "Failed to load templates"));
            }
            // The list is left untouched here; the error is shown.
            @Override public void onFailure(Call<TemplatesResponse> call, Throwable t) { toast("Network error: " + t.getMessage()); }
        });
    }

    private void selectTemplate(TemplatesResponse.Template t) {
        selectedTemplate = t;
        // For example, a template named welcome with 2 variables shows "welcome  (2 vars)".
        tvTemplate.setText(t.name + "  (" + t.variablesCount + " vars)");
        tvTemplate.setTextColor(getResources().getColor(R.color.so_text));
        tvTplBody.setText(t.bodyText);
        tvTplBody.setVisibility(View.VISIBLE);
    }

    private void pickTemplate() {
        // The list stays empty until a load succeeds, so a tap before that, or after a failed
        // load, only shows this message.
        if (templates.isEmpty()) {
            Toast.makeText(this, "No approved templates found", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[templates.size()];
        for (int i = 0; i < templates.size(); i++) names[i] = templates.get(i).name;
        new AlertDialog.Builder(this)
                .setTitle("Select Template")
                .setItems(names, (d, which) -> selectTemplate(templates.get(which)))
                .show();
    }

    private void send() {
        String phone = etPhone.getText().toString().trim();
        if (phone.isEmpty())       { toast("Phone number required"); return; }
        if (selectedTemplate == null) { toast("Select a template"); return; }

        List<String> vars = new ArrayList<>();
        String raw = etVars.getText().toString().trim();
        if (!raw.isEmpty()) {
            // "Ann, 5 pm" becomes ["Ann", "5 pm"]. Inner empty pieces are kept, so "a,,b" gives
            // three values, but String.split drops trailing empty pieces, so "a,b," gives two.
            for (String s : raw.split(",")) vars.add(s.trim());
        }
        // Only too few values is rejected; extras are sent as typed. A template with 2 variables
        // and the input "Ann" gives 1 < 2 and stops here.
        if (vars.size() < selectedTemplate.variablesCount) {
            toast("This template needs " + selectedTemplate.variablesCount + " variable(s), comma separated");
            return;
        }

        SendMessageRequest req = new SendMessageRequest();
        req.templateId  = selectedTemplate.id;
        req.phoneNumber = phone;
        req.variables   = vars;

        // The button stays disabled while the request is in flight, and each callback turns it
        // back on.
        progressBar.setVisibility(View.VISIBLE);
        btnSend.setEnabled(false);

        ApiClient.getService().sendMessage(bearer, req).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> res) {
                progressBar.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    Toast.makeText(SendMessageActivity.this, "Message sent ✓", Toast.LENGTH_LONG).show();
                    // The screen closes only on success; on failure the form stays filled so the
                    // user can retry.
                    finish();
                } else {
                    String msg = ApiClient.failMessage(res, "Send failed");
                    Toast.makeText(SendMessageActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                Toast.makeText(SendMessageActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
}
