/*
 * Lists subscription plans in a RecyclerView and marks the one whose id matches the current plan
 * id. setItems must supply both the plans and that id, because binding compares each plan's id
 * against it. Each row formats the monthly and annual prices in rupees and builds a short
 * checklist of enabled features.
 */
package com.example.scaleoneapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.scaleoneapp.R;
import com.example.scaleoneapp.model.PlansResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.VH> {

    private final List<PlansResponse.Plan> items = new ArrayList<>();
    /**
     * This is -1 until setItems runs, so no row shows the current marker before then unless a plan
     * has id -1.
     */
    private int currentPlanId = -1;

    public void setItems(List<PlansResponse.Plan> list, int currentId) {
        items.clear();
        if (list != null) items.addAll(list);
        this.currentPlanId = currentId;
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
        return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_plan, p, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        PlansResponse.Plan p = items.get(pos);
        h.name.setText(p.name);
        h.desc.setText(p.description != null ? p.description : "");

        // A zero monthly price shows "Free" with an empty cycle label; otherwise grouping and zero
        // decimals turn 1499 into "₹1,499".
        h.price.setText(p.monthlyPrice == 0 ? "Free" : String.format(Locale.US, "₹%,.0f", p.monthlyPrice));
        h.cycle.setText(p.monthlyPrice == 0 ? "" : "/month");
        // The annual line stays blank unless the annual price is positive.
        h.annual.setText(p.annualPrice > 0 ? String.format(Locale.US, "₹%,.0f/year", p.annualPrice) : "");

        h.badge.setVisibility(p.isRecommended ? View.VISIBLE : View.GONE);
        h.current.setVisibility(p.id == currentPlanId ? View.VISIBLE : View.GONE);

        // Lists up to six enabled features; falls back to a generic line when there are none.
        StringBuilder sb = new StringBuilder();
        if (p.features != null) {
            int shown = 0;
            for (PlansResponse.Feature f : p.features) {
                if (!f.enabled) continue;
                // The cap counts only enabled features, since disabled ones are skipped before
                // this check.
                if (shown >= 6) break;
                sb.append("✓ ").append(f.name);
                // A limit is added only when it is present and positive, giving a line such as "✓
                // name (500)".
                if (f.usageLimit != null && f.usageLimit > 0) sb.append(" (").append(f.usageLimit).append(")");
                sb.append("\n");
                shown++;
            }
        }
        // trim drops the final newline. An empty builder means there are no enabled features, or
        // no feature list at all.
        h.features.setText(sb.length() > 0 ? sb.toString().trim() : "• Core features included");
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView name, desc, price, cycle, annual, badge, current, features;
        VH(@NonNull View v) {
            super(v);
            name     = v.findViewById(R.id.pName);
            desc     = v.findViewById(R.id.pDesc);
            price    = v.findViewById(R.id.pPrice);
            cycle    = v.findViewById(R.id.pCycle);
            annual   = v.findViewById(R.id.pAnnual);
            badge    = v.findViewById(R.id.pBadge);
            current  = v.findViewById(R.id.pCurrent);
            features = v.findViewById(R.id.pFeatures);
        }
    }
}
