/*
 * Robolectric tests of Google sign-in started through HelperInterface.login. The test class itself
 * is the CredentialManager installed in the GoogleLoginManager singleton: each getCredentialAsync
 * records the request's filterByAuthorizedAccounts flag and answers with the next queued
 * credential or exception. Since the answer arrives inside the call, signIn can read the resulting
 * OnLoginSuc command as soon as login returns.
 */
package com.ey.sdk.google.pay;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.*;
import androidx.credentials.exceptions.*;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.google.pay.billing.GoogleLoginManager;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.*;
import java.util.concurrent.Executor;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest implements CredentialManager {
    /**
     * The OnLoginSuc payload with userId "test" that every failed sign-in is expected to send.
     */
    static final String FAILED = "window.OnLoginSuc && window.OnLoginSuc('{\"userId\":\"test\"}')";
    /**
     * Credentials or exceptions handed out in order; when it is empty a request gets no answer at
     * all.
     */
    final List<Object> answers = new ArrayList<>();
    /**
     * One entry per credential request: true for a request filtered to authorized accounts, false
     * otherwise.
     */
    final List<Boolean> filters = new ArrayList<>();
    final GoogleLoginManager manager = GoogleLoginManager.instance;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The manager is a singleton, so the no-credential flag and client id are reset before
        // every test.
        manager.noMatchedCredential = false;
        manager.serverClientId = "client.apps.googleusercontent.com";
        manager.credentialManager = this;
    }

    /**
     * Returns the first OnLoginSuc sent while login ran, or null when none was sent before it
     * returned.
     */
    String signIn() {
        Cocos2dxJavascriptJavaBridge.commands.clear();
        HelperInterface.login();
        for (String c : Cocos2dxJavascriptJavaBridge.commands) if (c.startsWith("window.OnLoginSuc")) return c;
        return null;
    }

    @Override
    public void getCredentialAsync(Context c, GetCredentialRequest request, CancellationSignal s, Executor e,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Assumes the first credential option is a GetGoogleIdOption.
        filters.add(((GetGoogleIdOption) request.getCredentialOptions().get(0)).getFilterByAuthorizedAccounts());
        // Leaving the callback uncalled makes the request hang, which is how a test sees that no
        // answer was sent.
        if (answers.isEmpty()) return;
        Object answer = answers.remove(0);
        if (answer instanceof GetCredentialException) callback.onError((GetCredentialException) answer);
        else callback.onResult(new GetCredentialResponse((Credential) answer));
    }

    /** Job 3: login → signIn(true) → Credential Manager → OnLoginSuc with the account; a failed sign-in gives uid "test". */
    @Test
    public void login() {
        answers.add(new GoogleIdTokenCredential.Builder().setId("ann@example.com").setIdToken("idtok").setDisplayName("Ann").build());
        answers.add(new GetCredentialUnknownException("down"));
        assertEquals("window.OnLoginSuc && window.OnLoginSuc('{\"userId\":\"ann@example.com\",\"username\":\"Ann\",\"token\":\"idtok\"}')", signIn());
        assertEquals(FAILED, signIn());
        // Both logins asked with the authorized-accounts filter on.
        assertEquals(Arrays.asList(true, true), filters);
    }

    /** Password, passkey and other custom credentials fail; no credential retries once unfiltered, and that round's next try fails
     *  at once; a later login starts afresh. */
    @Test
    public void credentialTypesAndNoCredential() {
        answers.addAll(Arrays.asList(new PasswordCredential("ann", "pw"), new PublicKeyCredential("{}"),
                new CustomCredential("other.type", new Bundle()), new NoCredentialException()));
        // The password, passkey and custom credential each use one answer and each fail.
        for (int i = 0; i < 3; i++) assertEquals(FAILED, signIn());
        // NoCredentialException sends nothing; the unfiltered retry it starts finds answers empty
        // and gets no reply, so signIn gives null.
        assertNull(signIn());
        assertTrue(manager.noMatchedCredential);
        Cocos2dxJavascriptJavaBridge.commands.clear();
        // Called directly in the same round, the next try fails at once without asking the
        // manager, so filters gains no entry.
        manager.signIn(false);
        assertEquals(Collections.singletonList(FAILED), Cocos2dxJavascriptJavaBridge.commands);
        answers.add(new GoogleIdTokenCredential.Builder().setId("ann@example.com").setIdToken("idtok").build());
        assertTrue(signIn().contains("ann@example.com"));
        // Three failed types and the no-credential try give four trues, the unfiltered retry gives
        // false, and the later fresh login gives true again.
        assertEquals(Arrays.asList(true, true, true, true, false, true), filters);
    }

    /**
     * These remaining members are not used by these tests and do nothing.
     */
    @Override
    public void getCredentialAsync(Context c, PrepareGetCredentialResponse.PendingGetCredentialHandle h, CancellationSignal s,
                                   Executor e, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) { }

    @Override
    public void prepareGetCredentialAsync(GetCredentialRequest r, CancellationSignal s, Executor e,
                                          CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException> callback) { }

    @Override
    public void createCredentialAsync(Context c, CreateCredentialRequest r, CancellationSignal s, Executor e,
                                      CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) { }

    @Override
    public void clearCredentialStateAsync(ClearCredentialStateRequest r, CancellationSignal s, Executor e,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) { }

    @Override
    public PendingIntent createSettingsPendingIntent() {
        return null;
    }
}
