/*
 * Shows campaign cards and supports paging. setItems replaces the list and addItems appends a
 * page, notifying only the inserted range. Each bind formats the counts with US grouping and
 * reformats the timestamp. It picks an icon and circle that rotate by position, styles a status
 * chip, and routes three tap targets to the single callback given to the constructor.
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
import com.example.scaleoneapp.model.CampaignsResponse;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.VH> {

    /**
     * Receives the campaign object bound to the tapped card.
     */
    public interface OnCampaignClick { void onClick(CampaignsResponse.Campaign c); }

    /**
     * IN parses 24-hour server timestamps and OUT prints 12-hour time with an AM/PM marker; both
     * are fixed to US so month names and digits ignore the device locale.
     */
    private static final SimpleDateFormat IN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat OUT = new SimpleDateFormat("dd MMM yyyy  •  hh:mm a", Locale.US);

    // rotate icon/color per card
    private static final int[] ICONS = {
            R.drawable.ic_whatsapp, R.drawable.ic_contacts, R.drawable.ic_template,
            R.drawable.ic_tag, R.drawable.ic_link };
    /**
     * Paired index-for-index with ICONS, because one index reads both arrays; they must stay the
     * same length.
     */
    private static final int[] CIRCLES = {
            R.drawable.bg_circle_green, R.drawable.bg_circle_purple, R.drawable.bg_circle_blue,
            R.drawable.bg_circle_pink, R.drawable.bg_circle_orange };

    private final List<CampaignsResponse.Campaign> items = new ArrayList<>();
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnCampaignClick listener;

    public CampaignAdapter(OnCampaignClick l) { this.listener = l; }

    public void setItems(List<CampaignsResponse.Campaign> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null page is ignored. With 10 rows and a 5-item page, s is 10 and rows 10 to 14 are
     * announced as inserted, so the existing rows are not rebound.
     */
    public void addItems(List<CampaignsResponse.Campaign> list) {
        if (list == null) return;
        int s = items.size(); items.addAll(list); notifyItemRangeInserted(s, list.size());
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new VH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_campaign, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        CampaignsResponse.Campaign c = items.get(pos);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

        h.name.setText(c.name);
        h.message.setText(c.message != null ? c.message.replace("\n", " ") : "");
        // A delivered count of zero or less shows the sent count instead: delivered 0 and sent
        // 1200 shows "1,200".
        h.delivered.setText(nf.format(c.deliveredCount > 0 ? c.deliveredCount : c.sentCount));
        h.failed.setText(nf.format(c.failedCount));
        // scheduledAt is preferred over createdAt.
        h.date.setText(fmt(c.scheduledAt != null ? c.scheduledAt : c.createdAt));

        // The style comes from the position, not the campaign, so a card's icon can change when
        // the list shifts; position 7 gives 7 % 5 = 2, the template icon on a blue circle.
        int idx = pos % ICONS.length;
        h.icon.setImageResource(ICONS[idx]);
        h.icon.setBackgroundResource(CIRCLES[idx]);

        // status chip
        String st = c.status != null && !c.status.isEmpty() ? c.status : "draft";
        // A null or empty status already became "draft", so charAt(0) always has a character;
        // "sending" shows as "Sending".
        h.status.setText(Character.toUpperCase(st.charAt(0)) + st.substring(1));
        int chip, color;
        // Matches the raw lowercase value; "draft", unknown values and differently cased values
        // such as "Completed" get the grey chip.
        switch (st) {
            case "scheduled": chip = R.drawable.bg_chip_blue;   color = R.color.so_blue;  break;
            case "sending":   chip = R.drawable.bg_chip_orange; color = R.color.so_orange; break;
            case "completed": chip = R.drawable.bg_chip_green;  color = R.color.so_green; break;
            case "failed":    chip = R.drawable.bg_chip_red;    color = R.color.so_red;   break;
            default:          chip = R.drawable.bg_chip_grey;   color = R.color.so_text_muted; break;
        }
        h.status.setBackgroundResource(chip);
        h.status.setTextColor(h.itemView.getResources().getColor(color));

        // the card, the view link and the more icon all open the campaign
        View.OnClickListener open = v -> {
            if (listener != null) listener.onClick(c);
        };
        h.itemView.setOnClickListener(open);
        h.view.setOnClickListener(open);
        h.more.setOnClickListener(open);
    }

    /**
     * Returns "" for null and the input unchanged when IN cannot parse it.
     */
    private static String fmt(String s) {
        if (s == null) return "";
        try { return OUT.format(IN.parse(s)); } catch (ParseException e) { return s; }
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Holds the card views looked up once; view and more are extra tap targets alongside the whole
     * card.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView icon, more;
        TextView name, status, message, date, delivered, failed, view;
        VH(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.cIcon);
            more = v.findViewById(R.id.cMore);
            name = v.findViewById(R.id.cName);
            status = v.findViewById(R.id.cStatus);
            message = v.findViewById(R.id.cMessage);
            date = v.findViewById(R.id.cDate);
            delivered = v.findViewById(R.id.cDelivered);
            failed = v.findViewById(R.id.cFailed);
            view = v.findViewById(R.id.cView);
        }
    }
}
