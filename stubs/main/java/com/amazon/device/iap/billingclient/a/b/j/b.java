/*
 * Stand-in for a piece of the Appstore Billing Compatibility library, which no registry serves:
 * only the members that com.amazon.device.iap.billingclient.a.b.i.c calls.
 */
package com.amazon.device.iap.billingclient.a.b.j;

import android.os.Handler;
import android.os.Looper;

public class b {
    /**
     * Runs the runnable on the given looper.
     */
    public static void a(Runnable runnable, Looper looper) {
        new Handler(looper).post(runnable);
    }
}
