/*
 * Carries an INAPP purchase, its order and its one-time offer across the server verification call.
 * When the server answers, onVerifyResult queues a ProductLookupHandler holding the purchaseState
 * on the single billing thread. BillingActionRunnable wraps it, so the handler gets a connected
 * BillingClient and runs after the billing steps already queued.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Takes the server's purchaseState for an INAPP purchase back to the billing thread.
 */
public final class InappVerifyListener {
    public final GooglePay googlePay;
    public final Purchase purchase;
    public final EasyOrder order;
    public final ProductDetails.OneTimePurchaseOfferDetails offerDetails;

    public InappVerifyListener(GooglePay googlePay, Purchase purchase, EasyOrder order, ProductDetails.OneTimePurchaseOfferDetails offerDetails) {
        this.googlePay = googlePay;
        this.purchase = purchase;
        this.order = order;
        this.offerDetails = offerDetails;
    }

    /**
     * Does no work on the calling thread beyond queuing; all reading of purchase, order and offer
     * happens later in ProductLookupHandler.
     */
    public final void onVerifyResult(int purchaseState) {
        BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
        manager.executor.execute(new BillingActionRunnable(manager, new ProductLookupHandler(this, purchaseState)));
    }
}
