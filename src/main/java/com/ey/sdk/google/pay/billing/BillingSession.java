package com.ey.sdk.google.pay.billing;

/**
 * One query round: SUBS, then INAPP. The INAPP result ends it.
 */
public final class BillingSession {
    public final BillingState state;

    public BillingSession(BillingState state) {
        this.state = state;
    }

    public final void notifyInappQueryResult(boolean success) {
        BillingState.log(state, "query round finished, inapp success=" + success);
        // The SUBS step already succeeded, so the subscription status is reported as known.
        if (state.subsRequested && state.googlePay.getCallback() != null) {
            state.googlePay.getCallback().onQueryResult("sub", true);
        }
        state.queryActive = false;
    }
}
