// Stand-in for Answers' PurchaseEvent (com.crashlytics.android is not served).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        // The price is kept as the BigDecimal given, while the real event stores it in micros.
        attributes.put("itemPrice", itemPrice);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        attributes.put("currency", currency.getCurrencyCode());
        return this;
    }

    @Override
    public String getName() {
        return "Purchase";
    }
}
