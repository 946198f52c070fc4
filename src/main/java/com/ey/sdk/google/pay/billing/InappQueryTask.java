/*
 * A queued billing action that asks the connected client for owned in-app purchases;
 * InappPurchasesListener receives the answer. If building or sending the query throws, or the
 * connection fails, it reports false to the billing session, if there is one.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

public final class InappQueryTask implements BillingClientAction {
    public final InappQuerySession session;

    public InappQueryTask(InappQuerySession session) {
        this.session = session;
    }

    @Override
    public final void onBillingConnected(BillingClient client) {
        try {
            // 在本地 Cache 中查询已完成的交易
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            BillingState.log(session.state, "queryPurchasesAsync inapp");
            client.queryPurchasesAsync(params, new InappPurchasesListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            BillingSession billingSession = this.session.billingSession;
            if (billingSession != null) {
                billingSession.notifyInappQueryResult(false);
            }
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        // No query is made after a failed connection, so this is the only result the session gets
        // from this task.
        BillingState.log(session.state, "queryINAPP onConnectFailed");
        BillingSession billingSession = this.session.billingSession;
        if (billingSession != null) {
            billingSession.notifyInappQueryResult(false);
        }
    }
}
