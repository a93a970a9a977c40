/*
 * Collects a campaign name, one approved template, a recipient choice, comma-separated variables
 * and a send time, then posts them all in one create request. Recipients come from four modes held
 * in shared fields: picked contact ids, the all-contacts flag, a group, or phone numbers read from
 * a CSV. Every place that sets one mode clears the other three, so the request carries one filled
 * mode and the rest empty, false or null. Templates load in the background when the screen opens,
 * and an optional template id from the launching intent is selected once they arrive. The send
 * time starts as the moment the screen opened.
 */
package com.example.scaleoneapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.CreateCampaignRequest;
import com.example.scaleoneapp.model.GroupsResponse;
import com.example.scaleoneapp.model.TemplatesResponse;
import com.example.scaleoneapp.utils.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Campaign send karne ka screen.
 * Template choose karo (sirf APPROVED hi aate hain), recipients choose karo,
 * variables bharo, phir campaign banao.
 */
public class NewCampaignActivity extends AppCompatActivity {

    /**
     * Request code that lets onActivityResult recognise the result coming back from the contacts
     * picker.
     */
    private static final int REQ_CONTACTS = 101;

    private EditText etName, etVars;
    private TextView tvTemplate, tvTplBody, tvContacts, tvSchedule, btnCreate;
    private ProgressBar progressBar;

    /**
     * Built once from the session token and passed as the auth header on every API call made by
     * this screen.
     */
    private String bearer;
    /**
     * Replaced only by a successful load, so it stays empty after a failure and pickTemplate
     * refuses to open its dialog.
     */
    private List<TemplatesResponse.Template> templates = new ArrayList<>();
    private TemplatesResponse.Template selectedTemplate;
    /**
     * Template id from the launching intent, where 0 means none; it is cleared after the first
     * successful load whether or not a template matched.
     */
    private int preselectId = 0;

    // recipients
    private List<Integer> contactIds = new ArrayList<>();
    private boolean allContacts = false;
    /**
     * 0 means no group is chosen; create sends null instead of 0.
     */
    private int groupId = 0;
    private String groupName = null;
    /**
     * Digit-only numbers from the CSV, without duplicates and in the order they first appear in
     * the file.
     */
    private List<String> csvPhones = new ArrayList<>();
    /**
     * Kept in "yyyy-MM-dd HH:mm" form in device local time and sent to the server exactly as
     * stored.
     */
    private String scheduledAt = null;

