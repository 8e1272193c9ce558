/*
 * Carrier subscription kinds, each with a numeric code that starts at 1.
 */
package com.dordavia.sling.model.payment;

/**
 * Enum representing the subscription type of a carrier
 */
public enum CarrierSubscriptionType {
    POSTPAID, PREPAID, BLOCK;

    /**
     * The code is the ordinal plus one: POSTPAID 1, PREPAID 2, BLOCK 3. Reordering the constants
     * changes these codes.
     */
    public int getValue() {
        return this.ordinal() + 1;
    }

    /**
     * The inverse of getValue. Any unknown code, such as the -1 default from CarrierBillingHelper
     * or 0, falls back to BLOCK.
     */
    public static CarrierSubscriptionType get(int value) {
        CarrierSubscriptionType subscriptionType;
        switch (value) {
            case 1:
                subscriptionType = POSTPAID;
                break;
            case 2:
                subscriptionType = PREPAID;
                break;
            case 3:
                subscriptionType = BLOCK;
                break;
            default:
                subscriptionType = BLOCK;
        }
        return subscriptionType;
    }
}
