/*
 * Displays message records as activity rows. setItems replaces the whole list and redraws it. Each
 * bind builds a title, a sender-and-time line and a status chip whose colours and icon follow the
 * message's status and direction.
 */
package com.example.scaleoneapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.MessagesResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.VH> {

    /**
     * Owned by the adapter; setItems copies the elements in, so later changes to the caller's list
     * do not reach it.
     */
    private final List<MessagesResponse.Msg> items = new ArrayList<>();

    /**
     * A null list just clears the rows.
     */
    public void setItems(List<MessagesResponse.Msg> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        MessagesResponse.Msg m = items.get(pos);
        // Only an exact "INCOMING" counts as incoming; null or any other value is treated as
        // outgoing, which picks the "Message sent" title and the send icon.
        boolean in = "INCOMING".equals(m.direction);

        // A template name wins over direction, so an incoming message with templateName "promo"
        // still reads Template "promo" sent.
        String title = m.templateName != null
                ? "Template \"" + m.templateName + "\" sent"
                : (in ? "Message received" : "Message sent");
        h.title.setText(title);

        // Falls back from name to "+" plus phone to "Unknown"; phone "12345" shows as "+12345".
        String who = m.contact != null && m.contact.name != null ? m.contact.name
                : (m.contact != null && m.contact.phone != null ? "+" + m.contact.phone : "Unknown");
        // sentAt is preferred over createdAt; when both are null the separator still shows,
        // followed by nothing.
        String when = m.sentAt != null ? m.sentAt : m.createdAt;
        h.sub.setText(who + "  •  " + (when != null ? when : ""));

        // A null status shows as "-" and lands in the blue branch below.
        String st = m.status != null ? m.status : "-";
        h.status.setText(st);

        // color the icon and chip: read/delivered=green, failed=red, anything else=blue
        if ("failed".equals(st)) {
            // The status checks are exact and case-sensitive, so "Failed" or "READ" get the blue
            // styling.
            h.status.setBackgroundResource(R.drawable.bg_chip_red);
            h.status.setTextColor(h.itemView.getResources().getColor(R.color.so_red));
            h.icon.setBackgroundResource(R.drawable.bg_circle_red);
            h.icon.setImageResource(R.drawable.ic_cancel);
        } else if ("read".equals(st) || "delivered".equals(st)) {
            h.status.setBackgroundResource(R.drawable.bg_chip_green);
            h.status.setTextColor(h.itemView.getResources().getColor(R.color.so_green));
            h.icon.setBackgroundResource(R.drawable.bg_circle_green);
            h.icon.setImageResource(R.drawable.ic_check_circle);
        } else {
            h.status.setBackgroundResource(R.drawable.bg_chip_blue);
            h.status.setTextColor(h.itemView.getResources().getColor(R.color.so_blue));
            h.icon.setBackgroundResource(R.drawable.bg_circle_blue);
            // Only the blue branch uses direction for the icon: chat for incoming, send otherwise.
            h.icon.setImageResource(in ? R.drawable.ic_chat : R.drawable.ic_send);
        }
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Looks up the four row views once per inflated layout so that binding only sets their
     * content.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, sub, status;
        VH(@NonNull View v) {
            super(v);
            icon   = v.findViewById(R.id.actIcon);
            title  = v.findViewById(R.id.actTitle);
            sub    = v.findViewById(R.id.actSub);
            status = v.findViewById(R.id.actStatus);
        }
    }
}
