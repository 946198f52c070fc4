package com.ey.sdk.base.listener;

/**
 * Ad events, each with the ad's type name (AdType.getAdType()).
 */
public interface IAdListener {
    void onAdShow(String type);

    void onAdReady(String type);

    void onAdFailed(String type, String error);

    void onAdClick(String type);

    void onAdClose(String type);

    void onAdReward(String type);
}
