package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The configured products (from the settings) and the ProductDetails fetched for them, by
 * productId.
 */
public final class ProductRegistry {
    public static final ProductRegistry instance = new ProductRegistry();

    public final ArrayList<ProductItem> products = new ArrayList<>();
    public final HashMap<String, ProductDetails> productDetails = new HashMap<>();
}
