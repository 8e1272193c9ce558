/*
 * Pairs a category id with its per-product plan lists, read from JSON or built directly from a
 * list of plans.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceCategoryPlanResponse {

    /**
     * Sets only the plan list, so categoryId stays 0 until setCategoryId is called.
     */
    public DeviceCategoryPlanResponse(ArrayList<DeviceProductPlan> deviceProductPlans) {
        this.deviceProductPlans = deviceProductPlans;
    }

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("deviceProductPlans")
    private ArrayList<DeviceProductPlan> deviceProductPlans;



    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<DeviceProductPlan> getDeviceProductPlans() {
        return deviceProductPlans;
    }

    public void setDeviceProductPlans(ArrayList<DeviceProductPlan> deviceProductPlans) {
        this.deviceProductPlans = deviceProductPlans;
    }
}
