/*
 * Shows the user's contacts from the server in a list, with a debounced search, an optional filter
 * to one group, and a picker mode that returns the chosen contact IDs to the caller instead of
 * offering the group and add actions. Every server call goes through ApiClient with the bearer
 * header built once in onCreate, and load() is the one refresh path, called after a search, a
 * filter change or a successful add. The unfiltered list is cached under the "contacts" key, shown
 * before the first response and shown again when the network fails. Two bottom sheets share state
 * through fields: the groups sheet fills cachedGroups, which the add sheet's group picker reuses,
 * and the add sheet keeps its tab, chosen group and parsed file rows in fields that are read at
 * submit time.
 */
package com.example.scaleoneapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.ContactAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.ContactsResponse;
import com.example.scaleoneapp.model.GroupActionRequest;
import com.example.scaleoneapp.model.GroupsResponse;
import com.example.scaleoneapp.utils.Cache;
import com.example.scaleoneapp.utils.SessionManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsActivity extends AppCompatActivity {

    private ContactAdapter adapter;
    /**
     * Starts as "" rather than null, so the isEmpty checks in load() are safe before the first
     * search; load() sends null to the server when it is empty.
     */
    private String bearer, query = "";
    private boolean pickerMode;
    /**
     * Null means all contacts; it is set from a group row tap and cleared by the "All" row or the
     * back button, and each change is followed by load().
     */
    private Integer groupFilter = null;            // active "view single group" filter
    private String groupFilterName = null;
    private TextView tvEmpty, tvSelCount;
    /**
     * Bound to the main looper, so the delayed search runnable runs on the UI thread and can touch
     * views and call load() directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;
    /**
     * Filled by fillGroupList and pickGroupForAdd; the add sheet's group picker maps its rows onto
     * this list by index, so it must not change while that dialog is open.
     */
    private List<GroupsResponse.Group> cachedGroups = new ArrayList<>();

    // --- Add-contact sheet state ---
    private BottomSheetDialog addSheet;
    /**
     * Null until the add sheet is first opened; onFilePicked returns early in that case, and
     * setAddTab and submitAddSheet read their views through it.
     */
    private View addSheetView;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; a picked file comes back through onFilePicked, with a null Uri
     * when the user cancels.
     */
    private final ActivityResultLauncher<String> pickContactsFile =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);
    private int addTab = 0;                 // 0 = Single, 1 = File, 2 = JSON
    private Integer addGroupId = null;      // null = groupless
    private String addGroupName = null;
    /**
     * Rows of "name" and "phone" built from the picked file; the list is replaced on each pick,
     * reset when the sheet opens, and sent unchanged as "contacts" on import.
     */
    private List<Map<String, String>> parsedRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        SessionManager sm = new SessionManager(this);
        // The token is read once here, so every request made while this activity lives carries the
        // same header.
        bearer = "Bearer " + sm.getToken();
        pickerMode = getIntent().getBooleanExtra("picker", false);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvSelCount = findViewById(R.id.tvSelCount);

        findViewById(R.id.btnBack).setOnClickListener(v -> {
            // With a group filter on, back shows all contacts again, as the subtitle says.
            if (groupFilter == null) finish(); else { groupFilter = null; groupFilterName = null; load(); }
        });
        // A picker only chooses recipients, so the groups and add buttons are hidden rather than
        // wired.
        if (pickerMode) {
            findViewById(R.id.btnGroups).setVisibility(View.GONE);
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnGroups).setOnClickListener(v -> showGroupsDialog());
            findViewById(R.id.btnAdd).setOnClickListener(v -> showAddContactDialog());
        }

        RecyclerView rv = findViewById(R.id.rvContacts);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter();
        rv.setAdapter(adapter);

        // Cache-first
        List<ContactsResponse.Contact> cachedContacts =
                Cache.getList(this, "contacts", ContactsResponse.Contact.class);
        // The cached list shows at once while the network request in load() is still running; an
        // empty or missing cache leaves the list blank until the response arrives.
        if (cachedContacts != null && !cachedContacts.isEmpty()) adapter.setItems(cachedContacts);

        if (pickerMode) {
            ((TextView) findViewById(R.id.tvTitle)).setText("Select Contacts");
            ((TextView) findViewById(R.id.tvSub)).setText("Tap contacts to select recipients");
            findViewById(R.id.pickerBar).setVisibility(View.VISIBLE);
            // The callback receives the current selection count, e.g. 3 gives the label "3
            // selected".
            adapter.setPickerMode(true, count -> tvSelCount.setText(count + " selected"));
            findViewById(R.id.tvSelectAll).setOnClickListener(v -> adapter.selectAll());
            // Returns the selected IDs under "contact_ids" with RESULT_OK; the caller reads that
            // key from the result Intent.
            findViewById(R.id.btnDone).setOnClickListener(v -> {
                Intent result = new Intent();
                result.putIntegerArrayListExtra("contact_ids",
                        new ArrayList<>(adapter.getSelectedIds()));
                setResult(RESULT_OK, result);
                finish();
            });
        }

        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Each keystroke cancels the pending search, so only text that stays unchanged for
                // 400 ms triggers a request: typing five letters quickly sends one request, not
                // five.
                if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
                // The lambda reads the Editable when it fires, not when it is posted, so it
                // searches the latest text, trimmed.
                searchRunnable = () -> { query = s.toString().trim(); load(); };
                handler.postDelayed(searchRunnable, 400);
            }
        });

        load();
    }

    private void load() {
        // The arguments 1 and 100 are fixed, and the query and groupFilter are read at call time,
        // so the request reflects the state as of the latest change.
        ApiClient.getService().getContacts(bearer, query.isEmpty() ? null : query, 1, 100, groupFilter)
                .enqueue(new Callback<ContactsResponse>() {
            @Override public void onResponse(Call<ContactsResponse> c, Response<ContactsResponse> res) {
                // A non-2xx status, an empty body or success=false all end in the same toast, and
                // the list keeps what it showed before.
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    adapter.setItems(res.body().contacts);
                    // A search or group result must not overwrite the cache, or the offline
                    // fallback would later show a partial list as if it were everything.
                    if (groupFilter == null && query.isEmpty())   // only cache the full (unfiltered) list
                        Cache.put(ContactsActivity.this, "contacts", res.body().contacts);
                    // A null contacts list counts as zero, which shows the empty-state text.
                    int n = res.body().contacts != null ? res.body().contacts.size() : 0;
                    tvEmpty.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
                    if (groupFilterName != null) {
                        tvEmpty.setText("No contacts in \"" + groupFilterName + "\"");
                        ((TextView) findViewById(R.id.tvSub))
                                .setText("Group: " + groupFilterName + "  •  tap back for all");
                    } else {
                        tvEmpty.setText("No contacts found");
                        // In picker mode the subtitle keeps its "Tap contacts to select
                        // recipients" text.
                        if (!pickerMode) ((TextView) findViewById(R.id.tvSub)).setText("Your customer contacts");
                    }
                } else Toast.makeText(ContactsActivity.this, "Failed to load contacts", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<ContactsResponse> c, Throwable t) {
                // The cache is only loaded when nothing is on screen, so a search or group result
                // already shown is not replaced by the full cached list.
                if (adapter.getItemCount() == 0) {
                    List<ContactsResponse.Contact> cc =
                            Cache.getList(ContactsActivity.this, "contacts", ContactsResponse.Contact.class);
                    if (cc != null) adapter.setItems(cc);
                }
                // The toast is chosen after the fallback: any rows on screen give the offline
                // message, and no rows give the network error text.
                Toast.makeText(ContactsActivity.this,
                        adapter.getItemCount() > 0 ? "Offline — saved contacts shown" : "Network error: " + t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    // ========== Groups sheet ==========
    private void showGroupsDialog() {
        // The sheet is built anew on each open, so its views and listeners are local and capture
        // this sheet only.
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.ScaleOneBottomSheet);
        View v = getLayoutInflater().inflate(R.layout.sheet_groups, null);
        sheet.setContentView(v);
        LinearLayout list = v.findViewById(R.id.groupList);
        View paneNew = v.findViewById(R.id.paneNew);
        EditText etName = v.findViewById(R.id.etGroupName);
        View progress = v.findViewById(R.id.progress);

        v.findViewById(R.id.btnNewGroup).setOnClickListener(x -> {
            // The button toggles the new-group pane and focuses the name field only when the pane
            // opens.
            paneNew.setVisibility(paneNew.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (paneNew.getVisibility() == View.VISIBLE) etName.requestFocus();
        });
        v.findViewById(R.id.btnCreateGroup).setOnClickListener(x -> {
            String name = etName.getText().toString().trim();
            if (name.isEmpty()) { toast("Enter a group name"); return; }
            progress.setVisibility(View.VISIBLE);
            ApiClient.getService().groupAction(bearer, GroupActionRequest.create(name, null))
                    .enqueue(new Callback<BasicResponse>() {
                @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> r) {
                    boolean ok = r.isSuccessful() && r.body() != null && r.body().success;
                    // The server's message is preferred on success; otherwise
                    // ApiClient.failMessage builds the text with "Failed" as its default.
                    toast(ok && r.body().message != null ? r.body().message : ApiClient.failMessage(r, "Failed"));
                    // On success the list refreshes inside the same sheet, and fillGroupList's
                    // response hides the spinner; on failure it is hidden here.
                    if (ok) { etName.setText(""); paneNew.setVisibility(View.GONE); fillGroupList(list, progress, sheet); }
                    else progress.setVisibility(View.GONE);
                }
                @Override public void onFailure(Call<BasicResponse> c, Throwable t) {
                    progress.setVisibility(View.GONE); toast("Network error: " + t.getMessage());
                }
            });
        });
        fillGroupList(list, progress, sheet);
        sheet.show();
    }

    /** Fills the groups sheet with an "All" row plus one row per group; tapping a row sets the filter. */
    private void fillGroupList(LinearLayout list, View progress, BottomSheetDialog sheet) {
        progress.setVisibility(View.VISIBLE);
        ApiClient.getService().getGroups(bearer).enqueue(new Callback<GroupsResponse>() {
            @Override public void onResponse(Call<GroupsResponse> c, Response<GroupsResponse> res) {
                progress.setVisibility(View.GONE);
                // A failed or empty response is treated as no groups, which clears cachedGroups
                // and shows the "No groups yet" hint below the "All" row.
                cachedGroups = res.isSuccessful() && res.body() != null && res.body().groups != null
                        ? res.body().groups : new ArrayList<>();
                // Clears the rows first, so a refresh after creating a group replaces rows rather
                // than appending duplicates.
                list.removeAllViews();
                // The "All" row is checked when no filter is set; tapping it clears both filter
                // fields, reloads and closes the sheet.
                addGroupRow(list, "All", "All contacts", "Show everyone",
                        groupFilter == null, x -> { groupFilter = null; groupFilterName = null; load(); sheet.dismiss(); });
                // Each group shows its first letter uppercased as the avatar and a singular or
                // plural count, e.g. 1 gives "1 contact" and 4 gives "4 contacts"; tapping stores
                // the id and name used by load() and its subtitle.
                for (GroupsResponse.Group g : cachedGroups)
                    addGroupRow(list, g.name.substring(0, 1).toUpperCase(), g.name,
                            g.memberCount + (g.memberCount == 1 ? " contact" : " contacts"),
                            groupFilter != null && groupFilter == g.id,
                            x -> { groupFilter = g.id; groupFilterName = g.name; load(); sheet.dismiss(); });
                if (cachedGroups.isEmpty()) {
                    TextView empty = new TextView(ContactsActivity.this);
                    empty.setText("No groups yet — tap “+ New group” to create one");
                    empty.setTextColor(getResources().getColor(R.color.so_text_muted));
                    empty.setTextSize(12);
                    empty.setPadding(0, dp(14), 0, 0);
                    list.addView(empty);
                }
            }
            @Override public void onFailure(Call<GroupsResponse> c, Throwable t) {
                progress.setVisibility(View.GONE); toast("Network error: " + t.getMessage());
            }
        });
    }

    private void addGroupRow(LinearLayout parent, String avatar, String name,
                             String sub, boolean selected, View.OnClickListener click) {
        View row = getLayoutInflater().inflate(R.layout.item_group_row, parent, false);
        ((TextView) row.findViewById(R.id.grAvatar)).setText(avatar);
        ((TextView) row.findViewById(R.id.grName)).setText(name);
        ((TextView) row.findViewById(R.id.grCount)).setText(sub);
        // INVISIBLE rather than GONE keeps the check mark's space, so names line up whether or not
        // a row is selected.
        row.findViewById(R.id.grCheck).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        row.setOnClickListener(click);
        parent.addView(row);
    }

    /**
     * Converts dp to pixels with the screen density and rounds, e.g. 14 dp at density 2.0 gives 28
     * px.
     */
    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    // ========== Add contact sheet (single / file / JSON + group picker) ==========
    private void showAddContactDialog() {
        addSheet = new BottomSheetDialog(this, R.style.ScaleOneBottomSheet);
        addSheetView = getLayoutInflater().inflate(R.layout.sheet_add_contact, null);
        addSheet.setContentView(addSheetView);
        View v = addSheetView;

        // Rows from an earlier sheet are dropped, so an import only sends a file picked in this
        // sheet.
        parsedRows = new ArrayList<>();
        // The group defaults to the filter in view, so adding while a group is shown puts the
        // contact in that group unless the user picks another.
        addGroupId = groupFilter;                       // prefill from current group filter
        addGroupName = groupFilterName;
        ((TextView) v.findViewById(R.id.tvGroup)).setText(
                addGroupName != null ? addGroupName : "-- No group (groupless) --");

        v.findViewById(R.id.tabSingle).setOnClickListener(x -> setAddTab(0));
        v.findViewById(R.id.tabFile).setOnClickListener(x -> setAddTab(1));
        v.findViewById(R.id.tabJson).setOnClickListener(x -> setAddTab(2));
        v.findViewById(R.id.btnChooseFile).setOnClickListener(x -> pickContactsFile.launch("*/*"));
        v.findViewById(R.id.btnPickGroup).setOnClickListener(x -> pickGroupForAdd());
        v.findViewById(R.id.btnSubmit).setOnClickListener(x -> submitAddSheet());

        // Opening on the single tab also sets the titles and button text, which setAddTab owns.
        setAddTab(0);
        addSheet.show();
    }

    private void setAddTab(int tab) {
        // submitAddSheet reads this field to decide between a single save and an import.
        addTab = tab;
        View v = addSheetView;
        int[] ids = {R.id.tabSingle, R.id.tabFile, R.id.tabJson};
        for (int i = 0; i < ids.length; i++) {
            TextView t = v.findViewById(ids[i]);
            t.setBackgroundResource(i == tab ? R.drawable.bg_filter_selected : R.drawable.bg_filter_unselected);
            t.setTextColor(getResources().getColor(i == tab ? R.color.white : R.color.so_text));
        }
        v.findViewById(R.id.paneSingle).setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        // The file and JSON tabs share one import pane and only change its texts, so a file picked
        // on either tab fills the same parsedRows.
        v.findViewById(R.id.paneImport).setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
        ((TextView) v.findViewById(R.id.tvImportTitle)).setText(
                tab == 2 ? "Upload JSON file" : "Upload Excel/CSV/TXT file");
        ((TextView) v.findViewById(R.id.tvImportHint)).setText(tab == 2
                ? "Format: [{\"name\":\"Ravi\",\"phone\":\"919876543210\"}, ...]\nor a plain array of numbers [\"919876543210\", ...].\nPhone must include country code."
                : "Supports Google/Phone contact exports (First Name, Last Name, Phone…).\nFirst row should be headers. Phone must include country code.\nTXT: one contact per line — Name, Phone or Phone only.\nExcel: save as CSV first.");
        ((TextView) v.findViewById(R.id.btnSubmit)).setText(tab == 0 ? "Save Contact" : "Import Contacts");
    }

    /**
     * Shows a list whose first row means no group, followed by one row per cached group with its
     * member count.
     */
    private void pickGroupForAdd() {
        Runnable show = () -> {
            List<String> labels = new ArrayList<>();
            labels.add("-- No group (groupless) --");
            for (GroupsResponse.Group g : cachedGroups) labels.add(g.name + " (" + g.memberCount + ")");
            new AlertDialog.Builder(this).setTitle("Add to group")
                    .setItems(labels.toArray(new String[0]), (d, which) -> {
                        // Row 0 is the groupless entry, so group rows are offset by one: row 2
                        // selects cachedGroups.get(1).
                        if (which == 0) { addGroupId = null; addGroupName = null; }
                        else { addGroupId = cachedGroups.get(which - 1).id; addGroupName = cachedGroups.get(which - 1).name; }
                        ((TextView) addSheetView.findViewById(R.id.tvGroup)).setText(
                                addGroupName != null ? addGroupName : "-- No group (groupless) --");
                    }).show();
        };
        // Groups loaded earlier by the groups sheet are reused; otherwise they are fetched first.
        if (!cachedGroups.isEmpty()) { show.run(); return; }
        ApiClient.getService().getGroups(bearer).enqueue(new Callback<GroupsResponse>() {
            @Override public void onResponse(Call<GroupsResponse> c, Response<GroupsResponse> r) {
                if (r.isSuccessful() && r.body() != null && r.body().groups != null)
                    cachedGroups = r.body().groups;
                // The dialog opens even if the fetch fails, offering only the groupless row when
                // no groups are known.
                show.run();
            }
            @Override public void onFailure(Call<GroupsResponse> c, Throwable t) { show.run(); }
        });
    }

    private void onFilePicked(Uri uri) {
        // A null Uri is a cancelled pick; a null sheet view means no add sheet is open to show the
        // result.
        if (uri == null || addSheetView == null) return;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(getContentResolver().openInputStream(uri)));
            StringBuilder sb = new StringBuilder(); String line;
            while ((line = br.readLine()) != null) sb.append(line).append('\n');
            br.close();
            String content = sb.toString().trim();
            if (content.isEmpty()) { toast("File is empty"); return; }
            // A leading '[' or '{' sends the text to the JSON parser; anything else is read as
            // delimited lines, whichever tab is active.
            parsedRows = (content.startsWith("[") || content.startsWith("{"))
                    ? parseJson(content) : parseDelimited(content);
            String fname = uri.getLastPathSegment();
            // Keeps only the part after the last '/', e.g. a segment "docs/list.csv" shows as
            // "list.csv".
            if (fname != null && fname.contains("/")) fname = fname.substring(fname.lastIndexOf('/') + 1);
            ((TextView) addSheetView.findViewById(R.id.tvFileName)).setText(fname != null ? fname : "File selected");
            TextView count = addSheetView.findViewById(R.id.tvFileCount);
            count.setVisibility(View.VISIBLE);
            count.setText(parsedRows.size() + " found");
            // The count still shows "0 found" here, and submit refuses because parsedRows is
            // empty.
            if (parsedRows.isEmpty()) toast("No phone numbers found in file");
        } catch (Exception e) { toast("Could not read file: " + e.getMessage()); }
    }

    private void submitAddSheet() {
        View v = addSheetView;
        View progress = v.findViewById(R.id.progress);
        TextView btn = v.findViewById(R.id.btnSubmit);
        Map<String, Object> body = new HashMap<>();
        // Single mode needs only a phone; an empty name is sent as "".
        if (addTab == 0) {
            String name = ((EditText) v.findViewById(R.id.etName)).getText().toString().trim();
            String phone = ((EditText) v.findViewById(R.id.etPhone)).getText().toString().trim();
            if (phone.isEmpty()) { toast("Phone required"); return; }
            body.put("name", name); body.put("phone", phone);
        } else {
            if (parsedRows.isEmpty()) { toast("Choose a file first"); return; }
            body.put("action", "import");
            body.put("contacts", parsedRows);
        }
        // group_id is left out entirely when no group is chosen, so both modes are sent groupless.
        if (addGroupId != null) body.put("group_id", addGroupId);

        // The button stays disabled until the request ends, so a second tap cannot send the same
        // contacts twice.
        progress.setVisibility(View.VISIBLE); btn.setEnabled(false);
        ApiClient.getService().createContact(bearer, body).enqueue(new Callback<BasicResponse>() {
            @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> r) {
                progress.setVisibility(View.GONE); btn.setEnabled(true);
                boolean ok = r.isSuccessful() && r.body() != null && r.body().success;
                Toast.makeText(ContactsActivity.this,
                        ok && r.body().message != null ? r.body().message : ApiClient.failMessage(r, "Failed"),
                        Toast.LENGTH_LONG).show();
                // On success the sheet closes and load() refreshes the list so new contacts appear
                // under the current filter and search.
                if (ok) { addSheet.dismiss(); load(); }
            }
            @Override public void onFailure(Call<BasicResponse> c, Throwable t) {
                progress.setVisibility(View.GONE); btn.setEnabled(true);
                toast("Network error: " + t.getMessage());
            }
        });
    }

    private List<Map<String, String>> parseDelimited(String content) {
        List<Map<String, String>> out = new ArrayList<>();
        // Lines split on '\n' with an optional '\r', so files with either line ending work.
        String[] lines = content.split("\\r?\\n");
        for (String ln : lines) {
            // Cells are split on comma, semicolon or tab.
            String[] cols = ln.split("[,;\\t]");
            String phone = null, name = "";
            for (String col : cols) {
                // A cell with at least 10 digits is the phone; the first other non-empty cell is the name.
                String digits = col.replaceAll("[^0-9]", "");
                // The phone is kept as digits only, e.g. "Sam, +44 7700 900123" gives name "Sam"
                // and phone "447700900123"; a header row such as "First Name,Last Name,Phone" has
                // no ten-digit cell and is dropped.
                if (phone == null && digits.length() >= 10) {
                    phone = digits;
                } else if (name.isEmpty() && !col.trim().isEmpty() &&
                           col.replaceAll("[^0-9]", "").length() < 10) {
                    // Only the first such cell is kept, so "Sam,Lee,447700900123" gives the name
                    // "Sam".
                    name = col.trim();
                }
            }
            // A line with no cell of ten or more digits adds no row, so blank lines and header
            // rows are skipped.
            if (phone != null) {
                Map<String, String> m = new HashMap<>();
                m.put("name", name); m.put("phone", phone); out.add(m);
            }
        }
        return out;
    }

    /**
     * Builds rows from a JSON array; unlike parseDelimited it keeps the phone text as written,
     * spaces and plus sign included.
     */
    private List<Map<String, String>> parseJson(String content) {
        List<Map<String, String>> out = new ArrayList<>();
        try {
            // Any parse error drops to the empty catch and returns the rows collected so far,
            // which is none when the text is not a JSON array.
            JSONArray arr = new JSONArray(content);
            for (int i = 0; i < arr.length(); i++) {
                Object o = arr.get(i);
                String name = "", phone = null;
                if (o instanceof JSONObject) {
                    JSONObject j = (JSONObject) o;
                    Iterator<String> keys = j.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        // optString turns each value into text, with "" as the default for a key
                        // that has no value.
                        String v = j.optString(k, "");
                        String kl = k.toLowerCase();
                        // A key holding "phone", "mobile" or "number" with ten or more digits
                        // becomes the phone, e.g. {"mobile":"+44 7700 900123","full_name":"Sam"}
                        // gives phone "+44 7700 900123" and name "Sam".
                        if (phone == null &&
                                (kl.contains("phone") || kl.contains("mobile") || kl.contains("number")) &&
                                v.replaceAll("[^0-9]", "").length() >= 10) phone = v;
                        else if (name.isEmpty() && (kl.contains("name") || kl.contains("first")) && !v.isEmpty()) name = v;
                    }
                    // An object with no phone-like key still yields a row if any value has ten or
                    // more digits, taking the first in key order.
                    if (phone == null) { // fall back: any value that looks like a phone
                        Iterator<String> ks2 = j.keys();
                        while (ks2.hasNext()) { String v = j.optString(ks2.next(), ""); if (v.replaceAll("[^0-9]", "").length() >= 10) { phone = v; break; } }
                    }
                } else {
                    // A plain array element is converted with String.valueOf, so ["447700900123"]
                    // gives a row with an empty name.
                    String v = String.valueOf(o);
                    if (v.replaceAll("[^0-9]", "").length() >= 10) phone = v;
                }
                // Elements without a phone add no row.
                if (phone != null) { Map<String, String> m = new HashMap<>(); m.put("name", name); m.put("phone", phone); out.add(m); }
            }
        } catch (Exception ignored) {}
        return out;
    }

    /**
     * Short toast used by the sheets; load() and submitAddSheet build their own toasts when they
     * need the long duration.
     */
    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
}
