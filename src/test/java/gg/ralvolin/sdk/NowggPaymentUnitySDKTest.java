/*
 * Robolectric tests of the payment SDK against a BillingStore content provider registered under
 * BillingManager.AUTHORITY, so BillingManager's calls reach it. Every callback is appended to
 * events as its name and arguments, and idle drains the main looper where those callbacks are
 * posted. openStore stocks two products, coins and gems, then initializes with items naming coins
 * and an unknown sku. buyCoins switches the store to paying and parses the first purchase from the
 * latest event. Tests without openStore have no provider and so exercise the unavailable path.
 */
package gg.ralvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import gg.ralvolin.platform.BillingStore;
import gg.ralvolin.sdk.common.UnityPaymentsCallBack;
import gg.ralvolin.sdk.payment.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowggPaymentUnitySDKTest {
    /**
     * Names one stocked product and one the store lacks, so init is expected to report a single
     * detail.
     */
    private static final String ITEMS = "{\"Items\":[\"coins\",\"unknown\"]}";

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private BillingStore store;

    private final UnityPaymentsCallBack callBack = new UnityPaymentsCallBack() {
        public void OnNowGGInitSuccess(String skuDetails) { events.add("init " + skuDetails); }
        public void OnNowGGInitFailed(String errorMessage) { events.add("initFailed " + errorMessage); }
        public void OnNowGGPurchaseUpdated(String purchaseList) { events.add("purchases " + purchaseList); }
        public void OnNowGGPurchaseFailed(int code, String message) { events.add("purchaseFailed " + code + " " + message); }
        public void OnNowGGConsumeFinished(String token, int result) { events.add("consumed " + token + " " + result); }
        public void OnNowGGAcknowledgeFinished(int result) { events.add("acknowledged " + result); }
        public void OnNowGGFetchingAdditionalProductsSuccess(String skuDetails) { events.add("fetched " + skuDetails); }
        public void OnNowGGFetchingAdditionalProductsFailed(String errorMessage) { events.add("fetchFailed " + errorMessage); }
    };

    private NowggPaymentUnitySDK initialize(String items) {
        NowggPaymentUnitySDK sdk = new NowggPaymentUnitySDK();
        sdk.initialize(game, callBack, items, "app-1", null);
        // Drained here so both init events are in events before the test reads them.
        idle();
        return sdk;
    }

    private NowggPaymentUnitySDK openStore() throws Exception {
        store = Robolectric.setupContentProvider(BillingStore.class, BillingManager.AUTHORITY);
        store.addProduct(new JSONObject().put("productId", "coins").put("type", "inapp").put("price", "$1.00"));
        store.addProduct(new JSONObject().put("productId", "gems").put("type", "inapp").put("price", "$2.00"));
        return initialize(ITEMS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    /** Buys coins with the store switched to paying and returns the purchase the game got. */
    private JSONObject buyCoins(NowggPaymentUnitySDK sdk) throws Exception {
        store.setPaying(true);
        sdk.purchase("coins", "inapp", "payload-1");
        idle();
        // Strips the event prefix to get the JSON array text, then takes its first purchase.
        return new JSONArray(last().substring("purchases ".length())).getJSONObject(0);
    }

    @Test
    public void initializeReportsKnownItemsThenPendingPurchases() throws Exception {
        NowggPaymentUnitySDK sdk = openStore();
        JSONArray details = new JSONArray(events.get(0).substring("init ".length()));
        assertEquals(1, details.length());
        assertEquals("coins", details.getJSONObject(0).getString("sku"));
        assertEquals("$1.00", details.getJSONObject(0).getString("price"));
        // The second event is expected to be the pending-purchase query, which is empty on a fresh
        // store.
        assertEquals("purchases []", events.get(1));
        assertEquals(Constants.NOWGG, NowggPaymentUnitySDK.getStoreType());
        assertTrue(NowggPaymentUnitySDK.checkIAPAvailability(game));

        String token = buyCoins(sdk).getString("purchaseToken");
        events.clear();
        // A fresh SDK over the same store is expected to report the unconsumed purchase in its
        // second event.
        initialize(ITEMS);
        assertEquals(token, new JSONArray(events.get(1).substring("purchases ".length()))
                .getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void initializeFailsOnBadJsonAndWithoutStore() {
        NowggPaymentUnitySDK sdk = initialize("not json");
        assertEquals("initFailed Failed to parse sku items", events.get(0));
        // The bad item JSON fails first, then the missing store fails again, so two init failures
        // arrive in that order.
        assertEquals("initFailed Nowgg billing not available", events.get(1));
        sdk.fetchAdditionalProducts("{\"Items\":[\"gems\"]}");
        idle();
        assertEquals("fetchFailed Nowgg billing not available", last());
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsPaid() throws Exception {
        NowggPaymentUnitySDK sdk = openStore();
        sdk.purchase("coins", "inapp", "payload-1");
        idle();
        // The store starts unpaid, so the first purchase is expected to fail with the store's code
        // 108.
        assertEquals("purchaseFailed 108 Payment failed", last());

        JSONObject purchase = buyCoins(sdk);
        assertEquals("coins", purchase.getString("productId"));
        assertEquals("payload-1", purchase.getString("developerPayload"));
        assertTrue(purchase.getString("signature").length() > 0);
    }

    @Test
    public void consumeAndAcknowledgeReportTheStoreCodes() throws Exception {
        NowggPaymentUnitySDK sdk = openStore();
        String token = buyCoins(sdk).getString("purchaseToken");
        sdk.acknowledge(token);
        // Each call is repeated on the same token; the store is expected to accept the first and
        // answer the repeat with its own code, 104 for acknowledge and 103 for consume.
        sdk.acknowledge(token);
        sdk.consume(token);
        sdk.consume(token);
        // One drain after all four calls still yields their callbacks in call order, since each is
        // posted in turn to the main looper.
        idle();
        assertEquals(List.of("acknowledged 0", "acknowledged 104", "consumed " + token + " 0",
                "consumed " + token + " 103"), events.subList(events.size() - 4, events.size()));
    }

    @Test
    public void pendingPurchasesAreTheUnconsumedOnes() throws Exception {
        NowggPaymentUnitySDK sdk = openStore();
        String token = buyCoins(sdk).getString("purchaseToken");
        sdk.queryPendingPurchases();
        idle();
        assertTrue(last().contains(token));
        sdk.consume(token);
        // Once consumed, the purchase is no longer pending, so the query is expected to return an
        // empty list.
        sdk.queryPendingPurchases();
        idle();
        assertEquals("purchases []", last());
    }

    @Test
    public void fetchAdditionalProductsReportsTheirDetails() throws Exception {
        NowggPaymentUnitySDK sdk = openStore();
        sdk.fetchAdditionalProducts("{\"Items\":[\"gems\"]}");
        idle();
        // gems isn't in ITEMS, so its details arrive only through this fetch.
        JSONObject gems = new JSONArray(last().substring("fetched ".length())).getJSONObject(0);
        assertEquals("gems", gems.getString("sku"));
        assertEquals("$2.00", gems.getString("price"));
    }
}
