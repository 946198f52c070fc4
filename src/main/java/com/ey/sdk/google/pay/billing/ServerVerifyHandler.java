package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Handles server verification results
 * 处理服务器验证结果
 */
public final class ServerVerifyHandler implements BillingClientAction {
    public final int status;
    public final long amountMicros;
    public final SubsVerifyListener context;

    public ServerVerifyHandler(SubsVerifyListener context, int status, long amountMicros) {
        this.context = context;
        this.status = status;
        this.amountMicros = amountMicros;
    }

    @Override
    public final void onBillingConnected(BillingClient bc) {
        try {
            if (1 == this.status || 2 == this.status) {
                GooglePay.handleSubsPurchase(
                    this.context.googlePay, bc,
                    this.context.purchase, this.context.order,
                    this.amountMicros, this.context.offerDetails
                );
            } else {
                GooglePay.log(this.context.googlePay, "Server verification failed");
                this.context.googlePay.notifyPayFailed(this.context.order, null, "Server verification failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.context.googlePay.notifyPayFailed(this.context.order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        GooglePay.log(this.context.googlePay, "Failed to link to Google Store.");
        this.context.googlePay.notifyPayFailed(this.context.order, null, "Failed to link to Google Store.");
    }
}
