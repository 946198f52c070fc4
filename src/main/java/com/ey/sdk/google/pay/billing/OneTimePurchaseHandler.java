package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Processes one-time product purchases
 * 处理一次性产品购买
 */
public final class OneTimePurchaseHandler implements BillingClientAction {
    public final Purchase purchase;
    public final EasyOrder order;
    public final GooglePay googlePay;
    public final ProductDetails.OneTimePurchaseOfferDetails offerDetails;

    public OneTimePurchaseHandler(GooglePay pay, Purchase realPurchase, EasyOrder realOrder, ProductDetails.OneTimePurchaseOfferDetails details) {
        this.googlePay = pay;
        this.purchase = realPurchase;
        this.order = realOrder;
        this.offerDetails = details;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
            if (googlePay.needVerify) {
                GooglePay.handleInappPurchase(googlePay, billingClient, purchase, order, offerDetails);
            } else {
                long amount = 0L;
                String amountCode = null;
                if (offerDetails != null) {
                    amount = offerDetails.getPriceAmountMicros();
                    amountCode = offerDetails.getPriceCurrencyCode();
                }
                this.googlePay.reportPayResult(this.order, true, amount, amountCode);
            }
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
