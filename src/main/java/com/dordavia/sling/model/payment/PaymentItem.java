/*
 * Describes one payment option for display: a method id taken from the constants below, offer
 * text, Android resource ids for its icon and label, and a flag for whether the offer text is
 * shown. Every value is set once by the constructor and after that is only read through getters.
 */
package com.dordavia.sling.model.payment;

public class PaymentItem {

    /**
     * Method ids returned by getPaymentMethodId(). Each constant has its own value from 1 to 11,
     * so callers can switch on them without two methods colliding.
     */
    public static final int PAYTM = 1;
    public static final int IN_APP = 2;
    public static final int COUPON = 3;
    public static final int FORTUMO = 4;
    public static final int ROBI = 5;
    public static final int OOREDOO_MYANMAR = 6;
    public static final int OOREDOO_KUWAIT = 7;
    public static final int RAZORPAY_CARDS = 8;
    public static final int RAZORPAY_WALLETS = 9;
    public static final int RAZORPAY_NET_BANKING = 10;
    public static final int RAZORPAY_UPI = 11;

    int paymentMethod;
    String offerText;
    int paymentMethodIconResId;
    int paymentMethodTextResId;
    boolean showOffertext;

    /**
     * Arguments are stored in the same order they are given; the icon and text ids are both ints,
     * so swapping them compiles but shows the wrong resources.
     */
    public PaymentItem(int mPaymentMethod, String mOfferText, int mPaymentMethodIconResId, int mPaymentMethodTextResId, boolean showOffertext) {
        this.paymentMethod = mPaymentMethod;
        this.offerText = mOfferText;
        this.paymentMethodIconResId = mPaymentMethodIconResId;
        this.paymentMethodTextResId = mPaymentMethodTextResId;
        this.showOffertext=showOffertext;
    }

    public int getPaymentMethodIconResId() {
        return paymentMethodIconResId;
    }

    public int getPaymentMethodTextResId() {
        return paymentMethodTextResId;
    }

    public boolean isShowOffertext() {
        return showOffertext;
    }

    public int getPaymentMethodId() {
        return paymentMethod;
    }
}
