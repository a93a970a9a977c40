package com.example.scaleoneapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.scaleoneapp.R;
import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.MessagesResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chat bubbles. The list is stored newest first and every position lookup reverses it.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.VH> {

    /**
     * These are view-type ids; the date formats are IN_FMT and OUT_FMT.
     */
    private static final int IN = 0, OUT = 1;
    private static final SimpleDateFormat IN_FMT  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat OUT_FMT = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US);

    private final List<MessagesResponse.Msg> items = new ArrayList<>();

    /** Full load of a page listed oldest→newest — items are kept newest→oldest; we show oldest at top, newest at bottom. */
    public void setItems(List<MessagesResponse.Msg> list) {
        items.clear();
        if (list != null)
            for (MessagesResponse.Msg m : list) items.add(0, m);
        notifyDataSetChanged();
    }

    /** Append older messages to the end of the list (they show at the top). */
    public void addOlder(List<MessagesResponse.Msg> list) {
        if (list == null) return;
        // Skips ids already present. Each check scans the whole list. Notifies even when nothing
        // was added.
        for (int i = list.size() - 1; i >= 0; i--) if (!hasId(list.get(i).id)) items.add(list.get(i));
        notifyDataSetChanged();
    }

    /** Insert new messages at the front of the list (they show at the bottom), skipping ids we already have. Returns how many added. */
    public int addNewest(List<MessagesResponse.Msg> list) {
        if (list == null) return 0;
        int added = 0;
        // Walks the oldest→newest input forwards and inserts each message at the front.
        // Example: input [8, 9] over [7] inserts 8 to give [8, 7], then 9 to give [9, 8, 7].
        for (MessagesResponse.Msg m : list) {
            if (!hasId(m.id)) { items.add(0, m); added++; }
        }
        // Refreshes only when something changed. The count goes back to the caller.
        if (added > 0) notifyDataSetChanged();
        return added;
    }

    /**
     * Linear scan comparing int ids.
     */
    private boolean hasId(int id) {
        for (MessagesResponse.Msg m : items) if (m.id == id) return true;
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Must use the same reversed index as onBindViewHolder, or a row is inflated with the
        // wrong bubble layout. With 5 items, position 0 reads items[4].
        MessagesResponse.Msg m = items.get(items.size() - 1 - position);
        return "OUTGOING".equals(m.direction) ? OUT : IN;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = (viewType == OUT) ? R.layout.item_chat_out : R.layout.item_chat_in;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new VH(v);
    }

    /**
     * items is newest→oldest, but chat shows oldest at TOP and newest at BOTTOM, so draw it reversed:
     * visual position 0 = oldest = items[last].
     */
    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        MessagesResponse.Msg m = items.get(items.size() - 1 - pos);

        // handle media per type
        String type = m.type != null ? m.type : "";
        String media = ApiClient.mediaUrl(m.mediaUrl); // resolved media url or null
        // When media is present, the "[Template: …]" placeholder starts with "[" and is stripped
        // below like any other tag.
        String text = m.message != null ? m.message
                : ("template".equals(m.type) ? "[Template: " + m.templateName + "]" : "");

        if (media != null) {
            // strip a leading "[Image]"/"[Video]"-style tag. '^' anchors to the
            // START only, so it never touches text further in.
            text = text.replaceAll("^\\[[^\\]]*\\]\\s*", "");
            // Only type "image" gets an inline preview. Any other type with media, empty type
            // included, gets the file row.
            if ("image".equals(type)) {
                h.media.setVisibility(View.VISIBLE);
                h.fileRow.setVisibility(View.GONE);
                // Glide is bound to the item view, and loading into a recycled ImageView replaces
                // its earlier request.
                Glide.with(h.itemView).load(media).centerCrop().into(h.media);
                // tap an image to open it in another app
                h.media.setOnClickListener(v -> openUrl(v.getContext(), media));
            } else {
                // video / audio / file -> show a tappable file row
                h.media.setVisibility(View.GONE);
                h.fileRow.setVisibility(View.VISIBLE);
                String label = "video".equals(type) ? "🎬 Video"
                        : "audio".equals(type) ? "🎵 Audio"
                        : "📄 Document";
                // Takes the text after the last '/', e.g. "…/files/report.pdf" gives "report.pdf".
                // With no slash, lastIndexOf returns -1, so the whole string is used.
                String fname = media.substring(media.lastIndexOf('/') + 1);
                h.fileName.setText(label + " • " + fname);
                h.fileRow.setOnClickListener(v -> openUrl(v.getContext(), media));
            }
        } else {
            // Hides both so a recycled holder doesn't show the previous row's media.
            h.media.setVisibility(View.GONE);
            h.fileRow.setVisibility(View.GONE);
        }
        // Hides the text view when nothing is left, e.g. an image whose only text was "[Image]".
        h.text.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        h.text.setText(text);
        // Prefers createdAt over sentAt.
        h.time.setText(fmt(m.createdAt != null ? m.createdAt : m.sentAt));

        // delivery status — only where the layout has a status view
        if (h.status != null) {
            // A null status falls to the clock symbol.
            String st = m.status != null ? m.status : "";
            Context ctx = h.itemView.getContext();
            int gray = ContextCompat.getColor(ctx, R.color.wa_muted);
            switch (st) {
                case "read":
                    h.status.setText("✓✓");
                    h.status.setTextColor(ContextCompat.getColor(ctx, R.color.wa_tick_read));
                    break;
                case "delivered":
                    h.status.setText("✓✓");
                    h.status.setTextColor(gray);
                    break;
                case "sent":
                    h.status.setText("✓");
                    h.status.setTextColor(gray);
                    break;
                case "failed":
                    h.status.setText("!");
                    h.status.setTextColor(ContextCompat.getColor(ctx, R.color.so_red));
                    break;
                default:
                    h.status.setText("🕐");
                    h.status.setTextColor(gray);
            }
        }
    }

    /** Open a URL in the best app on the device (browser / player / image viewer). */
    private static void openUrl(Context ctx, String url) {
        // Any failure to start an activity is swallowed, so the tap silently does nothing.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            ctx.startActivity(i);
        } catch (Exception ignored) { /* no app to handle it */ }
    }

    private static String fmt(String s) {
        if (s == null) return "";
        try { return OUT_FMT.format(IN_FMT.parse(s)); } catch (ParseException e) { return s; }
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView text, time, status; ImageView media; View fileRow; TextView fileName;
        VH(@NonNull View v) {
            super(v);
            text = v.findViewById(R.id.mText);
            time = v.findViewById(R.id.mTime);
            // Null on layouts without mStatus; the bind checks for that.
            status = v.findViewById(R.id.mStatus);
            media = v.findViewById(R.id.mMedia);
            fileRow = v.findViewById(R.id.mFileRow);
            fileName = v.findViewById(R.id.mFileName);
        }
    }
}
