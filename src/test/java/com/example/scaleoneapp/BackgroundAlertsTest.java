/*
 * Checks the background alert path against the stub. Opening the dashboard with a session starts
 * ForegroundPollerService, schedules both NotificationSync jobs and asks for the notification
 * permission until it is granted. A job run posts a tray notification for a message that arrived
 * after the previous check, and a later run removes it once everything is marked read. Without a
 * session, one job run cancels all pending jobs and the poller stops itself.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.notify.ForegroundPollerService;
import com.example.scaleoneapp.notify.NotificationJobService;
import com.example.scaleoneapp.utils.NotificationSync;
import com.example.scaleoneapp.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.util.Collections;

public class BackgroundAlertsTest extends AppTestBase {

    private JobScheduler jobs() {
        return (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private int trayCount() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    /** Runs one job as the system would and waits for it to finish. */
    private void runJob() {
        NotificationJobService job = Robolectric.setupService(NotificationJobService.class);
        // True means the check goes on in its own thread, so the test must wait for jobFinished
        // instead of continuing.
        assertTrue(job.onStartJob(null));
        ShadowJobService shadow = shadowOf(job);
        // waitFor keeps the main looper running while the worker thread queries the stub.
        waitFor(shadow::getIsJobFinished);
    }

    @Test
    public void dashboardStartsPollerAndSchedulesBothJobs() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundPollerService.class.getName(), started.getComponent().getClassName());
        assertNotNull(jobs().getPendingJob(NotificationSync.JOB_ID));
        assertNotNull(jobs().getPendingJob(NotificationSync.JOB_ID_QUICK));

        // SDK 35: the tray alerts need POST_NOTIFICATIONS; asked for until granted, then not again.
        String[] post = {Manifest.permission.POST_NOTIFICATIONS};
        assertArrayEquals(post, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(post);
        // A second dashboard, opened after the permission is granted, must make no request.
        assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void jobPostsNewMessageOpeningItsChatAndClearsItOnceRead() throws Exception {
        signIn();
        inbound("919811111111", "Old question", "Asha");
        runJob(); // the first check only records what is there
        assertEquals(0, trayCount());

        String bearer = "Bearer " + new SessionManager(context()).getToken();
        // Clears the unread state left by Asha's message, so the next run should see Ravi's
        // message alone and post exactly one notification.
        ApiClient.getService().markNotificationRead(bearer, Collections.singletonMap("all", true)).execute();
        inbound("919822222222", "Is the order ready?", "Ravi");
        runJob();
        assertEquals(1, trayCount());
        Notification n = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's PendingIntent must open ChatActivity with the sender's phone and name
        // as extras.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("919822222222", tap.getStringExtra("phone"));
        assertEquals("Ravi", tap.getStringExtra("name"));

        ApiClient.getService().markNotificationRead(bearer, Collections.singletonMap("all", true)).execute();
        // With everything read, this run must leave the tray empty.
        runJob();
        assertEquals(0, trayCount());
    }

    @Test
    public void signedOutJobCancelsJobsAndPollerStopsItself() throws Exception {
        // No signIn here, so no token is stored; both jobs are scheduled by hand so the test can
        // show the job run clears them.
        NotificationSync.schedule(context());
        NotificationSync.scheduleSoon(context());
        runJob();
        // The job calls NotificationSync.cancel when checkNow reports that nobody is signed in.
        assertTrue(jobs().getAllPendingJobs().isEmpty());

        ForegroundPollerService poller = Robolectric.buildService(ForegroundPollerService.class).create().get();
        // Started directly, with a null intent, flags 0 and start id 1.
        poller.onStartCommand(null, 0, 1);
        // Waits up to ten seconds for the service to call stopSelf.
        waitFor(() -> shadowOf(poller).isStoppedBySelf());
    }
}
