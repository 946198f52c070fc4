/*
 * Robolectric tests that drive the Java side of the Cocos bridge (HelperInterface) against
 * FakeBillingClient and read what would reach JS from Cocos2dxJavascriptJavaBridge.commands. start
 * resets the shared singletons, builds AppActivity and then swaps the fake in as the runner's
 * billing client with one one-time product and one subscription. Each test calls the bridge or
 * feeds purchase results through update, drains the main looper and the billing executor with
 * settle, and removes the expected window callbacks with take. The runner, state and product
 * registry are process-wide, so start and end must clear them or one test's leftovers leak into
 * the next.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.google.pay.billing.*;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.util.*;

import okhttp3.mockwebserver.*;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * GEM is the order JSON for the one-time product; FAIL and OK are the fragments the tests look
     * for in OnPaySuc payloads.
     */
    static final String GEM = "{\"productId\":\"gem_100\"}", FAIL = "\"state\":false", OK = "\"state\":true";
    /**
     * These fields alias singletons shared with the code under test, so changing them changes what
     * that code sees.
     */
    final BackgroundTaskRunner runner = BackgroundTaskRunner.instance;
    final BillingState state = BillingState.instance;
    final FakeBillingClient fake = new FakeBillingClient();
    final List<String> commands = Cocos2dxJavascriptJavaBridge.commands;
    Activity activity;
    GooglePay pay;

    @Before
    public void start() throws Exception {
        // Calling end first also clears a connected runner or parked actions left by any earlier
        // test class in the same process.
        end();
        state.queryActive = false;
        // The loop body only advances the key iterator and the update step removes that key, which
        // empties productStatus in place.
        for (Iterator<String> k = state.productStatus.keys(); k.hasNext(); k.remove()) k.next();
        state.purchasedInapp.clear();
        state.purchasedSubs.clear();
        ProductRegistry.instance.productDetails.clear();
        // Building the activity runs app startup, which is what provides state.googlePay, read
        // below once settle has let startup work finish.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        pay = state.googlePay;
        // Two one-time offers (t1 → opt1, t2 → opt2), which offerLookup relies on.
        fake.details.add(details("{'productId':'gem_100','type':'inapp','title':'Gems','oneTimePurchaseOfferDetailsList':["
                + offer("t1", "opt1") + "," + offer("t2", "opt2") + "]}"));
        fake.details.add(details("{'productId':'vip_month','type':'subs','title':'VIP','subscriptionOfferDetails':["
                + plan("monthly", "s1") + "," + plan("yearly", "s2") + "]}"));
        // The fake is set only after startup has settled, so startup work has already run before
        // the fake and the connected flag are in place.
        runner.billingClient = fake;
        runner.connected = true;
        // Drops callbacks sent during startup so they cannot satisfy a later take.
        commands.clear();
    }

    @After
    public void end() {
        runner.billingClient = null;
        runner.connected = false;
        runner.pendingActions.clear();
        state.subsRequested = false;
    }

    /**
     * Lets JSON literals use single quotes; every apostrophe becomes a double quote, so values
     * written this way cannot contain one.
     */
    static String j(String s) {
        return s.replace('\'', '"');
    }

    static String offer(String token, String option) {
        return "{'priceAmountMicros':990000,'priceCurrencyCode':'USD','formattedPrice':'$0.99','offerIdToken':'" + token
                + "','purchaseOptionId':'" + option + "'}";
    }

    static String plan(String basePlan, String token) {
        return "{'basePlanId':'" + basePlan + "','offerIdToken':'" + token + "','offerTags':[],'pricingPhases':[{'priceAmountMicros':"
                + "4990000,'priceCurrencyCode':'USD','formattedPrice':'$4.99','billingPeriod':'P1M','recurrenceMode':1}]}";
    }

    /**
     * Reflection reaches ProductDetails' declared String constructor, which takes the product
     * JSON, so details can be built without a store.
     */
    static ProductDetails details(String json) throws Exception {
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(j(json));
    }

    /**
     * purchaseState 0 marks a completed purchase; ack decides whether the code under test still
     * has to acknowledge or consume it.
     */
    static Purchase bought(String id, String token, boolean ack) throws Exception {
        return new Purchase(j("{'orderId':'GPA.1','packageName':'com.game','productId':'" + id + "','purchaseTime':1,"
                + "'purchaseState':0,'purchaseToken':'" + token + "','acknowledged':" + ack + ",'obfuscatedAccountId':'cp1'}"), "sig");
    }

    /**
     * Plays the store's purchase callback directly; with no purchases it passes null, as in
     * update(USER_CANCELED).
     */
    void update(int code, Purchase... purchases) {
        pay.onPurchasesUpdated(FakeBillingClient.result(code), purchases.length == 0 ? null : Arrays.asList(purchases));
    }

    /**
     * Each of the 8 rounds runs queued main-looper work, waits for an empty task on the billing
     * executor and sleeps briefly, so work that hops between the two threads can finish.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BackgroundTaskRunner.instance.executor.submit(() -> { }).get();
            Thread.sleep(5);
        }
    }

    /**
     * Polls at least 200 × 8 × 5 ms = 8 s for the first command starting with window.<name>,
     * longer than the 4 s gap the subscription round waits. The match is removed so the next take
     * finds the next one, and the error lists what did arrive.
     */
    String take(String name) throws Exception {
        for (int i = 0; i < 200; i++) {
            settle();
            synchronized (Cocos2dxJavascriptJavaBridge.class) {
                for (Iterator<String> it = commands.iterator(); it.hasNext(); ) {
                    String c = it.next();
                    if (c.startsWith("window." + name)) {
                        it.remove();
                        return c;
                    }
                }
            }
        }
        throw new AssertionError("no " + name + " in " + commands);
    }

    /** Job 11: pay → details → billing flow → purchase → consume / acknowledge → OnPaySuc; a cancel or no store fails it. */
    @Test
    public void pay() throws Exception {
        HelperInterface.pay(GEM);
        settle();
        // Exactly one billing flow is launched for the order.
        assertEquals(1, fake.launched.size());
        // A one-time purchase not yet acknowledged must be consumed, counted below as one consume.
        update(0, bought("gem_100", "tok1", false));
        String c = take("OnPaySuc");
        assertTrue(c, c.startsWith("window.OnPaySuc && window.OnPaySuc('{\"productId\":\"gem_100\"") && c.contains(OK + ",\"token\":\"tok1\""));
        assertEquals(1, fake.consumes);
        HelperInterface.pay("{\"productId\":\"vip_month\"}");
        settle();
        // The subscription is acknowledged instead of consumed, giving one ack and no second
        // consume.
        update(0, bought("vip_month", "tok2", false));
        assertTrue(take("OnPaySuc").contains(OK));
        assertEquals(1, fake.acks);
        HelperInterface.pay(GEM);
        settle();
        update(BillingClient.BillingResponseCode.USER_CANCELED);
        c = take("OnPaySuc");
        // USER_CANCELED is response code 1, which the payload carries as "code":"1".
        assertTrue(c, c.contains(FAIL) && c.contains("\"code\":\"1\""));
        // With no client and not connected, pay must fail on its own without a store answer.
        runner.billingClient = null;
        runner.connected = false;
        HelperInterface.pay(GEM);
        assertTrue(take("OnPaySuc").contains(FAIL));
    }

    /** Job 12: reqProductInfo → OnProductResult('true'); getProductInfo lists each product's fields. */
    @Test
    public void products() throws Exception {
        HelperInterface.reqProductInfo();
        assertEquals("window.OnProductResult && window.OnProductResult('true')", take("OnProductResult"));
        String info = HelperInterface.getProductInfo();
        // 990000 micros is the $0.99 offer from the test data.
        assertTrue(info, info.contains(j("{'productId':'gem_100','title':'Gems','price':'$0.99','priceAmountMicros':990000,'currency':'USD'}")));
        assertTrue(info, info.contains(j("{'productId':'vip_month','title':'VIP','price':'$4.99','priceAmountMicros':4990000")));
    }

    /** Job 13: reqPaySubInfo → SUBS query → 4 s → INAPP query → OnSubResult('true'); getAllPaySubInfo holds the status. */
    @Test
    public void subscriptions() throws Exception {
        fake.owned.put("subs", Collections.singletonList(bought("vip_month", "tok", true)));
        HelperInterface.reqPaySubInfo();
        settle();
        // Checked before take, because take's polling is what lets the delayed INAPP query run.
        assertEquals(Collections.singletonList("subs"), fake.purchaseQueries);
        assertEquals("window.OnSubResult && window.OnSubResult('true')", take("OnSubResult"));
        assertEquals(Arrays.asList("subs", "inapp"), fake.purchaseQueries);
        assertEquals(j("{'vip_month':{'productId':'vip_month','expireTime':0,'expireVaild':true}}"), HelperInterface.getAllPaySubInfo());
        // Reading the sub info sends nothing to JS, and take already removed OnSubResult.
        assertTrue(commands.isEmpty());
    }

    /** Failed consume and acknowledge are retried at most 3 times: 4 calls each. */
    @Test
    public void retries() throws Exception {
        fake.consumeCode = fake.ackCode = BillingClient.BillingResponseCode.ERROR;
        update(0, bought("gem_100", "a", false), bought("vip_month", "b", false));
        settle();
        settle();
        // One first try plus 3 retries gives 4 calls; the second settle gives retries that cross
        // threads time to finish.
        assertEquals(4, fake.consumes);
        assertEquals(4, fake.acks);
    }

    /** While connecting, actions park without a second startConnection; a failed connection fails each parked action;
     *  after a disconnect, actions park again. */
    @Test
    public void parkingAndConnectFailure() throws Exception {
        runner.connected = false;
        fake.state = BillingClient.ConnectionState.CONNECTING;
        HelperInterface.pay(GEM);
        HelperInterface.reqProductInfo();
        settle();
        // Both the pay and the product request are parked while the client reports CONNECTING.
        assertEquals(2, runner.pendingActions.size());
        // No startConnection was made, so the fake recorded no listener.
        assertNull(fake.connecting);
        fake.state = BillingClient.ConnectionState.DISCONNECTED;
        HelperInterface.pay(GEM);
        settle();
        // With the client DISCONNECTED the third action also parks, and a connection is started,
        // which gives the listener used below.
        assertEquals(3, runner.pendingActions.size());
        // BILLING_UNAVAILABLE must fail all three parked actions: two OnPaySuc failures and one
        // false OnProductResult.
        fake.connecting.onBillingSetupFinished(FakeBillingClient.result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        assertTrue(take("OnPaySuc").contains(FAIL));
        assertTrue(take("OnPaySuc").contains(FAIL));
        assertEquals("window.OnProductResult && window.OnProductResult('false')", take("OnProductResult"));
        assertTrue(runner.pendingActions.isEmpty());
        // Setup succeeds and the service then disconnects; fake.state is still DISCONNECTED, so
        // the next pay must park again.
        fake.connecting.onBillingSetupFinished(FakeBillingClient.result(BillingClient.BillingResponseCode.OK));
        fake.connecting.onBillingServiceDisconnected();
        HelperInterface.pay(GEM);
        settle();
        assertEquals(1, runner.pendingActions.size());
    }

    /** A failed SUBS query tells JS (OnSubResult('false')) only when subscriptions were requested; the round ends either way. */
    @Test
    public void subsQueryFailure() throws Exception {
        // queryCode also applies to product queries, so every store query in this test fails.
        fake.queryCode = BillingClient.BillingResponseCode.ERROR;
        // onResume starts a purchase query round that nobody requested: one query, no JS message,
        // and queryActive ends false.
        HelperInterface.onResume();
        settle();
        assertEquals(1, fake.purchaseQueries.size());
        assertFalse(state.queryActive);
        assertTrue(commands.isEmpty());
        HelperInterface.reqPaySubInfo();
        assertEquals("window.OnSubResult && window.OnSubResult('false')", take("OnSubResult"));
        assertFalse(state.queryActive);
    }

    /** Check server: code "200" with data pays; no data or another code fails; a failing server is tried 3 times (each type), then fails. */
    @Test
    public void serverCheck() throws Exception {
        MockWebServer server = new MockWebServer();
        // Bound to loopback on a free port; server.url gives the verify URL.
        server.start(InetAddress.getLoopbackAddress(), 0);
        JSONObject settings = new JSONObject(j("{'needVerify':true,'products':[{'productId':'gem_100'},{'productId':'vip_month','type':'subs'}]}"));
        pay.init(activity, settings.put("verifyUrl", server.url("/").toString()), pay.getCallback());
        try {
            String[][] cases = {{"gem_100", "{'code':'200','data':{'purchaseState':0}}", OK}, {"gem_100", "{'code':'200'}", FAIL},
                    {"vip_month", "{'code':'200','data':{'paymentState':1,'expiryTimeMillis':4102444800000}}", OK},
                    {"vip_month", "{'code':'500','data':{'paymentState':1}}", FAIL}};
            for (String[] c : cases) {
                // One response per purchase, so each case makes exactly one request when the
                // server answers.
                server.enqueue(new MockResponse().setBody(j(c[1])));
                update(0, bought(c[0], "t", false));
                assertTrue(c[1], take("OnPaySuc").contains(c[2]));
            }
            // Only the first case pays for gem_100; the code-200 reply without data fails and must
            // not consume.
            assertEquals(1, fake.consumes);
            assertEquals(1, fake.acks);
            // The expiry sent by the server for the paid subscription is what getAllPaySubInfo
            // reports.
            assertTrue(HelperInterface.getAllPaySubInfo().contains("\"expireTime\":4102444800000"));
            for (String id : new String[]{"gem_100", "vip_month"}) {
                // Three bad-status replies per product type: the first try and its two retries all
                // fail.
                for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setStatus("HTTP/1.1 bad"));
                update(0, bought(id, "t", false));
                assertTrue(take("OnPaySuc").contains(FAIL));
            }
            // 4 single requests from the cases plus 2 × 3 failing tries gives 10.
            assertEquals(10, server.getRequestCount());
        } finally {
            server.shutdown();
            // Runs even when an assertion fails, so the shared GooglePay stops pointing at the
            // stopped server.
            pay.init(activity, settings.put("verifyUrl", ""), pay.getCallback());
        }
    }

    /** The order's offerToken picks the ObfuscatedProfileId: one-time purchaseOptionId, subscription basePlanId, else the cp order id. */
    @Test
    public void offerLookup() throws Exception {
        // All three orders are placed before one settle; launched keeps their order.
        HelperInterface.pay("{\"productId\":\"gem_100\",\"offerToken\":\"t2\"}");
        HelperInterface.pay("{\"productId\":\"vip_month\",\"offerToken\":\"s2\"}");
        HelperInterface.pay("{\"productId\":\"gem_100\",\"offerToken\":\"none\"}");
        settle();
        assertEquals("opt2", fake.launched.get(0).zzf());
        assertEquals("yearly", fake.launched.get(1).zzf());
        // offerToken "none" matches no offer, so the fallback value, starting with ORD, is used.
        assertTrue(fake.launched.get(2).zzf().startsWith("ORD"));
    }
}
