/*
 * Callbacks through which the SDK hands results to the game: payments, product queries (flagged
 * "inapp" by queryProducts), login, snapshots, and the install-referrer JSON passed to
 * onInOutResult.
 */
package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * Platform results handed to the game.
 */
public interface IEasyListener {
    void onPaySuccess(EasyOrder easyOrder);

    void onPayFailed(EasyOrder easyOrder);

    void onQueryResult(String flag, boolean isOK);

    void onLoginResult(UserInfo userInfo);

    void onPadResult(String isUp, String orientation);

    void onSnapshotResult(String action, String code, String data);

    void onInOutResult(String data);
}
