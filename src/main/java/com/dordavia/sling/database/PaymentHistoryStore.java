/*
 * Singleton wrapper that forwards payment history reads and writes to a single PaymentHistoryDao,
 * returning the signed-in user's history newest first and reporting whether each save inserted a
 * row.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.payment.PaymentHistoryItem;

import java.util.ArrayList;

public class PaymentHistoryStore {

    private static final PaymentHistoryStore instance = new PaymentHistoryStore();

    private PaymentHistoryDao paymentHistoryDao = new PaymentHistoryDao();

    private PaymentHistoryStore() {

    }

    public static PaymentHistoryStore getInstance() {
        return instance;
    }

    public ArrayList<PaymentHistoryItem> getPaymentHistory() {

        return paymentHistoryDao.getPaymentHistory();
    }

    public boolean savePaymentHistory(PaymentHistoryItem paymentHistoryItem) {
        return paymentHistoryDao.insertPaymentHistory(paymentHistoryItem);
    }
}
