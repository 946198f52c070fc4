/*
 * Billing action for a subscription purchase that proceeds without a server result. Once connected
 * it calls GooglePay.handleSubsPurchase with an expire time of 0, where ServerVerifyHandler passes
 * the time it was given. Exceptions and a failed connection report the order as failed.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Handles subscription purchases
 * 处理订阅购买
 */
public final class SubscriptionPurchaseHandler implements BillingClientAction {
    public final Purchase purchase;
    public final EasyOrder order;
    public final GooglePay googlePay;
    /**
     * Passed through unchanged to handleSubsPurchase.
     */
    public final ProductDetails.SubscriptionOfferDetails offerDetails;

    public SubscriptionPurchaseHandler(GooglePay googlePay, Purchase purchase, EasyOrder order, ProductDetails.SubscriptionOfferDetails offerDetails) {
        this.googlePay = googlePay;
        this.purchase = purchase;
        this.order = order;
        this.offerDetails = offerDetails;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
            // Expire time is fixed at 0 on this path.
            GooglePay.handleSubsPurchase(this.googlePay, billingClient, this.purchase, this.order, 0L, this.offerDetails);
        } catch (Exception e) {
            e.printStackTrace();
            this.googlePay.notifyPayFailed(this.order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        this.googlePay.notifyPayFailed(this.order, null, "Failed to link to Google Store.");
    }
}
