/*
 * Shows plans as radio-style rows and tracks one selected index. The constructor picks the first
 * selection: either the first plan flagged as default, or a passed index that then rewrites every
 * plan's default flag to match. Binding fills each row's description, bullet points, divider and
 * rounded background. A tap on a row updates that plan and the selection, then hands the tapped
 * view, tagged with its position, to the outside listener.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dordavia.sling.model.viewmodel.PlanItemViewModel;
import com.dordavia.sling.ui.utils.views.BulletTextView;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

class PlanSelectionAdapter extends RecyclerView.Adapter<PlanSelectionAdapter.PlanViewHolder> {

    ArrayList<PlanItemViewModel> plans;
    Context context;
    /**
     * -1 means nothing is selected. It stays -1 when no index is passed and no plan is flagged as
     * default.
     */
    private int selectedPosition = -1;
    View.OnClickListener clickListener;


    public PlanSelectionAdapter(Context context, ArrayList<PlanItemViewModel> plans, View.OnClickListener clickListener, int selectedPosition) {
        super();
        this.context = context;
        this.plans = plans;
        // For example, with three plans where plan 1 is the default, passing -1 gives
        // selectedPosition 1. Passing 2 gives 2, sets plan 2 as default and clears plans 0 and 1.
        if (selectedPosition == -1) {
            for (int i = 0; i < this.plans.size(); i++) {
                if (this.plans.get(i).isDefault()) {
                    this.selectedPosition = i;
                    break;
                }
            }
        } else {
            this.selectedPosition = selectedPosition;
            for(int i = 0; i < this.plans.size(); i++) {
                this.plans.get(i).setDefault(i==this.selectedPosition);
            }
        }
        this.clickListener = clickListener;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlanViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        bindPlanViewHolder(holder, position);
    }

    public PlanViewHolder createPlanViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_catalogue_plans, parent, false);
        PlanViewHolder planViewHolder = new PlanViewHolder(itemView);
        return planViewHolder;
    }

    public void bindPlanViewHolder(PlanViewHolder viewHolder, final int position) {
        final PlanItemViewModel item = plans.get(position);
        viewHolder.mostPopularBadge.setVisibility(item.isMostPopular() ? View.VISIBLE : View.GONE);
        // The listener is removed before setChecked below, so binding a recycled holder does not
        // fire a listener left over from its earlier use.
        viewHolder.defaultRadio.setOnCheckedChangeListener(null);
        // Adding an empty string in front makes a null description show as the text null instead
        // of failing.
        viewHolder.descriptionText.setText("" + item.getPlan().getPlanDescription());
        // Only the last row hides its divider.
        viewHolder.divider.setVisibility(position != plans.size() - 1 ? View.VISIBLE : View.GONE);
        // The container is emptied first, so a recycled holder shows only its own plan's bullets.
        viewHolder.summaryContainer.removeAllViews();
        ArrayList<PlanItemViewModel.SummaryPoint> points = item.getSummaryPoints();
        for (int i = 0; i < points.size(); i++) {
            BulletTextView summaryText = new BulletTextView(context);
            PlanItemViewModel.SummaryPoint p = points.get(i);
            // Blank points are skipped, so a row can show fewer bullets than its model holds.
            if (StringUtils.isNotBlank(p.getPoint())) {
                summaryText.setPointText(p.getPoint());
                summaryText.setColor(p.getHighlightColor());
                viewHolder.summaryContainer.addView(summaryText);
            }
        }

        // A row is checked when its plan's own flag is set or when its position is the tracked
        // selection.
        viewHolder.defaultRadio.setChecked(item.isDefault() || position==selectedPosition);
        final PlanViewHolder finalViewHolder = viewHolder;
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing. Any other tap flips this
                // plan's default flag and radio, records the position, and tags the view with it
                // so the outside listener can read the row through getTag.
                if (position != selectedPosition) {
                    if (item.isDefault()) {
                        item.setDefault(false);
                        finalViewHolder.defaultRadio.setChecked(false);
                    } else {
                        item.setDefault(true);
                        finalViewHolder.defaultRadio.setChecked(true);
                    }
                    selectedPosition = position;
                    v.setTag(position);
                    clickListener.onClick(v);
                }
            }
        });
        updateItemBackground(position, viewHolder);
    }

    /**
     * The corners follow the row's place in the list: a single row is fully rounded, and otherwise
     * the first row is rounded at the top, the last at the bottom, and the others only at the
     * sides. For example, with three plans, positions 0, 1 and 2 get top, sides and bottom.
     */
    private void updateItemBackground(int position, PlanViewHolder viewHolder) {
        if (plans.size() == 1) {
            viewHolder.parentLayout.setBackgroundResource(R.drawable.recyclerview_item_bg_rounded_full);
        } else {
            if (position == 0) {
                viewHolder.parentLayout.setBackgroundResource(R.drawable.recyclerview_item_bg_rounded_top);
            } else if (position == plans.size() - 1) {
                viewHolder.parentLayout.setBackgroundResource(R.drawable.recyclerview_item_bg_rounded_bottom);
            } else {
                viewHolder.parentLayout.setBackgroundResource(R.drawable.recyclerview_item_bg_rounded_sides);
            }
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText, mostPopularBadge;
        LinearLayout parentLayout, summaryContainer;
        View divider;
        RadioButton defaultRadio;

        public PlanViewHolder(View view) {
            super(view);
            descriptionText = (TextView) view.findViewById(R.id.tvPlanDescription);
            mostPopularBadge = (TextView) view.findViewById(R.id.tvMostPopular);
            divider = (View) view.findViewById(R.id.vDivider);
            parentLayout = (LinearLayout) view.findViewById(R.id.llParent);
            summaryContainer = (LinearLayout) view.findViewById(R.id.summaryContainer);
            defaultRadio = (RadioButton) view.findViewById(R.id.rbDefaultPlan);
        }
    }

    /**
     * Only the list reference is swapped. The selection and default flags are not recomputed, and
     * no change is reported to the RecyclerView here.
     */
    public void setPlans(ArrayList<PlanItemViewModel> plans) {
        this.plans = plans;
    }
}
