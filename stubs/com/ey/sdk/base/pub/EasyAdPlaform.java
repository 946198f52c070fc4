package com.ey.sdk.base.pub;

import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the ad networks (a service that is not rebuilt here). Every ad type is always
 * ready. Splash, interstitial and reward ads are full-screen and close right after showing;
 * banner, native and template ads stay shown until hidden.
 */
public class EasyAdPlaform {
    private static EasyAdPlaform instance;

    private IAdListener listener;
    private final Set<AdType> shown = EnumSet.noneOf(AdType.class);

    public static synchronized EasyAdPlaform getInstance() {
        if (instance == null) {
            instance = new EasyAdPlaform();
        }
        return instance;
    }

    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onAdShow, then onAdReward for a reward ad, then onAdClose for a full-screen ad.
     */
    public void show(AdType type, String id) {
        listener.onAdShow(type.getAdType());
        if (type == AdType.Reward) {
            listener.onAdReward(type.getAdType());
        }
        if (type == AdType.Splash || type == AdType.Inters || type == AdType.Reward) {
            listener.onAdClose(type.getAdType());
        } else {
            shown.add(type);
        }
    }

    /** Closes a shown banner, native or template ad; a type not shown reports nothing. */
    public void hide(AdType type) {
        if (shown.remove(type)) {
            listener.onAdClose(type.getAdType());
        }
    }

    public boolean isReady(AdType type) {
        return true;
    }

    public boolean isCanShow(AdType type) {
        return true;
    }
}
