/*
 * Runs one billing action directly when a connected client exists. Otherwise it parks the action
 * in the runner's pending list, and the connection listener's notifiers later deliver success or
 * failure to it.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;

public final class BillingActionRunnable implements Runnable {
    public final BackgroundTaskRunner manager;
    public final BillingClientAction action;

    public BillingActionRunnable(BackgroundTaskRunner manager, BillingClientAction action) {
        this.manager = manager;
        this.action = action;
    }

    @Override
    public final void run() {
        try {
            BillingClient client = manager.billingClient;
            if (client != null && manager.connected) {
                action.onBillingConnected(client);
            } else {
                // 未连接时先加入等待列表
                manager.pendingActions.add(action);
                // The action is parked before any connection starts, so the notifier posted when
                // setup finishes still finds it. A connection already CONNECTING is left alone so
                // a second start is not issued.
                BillingClient current = manager.billingClient;
                if (current != null && current.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    GooglePayUtils.log("正在链接Google商店中。 ");
                } else {
                    manager.startConnection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
