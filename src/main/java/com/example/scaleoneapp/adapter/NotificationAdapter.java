/*
 * Shows notifications in a RecyclerView, one row per NotificationsResponse.Notif, and forwards row
 * taps to an OnClick callback. setItems replaces the whole list. onBindViewHolder copies each
 * entry's fields into the row and formats its time through fmt with the two shared date patterns.
 */
package com.example.scaleoneapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.NotificationsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.VH> {

    public interface OnClick { void onClick(NotificationsResponse.Notif n); }

    private final List<NotificationsResponse.Notif> items = new ArrayList<>();
    private final OnClick listener;

    private static final SimpleDateFormat IN  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The output is the day, a short month name and a 12-hour time with AM/PM, always in US
     * English.
     */
    private static final SimpleDateFormat OUT = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US);

    public NotificationAdapter(OnClick l) { this.listener = l; }

    public void setItems(List<NotificationsResponse.Notif> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
        return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_notification, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        NotificationsResponse.Notif n = items.get(pos);
        h.avatar.setText(n.avatar != null ? n.avatar : "?");
        h.name.setText(n.name);
        h.msg.setText(n.message);
        h.time.setText(fmt(n.time));
        // The count is written for every row, including zero, and no visibility change happens
        // here.
        h.unread.setText(String.valueOf(n.unreadCount));
        // With a null listener, rows still take taps but nothing happens.
        h.itemView.setOnClickListener(v -> { if (listener != null) listener.onClick(n); });
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Reformats a server timestamp from IN to OUT; null yields "", and text that doesn't match IN
     * is shown as received.
     */
    private static String fmt(String raw) {
        if (raw == null) return "";
        try { return OUT.format(IN.parse(raw)); } catch (ParseException e) { return raw; }
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView avatar, name, msg, time, unread;
        VH(@NonNull View v) {
            super(v);
            avatar = v.findViewById(R.id.nAvatar);
            name   = v.findViewById(R.id.nName);
            msg    = v.findViewById(R.id.nMsg);
            time   = v.findViewById(R.id.nTime);
            unread = v.findViewById(R.id.nUnread);
        }
    }
}
