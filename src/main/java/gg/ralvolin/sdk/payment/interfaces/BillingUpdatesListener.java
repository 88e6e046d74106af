/*
 * Callback interface that receives billing setup, purchase, failure, consume and acknowledge
 * outcomes, mostly as integer response codes.
 */
package gg.ralvolin.sdk.payment.interfaces;

import gg.ralvolin.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {
    void onBillingClientSetupFinished(int billingResponseCode);

    void onPurchasesUpdated(List<Purchase> purchases);

    void onPurchasesFailed(int billingResponseCode, String message);

    /**
     * Reports the consumed token together with its integer result.
     */
    void onConsumeFinished(String token, int result);

    void onAcknowledgeFinished(int responseCode);
}
