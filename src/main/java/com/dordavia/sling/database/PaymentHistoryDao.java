/*
 * Stores and lists payment history records for the signed-in user, converting each record to
 * fifteen named columns for insert and reading the same columns back in constructor order. Listing
 * filters by the user name held in UtterUserStore, so history written under another user name is
 * not returned.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.payment.PaymentHistoryItem;

import java.util.ArrayList;

public class PaymentHistoryDao extends DbAccess {

    /**
     * Keys here must match the column names read in readPaymentHistoryItem, since rows are written
     * and read back by name.
     */
    private static ContentValues toContentValues(PaymentHistoryItem paymentHistoryItem) {
        ContentValues cv = new ContentValues();

        cv.put("userName", paymentHistoryItem.getUserName());
        cv.put("planId", paymentHistoryItem.getPlanId());
        cv.put("paymentMethodId", paymentHistoryItem.getPaymentMethodId());
        cv.put("transactionId", paymentHistoryItem.getTransactionId());
        cv.put("amount", paymentHistoryItem.getAmount());
        cv.put("currencyCode", paymentHistoryItem.getCurrencyCode());
        cv.put("orderId", paymentHistoryItem.getOrderId());
        cv.put("paymentMode", paymentHistoryItem.getPaymentMode());
        // paymentTS is read back with getLong and drives the newest-first order in
        // getPaymentHistory.
        cv.put("paymentTS", paymentHistoryItem.getPaymentTS());
        cv.put("paymentStatus", paymentHistoryItem.getPaymentStatus());
        cv.put("paymentStatusCode", paymentHistoryItem.getPaymentStatusCode());
        cv.put("slingTxnId", paymentHistoryItem.getSlingTxnId());
        cv.put("catalogueId", paymentHistoryItem.getCatalogueId());
        cv.put("categoryId", paymentHistoryItem.getCategoryId());
        cv.put("productId", paymentHistoryItem.getProductId());

        return cv;
    }

    /**
     * Argument order must match the PaymentHistoryItem constructor exactly, and the getter used
     * for each column (string, int, double, long) sets the Java type that value is read back as.
     */
    private static PaymentHistoryItem readPaymentHistoryItem(Cursor c) {
        return new PaymentHistoryItem(
                c.getString(c.getColumnIndex("userName")),
                c.getInt(c.getColumnIndex("planId")),
                c.getInt(c.getColumnIndex("paymentMethodId")),
                c.getString(c.getColumnIndex("transactionId")),
                c.getDouble(c.getColumnIndex("amount")),
                c.getString(c.getColumnIndex("currencyCode")),
                c.getString(c.getColumnIndex("orderId")),
                c.getString(c.getColumnIndex("paymentMode")),
                c.getLong(c.getColumnIndex("paymentTS")),
                c.getString(c.getColumnIndex("paymentStatus")),
                c.getInt(c.getColumnIndex("paymentStatusCode")),
                c.getString(c.getColumnIndex("slingTxnId")),
                c.getInt(c.getColumnIndex("catalogueId")),
                c.getInt(c.getColumnIndex("categoryId")),
                c.getInt(c.getColumnIndex("productId"))
        );
    }

    public ArrayList<PaymentHistoryItem> getPaymentHistory() {
        // Returned empty, not null, when the cursor is null or no row matches.
        ArrayList<PaymentHistoryItem> items = new ArrayList<>();

        // The table name carries a trailing space, and the user name is a bound argument, so rows
        // are filtered to the self user; the newest paymentTS comes first.
        Cursor c = db.query(true, "payment_history ", null, "? = userName",
                new String[]{UtterUserStore.getInstance().getSelfUserName()}, null, null, "paymentTS DESC", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    items.add(readPaymentHistoryItem(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        return items;
    }

    public boolean insertPaymentHistory(PaymentHistoryItem paymentHistory) {
        ContentValues contentValues = toContentValues(paymentHistory);
        long id = db.insert("payment_history ",
                null, contentValues);

        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
        return id != -1;
    }
}
