// Stand-in for Fabric's com.crashlytics.android.answers.PurchaseEvent, which can't be had here;
// written from the app's calls. Each setter records a value and returns the event.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values are kept under fixed keys in insertion order, so toString, which Answers.logPurchase
 * logs, lists them in the order they were set.
 */
public class PurchaseEvent {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private PurchaseEvent put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
