/*
 * Splits the sku list from SkuDetailsParams into batches of at most 100 and starts one b request
 * per batch. It collects the matching results from every batch in a concurrent queue and notifies
 * the listener once, on the looper of the thread that built this object. pendingRequests counts
 * outstanding batches, and each batch response or cancel call decrements it. The call that brings
 * it to zero delivers success (code 0 with the collected details) or failure (code 6, null list),
 * depending on the cancelled flag. a() must run after construction so the counter is set before
 * any response arrives.
 */
package com.amazon.device.iap.billingclient.a.b.i;

import android.os.Looper;

import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;
import com.amazon.device.iap.billingclient.api.SkuDetailsResponseListener;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queries sku details in batches of 100 and delivers the combined result to the listener.
 */
public class c {
    private static final String TAG = c.class.getSimpleName();

    private final SkuDetailsParams skuDetailsParams;
    private final SkuDetailsResponseListener listener;
    private final ConcurrentLinkedQueue<SkuDetails> skuDetailsQueue;
    private final AtomicBoolean cancelled;
    private final AtomicInteger pendingRequests;
    private final Looper looper;

    public c(final SkuDetailsParams skuDetailsParams,
             final SkuDetailsResponseListener listener) {
        this.skuDetailsParams = skuDetailsParams;
        this.listener = listener;
        // Captures the constructing thread's looper so the listener later runs there;
        // Looper.myLooper() returns null on a thread that has no looper.
        looper = Looper.myLooper();
        skuDetailsQueue = new ConcurrentLinkedQueue<SkuDetails>();
        cancelled = new AtomicBoolean(false);
        pendingRequests = new AtomicInteger(0);
    }

    public void a() {
        final int batchSize = 100;

        // Ceiling division: 250 skus gives (250 + 99) / 100 = 3 requests, while an empty list
        // gives 0 and no batch is started.
        final int totalRequests =
                (skuDetailsParams.getSkusList().size() + batchSize - 1) / batchSize;
        // Set before any batch starts, so a response that arrives while the loop is still running
        // cannot drive the count to zero early.
        pendingRequests.set(totalRequests);

        for (int startPos = 0; startPos < skuDetailsParams.getSkusList().size();) {
            // subList returns a view bounded by the list size: for 250 skus the batches are
            // [0,100), [100,200) and [200,250).
            final List<String> skuBatch = skuDetailsParams.getSkusList().subList(startPos,
                    Math.min(startPos + batchSize, skuDetailsParams.getSkusList().size()));

            // Each batch gets its own RequestId and a reference back to this object.
            new b(new RequestId(), skuBatch, this).e();

            startPos += batchSize;
        }
    }

    /**
     * Service response consumed for query requests.
     */
    public void a(final List<SkuDetails> skuDetailList) {
        com.amazon.device.iap.internal.util.b.a(TAG, "Response from kiwi for QuerySkuDetailsRequest: " + skuDetailList.toString());
        for (SkuDetails skuDetails : skuDetailList) {

            // skuDetailsParams allows user to specify a sku type to search; other types are skipped.
            String expectedSkuType = skuDetailsParams.getSkuType();
            // A null sku type accepts every entry; otherwise only entries whose type matches
            // exactly are queued.
            if (expectedSkuType != null && !expectedSkuType.equals(skuDetails.getType())) {
                continue;
            }
            skuDetailsQueue.add(skuDetails);
        }
        // Counts this batch as finished even when every entry in it was filtered out.
        checkCompletion();
    }

    /**
     * Cancel further operations on this request.
     */
    public void b() {
        // The flag only chooses which result is delivered. This call also decrements the pending
        // count, just as a batch response does.
        cancelled.set(true);
        checkCompletion();
    }

    private void checkCompletion() {
        // decrementAndGet is atomic, so only one caller can observe exactly zero, and the listener
        // is notified once at that point.
        final int remainingRequests = pendingRequests.decrementAndGet();
        if (remainingRequests == 0) {
            if (cancelled.get()) {
                // Deliver failure.
                deliverFailure();
            } else {
                // Deliver success.
                deliverSuccess();
            }
        }
    }

    /**
     * Creates a successful result and delivers it to the listener.
     */
    private void deliverSuccess() {
        // Builds a new ArrayList from the queue's current contents and sends it with response code
        // 0.
        notifyListener(BillingResult.newBuilder()
                .setResponseCode(0)
                .build(),
                new ArrayList<SkuDetails>(skuDetailsQueue));
    }

    /**
     * Creates a failure result and delivers it to the listener.
     */
    private void deliverFailure() {
        // Failure carries response code 6 and a null list in place of sku details.
        notifyListener(BillingResult.newBuilder()
                        .setResponseCode(6)
                        .build(),
                null);
    }

    private void notifyListener(final BillingResult result, final List<SkuDetails> skuDetails) {
        // With no listener, the result is dropped.
        if (listener == null) {
            return;
        }
        // Post the listener notification on the calling threads looper.
        com.amazon.device.iap.billingclient.a.b.j.b.a(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result,
                        skuDetails);
            }
        }, looper);
    }
}
