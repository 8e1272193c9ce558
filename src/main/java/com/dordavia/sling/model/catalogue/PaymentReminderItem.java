/*
 * Holds a reminder message and its offer text. The message cannot change after construction, but
 * the offer text can be replaced.
 */
package com.dordavia.sling.model.catalogue;

public class PaymentReminderItem {
    String message;

    String offerText;

    public PaymentReminderItem(String message, String offerText) {
        this.message = message;
        this.offerText = offerText;
    }

    public String getMessage() {
        return message;
    }

    public String getOfferText() {
        return offerText;
    }

    public void setOfferText(String offerText) {
        this.offerText = offerText;
    }
}
