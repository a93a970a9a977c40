/*
 * Exercises the chat thread, and the screens reached from it, against the stub server. Helpers
 * build ChatActivity with phone, name and contact id extras, and call the API directly to seed or
 * inspect threads. Another helper binds adapter rows without any layout. The tests cover paging
 * and polling, the overflow-menu filters and actions, sending text, and uploading an image picked
 * through a test content provider. The last test sends one template message from
 * SendMessageActivity.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.api.ApiService;
import com.example.scaleoneapp.model.CreateCampaignRequest;
import com.example.scaleoneapp.model.MessagesResponse;
import com.example.scaleoneapp.model.SendTextRequest;
import com.example.scaleoneapp.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ChatTest extends AppTestBase {

    /**
     * Two thread numbers: P for threads seeded within each test, and RAVI for the contact opened
     * with id 1.
     */
    static final String P = "919700000001", RAVI = "919876543210";
    static ApiService api() { return ApiClient.getService(); }

    /**
     * Reads the stored token on every call, so a session must already have been saved by signIn or
     * inbound.
     */
    static String bearer() { return "Bearer " + new SessionManager(RuntimeEnvironment.getApplication()).getToken(); }

    static ActivityController<ChatActivity> chat(String phone, String name, int contactId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("phone", phone).putExtra("name", name).putExtra("contact_id", contactId);
        return Robolectric.buildActivity(ChatActivity.class, i).setup();
    }

    static RecyclerView rv(Activity a) { return a.findViewById(R.id.rvChat); }

    @SuppressWarnings("unchecked")
    static View bound(RecyclerView rv, int pos) {
        // Creates and binds a holder outside the list, so any position's text can be read without
        // laying the list out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(vh, pos);
        return vh.itemView;
    }

    static String text(RecyclerView rv, int pos) { return ((TextView) bound(rv, pos).findViewById(R.id.mText)).getText().toString(); }

    static void assertTexts(RecyclerView rv, int from, int to) {
        assertEquals(to - from + 1, rv.getAdapter().getItemCount());
        // Row i - from must read "m" + i; for from 6 and to 35 that is 30 rows, m6 through m35.
        for (int i = from; i <= to; i++) assertEquals("m" + i, text(rv, i - from));
    }

    static void layout(RecyclerView rv, int h) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, h);
    }

    static List<MessagesResponse.Msg> thread(String phone) throws Exception {
        return api().getThread(bearer(), phone, "ALL", 1, 30, null, null).execute().body().messages;
    }

    static void send(String text) throws Exception { api().sendText(bearer(), new SendTextRequest(P, text)).execute(); }

    static int unread() {
        // Takes the first conversation returned for P; the checked exception is wrapped so the
        // method fits waitFor's BooleanSupplier.
        try { return api().getConversations(bearer(), P, 1, 20, null, null, null).execute().body().conversations.get(0).unreadCount; }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Job 8: page order, older page on scroll without duplicates, poll while resumed, read marking. */
    @Test
    public void threadPagesInOrderAndPollsWhileResumed() throws Exception {
        // inbound also signs in, which gives send() a token; m1 comes from the customer and m2 to
        // m35 are sent by the business, 35 messages in all.
        inbound(P, "m1", "Asha");
        for (int i = 2; i <= 35; i++) send("m" + i);
        int id = api().getConversations(bearer(), P, 1, 20, null, null, null).execute().body().conversations.get(0).contactId;
        ActivityController<ChatActivity> c = chat(P, "Asha", id);
        RecyclerView rv = rv(c.get());
        waitFor(() -> rv.getAdapter().getItemCount() == 30);
        // The first page is the newest 30 messages: 35 - 30 + 1 = 6, so m6 to m35, oldest at the
        // top.
        assertTexts(rv, 6, 35);
        // Opening the thread must bring its unread count on the server to zero.
        waitFor(() -> unread() == 0);
        // m36 arrives after the first page has loaded, for the poll to pick up later.
        inbound(P, "m36", "Asha");
        layout(rv, 600);
        // Scrolling far upward reaches the top and should load the older page, m1 to m5, without
        // repeating m6 onward. m36 is not part of it, hence 35.
        rv.scrollBy(0, -100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 35);
        assertTexts(rv, 1, 35);
        // Advancing the clock 5 s lets a poll run and append m36.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> rv.getAdapter().getItemCount() == 36);
        assertTexts(rv, 1, 36);
        c.pause();
        send("m37");
        // While paused, 11 s of looper time plus real time pass, yet m37 must not appear: the
        // count stays at 36.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(36, rv.getAdapter().getItemCount());
    }

    private static void menu(Activity a, String title) {
        // Opens the ⋮ popup and fires the listener for each item whose title matches exactly; with
        // no match nothing happens.
        a.findViewById(R.id.btnMore).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < pm.getMenu().size(); i++)
            if (title.equals(pm.getMenu().getItem(i).getTitle().toString()))
                shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(i));
    }

    /** Job 8: ⋮ filters, copy number, open in WhatsApp. */
    @Test
    public void menuFiltersCopyAndWhatsApp() throws Exception {
        inbound(RAVI, "hello", "Ravi Kumar");
        CreateCampaignRequest req = new CreateCampaignRequest();
        req.name = "Promo"; req.templateId = 1; req.phones = Arrays.asList(RAVI); req.variables = Arrays.asList("Ravi");
        // A campaign to RAVI puts one template message in the thread beside the inbound hello, two
        // rows in all.
        assertTrue(api().createCampaign(bearer(), req).execute().body().success);
        ChatActivity a = chat(RAVI, "Ravi Kumar", 1).get();
        RecyclerView rv = rv(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        menu(a, "Filter: Campaign only");
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(rv, 0).equals("Hi Ravi, your order has been shipped."));
        menu(a, "Filter: Direct only");
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(rv, 0).equals("hello"));
        menu(a, "Filter: Pick date...");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so this picks 1 January 2020, a day with no messages, and the list
        // empties.
        d.updateDate(2020, 0, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0 && a.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        menu(a, "Filter: Today");
        // Today brings both messages back.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        menu(a, "Copy number");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(RAVI, cm.getPrimaryClip().getItemAt(0).getText().toString());
        menu(a, "Open in WhatsApp");
        assertEquals("https://wa.me/" + RAVI, shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Job 9: send text; the server's refusal shown, text kept. */
    @Test
    public void sendsText() throws Exception {
        inbound(P, "hi", "Asha");
        ChatActivity a = chat(P, "Asha", 0).get();
        EditText et = a.findViewById(R.id.etMessage);
        waitFor(() -> rv(a).getAdapter().getItemCount() == 1);
        et.setText("Hello Asha");
        a.findViewById(R.id.btnSend).performClick();
        // The sent text appears as row 1 and the input field is cleared.
        waitFor(() -> rv(a).getAdapter().getItemCount() == 2 && et.length() == 0);
        assertEquals("Hello Asha", text(rv(a), 1));
        assertEquals("Hello Asha", thread(P).get(1).message);

        // The number abc, with no name: the toast must carry the server's refusal, "Phone number
        // is required".
        ChatActivity b = chat("abc", null, 0).get();
        EditText eb = b.findViewById(R.id.etMessage);
        eb.setText("x");
        b.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "Phone number is required".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("x", eb.getText().toString());
    }

    /**
     * Minimal provider for the h3.files authority: every query returns one row with the display
     * name "my photo.png", and getType answers image/png for every uri.
     */
    public static class Picked extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"my photo.png"});
            return c;
        }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Job 10: a picked photo uploads with the caption and shows as an image. */
    @Test
    public void sendsPickedFileWithCaption() throws Exception {
        signIn();
        // Real PNG bytes from the app's resources, compared later with the bytes the server serves
        // back.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_send.png"));
        Uri uri = Uri.parse("content://h3.files/1");
        Robolectric.setupContentProvider(Picked.class, "h3.files");
        ChatActivity a = chat(P, "Asha", 0).get();
        // The shadow resolver serves the bytes for this uri; the provider supplies only the name
        // and the type.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        EditText et = a.findViewById(R.id.etMessage);
        et.setText("Look");
        a.findViewById(R.id.btnAttach).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        // Hands the picked uri back as a successful result, which starts the upload with the
        // caption typed earlier.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        RecyclerView rv = rv(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && et.length() == 0);
        layout(rv, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rv.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mMedia).getVisibility());
        assertEquals("Look", ((TextView) row.findViewById(R.id.mText)).getText().toString());
        MessagesResponse.Msg m = thread(P).get(0);
        assertEquals("image", m.type);
        assertEquals("[Image] Look", m.message);
        // The space in "my photo.png" becomes an underscore in the stored file name.
        assertTrue(m.mediaUrl.endsWith("my_photo.png"));
        // mediaUrl turns the stored path, absolute or relative, into a full URL, so the uploaded
        // bytes can be fetched back.
        Request get = new Request.Builder().url(ApiClient.mediaUrl(m.mediaUrl)).build();
        assertArrayEquals(png, new OkHttpClient().newCall(get).execute().body().bytes());
    }

    private static void tap(SendMessageActivity a, String toast) {
        a.findViewById(R.id.btnSend).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Job 11: template button, refusals, one template message sent. */
    @Test
    public void sendsOneTemplateMessage() throws Exception {
        signIn();
        ChatActivity chat = chat(RAVI, "Ravi Kumar", 1).get();
        chat.findViewById(R.id.btnTemplate).performClick();
        Intent i = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), i.getComponent().getClassName());
        SendMessageActivity a = Robolectric.buildActivity(SendMessageActivity.class, i).setup().get();
        EditText phone = a.findViewById(R.id.etPhone);
        assertEquals(RAVI, phone.getText().toString());
        tap(a, "Select a template");
        // Keeps tapping until the template list has loaded and the picker dialog opens.
        waitFor(() -> {
            a.findViewById(R.id.btnPickTemplate).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, d.getListView().getCount());
        d.getListView().performItemClick(null, 0, 0);
        // The only template is order_update, with one variable.
        assertEquals("order_update  (1 vars)", ((TextView) a.findViewById(R.id.tvTemplate)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvTplBody).getVisibility());
        tap(a, "This template needs 1 variable(s), comma separated");
        phone.setText("");
        // The variables are still empty, yet the phone message is shown, so the phone is checked
        // before the variables.
        tap(a, "Phone number required");
        phone.setText(RAVI);
        ((EditText) a.findViewById(R.id.etVars)).setText("Ravi");
        a.findViewById(R.id.btnSend).performClick();
        // A successful send finishes the screen.
        waitFor(() -> a.isFinishing());
        assertEquals("Message sent ✓", ShadowToast.getTextOfLatestToast());
        MessagesResponse.Msg m = thread(RAVI).get(0);
        // The variable "Ravi" is filled into the template body that the thread stores.
        assertEquals("order_update", m.templateName);
        assertEquals("Hi Ravi, your order has been shipped.", m.message);
    }
}
