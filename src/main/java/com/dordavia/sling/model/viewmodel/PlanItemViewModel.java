/*
 * Wraps a Plan for a plan list row, turning its JSON summary into display points and marking
 * whether the plan is the catalogue's default or most popular plan. The constructor stores the
 * plan and its summary before parsing, then looks up both flags in the catalogue configuration
 * held by SubscriptionController.
 */
package com.dordavia.sling.model.viewmodel;

import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.model.CatalogueConfiguration;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.PlanSummary;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class represents a plan item of the plan catalogue
 */
public class PlanItemViewModel {

    private Plan plan;
    private boolean isDefault;
    private boolean isMostPopular;
    private String planSummary;
    private ArrayList<SummaryPoint> summaryPoints = new ArrayList<>();

    public PlanItemViewModel(Plan plan) {
        this.plan = plan;
        // The summary must be stored before initSummaryPoints runs, because that method reads this
        // field rather than the plan.
        this.planSummary = plan.getSummary();
        initSummaryPoints();
        initIsDefaultAndMostPopularPlan();
    }

    /**
     * Method to initialize isDefault and isMostPopular attributes using CatalogueConfiguration
     */
    private void initIsDefaultAndMostPopularPlan() {
        CatalogueConfiguration conf = SubscriptionController.getInstance().getCatalogueConfiguration();
        if (conf != null) {
            // Each flag is a plan id comparison against the configuration; with no configuration
            // both stay false.
            setDefault(plan.getPlanId() == conf.getDefaultPlanId());
            setMostPopular(plan.getPlanId() == conf.getMostPopularPlanId());
        }
    }

    /**
     * Method to initialize summary points list using combination of summary text and highlighted indices
     */
    private void initSummaryPoints() {
        // A null or empty summary, or JSON that parses to null, leaves summaryPoints empty.
        if (!StringUtils.isNullOrEmpty(planSummary)) {
            PlanSummary summary = JsonUtil.fromJson(planSummary, PlanSummary.class);
            if (summary != null) {
                ArrayList<String> points = new ArrayList<>();
                // Each line of summaryText becomes one point, so a text with two line breaks gives
                // three points, indexed 0, 1 and 2.
                Collections.addAll(points, summary.getSummaryText().split("\n"));
                boolean isHighlighted;
                ArrayList<Integer> highlightedIndices = summary.getHighlightedPointIndices();
                for (int i = 0; i < points.size(); i++) {
                    isHighlighted = false;
                    // A point is highlighted when its zero-based index appears in
                    // highlightedPointIndices. With indices [0, 2] over three points, the first
                    // and last are highlighted and the middle one is not; indices beyond the point
                    // count match nothing.
                    for (int j = 0; j < highlightedIndices.size(); j++) {
                        if (i == highlightedIndices.get(j)) {
                            isHighlighted = true;
                            break;
                        }
                    }
                    summaryPoints.add(new SummaryPoint(points.get(i), isHighlighted));
                }
            }
        }
    }

    public Plan getPlan() {
        return plan;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean value) {
        this.isDefault = value;
    }

    public boolean isMostPopular() {
        return isMostPopular;
    }

    public void setMostPopular(boolean value) {
        this.isMostPopular = value;
    }

    public void setPlan(Plan value) {
        this.plan = value;
    }

    public ArrayList<SummaryPoint> getSummaryPoints() {
        return summaryPoints;
    }

    /**
     * Non-static inner class, so each point keeps a reference to its PlanItemViewModel; it carries
     * one line of summary text and its highlight state.
     */
    public class SummaryPoint {

        String point;
        boolean isHighlighted;

        public SummaryPoint(String point, boolean isHighlighted) {
            this.point = point;
            this.isHighlighted = isHighlighted;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public boolean isHighlighted() {
            return isHighlighted;
        }

        /**
         * Based on highlight state, return appropriate color to styled plan summary text
         *
         * @return the color's resource id
         */
        public int getHighlightColor() {
            return (isHighlighted() ? R.color.primary : R.color.grey_4);
        }
    }
}
