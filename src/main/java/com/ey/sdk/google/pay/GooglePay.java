/*
 * Drives Google Play purchases from request to report. pay loads the product's details and hands
 * them, with the order, to ProductInfoHandler. onPurchasesUpdated passes each purchased item to
 * handlePurchase, which sends it to the verify server when one is configured, or else straight to
 * consume or acknowledge. reportPayResult then calls the game's listener. queryPurchases restores
 * purchases left unfinished, and queryProducts fills the ProductRegistry cache that typeOf,
 * handlePurchase and getProductInfo read. State lives in singletons (BillingState,
 * ProductRegistry, BackgroundTaskRunner, GoogleLoginManager) that init fills, so init must run
 * before any other call.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.billing.AcknowledgeListener;
import com.ey.sdk.google.pay.billing.BackgroundTaskRunner;
import com.ey.sdk.google.pay.billing.BillingActionRunnable;
import com.ey.sdk.google.pay.billing.BillingClientAction;
import com.ey.sdk.google.pay.billing.BillingSession;
import com.ey.sdk.google.pay.billing.BillingState;
import com.ey.sdk.google.pay.billing.ConsumeListener;
import com.ey.sdk.google.pay.billing.GoogleLoginManager;
import com.ey.sdk.google.pay.billing.GooglePayUtils;
import com.ey.sdk.google.pay.billing.InappVerifyCallback;
import com.ey.sdk.google.pay.billing.InappVerifyListener;
import com.ey.sdk.google.pay.billing.OneTimePurchaseHandler;
import com.ey.sdk.google.pay.billing.ProductInfoHandler;
import com.ey.sdk.google.pay.billing.ProductInfoListener;
import com.ey.sdk.google.pay.billing.ProductItem;
import com.ey.sdk.google.pay.billing.ProductRegistry;
import com.ey.sdk.google.pay.billing.SubsQueryHandler;
import com.ey.sdk.google.pay.billing.SubsQuerySession;
import com.ey.sdk.google.pay.billing.SubsQueryTask;
import com.ey.sdk.google.pay.billing.SubsVerifyCallback;
import com.ey.sdk.google.pay.billing.SubsVerifyListener;
import com.ey.sdk.google.pay.billing.SubscriptionPurchaseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Google Play billing and sign-in. Every billing step runs on BackgroundTaskRunner's thread; results
 * reach the game through the IEasyListener given to init.
 */
public class GooglePay implements PurchasesUpdatedListener {
    /**
     * The purchase-check server at the verifyUrl setting. It answers {"code":"200","data":{…}} with
     * the Play purchase fields (purchaseState, or paymentState and expiryTimeMillis).
     */
    public interface VerifyApi {
        /**
         * Both paths are relative to the verifyUrl base. The body is the map built in
         * handlePurchase (packageName, productId, purchaseToken, cpOrderId), which the Gson
         * converter sends as JSON.
         */
        @POST("verify/inapp")
        Call<Map> verifyInapp(@Body Map<String, String> purchase);

        @POST("verify/subs")
        Call<Map> verifySubs(@Body Map<String, String> purchase);
    }

    /**
     * handleInappPurchase reads it to call GooglePayUtils.markTokenPurchased.
     */
    public Activity activity;
    /**
     * The order currently being paid, if any. volatile makes a write on one thread visible to
     * callbacks running on another. handlePurchase reuses it only when the product matches, and
     * reportPayResult clears it once that same object is reported.
     */
    public volatile EasyOrder payingOrder;
    /**
     * Taken from the needVerify setting; false when the setting is absent.
     */
    public boolean needVerify;
    private IEasyListener callback;
    private VerifyApi verifyApi;

    public static void log(GooglePay pay, String msg) {
        GooglePayUtils.log(msg);
    }

    public IEasyListener getCallback() {
        return callback;
    }

