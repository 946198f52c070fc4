/*
 * Connects a pending consume request to the connection queue. Once connected, it calls
 * consumeAsync with the source's parameters and reports to the listener. A connection failure is
 * dropped, which ends any retry chain.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;

public final class ConsumeAction implements BillingClientAction {
    public final ConsumeListener source;
    public final ConsumeListener listener;

    public ConsumeAction(ConsumeListener source, ConsumeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final void onBillingConnected(BillingClient client) {
        try {
            client.consumeAsync(this.source.params, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        // ignore error
    }
}
