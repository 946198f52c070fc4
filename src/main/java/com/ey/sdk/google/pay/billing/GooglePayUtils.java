/*
 * Static helpers for the Google Play side of the SDK. They open the store page, format times,
 * choose the offer token for a purchase, show the in-app review flow, record completed purchase
 * tokens in shared preferences and write tagged log lines. The class is abstract and holds only
 * static methods.
 */
package com.ey.sdk.google.pay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.model.EasyOrder;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class GooglePayUtils {

    /**
     * 跳转到应用市场
     */
    public static void openStoreListing(Activity activity, String pkg) {
        try {
            String packageName = activity.getPackageName();
            // A null or empty package falls back to this app's own package, so the call opens its
            // own listing.
            if (TextUtils.isEmpty(pkg)) {
                pkg = packageName;
            }
            log("startAppStore:" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            // Pinning the Play Store package keeps the intent from reaching a browser. If the
            // store app is missing, startActivity throws and the catch only logs.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            log("startAppStore: false" + e);
        }
    }

    public static String formatTime(long time) {
        // 把毫秒转换成日期时间字符串
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The pattern gives a 24-hour, 19-character string in the device's default time zone.
        // SimpleDateFormat is not thread-safe, so a new one is built on each call.
        return dateFormat.format(new Date(time));
    }

    public static String getOfferToken(ProductDetails product, EasyOrder order) {
        String offerToken = null;
        // Only a null order skips the lookup.
        if (order != null) {
            try {
                // getMethod looks for a public getOfferToken on the order's runtime class. An
                // order type without one throws NoSuchMethodException, which is caught and leaves
                // the token null.
                Method declaredMethod = order.getClass().getMethod("getOfferToken");
                offerToken = (String) declaredMethod.invoke(order);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A non-empty token from the order wins; a null or empty one falls through to the
        // product's own offers.
        log("order offerToken=" + offerToken);
        // offerToken: 必须为订阅型商品申明，而一次性商品获取的方式不同
        if (!TextUtils.isEmpty(offerToken)) {
            return offerToken;
        }
        // 默认取第一个计划
        if (product.getSubscriptionOfferDetails() != null && !product.getSubscriptionOfferDetails().isEmpty()) {
            // product must be non-null. Subscription offers take precedence over the one-time
            // offer, and a product with neither returns null.
            offerToken = product.getSubscriptionOfferDetails().get(0).getOfferToken();
        } else if (product.getOneTimePurchaseOfferDetails() != null) {
            offerToken = product.getOneTimePurchaseOfferDetails().getOfferToken();
        }
        return offerToken;
    }

    public static void showReviewPrompt(Activity activity) {
        log("showReviewAlert: try");
        try {
            // google评论提示
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The review info arrives asynchronously. The flow launches only here, after a
            // successful request that returned non-null info.
            request.addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        if (reviewInfo != null) {
                            log("showReviewAlertReady");
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task1 -> log("showReviewAlert success"));
                        }
                    } else {
                        log("showReviewAlertFail");
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记token已完成购买
     */
    public static void markTokenPurchased(Activity activity, String token) {
        // Each token becomes a key with value "1" in a private preferences file. Marking the same
        // token twice rewrites that key, and apply writes to disk asynchronously.
        SharedPreferences sp = activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE);
        sp.edit().putString(token, "1").apply();
    }

    public static void log(String msg) {
        Log.i("[GooglePay] " + msg);
    }

}
