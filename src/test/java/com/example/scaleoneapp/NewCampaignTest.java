/*
 * Exercises campaign creation end to end. It first checks the contact picker's result contract,
 * then uses NewCampaignActivity in each recipient mode, checking each create against the server
 * through ApiClient. The helpers click through dialogs and fake picker results, idling the main
 * looper so dialog callbacks have run before the next assertion. create() compares the campaign
 * count before and after, then reads the newest campaign and its recipients, so nothing else may
 * create a campaign in between. bearer must be set from signIn() before campaigns() or create() is
 * called.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.CampaignDetailResponse;
import com.example.scaleoneapp.model.CampaignsResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewCampaignTest extends AppTestBase {

    /**
     * Authorization header value, set by each test that talks to the server and read by
     * campaigns() and create().
     */
    private String bearer;

    /**
     * Opens the screen with template 1 preselected and waits until its name shows. The single
     * variable "Ravi" meets the one variable that refusesIncompleteForm shows order_update needs.
     */
    private NewCampaignActivity open() {
        NewCampaignActivity a = Robolectric.buildActivity(NewCampaignActivity.class,
                new Intent(context(), NewCampaignActivity.class).putExtra("template_id", 1)).setup().get();
        waitFor(() -> "order_update".equals(text(a, R.id.tvTemplate)));
        ((EditText) a.findViewById(R.id.etName)).setText("Mode");
        ((EditText) a.findViewById(R.id.etVars)).setText("Ravi");
        return a;
    }

    /**
     * Idles first so the list dialog is showing, clicks row which, then idles again so the click
     * handler has run before any assertion.
     */
    private static void item(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the framework AlertDialog, not the AppCompat one, because DatePickerDialog and
     * TimePickerDialog extend android.app.AlertDialog.
     */
    private static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the recipient menu. The assertions after each choice show that 0 is the contacts
     * picker, 1 is all contacts, 2 is a group and 3 is a CSV file.
     */
    private static void pick(Activity a, int which) { a.findViewById(R.id.btnPickContacts).performClick(); item(which); }

    /**
     * Fakes ContactsActivity: it checks that the screen asked for picker mode, then returns the
     * ids as RESULT_OK, the same shape pickerReturnsTickedContactIds proves the real picker
     * returns.
     */
    private static void contacts(Activity a, Integer... ids) {
        pick(a, 0);
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(i.intent.getBooleanExtra("picker", false));
        shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK,
                new Intent().putIntegerArrayListExtra("contact_ids", new ArrayList<>(Arrays.asList(ids))));
    }

    /**
     * Reads pagination.total rather than the size of the 50-row page, so the count stays right
     * past 50 campaigns.
     */
    private int campaigns() throws Exception {
        return ApiClient.getService().getCampaigns(bearer, null, null, 1, 50).execute().body().pagination.total;
    }

    /** Creates, checks one campaign more on the server and returns it with its recipients' phones. */
    private CampaignsResponse.Campaign create(Activity a, List<String> phones) throws Exception {
        int before = campaigns();
        a.findViewById(R.id.btnCreate).performClick();
        waitFor(a::isFinishing);
        assertEquals(before + 1, campaigns());
        // A page of limit 1 is taken as the new campaign, which holds only while the list is
        // newest first.
        CampaignsResponse.Campaign c = ApiClient.getService().getCampaigns(bearer, null, null, 1, 1).execute().body().campaigns.get(0);
        List<String> got = new ArrayList<>();
        for (CampaignDetailResponse.Recipient r : ApiClient.getService().getCampaignDetail(bearer, c.id).execute().body().recipients) got.add(r.phone);
        // The list comparison is ordered, so recipients must come back in the order the screen
        // sent them.
        assertEquals(phones, got);
        return c;
    }

    // Job 16: picker mode returns the ticked contacts' ids.
    @Test public void pickerReturnsTickedContactIds() throws Exception {
        signIn();
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(context(), ContactsActivity.class).putExtra("picker", true)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvContacts);
        // Rows 0 and 2 are ticked, and row 3 is ticked then unticked, which leaves 2 selected.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        row(rv, 0).performClick();
        row(rv, 2).performClick();
        row(rv, 3).performClick();
        row(rv, 3).performClick();
        assertEquals("2 selected", text(a, R.id.tvSelCount));
        a.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The comparison is ordered, so [3, 1] fixes both which contacts sit in rows 0 and 2 and
        // the order in which the result lists them.
        assertEquals(Arrays.asList(3, 1), shadowOf(a).getResultIntent().getIntegerArrayListExtra("contact_ids"));
    }

    // Job 22: each recipient mode reaches the server once, replacing the mode chosen before it; a schedule.
    @Test public void createsWithEachRecipientMode() throws Exception {
        bearer = "Bearer " + signIn();
        NewCampaignActivity a = open();
        contacts(a, 1, 2);
        assertEquals("2 contacts selected", text(a, R.id.tvContacts));
        a.findViewById(R.id.btnPickTime).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2099, 0, 2);
        ok();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 30);
        ok();
        // 17:30 is shown in 12-hour form on screen but must reach the server as 17:30:00.
        assertEquals("Scheduled: 02 Jan 2099, 05:30 PM", text(a, R.id.tvSchedule));
        CampaignsResponse.Campaign c = create(a, Arrays.asList("919876543210", "919876543211"));
        assertEquals("scheduled 2099-01-02 17:30:00", c.status + " " + c.scheduledAt);
        // This is the same text CatalogApi.createCampaign builds for a campaign scheduled later.
        assertEquals("Campaign scheduled for 2099-01-02 17:30:00", ShadowToast.getTextOfLatestToast());

        a = open();
        a.findViewById(R.id.btnAllContacts).performClick();
        pick(a, 2);
        // The group list loads from the server, so this waits until both groups are listed before
        // choosing Leads at position 1.
        waitFor(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 2); // the two groups
        item(1);
        assertEquals("Group: Leads (2)", text(a, R.id.tvContacts));
        // The all-contacts toggle was switched on first; picking a group switches it off and
        // restores its offer label.
        assertEquals("Or send to ALL contacts", text(a, R.id.btnAllContacts));
        create(a, Arrays.asList("919876543212", "919876543213"));
        assertEquals("Campaign sent to 2 recipients", ShadowToast.getTextOfLatestToast());

        a = open();
        contacts(a, 1);
        pick(a, 1);
        // Contact 1 was picked first, and all contacts then replaced that choice, so all five
        // phones come back.
        assertEquals(5, create(a, Arrays.asList("919876543210", "919876543211", "919876543212",
                "919876543213", "919876543214")).totalRecipients);

        a = open();
        contacts(a, 1);
        pick(a, 3);
        Uri uri = Uri.parse("content://files/list.csv");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(
                "name,phone\nA,+91 98765 00001\nB;919876500002\nA again,919876500001\nshort,12345\n".getBytes()));
        // Answers the file chooser with the registered uri, so the screen reads the fake stream
        // through its ContentResolver.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("2 numbers from CSV", text(a, R.id.tvContacts));
        create(a, Arrays.asList("919876500001", "919876500002"));
    }

    // Job 22: the screen's own refusals send nothing.
    @Test public void refusesIncompleteForm() throws Exception {
        bearer = "Bearer " + signIn();
        // Built without a template_id extra, so no template is chosen yet.
        NewCampaignActivity a = Robolectric.buildActivity(NewCampaignActivity.class).setup().get();
        a.findViewById(R.id.btnCreate).performClick();
        assertEquals("Campaign name required", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etName)).setText("X");
        a.findViewById(R.id.btnCreate).performClick();
        assertEquals("Select a template", ShadowToast.getTextOfLatestToast());
        // The template list arrives from the server, so the click repeats until a dialog has
        // appeared.
        waitFor(() -> { a.findViewById(R.id.btnPickTemplate).performClick(); return ShadowDialog.getLatestDialog() != null; });
        item(0);
        assertEquals("order_update", text(a, R.id.tvTemplate));
        a.findViewById(R.id.btnAllContacts).performClick();
        // The two clicks turn all contacts on and off again, so no recipients are chosen.
        a.findViewById(R.id.btnAllContacts).performClick();
        a.findViewById(R.id.btnCreate).performClick();
        assertEquals("Select recipients — contacts, all, group or CSV", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnAllContacts).performClick();
        a.findViewById(R.id.btnCreate).performClick();
        // The variables field is still empty, and order_update needs one variable.
        assertEquals("This template needs 1 variable(s), comma separated", ShadowToast.getTextOfLatestToast());
        // Expects the server to hold no campaigns at all, which confirms none of these refusals
        // sent a request.
        assertEquals(0, campaigns());
        assertTrue(!a.isFinishing());
    }
}
