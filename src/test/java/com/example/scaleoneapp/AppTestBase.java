/*
 * Base class for Robolectric tests that run the app against an in-process StubServer. The first
 * @Before creates the server and points the "scaleone.api_url" property at it; every later test
 * only resets the server's state. The helpers sign in through the real Retrofit service and send
 * customer messages to the stub directly. Others drive the main looper until a condition holds and
 * read text or laid-out rows from views.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.LoginRequest;
import com.example.scaleoneapp.model.LoginResponse;
import com.example.scaleoneapp.utils.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Runs each test against the stub server, started in-process once and reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String EMAIL = "demo@example.com";
    protected static final String PASSWORD = "secret123";
    protected static StubServer server;

    @Before
    public void startStub() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            // Must happen before ApiClient is first loaded, because BASE_URL reads this property
            // once at class initialisation and the service is cached after that.
            System.setProperty("scaleone.api_url", server.baseUrl());
        }
        server.reset();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through login.php and keeps the session, as the sign-in screen does. */
    protected String signIn() throws Exception {
        // Runs synchronously on the test thread, not through the main-thread callback executor
        // that the sign-in screen relies on.
        LoginResponse r = ApiClient.getService().login(new LoginRequest(EMAIL, PASSWORD)).execute().body();
        new SessionManager(context()).saveLogin(r.token, r.user);
        return r.token;
    }

    /** A customer's message reaching the business, through the stub's inbound.php. */
    protected void inbound(String phone, String message, String name) throws Exception {
        String token = new SessionManager(context()).getToken();
        // Signs in first when no session is stored, so tests that never called signIn() can still
        // post inbound messages.
        if (token == null) token = signIn();
        String json = "{\"phone\":\"" + phone + "\",\"message\":\"" + message + "\",\"name\":\"" + name + "\"}";
        Request req = new Request.Builder().url(server.baseUrl() + "inbound.php")
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        // The response is closed at once because only the stub's side effect matters.
        new OkHttpClient().newCall(req).execute().close();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass drains queued main-looper work, such as Retrofit callbacks posted to the
            // main handler, and then checks the condition. The 20 ms sleep lets the network
            // threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        // One last drain and check after the deadline, so work that arrived during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lays the list out on a phone-sized screen and returns the row at that position. */
    protected static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Holders exist only after layout; a position outside the laid-out 1920-pixel window has
        // no holder here.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