    // CSV file picker
    private final ActivityResultLauncher<String> pickCsv =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onCsvPicked);

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_new_campaign);
        SessionManager s = new SessionManager(this);
        bearer = "Bearer " + s.getToken();

        etName    = findViewById(R.id.etName);
        etVars    = findViewById(R.id.etVars);
        tvTemplate= findViewById(R.id.tvTemplate);
        tvTplBody = findViewById(R.id.tvTplBody);
        tvContacts= findViewById(R.id.tvContacts);
        tvSchedule= findViewById(R.id.tvSchedule);
        btnCreate = findViewById(R.id.btnCreate);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnPickTemplate).setOnClickListener(v -> pickTemplate());
        findViewById(R.id.btnPickContacts).setOnClickListener(v -> pickRecipients());
        // Turning the flag on clears the other modes. Turning it off selects nothing else, so
        // create rejects the form until another mode is chosen.
        findViewById(R.id.btnAllContacts).setOnClickListener(v -> {
            allContacts = !allContacts;
            if (allContacts) { contactIds.clear(); groupId = 0; groupName = null; csvPhones.clear(); }
            tvContacts.setText(allContacts ? "All contacts selected" : "Select recipients");
            ((TextView) v).setText(allContacts ? "✓ Sending to ALL contacts (tap to undo)" : "Or send to ALL contacts");
        });
        findViewById(R.id.btnPickTime).setOnClickListener(v -> pickDateTime());
        btnCreate.setOnClickListener(v -> create());

        // default: now
        Calendar c = Calendar.getInstance();
        // Two formats are used: a 24-hour form that is sent to the server, and a 12-hour form with
        // AM/PM for display. Locale.US keeps digits and month names in plain ASCII whatever the
        // device language.
        scheduledAt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
        tvSchedule.setText("Scheduled: " + new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(c.getTime()));
        tvSchedule.setTextColor(getResources().getColor(R.color.so_text));

        // Read before loadTemplates starts, so the callback has the id to match.
        preselectId = getIntent().getIntExtra("template_id", 0);
        loadTemplates();
    }

    private void loadTemplates() {
        // The status value asks the server for approved templates only.
        ApiClient.getService().getTemplates(bearer, "APPROVED").enqueue(new Callback<TemplatesResponse>() {
            @Override public void onResponse(Call<TemplatesResponse> call, Response<TemplatesResponse> res) {
                // On any failure the list stays empty and the failure is shown.
                if (res.isSuccessful() && res.body() != null && res.body().success && res.body().templates != null) {
                    templates = res.body().templates;
                    // If no loaded template has this id, nothing is selected and the screen waits
                    // for a manual pick.
                    if (preselectId > 0) {
                        for (TemplatesResponse.Template t : templates) if (t.id == preselectId) { selectTemplate(t); break; }
                        preselectId = 0;
                    }
                } else toast(ApiClient.failMessage(res, "Failed to load templates"));
            }
            @Override public void onFailure(Call<TemplatesResponse> call, Throwable t) { toast("Network error: " + t.getMessage()); }
        });
    }

    /**
     * Shared by the preselect path and the pick dialog. It shows the template name and reveals its
     * body text as a preview.
     */
    private void selectTemplate(TemplatesResponse.Template t) {
        selectedTemplate = t;
        tvTemplate.setText(t.name);
        tvTemplate.setTextColor(getResources().getColor(R.color.so_text));
        tvTplBody.setText(t.bodyText);
        tvTplBody.setVisibility(View.VISIBLE);
    }

    private void pickTemplate() {
        if (templates.isEmpty()) { Toast.makeText(this, "No approved templates found", Toast.LENGTH_SHORT).show(); return; }
        String[] names = new String[templates.size()];
        for (int i = 0; i < templates.size(); i++) {
            TemplatesResponse.Template t = templates.get(i);
            // Each label reads "name (category, N vars)". Dialog index i maps straight back to
            // templates.get(i) because both follow the same list order.
            names[i] = t.name + " (" + t.category + ", " + t.variablesCount + " vars)";
        }
        new AlertDialog.Builder(this).setTitle("Select Template")
                .setItems(names, (d, which) -> selectTemplate(templates.get(which))).show();
    }

    // ---------- date/time picker ----------
    private void pickDateTime() {
        Calendar c = Calendar.getInstance();
        // The date dialog opens the time dialog, and both start at the current date and time.
        // scheduledAt changes only once a time is chosen, so cancelling either dialog keeps the
        // earlier value.
        new DatePickerDialog(this, (view, y, m, d) ->
                new TimePickerDialog(this, (tp, h, min) -> {
                    Calendar sel = Calendar.getInstance();
                    // DatePicker gives a zero-based month, which is what Calendar.set expects.
                    // Seconds are set to 0 to match the minute precision of the format.
                    sel.set(y, m, d, h, min, 0);
                    scheduledAt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(sel.getTime());
                    tvSchedule.setText("Scheduled: " + new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(sel.getTime()));
                    tvSchedule.setTextColor(getResources().getColor(R.color.so_text));
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    // ---------- recipients ----------
    private void pickRecipients() {
        // Option index maps to mode: 0 opens the contacts screen, 1 selects all contacts, 2
        // fetches groups, 3 opens the file picker.
        new AlertDialog.Builder(this).setTitle("Select recipients")
                .setItems(new String[]{"Pick contacts", "All contacts", "By group", "CSV file"}, (d, which) -> {
                    if (which == 0) {
                        Intent i = new Intent(this, ContactsActivity.class);
                        i.putExtra("picker", true);
                        // The ids come back in the "contact_ids" extra, which onActivityResult
                        // reads under REQ_CONTACTS.
                        startActivityForResult(i, REQ_CONTACTS);
                    } else if (which == 1) {
                        allContacts = true; contactIds.clear(); groupId = 0; groupName = null; csvPhones.clear();
                        tvContacts.setText("All contacts selected");
                        ((TextView) findViewById(R.id.btnAllContacts)).setText("✓ Sending to ALL contacts (tap to undo)");
                    } else if (which == 2) {
                        pickGroup();
                    } else {
                        // The result arrives in onCsvPicked, with a null Uri if the user backs
                        // out.
                        pickCsv.launch("*/*");   // opens the phone's file picker
                    }
                }).show();
    }

    /**
     * Fetches groups on every call with no cache. A failed response and an empty group list both
     * produce the same toast.
     */
    private void pickGroup() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().getGroups(bearer).enqueue(new Callback<GroupsResponse>() {
            @Override public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> res) {
                progressBar.setVisibility(View.GONE);
                if (!res.isSuccessful() || res.body() == null || !res.body().success
                        || res.body().groups == null || res.body().groups.isEmpty()) {
                    toast("No groups found — create groups in the web panel"); return;
                }
                List<GroupsResponse.Group> groups = res.body().groups;
                String[] names = new String[groups.size()];
                // Each label reads "name (memberCount)"; the tapped index picks the same position
                // in groups.
                for (int i = 0; i < groups.size(); i++) names[i] = groups.get(i).name + " (" + groups.get(i).memberCount + ")";
                new AlertDialog.Builder(NewCampaignActivity.this).setTitle("Select group")
                        .setItems(names, (d, which) -> {
                            GroupsResponse.Group g = groups.get(which);
                            groupId = g.id; groupName = g.name;
                            // Choosing a group clears the other three modes and resets the
                            // all-contacts button label.
                            allContacts = false; contactIds.clear(); csvPhones.clear();
                            ((TextView) findViewById(R.id.btnAllContacts)).setText("Or send to ALL contacts");
                            tvContacts.setText("Group: " + g.name + " (" + g.memberCount + ")");
                            tvContacts.setTextColor(getResources().getColor(R.color.so_text));
                        }).show();
            }
            @Override public void onFailure(Call<GroupsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                toast("Network error: " + t.getMessage());
            }
        });
    }

    /** CSV picked from the file manager — read every number of 10+ digits in it. */
    private void onCsvPicked(Uri uri) {
        // Null when the file picker was cancelled; the current recipients stay as they are.
        if (uri == null) return;
        // Try-with-resources closes the stream. Any exception, including failure to open the Uri,
        // becomes a toast and leaves the recipients unchanged.
        try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(getContentResolver().openInputStream(uri)))) {
            // The set drops repeated numbers and keeps the order in which they first appear.
            LinkedHashSet<String> nums = new LinkedHashSet<>();
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is split on commas, semicolons or tabs, and each cell is stripped to
                // its digits. For example, "+1 (555) 010-9999" becomes "15550109999", which has 11
                // digits and is kept, while "12345" is dropped.
                for (String part : line.split("[,;\t]")) {
                    String digits = part.replaceAll("[^0-9]", "");
                    if (digits.length() >= 10) nums.add(digits);
                }
            }
            // If nothing qualifies, the earlier recipient choice stays in place.
            if (nums.isEmpty()) { toast("No phone numbers found in CSV"); return; }
            // A new list replaces the old one, and the other modes are cleared only after numbers
            // have been found.
            csvPhones = new ArrayList<>(nums);
            allContacts = false; contactIds.clear(); groupId = 0; groupName = null;
            ((TextView) findViewById(R.id.btnAllContacts)).setText("Or send to ALL contacts");
            tvContacts.setText(csvPhones.size() + " numbers from CSV");
            tvContacts.setTextColor(getResources().getColor(R.color.so_text));
        } catch (Exception e) {
            toast("CSV read failed: " + e.getMessage());
        }
    }

    @Override protected void onActivityResult(int req, int code, Intent data) {
        super.onActivityResult(req, code, data);
        if (req == REQ_CONTACTS && code == RESULT_OK && data != null) {
            // The returned list replaces the old one, and null becomes an empty list so create's
            // isEmpty check still works. An empty result still clears the other modes, which
            // leaves no recipients selected.
            contactIds = data.getIntegerArrayListExtra("contact_ids");
            if (contactIds == null) contactIds = new ArrayList<>();
            allContacts = false; groupId = 0; groupName = null; csvPhones.clear();
            ((TextView) findViewById(R.id.btnAllContacts)).setText("Or send to ALL contacts");
            // Example: a size of 1 gives "1 contact selected" and 3 gives "3 contacts selected".
            tvContacts.setText(contactIds.size() + " contact" + (contactIds.size() == 1 ? "" : "s") + " selected");
            tvContacts.setTextColor(getResources().getColor(R.color.so_text));
        }
    }

    // ---------- create ----------
    private void create() {
        // Checks run in order (name, template, recipients, variables), and the first one that
        // fails shows a toast and stops.
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) { toast("Campaign name required"); return; }
        if (selectedTemplate == null) { toast("Select a template"); return; }
        // Passes if at least one recipient mode is set.
        if (!allContacts && contactIds.isEmpty() && groupId == 0 && csvPhones.isEmpty()) {
            toast("Select recipients — contacts, all, group or CSV"); return;
        }

        List<String> vars = new ArrayList<>();
        String raw = etVars.getText().toString().trim();
        // Splitting on every comma means a value cannot contain a comma. Java's split drops
        // trailing empty pieces but keeps inner ones, so "a,,b" gives three values and "a,b,"
        // gives two.
        if (!raw.isEmpty()) for (String v : raw.split(",")) vars.add(v.trim());
        // Only too few values are rejected; extra values pass through unchanged. For example, a
        // template needing 2 with input "x" gets 1 and is refused.
        if (vars.size() < selectedTemplate.variablesCount) {
            toast("This template needs " + selectedTemplate.variablesCount + " variable(s), comma separated");
            return;
        }

        CreateCampaignRequest req = new CreateCampaignRequest();
        req.name = name; req.templateId = selectedTemplate.id;
        req.contactIds = contactIds; req.allContacts = allContacts;
        // A group id of 0 (no group) is sent as null.
        req.groupId = groupId > 0 ? groupId : null;
        // All four modes are sent together. The ones not chosen are empty, false or null because
        // every mode setter clears the others.
        req.phones = csvPhones; req.variables = vars; req.scheduledAt = scheduledAt;

        // The button stays disabled until a response or failure arrives, which blocks repeated
        // submissions.
        progressBar.setVisibility(View.VISIBLE); btnCreate.setEnabled(false);
        ApiClient.getService().createCampaign(bearer, req).enqueue(new Callback<BasicResponse>() {
            @Override public void onResponse(Call<BasicResponse> call, Response<BasicResponse> res) {
                progressBar.setVisibility(View.GONE); btnCreate.setEnabled(true);
                if (res.isSuccessful() && res.body()!=null && res.body().success) {
                    Toast.makeText(NewCampaignActivity.this,
                            res.body().message != null ? res.body().message : "Campaign created",
                            Toast.LENGTH_LONG).show();
                    // The screen closes only on success; on failure the form stays filled so it
                    // can be sent again.
                    finish();
                } else {
                    // show the failure message built from the response
                    String msg = ApiClient.failMessage(res, "Campaign failed");
                    Toast.makeText(NewCampaignActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<BasicResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE); btnCreate.setEnabled(true);
                Toast.makeText(NewCampaignActivity.this, "Network error: "+t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
}
