/*
 * Handles the subscription purchase query result. On success it replaces the set of purchased
 * subscription IDs with the ones from this query and passes each purchase to GooglePay. It then
 * tells the subscription query handler whether the query succeeded.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class SubsPurchaseResultTask implements Runnable {
    public final SubsPurchasesListener holder;
    public final BillingResult billingResult;
    public final List<Purchase> purchases;

    public SubsPurchaseResultTask(SubsPurchasesListener holder, BillingResult billingResult, List<Purchase> purchases) {
        this.holder = holder;
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingState.log(holder.task.session.state, "querySUBS: responseCode=OK，list.size()=" + purchases.size());
            // An empty list clears the set and still counts as success.
            holder.task.session.state.purchasedSubs.clear();
            for (Purchase purchase : purchases) {
                // Unlike the in-app task, every product ID is recorded, with no product registry
                // check.
                holder.task.session.state.purchasedSubs.addAll(purchase.getProducts());
                holder.task.session.state.googlePay.handlePurchase(purchase);
            }
            SubsQueryHandler handler = holder.task.session.handler;
            // With no handler, the result is only logged.
            if (handler != null) {
                handler.notifySubsQueryResult(true);
            }
        } else {
            BillingState.log(holder.task.session.state, "querySUBS: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
            SubsQueryHandler handler = holder.task.session.handler;
            if (handler != null) {
                handler.notifySubsQueryResult(false);
            }
        }
    }
}
