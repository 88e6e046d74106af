/*
 * Stand-in for the platform's billing store: a content provider that the host registers under
 * BillingManager.AUTHORITY. It sells the products of the catalog that the host gives it, keeps the
 * purchases it has made and signs them. It answers every purchase unpaid (108) until a test's own
 * call to setPaying switches it to paying.
 */
package gg.ralvolin.platform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import gg.ralvolin.sdk.Constants;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends ContentProvider {
    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    /** Purchases by token. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final Set<String> consumed = new HashSet<>();
    private KeyPair keyPair;
    private boolean paying;

    /** Puts a product on sale; its JSON names it under "productId". */
    public void addProduct(JSONObject product) throws JSONException {
        catalog.put(product.getString("productId"), product);
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public boolean onCreate() {
        try {
            keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            switch (method) {
                case "setup":
                    Bundle setup = answer(0, "OK");
                    setup.putString("storeType", Constants.NOWGG);
                    return setup;
                case "getSkuDetails":
                    ArrayList<String> details = new ArrayList<>();
                    for (String sku : extras.getStringArrayList("skus")) {
                        if (catalog.containsKey(sku)) {
                            details.add(catalog.get(sku).toString());
                        }
                    }
                    Bundle skuDetails = answer(0, "OK");
                    skuDetails.putStringArrayList("skuDetailsList", details);
                    return skuDetails;
                case "purchase":
                    return purchase(arg, extras.getString("developerPayload"));
                case "getPurchases":
                    return purchaseAnswer(owned());
                case "consume":
                    if (!purchases.containsKey(arg)) {
                        return answer(102, "Unknown purchase token");
                    }
                    return consumed.add(arg) ? answer(0, "OK") : answer(103, "Already consumed");
                case "acknowledge":
                    JSONObject purchase = purchases.get(arg);
                    if (purchase == null) {
                        return answer(102, "Unknown purchase token");
                    }
                    if (purchase.getBoolean("acknowledged")) {
                        return answer(104, "Already acknowledged");
                    }
                    purchase.put("acknowledged", true);
                    return answer(0, "OK");
                default:
                    return answer(5, "Unknown method " + method);
            }
        } catch (JSONException | GeneralSecurityException e) {
            return answer(6, e.getMessage());
        }
    }

    private Bundle purchase(String sku, String developerPayload) throws JSONException, GeneralSecurityException {
        if (!catalog.containsKey(sku)) {
            return answer(4, "Unknown product " + sku);
        }
        for (JSONObject purchase : owned()) {
            if (purchase.getString("productId").equals(sku)) {
                return answer(7, "Already owned: " + sku);
            }
        }
        if (!paying) {
            return answer(108, "Payment failed");
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("productId", sku)
                .put("orderId", "order-" + (purchases.size() + 1))
                .put("packageName", getContext().getPackageName())
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", token)
                .put("developerPayload", developerPayload)
                .put("acknowledged", false);
        purchases.put(token, purchase);
        ArrayList<JSONObject> bought = new ArrayList<>();
        bought.add(purchase);
        return purchaseAnswer(bought);
    }

    /** The purchases not consumed yet. */
    private ArrayList<JSONObject> owned() {
        ArrayList<JSONObject> owned = new ArrayList<>(purchases.values());
        owned.removeIf(purchase -> consumed.contains(purchase.optString("purchaseToken")));
        return owned;
    }

    private Bundle purchaseAnswer(ArrayList<JSONObject> list) throws GeneralSecurityException {
        ArrayList<String> jsons = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        for (JSONObject purchase : list) {
            String json = purchase.toString();
            signature.update(json.getBytes());
            jsons.add(json);
            signatures.add(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        }
        Bundle answer = answer(0, "OK");
        answer.putStringArrayList("purchaseList", jsons);
        answer.putStringArrayList("signatureList", signatures);
        return answer;
    }

    private static Bundle answer(int responseCode, String debugMessage) {
        Bundle answer = new Bundle();
        answer.putInt("responseCode", responseCode);
        answer.putString("debugMessage", debugMessage);
        return answer;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
