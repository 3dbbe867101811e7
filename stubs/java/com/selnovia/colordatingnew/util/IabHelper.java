// Stand-in for the Play in-app billing helper IabHelper (com.selnovia.colordatingnew.util), whose
// billing library and service can't be had here; written from the app's calls. It answers UNPAID:
// setup succeeds, the inventory holds no purchase, and a purchase flow fails with a null Purchase.
// Listeners are called back on the main looper (as the real helper's async calls are), never
// inside the call itself. The answers come from the overridable methods at the bottom.
package com.selnovia.colordatingnew.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(setupResult());
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(queryResult(), inventory(moreItemSkus, moreSubsSkus));
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(purchaseResult(sku), purchase(sku));
                }
            }
        });
    }

    /** No purchase flow is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    // The unpaid answers.

    protected IabResult setupResult() {
        return new IabResult(0, "Setup successful.");
    }

    protected IabResult queryResult() {
        return new IabResult(0, "Inventory refresh successful.");
    }

    protected Inventory inventory(List<String> itemSkus, List<String> subsSkus) {
        return new Inventory();
    }

    protected IabResult purchaseResult(String sku) {
        return new IabResult(3, "Billing service unavailable on device: purchase of " + sku + " not completed.");
    }

    protected Purchase purchase(String sku) {
        return null;
    }
}
