/*
 * Turns billing connection callbacks into runner state. A successful setup marks the runner
 * connected and posts a notifier that runs every parked action. A failed setup or a disconnect
 * posts a notifier that fails them instead. Both notifiers run on the runner's executor, not on
 * the callback thread.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class BillingConnectionListener implements BillingClientStateListener {
    public final BackgroundTaskRunner manager;

    public BillingConnectionListener(BackgroundTaskRunner manager) {
        this.manager = manager;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        GooglePayUtils.log("checkBillingClient onBillingServiceDisconnected");
        // A disconnect fails every pending action; later actions park and start a new connection.
        this.manager.connected = false;
        this.manager.executor.execute(new ConnectFailNotifier(this.manager));
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePayUtils.log("checkBillingClient onBillingSetupFinished: responseCode=OK");
            this.manager.connected = true;
            this.manager.executor.execute(new ConnectSuccessNotifier(this.manager));
        } else {
            // A failed setup leaves the connected flag as it was; only a disconnect clears it.
            GooglePayUtils.log("checkBillingClient onBillingSetupFinished: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
            this.manager.executor.execute(new ConnectFailNotifier(this.manager));
        }
    }

}
