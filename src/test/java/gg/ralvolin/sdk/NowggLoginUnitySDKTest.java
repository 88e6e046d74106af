/*
 * Robolectric tests of the login SDK. A shadow account manager supplies the host URL from a system
 * property, accounts and tokens are planted through AccountManager, and each login drains the main
 * looper before the result is checked. The callback writes success or failure into one field, so
 * each assertion sees only the latest outcome. The permission and chooser cases drive
 * PermissionActivity and AddAccountActivity by hand from the intents the SDK started.
 */
package gg.ralvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import gg.ralvolin.platform.ShadowPlatformAccountManager;
import gg.ralvolin.sdk.common.UnityLoginCallBack;
import gg.ralvolin.sdk.login.AddAccountActivity;
import gg.ralvolin.sdk.login.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NowggLoginUnitySDKTest {
    /**
     * Used both as the permission to grant and as the permissions array handed back to
     * onRequestPermissionsResult.
     */
    private static final String[] GET_ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};

    private final NowggLoginUnitySDK sdk = new NowggLoginUnitySDK();
    private final Account account = new Account("player@example.com", NowggLoginUnitySDK.ACCOUNT_TYPE);
    private Activity game;
    private AccountManager accountManager;
    private String result;

    private final UnityLoginCallBack callBack = new UnityLoginCallBack() {
        @Override
        public void OnNowGGLoginSuccess(String account, String token, String hostUrl) {
            result = account + " " + token + " " + hostUrl;
        }

        @Override
        public void OnNowGGLoginFailed(int code, String error) {
            result = code + " " + error;
        }
    };

    @Before
    public void setUp() {
        // Set before any login so the shadow account manager reports this host, which the success
        // strings expect as their last part.
        System.setProperty(ShadowPlatformAccountManager.HOST_URL_PROPERTY, "http://localhost:8080");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        accountManager = AccountManager.get(game);
    }

    private void login(String tokenType) {
        sdk.login(game, callBack, "client-1", tokenType);
        // Drained so any result posted to the main looper arrives before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addAccountWithToken(String tokenType, String token) {
        accountManager.addAccountExplicitly(account, null, null);
        // The token is stored under the given type, so a login asking for a different type finds
        // the account but no token.
        accountManager.setAuthToken(account, tokenType, token);
    }

    @Test
    public void loginReturnsTheStoredToken() {
        shadowOf(game.getApplication()).grantPermissions(GET_ACCOUNTS);
        addAccountWithToken("id_token", "token-1");
        login("id_token");
        assertEquals("player@example.com token-1 http://localhost:8080", result);
    }

    @Test
    public void loginFailsWithoutAccountOrToken() {
        shadowOf(game.getApplication()).grantPermissions(GET_ACCOUNTS);
        login("id_token");
        assertEquals("1 No nowgg account present", result);
        addAccountWithToken("code", "code-1");
        // The account now exists but only holds a token of type code, so the expected failure
        // moves from code 1 to code 2.
        login("id_token");
        assertEquals("2 get token failed", result);
    }

    private PermissionActivity askPermission() {
        login("id_token");
        Intent started = shadowOf(game).getNextStartedActivity();
        // No permission was granted, so login is expected to start PermissionActivity; it is built
        // from that intent and must have asked with its own request code.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        assertEquals(PermissionActivity.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        return activity;
    }

    @Test
    public void grantedPermissionGoesOnToLogin() {
        addAccountWithToken("id_token", "token-1");
        PermissionActivity activity = askPermission();
        // Granted in the shadow too, so the app's permission state matches the granted result
        // passed next.
        shadowOf(game.getApplication()).grantPermissions(GET_ACCOUNTS);
        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, GET_ACCOUNTS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player@example.com token-1 http://localhost:8080", result);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionFails() {
        PermissionActivity activity = askPermission();
        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, GET_ACCOUNTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1001 necessary permissions not provided for the sdk to work", result);
        // The denial is expected to show a toast as well as calling the failure callback with code
        // 1001.
        assertEquals("GET_ACCOUNTS permissions needed to use nowgg sdk.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedAccountLogsIn() {
        shadowOf(game.getApplication()).grantPermissions(GET_ACCOUNTS);
        login("id_token");
        sdk.addAccount();
        AddAccountActivity activity = Robolectric
                .buildActivity(AddAccountActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser started by AddAccountActivity is expected to be the system's account picker
        // activity.
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
        addAccountWithToken("id_token", "token-2");
        // The account is added before the chooser result is delivered, so the login that follows
        // finds token-2.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player@example.com token-2 http://localhost:8080", result);
        assertTrue(activity.isFinishing());
    }
}
