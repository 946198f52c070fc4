/*
 * Reacts to a finished subscription query. On success it schedules RetrySubsQueryTask on the
 * shared scheduler four seconds later. On failure it reports a failed "sub" query, but only when
 * subscriptions were requested and a callback is set, and it always clears the active-query flag.
 */
package com.ey.sdk.google.pay.billing;

import java.util.concurrent.TimeUnit;

public final class SubsQueryHandler {
    public final BillingSession mBillingSession;

    public SubsQueryHandler(BillingSession billingSession) {
        this.mBillingSession = billingSession;
    }

    public final void notifySubsQueryResult(boolean success) {
        if (success) {
            mBillingSession.state.scheduler.schedule(new RetrySubsQueryTask(this), 4L, TimeUnit.SECONDS);
        } else {
            BillingState state = mBillingSession.state;
            if (state.googlePay.getCallback() != null && state.subsRequested) {
                GooglePayUtils.log("onQueryResultForSubsState=false");
                state.googlePay.getCallback().onQueryResult("sub", false);
            }
            state.queryActive = false;
        }
    }

}
