/*
 * Singleton holding the state shared by the purchase query tasks. It tracks whether a query is
 * active, the scheduler for delayed follow-ups, the product IDs the latest in-app and subscription
 * queries found, and a JSON status object per product ID.
 */
package com.ey.sdk.google.pay.billing;

import com.ey.sdk.google.pay.GooglePay;

import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class BillingState {
    public static final BillingState instance = new BillingState();

    public boolean queryActive;
    public ScheduledExecutorService scheduler;

    public boolean subsRequested = false;

    // 保存最新的商品（一次性和订阅）的状态
    public final JSONObject productStatus = new JSONObject();
    // Product IDs that were purchased before:
    public final HashSet<String> purchasedInapp = new HashSet<>();
    public final HashSet<String> purchasedSubs = new HashSet<>();
    public GooglePay googlePay;

    /**
     * The state argument is unused; the message goes straight to the shared logger.
     */
    public static void log(BillingState state, String msg) {
        GooglePayUtils.log(msg);
    }

    /**
     * Stores a new object under the product ID and replaces any earlier entry. For example, ("a",
     * 0, false) stores {"productId":"a","expireTime":0,"expireVaild":false}, with the key spelled
     * exactly as here.
     */
    public final void putProductStatus(String productId, long expireTime, boolean expireVaild) {
        try {
            JSONObject status = new JSONObject();
            status.putOpt("productId", productId);
            status.putOpt("expireTime", expireTime);
            status.putOpt("expireVaild", expireVaild);
            this.productStatus.put(productId, status);
            GooglePayUtils.log("building product status=" + status);
        } catch (Exception e) {
            e.printStackTrace();
            GooglePayUtils.log("Failed to serialize product status info.");
        }
    }

}
