package com.dalrevex.sdk.cocos.helper;

/**
 * Implemented by the game's activity: evaluates a JS command built by HelperInterface.sendCallback.
 */
public interface HelperListener {
    void callToCocos(String cmd);
}
