/*
 * Single entry point for the game's native calls. getInstance creates it lazily, and initSDK sets
 * it up: it reads the bundled settings and builds the billing, game-server and Play-services
 * helpers that later calls delegate to. Device queries (network, locale, notifications, settings
 * screens) are answered directly from Android APIs, using the stored activity. The last cloud
 * config fetched by reqCloudConfig is kept here and serves both getCloudConfig and getCrossList.
 * initSDK must run first, because until then the helper fields are null and the delegating
 * methods, including onResume and onDestroy, throw NullPointerException.
 */
package com.ey.sdk.base.pub;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.ICloudConfigListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.GooglePay;
import com.ey.sdk.google.pay.billing.GooglePayUtils;
import com.ey.sdk.install.ReferrerHelper;
import com.ey.sdk.stub.GameServer;
import com.ey.sdk.stub.PlayServices;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform hub the Cocos bridge talks to. Billing and sign-in go to GooglePay, device features
 * use the Android APIs, and the game's server and Google Play services are reached through
 * GameServer and PlayServices.
 */
public class EasyPlatform {
    /**
     * Created lazily by getInstance and never reset, so one platform object lives for the whole
     * process.
     */
    private static EasyPlatform instance;

    /**
     * Request code that openPush passes to requestPermissions; the answer comes back through the
     * activity's permission result.
     */
    private static final int REQUEST_PUSH = 1001;
    /**
     * Id of the only channel that pushMessage creates and posts to.
     */
    private static final String PUSH_CHANNEL = "messages";
    /**
     * The 27 EU member-state country codes, upper case, that isEuRegion compares against the
     * default locale's country.
     */
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE");

    /**
     * Set by initSDK and replaced by onCreate; every intent, system-service and store call uses
     * whichever activity is current.
     */
    private Activity activity;
    private IEasyListener listener;
    private GooglePay googlePay;
    public GameServer server;
    public PlayServices playServices;
    /** The last fetched cloud config; null before the first fetch. */
    private JSONObject cloudConfig;
    /**
     * Incremented before each post, so the first notification gets id 1 and each later one a new
     * id, which keeps it from replacing the previous one. The count starts again at 0 with each
     * new process.
     */
    private int pushId;

    /**
     * Synchronized so that two threads making the first call at the same time still get one shared
     * instance.
     */
    public static synchronized EasyPlatform getInstance() {
        if (instance == null) {
            instance = new EasyPlatform();
        }
        return instance;
    }

    /**
     * Reads easy_config.json from the class path, starts billing and sign-in, and looks up the
     * install referrer (its answer goes to listener.onInOutResult).
     */
    public void initSDK(Activity activity, IEasyListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Read before anything else: a config that is not valid JSON throws IllegalStateException
        // before any helper is built.
        JSONObject settings = readSettings();
        googlePay = new GooglePay();
        // GooglePay needs both the settings (products, verifyUrl, needVerify) and the listener for
        // purchase and query results.
        googlePay.init(activity, settings, listener);
        server = new GameServer();
        playServices = new PlayServices(activity, listener);
        // isTestEnv is false when the key is absent, because optBoolean defaults to false.
        ReferrerHelper.getInstance(activity).getReferrer(settings.optBoolean("isTestEnv"),
                new ReferrerHelper.ReferrerCallback() {
                    @Override
                    public void onSuccess(String referrer, boolean isOrganic) {
                        // Uses the listener parameter, not the field, and sends text such as
                        // {"referrer":"…","isOrganic":true}.
                        listener.onInOutResult(json("referrer", referrer, "isOrganic", isOrganic).toString());
                    }

                    @Override
                    public void onFailed(String error) {
                        // A failed lookup is only logged as a warning; onInOutResult is not
                        // called.
                        Log.w("install referrer failed: " + error);
                    }
                });
    }

