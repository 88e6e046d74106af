/*
 * Robolectric tests of sku detail queries against an Appstore catalog of 250 products, half of
 * each type. Each listener answer is recorded as the code followed by the list size or null, and
 * the After method empties the catalog and resets its failing flag so tests don't leak state.
 */
package com.amazon.device.iap.billingclient.a.b.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchedSkuQueryTest {
    /**
     * One string per listener call, e.g. 0 125 for success with 125 details; null takes the size's
     * place when the list was null.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<SkuDetails> found = new ArrayList<>();
    /**
     * The looper the listener last ran on, checked by the threading test.
     */
    private Looper answeredOn;

    @After
    public void emptyAppstore() {
        Appstore.CATALOG.clear();
        Appstore.failing = false;
    }

    /** Fills the Appstore with 250 products, every other one a subscription. */
    private static List<String> stock() {
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            skus.add("sku" + i);
            // Even indices are INAPP and odd ones SUBS, so there are 125 of each.
            Appstore.CATALOG.put("sku" + i, new SkuDetails("sku" + i, i % 2 == 0 ? "INAPP" : "SUBS"));
        }
        return skus;
    }

    private void query(List<String> skus, String type) {
        new c(new SkuDetailsParams(skus, type), (result, list) -> {
            answers.add(result.getResponseCode() + (list == null ? " null" : " " + list.size()));
            if (list != null) {
                found.addAll(list);
            }
            answeredOn = Looper.myLooper();
        }).a();
    }

    @Test
    public void batchesAreCombinedAndFilteredByType() {
        List<String> skus = stock();
        query(skus, "INAPP");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0 125"), answers);
        for (SkuDetails details : found) {
            assertEquals("INAPP", details.getType());
        }
        query(skus, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A null type is expected to return all 250 products, combined into one answer.
        assertEquals(List.of("0 125", "0 250"), answers);
    }

    @Test
    public void failingBatchGivesCode6Once() {
        List<String> skus = stock();
        Appstore.failing = true;
        query(skus, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Expects a single answer with code 6 and a null list, not one answer per batch.
        assertEquals(List.of("6 null"), answers);
    }

    @Test
    public void listenerRunsOnTheCallersLooper() {
        List<String> skus = stock();
        HandlerThread caller = new HandlerThread("caller");
        caller.start();
        new Handler(caller.getLooper()).post(() -> query(skus, null));
        // Only the caller thread's looper is drained, so the listener has to run there for
        // answeredOn to be set.
        shadowOf(caller.getLooper()).idle();
        assertEquals(caller.getLooper(), answeredOn);
        caller.quitSafely();
    }
}
