/*
 * Runs the SDK's detection, login and payment entry points in turn inside one Robolectric activity
 * and prints each answer, labelled with whatever `call` holds when the answer arrives. Before any
 * call it sets up what the SDK meets on the platform: a "tablet" launch extra, a system feature,
 * an account holding an "id_token" token, the host URL that ShadowPlatformAccountManager hands
 * out, and a BillingStore with three products. Answers posted to the main looper run only inside
 * idle(), so each call that may answer later is followed by idle() before `call` changes; without
 * it the answer would print under the next label. The test never calls setPaying, so any purchase
 * that reaches BillingStore is answered with code 108.
 */
package gg.ralvolin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.amazon.device.iap.billingclient.a.b.i.Appstore;
import com.amazon.device.iap.billingclient.a.b.i.c;
import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;

import gg.ralvolin.platform.BillingStore;
import gg.ralvolin.platform.ShadowPlatformAccountManager;
import gg.ralvolin.sdk.common.UnityLoginCallBack;
import gg.ralvolin.sdk.common.UnityPaymentsCallBack;
import gg.ralvolin.sdk.login.AddAccountActivity;
import gg.ralvolin.sdk.login.PermissionActivity;
import gg.ralvolin.sdk.payment.billing.BillingManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the game's part as Unity does, on Robolectric with the platform's stand-ins,
 * through every call once, and prints what comes back. It asserts nothing. Run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Set just before each call, so callbacks that run during the following idle() print under
     * that call's name.
     */
    private String call;

    private void say(String result) {
        System.out.println(call + ": " + result);
    }

    /**
     * Runs every task queued on the main looper, such as the callback that
     * ShadowPlatformAccountManager.getAuthToken posts through a Handler on that looper when no
     * handler is given.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final UnityLoginCallBack loginCallBack = new UnityLoginCallBack() {
        public void OnNowGGLoginSuccess(String account, String token, String hostUrl) { say("signed in " + account + ", token " + token + ", host " + hostUrl); }
        public void OnNowGGLoginFailed(int code, String error) { say("login failed " + code + " " + error); }
    };

    /**
     * Each payment event only prints its arguments, so the printed order is the order in which the
     * SDK delivered the events.
     */
    private final UnityPaymentsCallBack paymentsCallBack = new UnityPaymentsCallBack() {
        public void OnNowGGInitSuccess(String skuDetails) { say("items " + skuDetails); }
        public void OnNowGGInitFailed(String errorMessage) { say("init failed " + errorMessage); }
        public void OnNowGGPurchaseUpdated(String purchaseList) { say("purchases " + purchaseList); }
        public void OnNowGGPurchaseFailed(int code, String message) { say("purchase failed " + code + " " + message); }
        public void OnNowGGConsumeFinished(String token, int result) { say("consumed " + token + ": " + result); }
        public void OnNowGGAcknowledgeFinished(int result) { say("acknowledged: " + result); }
        public void OnNowGGFetchingAdditionalProductsSuccess(String skuDetails) { say("fetched " + skuDetails); }
        public void OnNowGGFetchingAdditionalProductsFailed(String errorMessage) { say("fetch failed " + errorMessage); }
    };

    @Test
    public void playTheGame() throws Exception {
        // The platform: its system feature, a launch extra, an account with a token, a store.
        Activity game = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra(NowggDetectionSDK.DEVICE_TYPE_EXTRA, "tablet")).setup().get();
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.nowgg", true);
        // ShadowPlatformAccountManager reads this property at every getAuthToken call and returns
        // it under "hostUrl", so it has to be set before the first login.
        System.setProperty(ShadowPlatformAccountManager.HOST_URL_PROPERTY, "http://localhost:8080");
        AccountManager accountManager = AccountManager.get(game);
        Account player = new Account("player@example.com", NowggLoginUnitySDK.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(player, null, null);
        // The shadow's getAuthToken answers from tokens stored this way, keyed by account and
        // type; for a type with no stored token it returns a null token with booleanResult false.
        accountManager.setAuthToken(player, "id_token", "token-of-player");
        // setupContentProvider registers the store under this authority and runs its onCreate,
        // which makes the RSA key pair that signs every purchase list.
        BillingStore store = Robolectric.setupContentProvider(BillingStore.class, BillingManager.AUTHORITY);
        store.addProduct(new JSONObject().put("productId", "coins_100").put("type", "inapp").put("price", "$0.99"));
        store.addProduct(new JSONObject().put("productId", "gem_pack").put("type", "inapp").put("price", "$4.99"));
        // initialize below asks only for coins_100 and gem_pack; vip is asked for later through
        // fetchAdditionalProducts.
        store.addProduct(new JSONObject().put("productId", "vip").put("type", "subs").put("price", "$9.99"));

        call = "isNowGGPlatform";
        say(String.valueOf(NowggDetectionSDK.isNowGGPlatform(game)));
        call = "getDeviceTypeNowGG";
        say(NowggDetectionSDK.getDeviceTypeNowGG(game));

        NowggLoginUnitySDK login = new NowggLoginUnitySDK();
        call = "login, GET_ACCOUNTS asked and granted";
        login.login(game, loginCallBack, "example-client", "id_token");
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The permission is granted before onRequestPermissionsResult is delivered, so a check
        // made while handling the result finds it held.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ask.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        call = "login";
        login.login(game, loginCallBack, "example-client", "id_token");
        idle();
        call = "addAccount";
        login.addAccount();
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // AddAccountActivity has started an activity for result; this answers it with RESULT_OK
        // and the player's name under KEY_ACCOUNT_NAME.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, player.name));
        idle();

        NowggPaymentUnitySDK payments = new NowggPaymentUnitySDK();
        call = "initialize";
        payments.initialize(game, paymentsCallBack, "{\"Items\":[\"coins_100\",\"gem_pack\"]}", "example-app", null);
        idle();
        call = "getStoreType";
        say(NowggPaymentUnitySDK.getStoreType());
        call = "purchase";
        payments.purchase("coins_100", "inapp", "level-3");
        idle();
        call = "consume";
        // "token-never-bought" is no key in BillingStore's purchases, so a consume or acknowledge
        // of it that reaches the store is answered with 102, "Unknown purchase token".
        payments.consume("token-never-bought");
        idle();
        call = "acknowledge";
        payments.acknowledge("token-never-bought");
        idle();
        call = "queryPendingPurchases";
        // No purchase succeeded, so BillingStore's getPurchases has nothing to list and its
        // purchaseList and signatureList come back empty.
        payments.queryPendingPurchases();
        idle();
        call = "fetchAdditionalProducts";
        payments.fetchAdditionalProducts("{\"Items\":[\"vip\"]}");
        idle();
        call = "checkIAPAvailability";
        say(String.valueOf(NowggPaymentUnitySDK.checkIAPAvailability(game)));

        // Appstore.CATALOG is static, so these entries stay for any later code in the same JVM.
        Appstore.CATALOG.put("sword", new SkuDetails("sword", "ENTITLED"));
        Appstore.CATALOG.put("potion", new SkuDetails("potion", "CONSUMABLE"));
        // shield is not in the catalog, so Appstore.getSkuDetails returns only sword and potion,
        // in the order they are asked.
        SkuDetailsParams params = new SkuDetailsParams(List.of("sword", "potion", "shield"), "CONSUMABLE");
        call = "sku details query";
        new c(params, (result, list) -> say(result.getResponseCode() + " " + list)).a();
        idle();
        call = "sku details query, Appstore failing";
        // While failing is set, Appstore.getSkuDetails returns null, so each batch b calls the
        // query's b() instead of a(...); the flag is never reset here.
        Appstore.failing = true;
        new c(params, (result, list) -> say(result.getResponseCode() + " " + list)).a();
        idle();
    }
}
