/*
 * Keeps the local table of subscription plans and joins it with product_plan_mapping to answer
 * which plans apply to a product or are currently available. Plans are inserted from
 * PlanSubscription objects and read back as Plan objects through readPlan, so the column names in
 * toContentValues and readPlan must stay in step. Product filters use either an explicit id or the
 * CURRENT_PRODUCT_ID preference.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.PlanSubscription;
import com.dordavia.sling.model.viewmodel.PlanItemViewModel;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlanDao extends DbAccess {

    private static ContentValues toContentValues(PlanSubscription plan) {
        ContentValues cv = new ContentValues();

        // The plan id arrives as a string and is stored as an integer; a non-numeric id makes
        // parseInt throw NumberFormatException before anything is inserted.
        cv.put("planId", Integer.parseInt(plan.getPlanId()));
        cv.put("planName", plan.getPlanTitle());
        cv.put("planDescription", plan.getPlanDescription());
        cv.put("planValidity", plan.getPlanValidity());
        cv.put("planAmount", plan.getAmount());
        cv.put("noOfLiveSessions", plan.getMaxLiveSessions());
        cv.put("planTypeId", plan.getPlanType());
        cv.put("skuId", plan.getSkuId());

        cv.put("promotionalPlanAmount", plan.getPromotionalPlanAmount());
        cv.put("noOfBotSessions", plan.getMaxBotSessions());

        // Zero is stored when the plan has no payment config attached, so readers see 0 rather
        // than null in the config id column.
        int fortumoConfigId = 0;
        if (plan.getFortumoConfig() != null) {
            fortumoConfigId = plan.getFortumoConfig().getFortumoConfigId();
        }
        cv.put("fortumoConfigId", fortumoConfigId);
        cv.put("offer", plan.getOffer());
        cv.put("summary", plan.getPlanSummary());
        cv.put("sortKey", plan.getSortKey());
        return cv;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter, but the argument
     * order must match the Plan constructor.
     */
    private static Plan readPlan(Cursor c) {
        return  new Plan(
                c.getInt(c.getColumnIndex("planId")),
                c.getString(c.getColumnIndex("planName")),
                c.getString(c.getColumnIndex("planDescription")),
                c.getInt(c.getColumnIndex("planValidity")),
                c.getDouble(c.getColumnIndex("planAmount")),
                c.getInt(c.getColumnIndex("noOfLiveSessions")),
                c.getInt(c.getColumnIndex("planTypeId")),
                c.getString(c.getColumnIndex("skuId")),
                c.getDouble(c.getColumnIndex("promotionalPlanAmount")),
                c.getInt(c.getColumnIndex("noOfBotSessions")),
                c.getInt(c.getColumnIndex("fortumoConfigId")),
                c.getString(c.getColumnIndex("offer")),
                c.getString(c.getColumnIndex("summary")),
                c.getInt(c.getColumnIndex("sortKey"))
                );
    }

    public Plan getPlan(int planId) {
        Plan plan = null;
        String[] whereArgs = {String.valueOf(planId)};
        Cursor c = db.query(true, "plan", null, "? = planId",
                whereArgs, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                plan = readPlan(c);
            }
            c.close();
        }
        return plan;
    }

    public ArrayList<Plan> getPlansByType(int planTypeId) {
        ArrayList<Plan> plans = new ArrayList<>();

        // The product comes from the CURRENT_PRODUCT_ID preference, defaulting to -1 when it is
        // unset, so the result then holds only plans mapped to product -1.
        String where = " where product_plan_mapping.productId = " + Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1) +
                " AND product_plan_mapping.planId = plan.planId AND plan.planTypeId = " + planTypeId + " ;";

        // Implicit join with no DISTINCT: each plan row is returned once per mapping row that
        // links it to the product.
        String sql =  "select plan.* from product_plan_mapping, plan" + where;


        Cursor c = db.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Plan plan = readPlan(c);
                    plans.add(plan);
                } while (c.moveToNext());
            }
            c.close();
        }

        return plans;
    }

    /**
     * Same query as getPlansByType, but with the product id supplied by the caller instead of read
     * from preferences.
     */
    public ArrayList<Plan> getPlansByProduct(int productId, int plantypeId ) {
        ArrayList<Plan> plans = new ArrayList<>();

        String where = " where product_plan_mapping.productId = " + productId +
                " AND product_plan_mapping.planId = plan.planId AND plan.planTypeId = " + plantypeId + " ;";

        String sql =  "select plan.* from product_plan_mapping, plan" + where;


        Cursor c = db.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Plan plan = readPlan(c);
                    plans.add(plan);
                } while (c.moveToNext());
            }
            c.close();
        }

        return plans;
    }

    public boolean insertPlan(PlanSubscription plan) {
        ContentValues contentValues = toContentValues(plan);
        long rowId = db.insert("plan", null, contentValues);
        return rowId != -1;
    }

    public ArrayList<String> getSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>();
        // distinct is false, so a SKU shared by several plans appears once per plan; blank SKUs
        // that pass the SQL null check are dropped by the isNotBlank test.
        Cursor c = db.query(false, "plan", new String[]{"skuId"},
                "skuId IS NOT NULL", null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String skuId = c.getString(c.getColumnIndex("skuId"));
                    if (StringUtils.isNotBlank(skuId)) {
                        skuIds.add(skuId);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        return skuIds;
    }

    public boolean clearPlans() {
        return db.delete("plan", null, null) != -1;
    }

    /**
     * sortOrder is appended straight after ORDER BY planValidity, so it is expected to be ASC or
     * DESC; because Collections.sort is stable and the comparator below decides by sort key then
     * ascending validity, the SQL order survives only between plans whose sort key and validity
     * are both equal.
     */
    public ArrayList<PlanItemViewModel> getPlanItems(String sortOrder) {
        ArrayList<PlanItemViewModel> planItemViewModels = new ArrayList<>();
        // Only mappings with isAvailable = 1 count, and DISTINCT collapses a plan mapped to
        // several products into one row.
        String where = " where product_plan_mapping.planId = plan.planId AND product_plan_mapping.isAvailable = 1 " +
                " ORDER BY planValidity " + sortOrder ;

        String sql =  "select distinct plan.* from product_plan_mapping, plan" + where;
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Plan plan = readPlan(c);

                    planItemViewModels.add(new PlanItemViewModel(plan));
                } while (c.moveToNext());
            }
            c.close();
        }

        if (!planItemViewModels.isEmpty()) {
            Collections.sort(planItemViewModels, new PlanItemComparator());
        }

        return planItemViewModels;
    }

    public ArrayList<Plan> getAllPlans() {
        ArrayList<Plan> plans = new ArrayList<>();
        // Same set of available plans as getPlanItems, but unsorted and returned as plain Plan
        // objects.
        String sql =  "select distinct plan.*" +
                " from product_plan_mapping, plan" +
                " where product_plan_mapping.planId = plan.planId AND product_plan_mapping.isAvailable = 1 ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Plan plan = readPlan(c);
                    plans.add(plan);
                } while (c.moveToNext());
            }
            c.close();
        }

        return plans;
    }

    // Higher sort key first; equal sort keys ordered by ascending validity.
    class PlanItemComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBySortKey((PlanItemViewModel) lhs, (PlanItemViewModel) rhs);
        }

        /**
         * Example: sort keys 5 and 2 give 2 - 5 = -3, so the plan with key 5 comes first; with
         * equal keys, validities 30 and 90 give 30 - 90 = -60, so the 30 plan comes first.
         */
        public int compareBySortKey(PlanItemViewModel lhs, PlanItemViewModel rhs) {
            if (lhs.getPlan().getSortKey() == rhs.getPlan().getSortKey()) {
                return lhs.getPlan().getPlanValidity() - rhs.getPlan().getPlanValidity();
            } else {
                return rhs.getPlan().getSortKey() - lhs.getPlan().getSortKey();
            }
        }
    }
}
