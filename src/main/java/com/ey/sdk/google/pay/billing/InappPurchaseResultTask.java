/*
 * Handles the in-app purchase query result. On success it rebuilds the set of purchased in-app IDs
 * and passes every purchase to GooglePay for handling. It then tells the billing session whether
 * the query succeeded.
 */
package com.ey.sdk.google.pay.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class InappPurchaseResultTask implements Runnable {
    public final InappPurchasesListener holder;
    public final BillingResult billingResult;
    public final List<Purchase> purchases;

    public InappPurchaseResultTask(InappPurchasesListener holder, BillingResult billingResult, List<Purchase> purchases) {
        this.holder = holder;
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingState.log(holder.task.session.state, "queryINAPP: responseCode=OK list.size=" + purchases.size());
            // Cleared first so the set reflects only this query. An empty list leaves it empty and
            // still reports success.
            holder.task.session.state.purchasedInapp.clear();
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    // 只记录已配置的商品
                    ProductRegistry registry = ProductRegistry.instance;
                    // Only IDs listed in the product registry are recorded. For example, a
                    // purchase of "x" that the registry lacks is skipped here but still handled
                    // below, and an empty registry records nothing.
                    if (TextUtils.isEmpty(productId) || registry.products.isEmpty()) {
                        continue;
                    }
                    for (ProductItem product : registry.products) {
                        if (product.productId.equals(productId)) {
                            holder.task.session.state.purchasedInapp.add(productId);
                            break;
                        }
                    }
                }
                // Runs for every purchase, whether or not its IDs were recorded.
                holder.task.session.state.googlePay.handlePurchase(purchase);
            }
            BillingSession session = holder.task.session.billingSession;
            // With no session, the result is only logged.
            if (session != null) {
                session.notifyInappQueryResult(true);
            }
        } else {
            BillingState.log(holder.task.session.state, "queryINAPP: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
            BillingSession session = holder.task.session.billingSession;
            if (session != null) {
                session.notifyInappQueryResult(false);
            }
        }
    }

}
