package com.example.scaleoneapp.notify;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.example.scaleoneapp.utils.NotificationSync;

/**
 * The job that NotificationSync schedules: one UnreadChecker check off the main thread. When
 * nobody is signed in any more, it cancels both jobs.
 */
public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(() -> {
            boolean signedIn = UnreadChecker.checkNow(this);
            if (!signedIn) NotificationSync.cancel(this);
            jobFinished(params, false);
        }).start();
        // The check goes on in its thread; jobFinished ends the job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stopped early (for example, the network went away): run again later.
        return true;
    }
}
