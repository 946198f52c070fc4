/*
 * Runs on the runner's executor after a failed or lost connection. It calls each parked action's
 * failure handler, then empties the list so no action is failed twice.
 */
package com.ey.sdk.google.pay.billing;

// 连接失败，给工作列表中的所有操作发送失败消息
public final class ConnectFailNotifier implements Runnable {
    public final BackgroundTaskRunner manager;

    public ConnectFailNotifier(BackgroundTaskRunner manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            for (BillingClientAction action : this.manager.pendingActions) {
                action.onBillingConnectFailed();
            }
            this.manager.pendingActions.clear();
        } catch (Exception e) {
            e.printStackTrace();
            GooglePayUtils.log("onConnectFailed 异常。" + e);
        }
    }
}
