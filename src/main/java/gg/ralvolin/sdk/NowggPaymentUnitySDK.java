/*
 * Connects a game-engine host to the billing library. initialize parses a JSON list of product
 * ids, then builds a BillingManager on the UI thread and wires it to the inner
 * BillingUpdateListener. Setup results, product details, purchase updates, and consume and
 * acknowledge results come back through that listener. It copies billing objects into the SDK's
 * own model classes, serializes them to JSON with Gson, and passes each result to the
 * UnityPaymentsCallBack when one was given, or otherwise to the matching native method. Purchases,
 * consumption and acknowledgement all call mBillingManager, so they depend on initialize having
 * run and on its UI-thread task having finished.
 */
package gg.ralvolin.sdk;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gg.ralvolin.billingclient.api.Purchase;
import gg.ralvolin.billingclient.api.SkuDetails;
import gg.ralvolin.billingclient.api.SkuDetailsResponseListener;
import gg.ralvolin.sdk.common.UnityPaymentsCallBack;
import gg.ralvolin.sdk.payment.billing.BillingManager;
import gg.ralvolin.sdk.payment.interfaces.BillingUpdatesListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state belongs to the instance, but storeType is static, so every instance and static caller
 * sees the same value.
 */
public class NowggPaymentUnitySDK {

    /**
     * Set by initialize and used to post BillingManager creation and purchase flows to this
     * activity's UI thread.
     */
    Activity mActivity;
    /**
     * Created in the same UI-thread task as mBillingManager and passed to it, so it receives the
     * billing events handled in the inner class below.
     */
    BillingUpdateListener mBillingUpdateListener;
    public static final String TAG = NowggPaymentUnitySDK.class.getSimpleName();
    /**
     * Filled by initialize from the "Items" array and used by handleOnBillingSuccess for the
     * detail query. initialize appends without clearing, so a second call adds its ids after those
     * already held.
     */
    ArrayList<String> skuItems = new ArrayList<>();
    /**
     * When null, every handler in BillingUpdateListener routes its result to the native method of
     * the same name instead.
     */
    UnityPaymentsCallBack mUnityPaymentsCallBack;
    /**
     * Assigned only inside the runnable posted by initialize, so it is null until that runnable
     * has run on the UI thread.
     */
    BillingManager mBillingManager;
    /**
     * Stays "" until billing setup reports response code 0, when it is copied from the
     * BillingManager.
     */
    private static String storeType = "";

    //    Native callbacks
    //called when init success
    public native void OnNowGGInitSuccess(String skuDetails);

    //called when init failed
    public native void OnNowGGInitFailed(String errorMessage);

    //called when purchase updated
    public native void OnNowGGPurchaseUpdated(String purchaseList);

    //called when purchase failed / cancel
    public native void OnNowGGPurchaseFailed(int responseCode,String errorMessage);

    //called when consuming finished.
    public native void OnNowGGConsumeFinished(String purchaseToken, int result);

    //called when acknowledge finished.
    public native void OnNowGGAcknowledgeFinished(int result);

    /**
     * Passes no callback object, so all results go to the native methods, and passes null as the
     * testing device id.
     */
    public void initialize(final Activity activity,
                           final String skuItems,
                           final String appId){
        initialize(activity,
                null ,
                skuItems,
                appId,
                null);

    }

    /**
     * Like the shorter overload, with no callback object, so results are delivered through the
     * native methods; the testing device id is forwarded as given.
     */
    public void initialize(final Activity activity,
                           final String skuItems,
                           final String appId,
                           final String testingDeviceID){
        initialize(activity,
                null ,
                skuItems,
                appId,
                testingDeviceID);

    }

