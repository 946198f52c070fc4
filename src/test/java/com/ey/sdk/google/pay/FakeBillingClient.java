/*
 * Test double for BillingClient that BillingTest installs in the runner. Each call answers at once
 * on the calling thread with a BillingResult whose code the test sets in a public field, and
 * counters and lists record what the code under test asked for. Connection is never really made:
 * startConnection only keeps the listener so a test can call its setup and disconnect callbacks
 * itself.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;

import com.android.billingclient.api.*;

import java.util.*;

/** The fake Play billing service: records calls and answers with what the test set. */
public class FakeBillingClient extends BillingClient {
    /**
     * The int codes start at 0 (OK), so queries, consumes and acks succeed unless a test sets
     * them; state starts CONNECTED.
     */
    public int state = ConnectionState.CONNECTED, queryCode, consumeCode, ackCode, consumes, acks;
    public final List<ProductDetails> details = new ArrayList<>();
    /**
     * Keyed by product type; a type with no entry answers with an empty list.
     */
    public final Map<String, List<Purchase>> owned = new HashMap<>();
    public final List<String> purchaseQueries = new ArrayList<>();
    public final List<BillingFlowParams> launched = new ArrayList<>();
    /**
     * Listener from the most recent startConnection, null until one is made.
     */
    public BillingClientStateListener connecting;

    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    @Override public int getConnectionState() { return state; }
    @Override public boolean isReady() { return state == ConnectionState.CONNECTED; }
    @Override public void startConnection(BillingClientStateListener l) { connecting = l; }
    @Override public void endConnection() { }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails d : details) if (d.getProductType().equals(p.zzb())) found.add(d);
        // Results come back with an empty second list whatever was asked.
        l.onProductDetailsResponse(result(queryCode), QueryProductDetailsResult.create(found, new ArrayList<>()));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
        // Records the type of each purchase query, in call order.
        purchaseQueries.add(p.zza());
        l.onQueryPurchasesResponse(result(queryCode), owned.getOrDefault(p.zza(), new ArrayList<>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
        // No purchase screen exists; purchase results only arrive when a test calls
        // onPurchasesUpdated itself.
        launched.add(p);
        return result(0);
    }

    @Override
    public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
        consumes++;
        // The listener runs before consumeAsync returns, so retries caused by a failure also run
        // inside this call.
        l.onConsumeResponse(result(consumeCode), p.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
        acks++;
        l.onAcknowledgePurchaseResponse(result(ackCode));
    }

    /**
     * The remaining members are not used by these tests and return null or do nothing.
     */
    @Override public BillingResult isFeatureSupported(String f) { return null; }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return null; }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return null; }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
}
