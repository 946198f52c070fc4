/*
 * Handles the outcome of a Credential Manager request started by the login manager. A Google ID
 * token credential is unpacked into a UserInfo with uid, name, token and picture URI, which is
 * passed to the GooglePay callback. Every failure goes through the manager's onLoginFailed, which
 * delivers an empty UserInfo on that same callback. A missing credential instead triggers one more
 * sign-in round without the authorized-account filter.
 */
package com.ey.sdk.google.pay.billing;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.ey.sdk.base.model.UserInfo;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "FieldMayBeFinal"})
public final class GoogleLoginCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    public final GoogleLoginManager loginManager;

    public GoogleLoginCallback(GoogleLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public final void onError(GetCredentialException e) {
        e.printStackTrace();
        GooglePayUtils.log("google getCredentialAsync failed." + e.getMessage());
        // signIn(false) runs while the flag is still false, so this second round is actually sent,
        // and the flag is set right after. If that round also finds no credential, this branch
        // calls signIn again, which now fails at once instead of looping.
        if (e instanceof NoCredentialException) {
            loginManager.signIn(false);
            loginManager.noMatchedCredential = true;
        } else {
            GooglePayUtils.log("google login failed." + e.getMessage());
            loginManager.onLoginFailed();
        }
    }

    @Override
    public final void onResult(GetCredentialResponse result) {
        GooglePayUtils.log("google getCredentialAsync success.");
        Credential credential = result.getCredential();
        // Passkey and password credentials are refused. Only the custom-credential branch can
        // produce a login, and a credential of any other class matches no branch here.
        if (credential instanceof PublicKeyCredential) {
            GooglePayUtils.log("handleSignIn failed. credential is PublicKeyCredential. not support.");
            loginManager.onLoginFailed();
        } else if (credential instanceof PasswordCredential) {
            GooglePayUtils.log("handleSignIn failed. credential is PasswordCredential. not support.");
            loginManager.onLoginFailed();
        } else if (credential instanceof CustomCredential) {
            // createFrom parses the credential's data bundle; if it throws, the catch below
            // reports a failed login.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                try {
                    GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    String idToken = googleCredential.getIdToken();
                    String id = googleCredential.getId();
                    String displayName = googleCredential.getDisplayName();
                    String profilePictureUri;
                    // The picture URI is optional, so a null URI becomes a null string in UserInfo
                    // instead of a call on null.
                    if (googleCredential.getProfilePictureUri() != null) {
                        profilePictureUri = googleCredential.getProfilePictureUri().toString();
                    } else {
                        profilePictureUri = null;
                    }
                    GooglePayUtils.log("login result id=" + id + ", name=" + displayName + ", profilePicUri=" + profilePictureUri);
                    // With no callback registered, a successful login is only logged.
                    if (loginManager.googlePay.getCallback() != null) {
                        UserInfo info = new UserInfo();
                        info.setUid(id);
                        info.setName(displayName);
                        info.setToken(idToken);
                        info.setProfilePictureUri(profilePictureUri);
                        loginManager.googlePay.getCallback().onLoginResult(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GooglePayUtils.log("login failed with exception:" + e.getMessage());
                    loginManager.onLoginFailed();
                }
            } else {
                GooglePayUtils.log("login failed. wrong credential type:" + credential.getType());
                loginManager.onLoginFailed();
            }
        }
    }
}
