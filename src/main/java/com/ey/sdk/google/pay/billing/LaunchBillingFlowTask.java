/*
 * Runnable posted to the UI thread by BillingFlowStarter that calls launchBillingFlow with the
 * starter's activity and prebuilt parameters. An OK result only means the purchase screen was
 * started, so the order is merely recorded on googlePay as payingOrder. Any other response code,
 * or a thrown exception, reports the payment as failed for that order.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Runnable to execute on main thread for launching billing flow
 * 在主线程上启动计费流程的可运行程序
 */
public final class LaunchBillingFlowTask implements Runnable {
    public final BillingFlowParams params;
    public final BillingClient client;
    /**
     * Source of the activity, the GooglePay instance and the order used in run.
     */
    public final BillingFlowStarter task;

    public LaunchBillingFlowTask(BillingFlowStarter task, BillingClient client, BillingFlowParams params) {
        this.task = task;
        this.client = client;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            GooglePay.log(this.task.googlePay, "start launch billing flow..");
            BillingResult billingResult = this.client.launchBillingFlow(this.task.googlePay.activity, this.params);
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            GooglePay.log(this.task.googlePay, "launchBillingFlow: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Remember the order whose payment is in progress
                this.task.googlePay.payingOrder = this.task.order;
            } else {
                // The numeric code is sent as text, e.g. 7 becomes "7"; the exception path below
                // sends null instead.
                this.task.googlePay.notifyPayFailed(this.task.order, "" + responseCode, debugMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.task.googlePay.notifyPayFailed(this.task.order, null, e.getMessage());
        }
    }
}
