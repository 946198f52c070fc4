/*
 * Robolectric tests for the helper bridge between the Cocos game and the SDKs. Each test starts a
 * fresh AppActivity, drives one HelperInterface feature and checks what reached the recorded Cocos
 * commands, the game server stub or the Android shadows. start resets the shared billing
 * singletons before building the activity. settle drains the main looper and the billing thread,
 * so results from asynchronous work are in place before asserting. last reads back the JSON
 * argument of the latest callback, and BridgeRulesTest reuses start, C and last.
 */
package com.dalrevex.sdk.cocos.helper;

import static com.dalrevex.sdk.cocos.helper.HelperInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.google.pay.billing.BackgroundTaskRunner;
import com.ey.sdk.google.pay.billing.BillingState;
import com.ey.sdk.google.pay.billing.ProductRegistry;
import com.ey.sdk.stub.GameServer;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Every string handed to Cocos2dxJavascriptJavaBridge.evalString ends up here. Tests compare
     * it as a whole list, so both the order and the count of callbacks matter. start clears it.
     */
    static final List<String> C = Cocos2dxJavascriptJavaBridge.commands;
    /**
     * Static so that start can hand back the controller, and startAndLifecycle can drive the same
     * activity through pause, stop and destroy.
     */
    static ActivityController<AppActivity> ctl;
    AppActivity a;

    @Before
    public void setUp() throws Exception {
        a = start().get();
    }

    /**
     * The billing singletons outlive each test in the process, so the query flags, client,
     * connection flag and parked actions are reset first. Otherwise a client or a waiting step
     * from an earlier test would leak into this activity's onResume round. setup runs create,
     * start and resume, and settle lets the work they trigger finish. C is cleared last, so
     * startup callbacks never show up in assertions.
     */
    static ActivityController<AppActivity> start() throws Exception {
        BillingState.instance.queryActive = false;
        BillingState.instance.subsRequested = false;
        BackgroundTaskRunner r = BackgroundTaskRunner.instance;
        r.billingClient = null;
        r.connected = false;
        r.pendingActions.clear();
        ctl = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        C.clear();
        return ctl;
    }

    static void settle() throws Exception {
        // Three passes, because work can bounce between threads: a main-looper task may queue a
        // billing step whose result posts back to the looper. Each pass idles the looper, then
        // waits on an empty task on the single billing thread; that task finishes only after
        // everything queued before it. A chain longer than three hops would not be drained.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BackgroundTaskRunner.instance.executor.submit(() -> { }).get();
        }
    }

    /**
     * Builds the exact guarded call with no escaping. For example, js("OnX", "{\"a\":1}") gives
     * window.OnX && window.OnX('{"a":1}'). arg must therefore contain no quote or backslash that
     * sendCallback would escape.
     */
    static String js(String cb, String arg) {
        return "window." + cb + " && window." + cb + "('" + arg + "')";
    }

    /**
     * Takes the latest command for cb, matching on the name plus a space so OnX never matches
     * OnXY. It cuts out the text between (' and the closing '). It then undoes the escaping in
     * reverse order: escaped quotes first, then doubled backslashes. With no matching command c
     * stays null, and substring throws NullPointerException.
     */
    static JSONObject last(String cb) throws Exception {
        String c = null;
        for (String s : C) if (s.startsWith("window." + cb + " ")) c = s;
        return new JSONObject(c.substring(c.indexOf("('") + 2, c.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    /**
     * Each comma-separated part is an event suffix and an ad type separated by one space. For
     * example, "Reward reward" becomes an OnAdResult call with eventType onAdReward and adType
     * reward.
     */
    static List<String> ads(String spec) {
        List<String> l = new ArrayList<>();
        for (String s : spec.split(",")) {
            String[] p = s.split(" ");
            l.add(js(CALLBACK_ADS, "{\"eventType\":\"onAd" + p[0] + "\",\"adType\":\"" + p[1] + "\"}"));
        }
        return l;
    }

    /**
     * Asserts that the latest snapshot callback answers the given request type with code "0". data
     * comes back as a JSONObject, a JSONArray or a raw string, depending on how sendSnapshotResult
     * stored it.
     */
    Object snap(String type) throws Exception {
        JSONObject o = last(CALLBACK_SNAPSHOT);
        assertEquals(type, o.getString("type"));
        assertEquals("0", o.getString("code"));
        return o.get("data");
    }

    /**
     * Pops the next activity intent started from a; null when none was started, which update
     * relies on.
     */
    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /** 1: init sets up billing with the activity and settings; onResume's round builds the client, destroy ends it. */
    @Test
    public void startAndLifecycle() {
        assertSame(a, BillingState.instance.googlePay.activity);
        // The settings used in tests configure two products.
        assertEquals(2, ProductRegistry.instance.products.size());
        BillingClient client = BackgroundTaskRunner.instance.billingClient;
        // Forced true so the destroy path can be seen to reset it; no real connection happens
        // under Robolectric.
        BackgroundTaskRunner.instance.connected = true;
        // Destroy must close the client and drop the reference, so the next start builds a fresh
        // client.
        ctl.pause().stop().destroy();
        assertFalse(BackgroundTaskRunner.instance.connected);
        assertEquals(BillingClient.ConnectionState.CLOSED, client.getConnectionState());
        assertNull(BackgroundTaskRunner.instance.billingClient);
    }

    /** 2: sendCallback reaches the Cocos stand-in as a guarded window call. */
    @Test
    public void callbackToJs() {
        sendCallback("OnX", "{\"a\":1}");
        assertEquals(List.of(js("OnX", "{\"a\":1}")), C);
    }

    /** 4: both reportEvent forms and setUserProperty reach the game server. */
    @Test
    public void events() throws Exception {
        GameServer s = EasyPlatform.getInstance().server;
        reportEvent("level_up", "{\"lv\":3}");
        reportEvent(5, "buy", "{}");
        setUserProperty("{\"vip\":2}");
        // The two-argument reportEvent lands on channel 10; the three-argument form keeps the
        // channel it is given.
        assertEquals("[{\"channel\":10,\"name\":\"level_up\",\"value\":{\"lv\":3}}, {\"channel\":5,\"name\":\"buy\",\"value\":{}}]",
                s.events.toString());
        assertEquals(2, s.userProperties.getInt("vip"));
    }

    /** 5: a number vibrates that long, "short" 50 ms, another word 500 ms. */
    @Test
    public void vibrate() {
        Vibrator v = a.getSystemService(Vibrator.class);
        phoneVibrate("120");
        assertEquals(120, shadowOf(v).getMilliseconds());
        phoneVibrate("short");
        assertEquals(50, shadowOf(v).getMilliseconds());
        phoneVibrate("long");
        assertEquals(500, shadowOf(v).getMilliseconds());
    }

    /** 6: the language of the activity's configuration. */
    @Test
    @Config(qualifiers = "fr")
    public void language() {
        assertEquals("fr", getLanguage());
    }

    /** 7: OnRemoteResult without the three stripped keys; the values read back. */
    @Test
    public void remoteConfig() throws Exception {
        // The remote config arrives asynchronously, so settle runs before OnRemoteResult is read.
        reqRemoteConfig();
        settle();
        JSONObject r = last(CALLBACK_REMOTE);
        assertEquals(50, r.getInt("level_cap"));
        assertFalse(r.has("promote_data") || r.has("Direct_sold_resources") || r.has("Direct_sold_control"));
        assertEquals(r.toString(), getAllRemoteConfig());
        assertEquals("50", getRemoteConfig("level_cap"));
        // An unknown key reads as an empty string, not null.
        assertEquals("", getRemoteConfig("none"));
    }

    /** 8: a requested pack is installed and reported; cancel reports it, remove deletes it. */
    @Test
    public void assetPacks() throws Exception {
        requestAssetDelivery("lv2");
        String p = getAssetPath("lv2");
        assertTrue(new File(p).isDirectory());
        assertEquals("4", last(CALLBACK_PAD).getString("code"));
        assertEquals(p, new JSONObject(last(CALLBACK_PAD).getString("data")).getString("path"));
        // Cancelling a pack that has already finished still reports code 4, the same code as its
        // completion.
        cancelPack("lv2");
        assertEquals("4", last(CALLBACK_PAD).getString("code"));
        removePack("lv2");
        assertEquals("", getAssetPath("lv2"));
        // After removal the path lookup returns an empty string, and the callback code changes to
        // 8.
        assertEquals("8", last(CALLBACK_PAD).getString("code"));
    }

    /** 9: the Play Store page of the given game, or of this app when none is given. */
    @Test
    public void appStore() {
        startAppStore("com.x.y");
        Intent i = next();
        assertEquals("https://play.google.com/store/apps/details?id=com.x.y", i.getDataString());
        assertEquals("com.android.vending", i.getPackage());
        // An empty game id falls back to this app's own package.
        startAppStore("");
        assertTrue(next().getDataString().endsWith("?id=" + a.getPackageName()));
    }

    /** 10: network state and type, device info, and the two settings screens. */
    @Test
    public void device() throws Exception {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertTrue(isNetworkConnected());
        assertEquals("wifi", getNetworkType());
        // A null active network counts as not connected, with type "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(isNetworkConnected());
        assertEquals("none", getNetworkType());
        // sdkInt reports the SDK level this Robolectric run uses.
        assertEquals(35, new JSONObject(getDeviceInfo()).getInt("sdkInt"));
        openWifiSettings();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
        openPhoneSettings();
        Intent i = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());
    }

    /** 14: EU region from the default locale; the advertising id stays the same. */
    @Test
    public void privacy() {
        showPrivacyOptions();
        Locale l = Locale.getDefault();
        // The default locale is process-wide, so it is swapped only for these checks and restored
        // afterwards.
        Locale.setDefault(Locale.GERMANY);
        assertTrue(isEURegion());
        Locale.setDefault(Locale.US);
        assertFalse(isEURegion());
        Locale.setDefault(l);
        String g = getGaid();
        // 36 characters is the dashed UUID form. The second call must return the same id, not a
        // new one.
        assertEquals(36, g.length());
        assertEquals(g, getGaid());
    }

    /** 15: permission state, the permission request, and a posted notification. */
    @Test
    public void push() {
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        assertTrue(isPushPermission());
        // Turning notifications off in the shadow is enough to make isPushPermission false.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(isPushPermission());
        openPush();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        pushMessage("hi");
        assertEquals("hi", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** 16: cross list by category and count; a click is tracked and opens the store; reward message. */
    @Test
    public void crossPromotion() throws Exception {
        // The cross list is read from the remote config, so that config must be fetched and
        // settled first.
        reqRemoteConfig();
        settle();
        // Category "1" capped at 2 entries gives exactly two. Category "2" asked for 9 still has
        // at least two entries.
        JSONArray l = new JSONArray(getCrossList("1", 2));
        assertEquals(2, l.length());
        assertEquals("com.dalrevex.puzzle.words", l.getJSONObject(1).getString("gameId"));
        assertEquals("com.dalrevex.race.bikes", new JSONArray(getCrossList("2", 9)).getJSONObject(1).getString("gameId"));
        crossAction("click", "com.g", "open", "x");
        List<JSONObject> ev = EasyPlatform.getInstance().server.events;
        assertEquals("cross_click", ev.get(ev.size() - 1).getString("name"));
        assertTrue(next().getDataString().endsWith("?id=com.g"));
        assertEquals(2, new JSONArray(getRewardMessage("u1001")).length());
    }

    /** 17: a saved game is loaded back as nested JSON. */
    @Test
    public void snapshot() throws Exception {
        saveSnapshot("{\"lv\":3}");
        // 8 is the length of the saved string {"lv":3}.
        assertEquals(8, ((JSONObject) snap("saveSnapshot")).getInt("size"));
        loadSnapshot();
        assertEquals(3, ((JSONObject) snap("loadSnapshot")).getInt("lv"));
    }

    /** 18: Play Games sign-in, scores and achievements answer through OnSnapshotResult. */
    @Test
    public void playGames() throws Exception {
        loginGooglePlayGame();
        assertTrue(((JSONObject) snap("loginGooglePlayGame")).getBoolean("isAuthenticated"));
        // The score is submitted before the top scores are loaded, so the first loaded entry
        // carries 300.
        submitScore("lb", "300");
        loadTopScores("lb", 0, 0, 5, false);
        assertEquals(300, ((JSONArray) snap("loadTopScores")).getJSONObject(0).getInt("score"));
        unlockAchievement("a1");
        assertTrue(((JSONObject) snap("unlockAchievement")).getJSONObject("a1").getBoolean("unlocked"));
    }

    /** 19: update info says no update; starting one does nothing. */
    @Test
    public void update() throws Exception {
        // 1 is the Play Core UpdateAvailability value for no update available.
        assertEquals(1, new JSONObject(getUpdateInfo()).getInt("updateAvailability"));
        startUpdate();
        assertNull(next());
    }

    /** 20: a chooser for the shared text. */
    @Test
    public void share() {
        shareMessage("hey");
        Intent i = next();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // The shared text sits inside the intent wrapped by the chooser, not on the chooser intent
        // itself.
        assertEquals("hey", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** 21: every ad type reports its events to OnAdResult, the reward before the close. */
    @Test
    public void ads() {
        // Each show reports its show and close events at once. Hide calls report nothing extra,
        // and the video is the only call that adds a Reward before its Close.
        showSplash();
        showBanner();
        hideBanner();
        showInters("i");
        showVideo("v");
        showNativeAd("n");
        hideNativeAd();
        showTemplateAd("t");
        hideTemplateAd();
        assertEquals(ads("Show splash,Close splash,Show banner,Close banner,Show inters,Close inters,Show reward,Reward reward,"
                + "Close reward,Show native,Close native,Show template,Close template"), C);
    }

    /** 22: with the Play Store's referrer service bound, the start reports the referrer and that an ad brought it. */
    @Test
    public void installReferrer() throws Exception {
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        ComponentName cn = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = cn.getPackageName();
        store.setLongVersionCode(80837300);
        // The install-referrer client binds only when a store package is installed, and the
        // service component is declared with an intent filter for the bind action.
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.installPackage(store);
        pm.addServiceIfNotPresent(cn);
        pm.addIntentFilterForService(cn, new IntentFilter(action));
        String ref = "utm_source=tiktok&utm_campaign=spring";
        // Binding the referrer intent returns this stub, whose c method answers with the referrer
        // under the install_referrer key.
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(cn), cn,
                new IGetInstallReferrerService.Stub() {
                    public Bundle c(Bundle in) {
                        Bundle b = new Bundle();
                        b.putString("install_referrer", ref);
                        return b;
                    }
                });
        // A second activity is built because the referrer is read during startup, which has to
        // happen after the service is registered. settle lets the bind and its callback complete.
        Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        // A tiktok utm_source counts as non-organic, matching the rules in referrerClassification.
        assertTrue(C.contains(js(CALLBACK_INOUT, "{\"referrer\":\"" + ref + "\",\"isOrganic\":false}")));
    }
}
