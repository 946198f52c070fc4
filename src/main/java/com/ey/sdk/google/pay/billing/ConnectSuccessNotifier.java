/*
 * Runs on the runner's executor once setup succeeds. It hands the runner's client to each parked
 * action in list order, then clears the list so no action runs twice.
 */
package com.ey.sdk.google.pay.billing;

public final class ConnectSuccessNotifier implements Runnable {
    public final BackgroundTaskRunner manager;

    public ConnectSuccessNotifier(BackgroundTaskRunner manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            for (BillingClientAction action : this.manager.pendingActions) {
                action.onBillingConnected(this.manager.billingClient);
            }
            this.manager.pendingActions.clear();
        } catch (Exception e) {
            e.printStackTrace();
            GooglePayUtils.log("onConnectSuccess 异常。" + e);
        }
    }
}
