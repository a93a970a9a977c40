/*
 * Shows a campaign's recipients in a RecyclerView with an initial-letter avatar, name, phone and a
 * colored status chip. setItems replaces the list, and rows have no click handling.
 */
package com.example.scaleoneapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.CampaignDetailResponse;

import java.util.ArrayList;
import java.util.List;

public class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.VH> {

    /**
     * The adapter owns this list; setItems copies elements into it rather than keeping the
     * caller's list.
     */
    private final List<CampaignDetailResponse.Recipient> items = new ArrayList<>();

    public void setItems(List<CampaignDetailResponse.Recipient> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
        return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_recipient, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        CampaignDetailResponse.Recipient r = items.get(pos);
        // Takes the first character in upper case; null or empty names show "?".
        h.avatar.setText(r.name != null && !r.name.isEmpty() ? r.name.substring(0, 1).toUpperCase() : "?");
        h.name.setText(r.name);
        h.phone.setText(r.phone);

        // A null status is shown and styled as "pending", which falls to the grey default.
        String s = r.status != null ? r.status : "pending";
        h.status.setText(s);
        int bg, color;
        // "delivered" and "read" share the green chip. Matching is exact, so any other value or
        // casing gets grey.
        switch (s) {
            case "delivered": case "read":
                bg = R.drawable.bg_chip_green; color = R.color.so_green; break;
            case "sent":
                bg = R.drawable.bg_chip_blue;  color = R.color.so_blue;  break;
            case "failed":
                bg = R.drawable.bg_chip_red;   color = R.color.so_red;   break;
            default:
                bg = R.drawable.bg_chip_grey;  color = R.color.so_text_muted;
        }
        h.status.setBackgroundResource(bg);
        h.status.setTextColor(h.itemView.getResources().getColor(color));
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Holds the four row views, looked up once when the holder is created.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView avatar, name, phone, status;
        VH(@NonNull View v) {
            super(v);
            avatar = v.findViewById(R.id.rAvatar);
            name   = v.findViewById(R.id.rName);
            phone  = v.findViewById(R.id.rPhone);
            status = v.findViewById(R.id.rStatus);
        }
    }
}