    public void init(Activity activity, JSONObject settings, IEasyListener listener) {
        this.activity = activity;
        this.callback = listener;
        BillingState state = BillingState.instance;
        state.googlePay = this;
        // Created once and kept across init calls, so a repeated init reuses the same scheduler.
        if (state.scheduler == null) {
            state.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        needVerify = settings.optBoolean("needVerify");
        // Cleared first, so a repeated init replaces the list instead of adding duplicate entries.
        ProductRegistry.instance.products.clear();
        JSONArray products = settings.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject item = products.optJSONObject(i);
            // type defaults to "inapp": {"productId":"coins"} becomes ProductItem("coins",
            // "inapp"), and a missing productId becomes "".
            ProductRegistry.instance.products.add(new ProductItem(item.optString("productId"), item.optString("type", BillingClient.ProductType.INAPP)));
        }
        String verifyUrl = settings.optString("verifyUrl");
        // An empty or missing verifyUrl leaves verifyApi null, and handlePurchase then skips the
        // server check. Retrofit rejects a base URL whose path does not end in "/", so such a
        // value throws here.
        verifyApi = TextUtils.isEmpty(verifyUrl) ? null : new Retrofit.Builder().baseUrl(verifyUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(VerifyApi.class);
        GoogleLoginManager.instance.init(activity, this, settings);
    }

    public void login() {
        GoogleLoginManager.instance.noMatchedCredential = false;
        GoogleLoginManager.instance.signIn(true);
    }

    private static void run(BillingClientAction action) {
        BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
        // Wraps the action together with the runner and queues it on the runner's executor; the
        // action then receives either a connected client or the connect failure.
        manager.executor.execute(new BillingActionRunnable(manager, action));
    }

    private static String typeOf(String productId) {
        // Lookup order is: loaded ProductDetails, then configured products, then known purchased
        // subscriptions, else "inapp". For example, an id missing from both lists but present in
        // purchasedSubs gives "subs".
        ProductDetails details = ProductRegistry.instance.productDetails.get(productId);
        if (details != null) return details.getProductType();
        for (ProductItem item : ProductRegistry.instance.products) {
            if (item.productId.equals(productId)) return item.type;
        }
        return BillingState.instance.purchasedSubs.contains(productId) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    public void pay(EasyOrder order) {
        log(this, "pay " + order.getProductID());
        // The product's details are loaded again on every pay, and ProductInfoHandler receives the
        // query outcome together with the order.
        queryProductDetails(Collections.singletonList(new ProductItem(order.getProductID(), typeOf(order.getProductID()))),
                new ProductInfoHandler(this, order));
    }

    public void queryProducts() {
        // The result is always reported under the flag "inapp", even when the list includes
        // subscriptions, and isSuccess is false if any type's query failed.
        queryProductDetails(ProductRegistry.instance.products, isSuccess -> {
            if (callback != null) callback.onQueryResult("inapp", isSuccess);
        });
    }

    /**
     * Fetches ProductDetails into ProductRegistry, one query a product type (Play takes no mixed
     * types), and tells the listener once every query has answered.
     */
    private void queryProductDetails(List<ProductItem> items, ProductInfoListener listener) {
        run(new BillingClientAction() {
            @Override
            public void onBillingConnected(BillingClient client) {
                // Grouping by type: three "inapp" items and one "subs" item give two queries.
                Map<String, List<QueryProductDetailsParams.Product>> byType = new HashMap<>();
                for (ProductItem item : items) {
                    byType.computeIfAbsent(item.type, type -> new ArrayList<>()).add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(item.productId).setProductType(item.type).build());
                }
                // An empty product list still answers the listener, with false.
                if (byType.isEmpty()) {
                    listener.onProductInfo(false);
                    return;
                }
                // left counts the queries not yet answered, and whichever answers last reports; ok
                // is an array so the lambdas can change it. With "inapp" OK and "subs" failing,
                // false is reported after the second answer.
                AtomicInteger left = new AtomicInteger(byType.size());
                boolean[] ok = {true};
                for (List<QueryProductDetailsParams.Product> products : byType.values()) {
                    client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, details) -> {
                        log(GooglePay.this, "queryProductDetails: responseCode=" + result.getResponseCode() + " ,debugMessage=" + result.getDebugMessage());
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails detail : details.getProductDetailsList()) {
                                // Details are cached by product id and replace any earlier entry
                                // for that id.
                                ProductRegistry.instance.productDetails.put(detail.getProductId(), detail);
                            }
                        } else {
                            ok[0] = false;
                        }
                        if (left.decrementAndGet() == 0) listener.onProductInfo(ok[0]);
                    });
                }
            }

