/*
 * Every operation is one synchronous ContentResolver.call to the store provider on the caller's
 * thread, with the app id added to the extras; only the listener call is posted to the main
 * looper. The constructor runs the setup call once and fixes the response code and store type for
 * the instance's life. Purchase answers go through deliverPurchases, while sku queries parse their
 * own list. A null answer maps to BILLING_UNAVAILABLE and unparseable JSON to ERROR, so parse
 * failures still reach the listener as a code.
 */
package gg.ralvolin.sdk.payment.billing;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import gg.ralvolin.billingclient.api.Purchase;
import gg.ralvolin.billingclient.api.SkuDetails;
import gg.ralvolin.billingclient.api.SkuDetailsResponseListener;
import gg.ralvolin.sdk.payment.interfaces.BillingUpdatesListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Reaches the platform's billing store through its content provider, one call method per
 * operation, and hands every answer to the listeners on the main looper. The store answers with a
 * "responseCode" (0 for success) and a "debugMessage"; no answer means there is no store.
 */
public class BillingManager {
    public static final String TAG = BillingManager.class.getSimpleName();
    public static final String AUTHORITY = "gg.ralvolin.billing";
    private static final Uri STORE_URI = Uri.parse("content://" + AUTHORITY);
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * Used in place of the store's code when its JSON can't be parsed, so the listener still hears
     * of the failure.
     */
    private static final int ERROR = 6;

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final String mAppId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction and never refreshed, so a store that appears later is not seen by this
     * instance.
     */
    private final int mBillingClientResponseCode;
    private String mStoreType;

    public BillingManager(Activity activity, BillingUpdatesListener billingUpdatesListener, String appId) {
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;
        mAppId = appId;
        // Runs on the constructing thread and blocks until the provider answers.
        Bundle answer = call("setup", null, new Bundle());
        mBillingClientResponseCode = responseCode(answer);
        if (answer != null) {
            mStoreType = answer.getString("storeType");
        }
        Log.d(TAG, "Setup finished with response code " + mBillingClientResponseCode);
        // Posted, so the listener runs after this constructor has returned.
        mMainHandler.post(() -> mBillingUpdatesListener.onBillingClientSetupFinished(mBillingClientResponseCode));
    }

    public String getStoreType() {
        return mStoreType;
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void querySkuDetailsAsync(List<String> skuList, final SkuDetailsResponseListener listener) {
        Bundle extras = new Bundle();
        // Copied into an ArrayList because Bundle only stores string lists in that form; skuList
        // must not be null.
        extras.putStringArrayList("skus", new ArrayList<>(skuList));
        Bundle answer = call("getSkuDetails", null, extras);
        int responseCode = responseCode(answer);
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        try {
            if (responseCode == 0) {
                // Read only on code 0, so a failed answer delivers an empty list together with its
                // code.
                for (String json : answer.getStringArrayList("skuDetailsList")) {
                    skuDetailsList.add(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable sku details", e);
            responseCode = ERROR;
            // Cleared so the listener never gets a partial list with the ERROR code; e.g. if the
            // third of five entries fails, the two already parsed are dropped.
            skuDetailsList.clear();
        }
        final int code = responseCode;
        mMainHandler.post(() -> listener.onSkuDetailsResponse(code, skuDetailsList));
    }

    public void initiatePurchaseFlow(String sku, String skuType, String developerPayload) {
        Bundle extras = new Bundle();
        extras.putString("skuType", skuType);
        extras.putString("developerPayload", developerPayload);
        // The sku goes in as the call's argument, while the type and payload travel in the extras.
        deliverPurchases(call("purchase", sku, extras));
    }

    public void queryPurchases() {
        deliverPurchases(call("getPurchases", null, new Bundle()));
    }

    public void consumeAsync(final String purchaseToken) {
        // The token is the call's argument; only the store's code comes back, and the token is
        // handed to the listener so it can match answers to requests.
        final int code = responseCode(call("consume", purchaseToken, new Bundle()));
        mMainHandler.post(() -> mBillingUpdatesListener.onConsumeFinished(purchaseToken, code));
    }

    public void acknowledgeAsync(String purchaseToken) {
        final int code = responseCode(call("acknowledge", purchaseToken, new Bundle()));
        mMainHandler.post(() -> mBillingUpdatesListener.onAcknowledgeFinished(code));
    }

    /**
     * Hands the purchases of a store answer to onPurchasesUpdated, or its code and message to
     * onPurchasesFailed.
     */
    private void deliverPurchases(Bundle answer) {
        final List<Purchase> purchases = new ArrayList<>();
        int responseCode = responseCode(answer);
        String message = answer == null ? "Billing store not available" : answer.getString("debugMessage");
        try {
            if (responseCode == 0) {
                List<String> jsons = answer.getStringArrayList("purchaseList");
                List<String> signatures = answer.getStringArrayList("signatureList");
                // purchaseList and signatureList are parallel: entry i of one is signed by entry i
                // of the other.
                for (int i = 0; i < jsons.size(); i++) {
                    purchases.add(new Purchase(jsons.get(i), signatures.get(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable purchase", e);
            responseCode = ERROR;
            // The parse error's message replaces the store's, so the listener sees why the JSON
            // was rejected.
            message = e.getMessage();
        }
        final int code = responseCode;
        final String errorMessage = message;
        // One posted task chooses success or failure on the main looper, so the listener sees
        // exactly one of the two per answer.
        mMainHandler.post(() -> {
            if (code == 0) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases);
            } else {
                mBillingUpdatesListener.onPurchasesFailed(code, errorMessage);
            }
        });
    }

    private Bundle call(String method, String arg, Bundle extras) {
        extras.putString("appId", mAppId);
        return mActivity.getContentResolver().call(STORE_URI, method, arg, extras);
    }

    private static int responseCode(Bundle answer) {
        // getInt returns 0 for a missing key, so an answer without responseCode counts as success.
        return answer == null ? BILLING_UNAVAILABLE : answer.getInt("responseCode");
    }
}
