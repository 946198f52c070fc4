/*
 * A queued billing action that asks the connected client for owned subscriptions;
 * SubsPurchasesListener receives the answer. If building or sending the query throws, or the
 * connection fails, it reports false to the subscription handler, if there is one.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

public final class SubsQueryTask implements BillingClientAction {
    public final SubsQuerySession session;

    public SubsQueryTask(SubsQuerySession session) {
        this.session = session;
    }

    @Override
    public final void onBillingConnected(BillingClient client) {
        try {
            // 在本地 Cache 中查询已完成的交易
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            BillingState.log(session.state, "querySUBS queryPurchasesAsync");
            client.queryPurchasesAsync(params, new SubsPurchasesListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            SubsQueryHandler handler = this.session.handler;
            if (handler != null) {
                handler.notifySubsQueryResult(false);
            }
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        // No query runs after a failed connection, so this is the task's only report.
        BillingState.log(session.state, "querySUBS onConnectFailed");
        SubsQueryHandler handler = this.session.handler;
        if (handler != null) {
            handler.notifySubsQueryResult(false);
        }
    }
}
