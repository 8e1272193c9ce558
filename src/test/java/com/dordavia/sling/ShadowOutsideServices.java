package com.dordavia.sling;

import android.app.Activity;
import android.content.Intent;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Libraries that report to their makers' servers, which cannot be reached from here. */
public class ShadowOutsideServices {

    /** The Facebook SDK starts with the app (its init provider); its app-settings fetch is left unanswered. */
    @Implements(className = "com.facebook.internal.FetchedAppSettingsManager")
    public static class FacebookSettings {

        /**
         * Does nothing, so no settings are fetched and no callback follows.
         */
        @Implementation
        protected static void loadAppSettingsAsync() {
        }
    }

    /**
     * Razorpay reports its own errors (e.g. the world-readable preferences Android refuses, which it then
     * opens privately) to its analytics, which cannot start on the JVM: the report goes nowhere.
     */
    @Implements(className = "com.razorpay.AnalyticsUtil")
    public static class RazorpayAnalytics {

        /**
         * The error report is dropped.
         */
        @Implementation
        protected static void reportError(Exception e, String severity, String message) {
        }
    }

    /**
     * Razorpay's checkout reads the result of its screen with code that cannot start on the JVM (the
     * same analytics' string tables): a screen the user left reaches the app's payment listener as the
     * library reports it, cancelled.
     */
    @Implements(className = "com.razorpay.Checkout")
    public static class RazorpayCheckout {
        @RealObject
        private Checkout checkout;

        @Implementation
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a cancelled result for the checkout's own request code reaches the listener;
            // every other result is dropped. The checkout's activity must implement
            // PaymentResultListener.
            if (requestCode == Checkout.RZP_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
                ((PaymentResultListener) checkout.getActivity()).onPaymentError(Checkout.PAYMENT_CANCELED, "Payment Cancelled");
            }
        }
    }
}
