/*
 * Covers the home dashboard, the account screen, password change and sign-out. The tests set up
 * data through the API first (sent texts, an inbound message), then build a screen and wait until
 * it has loaded before checking its texts. home waits for the dashboard to appear in the cache,
 * and account waits for the user's name to be filled. The job and service checks use Robolectric's
 * scheduler and application shadows to see what background work was started or stopped.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.DashboardResponse;
import com.example.scaleoneapp.model.LoginRequest;
import com.example.scaleoneapp.model.SendTextRequest;
import com.example.scaleoneapp.notify.ForegroundPollerService;
import com.example.scaleoneapp.utils.Cache;
import com.example.scaleoneapp.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class HomeAccountTest extends AppTestBase {

    /**
     * Taps the view and checks that the next started activity is the given screen's class; the
     * intent is consumed, so a second call looks at the next one.
     */
    private static void assertOpens(Activity a, int viewId, Class<?> screen) {
        a.findViewById(viewId).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    /**
     * Ids of all jobs pending in the JobScheduler.
     */
    private List<Integer> pendingJobs() {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo j : ((JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            ids.add(j.getId());
        return ids;
    }

    private HomeActivity home() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dashboard is in the cache only after a load completes, so this marks the screen as
        // loaded.
        waitFor(() -> Cache.get(a, "dashboard", DashboardResponse.class) != null);
        return a;
    }

    private AccountActivity account() {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor(() -> text(a, R.id.acName).length() > 0);
        return a;
    }

    /** Job 3: dashboard figures, recent activity, links, background work, and the cached dashboard when loading fails. */
    @Test
    public void dashboardShowsFiguresAndOpensLinks() throws Exception {
        String bearer = "Bearer " + signIn();
        ApiClient.getService().sendText(bearer, new SendTextRequest("919811111111", "Hi")).execute();
        ApiClient.getService().sendText(bearer, new SendTextRequest("919811111112", "Hello")).execute();
        // Two outbound texts and one inbound message give three activity rows and a Sent count of
        // 2.
        inbound("919811111113", "Price?", "Asha");

        HomeActivity a = home();
        RecyclerView rv = a.findViewById(R.id.rvActivity);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, a.findViewById(R.id.tvNoActivity).getVisibility());
        assertEquals("Welcome, Demo Traders", text(a, R.id.tvWelcome));
        assertEquals("INR 500.00", text(a, R.id.tvWallet));
        assertEquals("Growth", text(a, R.id.tvPlan));
        // The plan end date is 20 days from today, matching the date the account test shows as the
        // plan end.
        assertEquals("active • till " + LocalDate.now().plusDays(20), text(a, R.id.tvPlanSub));
        assertEquals("2", text(a.findViewById(R.id.statSent), R.id.statValue));
        assertEquals("Sent", text(a.findViewById(R.id.statSent), R.id.statLabel));
        assertEquals("0", text(a.findViewById(R.id.statDelivered), R.id.statValue));
        assertEquals("0", text(a.findViewById(R.id.statCampaigns), R.id.statValue));

        // Opening the dashboard schedules jobs 1001 and 1002 and starts the poller service.
        assertTrue(pendingJobs().containsAll(List.of(1001, 1002)));
        assertEquals(ForegroundPollerService.class.getName(),
                shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());

        assertOpens(a, R.id.btnBell, NotificationsActivity.class);
        assertOpens(a, R.id.btnViewPlans, PlansActivity.class);
        assertOpens(a, R.id.tvViewAll, ConversationsActivity.class);
        assertOpens(a, R.id.qaCampaign, NewCampaignActivity.class);
        assertOpens(a, R.id.qaContacts, ContactsActivity.class);
        assertOpens(a, R.id.qaTemplates, TemplatesActivity.class);
        BottomNavigationView nav = a.findViewById(R.id.bottomNav);
        assertEquals(R.id.nav_dashboard, nav.getSelectedItemId());
        nav.setSelectedItemId(R.id.nav_account);
        assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Switching the bottom tab to Account starts that screen and finishes this one.
        assertTrue(a.isFinishing());

        // A rejected token: the saved dashboard stays on screen and the server's message shows.
        DashboardResponse saved = Cache.get(a, "dashboard", DashboardResponse.class);
        // Replacing the saved token with "expired" makes the next dashboard request fail.
        new SessionManager(context()).saveLogin("expired", null);
        // Writes the saved dashboard back so the new screen has it in the cache when its own load
        // is rejected.
        Cache.put(context(), "dashboard", saved);
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text begins with "Unauthorized", while the wallet and sent figures still come
        // from the cached dashboard.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unauthorized"));
        assertEquals("INR 500.00", text(offline, R.id.tvWallet));
        assertEquals("2", text(offline.findViewById(R.id.statSent), R.id.statValue));
    }

    /** Job 4: the account screen shows the user, plan, wallet and WhatsApp details. */
    @Test
    public void accountShowsDetails() throws Exception {
        signIn();
        AccountActivity a = account();
        // The avatar shows the first letter of the name.
        assertEquals("D", text(a, R.id.acAvatar));
        assertEquals("Demo Traders", text(a, R.id.acName));
        assertEquals(EMAIL, text(a, R.id.acEmail));
        assertEquals("919800000001", text(a, R.id.acPhone));
        assertEquals("owner", text(a, R.id.acRole));
        assertEquals("User ID: 1", text(a, R.id.acUserId));
        assertEquals("Growth", text(a, R.id.acPlan));
        assertEquals("active", text(a, R.id.acPlanStatus));
        // The plan started 10 days ago and ends in 20, so the days left read "20 days left".
        assertEquals(LocalDate.now().minusDays(10).toString(), text(a, R.id.acPlanStart));
        assertEquals(LocalDate.now().plusDays(20).toString(), text(a, R.id.acPlanEnd));
        assertEquals("20 days left", text(a, R.id.acPlanDays));
        assertEquals("INR 1999.00 / monthly", text(a, R.id.acPlanPrice));
        assertEquals("No", text(a, R.id.acMetaBilling));
        // The wallet of INR 500.00 equals the total credit of 1000.00 minus the total debit of
        // 500.00.
        assertEquals("INR 500.00", text(a, R.id.acWallet));
        assertEquals("INR 1000.00", text(a, R.id.acTotalCredit));
        assertEquals("INR 500.00", text(a, R.id.acTotalDebit));
        assertEquals("INR 0.00", text(a, R.id.acTodaySpend));
        assertEquals("+919800000001", text(a, R.id.acWa));
        assertEquals("CONNECTED", text(a, R.id.acWaStatus));
        assertEquals("GREEN", text(a, R.id.acWaQuality));
        assertEquals(R.id.nav_account, ((BottomNavigationView) a.findViewById(R.id.bottomNav)).getSelectedItemId());
    }

    /** Job 5: a mismatch is refused before sending, a wrong current password shows the server's message, then the change is accepted. */
    @Test
    public void changePassword() throws Exception {
        signIn();
        AccountActivity a = account();
        a.findViewById(R.id.btnChangePassword).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText current = sheet.findViewById(R.id.etCurrent), next = sheet.findViewById(R.id.etNew),
                confirm = sheet.findViewById(R.id.etConfirm);
        View submit = sheet.findViewById(R.id.btnSubmit);

        current.setText(PASSWORD); next.setText("newpass1"); confirm.setText("newpass2");
        submit.performClick();
        assertEquals("New passwords do not match", ShadowToast.getTextOfLatestToast());
        // The progress view stays hidden, so the mismatch was caught before any request.
        assertEquals(View.GONE, sheet.findViewById(R.id.progress).getVisibility());

        current.setText("nope"); confirm.setText("newpass1");
        submit.performClick();
        waitFor(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A server refusal leaves the sheet open so the user can correct the fields.
        assertTrue(sheet.isShowing());

        current.setText(PASSWORD);
        submit.performClick();
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isShowing());
        // After the change the old password no longer signs in and the new one does.
        assertFalse(ApiClient.getService().login(new LoginRequest(EMAIL, PASSWORD)).execute().isSuccessful());
        assertTrue(ApiClient.getService().login(new LoginRequest(EMAIL, "newpass1")).execute().body().success);
    }

    /** Job 6: sign-out forgets the session, clears the cache, stops the background work and opens sign-in alone. */
    @Test
    public void signOut() throws Exception {
        signIn();
        HomeActivity h = home();
        // Waiting for the empty-activity view means the dashboard has loaded and its background
        // jobs are scheduled.
        waitFor(() -> h.findViewById(R.id.tvNoActivity).getVisibility() == View.VISIBLE);
        assertFalse(pendingJobs().isEmpty());
        AccountActivity a = account();
        a.findViewById(R.id.btnLogout).performClick();

        assertFalse(new SessionManager(context()).isLoggedIn());
        // The whole "scaleone_cache" preferences file is emptied, not only the session.
        assertTrue(context().getSharedPreferences("scaleone_cache", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(pendingJobs().isEmpty());
        assertEquals(ForegroundPollerService.class.getName(),
                shadowOf((Application) context()).getNextStoppedService().getComponent().getClassName());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes sign-in the only screen left in the task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }
}
