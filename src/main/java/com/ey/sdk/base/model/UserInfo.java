/*
 * Plain holder for a signed-in user's id, name, token and picture URI, which reaches the game
 * through IEasyListener.onLoginResult.
 */
package com.ey.sdk.base.model;

public class UserInfo {
    private String uid;
    private String name;
    private String token;
    private String profilePictureUri;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfilePictureUri() {
        return profilePictureUri;
    }

    public void setProfilePictureUri(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    @Override
    public String toString() {
        // The token is left out of this text, and unset fields print as null.
        return "UserInfo{uid=" + uid + ", name=" + name + ", profilePictureUri=" + profilePictureUri + "}";
    }
}
