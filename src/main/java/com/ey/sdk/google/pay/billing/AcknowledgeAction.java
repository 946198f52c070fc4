/*
 * Connects a pending purchase acknowledgement to the connection queue. Once a billing client is
 * connected, it sends the source's acknowledge parameters, and the listener gets the result. The
 * listener may then queue another attempt.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;

public final class AcknowledgeAction implements BillingClientAction {
    public final AcknowledgeListener source;
    public final AcknowledgeListener listener;

    public AcknowledgeAction(AcknowledgeListener source, AcknowledgeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final void onBillingConnected(BillingClient client) {
        try {
            client.acknowledgePurchase(this.source.params, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        // ignore error
    }
}
