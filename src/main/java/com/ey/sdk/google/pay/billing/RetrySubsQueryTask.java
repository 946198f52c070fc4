package com.ey.sdk.google.pay.billing;

/**
 * Runs 4 seconds after a good SUBS query: the INAPP query of the same round.
 */
public final class RetrySubsQueryTask implements Runnable {
    public final SubsQueryHandler handler;

    public RetrySubsQueryTask(SubsQueryHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        BillingSession session = handler.mBillingSession;
        BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
        InappQueryTask task = new InappQueryTask(new InappQuerySession(session.state, session));
        manager.executor.execute(new BillingActionRunnable(manager, task));
    }
}
