/*
 * Receives the outcome of the product info query made during payment. On success it queues a
 * BillingFlowStarter for the same order on BackgroundTaskRunner's executor, wrapped in
 * BillingActionRunnable; on failure it reports the payment as failed.
 */
package com.ey.sdk.google.pay.billing;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;

/**
 * Handles product info retrieved for payment flow
 * 处理为支付流程检索的产品信息
 */
public final class ProductInfoHandler implements ProductInfoListener {
    public final EasyOrder order;
    public final GooglePay googlePay;

    public ProductInfoHandler(GooglePay googlePay, EasyOrder order) {
        this.googlePay = googlePay;
        this.order = order;
    }

    @Override
    public final void onProductInfo(boolean isSuccess) {
        GooglePay.log(googlePay, "Retrieve product information results during payment. isSuccess=" + isSuccess);
        if (isSuccess) {
            GooglePayUtils.log("Next payment step");
            BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
            BillingFlowStarter starter = new BillingFlowStarter(googlePay, order);
            // Runs off the calling thread; BillingFlowStarter later moves only the actual launch
            // to the UI thread.
            manager.executor.execute(new BillingActionRunnable(manager, starter));
        } else {
            googlePay.notifyPayFailed(order, null, "Failed to obtain product information");
        }
    }
}
