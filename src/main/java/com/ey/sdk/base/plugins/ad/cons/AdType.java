/*
 * Ad formats, each carrying the lower-case name that getAdType returns and that IAdListener
 * callbacks receive as their type argument.
 */
package com.ey.sdk.base.plugins.ad.cons;

public enum AdType {
    Splash("splash"),
    Banner("banner"),
    Inters("inters"),
    Reward("reward"),
    Native("native"),
    Template("template");

    private final String adType;

    AdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }
}
