/*
 * Once a billing connection is ready, looks up cached product details for the order's product id
 * and builds launch parameters carrying the cp order id as account id. The profile id is that same
 * id unless the offer token matches a one-time purchase option or a subscription base plan, whose
 * id then replaces it. The launch itself is handed to LaunchBillingFlowTask on the activity's UI
 * thread. A missing product, any thrown exception and a failed connection all end in
 * notifyPayFailed for this order.
 */
package com.ey.sdk.google.pay.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the billing flow for a product purchase
 * 启动产品购买的计费流程
 */
public final class BillingFlowStarter implements BillingClientAction {
    public final EasyOrder order;
    public final GooglePay googlePay;

    public BillingFlowStarter(GooglePay googlePay, EasyOrder order) {
        this.googlePay = googlePay;
        this.order = order;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        GooglePay.log(googlePay, "Activate the payment interface");
        // Launch billing flow for the product
        // 为产品启动计费流程
        try {
            // Relies on ProductRegistry already holding this product; ProductInfoHandler only
            // schedules this class after a successful product info lookup, otherwise this branch
            // fails with "Unable to obtain Google product details".
            ProductDetails productDetails = ProductRegistry.instance.productDetails.get(order.getProductID());
            if (productDetails != null) {
                String offerToken = GooglePayUtils.getOfferToken(productDetails, order);
                // Default profile id; it is overwritten below only when the offer token matches a
                // listed offer, so an order with no token keeps its cp order id here.
                String profileId = order.getCpOrderID();

                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    String offerID = null;
                    if (!TextUtils.isEmpty(offerToken)) {
                        List<ProductDetails.OneTimePurchaseOfferDetails> oneTimeOfferDetails = productDetails.getOneTimePurchaseOfferDetailsList();
                        if (oneTimeOfferDetails != null) {
                            for (ProductDetails.OneTimePurchaseOfferDetails details : oneTimeOfferDetails) {
                                // First offer with a non-empty token equal to the chosen one wins;
                                // e.g. a match whose purchase option id is "opt1" makes the
                                // profile id "opt1".
                                if (!TextUtils.isEmpty(details.getOfferToken()) && details.getOfferToken().equals(offerToken)) {
                                    offerID = details.getPurchaseOptionId();
                                    break;
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(offerID)) {
                        profileId = offerID;
                    }
                } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    String basePlanID = null;
                    if (!TextUtils.isEmpty(offerToken)) {
                        List<ProductDetails.SubscriptionOfferDetails> subsOfferDetails = productDetails.getSubscriptionOfferDetails();
                        if (subsOfferDetails != null) {
                            for (ProductDetails.SubscriptionOfferDetails offerDetails : subsOfferDetails) {
                                // Same matching for subscriptions, but the base plan id becomes
                                // the profile id instead.
                                if (offerDetails.getOfferToken().equals(offerToken)) {
                                    basePlanID = offerDetails.getBasePlanId();
                                    break;
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(basePlanID)) {
                        profileId = basePlanID;
                    }
                }
                final BillingFlowParams.ProductDetailsParams.Builder productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                // Only a null token is skipped here; the emptiness checks above affect just the
                // profile id choice.
                if (offerToken != null)
                    productDetailsParams.setOfferToken(offerToken);
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsList = new ArrayList<>();
                productDetailsList.add(productDetailsParams.build());
                GooglePay.log(googlePay, "ObfuscatedAccountId=" + order.getCpOrderID());
                GooglePay.log(googlePay, "ObfuscatedProfileId=" + profileId);
                // Exactly one product per launch, and the offer is always flagged as personalized.
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsList)
                        .setIsOfferPersonalized(true)
                        .setObfuscatedAccountId(order.getCpOrderID())
                        .setObfuscatedProfileId(profileId)
                        .build();
                // launchBillingFlow needs the activity on the UI thread, so the launch runs there
                // rather than on the background thread running this method.
                googlePay.activity.runOnUiThread(new LaunchBillingFlowTask(this, billingClient, billingFlowParams));
            } else {
                GooglePay.log(googlePay, "Unable to obtain Google product details");
                googlePay.notifyPayFailed(order, null, "Unable to obtain Google product details");
            }
        } catch (Exception e) {
            // Failures here carry no response code, only the exception message.
            e.printStackTrace();
            googlePay.notifyPayFailed(order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        // Connection failure ends the payment at once; no retry happens here.
        googlePay.notifyPayFailed(order, null, "Failed to link to Google Store");
    }
}
