package com.example.scaleoneapp.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.example.scaleoneapp.notify.NotificationJobService;

/** Convenience wrapper to schedule/cancel the background notification sync job. */
public class NotificationSync {

    /**
     * Scheduling again with the same id replaces the pending job, so repeated calls never stack.
     */
    public static final int JOB_ID = 1001;        // recurring background sync
    public static final int JOB_ID_QUICK = 1002;  // one-shot "check soon" job
    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    private static final long PERIOD_MS = 15 * 60 * 1000; // OS enforces >= 15 min

    public static final long QUICK_DELAY_MS = 60 * 1000;  // re-check after a minute

    public static void schedule(Context ctx) {
        try {
            JobInfo info = new JobInfo.Builder(JOB_ID,
                    new ComponentName(ctx, NotificationJobService.class))
                    .setPeriodic(PERIOD_MS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true) // survive reboots
                    .build();
            JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js != null) js.schedule(info);
        } catch (Throwable ignored) {
        }
    }

    /** Schedule a ONE-SHOT check ~1 minute from now. */
    public static void scheduleSoon(Context ctx) {
        try {
            // Minimum latency of 60000 ms. The job may run later, and only once network is
            // available.
            JobInfo info = new JobInfo.Builder(JOB_ID_QUICK,
                    new ComponentName(ctx, NotificationJobService.class))
                    .setMinimumLatency(QUICK_DELAY_MS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build(); // not periodic -> runs ONCE; not persisted across reboots
            JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js != null) js.schedule(info);
        } catch (Throwable ignored) {
        }
    }

    public static void cancel(Context ctx) {
        // Cancels both the periodic and the one-shot job. Unlike the schedulers, this is not
        // wrapped in try.
        JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            js.cancel(JOB_ID);
            js.cancel(JOB_ID_QUICK);
        }
    }
}