            @Override
            public void onBillingConnectFailed() {
                // A failed connection also answers the listener, with false.
                listener.onProductInfo(false);
            }
        });
    }

    /**
     * The subscription status asked for by the game: reported as "sub" when the round ends.
     */
    public void querySubStatus() {
        // Set before queryPurchases, so the flag is in place even when a round is already running
        // and this call is dropped.
        BillingState.instance.subsRequested = true;
        queryPurchases();
    }

    /**
     * One query round (SUBS, then INAPP 4 s later) that restores unfinished purchases. A round
     * that is already running is not started again.
     */
    public void queryPurchases() {
        BillingState state = BillingState.instance;
        // While queryActive is true, every further call returns at once without starting a round.
        if (state.queryActive) return;
        state.queryActive = true;
        run(new SubsQueryTask(new SubsQuerySession(state, new SubsQueryHandler(new BillingSession(state)))));
    }

    public String getAllSubInfo() {
        // The product status that handleSubsPurchase records through putProductStatus, returned as
        // text.
        return BillingState.instance.productStatus.toString();
    }

    public String getProductInfo() {
        JSONArray array = new JSONArray();
        try {
            // One entry for each cached ProductDetails, in the map's iteration order.
            for (ProductDetails details : ProductRegistry.instance.productDetails.values()) {
                JSONObject item = new JSONObject().put("productId", details.getProductId()).put("title", details.getTitle());
                ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
                if (oneTime != null) {
                    // priceAmountMicros is the price times 1,000,000, so 0.99 becomes 990000.
                    item.put("price", oneTime.getFormattedPrice()).put("priceAmountMicros", oneTime.getPriceAmountMicros())
                            .put("currency", oneTime.getPriceCurrencyCode());
                } else if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                    // A subscription uses the first pricing phase of its first offer.
                    ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                    item.put("price", phase.getFormattedPrice()).put("priceAmountMicros", phase.getPriceAmountMicros())
                            .put("currency", phase.getPriceCurrencyCode());
                }
                array.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    public void endConnection() {
        BackgroundTaskRunner manager = BackgroundTaskRunner.instance;
        if (manager.billingClient != null) manager.billingClient.endConnection();
        // An ended client can't connect again: the next action builds a new one.
        manager.billingClient = null;
        manager.connected = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        log(this, "onPurchasesUpdated: responseCode=" + result.getResponseCode() + " ,debugMessage=" + result.getDebugMessage());
        // An OK result with a list handles each purchase. Any other outcome, cancellation
        // included, fails the paying order with the response code as text: USER_CANCELED gives
        // code "1". When there is no paying order, nothing is reported.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (payingOrder != null) {
            notifyPayFailed(payingOrder, "" + result.getResponseCode(), result.getDebugMessage());
        }
    }

    /**
     * A purchased product goes to the server check when verifyUrl is set, else straight to
     * consume (INAPP) or acknowledge (SUBS). Pending purchases wait for a later update.
     */
    public void handlePurchase(Purchase purchase) {
        // Pending purchases stop here and are left for a later update or purchase query.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            log(this, "handlePurchase: not purchased yet, state=" + purchase.getPurchaseState());
            return;
        }
        // Only the first product id of the purchase is used for matching the order, choosing the
        // type and building the verify body.
        String productId = purchase.getProducts().get(0);
        EasyOrder order = payingOrder;
        if (order == null || !productId.equals(order.getProductID())) {
            order = new EasyOrder();
            order.setProductID(productId);
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            order.setCpOrderID(ids != null ? ids.getObfuscatedAccountId() : null);
        }
        order.setToken(purchase.getPurchaseToken());
        ProductDetails details = ProductRegistry.instance.productDetails.get(productId);
        // The body is what VerifyApi posts; cpOrderId may be null.
        Map<String, String> body = new HashMap<>();
        body.put("packageName", purchase.getPackageName());
        body.put("productId", productId);
        body.put("purchaseToken", purchase.getPurchaseToken());
        body.put("cpOrderId", order.getCpOrderID());
        if (BillingClient.ProductType.SUBS.equals(typeOf(productId))) {
            // Without cached details or offers, offer is null and the handlers report price 0 with
            // a null currency.
            ProductDetails.SubscriptionOfferDetails offer = details == null || details.getSubscriptionOfferDetails() == null
                    || details.getSubscriptionOfferDetails().isEmpty() ? null : details.getSubscriptionOfferDetails().get(0);
            if (verifyApi != null) {
                // With a verify server, the purchase goes through the server check before being
                // handled; without one, it is handled on the billing thread at once.
                verifyApi.verifySubs(body).enqueue(new SubsVerifyCallback(new SubsVerifyListener(this, purchase, order, offer)));
            } else {
                run(new SubscriptionPurchaseHandler(this, purchase, order, offer));
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails offer = details == null ? null : details.getOneTimePurchaseOfferDetails();
            if (verifyApi != null) {
                verifyApi.verifyInapp(body).enqueue(new InappVerifyCallback(new InappVerifyListener(this, purchase, order, offer)));
            } else {
                run(new OneTimePurchaseHandler(this, purchase, order, offer));
            }
        }
    }

    public static void handleInappPurchase(GooglePay pay, BillingClient client, Purchase purchase, EasyOrder order,
                                           ProductDetails.OneTimePurchaseOfferDetails offerDetails) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Consumption is asynchronous: its result goes to ConsumeListener, while success is
        // reported straight away without waiting for it.
        client.consumeAsync(params, new ConsumeListener(purchase, params));
        // Records the purchase token through GooglePayUtils.
        GooglePayUtils.markTokenPurchased(pay.activity, purchase.getPurchaseToken());
        // Amount and currency come from the one-time offer; without cached details they are 0 and
        // null.
        pay.reportPayResult(order, true, offerDetails == null ? 0L : offerDetails.getPriceAmountMicros(),
                offerDetails == null ? null : offerDetails.getPriceCurrencyCode());
    }

    /**
     * Acknowledges a new subscription and reports it paid; one that is already acknowledged only
     * refreshes its product status.
     */
    public static void handleSubsPurchase(GooglePay pay, BillingClient client, Purchase purchase, EasyOrder order,
                                          long expireTime, ProductDetails.SubscriptionOfferDetails offerDetails) {
        // A subscription that is already acknowledged, for example one found again by a purchase
        // query, skips both acknowledgement and the pay report.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            client.acknowledgePurchase(params, new AcknowledgeListener(purchase, params));
            // The reported price is the first pricing phase of the offer, or 0 with a null
            // currency when there is no offer.
            ProductDetails.PricingPhase phase = offerDetails == null ? null : offerDetails.getPricingPhases().getPricingPhaseList().get(0);
            pay.reportPayResult(order, true, phase == null ? 0L : phase.getPriceAmountMicros(), phase == null ? null : phase.getPriceCurrencyCode());
        }
        for (String productId : purchase.getProducts()) {
            // Every product in the purchase gets a status. It counts as active when expireTime is
            // 0 or later than now, so an expireTime 1000 ms in the past gives false.
            BillingState.instance.putProductStatus(productId, expireTime, expireTime == 0L || expireTime > System.currentTimeMillis());
        }
    }

    public void reportPayResult(EasyOrder order, boolean isSuccess, long amountMicros, String currency) {
        log(this, "pay result " + order.getProductID() + " success=" + isSuccess + " amountMicros=" + amountMicros + " currency=" + currency);
        order.setState(isSuccess);
        // Cleared only when this exact object is the paying order, so reporting a restored
        // purchase leaves a pay that is still in progress untouched.
        if (order == payingOrder) payingOrder = null;
        // Without a listener, the order still records its state and payingOrder is still cleared.
        if (callback == null) return;
        if (isSuccess) {
            callback.onPaySuccess(order);
        } else {
            callback.onPayFailed(order);
        }
    }

    public void notifyPayFailed(EasyOrder order, String code, String msg) {
        // Code and message are stored on the order before the report, so onPayFailed receives
        // them.
        order.setCode(code);
        order.setMsg(msg);
        reportPayResult(order, false, 0L, null);
    }
}
