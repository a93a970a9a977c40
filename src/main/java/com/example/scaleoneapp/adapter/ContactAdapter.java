/*
 * Lists contacts and, in picker mode, lets the user select them by id. The selection lives in its
 * own set, separate from the rows, so it persists when the rows are replaced. Each change in it
 * reports the new count to the listener passed to setPickerMode. setPickerMode also shows or hides
 * the checkboxes and redraws every row.
 */
package com.example.scaleoneapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.ContactsResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.VH> {

    /**
     * Reports only how many are selected; getSelectedIds gives the ids.
     */
    public interface OnChange { void onSelectionChanged(int count); }

    private final List<ContactsResponse.Contact> items = new ArrayList<>();
    /**
     * Ids keep the order they were first selected; setItems does not clear this set, so ids of
     * contacts no longer listed stay selected.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    /**
     * When false, checkboxes are hidden and row taps do nothing.
     */
    private boolean pickerMode = false;
    private OnChange changeListener;

    public void setPickerMode(boolean picker, OnChange l) { this.pickerMode = picker; this.changeListener = l; notifyDataSetChanged(); }

    public void setItems(List<ContactsResponse.Contact> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so callers cannot alter the selection through it.
     */
    public List<Integer> getSelectedIds() { return new ArrayList<>(selected); }

    /**
     * Ids already selected are not duplicated by the set; the listener is told the new total once.
     */
    public void selectAll() { for (ContactsResponse.Contact c : items) selected.add(c.id); notifyDataSetChanged(); notifyChange(); }

    private void notifyChange() { if (changeListener != null) changeListener.onSelectionChanged(selected.size()); }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new VH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        ContactsResponse.Contact c = items.get(pos);

        // The avatar is the uppercased first character of the name, or "?" for a null or empty
        // name.
        h.avatar.setText(c.name != null && !c.name.isEmpty()
                ? c.name.substring(0, 1).toUpperCase() : "?");
        // A null name falls back to the phone, which may itself be null.
        h.name.setText(c.name != null ? c.name : c.phone);
        h.phone.setText(c.phone != null ? c.phone : "");

        // show first tag as a chip, else hide
        if (c.tags != null && !c.tags.isEmpty()) {
            h.tag.setVisibility(View.VISIBLE);
            // Tags are comma-separated and only the first is shown, trimmed: "vip, lead" shows
            // "vip".
            h.tag.setText(c.tags.split(",")[0].trim());
        } else {
            h.tag.setVisibility(View.GONE);
        }

        // selection checkbox (picker mode only)
        h.check.setVisibility(pickerMode ? View.VISIBLE : View.GONE);
        // The old listener is cleared before setChecked; otherwise a recycled row's listener,
        // still tied to the previously bound contact, would fire and change that contact's
        // selection.
        h.check.setOnCheckedChangeListener(null);
        h.check.setChecked(selected.contains(c.id));

        // A row tap toggles the id, then syncs the checkbox; setChecked then also runs the
        // checkbox listener set below.
        h.itemView.setOnClickListener(v -> {
            if (!pickerMode) return;
            if (selected.contains(c.id)) selected.remove(c.id); else selected.add(c.id);
            h.check.setChecked(selected.contains(c.id));
            notifyChange();
        });
        // Handles direct checkbox taps by adding or removing this row's id.
        h.check.setOnCheckedChangeListener((b, ch) -> {
            if (ch) selected.add(c.id); else selected.remove(c.id);
            notifyChange();
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView avatar, name, phone, tag; CheckBox check;
        VH(@NonNull View v) {
            super(v);
            avatar = v.findViewById(R.id.ctAvatar);
            name   = v.findViewById(R.id.ctName);
            phone  = v.findViewById(R.id.ctPhone);
            tag    = v.findViewById(R.id.ctTag);
            check  = v.findViewById(R.id.ctCheck);
        }
    }
}
