/*
 * Drives the launcher and sign-in screens under Robolectric. Each test builds an activity, acts on
 * its views, then checks which activity was started next, the latest toast and the stored session.
 * The first test relies on starting signed out, since signIn() is only called halfway through it.
 * The second reads the session through its own SessionManager, so it sees what the screen saved.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.scaleoneapp.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchSignInTest extends AppTestBase {

    /**
     * Each call consumes one recorded activity start from the shadow. The started class is
     * compared by name because the intent only carries a ComponentName.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    /** Job 1: the launcher opens sign-in when signed out, the dashboard when signed in, and finishes. */
    @Test
    public void launchSignedOutAndSignedIn() throws Exception {
        SplashActivity out = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpened(out, MainActivity.class);
        assertTrue(out.isFinishing());

        // The second splash is built after signIn(), so the launcher finds a saved session and
        // must choose Home.
        signIn();
        SplashActivity in = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpened(in, HomeActivity.class);
        assertTrue(in.isFinishing());
    }

    /** Job 2: empty fields and a wrong password are refused; the right one keeps the session and opens Home. */
    @Test
    public void signInRefusalsThenSuccess() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText email = a.findViewById(R.id.etEmail), password = a.findViewById(R.id.etPassword);
        SessionManager session = new SessionManager(a);

        // Only the email is filled in, so the empty-field refusal comes first. The progress bar
        // staying GONE shows the screen never started loading.
        email.setText(EMAIL);
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());

        password.setText("wrong");
        a.findViewById(R.id.btnLogin).performClick();
        // The wrong-password refusal arrives asynchronously, so this waits for the toast instead
        // of asserting at once. After the refusal, both fields must keep what was typed.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(EMAIL, email.getText().toString());
        assertEquals("wrong", password.getText().toString());

        password.setText(PASSWORD);
        a.findViewById(R.id.btnLogin).performClick();
        // Success is detected by the screen finishing; only then is the started intent and the
        // saved session checked.
        waitFor(a::isFinishing);
        assertOpened(a, HomeActivity.class);
        assertTrue(session.isLoggedIn());
        assertEquals("Demo Traders", session.getUserName());
    }
}
