/*
 * Holds catalogue display settings: a default and a most popular plan id, and labels for trial,
 * paid and top-up sessions, all readable and replaceable through getters and setters.
 */
package com.dordavia.sling.model;

public class CatalogueConfiguration {

    /**
     * The only constructor assigns all five fields, so these -1 and empty-string initializers are
     * overwritten on every constructor call.
     */
    private int defaultPlanId = -1;
    private int mostPopularPlanId = -1;
    private String trialSessionLabel = "";
    private String paidSessionLabel = "";
    private String topupSessionLabel = "";

    /**
     * Stores the values as given; a null label stays null and its getter returns null.
     */
    public CatalogueConfiguration(int defaultPlanId, int mostPopularPlanId, String trialSessionLabel,
                                  String paidSessionLabel, String topupSessionLabel) {
        this.defaultPlanId = defaultPlanId;
        this.mostPopularPlanId = mostPopularPlanId;
        this.trialSessionLabel = trialSessionLabel;
        this.paidSessionLabel = paidSessionLabel;
        this.topupSessionLabel = topupSessionLabel;
    }

    public int getDefaultPlanId() {
        return defaultPlanId;
    }

    public void setDefaultPlanId(int defaultPlanId) {
        this.defaultPlanId = defaultPlanId;
    }

    public int getMostPopularPlanId() {
        return mostPopularPlanId;
    }

    public void setMostPopularPlanId(int mostPopularPlanId) {
        this.mostPopularPlanId = mostPopularPlanId;
    }

    public String getTrialSessionLabel() {
        return trialSessionLabel;
    }

    public void setTrialSessionLabel(String trialSessionLabel) {
        this.trialSessionLabel = trialSessionLabel;
    }

    public String getPaidSessionLabel() {
        return paidSessionLabel;
    }

    public void setPaidSessionLabel(String paidSessionLabel) {
        this.paidSessionLabel = paidSessionLabel;
    }

    public String getTopupSessionLabel() {
        return topupSessionLabel;
    }

    public void setTopupSessionLabel(String topupSessionLabel) {
        this.topupSessionLabel = topupSessionLabel;
    }
}