    private JSONObject readSettings() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("easy_config.json")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // file as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("easy_config.json", e);
        }
    }

    /** A JSON object of the given name/value pairs. */
    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // The JSONException (for example a null key or a non-finite number) is rethrown
            // unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** Starts an activity; a failure is only logged. */
    private void start(Intent intent) {
        try {
            // Any exception, such as ActivityNotFoundException when no app handles the intent, is
            // logged instead of reaching the game.
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("startActivity failed: " + e);
        }
    }

    /*************************** billing, sign-in, store ********************/
    public void login() {
        googlePay.login();
    }

    public void pay(EasyOrder order) {
        googlePay.pay(order);
    }

    public void queryProducts() {
        googlePay.queryProducts();
    }

    public void querySubStatus() {
        googlePay.querySubStatus();
    }

    public String getAllSubInfo() {
        return googlePay.getAllSubInfo();
    }

    public String getProductInfo() {
        return googlePay.getProductInfo();
    }

    public void startAppStore(String pkg) {
        GooglePayUtils.openStoreListing(activity, pkg);
    }

    public void showReviewAlert() {
        GooglePayUtils.showReviewPrompt(activity);
    }

    /*************************** game server ********************/
    public void track(int channel, String name, JSONObject value) {
        server.track(channel, name, value);
    }

    public void trackUserSet(String json) {
        server.trackUserSet(json);
    }

    /** Fetches the cloud config, keeps it for getCloudConfig / getCrossList and hands it over. */
    public void reqCloudConfig(ICloudConfigListener callback) {
        // The config is stored before the callback runs, so getCloudConfig and getCrossList called
        // inside the callback already see it; each fetch replaces the previous one.
        server.fetchConfig(config -> {
            cloudConfig = config;
            callback.onResult(config);
        });
    }

    /** A value of the last fetched config as text; null before any fetch or when absent. */
    public String getCloudConfig(String key) {
        // opt returns null for a missing key. Nested objects and arrays come back as JSON text,
        // and numbers as their text, for example "3".
        Object value = cloudConfig == null ? null : cloudConfig.opt(key);
        return value == null ? null : value.toString();
    }

    /** Up to number games of the config's "promote_data" in that category, as a JSON array. */
    public String getCrossList(String categoryID, int number) {
        // When "promote_data" is missing or not an array, games is null and the result is "[]".
        JSONArray games = cloudConfig == null ? null : cloudConfig.optJSONArray("promote_data");
        JSONArray list = new JSONArray();
        // Walks the games in order and stops once number matches are collected. With 5 games of
        // which 3 have categoryID "2", getCrossList("2", 2) returns the first two. A number of 0
        // or less gives "[]".
        for (int i = 0; games != null && i < games.length() && list.length() < number; i++) {
            JSONObject game = games.optJSONObject(i);
            // optString returns "" for a game that has no categoryID, so such a game only matches
            // an empty categoryID argument.
            if (categoryID.equals(game.optString("categoryID"))) {
                list.put(game);
            }
        }
        return list.toString();
    }

    /** Tracks a cross-promotion event; a click also opens the game's store page. */
    public void crossAction(String eventType, String gameId, String action, String extra) {
        // The event name is "cross_" + eventType (for example "cross_click"); it is sent on
        // channel 10 with gameId, action and extra.
        server.track(10, "cross_" + eventType, json("gameId", gameId, "action", action, "extra", extra));
        if ("click".equals(eventType)) {
            // On a click, gameId goes to the same store-listing call that startAppStore uses with
            // its pkg.
            GooglePayUtils.openStoreListing(activity, gameId);
        }
    }

    public String getRewardMessage(String userId) {
        return server.getRewardMessage(userId);
    }

    /*************************** device ********************/
    private NetworkInfo activeNetwork() {
        // getActiveNetworkInfo returns null when no network is active, and both callers treat that
        // as offline.
        return ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", "none", or another connection's type name in lower case. */
    public String getNetWorkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Locale.ROOT keeps the lower-casing independent of the device language.
                return info.getTypeName().toLowerCase(Locale.ROOT);
        }
    }

    public String getDeviceInfo() {
        Locale locale = Locale.getDefault();
        // Gives, for example, {"brand":…,"sdkInt":33,…}: sdkInt is a number and every other value
        // is a string from Build or the default locale.
        return json("brand", Build.BRAND, "model", Build.MODEL, "manufacturer", Build.MANUFACTURER,
                "osVersion", Build.VERSION.RELEASE, "sdkInt", Build.VERSION.SDK_INT,
                "language", locale.getLanguage(), "country", locale.getCountry()).toString();
    }

    public void openWifiSetting() {
        start(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void openPhoneSetting() {
        // Uri.fromParts builds package:<this app's package>, which opens this app's own details
        // screen.
        start(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public void shareMessage(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser with no title, so the user picks the target app each time.
        start(Intent.createChooser(send, null));
    }

    public boolean isPushPermission() {
        // Also false on Android 13 and later when POST_NOTIFICATIONS has not been granted.
        return activity.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /** Asks for the notification permission (a runtime permission from Android 13). */
    public void openPush() {
        // Below Android 13 notifications need no runtime permission, so nothing is requested. From
        // 13 on, the dialog's answer reaches the activity with code REQUEST_PUSH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PUSH);
        }
    }

    /** Posts a notification with the app's name as title and the text. */
    public void pushMessage(String text) {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Channels are required from Android 8. Creating a channel whose id already exists does
        // not change it, so this can run before every post.
        manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, "Messages",
                NotificationManager.IMPORTANCE_DEFAULT));
        // Notification.Builder with a channel id needs API 26, which matches the channel step
        // above.
        manager.notify(++pushId, new Notification.Builder(activity, PUSH_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setContentText(text)
                .build());
    }

    public boolean isEuRegion() {
        // Based on the default locale's country, not on location: en_IE gives "IE" and true, en_GB
        // gives false, and a locale without a country gives "" and false.
        return EU_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    /*************************** Google Play services ********************/
    public void showPrivacyOptions() {
        playServices.showPrivacyOptions();
    }

    public String getGaid() {
        return playServices.getGaid();
    }

    public void requestAssetDelivery(String packName) {
        playServices.requestAssetDelivery(packName);
    }

    public String getAssetPath(String packName) {
        return playServices.getAssetPath(packName);
    }

    public void removePack(String packName) {
        playServices.removePack(packName);
    }

    public void cancelPack(String packName) {
        playServices.cancelPack(packName);
    }

    public String getUpdateInfo() {
        return playServices.getUpdateInfo();
    }

    public void startUpdate() {
        playServices.startUpdate();
    }

    public void loadSnapshot() {
        playServices.loadSnapshot();
    }

    public void saveSnapshot(String text) {
        playServices.saveSnapshot(text);
    }

    public void loginGooglePlayGame() {
        playServices.loginGooglePlayGame();
    }

    public void isAuthenticatedGooglePlayGame() {
        playServices.isAuthenticatedGooglePlayGame();
    }

    public void loadCurrentPlayerLeaderboardScore(String leaderboardID, int time, int collection) {
        playServices.loadCurrentPlayerLeaderboardScore(leaderboardID, time, collection);
    }

    public void loadTopScores(String leaderboardID, int time, int collection, int number, boolean forceReload) {
        playServices.loadTopScores(leaderboardID, time, collection, number, forceReload);
    }

    public void submitScore(String leaderboardID, String score) {
        playServices.submitScore(leaderboardID, score);
    }

    public void showLeaderboard(String leaderboardID) {
        playServices.showLeaderboard(leaderboardID);
    }

    public void showAchievements() {
        playServices.showAchievements();
    }

    public void unlockAchievement(String achievementID) {
        playServices.unlockAchievement(achievementID);
    }

    public void incrementAchievement(String achievementID, int amount) {
        playServices.incrementAchievement(achievementID, amount);
    }

    public void loadActiveEvents(String eventID) {
        playServices.loadActiveEvents(eventID);
    }

    public void incrementActiveEvent(String eventID, int amount) {
        playServices.incrementActiveEvent(eventID, amount);
    }

    /*************************** lifecycle ********************/
    public void onCreate(Activity activity) {
        // Only swaps the activity stored here; GooglePay keeps the activity it was given in init.
        this.activity = activity;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /** Restores unfinished purchases with a silent purchase query. */
    public void onResume() {
        // Runs on every resume; GooglePay.queryPurchases ignores the call while a query round is
        // still active.
        googlePay.queryPurchases();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Closes the billing client when the activity is destroyed.
        googlePay.endConnection();
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
