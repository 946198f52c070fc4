/*
 * Logs a cancelled Google sign-in and sends it down the login manager's failure path, so a cancel
 * ends the same way as a failed login.
 */
package com.ey.sdk.google.pay.billing;

import android.os.CancellationSignal;

/**
 * A cancelled sign-in ends as a failed login.
 */
public final class LoginCancelListener implements CancellationSignal.OnCancelListener {
    public final GoogleLoginManager loginManager;

    public LoginCancelListener(GoogleLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public final void onCancel() {
        GooglePayUtils.log("google login cancelled");
        loginManager.onLoginFailed();
    }
}
