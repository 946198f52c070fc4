/*
 * Billing action that continues an in-app purchase once a check has produced purchaseState. Only
 * state 0 proceeds to GooglePay.handleInappPurchase, using the GooglePay instance, purchase, order
 * and offer details read from the InappVerifyListener. Any other state, an exception or a failed
 * connection reports the order as failed.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Handles product information lookup
 * 处理产品信息查找
 */
public final class ProductLookupHandler implements BillingClientAction {
    public final int purchaseState;
    /**
     * Supplies every value this action passes on; it keeps no copies of its own.
     */
    public final InappVerifyListener listener;

    public ProductLookupHandler(InappVerifyListener listener, int purchaseState) {
        this.listener = listener;
        this.purchaseState = purchaseState;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
            // Any nonzero state, e.g. 1, ends in "No valid product found" instead.
            if (this.purchaseState == 0) {
                GooglePay.handleInappPurchase(
                    this.listener.googlePay, billingClient,
                    this.listener.purchase, this.listener.order,
                    this.listener.offerDetails
                );
            } else {
                GooglePay.log(this.listener.googlePay, "No valid product found");
                this.listener.googlePay.notifyPayFailed(this.listener.order, null, "No valid product found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from handleInappPurchase are reported with their message and no code.
            this.listener.googlePay.notifyPayFailed(this.listener.order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        this.listener.googlePay.notifyPayFailed(this.listener.order, null, "Failed to link to Google Store.");
    }
}
