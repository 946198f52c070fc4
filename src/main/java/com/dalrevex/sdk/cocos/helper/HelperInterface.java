/*
 * Connects a Cocos JavaScript game to a native SDK. Static methods called from script forward to
 * EasyPlatform and EasyAdPlaform, and results return as JavaScript snippets that sendCallback
 * builds and hands to the HelperListener. init must run before other calls, because it stores the
 * Activity and listener that later calls read and registers the ad and SDK listeners that produce
 * the asynchronous callbacks. Each callback turns its payload into JSON text and names a global
 * window function from the CALLBACK_ constants, which the script may or may not define. Shared
 * static state links the reward and close ad events and caches the last remote config for
 * synchronous reads.
 */
package com.dalrevex.sdk.cocos.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.pub.EasyAdPlaform;
import com.ey.sdk.base.pub.EasyPlatform;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperInterface {
    private static final String TAG = "CocosHelper";
    /**
     * Set by init and read by phoneVibrate, getLanguage and the hide methods, so those throw a
     * NullPointerException if init has not run.
     */
    private static Activity mActivity;

    /**
     * Receives every script command that sendCallback builds. It is set only by init, so callbacks
     * cannot be delivered before init.
     */
    private static HelperListener listener;
    /**
     * Set by onAdReward and cleared when a rewarded ad closes. As a result the script's reward
     * event fires once per earned reward, and only after the close.
     */
    private static boolean isReward;
    /**
     * Last remote config with three keys removed. It is null until the first successful
     * reqRemoteConfig response.
     */
    private static JSONObject remoteData;

    /**
     * Names of global window functions that the script defines to receive results. Names are
     * case-sensitive as written, so CALLBACK_PAD starts in lowercase unlike the others.
     */
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_PRODUCT = "OnProductResult";
    public static final String CALLBACK_SUB = "OnSubResult";
    public static final String CALLBACK_ADS = "OnAdResult";
    public static final String CALLBACK_REMOTE = "OnRemoteResult";
    public static final String CALLBACK_PAD = "onPadResult";
    public static final String CALLBACK_SNAPSHOT = "OnSnapshotResult";
    public static final String CALLBACK_INOUT = "OnInOutResult";

    /**
     * Registers the ad listener first and then initializes the SDK. Both listeners turn SDK events
     * into script callbacks through sendCallbackAd, sendCallback and the send*Result helpers.
     */
    public static void init(Activity activity, HelperListener listener) {
        HelperInterface.mActivity = activity;
        HelperInterface.listener = listener;

        EasyAdPlaform.getInstance().setListener(new IAdListener() {
            @Override
            public void onAdShow(String type) {
                Log.d(TAG, type + " ============================ onAdShow");
                // Only show, click, close and the deferred reward reach the script; ready and
                // failed events are only logged.
                sendCallbackAd("onAdShow", type);
            }
            @Override
            public void onAdReady(String type) {
                Log.d(TAG, type + " ============================ onAdReady");
            }
            @Override
            public void onAdFailed(String type, String error) {
                Log.d(TAG, type + " ============================ onAdFailed");
            }

            @Override
            public void onAdClick(String type) {
                Log.d(TAG, type + " ============================ onAdClick");
                sendCallbackAd("onAdClick", type);
            }
            @Override
            public void onAdClose(String type) {
                Log.d(TAG, type + " ============================ onAdClose type:" + type);
                // The reward flag defers the script's onAdReward until the rewarded ad closes.
                // Example: onAdReward followed by onAdClose for the reward type sends onAdReward
                // and then onAdClose, while a close with no prior reward sends only onAdClose.
                if (type.equals(AdType.Reward.getAdType()) && isReward) {
                    // Cleared before sending, so a later close with no new reward does not repeat
                    // the event.
                    isReward = false;
                    sendCallbackAd("onAdReward", type);
                }
                sendCallbackAd("onAdClose", type);
            }
            @Override
            public void onAdReward(String type) {
                Log.d(TAG, type + " ============================ onAdReward");
                // Only records the reward; the script hears about it in onAdClose.
                isReward = true;
            }
        });

        EasyPlatform.getInstance().initSDK(mActivity, new IEasyListener() {
            @Override
            public void onPaySuccess(EasyOrder easyOrder) {
                Log.d(TAG, "sdk pay success. cp order id:" + easyOrder.getCpOrderID());
                // Success and failure both go through sendPayResult to the same OnPaySuc function;
                // failure only adds code and msg.
                sendPayResult(easyOrder, true);
            }

            @Override
            public void onPayFailed(EasyOrder easyOrder) {
                sendPayResult(easyOrder, false);
            }

            @Override
            public void onQueryResult(String flag, boolean isOK) {
                Log.d(TAG, "reqSubStatus ==============================" + "type" + flag + " flag:" + isOK);
                // A flag of "sub" routes the result to OnSubResult, and any other flag, null
                // included, goes to OnProductResult. The payload is just the text "true" or
                // "false".
                if (flag != null && flag.equals("sub"))
                    sendCallback(CALLBACK_SUB, String.valueOf(isOK));
                else
                    sendCallback(CALLBACK_PRODUCT, String.valueOf(isOK));
            }

            @Override
            public void onLoginResult(UserInfo userInfo) {
                Log.d(TAG, "login ============================== " + userInfo.toString());
                // An empty or null uid is replaced with "test", so the script receives a non-empty
                // userId.
                if(TextUtils.isEmpty(userInfo.getUid())){
                    userInfo.setUid("test");
                }
                sendLoginResult(userInfo);
            }

            @Override
            public void onPadResult(String isUp, String orientation) {
                // The first SDK argument is sent as "code" and the second as "data" in the JSON
                // passed to the script.
                sendPadResult(isUp, orientation);
            }

            @Override
            public void onSnapshotResult(String action, String code, String data) {
                sendSnapshotResult(action, code, data);
            }

            @Override
            public void onInOutResult(String data) {
                // Passed through unchanged. An empty or null string makes sendCallback call the
                // script function with no argument.
                sendCallback(CALLBACK_INOUT, data);
            }
        });
    }

    /**
     * 登录
     */
    public static void login() {
        Log.d(TAG," ============================ login");
        // Returns nothing. Login results reach the script only through onLoginResult, which sends
        // OnLoginSuc.
        EasyPlatform.getInstance().login();
    }

    /**
     * 事件上报
     * @param eventName
     * @param eventValue
     */
    public static void reportEvent(String eventName, String eventValue) {
        // Does nothing for an empty event name, or when the value is not JSON object text;
        // otherwise it tracks on channel 10. Example: ("level_up", "{\"lv\":3}") tracks {"lv":3}
        // on channel 10.
        if(TextUtils.isEmpty(eventName)) return;
        JSONObject valueObj;
        try {
            valueObj = new JSONObject(eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "reportEvent:" + eventName + ":" + valueObj);
        EasyPlatform.getInstance().track(10, eventName, valueObj);
    }

    /**
     * 事件上报
     * @param channel
     * @param eventName
     * @param eventValue
     */
    public static void reportEvent(int channel, String eventName, String eventValue) {
        // Same checks as the two-argument overload, but the caller picks the channel passed to
        // track.
        if(TextUtils.isEmpty(eventName)) return;
        JSONObject valueObj;
        try {
            valueObj = new JSONObject(eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "level:" + channel + "reportEvent:" + eventName + ":" + valueObj);
        EasyPlatform.getInstance().track(channel, eventName, valueObj);
    }

    /**
     * 设备震动
     * @param time
     */
    public static void phoneVibrate(String time) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // A numeric string is a duration in milliseconds; "short" gives 50 ms and any other
        // non-numeric text gives 500 ms. Example: "120" vibrates for 120 ms, and "long" vibrates
        // for 500 ms.
        try {
            // 将参数转为int类型
            vibrator.vibrate(Integer.parseInt(time));
        } catch (NumberFormatException e) {
            if (time.equals("short")) {
                vibrator.vibrate(50);
            } else {
                vibrator.vibrate(500);
            }
        }
    }

    public static String getLanguage(){
        // Reads the language code of the resources' configuration locale, for example "en", not
        // the full locale tag.
        String lang = mActivity.getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "getLanguage:" + lang);
        return lang;
    }

    /**
     * 获取某个远程配置
     * @param key
     */
    public static String getRemoteConfig(String key) {
        Log.d(TAG," ============================ getRemoteConfig name：" + key);
        String value = EasyPlatform.getInstance().getCloudConfig(key);
        // Turns a missing value into an empty string, so script callers get a string from this
        // call and never null.
        if(value != null) return value;
        return "";
    }

    /**
     * 获取远程配置
     */
    public static void reqRemoteConfig() {
        Log.d(TAG," ============================ reqRemoteConfig");
        // The response arrives asynchronously. The callback removes three keys, caches the rest in
        // remoteData and pushes it to the script as OnRemoteResult.
        EasyPlatform.getInstance().reqCloudConfig(value -> {
            try{
                Log.d(TAG, "reqRemoteConfig:" + value);
                JSONObject jsonObject = new JSONObject(value.toString());
                // These keys are removed before caching, so neither getAllRemoteConfig nor the
                // script callback returns them.
                if (jsonObject.has("Direct_sold_resources"))
                    jsonObject.remove("Direct_sold_resources");
                if (jsonObject.has("Direct_sold_control"))
                    jsonObject.remove("Direct_sold_control");
                if (jsonObject.has("promote_data"))
                    jsonObject.remove("promote_data");
                remoteData = jsonObject;
                Log.d(TAG, "reqRemoteConfig remove:" + remoteData);
                // The script receives the trimmed cached object, not the raw response.
                sendCallback(CALLBACK_REMOTE, remoteData.toString());
            } catch (Exception e) {
                // A parse failure leaves remoteData unchanged and sends no callback.
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取所有远程配置
     */
    public static String getAllRemoteConfig() {
        // Synchronous read of the cache. It returns null before the first successful
        // reqRemoteConfig, so script callers must handle null.
        if (null != remoteData) {
            return remoteData.toString();
        }
        return null;
    }

    public static void requestAssetDelivery(String packName) {
        EasyPlatform.getInstance().requestAssetDelivery(packName);
    }

    public static String getAssetPath(String packName) {
        return EasyPlatform.getInstance().getAssetPath(packName);
    }

    public static void removePack(String packName) {
        EasyPlatform.getInstance().removePack(packName);
    }

    public static void cancelPack(String packName) {
        EasyPlatform.getInstance().cancelPack(packName);
    }

    public static void showReviewAlert(){
        EasyPlatform.getInstance().showReviewAlert();
    }

    /**
     * 跳转到商店
     * @param packageName
     */
    public static void startAppStore(String packageName) {
        Log.d(TAG,"startAppStore:"+packageName);
        EasyPlatform.getInstance().startAppStore(packageName);
    }

    /**
     * 获取网络状态
     */
    public static boolean isNetworkConnected() {
        return EasyPlatform.getInstance().isNetworkConnected();
    }

    /**
     * 用户属性上报
     * @param userProperty
     */
    public static void setUserProperty(String userProperty) {
        Log.d(TAG, "setUserProperty: " + userProperty);
        EasyPlatform.getInstance().trackUserSet(userProperty);
    }

    /**
     * 支付
     * @param json
     */
    public static void pay(String json) {
        Log.d(TAG," ============================ pay json：" + json);
        // parsePayParams builds the order and returns a partly filled one on bad JSON instead of
        // failing. Pay results reach the script through onPaySuccess or onPayFailed as OnPaySuc.
        EasyPlatform.getInstance().pay(parsePayParams(json));
    }

    /**
     * 请求商品信息
     */
    public static void reqProductInfo() {
        Log.d(TAG," ============================ reqProductInfo");
        // Returns nothing; the query result comes back through onQueryResult, and getProductInfo
        // is the separate synchronous read.
        EasyPlatform.getInstance().queryProducts();
    }

    /**
     * 请求订阅信息
     */
    public static void reqPaySubInfo() {
        Log.d(TAG,"reqPaySubInfo");
        EasyPlatform.getInstance().querySubStatus();
    }

    /**
     * 获取所有订阅信息
     */
    public static String getAllPaySubInfo() {
        Log.d(TAG," ============================ getAllPaySubInfo");
        return EasyPlatform.getInstance().getAllSubInfo();
    }

    /**
     * 获取商品缓存信息
     */
    public static String getProductInfo() {
        Log.d(TAG," ============================ getProductInfo");
        return EasyPlatform.getInstance().getProductInfo();
    }

    public static String getNetworkType() {
        return EasyPlatform.getInstance().getNetWorkType();
    }

    public static String getDeviceInfo() {
        return EasyPlatform.getInstance().getDeviceInfo();
    }

    public static void openWifiSettings() {
        Log.d("openWifiSettings");
        EasyPlatform.getInstance().openWifiSetting();
    }

    public static void openPhoneSettings() {
        Log.d("openPhoneSettings");
        EasyPlatform.getInstance().openPhoneSetting();
    }

    public static void showPrivacyOptions() {
        EasyPlatform.getInstance().showPrivacyOptions();
    }

    public static String getGaid(){
        return EasyPlatform.getInstance().getGaid();
    }

    /**
     * 当前用户是否来自欧盟地区
     */
    public static boolean isEURegion(){
        return EasyPlatform.getInstance().isEuRegion();
    }

    public static boolean isPushPermission(){
        return EasyPlatform.getInstance().isPushPermission();
    }

    public static void openPush(){
        EasyPlatform.getInstance().openPush();
    }

    public static void pushMessage(String message){
        EasyPlatform.getInstance().pushMessage(message);
    }

    public static String getCrossList(String categoryID, int number){
        return EasyPlatform.getInstance().getCrossList(categoryID, number);
    }

    public static void crossAction(String eventType, String gameId, String action, String extra){
        EasyPlatform.getInstance().crossAction(eventType, gameId, action, extra);
    }

    public static String getRewardMessage(String userId){
        return EasyPlatform.getInstance().getRewardMessage(userId);
    }

    /** GamePlayServices **/
    public static void loadSnapshot() {
        EasyPlatform.getInstance().loadSnapshot();
    }

    public static void saveSnapshot(String str) {
        EasyPlatform.getInstance().saveSnapshot(str);
    }

    public static void loginGooglePlayGame() {
        EasyPlatform.getInstance().loginGooglePlayGame();
    }

    //判断有没有登录
    public static void isAuthenticatedGooglePlayGame() {
        EasyPlatform.getInstance().isAuthenticatedGooglePlayGame();
    }

    public static void loadCurrentPlayerLeaderboardScore(String leaderboardID, int time, int collection) {
        EasyPlatform.getInstance().loadCurrentPlayerLeaderboardScore(leaderboardID, time, collection);
    }

    public static void loadTopScores(String leaderboardID, int time, int collection, int number, boolean forceReload) {
        EasyPlatform.getInstance().loadTopScores(leaderboardID, time, collection, number, forceReload);
    }

    public static void submitScore(String leaderboardID, String score) {
        EasyPlatform.getInstance().submitScore(leaderboardID, score);
    }

    public static void showLeaderboard(String leaderboardID) {
        EasyPlatform.getInstance().showLeaderboard(leaderboardID);
    }

    public static void showAchievements() {
        EasyPlatform.getInstance().showAchievements();
    }

    //解锁当前这个成就
    public static void unlockAchievement(String achievementID) {
        EasyPlatform.getInstance().unlockAchievement(achievementID);
    }

    public static void incrementAchievement(String achievementID, int amount) {
        EasyPlatform.getInstance().incrementAchievement(achievementID, amount);
    }

    public static void loadActiveEvents(String eventID) {
        EasyPlatform.getInstance().loadActiveEvents(eventID);
    }

    public static void incrementActiveEvent(String eventID, int amount) {
        EasyPlatform.getInstance().incrementActiveEvent(eventID, amount);
    }

    public static String getUpdateInfo() {
        return EasyPlatform.getInstance().getUpdateInfo();
    }

    public static void startUpdate() {
        EasyPlatform.getInstance().startUpdate();
    }

    public static void shareMessage(String str) {
        EasyPlatform.getInstance().shareMessage(str);
    }

    public static void showSplash() {
        // Splash and banner ads are shown with an empty placement string, while the other show
        // methods pass the script's string through.
        showSplashAd();
    }

    private static void showSplashAd() {
        EasyAdPlaform.getInstance().show(AdType.Splash, "");
    }

    public static void showBanner() {
        showBannerAd();
    }

    private static void showBannerAd() {
        EasyAdPlaform.getInstance().show(AdType.Banner, "");
    }

    public static void hideBanner() {
        Log.d(TAG, " ============================ hideBanner");
        // Hiding is posted to the UI thread, while the show methods call the ad platform directly
        // on the calling thread.
        mActivity.runOnUiThread(() -> {
            EasyAdPlaform.getInstance().hide(AdType.Banner);
        });
    }

    public static void showInters(String str) {
        showIntersById(str);
    }

    private static void showIntersById(String str) {
        EasyAdPlaform.getInstance().show(AdType.Inters, str);
    }

    public static boolean getIntersFlag() {
        Log.d(TAG, " ============================ getIntersFlag");
        // Reports only whether an interstitial is loaded; isCanShow asks the platform separately
        // whether one may be shown.
        return EasyAdPlaform.getInstance().isReady(AdType.Inters);
    }

    public static boolean isCanShow() {
        Log.d(TAG, " ============================ isCanShow");
        return EasyAdPlaform.getInstance().isCanShow(AdType.Inters);
    }

    public static void showVideo(String str) {
        showVideoById(str);
    }

    private static void showVideoById(String str) {
        // Rewarded ads shown here drive the isReward flag through onAdReward and onAdClose.
        EasyAdPlaform.getInstance().show(AdType.Reward, str);
    }

    public static boolean getVideoFlag() {
        return EasyAdPlaform.getInstance().isReady(AdType.Reward);
    }

    public static void showNativeAd(String str) {
        showNativeAdById(str);
    }

    private static void showNativeAdById(String str) {
        EasyAdPlaform.getInstance().show(AdType.Native, str);
    }

    public static void hideNativeAd() {
        Log.d(TAG, " ============================ hideNativeAd");
        mActivity.runOnUiThread(() -> {
            EasyAdPlaform.getInstance().hide(AdType.Native);
        });
    }

    public static boolean getNativeFlag() {
        Log.d(TAG, " ============================ getNativeFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Native);
    }

    public static boolean getPatchFlag() {
        // Returns false on every call without asking any platform.
        Log.d(TAG, "getPatchFlag ============================ ");
        return false;
    }

    public static void showTemplateAd(String key) {
        showTemplateAdById(key);
    }

    private static void showTemplateAdById(String key) {
        EasyAdPlaform.getInstance().show(AdType.Template, key);
    }

    public static boolean getTemplateFlag() {
        Log.d(TAG, "getTemplateFlag ============================ ");
        return EasyAdPlaform.getInstance().isReady(AdType.Template);
    }

    public static void hideTemplateAd() {
        Log.d(TAG, " ============================ hideTemplateAd");
        mActivity.runOnUiThread(() -> {
            EasyAdPlaform.getInstance().hide(AdType.Template);
        });
    }

    /*************************** callback ********************/
    public static EasyOrder parsePayParams(String json) {
        // On a parse error the exception is logged and the order is returned as filled so far. A
        // missing productId throws at getString, so none of the setters run, not even the order
        // id.
        EasyOrder sdkOrder = new EasyOrder();
        try {
            JSONObject jsObj = new JSONObject(json);
            String productId = jsObj.getString("productId");
            sdkOrder.setProductID(productId);
            sdkOrder.setProductName(jsObj.optString("productName", ""));
            sdkOrder.setProductDesc(jsObj.optString("productDesc", ""));
            // A missing or non-numeric price becomes 0 through optInt.
            sdkOrder.setPrice(jsObj.optInt("price"));
            // Each call creates a fresh client order id: "ORD" plus the 32 hex digits of a random
            // UUID with the hyphens removed, 35 characters in all.
            sdkOrder.setCpOrderID("ORD" + UUID.randomUUID().toString().replaceAll("-", ""));
            // optString with no default gives an empty string when the key is absent.
            sdkOrder.setOfferToken(jsObj.optString("offerToken"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkOrder;
    }

    public static void sendLoginResult(UserInfo userInfo) {
        JSONObject jsObj = new JSONObject();
        // putOpt skips null values, so a null name, picture or token is left out of the JSON
        // instead of causing an error.
        try {
            // {"userId":"2022092900003","username":"012345678","userpic":"ssssssssssssss","token":"ssssssssssssss"}
            jsObj.putOpt("userId",userInfo.getUid());
            jsObj.putOpt("username",userInfo.getName());
            jsObj.putOpt("userpic",userInfo.getProfilePictureUri());
            jsObj.putOpt("token",userInfo.getToken());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even if building the object threw, so the script still gets whatever fields were
        // added.
        HelperInterface.sendCallback(CALLBACK_LOGIN, jsObj.toString());
    }

    public static void sendPayResult(EasyOrder order, boolean isSuc) {
        JSONObject jsObj = new JSONObject();
        try {
            // Success and failure share this shape; only failures add code and msg.
            jsObj.putOpt("productId",order.getProductID());
            jsObj.putOpt("cpOrderId",order.getCpOrderID());
            jsObj.putOpt("state",order.isState());
            jsObj.putOpt("token",order.getToken());
            if(!isSuc) {
                jsObj.putOpt("code",order.getCode());
                jsObj.putOpt("msg",order.getMsg());
            }
            // Inside the try block, so an exception while building the JSON means no pay callback
            // is sent.
            HelperInterface.sendCallback(CALLBACK_PAY, jsObj.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendPadResult(String code,String data) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.putOpt("code",code);
            jsObj.putOpt("data",data);
            HelperInterface.sendCallback(CALLBACK_PAD, jsObj.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendSnapshotResult(String action, String code,String data) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.putOpt("type", action);
            jsObj.putOpt("code",code);
            try{
                // Data is nested as a real object or array only when it is wrapped in matching
                // brackets and contains a double quote; anything else stays a plain string.
                // Example: "{\"slot\":1}" becomes a nested object, while "{}" or "[1,2]" stays
                // text.
                if(!TextUtils.isEmpty(data)){
                    if(data.startsWith("{") && data.endsWith("}") && data.contains("\"")){
                        jsObj.putOpt("data", new JSONObject(data));
                    } else if(data.startsWith("[") && data.endsWith("]") && data.contains("\"")){
                        jsObj.putOpt("data", new JSONArray(data));
                    }
                }
            }catch (Exception e){
                // A parse failure is caught here, so the raw text is still sent below.
                e.printStackTrace();
            }
            // Falls back to the raw string. A null data adds nothing because putOpt skips nulls,
            // so the key is left out.
            if(!jsObj.has("data")){
                jsObj.putOpt("data",data);
            }
            HelperInterface.sendCallback(CALLBACK_SNAPSHOT, jsObj.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * All ad events share one script function and are told apart by eventType (onAdShow,
     * onAdClick, onAdReward, onAdClose), with the SDK's ad type string alongside.
     */
    private static void sendCallbackAd(String eventType, String adType) {
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.putOpt("eventType", eventType);
            jsObj.putOpt("adType", adType);
            HelperInterface.sendCallback(CALLBACK_ADS, jsObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a guarded JavaScript call that runs only when the window function exists, then hands
     * it to the listener.
     */
    public static void sendCallback(String callBack, String args) {
        String cmd;
        // Empty or null args produce a call with no argument. Example: ("OnSubResult", "") gives
        // window.OnSubResult && window.OnSubResult().
        if(TextUtils.isEmpty(args)) {
            cmd = String.format("window.%s && window.%s()", callBack, callBack);
        } else {
            // escape for the single-quoted JS string literal
            String escaped = args.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again. Example: it's becomes window.OnPaySuc &&
            // window.OnPaySuc('it\'s').
            cmd = String.format("window.%s && window.%s('%s')", callBack, callBack, escaped);
        }
        Log.i(TAG, "callToCocos ========================= " + cmd);
        // The command string is passed as is; evaluating it is left to the HelperListener
        // implementation.
        listener.callToCocos(cmd);
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "activity onCreate");
        // Each lifecycle method forwards one event to EasyPlatform and should be called by the
        // host activity from its matching callback.
        EasyPlatform.getInstance().onCreate(activity);
    }

    public static void onStart() {
        Log.d(TAG, "activity onStart");
        EasyPlatform.getInstance().onStart();
    }

    public static void onRestart() {
        Log.d(TAG, "activity onRestart");
        EasyPlatform.getInstance().onRestart();
    }

    public static void onResume() {
        Log.d(TAG, "activity onResume");
        EasyPlatform.getInstance().onResume();
    }

    public static void onPause() {
        Log.d(TAG, "activity onPause");
        EasyPlatform.getInstance().onPause();
    }

    public static void onStop() {
        Log.d(TAG, "activity onStop");
        EasyPlatform.getInstance().onStop();
    }

    public static void onDestroy() {
        Log.d(TAG, "activity onDestroy");
        EasyPlatform.getInstance().onDestroy();
    }

    public static void onBackPressed() {
        Log.d(TAG, "activity onBackPressed");
        EasyPlatform.getInstance().onBackPressed();
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "activity onNewIntent");
        EasyPlatform.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity onActivityResult");
        // Passed through unchanged; HelperInterface does no filtering by request code.
        EasyPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "activity onRequestPermissionsResult");
        EasyPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
