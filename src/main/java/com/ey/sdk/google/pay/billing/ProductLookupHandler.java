package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Handles product information lookup
 * 处理产品信息查找
 */
public final class ProductLookupHandler implements BillingClientAction {
    public final int resultCode;
    public final InappVerifyListener context;

    public ProductLookupHandler(InappVerifyListener context, int resultCode) {
        this.context = context;
        this.resultCode = resultCode;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
            if (this.resultCode == 0) {
                GooglePay.handleInappPurchase(
                    this.context.googlePay, billingClient,
                    this.context.purchase, this.context.order,
                    this.context.offerDetails
                );
            } else {
                GooglePay.log(this.context.googlePay, "No valid product found");
                this.context.googlePay.notifyPayFailed(this.context.order, null, "No valid product found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.context.googlePay.notifyPayFailed(this.context.order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        this.context.googlePay.notifyPayFailed(this.context.order, null, "Failed to link to Google Store.");
    }
}
