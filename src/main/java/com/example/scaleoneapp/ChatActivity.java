/*
 * The chat screen for one phone number. It shows any cached messages at once, then loads page 1 of
 * the thread into a ChatAdapter, polls every REFRESH_MS to append newer messages, and fetches
 * older pages when the user scrolls near the top. Sending text or a picked file disables the send
 * button until the call returns, and on success it reloads page 1. The filterDate and filterSource
 * fields are passed to all three fetch paths, so changing them is followed by loadInitial, which
 * also resets paging. The scroll listener and loadOlder share currentPage, totalPages and
 * loadingOlder.
 */
package com.example.scaleoneapp;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.adapter.ChatAdapter;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.MessagesResponse;
import com.example.scaleoneapp.model.SendTextRequest;
import com.example.scaleoneapp.utils.Cache;
import com.example.scaleoneapp.utils.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WhatsApp-style chat screen. The backend returns the conversation
 * OLDEST → NEWEST (latest at the bottom, like WhatsApp). We:
 *   • show the newest ~30 (page 1) and auto-scroll to the bottom on open,
 *   • load OLDER pages (page 2, 3…) when the user scrolls to the top,
 *   • poll for new messages and append them seamlessly (no jump),
 *   • allow send / attach / date-filter / template.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Page size requested by every getThread call, whether loading the tail, polling or fetching
     * an older page.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Delay between polls in milliseconds; onResume schedules the first run after this delay
     * rather than immediately.
     */
    private static final long REFRESH_MS = 5000;

    private RecyclerView rv;
    private ChatAdapter adapter;
    private LinearLayoutManager lm;
    private EditText etMessage;
    private ImageView btnSend;
    private ProgressBar sendProgress;
    private String phone, name, bearer;
    /**
     * Zero, the intent default, means no contact id was passed, and markRead then makes no call.
     */
    private int contactId = 0;

    // pagination / incremental state
    private int currentPage = 1, totalPages = 1;
    /**
     * Set by loadOlder and cleared in both of its callbacks; the scroll listener checks it so fast
     * upward scrolling does not start a second request for the same page.
     */
    private boolean loadingOlder = false;
    /**
     * Null means no filter. Both values go into every getThread call, so after changing them
     * loadInitial must run to replace the list.
     */
    private String filterDate = null, filterSource = null;

    /**
     * All four launchers hand their result to onFilePicked and differ only by the MIME filter
     * pickMedia passes to launch. They are registered as field initializers, so registration
     * happens before the activity starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);
    private final ActivityResultLauncher<String> pickVideo =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);
    private final ActivityResultLauncher<String> pickAudio =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);
    private final ActivityResultLauncher<String> pickDoc =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling poll: each run calls refresh and then posts itself again. Only one chain
     * runs as long as onResume posts it once and onPause removes it.
     */
    private final Runnable refresher = new Runnable() {
        @Override public void run() {
            refresh();                       // append only NEW messages
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Colors the status bar with the header color and clears the light-status-bar flag so the
        // status icons draw light.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.wa_header));
        View decor = getWindow().getDecorView();
        int f = decor.getSystemUiVisibility();
        f &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(f);

        // Built once here and reused by every request this screen makes.
        bearer = "Bearer " + new SessionManager(this).getToken();
        phone = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        contactId = getIntent().getIntExtra("contact_id", 0);

        TextView tvName = findViewById(R.id.tvName);
        TextView tvPhone = findViewById(R.id.tvPhone);
        TextView avatar = findViewById(R.id.cAvatar);
        tvName.setText(name != null ? name : phone);
        tvPhone.setText(phone != null ? phone : "");
        // Avatar shows the uppercased first letter of the name, or "?" when the name is missing or
        // empty.
        avatar.setText(name != null && !name.isEmpty() ? name.substring(0, 1).toUpperCase() : "?");

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // ── messages list: oldest at top, newest at bottom (WhatsApp) ──
        rv = findViewById(R.id.rvChat);
        lm = new LinearLayoutManager(this);
        // Stacking from the end makes a short conversation sit at the bottom of the screen, as in
        // a chat.
        lm.setStackFromEnd(true);                // keep anchored to the bottom
        rv.setLayoutManager(lm);
        adapter = new ChatAdapter();
        rv.setAdapter(adapter);

        // load older pages when the user reaches the top
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView r, int dx, int dy) {
                // A negative dy means scrolling up; older pages are fetched only while more pages
                // exist and no older-page request is pending.
                if (dy < 0 && !loadingOlder && currentPage < totalPages) {
                    // Starting the fetch within three items of the top lets older messages arrive
                    // before the user reaches the very top.
                    if (lm.findFirstVisibleItemPosition() <= 3) loadOlder();
                }
            }
        });

        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        sendProgress = findViewById(R.id.sendProgress);
        btnSend.setOnClickListener(v -> send());
        etMessage.setOnEditorActionListener((v, actionId, event) -> {
            // While a send is in flight the button is disabled and the keyboard action does nothing.
            if (actionId == EditorInfo.IME_ACTION_SEND) { if (btnSend.isEnabled()) send(); return true; }
            // Other editor actions are left to default handling.
            return false;
        });

        // ⋮ options: filter by date / source, copy number, open in WhatsApp
        findViewById(R.id.btnMore).setOnClickListener(v -> {
            PopupMenu pm = new PopupMenu(this, v);
            pm.getMenu().add("Filter: All");
            pm.getMenu().add("Filter: Today");
            pm.getMenu().add("Filter: Pick date...");
            pm.getMenu().add("Filter: Campaign only");
            pm.getMenu().add("Filter: Direct only");
            pm.getMenu().add("Copy number");
            pm.getMenu().add("Open in WhatsApp");
            pm.setOnMenuItemClickListener(item -> {
                // Items are matched by title text, so every case string must equal the title added
                // above; any title not matched, which here is only "Open in WhatsApp", falls to
                // default.
                switch (String.valueOf(item.getTitle())) {
                    case "Filter: All": filterDate = null; filterSource = null; loadInitial(); break;
                    case "Filter: Today":
                        // Today's date as yyyy-MM-dd; Locale.US keeps the digits ASCII on any
                        // device locale. Each filter choice clears the other filter, so only one
                        // of date or source is active at a time.
                        filterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                        filterSource = null; loadInitial(); break;
                    case "Filter: Pick date...": pickFilterDate(); break;
                    case "Filter: Campaign only": filterSource = "campaign"; filterDate = null; loadInitial(); break;
                    case "Filter: Direct only": filterSource = "direct"; filterDate = null; loadInitial(); break;
                    case "Copy number":
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("phone", phone));
                        toast("Number copied"); break;
                    default:
                        try {
                            // The number is stripped to digits for the wa.me link, e.g. "+1 (555)
                            // 010-2000" becomes "15550102000".
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://wa.me/" + phone.replaceAll("[^0-9]", ""))));
                        } catch (Exception e) { toast("WhatsApp not installed"); }
                }
                return true;
            });
            pm.show();
        });

        findViewById(R.id.btnAttach).setOnClickListener(v -> pickMedia());
        findViewById(R.id.btnTemplate).setOnClickListener(v -> {
            Intent i = new Intent(this, SendMessageActivity.class);
            i.putExtra("phone", phone);
            startActivity(i);
        });

        // instant cached chat then fresh
        List<MessagesResponse.Msg> cached =
                Cache.getList(this, chatKey(), MessagesResponse.Msg.class);
        // The cached list is shown before the network answers so the screen is not empty;
        // loadInitial replaces it on success.
        if (cached != null && !cached.isEmpty()) adapter.setItems(cached);
        loadInitial();
    }

    /**
     * Polling runs only while the screen is in the foreground: it starts on resume and is removed
     * on pause.
     */
    @Override protected void onResume() { super.onResume(); handler.postDelayed(refresher, REFRESH_MS); }
    @Override protected void onPause() { super.onPause(); handler.removeCallbacks(refresher); }

    // ── send ──
    private void send() {
        String text = etMessage.getText().toString().trim();
        // Whitespace-only input is ignored without feedback.
        if (text.isEmpty()) return;
        if (phone == null || phone.isEmpty()) { toast("No phone number"); return; }
        // While the button is disabled, the keyboard send action also does nothing, so a second
        // send cannot start.
        setSending(true);
        ApiClient.getService().sendText(bearer, new SendTextRequest(phone, text))
                .enqueue(new Callback<BasicResponse>() {
                    @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> res) {
                        setSending(false);
                        if (res.isSuccessful() && res.body() != null && res.body().success) {
                            etMessage.setText("");
                            // Page 1 is reloaded rather than appending locally, so the list shows
                            // the server's copy of the sent message.
                            loadInitial();                 // refresh tail → new msg at bottom
                        } else
                            Toast.makeText(ChatActivity.this,
                                    ApiClient.failMessage(res, "Send failed"), Toast.LENGTH_LONG).show();
                    }
                    @Override public void onFailure(Call<BasicResponse> c, Throwable t) {
                        setSending(false);
                        Toast.makeText(ChatActivity.this,
                                "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void pickMedia() {
        new AlertDialog.Builder(this)
                .setTitle("Send media")
                .setItems(new String[]{"Photo", "Video", "Audio", "Document"}, (d, which) -> {
                    if (which == 0) pickImage.launch("image/*");
                    else if (which == 1) pickVideo.launch("video/*");
                    else if (which == 2) pickAudio.launch("audio/*");
                    else pickDoc.launch("*/*");
                }).show();
    }

    private void onFilePicked(Uri uri) {
        if (uri == null) return;
        try {
            ContentResolver cr = getContentResolver();
            // The MIME type may be null; uploadMedia then receives application/octet-stream.
            String mime = cr.getType(uri);
            String name = "file";
            // The display name stays "file" when the cursor is null, the column is absent, the row
            // is missing or the value is null.
            Cursor c = cr.query(uri, null, null, null, null);
            if (c != null) { int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0 && c.moveToFirst() && c.getString(i) != null) name = c.getString(i);
                c.close(); }
            // The content is copied into the cache dir under a timestamped name. Any character
            // outside letters, digits, dot, underscore and hyphen becomes an underscore, e.g. "my
            // photo (1).jpg" becomes "my_photo__1_.jpg".
            File tmp = new File(getCacheDir(), "up_" + System.currentTimeMillis() + "_" + name.replaceAll("[^a-zA-Z0-9._-]", "_"));
            // The whole content is copied before upload because the request body is built from a
            // File. On a copy error the partial file is deleted and the exception goes to the
            // outer catch, which shows a toast.
            try (InputStream in = cr.openInputStream(uri); FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192]; int r; while ((r = in.read(buf)) != -1) out.write(buf, 0, r);
            } catch (Exception e) { tmp.delete(); throw e; }
            // The form filename is the unsanitized display name; only the temp file's name was
            // sanitized.
            uploadMedia(tmp, mime != null ? mime : "application/octet-stream", name);
        } catch (Exception e) { toast("File read failed: " + e.getMessage()); }
    }

    private void uploadMedia(File tmp, String mime, String name) {
        // The temp file is deleted on every exit: here and in both callbacks.
        if (phone == null || phone.isEmpty()) { tmp.delete(); toast("No phone number"); return; }
        setSending(true);
        // Any text in the input box is sent as the caption, and the box is cleared only after a
        // successful send.
        String caption = etMessage.getText().toString().trim();
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name,
                RequestBody.create(MediaType.parse(mime), tmp));
        RequestBody phoneBody = RequestBody.create(MediaType.parse("text/plain"), phone);
        RequestBody capBody = RequestBody.create(MediaType.parse("text/plain"), caption);
        ApiClient.getService().sendMedia(bearer, part, phoneBody, capBody)
                .enqueue(new Callback<BasicResponse>() {
                    @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> res) {
                        // The temp file is removed once the server answers, whether the send
                        // succeeded or not.
                        setSending(false); tmp.delete();
                        if (res.isSuccessful() && res.body() != null && res.body().success) {
                            etMessage.setText(""); loadInitial();
                        } else Toast.makeText(ChatActivity.this,
                                ApiClient.failMessage(res, "Media send failed"), Toast.LENGTH_LONG).show();
                    }
                    @Override public void onFailure(Call<BasicResponse> c, Throwable t) {
                        setSending(false); tmp.delete();
                        Toast.makeText(ChatActivity.this,
                                "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Used by both text and media sends. Only the send button is disabled; attach and template
     * stay active.
     */
    private void setSending(boolean sending) {
        btnSend.setEnabled(!sending);
        btnSend.setAlpha(sending ? 0.5f : 1f);
        sendProgress.setVisibility(sending ? View.VISIBLE : View.GONE);
    }

    // date picker
    private void pickFilterDate() {
        final Calendar cal = Calendar.getInstance();
        new DatePickerDialog(this, (d, y, m, day) -> {
            // The picker's month is zero-based like Calendar's, so it passes straight to cal.set.
            cal.set(y, m, day);
            filterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
            filterSource = null; loadInitial();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    // ── load latest tail (page 1). API returns oldest→newest ──
    private void loadInitial() {
        ApiClient.getService().getThread(bearer, phone, "ALL", 1, PAGE_SIZE, filterDate, filterSource)
                .enqueue(new Callback<MessagesResponse>() {
                    @Override public void onResponse(Call<MessagesResponse> c, Response<MessagesResponse> res) {
                        // An unsuccessful response leaves the current list and the cache untouched
                        // and shows no message.
                        if (!(res.isSuccessful() && res.body() != null && res.body().success)) return;
                        // totalPages keeps its old value when the response has no pagination
                        // block.
                        if (res.body().pagination != null) totalPages = res.body().pagination.totalPages;
                        // Going back to page 1 restarts older-page paging after a filter change or
                        // a send.
                        currentPage = 1;
                        List<MessagesResponse.Msg> all = res.body().messages;  // oldest→newest
                        adapter.setItems(all);
                        // Stored under the same key whatever filter is active.
                        Cache.put(ChatActivity.this, chatKey(), all);
                        int n = adapter.getItemCount();
                        findViewById(R.id.tvEmpty).setVisibility(n == 0 ? View.VISIBLE : View.GONE);
                        // Jumps to the last item, the newest message.
                        if (n > 0) rv.scrollToPosition(n - 1);   // jump to latest (bottom)
                        markRead();
                    }
                    @Override public void onFailure(Call<MessagesResponse> c, Throwable t) {
                        // The cache is used only when nothing is shown, so a list that is already
                        // loaded is not overwritten.
                        if (adapter.getItemCount() == 0) {
                            List<MessagesResponse.Msg> cached =
                                    Cache.getList(ChatActivity.this, chatKey(), MessagesResponse.Msg.class);
                            if (cached != null) adapter.setItems(cached);
                        }
                        Toast.makeText(ChatActivity.this, adapter.getItemCount() > 0
                                ? "Offline — saved messages shown" : "Network error: " + t.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * One cache entry per phone, e.g. phone "+15550102000" gives key "chat_+15550102000".
     */
    private String chatKey() { return "chat_" + phone; }

    // ── incremental refresh: append only messages newer than the last ──
    private void refresh() {
        // Same page-1 request as loadInitial; the difference is that the result is merged into the
        // list instead of replacing it.
        ApiClient.getService().getThread(bearer, phone, "ALL", 1, PAGE_SIZE, filterDate, filterSource)
                .enqueue(new Callback<MessagesResponse>() {
                    @Override public void onResponse(Call<MessagesResponse> c, Response<MessagesResponse> res) {
                        if (!(res.isSuccessful() && res.body() != null && res.body().success)
                                || res.body().messages == null) return;
                        if (res.body().pagination != null) totalPages = res.body().pagination.totalPages;
                        // Checked before adding: a user at the bottom follows new messages, while
                        // a user scrolled up to read keeps their position.
                        boolean atBottom = !rv.canScrollVertically(1);
                        // addNewest returns how many items it added, and that count decides
                        // whether to scroll.
                        int added = adapter.addNewest(res.body().messages);
                        findViewById(R.id.tvEmpty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        if (added > 0 && atBottom) rv.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    // Poll failures are silent; the next poll runs after the usual delay.
                    @Override public void onFailure(Call<MessagesResponse> c, Throwable t) { /* silent */ }
                });
    }

    // ── scroll-up: fetch the next OLDER page and prepend it, keeping position ──
    private void loadOlder() {
        loadingOlder = true;
        // The first visible item and the pixel offset of its top are recorded before the request
        // so the view can be restored after prepending.
        int anchorPos = lm.findFirstVisibleItemPosition();
        View anchor = lm.findViewByPosition(anchorPos);
        final int anchorOffset = (anchor != null) ? anchor.getTop() : 0;
        final int before = adapter.getItemCount();
        ApiClient.getService().getThread(bearer, phone, "ALL", currentPage + 1, PAGE_SIZE, filterDate, filterSource)
                .enqueue(new Callback<MessagesResponse>() {
                    @Override public void onResponse(Call<MessagesResponse> c, Response<MessagesResponse> res) {
                        loadingOlder = false;
                        if (!(res.isSuccessful() && res.body() != null && res.body().success)
                                || res.body().messages == null) return;
                        List<MessagesResponse.Msg> older = res.body().messages;   // oldest→newest
                        // An empty page means there are no older messages; setting totalPages to
                        // currentPage stops the scroll listener from asking again.
                        if (older.isEmpty()) { totalPages = currentPage; return; }
                        currentPage++;
                        adapter.addOlder(older);
                        // Found from the change in item count. For example, 30 items before and 60
                        // after give added = 30, so an anchor at position 2 is restored at
                        // position 32 with the same offset.
                        int added = adapter.getItemCount() - before;
                        // keep the same message on screen after prepending
                        lm.scrollToPositionWithOffset(anchorPos + added, anchorOffset);
                    }
                    // A failure only clears the flag, so the next upward scroll retries the same
                    // page.
                    @Override public void onFailure(Call<MessagesResponse> c, Throwable t) { loadingOlder = false; }
                });
    }

    private void markRead() {
        // Skipped when no contact id was passed.
        if (contactId <= 0) return;
        Map<String, Object> body = new HashMap<>();
        body.put("contact_id", contactId);
        ApiClient.getService().markNotificationRead(bearer, body).enqueue(new Callback<BasicResponse>() {
            // The result is ignored either way.
            @Override public void onResponse(Call<BasicResponse> c, Response<BasicResponse> r) { }
            @Override public void onFailure(Call<BasicResponse> c, Throwable t) { }
        });
    }

    /**
     * Short toast used for local messages; server and network errors use long toasts inline.
     */
    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
}
