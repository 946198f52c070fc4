package com.ey.sdk.google.pay.billing;

/**
 * The INAPP step of one query round.
 */
public final class InappQuerySession {
    public final BillingState state;
    public final BillingSession billingSession;

    public InappQuerySession(BillingState state, BillingSession billingSession) {
        this.state = state;
        this.billingSession = billingSession;
    }
}
