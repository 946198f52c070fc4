package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;

/**
 * A step that needs a connected BillingClient. BackgroundTaskRunner runs it at once when connected,
 * or parks it until the connection result arrives.
 */
public interface BillingClientAction {
    void onBillingConnected(BillingClient client);

    void onBillingConnectFailed();
}
