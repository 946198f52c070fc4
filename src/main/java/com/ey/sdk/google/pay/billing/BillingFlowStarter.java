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

    public BillingFlowStarter(GooglePay pay, EasyOrder realOrder) {
        this.googlePay = pay;
        this.order = realOrder;
    }

    @Override
    public final void onBillingConnected(BillingClient billingClient) {
        GooglePay.log(googlePay, "Activate the payment interface");
        // Launch billing flow for the product
        // 为产品启动计费流程
        try {
            ProductDetails productDetails = (ProductDetails) ProductRegistry.instance.productDetails.get(order.getProductID());
            if (productDetails != null) {
                String str = GooglePayUtils.getOfferToken2(productDetails, order);
                String object1 = order.getCpOrderID();

                if (productDetails.getProductType().equals("inapp")) {
                    String offerID = null;
                    if (!TextUtils.isEmpty(str)) {
                        List<ProductDetails.OneTimePurchaseOfferDetails> oneTimeOfferDetails = productDetails.getOneTimePurchaseOfferDetailsList();
                        if (oneTimeOfferDetails != null) {
                            for (ProductDetails.OneTimePurchaseOfferDetails details : oneTimeOfferDetails) {
                                if (!TextUtils.isEmpty(details.getOfferToken()) && details.getOfferToken().equals(str)) {
                                    offerID = details.getPurchaseOptionId();
                                    break;
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(offerID)) {
                        object1 = offerID;
                    }
                } else if (productDetails.getProductType().equals("subs")) {
                    String basePlanID = null;
                    if (!TextUtils.isEmpty(str)) {
                        List<ProductDetails.SubscriptionOfferDetails> subsOfferDetails = productDetails.getSubscriptionOfferDetails();
                        if (subsOfferDetails != null) {
                            for (ProductDetails.SubscriptionOfferDetails offerDetails : subsOfferDetails) {
                                if (offerDetails.getOfferToken().equals(str)) {
                                    basePlanID = offerDetails.getBasePlanId();
                                    break;
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(basePlanID)) {
                        object1 = basePlanID;
                    }
                }
                final BillingFlowParams.ProductDetailsParams.Builder productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                if (str != null)
                    productDetailsParams.setOfferToken(str);
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsList = new ArrayList<>();
                productDetailsList.add(productDetailsParams.build());
                GooglePay.log(googlePay, "ObfuscatedAccountId=" + order.getCpOrderID());
                GooglePay.log(googlePay, "ObfuscatedProfileId=" + object1);
                final BillingFlowParams billingFlowsParam = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsList)
                        .setIsOfferPersonalized(true)
                        .setObfuscatedAccountId(order.getCpOrderID())
                        .setObfuscatedProfileId(object1)
                        .build();
                googlePay.activity.runOnUiThread(new LaunchBillingFlowTask(this, billingClient, billingFlowsParam));
            } else {
                GooglePay.log(googlePay, "Unable to obtain Google product details");
                googlePay.notifyPayFailed(order, null, "Unable to obtain Google product details");
            }
        } catch (Exception e) {
            e.printStackTrace();
            googlePay.notifyPayFailed(order, null, e.getMessage());
        }
    }

    @Override
    public final void onBillingConnectFailed() {
        googlePay.notifyPayFailed(order, null, "Failed to link to Google Store");
    }
}
