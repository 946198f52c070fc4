package com.dalrevex.sdk.cocos.helper;

import static com.dalrevex.sdk.cocos.helper.HelperInterface.*;
import static com.dalrevex.sdk.cocos.helper.JobsTest.C;
import static com.dalrevex.sdk.cocos.helper.JobsTest.last;
import static org.junit.Assert.*;

import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.pub.EasyAdPlaform;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.install.ReferrerHelper;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeRulesTest {
    @Before
    public void setUp() throws Exception {
        JobsTest.start();
    }

    /** Backslashes are escaped before quotes; empty or null args give a call without argument. */
    @Test
    public void callbackEscapingAndEmptyArgs() {
        sendCallback("F", "a\\'b");
        sendCallback("F", "");
        sendCallback("F", null);
        assertEquals(List.of("window.F && window.F('a\\\\\\'b')", "window.F && window.F()", "window.F && window.F()"), C);
    }

    /** Snapshot data: quoted object/array nested, "{}" and invalid JSON raw, null without a data key. */
    @Test
    public void snapshotDataParsing() throws Exception {
        sendSnapshotResult("t", "0", "{\"a\":\"it's\"}");
        assertEquals("it's", ((JSONObject) last(CALLBACK_SNAPSHOT).get("data")).getString("a"));
        sendSnapshotResult("t", "0", "[\"x\"]");
        assertEquals("x", ((JSONArray) last(CALLBACK_SNAPSHOT).get("data")).getString(0));
        sendSnapshotResult("t", "0", "{}");
        assertEquals("{}", last(CALLBACK_SNAPSHOT).get("data"));
        sendSnapshotResult("t", "0", "{\"a\":}");
        assertEquals("{\"a\":}", last(CALLBACK_SNAPSHOT).get("data"));
        sendSnapshotResult("t", "1", null);
        assertEquals("{\"type\":\"t\",\"code\":\"1\"}", last(CALLBACK_SNAPSHOT).toString());
    }

    /** Events with invalid JSON or an empty name are dropped in both forms. */
    @Test
    public void invalidEventsDropped() {
        reportEvent("e", "not json");
        reportEvent("", "{}");
        reportEvent(null, "{}");
        reportEvent(3, "e", "[1]");
        reportEvent(3, "", "{}");
        assertTrue(EasyPlatform.getInstance().server.events.isEmpty());
    }

    /** Organic: null, organic utm, not set, bare google-play, under 10 chars; ad clicks and other referrers are not. */
    @Test
    public void referrerClassification() {
        for (String r : new String[]{null, "utm_source=google-play&utm_medium=organic", "utm_source=(not%20set)&utm_medium=x",
                "google-play", "123456789"}) {
            assertTrue(r, ReferrerHelper.isOrganic(null, r));
        }
        for (String r : new String[]{"gclid=1", "utm_source=x&fbclid=abc", "utm_source=facebook", "utm_source=tiktok",
                "utm_source=unity", "utm_source=google-play", "1234567890"}) {
            assertFalse(r, ReferrerHelper.isOrganic(null, r));
        }
    }

    /** A reward goes to JS once, just before the close of a reward ad, and never without onAdReward. */
    @Test
    public void rewardOnClose() throws Exception {
        Field f = EasyAdPlaform.class.getDeclaredField("listener");
        f.setAccessible(true);
        IAdListener l = (IAdListener) f.get(EasyAdPlaform.getInstance());
        l.onAdReward("reward");
        l.onAdClose("inters");
        l.onAdClose("reward");
        l.onAdClose("reward");
        l.onAdReward("reward");
        l.onAdReward("reward");
        l.onAdClose("reward");
        assertEquals(JobsTest.ads("Close inters,Reward reward,Close reward,Close reward,Reward reward,Close reward"), C);
    }

    /** Each order gets a new "ORD" + 32 hex id and carries its fields; without productId nothing is set. */
    @Test
    public void payParams() {
        String json = "{\"productId\":\"gem_100\",\"price\":99,\"offerToken\":\"t1\"}";
        EasyOrder o = parsePayParams(json);
        assertTrue(o.getCpOrderID().matches("ORD[0-9a-f]{32}"));
        assertNotEquals(o.getCpOrderID(), parsePayParams(json).getCpOrderID());
        assertEquals("gem_100", o.getProductID());
        assertEquals(99, o.getPrice());
        assertEquals("t1", o.getOfferToken());
        EasyOrder m = parsePayParams("{\"price\":1}");
        assertNull(m.getProductID());
        assertNull(m.getCpOrderID());
    }
}
