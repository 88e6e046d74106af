/*
 * Payment outcomes as codes and strings; list payloads are JSON arrays in text form, which the
 * payment tests parse with JSONArray.
 */
package gg.ralvolin.sdk.common;

/**
 * Payment results for the game. Unity implements it and hands it to
 * NowggPaymentUnitySDK.initialize.
 */
public interface UnityPaymentsCallBack {
    void OnNowGGInitSuccess(String skuDetails);

    void OnNowGGInitFailed(String errorMessage);

    void OnNowGGPurchaseUpdated(String purchaseList);

    void OnNowGGPurchaseFailed(int responseCode, String errorMessage);

    /**
     * Gets the token back so the game can tell which consume finished.
     */
    void OnNowGGConsumeFinished(String purchaseToken, int result);

    void OnNowGGAcknowledgeFinished(int result);

    void OnNowGGFetchingAdditionalProductsSuccess(String skuDetails);

    void OnNowGGFetchingAdditionalProductsFailed(String errorMessage);
}
