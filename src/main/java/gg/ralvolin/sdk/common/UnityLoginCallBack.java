/*
 * Two-way login outcome: success carries account, token and host URL, failure a numeric code and a
 * message.
 */
package gg.ralvolin.sdk.common;

/**
 * Login results for the game. Unity implements it and hands it to NowggLoginUnitySDK.login.
 */
public interface UnityLoginCallBack {
    void OnNowGGLoginSuccess(String account, String token, String hostUrl);

    void OnNowGGLoginFailed(int code, String error);
}
