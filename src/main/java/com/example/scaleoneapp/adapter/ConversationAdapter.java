/*
 * Renders chat conversations in a RecyclerView, one row per ConversationsResponse.Conversation,
 * and passes row taps to an OnClick callback. Rows come from setItems, which replaces the list, or
 * addItems, which appends to it. onBindViewHolder then reads each entry to fill the avatar, name,
 * last message, delivery tick, time and unread badge. The avatar color and the time label come
 * from the two static helpers, which share the class-wide input date pattern.
 */
package com.example.scaleoneapp.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.ConversationsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.VH> {

    public interface OnClick { void onClick(ConversationsResponse.Conversation c); }

    private final List<ConversationsResponse.Conversation> items = new ArrayList<>();
    private final OnClick listener;

    /**
     * Server timestamp pattern of year-month-day with 24-hour time, used by fmtTime and read with
     * Locale.US.
     */
    private static final SimpleDateFormat IN  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Eight ARGB colors indexed by avatarColor, so the same name gets the same color on every
     * bind.
     */
    private static final int[] AVATAR_COLORS = {
            0xFF00A884, 0xFF53BDEB, 0xFF8B5CF6, 0xFFEC4899,
            0xFFF59E0B, 0xFF22B573, 0xFFEF4444, 0xFF38BDB2
    };

    public ConversationAdapter(OnClick l) { this.listener = l; }

    /**
     * A null list empties the adapter, and every visible row rebinds.
     */
    public void setItems(List<ConversationsResponse.Conversation> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Notifies only the new range: with 20 rows and 10 added, positions 20 to 29 are inserted and
     * the older rows don't rebind. Null or empty input changes nothing.
     */
    public void addItems(List<ConversationsResponse.Conversation> list) {
        if (list == null || list.isEmpty()) return;
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
        return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_conversation, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        ConversationsResponse.Conversation c = items.get(pos);

        h.avatar.setText(c.avatar != null ? c.avatar : "?");
        // A new oval is built on each bind, so a recycled view can't keep the previous row's
        // color.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // An empty but non-null name still keys the color on "", which avatarColor turns into "?",
        // while the label below falls back to the phone.
        bg.setColor(avatarColor(c.name != null ? c.name : c.phone));
        h.avatar.setBackground(bg);

        h.name.setText(c.name != null && !c.name.isEmpty() ? c.name : c.phone);
        h.lastMsg.setText(c.lastMessage != null ? c.lastMessage.replace("\n", " ") : "");

        int grey = ContextCompat.getColor(h.itemView.getContext(), R.color.wa_muted);
        // Only outgoing last messages get a tick; the else branch hides it so recycled rows lose
        // old ticks.
        if ("OUTGOING".equals(c.lastDirection)) {
            h.tick.setVisibility(View.VISIBLE);
            // Null maps to "", so it shows the clock icon like any unknown status.
            switch (c.lastStatus != null ? c.lastStatus : "") {
                case "read":
                    h.tick.setText("✓✓");
                    h.tick.setTextColor(ContextCompat.getColor(h.itemView.getContext(), R.color.wa_tick_read));
                    break;
                case "delivered":
                    h.tick.setText("✓✓");
                    h.tick.setTextColor(grey);
                    break;
                case "sent":
                    h.tick.setText("✓");
                    h.tick.setTextColor(grey);
                    break;
                case "failed":
                    h.tick.setText("!");
                    h.tick.setTextColor(ContextCompat.getColor(h.itemView.getContext(), R.color.so_red));
                    break;
                default:
                    h.tick.setText("🕐");
                    h.tick.setTextColor(grey);
                    break;
            }
        } else {
            h.tick.setVisibility(View.GONE);
        }

        h.time.setText(fmtTime(c.lastTime));
        h.time.setTextColor(c.unreadCount > 0
                ? ContextCompat.getColor(h.itemView.getContext(), R.color.wa_accent) : grey);

        if (c.unreadCount > 0) {
            h.unread.setVisibility(View.VISIBLE);
            h.unread.setText(String.valueOf(c.unreadCount));
        } else {
            h.unread.setVisibility(View.GONE);
        }

        // Each bind replaces the listener, so a tap reports the conversation last bound to this
        // view; a null listener ignores taps.
        h.itemView.setOnClickListener(v -> { if (listener != null) listener.onClick(c); });
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * The index is |hashCode| mod 8; null or empty keys become "?", whose hash 63 gives index 7,
     * the last color.
     */
    private static int avatarColor(String key) {
        if (key == null || key.isEmpty()) key = "?";
        return AVATAR_COLORS[Math.abs(key.hashCode()) % AVATAR_COLORS.length];
    }

    /**
     * The same calendar day gives a 12-hour time such as "09:05 PM", the day before gives
     * "Yesterday", and anything else gives day/month/two-digit year. Null gives "", and
     * unparseable text is returned as is.
     */
    private static String fmtTime(String raw) {
        if (raw == null) return "";
        try {
            Date d = IN.parse(raw);
            if (d == null) return "";
            Calendar msgCal = Calendar.getInstance(); msgCal.setTime(d);
            Calendar now = Calendar.getInstance();
            if (msgCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && msgCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                // Today
                return new SimpleDateFormat("hh:mm a", Locale.US).format(d);
            }
            // Calendar rolls the month and year back, so on the first day of a year a message from
            // the last day of the previous year still reads "Yesterday".
            now.add(Calendar.DAY_OF_YEAR, -1);
            if (msgCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && msgCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return "Yesterday";
            }
            return new SimpleDateFormat("dd/MM/yy", Locale.US).format(d);
        } catch (ParseException e) { return raw; }
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView avatar, name, lastMsg, time, unread, tick;
        VH(@NonNull View v) {
            super(v);
            avatar  = v.findViewById(R.id.cAvatar);
            name    = v.findViewById(R.id.cName);
            lastMsg = v.findViewById(R.id.cLastMsg);
            time    = v.findViewById(R.id.cTime);
            unread  = v.findViewById(R.id.cUnread);
            tick    = v.findViewById(R.id.cTick);
        }
    }
}
