/*
 * Lists message templates in a RecyclerView and reports taps through an optional OnTemplateClick
 * callback set after construction. setItems replaces the list. onBindViewHolder shows the name,
 * category and language, body, variable count, and a status chip whose label and colors come from
 * the status string.
 */
package com.example.scaleoneapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.TemplatesResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.VH> {

    public interface OnTemplateClick { void onClick(TemplatesResponse.Template t); }

    private final List<TemplatesResponse.Template> items = new ArrayList<>();
    /**
     * This field is not final, so it can be replaced at any time. It stays null until
     * setOnTemplateClick is called, and until then taps do nothing.
     */
    private OnTemplateClick listener;

    public void setOnTemplateClick(OnTemplateClick l) { this.listener = l; }

    public void setItems(List<TemplatesResponse.Template> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
        return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_template, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        TemplatesResponse.Template t = items.get(pos);
        h.name.setText(t.name);
        // Missing parts become empty strings, so a null category and language still show " • ".
        h.meta.setText((t.category != null ? t.category : "") + " • "
                + (t.language != null ? t.language : ""));
        h.body.setText(t.bodyText != null ? t.bodyText : "");
        // The word is plural unless the count is exactly one: 1 gives "1 variable" and 0 gives "0
        // variables".
        h.vars.setText(t.variablesCount + " variable" + (t.variablesCount == 1 ? "" : "s"));

        // A null or empty status is treated as "DRAFT", which keeps the charAt(0) below in range.
        String status = t.status != null && !t.status.isEmpty() ? t.status : "DRAFT";
        // Keeps the first letter and lower-cases the rest, so "APPROVED" reads "Approved".
        h.status.setText(status.charAt(0) + status.substring(1).toLowerCase(Locale.US));

        int bg, color;
        // Matching uses the raw string, so a lower-case "approved" is displayed as "approved" and
        // gets the grey default chip.
        switch (status) {
            case "APPROVED":
                bg = R.drawable.bg_chip_green;  color = R.color.so_green;  break;
            case "PENDING":
                bg = R.drawable.bg_chip_orange; color = R.color.so_orange; break;
            case "REJECTED":
                bg = R.drawable.bg_chip_red;    color = R.color.so_red;    break;
            default:
                bg = R.drawable.bg_chip_grey;   color = R.color.so_text_muted;
        }
        h.status.setBackgroundResource(bg);
        h.status.setTextColor(h.itemView.getResources().getColor(color));

        h.itemView.setOnClickListener(v -> { if (listener != null) listener.onClick(t); });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView name, meta, body, vars, status;
        VH(@NonNull View v) {
            super(v);
            name   = v.findViewById(R.id.tName);
            meta   = v.findViewById(R.id.tMeta);
            body   = v.findViewById(R.id.tBody);
            vars   = v.findViewById(R.id.tVars);
            status = v.findViewById(R.id.tStatus);
        }
    }
}
