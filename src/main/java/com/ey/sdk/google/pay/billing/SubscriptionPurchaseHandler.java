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
    public final ProductDetails.SubscriptionOfferDetails offerDetails;

    public SubscriptionPurchaseHandler(GooglePay pay, Purchase realPurchase, EasyOrder realOrder, ProductDetails.SubscriptionOfferDetails details) {
        this.googlePay = pay;
        this.purchase = realPurchase;
        this.order = realOrder;
        this.offerDetails = details;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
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
