/*
 * Links one product id to its list of PlanSubscription entries. Each DeviceProductPlan is one
 * element of a DeviceCategoryPlanResponse's list, and it can be built by Gson or by the
 * two-argument constructor.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.PlanSubscription;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class/POJO class used to receive device plans form server for
 * catalogue
 */
public class DeviceProductPlan {

    /**
     * The constructor stores the list passed in, so later changes a caller makes to that same list
     * are visible through getPlanList.
     */
    public DeviceProductPlan(int productId, ArrayList<PlanSubscription> planList) {
        this.productId = productId;
        this.planList = planList;
    }

    @SerializedName("productId")
    private int productId;

    @SerializedName("planList")
    private ArrayList<PlanSubscription> planList;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public ArrayList<PlanSubscription> getPlanList() {
        return planList;
    }

    public void setPlanList(ArrayList<PlanSubscription> planList) {
        this.planList = planList;
    }
}
