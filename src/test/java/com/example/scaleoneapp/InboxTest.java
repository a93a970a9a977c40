/*
 * Covers the conversations inbox end to end in one test: paging with Load more, the Unread chip, a
 * delayed search, and tapping a row to open the chat. It creates 22 conversations through the API,
 * then waits on the adapter's item count and the Load more button's visibility after each step.
 * The last row is laid out so it can be read and tapped, and the chat intent's extras are checked.
 */
package com.example.scaleoneapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.SendTextRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class InboxTest extends AppTestBase {

    /** Job 7: pages with Load more, Unread chip, debounced search, tap opens the chat. */
    @Test
    public void inboxPagesFiltersSearchesAndOpensChat() throws Exception {
        String bearer = "Bearer " + signIn();
        // Twenty outbound texts to distinct numbers, plus one inbound and one to Ravi below, make
        // 22 conversations.
        for (int i = 1; i <= 20; i++)
            assertTrue(ApiClient.getService().sendText(bearer, new SendTextRequest("91700000" + (1000 + i), "Offer")).execute().body().success);
        inbound("917000009999", "hi", "Cust");
        ApiClient.getService().sendText(bearer, new SendTextRequest(ChatTest.RAVI, "Offer")).execute();
        ConversationsActivity a = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvConversations);
        View more = a.findViewById(R.id.btnLoadMore);
        // The first page holds 20 and Load more shows; after it, all 22 are listed and the button
        // hides.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 22 && more.getVisibility() == View.GONE);

        a.findViewById(R.id.chipUnread).performClick();
        // The selected chip's text turns white and the other chip keeps the normal text colour.
        assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.chipUnread)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.so_text), ((TextView) a.findViewById(R.id.chipAll)).getCurrentTextColor());
        // Only the inbound conversation is unread, so one row remains.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && more.getVisibility() == View.GONE);

        ((EditText) a.findViewById(R.id.etSearch)).setText("Ravi");
        // Advancing the clock by 400 ms lets the delayed search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Ravi's conversation is not unread, so the search finds nothing while the Unread chip is
        // on and the empty view shows.
        waitFor(() -> rv.getAdapter().getItemCount() == 0 && a.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.chipAll).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Forces a layout so the row exists as a child and can be read and tapped.
        ChatTest.layout(rv, 1920);
        assertEquals("Ravi Kumar", ((TextView) rv.getChildAt(0).findViewById(R.id.cName)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("contact_id", 0));
        assertEquals("Ravi Kumar", i.getStringExtra("name"));
        assertEquals(ChatTest.RAVI, i.getStringExtra("phone"));
    }
}
