/*
 * Runs the app outside the tests' normal runner: main starts the stub server, puts its URL in a
 * system property and runs the Host class with JUnit, then prints any failure traces and exits
 * with 0 on success or 1 on failure. Host resolves the launcher activity from the package manager,
 * builds it, runs the main looper and then follows each activity the current screen starts,
 * building that screen from its intent in turn. The chain ends when a screen starts no other
 * activity.
 */
package com.example.scaleoneapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app as Android would, with Robolectric as the host: resolves the launcher activity
 * from the manifest, starts it against the stub server (in-process, fresh state) and prints the
 * screens that open.
 */
public class Launch {

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(0);
        // The property is set before the Robolectric run, so it is present when Host prints it as
        // the backend.
        System.setProperty("scaleone.api_url", stub.baseUrl());
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        stub.stop();
        // The exit status reports the run's result to the calling process.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() throws Exception {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ctx.getPackageName());
            // Takes the first activity matching MAIN and LAUNCHER in this package.
            ResolveInfo info = ctx.getPackageManager().queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("Backend: " + System.getProperty("scaleone.api_url"));
            Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
            // Runs work posted during start-up, so any redirect to another screen has been started
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Launcher activity: " + launcher.getSimpleName());
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null) {
                // Each started intent is built with its own intent, so extras reach the next
                // screen.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("Opened: " + screen.getSimpleName());
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }
}
