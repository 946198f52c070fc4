/*
 * Billing action run for a completed one-time purchase once the client connects. When
 * googlePay.needVerify is set, the purchase, order and offer details go to
 * GooglePay.handleInappPurchase; otherwise the order is reported as paid directly, using the
 * offer's price. Exceptions and a failed connection report the order as failed.
 */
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
    /**
     * May be null; the direct-report path then sends no price data.
     */
    public final ProductDetails.OneTimePurchaseOfferDetails offerDetails;

    public OneTimePurchaseHandler(GooglePay googlePay, Purchase purchase, EasyOrder order, ProductDetails.OneTimePurchaseOfferDetails offerDetails) {
        this.googlePay = googlePay;
        this.purchase = purchase;
        this.order = order;
        this.offerDetails = offerDetails;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
            if (googlePay.needVerify) {
                GooglePay.handleInappPurchase(googlePay, billingClient, purchase, order, offerDetails);
            } else {
                // Defaults used when offer details are missing, so success is still reported with
                // amount 0 and a null currency.
                long amountMicros = 0L;
                String currency = null;
                if (offerDetails != null) {
                    // Price in micros, millionths of a currency unit; e.g. 990000 means 0.99.
                    amountMicros = offerDetails.getPriceAmountMicros();
                    currency = offerDetails.getPriceCurrencyCode();
                }
                this.googlePay.reportPayResult(this.order, true, amountMicros, currency);
            }
        } catch (Exception e) {
            // Covers both branches, so an error inside handleInappPurchase also ends as a pay
            // failure.
            e.printStackTrace();
            this.googlePay.notifyPayFailed(this.order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        this.googlePay.notifyPayFailed(this.order, null, "Failed to link to Google Store.");
    }
}
