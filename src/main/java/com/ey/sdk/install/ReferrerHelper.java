/*
 * Fetches the Play install referrer through InstallReferrerClient and classifies it as organic or
 * not. getInstance keeps one helper per process, bound to the application context. getReferrer
 * opens a new client connection on each call, answers through ReferrerCallback from the setup
 * callback and ends the connection in each response branch. isOrganic applies ordered string rules
 * to the referrer text.
 */
package com.ey.sdk.install;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ey.sdk.base.common.log.Log;

public class ReferrerHelper {

    /**
     * Filled lazily by getInstance and kept for the life of the process.
     */
    public static ReferrerHelper instance;
    public final Context appContext;
    public ReferrerHelper(Context context) {
        // Keeps the application context, so the long-lived instance does not hold on to whichever
        // Activity was passed.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Rules apply in order and the first match decides: null is organic;
     * "utm_source=google-play&utm_medium=organic" is organic; "utm_source=facebook&x=1" is not;
     * anything else is organic only if shorter than 10 characters, e.g. "abc" yes,
     * "utm_source=test_source" (22 characters) no.
     */
    public static boolean isOrganic(ReferrerHelper referrerHelper, String referrer) {
        if (referrer == null) return true;
        if (referrer.contains("utm_source=google-play")
                && referrer.contains("utm_medium=organic")) return true;
        if (referrer.contains("utm_source=(not%20set)")) return true;
        if (referrer.equals("google-play")) return true;

        // 广告
        if (referrer.contains("gclid")
                || referrer.contains("fbclid")
                || referrer.contains("utm_source=facebook")
                || referrer.contains("utm_source=tiktok")
                || referrer.contains("utm_source=unity"))
            return false;

        // 长度小于10也算自然量
        return referrer.length() < 10;
    }

    /**
     * Synchronized so concurrent first calls create a single instance; contexts passed on later
     * calls are ignored.
     */
    public static synchronized ReferrerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ReferrerHelper(context);
        }
        return instance;
    }

    /**
     * Called from the setup callback; a service disconnect only logs and invokes neither method.
     */
    public interface ReferrerCallback {
        void onSuccess(String referrer, boolean isOrganic);
        void onFailed(String error);
    }

    /**
     * In a test environment the real referrer is still logged, then replaced, so the callback gets
     * "utm_source=test_source", which isOrganic treats as not organic.
     */
    public void getReferrer(boolean isTestEnv, ReferrerCallback callback) {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(appContext).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // Can throw RemoteException; the finally block ends the connection on
                            // both success and failure.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String installReferrer = response.getInstallReferrer();
                            Log.d("Install Referrer Connect Success. Url: " + installReferrer);
                            if (isTestEnv) {
                                installReferrer = "utm_source=test_source";
                            }
                            boolean organic = isOrganic(ReferrerHelper.this, installReferrer);
                            if (callback != null) {
                                callback.onSuccess(installReferrer, organic);
                            }
                        } catch (RemoteException e) {
                            Log.e("RemoteException: " + e.getMessage());
                            if (callback != null) {
                                callback.onFailed("RemoteException: " + e.getMessage());
                            }
                        } finally {
                            referrerClient.endConnection();
                        }
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.w("Feature not supported (可能设备没安装Play商店)");
                        if (callback != null) {
                            callback.onFailed("Feature not supported");
                        }
                        // Each non-OK branch ends the connection itself, since no finally block
                        // covers these cases.
                        referrerClient.endConnection();
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.w("Service unavailable (Play商店服务暂不可用)");
                        if (callback != null) {
                            callback.onFailed("Service unavailable");
                        }
                        referrerClient.endConnection();
                        break;

                    default:
                        // Any other code, e.g. 3, is passed on as "Response code: 3".
                        Log.w("Unexpected response code: " + responseCode);
                        if (callback != null) {
                            callback.onFailed("Response code: " + responseCode);
                        }
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // No callback fires and no reconnect is attempted, so a caller waiting on this
                // request hears nothing more.
                Log.w("Service disconnected");
            }
        });
    }
}
