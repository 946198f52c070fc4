/*
 * Carries a SUBS purchase, its order and its subscription offer across the server verification
 * call. When the server answers, onVerifyResult queues a ServerVerifyHandler holding the
 * paymentState and the expiry time on the single billing thread. BillingActionRunnable wraps it,
 * so the handler gets a connected BillingClient and runs after the billing steps already queued.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Takes the server's paymentState and expiry for a SUBS purchase back to the billing thread.
 */
public final class SubsVerifyListener {
    public final GooglePay googlePay;
    public final Purchase purchase;
    public final EasyOrder order;
    public final ProductDetails.SubscriptionOfferDetails offerDetails;

    public SubsVerifyListener(GooglePay googlePay, Purchase purchase, EasyOrder order, ProductDetails.SubscriptionOfferDetails offerDetails) {
        this.googlePay = googlePay;
        this.purchase = purchase;
        this.order = order;
        this.offerDetails = offerDetails;
    }

    /**
     * expiryTimeMillis is passed on unchanged, and it is queued together with paymentState so the
     * handler sees both values from the same server answer.
     */
    public final void onVerifyResult(int paymentState, long expiryTimeMillis) {
        BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
        manager.executor.execute(new BillingActionRunnable(manager, new ServerVerifyHandler(this, paymentState, expiryTimeMillis)));
    }
}
