/*
 * Billing action that continues a subscription purchase using the paymentState and expireTime
 * supplied alongside a SubsVerifyListener. States 1 and 2 proceed to GooglePay.handleSubsPurchase
 * together with expireTime; every other state, any exception and a failed connection report the
 * order as failed.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Handles server verification results
 * 处理服务器验证结果
 */
public final class ServerVerifyHandler implements BillingClientAction {
    public final int paymentState;
    /**
     * Forwarded unchanged to handleSubsPurchase; SubscriptionPurchaseHandler passes 0 in this slot
     * instead.
     */
    public final long expireTime;
    public final SubsVerifyListener listener;

    public ServerVerifyHandler(SubsVerifyListener listener, int paymentState, long expireTime) {
        this.listener = listener;
        this.paymentState = paymentState;
        this.expireTime = expireTime;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        try {
            // Exactly two states are accepted; e.g. 0 or 3 falls through to "Server verification
            // failed".
            if (1 == this.paymentState || 2 == this.paymentState) {
                GooglePay.handleSubsPurchase(
                    this.listener.googlePay, billingClient,
                    this.listener.purchase, this.listener.order,
                    this.expireTime, this.listener.offerDetails
                );
            } else {
                GooglePay.log(this.listener.googlePay, "Server verification failed");
                this.listener.googlePay.notifyPayFailed(this.listener.order, null, "Server verification failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.googlePay.notifyPayFailed(this.listener.order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        // Unlike the other handlers, this one also logs the connection failure before reporting
        // it.
        GooglePay.log(this.listener.googlePay, "Failed to link to Google Store.");
        this.listener.googlePay.notifyPayFailed(this.listener.order, null, "Failed to link to Google Store.");
    }
}
