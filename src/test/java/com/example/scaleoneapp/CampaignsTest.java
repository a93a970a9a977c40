/*
 * Drives the campaigns list and the campaign detail screen against the stub, creating campaigns
 * through the API first. The list test checks the summary tiles, a first page of 20 rows with its
 * load-more button, the reload on resume and the status filter dialog. It also checks that opening
 * a row starts the detail screen and that a search runs after a 400 ms clock advance. The detail
 * test checks the counts, the template text, the recipient rows and the toast for an unknown id.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.CreateCampaignRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CampaignsTest extends AppTestBase {

    /**
     * Set by each test after signIn and read by campaign().
     */
    private String bearer;

    /**
     * Creates a campaign through the API with template 1 and the single variable "Ravi", sending
     * when as scheduledAt, and returns the new campaign's id.
     */
    private int campaign(String name, List<Integer> ids, String when) throws Exception {
        CreateCampaignRequest r = new CreateCampaignRequest();
        r.name = name; r.templateId = 1; r.contactIds = ids; r.variables = Collections.singletonList("Ravi"); r.scheduledAt = when;
        return ApiClient.getService().createCampaign(bearer, r).execute().body().campaignId;
    }

    // Job 20: tiles, second page, reload on return, status filter, search, opening a campaign.
    @Test public void listTilesFilterPagingAndOpen() throws Exception {
        bearer = "Bearer " + signIn();
        // With Later this makes 21 campaigns: the first page holds 20, so Load more must bring the
        // 21st.
        for (int i = 1; i <= 20; i++) campaign("Promo " + i, Collections.singletonList(1), null);
        // Twenty single-contact campaigns plus this two-contact one give the 22 recipients that
        // the tile shows.
        int later = campaign("Later", Arrays.asList(1, 2), "2099-01-01 10:00");
        ActivityController<CampaignsActivity> ctl = Robolectric.buildActivity(CampaignsActivity.class).setup();
        CampaignsActivity a = ctl.get();
        RecyclerView rv = a.findViewById(R.id.rvCampaigns);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        View total = a.findViewById(R.id.tileTotal);
        assertEquals("21", text(total, R.id.tileValue));
        // All 21 were created moments ago, so the seven-day trend equals the total.
        assertEquals("+21 in 7 days", text(total, R.id.tileTrend));
        assertEquals("22", text(a.findViewById(R.id.tileRecipients), R.id.tileValue));
        assertEquals("100.0% delivered", text(a.findViewById(R.id.tileDelivered), R.id.tileTrend));
        // Later was created last and sits at row 0, so the list is newest first.
        assertEquals("Later", text(row(rv, 0), R.id.cName));
        a.findViewById(R.id.btnLoadMore).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        // With all 21 loaded, the button hides.
        assertEquals(View.GONE, a.findViewById(R.id.btnLoadMore).getVisibility());

        a.findViewById(R.id.btnNewCampaign).performClick();
        assertEquals(NewCampaignActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        campaign("Fresh", Collections.singletonList(3), null);
        // Pausing and resuming here acts as the return from NewCampaignActivity, after Fresh was
        // created through the API.
        ctl.pause().resume();
        // Resume reloads page one: 20 rows again with Fresh on top, and the button shows again
        // because 22 campaigns exceed one page.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "Fresh".equals(text(row(rv, 0), R.id.cName)));
        assertEquals("22", text(total, R.id.tileValue));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLoadMore).getVisibility());

        a.findViewById(R.id.btnFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        // Later is the only campaign with a scheduled time, so one row remains.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Scheduled", text(a, R.id.btnFilter));
        row(rv, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(later, open.getIntExtra("campaign_id", 0));

        ((EditText) a.findViewById(R.id.etSearch)).setText("Promo");
        // Advances the main-looper clock 400 ms after typing, before waiting for the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The Scheduled filter is still on and no Promo campaign is scheduled, so the list empties
        // and tvEmpty shows.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
    }

    // Job 21: a sent campaign's counts and recipients; an unknown id is refused.
    @Test public void detailShowsRecipientsAndCounts() throws Exception {
        bearer = "Bearer " + signIn();
        // The assertions expect the stub to complete this campaign at once: 2 recipients, 2 sent,
        // 2 delivered and 0 failed.
        int id = campaign("Diwali", Arrays.asList(1, 2), null);
        CampaignDetailActivity a = Robolectric.buildActivity(CampaignDetailActivity.class,
                new Intent(context(), CampaignDetailActivity.class).putExtra("campaign_id", id)).setup().get();
        waitFor(() -> "Diwali".equals(text(a, R.id.dName)));
        assertEquals("completed", text(a, R.id.dStatus));
        assertEquals("order_update", text(a, R.id.dTemplate));
        assertEquals("Hi Ravi, your order has been shipped.", text(a, R.id.dMessage));
        assertEquals(Arrays.asList("2", "2", "2", "0"), Arrays.asList(text(a, R.id.sRecipients),
                text(a, R.id.sSent), text(a, R.id.sDelivered), text(a, R.id.sFailed)));
        RecyclerView rv = a.findViewById(R.id.rvRecipients);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 is the second of the two recipients, contact 2.
        View r = row(rv, 1);
        assertEquals("Priya Sharma 919876543211 delivered",
                text(r, R.id.rName) + " " + text(r, R.id.rPhone) + " " + text(r, R.id.rStatus));

        Robolectric.buildActivity(CampaignDetailActivity.class,
                new Intent(context(), CampaignDetailActivity.class).putExtra("campaign_id", 99)).setup();
        waitFor(() -> "Campaign not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
