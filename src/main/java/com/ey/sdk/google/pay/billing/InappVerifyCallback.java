/*
 * Retrofit callback for server verification of an in-app purchase. A network failure is retried on
 * a clone of the call. A response is parsed from a map body and reduced to one int for the
 * listener: the purchase state, or -1 on any failure.
 */
package com.ey.sdk.google.pay.billing;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class InappVerifyCallback implements Callback {
    public final InappVerifyListener listener;
    public int retryCount;
    public InappVerifyCallback(InappVerifyListener listener) {
        this.listener = listener;
        this.retryCount = 0;
    }
    @Override
    public final void onFailure(Call call, Throwable t) {
        try {
            GooglePayUtils.log("verifyINAPP onFailure=" + t);
            t.printStackTrace();
            // retryCount 0 and 1 re-enqueue a clone, because a Retrofit Call runs only once. The
            // third failure reports -1, so there are at most three attempts.
            // Counted before the retry is enqueued, and the check sees only the earlier failures.
            if (this.retryCount++ > 1) {
                this.listener.onVerifyResult(-1);
            } else {
                call.clone().enqueue(this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            this.listener.onVerifyResult(-1);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            // The body is read as a map holding a string code and a map data. Numbers in data are
            // cast to Double, so a value of another type throws ClassCastException and the catch
            // reports -1.
            Map result = (Map) response.body();
            GooglePayUtils.log("verifyINAPP onResponse=" + result);
            String code = null;
            Map data = null;
            if (result != null) {
                code = (String) result.get("code");
                data = (Map) result.get("data");
            }
            // All four checks must pass. For example, an HTTP success whose body has code "500",
            // or has no data, reports -1.
            if (!response.isSuccessful() || code == null || !code.equals("200") || data == null) {
                GooglePayUtils.log("verifyINAPP onResponse is not successful: " + response.message());
                this.listener.onVerifyResult(-1);
            } else {
                Double purchaseState = (Double) data.get("purchaseState");
                // For data {"purchaseState": 0.0} the listener gets 0. A missing key gives -1, the
                // same value a failure gives.
                int state = purchaseState != null ? purchaseState.intValue() : -1;
                Double consumptionState = (Double) data.get("consumptionState");
                Double acknowledgementState = (Double) data.get("acknowledgementState");
                this.listener.onVerifyResult(state);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            this.listener.onVerifyResult(-1);
        }
    }
}
