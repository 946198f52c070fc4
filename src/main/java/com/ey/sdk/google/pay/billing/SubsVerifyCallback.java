/*
 * Retrofit callback for server verification of a subscription. It gives the listener a payment
 * state and an expiry time in milliseconds, or (-1, 0) on any failure.
 */
package com.ey.sdk.google.pay.billing;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SubsVerifyCallback implements Callback {
    public final SubsVerifyListener listener;
    public int retryCount;

    public SubsVerifyCallback(SubsVerifyListener listener) {
        this.listener = listener;
        this.retryCount = 0;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        GooglePayUtils.log("verifySUBS onFailure=" + t);
        t.printStackTrace();
        // Counts the same way as the in-app callback. Failures at counts 0 and 1 retry on a clone,
        // because a Retrofit Call runs only once, and the third failure reports (-1, 0).
        if (this.retryCount++ > 1) {
            this.listener.onVerifyResult(-1, 0);
        } else {
            call.clone().enqueue(this);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            Map result = (Map) response.body();
            GooglePayUtils.log("verifySUBS onResponse=" + result);
            String code = null;
            Map data = null;
            if (result != null) {
                code = (String) result.get("code");
                data = (Map) result.get("data");
            }
            // Requires a successful HTTP status, the string code "200" and a map data; anything
            // else gives (-1, 0).
            if (!response.isSuccessful() || code == null || !code.equals("200") || data == null) {
                GooglePayUtils.log("verifySUBS onResponse failed: " + response.message());
                this.listener.onVerifyResult(-1, 0);
            } else {
                Double paymentState = (Double) data.get("paymentState");
                // For example, data {"paymentState": 1.0, "expiryTimeMillis": 12345.0} gives (1,
                // 12345). A missing paymentState gives -1 but keeps any expiry, and a missing
                // expiry gives 0.
                int state = paymentState != null ? paymentState.intValue():-1;
                Double acknowledgementState = (Double) data.get("acknowledgementState");
                Double expiryTimeMillis = (Double) data.get("expiryTimeMillis");
                long time = expiryTimeMillis != null ? expiryTimeMillis.longValue() : 0L;
                this.listener.onVerifyResult(state, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onVerifyResult(-1, 0);
        }
    }
}
