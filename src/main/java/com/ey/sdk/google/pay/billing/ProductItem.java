package com.ey.sdk.google.pay.billing;

/**
 * One configured product: its id and its type, "inapp" or "subs".
 */
public final class ProductItem {
    public final String productId;
    public final String type;

    public ProductItem(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }
}
