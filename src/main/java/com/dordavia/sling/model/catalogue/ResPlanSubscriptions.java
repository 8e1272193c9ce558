/*
 * Holds a catalogue's plan list with the ids of its default and popular plans, three session
 * labels and two flags, all filled by Gson from the annotated keys. Several fields have two
 * accessor pairs that read and write the same field. Changing a value through either name is
 * visible through the other.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.PlanSubscription;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResPlanSubscriptions {

	@SerializedName("catalogueId")
    private int catalogueId;

	/**
	 * defaultPlan and popularPlan hold plan ids. Both getDefaultPlanId and getDefaultPlan read
	 * defaultPlan, and both getPopularPlanId and getPopularPlan read popularPlan.
	 */
	@SerializedName("defaultPlan")
	private int defaultPlan;
	
	@SerializedName("popularPlan")
	private int popularPlan;
	
	@SerializedName("planList")
    private ArrayList<PlanSubscription> planList;
	
	@SerializedName("isCatalogueSubscription")
	private boolean isCatalogueSubscription;
	
	@SerializedName("trialSessionLabel")
	private String trialSessionLabel;

    @SerializedName("topupSessionLabel")
    private String topupSessionLabel;

    @SerializedName("paidSessionLabel")
    private String paidSessionLabel;

    @SerializedName("isEverPaid")
    private boolean isEverPaid;

    public void setCatalogueId(int catalogueId) {
		this.catalogueId = catalogueId;
	}
    
    public int getCatalogueId() {
		return catalogueId;
	}

	public void setPlanList(ArrayList<PlanSubscription> planList) {
		this.planList = planList;
	}
	
	public ArrayList<PlanSubscription> getPlanList() {
		return planList;
	}
	
	/**
	 * Writes the same field as setCatalogueSubscription below, so either setter works.
	 */
	public void setIsCatalogueSubscription(boolean isCatalogueSubscription) {
		this.isCatalogueSubscription = isCatalogueSubscription;
	}
	
	public boolean isCatalogueSubscription() {
		return isCatalogueSubscription;
	}

	public int getDefaultPlanId() {
		return defaultPlan;
	}
	
	/**
	 * Same effect as setDefaultPlan; both assign defaultPlan.
	 */
	public void setDefaultPlanId(int defaultPlan) {
		this.defaultPlan = defaultPlan;
	}
	
	public int getPopularPlanId() {
		return popularPlan;
	}
	
	/**
	 * Same effect as setPopularPlan; both assign popularPlan.
	 */
	public void setPopularPlanId(int popularPlan) {
		this.popularPlan = popularPlan;
	}

	public void setCatalogueSubscription(boolean catalogueSubscription) {
		isCatalogueSubscription = catalogueSubscription;
	}

	public int getDefaultPlan() {
		return defaultPlan;
	}

	public void setDefaultPlan(int defaultPlan) {
		this.defaultPlan = defaultPlan;
	}

	public int getPopularPlan() {
		return popularPlan;
	}

	public void setPopularPlan(int popularPlan) {
		this.popularPlan = popularPlan;
	}

	public String getTrialSessionLabel() {
		return trialSessionLabel;
	}

	public void setTrialSessionLabel(String trialSessionLabel) {
		this.trialSessionLabel = trialSessionLabel;
	}

    public String getTopupSessionLabel() {
        return topupSessionLabel;
    }

    public void setTopupSessionLabel(String topupSessionLabel) {
        this.topupSessionLabel = topupSessionLabel;
    }

    public String getPaidSessionLabel() {
        return paidSessionLabel;
    }

    public void setPaidSessionLabel(String paidSessionLabel) {
        this.paidSessionLabel = paidSessionLabel;
    }

    public boolean isEverPaid() {
        return isEverPaid;
    }

    public void setEverPaid(boolean everPaid) {
        isEverPaid = everPaid;
    }
}