    /**
     * Stores the activity and callback, reads the product ids, then schedules BillingManager
     * creation. Setup finishes asynchronously and is reported in onBillingClientSetupFinished, not
     * through a return value.
     */
    public void initialize(final Activity activity,
                           final UnityPaymentsCallBack unityPaymentsCallBack,
                           final String skuItems,
                           final String appId,
                           final String testingDeviceID){
        Log.d(TAG, "initialize called");
        mActivity = activity;
        mUnityPaymentsCallBack = unityPaymentsCallBack;


        // Expects input shaped like {"Items":["coins_100","gems"]}, which adds "coins_100" and
        // "gems" to the skuItems field in array order.
        try {
            JSONObject conf = new JSONObject(skuItems);
            JSONArray itemsList = conf.getJSONArray("Items");

            for (int k = 0; k< itemsList.length(); k++) {
                // Uses toString, so a non-string entry such as the number 42 is kept as the text
                // "42".
                String skuName = itemsList.get(k).toString();

                Log.d(TAG, "skuName : " + skuName);

                // Qualified with the outer instance because the parameter named skuItems hides the
                // field.
                NowggPaymentUnitySDK.this.skuItems.add(skuName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reports the parse failure through the callback object if one was given, otherwise
            // through the native method. Execution then continues to create the BillingManager.
            if(mUnityPaymentsCallBack != null){
                mUnityPaymentsCallBack.OnNowGGInitFailed("Failed to parse sku items");
            } else {
                OnNowGGInitFailed("Failed to parse sku items");
            }
        }

        // Creation is posted to the UI thread and this method returns without waiting, so code
        // that runs right after initialize may still find mBillingManager null.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingUpdateListener = new BillingUpdateListener();
                mBillingManager = new BillingManager(mActivity, mBillingUpdateListener,appId);
            }
        });
    }

    /**
     * Returns "" until setup has succeeded. The field is static, so callers need no instance.
     */
    public static String getStoreType() {
        return storeType;
    }

    /**
     * Posts the purchase flow to the UI thread and returns at once. This method produces no result
     * itself.
     */
    public void purchase(final String sku, final String purchaseType, final String developerPayload){
        Log.d(TAG, "purchase called");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingManager.initiatePurchaseFlow(sku, purchaseType, developerPayload);

            }
        });
    }

    /**
     * Calls the BillingManager directly on the caller's thread. The call is asynchronous and
     * returns nothing.
     */
    public void consume(String purchaseToken) {
        mBillingManager.consumeAsync(purchaseToken);
    }

    /**
     * Calls the BillingManager directly on the caller's thread, like consume.
     */
    public void acknowledge(String purchaseToken) {
        mBillingManager.acknowledgeAsync(purchaseToken);
    }

    /**
     * Does nothing unless the manager exists and its client code is 0. A call made before setup
     * completes is dropped, not queued.
     */
    public void queryPendingPurchases() {
        // 0 = billing client connected successfully
        if(mBillingManager != null && mBillingManager.getBillingClientResponseCode()  == 0) {
            mBillingManager.queryPurchases();
        }
    }


    /**
     * Parses the same {"Items":[...]} shape as initialize into a local list, so the skuItems field
     * is not changed. All results go only to mUnityPaymentsCallBack. If parsing fails partway, the
     * failure is reported and the query still runs with the ids read before the error.
     */
    public void fetchAdditionalProducts(final String skuItems){

        final ArrayList<String> skus = new ArrayList<>();

        try {
            JSONObject conf = new JSONObject(skuItems);
            JSONArray itemsList = conf.getJSONArray("Items");

            for (int k = 0; k< itemsList.length(); k++) {
                String skuName = itemsList.get(k).toString();

                Log.d(TAG, "skuName : " + skuName);

                skus.add(skuName);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            mUnityPaymentsCallBack.OnNowGGFetchingAdditionalProductsFailed("Failed to parse sku items");
        }

        // The listener receives the library's response code and detail list once the
        // BillingManager's query completes.
        mBillingManager.querySkuDetailsAsync(skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // A nonzero code is turned into text, for example 2 becomes "Service unavailable.
                // Please check network". The method then returns without reading the list.
                if(responseCode != 0){
                    String errorString = getErrorStringFromBillingResponseCode(responseCode);
                    mUnityPaymentsCallBack.OnNowGGFetchingAdditionalProductsFailed(errorString);
                    return;
                }

                // Each library SkuDetails is copied field by field into the SDK model, so Gson
                // serializes the model class and not the library object.
                ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails> skuDetailsObjectList = new ArrayList<>();

                for(SkuDetails skuDetail : skuDetailsList){
                    Log.d(TAG, "skuDetail.toString() : " + skuDetail);

                    gg.ralvolin.sdk.payment.models.SkuDetails skuDetails = new gg.ralvolin.sdk.payment.models.SkuDetails();

                    skuDetails.setDescription(skuDetail.getDescription());
                    skuDetails.setIntroductoryPrice(skuDetail.getIntroductoryPrice());
                    skuDetails.setTitle(skuDetail.getTitle());
                    skuDetails.setSku(skuDetail.getSku());
                    skuDetails.setIntroductoryPriceAmountMicros(skuDetail.getIntroductoryPriceAmountMicros());
                    skuDetails.setIntroductoryPriceCycles(skuDetail.getIntroductoryPriceCycles());
                    skuDetails.setIntroductoryPricePeriod(skuDetail.getIntroductoryPricePeriod());
                    skuDetails.setPrice(skuDetail.getPrice());
                    skuDetails.setPriceAmountMicros(skuDetail.getPriceAmountMicros());
                    skuDetails.setPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
                    skuDetails.setRewarded(skuDetail.isRewarded());
                    skuDetails.setSubscriptionPeriod(skuDetail.getSubscriptionPeriod());
                    skuDetails.setBenefits(skuDetail.getBenefits());
                    skuDetails.setType(skuDetail.getType());

                    skuDetailsObjectList.add(skuDetails);
                }

                Gson gson = new Gson();

                // The TypeToken supplies the generic element type, which Gson cannot read from the
                // list at runtime because of type erasure.
                Type type = new TypeToken<ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails>>(){}.getType();

                String skuDetails = gson.toJson(skuDetailsObjectList, type);

                mUnityPaymentsCallBack.OnNowGGFetchingAdditionalProductsSuccess(skuDetails);

                // Logs the code and every returned detail after the host has already been
                // notified.
                Log.d(TAG,
                        "onSkuDetailsResponse() called with: responseCode = [" + responseCode
                                + "], skuDetailsList = ["
                                + Arrays.toString(skuDetailsList.toArray())
                                + "]");
            }
        });
    }

    /**
     * Non-static inner class, so its handlers can read the outer fields and call the outer native
     * methods directly.
     */
    private class BillingUpdateListener implements BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished(int responseCode) {
            Log.d(TAG, "onBillingClientSetupFinished() called with: mBillingClientResponseCode = [" + responseCode + "]");
            // Computed before the branch. For code 0 it is "" and is not used.
            String errorMessage = getErrorStringFromBillingResponseCode(responseCode);
            if(responseCode == 0) {
                // The store type is taken from the manager only on success, before product details
                // are requested.
                storeType = mBillingManager.getStoreType();

                handleOnBillingSuccess();
            } else {
                if(mUnityPaymentsCallBack != null){
                    mUnityPaymentsCallBack.OnNowGGInitFailed(errorMessage);
                } else {
                    OnNowGGInitFailed(errorMessage);
                }
            }
        }

        /**
         * Queries details for the ids gathered by initialize and reports the serialized list as
         * initialization success. It then calls queryPurchases, so pending purchases are requested
         * only after the host has received the product list.
         */
        private void handleOnBillingSuccess(){

            mBillingManager.querySkuDetailsAsync(skuItems, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails> skuDetailsObjectList = new ArrayList<>();

                    for(SkuDetails skuDetail : skuDetailsList){
                        Log.d(TAG, "skuDetail.toString() : " + skuDetail);

                        gg.ralvolin.sdk.payment.models.SkuDetails skuDetails = new gg.ralvolin.sdk.payment.models.SkuDetails();

                        skuDetails.setDescription(skuDetail.getDescription());
                        skuDetails.setIntroductoryPrice(skuDetail.getIntroductoryPrice());
                        skuDetails.setTitle(skuDetail.getTitle());
                        skuDetails.setSku(skuDetail.getSku());
                        skuDetails.setIntroductoryPriceAmountMicros(skuDetail.getIntroductoryPriceAmountMicros());
                        skuDetails.setIntroductoryPriceCycles(skuDetail.getIntroductoryPriceCycles());
                        skuDetails.setIntroductoryPricePeriod(skuDetail.getIntroductoryPricePeriod());
                        skuDetails.setPrice(skuDetail.getPrice());
                        skuDetails.setPriceAmountMicros(skuDetail.getPriceAmountMicros());
                        skuDetails.setPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
                        skuDetails.setRewarded(skuDetail.isRewarded());
                        skuDetails.setSubscriptionPeriod(skuDetail.getSubscriptionPeriod());
                        skuDetails.setBenefits(skuDetail.getBenefits());
                        skuDetails.setType(skuDetail.getType());

                        skuDetailsObjectList.add(skuDetails);
                    }

                    Gson gson = new Gson();

                    Type type = new TypeToken<ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails>>(){}.getType();

                    // Produces a JSON array of model objects. An empty detail list gives "[]".
                    String skuDetails = gson.toJson(skuDetailsObjectList, type);

                    if(mUnityPaymentsCallBack != null){
                        mUnityPaymentsCallBack.OnNowGGInitSuccess(skuDetails);
                    } else {
                        OnNowGGInitSuccess(skuDetails);
                    }


                    // query for pending purchases
                    mBillingManager.queryPurchases();

                    // Logging only, done after success has been delivered and purchases requested.
                    Log.d(TAG,
                            "onSkuDetailsResponse() called with: responseCode = [" + responseCode
                                    + "], skuDetailsList = ["
                                    + Arrays.toString(skuDetailsList.toArray())
                                    + "]");
                }
            });
        }

        /**
         * Forwards the token and result unchanged before any logging. The host receives the raw
         * result code, not text.
         */
        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            if(mUnityPaymentsCallBack != null){
                mUnityPaymentsCallBack.OnNowGGConsumeFinished(token, result);
            } else {
                OnNowGGConsumeFinished(token, result);
            }

            // This branch affects only the log output. Nothing else depends on the result here.
            if (result == 0) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                Log.d(TAG, "Consumption error.");
            }
            Log.d(TAG, "End consumption flow.");
        }

        /**
         * Forwards the raw result code to the host first, then logs it.
         */
        @Override
        public void onAcknowledgeFinished(int result) {
            Log.d(TAG,
                    "onAcknowledgeFinished() called with: result = [" + result + "]");

            if(mUnityPaymentsCallBack != null){
                mUnityPaymentsCallBack.OnNowGGAcknowledgeFinished(result);
            } else {
                OnNowGGAcknowledgeFinished(result);
            }

            // As in onConsumeFinished, this branch only chooses a log message.
            if (result == 0) {
                Log.d(TAG, "Acknowledge successful. Provisioning.");
            } else {
                Log.d(TAG, "Acknowledge error.");
            }
            Log.d(TAG, "End Acknowledge flow.");
        }

        /**
         * Converts each library Purchase to the SDK model, serializes the list to a JSON array,
         * logs it in chunks and delivers it. An empty list is delivered as "[]".
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            Log.d(TAG,
                    "onPurchasesUpdated() called with: purchaseList = [" + purchaseList+ "]");

            ArrayList<gg.ralvolin.sdk.payment.models.Purchase> list = new ArrayList<>();

            for(Purchase purchase: purchaseList){
                Log.d(TAG,
                        "onPurchasesUpdated() called with: purchaseList = [" + Arrays.toString(purchaseList.toArray())
                                + "]");

                // The log line above prints the whole list on each pass, so three purchases log
                // the list three times before each is converted here.
                list.add(getPurchase(purchase));
            }

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<gg.ralvolin.sdk.payment.models.Purchase>>(){}.getType();
            String json = gson.toJson(list, type);

            // Purchase JSON includes each original JSON and signature, so it can be long. largeLog
            // splits it so the whole string is logged.
            largeLog(TAG, json);

            if(mUnityPaymentsCallBack != null){
                mUnityPaymentsCallBack.OnNowGGPurchaseUpdated(json);
            } else {
                OnNowGGPurchaseUpdated(json);
            }
        }

        /**
         * Logs recursively in pieces of at most 4000 characters. A 9500-character string logs
         * characters 0–3999, then 4000–7999, then the last 1500. An empty string is logged once as
         * empty.
         */
        public void largeLog(String tag, String content) {
            if (content.length() > 4000) {
                Log.d(tag, content.substring(0, 4000));
                largeLog(tag, content.substring(4000));
            } else {
                Log.d(tag, content);
            }
        }

        /**
         * Copies the fields one by one. The only renamed field is the library's getSku value,
         * which is stored as productId.
         */
        private gg.ralvolin.sdk.payment.models.Purchase getPurchase(Purchase purchase){
            gg.ralvolin.sdk.payment.models.Purchase newPurchase = new gg.ralvolin.sdk.payment.models.Purchase();

            newPurchase.setAutoRenewing(purchase.isAutoRenewing());
            newPurchase.setDeveloperPayload(purchase.getDeveloperPayload());
            newPurchase.setOrderId(purchase.getOrderId());
            newPurchase.setPurchaseTime(purchase.getPurchaseTime());
            newPurchase.setPurchaseToken(purchase.getPurchaseToken());
            newPurchase.setOriginalJson(purchase.getOriginalJson());
            newPurchase.setPackageName(purchase.getPackageName());
            newPurchase.setSignature(purchase.getSignature());
            newPurchase.setProductId(purchase.getSku());
            newPurchase.setSubscriptionStatus(purchase.getSubscriptionStatus());
            newPurchase.setSubscriptionPeriod(purchase.getSubscriptionPeriod());
            newPurchase.setExpiryTimeMillis(purchase.getExpiryTimeMillis());
            newPurchase.setSubscriptionPurchaseDateMillis(purchase.getSubscriptionPurchaseDateMillis());
            newPurchase.setAcknowledged(purchase.isAcknowledged());

            return newPurchase;
        }

        /**
         * Passes the response code and message straight through. Unlike setup failures, the code
         * is not mapped through getErrorStringFromBillingResponseCode here.
         */
        @Override
        public void onPurchasesFailed(int responseCode, String errorMessage) {
            if(mUnityPaymentsCallBack != null){
                mUnityPaymentsCallBack.OnNowGGPurchaseFailed(responseCode, errorMessage);
            }
            else{
                OnNowGGPurchaseFailed(responseCode, errorMessage);
            }
        }
    }

    /**
     * Maps billing response codes to text. Code 0 gives "", each listed code gives its fixed text,
     * and any other code, for example 999, gives "Some error occurred, response code 999". Callers
     * treat 0 as success before or after calling this.
     */
    private String getErrorStringFromBillingResponseCode(int responseCode){
        String errorMessage = "";
        switch (responseCode) {
            case 0:
                break;
            case 1:
                errorMessage = "User pressed back or canceled a dialog";
                break;
            case 2:
                errorMessage = "Service unavailable. Please check network";
                break;
            case 3:
                errorMessage = "Nowgg billing not available";
                break;
            case 4:
                errorMessage = "Requested product is not available for purchase";
                break;
            case 5:
                errorMessage = "Developer Error";
                break;
            case 6:
                errorMessage = "Fatal error during the API action";
                break;
            case 7:
                errorMessage = "Failure to purchase since item is already owned";
                break;
            case 8:
                errorMessage = "Failure to consume since item is not owned";
                break;
            case 1000:
                errorMessage = "INTERNAL_ERROR";
                break;
            case -3:
                errorMessage = "Service timeout";
                break;
            case -2:
                errorMessage = "Requested feature is not supported by Billing service on the current device.";
                break;
            case -1:
                errorMessage = "Billing service is not connected now - potentially transient state.";
                break;
            case 100:
                errorMessage = "INVALID_PAYMENT_ID";
                break;
            case 101:
                errorMessage = "PRODUCT_NOT_FOUND_ON_STUDIO";
                break;
            case 102:
                errorMessage = "INVALID_PURCHASE_TOKEN";
                break;
            case 103:
                errorMessage = "PRODUCT_ALREADY_CONSUMED";
                break;
            case 104:
                errorMessage = "PRODUCT_ALREADY_ACKNOWLEDGED";
                break;
            case 105:
                errorMessage = "PRODUCT_NOT_CONSUMED";
                break;
            case 106:
                errorMessage = "ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN";
                break;
            case 107:
                errorMessage = "NO_VALID_SUBSCRIPTION_FOUND";
                break;
            case 108:
                errorMessage = "PAYMENT_FAILED";
                break;
            case 109:
                errorMessage = "PAYMENT_CANCELLED";
                break;
            case 110:
                errorMessage = "PAYMENT_TIMEOUT";
                break;
            default:
                errorMessage = "Some error occurred, response code " + responseCode;
        }
        return errorMessage;
    }

    /**
     * Returns true for every call; the activity argument is not read.
     */
    public static boolean checkIAPAvailability(final Activity activity){
        return true;
    }
}
