/*
 * Hands the Play Billing answer to a SUBS purchases query, with its purchase list, to
 * SubsPurchaseResultTask on the single billing thread, so the result is handled in order with
 * every other billing step.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Moves the SUBS purchases answer onto the billing thread.
 */
public final class SubsPurchasesListener implements PurchasesResponseListener {
    /**
     * The SUBS step that issued the query; the result task reaches it through this listener.
     */
    public final SubsQueryTask task;

    public SubsPurchasesListener(SubsQueryTask task) {
        this.task = task;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        BackgroundTaskRunner.instance.executor.execute(new SubsPurchaseResultTask(this, billingResult, purchases));
    }
}
