/*
 * Drives the templates screen. Each test signs in and waits for the two templates to load, then
 * works the filter chips, the detail dialog, the create sheet or sync, checking both the screen
 * and the server's list. chip() waits for both the row count and the hidden progress bar, so a
 * list that has not reloaded yet cannot pass as the filtered one. details() measures and lays out
 * the RecyclerView itself so that row 0 exists as a child view it can click.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.TemplatesResponse;
import com.example.scaleoneapp.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class TemplatesTest extends AppTestBase {

    private TemplatesActivity open() throws Exception {
        signIn();
        TemplatesActivity a = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        waitFor(() -> rv(a).getAdapter().getItemCount() == 2);
        return a;
    }

    private static RecyclerView rv(TemplatesActivity a) { return a.findViewById(R.id.rvTemplates); }

    /**
     * Chips are chosen by position in filterRow. From the counts and dialogs here, 1 selects
     * approved, 2 pending, and 3 a status with no templates.
     */
    private static void chip(TemplatesActivity a, int i, int rows) {
        ((LinearLayout) a.findViewById(R.id.filterRow)).getChildAt(i).performClick();
        waitFor(() -> rv(a).getAdapter().getItemCount() == rows
                && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private static AlertDialog details(TemplatesActivity a) {
        RecyclerView rv = rv(a);
        // The RecyclerView is measured at a fixed 1080 by 1920 and laid out, so its adapter binds
        // rows as child views; without this, getChildAt(0) has nothing to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String bearer() { return "Bearer " + new SessionManager(context()).getToken(); }

    private List<TemplatesResponse.Template> serverTemplates() throws Exception {
        return ApiClient.getService().getTemplates(bearer(), null).execute().body().templates;
    }

    /** Job 17: list, status filters, details with actions for APPROVED only, pull to refresh. */
    @Test
    public void listFilterDetailsAndRefresh() throws Exception {
        TemplatesActivity a = open();
        assertEquals("2 templates", ((TextView) a.findViewById(R.id.tvSub)).getText().toString());

        chip(a, 3, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
        chip(a, 2, 1);
        assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
        AlertDialog pending = details(a);
        // A pending template gets no send action; its positive button exists but is hidden.
        assertEquals(View.GONE, pending.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        pending.dismiss();

        chip(a, 1, 1);
        AlertDialog d = details(a);
        // The message is checked by substring, so other lines may surround these four.
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString()
                .contains("Status: APPROVED\nCategory: UTILITY\nLanguage: en\nVariables: 1"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(1, send.getIntExtra("template_id", 0));
        // The neutral button must start NewCampaignActivity with the same template id.
        details(a).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camp = shadowOf(a).getNextStartedActivity();
        assertEquals(NewCampaignActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals(1, camp.getIntExtra("template_id", 0));

        // The server approves the pending template first, so the refresh, still under the approved
        // chip, must show 2 rows instead of 1.
        ApiClient.getService().syncTemplates(bearer()).execute();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        // The refresh is triggered by calling the private mListener field of SwipeRefreshLayout
        // directly, as a swipe would. If the library renames that field, this breaks.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor(() -> rv(a).getAdapter().getItemCount() == 2);
        assertEquals("2 templates", ((TextView) a.findViewById(R.id.tvSub)).getText().toString());
    }

    @Test
    public void createTemplate() throws Exception {
        TemplatesActivity a = open();
        a.findViewById(R.id.btnCreate).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.btnSubmit);
        submit.performClick();
        assertEquals("Name and body are required", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.etName)).setText("welcome_note");
        // A name without a body is still refused with the same toast.
        submit.performClick();
        assertEquals("Name and body are required", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.catUtility).performClick();
        ((EditText) sheet.findViewById(R.id.etBody)).setText("Hi {{1}}, welcome to {{2}}");
        ((EditText) sheet.findViewById(R.id.etFooter)).setText("Demo Traders");
        ((EditText) sheet.findViewById(R.id.etSamples)).setText("Ann, Demo");
        submit.performClick();
        // The sheet closes, and the list grows to 3, only after the server accepts the template.
        waitFor(() -> !sheet.isShowing() && rv(a).getAdapter().getItemCount() == 3);
        assertEquals("Template 'welcome_note' submitted for review", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnCreate).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        auth.findViewById(R.id.catAuth).performClick();
        // The Authentication category hides the body pane and shows a note instead.
        assertEquals(View.GONE, auth.findViewById(R.id.paneBody).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tvAuthNote).getVisibility());
        ((EditText) auth.findViewById(R.id.etName)).setText("login_code");
        // Submitting with only a name works because CatalogApi.createTemplate supplies a default
        // body for AUTHENTICATION.
        auth.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !auth.isShowing() && rv(a).getAdapter().getItemCount() == 4);

        List<TemplatesResponse.Template> all = serverTemplates();
        // New templates are appended, so indexes 2 and 3 are the two just created.
        TemplatesResponse.Template w = all.get(2), l = all.get(3);
        assertEquals("welcome_note", w.name);
        assertEquals("UTILITY", w.category);
        assertEquals("PENDING", w.status);
        assertEquals("Hi {{1}}, welcome to {{2}}", w.bodyText);
        assertEquals("Demo Traders", w.footerText);
        assertEquals(2, w.variablesCount);
        assertEquals("login_code", l.name);
        assertEquals("AUTHENTICATION", l.category);
    }

    /** Job 19: sync approves pending templates and reloads under the current filter. */
    @Test
    public void syncTemplates() throws Exception {
        TemplatesActivity a = open();
        // The pending filter starts with one row, the one template sync will approve.
        chip(a, 2, 1);
        a.findViewById(R.id.btnSync).performClick();
        waitFor(() -> rv(a).getAdapter().getItemCount() == 0);
        // The counts are 0 new, 1 updated (the approved one) and 2 in total, matching what
        // CatalogApi.syncTemplates reports.
        assertEquals("Synced 0 new, 1 updated (2 total)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
        // Index 1 is the template that was pending before the sync.
        assertEquals("APPROVED", serverTemplates().get(1).status);
    }
}
