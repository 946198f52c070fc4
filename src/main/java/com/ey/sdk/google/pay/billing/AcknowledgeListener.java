/*
 * Receives the result of acknowledging one purchase. On a non-OK response it queues the same
 * acknowledgement again through the shared background runner. It passes itself as both the
 * parameter source and the result listener, so every retry updates this one counter.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

@SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal"})
public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final Purchase purchase;
    public final AcknowledgePurchaseParams params;
    public int retryCount;

    public AcknowledgeListener(Purchase purchase, AcknowledgePurchaseParams params) {
        this.purchase = purchase;
        this.params = params;
        this.retryCount = 0;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePayUtils.log("acknowledgeProduct: successful " + purchase.getProducts());
        } else {
            GooglePayUtils.log("acknowledgeProduct: responseCode=" + result.getResponseCode() + " ,debugMessage=" + result.getDebugMessage());
            // The counter is read before it is incremented. Failures seen at counts 0, 1 and 2
            // each queue a retry, and the fourth failure only logs, so there are at most four
            // attempts.
            if (this.retryCount < 3) {
                BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
                AcknowledgeAction action = new AcknowledgeAction(this, this);
                manager.executor.execute(new BillingActionRunnable(manager, action));
            }
            this.retryCount++;
        }
    }
}
