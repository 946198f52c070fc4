package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton. Owns the BillingClient and the single thread that every billing step runs
 * on; actions that arrive before the connection is up wait in pendingActions.
 */
public final class BackgroundTaskRunner {
    public static final BackgroundTaskRunner instance = new BackgroundTaskRunner();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final HashSet<BillingClientAction> pendingActions = new HashSet<>();
    public volatile BillingClient billingClient;
    public volatile boolean connected;

    /**
     * Builds the client once, with GooglePay as the purchases listener, then starts connecting.
     */
    public final void startConnection() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(BillingState.instance.googlePay.activity)
                    .setListener(BillingState.instance.googlePay)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        GooglePayUtils.log("startConnection");
        billingClient.startConnection(new BillingConnectionListener(this));
    }
}
