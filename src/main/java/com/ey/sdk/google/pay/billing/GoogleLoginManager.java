/*
 * Singleton that drives Google sign-in through Credential Manager. init reads the login switch and
 * the server client ID from the config, and creates the credential manager only when both are
 * usable. signIn builds a Google ID option and sends an async credential request, whose result
 * reaches GoogleLoginCallback. Failures reach the GooglePay callback as an empty UserInfo.
 */
package com.ey.sdk.google.pay.billing;

import android.app.Activity;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;

import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.google.pay.GooglePay;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "FieldMayBeFinal"})
public final class GoogleLoginManager {
    public static final GoogleLoginManager instance = new GoogleLoginManager();
    public Activity activity; //google登录界面显示
    public GooglePay googlePay; //登录结果回调
    public boolean reqGoogleLogin = false; //是否传入了google登录的参数
    public String serverClientId;
    public CredentialManager credentialManager;//Credential Manager 管理器
    public boolean noMatchedCredential = false; //没有可用的Credential
    // A single worker thread, so credential callbacks run one at a time in the order they arrive.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final void init(Activity activity, GooglePay googlePay, JSONObject config) {
        this.activity = activity;
        this.googlePay = googlePay;
        // Both keys are optional. A missing key keeps the field's current value, so a later init
        // without them keeps the earlier settings.
        if (config.has("isReqGoogleLogin")) {
            reqGoogleLogin = config.optBoolean("isReqGoogleLogin");
        }
        if (config.has("serverClientId")) {
            serverClientId = config.optString("serverClientId");
        }
        // Unless the switch is on and the client ID is non-empty, credentialManager stays null.
        // signIn then throws on the null reference, and its catch reports a failed login.
        if (reqGoogleLogin && !TextUtils.isEmpty(serverClientId)) {
            serverClientId = serverClientId.trim();
            credentialManager = CredentialManager.Companion.create(activity);
        }
        GooglePayUtils.log("login isReqGoogleLogin=" + reqGoogleLogin + ", serverClientId=" + serverClientId);
    }

    /**
     * @param filterByAuthorized 是否只显示已授权的账号
     */
    public final void signIn(boolean filterByAuthorized) {
        // Set after a round that found no credential. Every call then fails at once until the next
        // login clears the flag.
        if (noMatchedCredential) {
            GooglePayUtils.log("login failed. no matched credential");
            onLoginFailed();
            return;
        }
        GooglePayUtils.log("login =========================== call signIn");
        try {
            // When a round with the filter on finds no credential, the callback retries once with
            // it off. The nonce is the current time in milliseconds as a string, so each request
            // gets a new one.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(filterByAuthorized)
                    .setServerClientId(serverClientId)
                    .setAutoSelectEnabled(true)
                    .setNonce("" + System.currentTimeMillis())
                    .build();
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new LoginCancelListener(this));
            // GoogleLoginCallback runs on the manager's single thread, not on the UI thread.
            credentialManager.getCredentialAsync(activity,
                    request, cancellationSignal, executor, new GoogleLoginCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            GooglePayUtils.log("google login failed with exception:" + e.getMessage());
            onLoginFailed();
        }
    }

    // Needs init to have set googlePay. With no callback registered, the failure is dropped.
    public final void onLoginFailed() {
        if (googlePay.getCallback() != null) {
            googlePay.getCallback().onLoginResult(new UserInfo());
        }
    }

}
