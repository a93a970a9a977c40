/*
 * Covers the contacts list: search, the groups sheet as a filter, creating groups, adding one
 * contact and the offline fallback. The static helpers open, names, search and pickGroup are
 * shared with the import tests. open waits for the five starting rows, names forces a layout and
 * reads what is shown, search types and lets the delayed search run, and pickGroup chooses from a
 * list dialog. Results are checked both on screen and through the API.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.ContactsResponse;
import com.example.scaleoneapp.model.GroupsResponse;
import com.example.scaleoneapp.utils.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import stubserver.StubServer;

public class ContactsTest extends AppTestBase {

    /**
     * Any test using it expects the list to load exactly five contacts before it continues.
     */
    static ContactsActivity open() {
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        waitFor(() -> names(a).size() == 5);
        return a;
    }

    /** Names on the rows the list shows. */
    static List<String> names(ContactsActivity a) {
        RecyclerView rv = a.findViewById(R.id.rvContacts);
        // The measure and layout pass at a fixed 1080 by 1920 make the RecyclerView attach its
        // rows, and only attached rows are read here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.ctName)).getText().toString());
        return out;
    }

    static void search(ContactsActivity a, String q) {
        ((EditText) a.findViewById(R.id.etSearch)).setText(q);
        // Moves the main looper clock on by 400 ms so a delayed search request is sent before the
        // caller waits for results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * which is the item position in the list dialog; it matches the group id the tests later
     * query: 1 for the import group, 2 for Leads.
     */
    static void pickGroup(int which) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private static String sub(ContactsActivity a) { return ((TextView) a.findViewById(R.id.tvSub)).getText().toString(); }

    /** Job 12: search, the group filter from the groups sheet, back to all; only the full list is cached. */
    @Test
    public void searchAndGroupFilter() throws Exception {
        signIn();
        ContactsActivity a = open();
        search(a, "priya");
        waitFor(() -> names(a).equals(Arrays.asList("Priya Sharma")));
        // The cache still holds all five after a search, so filtered results are not written over
        // it.
        assertEquals(5, Cache.getList(a, "contacts", ContactsResponse.Contact.class).size());
        search(a, "");
        waitFor(() -> names(a).size() == 5);

        a.findViewById(R.id.btnGroups).performClick();
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.groupList);
        // Three rows show, and row 0 starts with its check mark visible; row 2 is Leads with two
        // contacts.
        waitFor(() -> list.getChildCount() == 3);
        View leads = list.getChildAt(2);
        assertEquals("Leads", ((TextView) leads.findViewById(R.id.grName)).getText().toString());
        assertEquals("2 contacts", ((TextView) leads.findViewById(R.id.grCount)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.grCheck).getVisibility());
        leads.performClick();
        waitFor(() -> names(a).equals(Arrays.asList("Amit Patel", "Sneha Iyer")));
        assertEquals("Group: Leads  •  tap back for all", sub(a));

        // The first Back only clears the group filter and keeps the screen open; the second one
        // finishes it.
        a.findViewById(R.id.btnBack).performClick();
        waitFor(() -> names(a).size() == 5);
        assertEquals("Your customer contacts", sub(a));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    /** Job 13: create a group from the groups sheet; empty and duplicate names are refused. */
    @Test
    public void createGroup() throws Exception {
        String token = signIn();
        ContactsActivity a = open();
        a.findViewById(R.id.btnGroups).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        LinearLayout list = s.findViewById(R.id.groupList);
        // The sheet has one row more than the server has groups: three rows here, two groups on
        // the server.
        waitFor(() -> list.getChildCount() == 3);
        s.findViewById(R.id.btnNewGroup).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.paneNew).getVisibility());
        s.findViewById(R.id.btnCreateGroup).performClick();
        // An empty name is refused before any request.
        assertEquals("Enter a group name", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.etGroupName)).setText("  VIP ");
        s.findViewById(R.id.btnCreateGroup).performClick();
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Group 'VIP' created", ShadowToast.getTextOfLatestToast());
        assertEquals("VIP", ((TextView) list.getChildAt(3).findViewById(R.id.grName)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.paneNew).getVisibility());

        ((EditText) s.findViewById(R.id.etGroupName)).setText("vip");
        s.findViewById(R.id.btnCreateGroup).performClick();
        waitFor(() -> "A group named 'vip' already exists".equals(ShadowToast.getTextOfLatestToast()));
        List<GroupsResponse.Group> groups = ApiClient.getService().getGroups("Bearer " + token).execute().body().groups;
        // The server's list confirms that only the first create went through.
        assertEquals(3, groups.size());
        assertEquals("VIP", groups.get(2).name);
    }

    /** Job 14: one contact into a chosen group; a phone is required. */
    @Test
    public void addContactIntoGroup() throws Exception {
        String token = signIn();
        ContactsActivity a = open();
        a.findViewById(R.id.btnAdd).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        // Without a phone the sheet refuses to submit; the name is optional.
        s.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Phone required", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.etName)).setText("Meera");
        ((EditText) s.findViewById(R.id.etPhone)).setText("+91 90000 11111");
        s.findViewById(R.id.btnPickGroup).performClick();
        pickGroup(2);
        assertEquals("Leads", ((TextView) s.findViewById(R.id.tvGroup)).getText().toString());
        s.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !s.isShowing());
        assertEquals("Contact added", ShadowToast.getTextOfLatestToast());
        waitFor(() -> names(a).contains("Meera"));

        List<ContactsResponse.Contact> leads = ApiClient.getService()
                .getContacts("Bearer " + token, null, 1, 100, 2).execute().body().contacts;
        // Leads had two contacts and now has three; the phone "+91 90000 11111" is stored as
        // 919000011111 at index 1.
        assertEquals(3, leads.size());
        assertEquals("919000011111", leads.get(1).phone);
    }

    /** Offline: with the server down a new screen keeps the list saved by an earlier load. */
    @Test
    public void offlineShowsSavedContacts() throws Exception {
        signIn();
        // The first load saves the five contacts for the offline case.
        open();
        // The port is kept so the stub can be restarted at the same address.
        int port = HttpUrl.get(server.baseUrl()).port();
        server.stop();
        try {
            ContactsActivity b = Robolectric.buildActivity(ContactsActivity.class).setup().get();
            waitFor(() -> "Offline — saved contacts shown".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(5, names(b).size());
        } finally {
            // Restarting in finally keeps the same base URL reachable even if the assertions fail.
            server = new StubServer(port);
        }
    }
}
