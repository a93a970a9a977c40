/*
 * Checks the notifications and plans screens against server data. The notifications test seeds
 * inbound messages, then compares the rows, the chat intent a tap starts and what the server still
 * lists as unread. The helpers fetch a RecyclerView by id to read a row or the item count.
 * serverNotifs() uses the token SessionManager stored at sign-in, so it works only after signIn().
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.NotificationsResponse;
import com.example.scaleoneapp.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

public class NotificationsPlansTest extends AppTestBase {

    private static View row(Activity a, int rvId, int pos) {
        return row((RecyclerView) a.findViewById(rvId), pos);
    }

    private static int count(Activity a, int rvId) {
        return ((RecyclerView) a.findViewById(rvId)).getAdapter().getItemCount();
    }

    private List<NotificationsResponse.Notif> serverNotifs() throws Exception {
        return ApiClient.getService().getNotifications("Bearer " + new SessionManager(context()).getToken()).execute().body().notifications;
    }

    /** Job 23: unread chats listed; a tap opens the chat and marks it read; mark all empties the list. */
    @Test
    public void openOneThenMarkAll() throws Exception {
        signIn();
        inbound("919876543210", "Is my order ready?", "Ravi Kumar");
        inbound("919876543210", "Any update?", "Ravi Kumar");
        inbound("919876543211", "Price list please", "Priya Sharma");
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // Three messages from two senders must give two rows, one per contact.
        waitFor(() -> count(a, R.id.rvNotifs) == 2);
        assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());

        View ravi = row(a, R.id.rvNotifs, 1);
        assertEquals("Ravi Kumar", text(ravi, R.id.nName));
        assertEquals("R", text(ravi, R.id.nAvatar));
        assertEquals("Any update?", text(ravi, R.id.nMsg));
        // Ravi's row shows his two unread messages and his latest text.
        assertEquals("2", text(ravi, R.id.nUnread));
        // The time is matched by its shape (two-digit day, three-letter month, 12-hour time)
        // because the value depends on when the test runs.
        assertTrue(text(ravi, R.id.nTime).matches("\\d\\d [A-Z][a-z]{2}, \\d\\d:\\d\\d [AP]M"));

        ravi.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("contact_id", 0));
        assertEquals("919876543210", chat.getStringExtra("phone"));
        assertEquals("Ravi Kumar", chat.getStringExtra("name"));
        // A tap must also mark the chat read on the server, so only Priya's notification remains
        // there.
        waitFor(() -> count(a, R.id.rvNotifs) == 1);
        List<NotificationsResponse.Notif> left = serverNotifs();
        assertEquals(1, left.size());
        assertEquals("Priya Sharma", left.get(0).name);

        a.findViewById(R.id.btnMarkAll).performClick();
        // Mark all must empty the list, show the empty text and clear the server's unread list
        // too.
        waitFor(() -> count(a, R.id.rvNotifs) == 0);
        assertEquals("All marked as read", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(serverNotifs().isEmpty());
    }

    /** Job 24: all plans with prices and enabled features; the subscribed one marked current. */
    @Test
    public void plansWithCurrentMarked() throws Exception {
        signIn();
        PlansActivity a = Robolectric.buildActivity(PlansActivity.class).setup().get();
        waitFor(() -> count(a, R.id.rvPlans) == 3);
        // The expected end date is computed from the run date, 20 days ahead, so the text is built
        // with LocalDate.now() rather than fixed.
        assertEquals("Current: Growth • till " + LocalDate.now().plusDays(20),
                ((TextView) a.findViewById(R.id.tvCurrent)).getText().toString());

        View starter = row(a, R.id.rvPlans, 0), growth = row(a, R.id.rvPlans, 1), scale = row(a, R.id.rvPlans, 2);
        assertEquals(View.GONE, starter.findViewById(R.id.pCurrent).getVisibility());
        assertEquals(View.VISIBLE, growth.findViewById(R.id.pCurrent).getVisibility());
        assertEquals(View.GONE, scale.findViewById(R.id.pCurrent).getVisibility());
        // The badge is expected on Growth but not on Starter.
        assertEquals(View.VISIBLE, growth.findViewById(R.id.pBadge).getVisibility());
        assertEquals(View.GONE, starter.findViewById(R.id.pBadge).getVisibility());

        assertEquals("Free", text(starter, R.id.pPrice));
        // The free plan's annual text is empty rather than hidden.
        assertEquals("", text(starter, R.id.pAnnual));
        assertEquals("✓ Contacts (500)", text(starter, R.id.pFeatures));
        assertEquals("₹1,999", text(growth, R.id.pPrice));
        assertEquals("/month", text(growth, R.id.pCycle));
        assertEquals("₹19,990/year", text(growth, R.id.pAnnual));
        // Prices use Indian digit grouping with the rupee sign. Features are one per line, each
        // with a tick and an optional limit in brackets.
        assertEquals("✓ Contacts (10000)\n✓ Campaigns\n✓ Team inbox (5)", text(growth, R.id.pFeatures));
    }
}
