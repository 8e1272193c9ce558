/*
 * Singleton facade over PlanDao in which each method forwards to the DAO unchanged, so null
 * results, empty lists, preference-driven product filtering and display ordering all come from
 * PlanDao's queries.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.PlanSubscription;
import com.dordavia.sling.model.viewmodel.PlanItemViewModel;

import java.util.ArrayList;

public class PlanStore {

    private static final PlanStore instance = new PlanStore();

    private PlanDao planDao = new PlanDao();

    private PlanStore() {

    }

    public static PlanStore getInstance() {
        return instance;
    }

    public Plan getPlan(int planId) {

        return planDao.getPlan(planId);
    }

    public ArrayList<Plan> getPlansByType(int planTypeId) {
         return planDao.getPlansByType(planTypeId);
    }
    
    public ArrayList<Plan> getPlansByProduct(int productId, int planTypeId) {
        return planDao.getPlansByProduct(productId, planTypeId);
    }

    public boolean savePlan(PlanSubscription plan) {
        return planDao.insertPlan(plan);
    }

    public ArrayList<String> getSkuIds() {
        return planDao.getSkuIds();
    }

    /**
     * Deletes every plan row, not only those of one product; rows in product_plan_mapping are left
     * as they are, since only the plan table is touched.
     */
    public boolean clearPlans() {
        return  planDao.clearPlans();
    }

    public ArrayList<PlanItemViewModel> getPlanItems(String sortOrder) {
       return planDao.getPlanItems(sortOrder);
    }

    public ArrayList<Plan> getAllPlans(){
        return planDao.getAllPlans();
    }
}
