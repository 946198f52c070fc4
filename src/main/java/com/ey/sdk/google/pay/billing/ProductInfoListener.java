/*
 * Callback told whether a product information request succeeded.
 */
package com.ey.sdk.google.pay.billing;

public interface ProductInfoListener {
    void onProductInfo(boolean isSuccess);
}
