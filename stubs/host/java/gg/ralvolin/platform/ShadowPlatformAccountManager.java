/*
 * Stand-in for the platform's account authenticator: a Robolectric shadow of AccountManager,
 * enabled in robolectric.properties, that answers getAuthToken as the platform does, from the
 * tokens stored for an account and type with AccountManager.setAuthToken.
 */
package gg.ralvolin.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowPlatformAccountManager extends ShadowAccountManager {
    /** The setting that gives the host URL handed out with every token. */
    public static final String HOST_URL_PROPERTY = "platform.hostUrl";

    /**
     * Unlike AccountManager, options and activity are ignored and the future is done before it is
     * returned, so getResult never blocks and cancel always fails; a missing token gives null
     * instead of a call to an authenticator.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        String token = peekAuthToken(account, authTokenType);
        final Bundle result = new Bundle();
        result.putBoolean("booleanResult", token != null);
        result.putString(authTokenType, token);
        if ("code".equals(authTokenType)) {
            result.putString("authorization_code", token);
        }
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString("hostUrl", System.getProperty(HOST_URL_PROPERTY));
        AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Bundle getResult() {
                return result;
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
        if (callback != null) {
            new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.run(future));
        }
        return future;
    }
}
