package com.example.scaleoneapp.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.example.scaleoneapp.HomeActivity;
import com.example.scaleoneapp.R;

/**
 * Foreground service that polls the API for new messages every ~10s and
 * stops itself once no user is logged in.
 * Android shows the required persistent status notification (foreground service).
 */
public class ForegroundPollerService extends Service {

    private static final String CHANNEL_ID = "bg_service";
    private static final int FOREGROUND_ID = 9001;
    private static final long POLL_MS = 10000;

    /**
     * Volatile so the poll thread sees the false written by onDestroy on the main thread.
     */
    private volatile boolean running = false;
    private Thread thread;

    @Override public IBinder onBind(Intent intent) { return null; }

    public static void start(Context ctx) {
        Intent i = new Intent(ctx, ForegroundPollerService.class);
        try {
            // From O on, a background start must go through startForegroundService. Any Throwable
            // the OS raises when refusing the start is swallowed, so callers never fail here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i);
            else ctx.startService(i);
        } catch (Throwable ignored) {}
    }

    public static void stop(Context ctx) {
        try { ctx.stopService(new Intent(ctx, ForegroundPollerService.class)); } catch (Throwable ignored) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();
        // Promotes to foreground in onCreate, before any polling, to keep the promise
        // startForegroundService makes on O and later.
        startForeground(FOREGROUND_ID, buildForegroundNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start call reaches onStartCommand again. This guard keeps a single poll thread per
        // service instance.
        if (running) return START_STICKY;
        running = true;
        thread = new Thread(() -> {
            while (running) {
                try {
                    boolean ok = UnreadChecker.checkNow(this);
                    // no logged-in session, so no need to keep the service running
                    if (!ok) { stopSelf(); break; }
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException ie) {
                    // Interrupt from onDestroy ends the loop.
                    break;
                } catch (Throwable t) {
                    // Any other failure waits a full period before retrying, so a repeating error
                    // cannot spin the loop.
                    try { Thread.sleep(POLL_MS); } catch (InterruptedException e) { break; }
                }
            }
        });
        thread.start();
        // Sticky, so the system may recreate the service after a kill. The intent may then be
        // null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Interrupt wakes the thread from its sleep, so it exits at once instead of after up to 10
        // s.
        if (thread != null) thread.interrupt();
        super.onDestroy();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "Background sync",
                    NotificationManager.IMPORTANCE_MIN);
            nm.createNotificationChannel(ch);
        }
    }

    private Notification buildForegroundNotification() {
        Intent open = new Intent(this, HomeActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, 0, open, flags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle("ScaleOne")
                .setContentText("Listening for new messages")
                .setOngoing(true)
                .setContentIntent(pi)
                .build();
    }
}
