package com.ey.sdk.google.pay.billing;

/**
 * The SUBS step of one query round.
 */
public final class SubsQuerySession {
    public final BillingState state;
    public final SubsQueryHandler handler;

    public SubsQuerySession(BillingState state, SubsQueryHandler handler) {
        this.state = state;
        this.handler = handler;
    }
}
