/*
 * Receives the outcome of consuming one purchase. On a non-OK code it queues the same consume
 * again through the shared background runner. It passes itself as both source and listener, so
 * every retry updates this one counter.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

@SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal"})
public final class ConsumeListener implements ConsumeResponseListener {
    public final Purchase purchase;
    public final ConsumeParams params;
    public int retryCount;

    public ConsumeListener(Purchase purchase, ConsumeParams params) {
        this.purchase = purchase;
        this.params = params;
        this.retryCount = 0;
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePayUtils.log("consumePurchase: successful " + purchase.getProducts());
        } else {
            GooglePayUtils.log("consumePurchase: responseCode=" + result.getResponseCode() + " ,debugMessage=" + result.getDebugMessage());
            // Checked before the increment: counts 0, 1 and 2 retry, and the fourth failure only
            // logs, so there are at most four consume attempts.
            if (this.retryCount < 3) {
                BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
                ConsumeAction action = new ConsumeAction(this, this);
                manager.executor.execute(new BillingActionRunnable(manager, action));
            }
            this.retryCount++;
        }
    }
}
