/*
 * Signs a user in through an Android AccountManager account of type ralvolin.gg and reports an
 * auth token. Results go to a UnityLoginCallBack or, when none is given, to the native static
 * methods. login stores the activity, client id and token type, then either routes through
 * PermissionActivity to obtain GET_ACCOUNTS or goes straight to signIn. signIn takes the first
 * matching account and requests a token. OnTokenAcquired reads the result bundle and reports
 * either success or a numbered failure. The callback and token type are static fields, so a later
 * login call replaces the values a pending token callback reads.
 */
package gg.ralvolin.sdk;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import gg.ralvolin.sdk.common.UnityLoginCallBack;
import gg.ralvolin.sdk.login.AddAccountActivity;
import gg.ralvolin.sdk.login.PermissionActivity;
import gg.ralvolin.sdk.login.interfaces.PermissionCallback;

import java.io.IOException;

public class NowggLoginUnitySDK implements PermissionCallback {

    public static final String HOST_URL = "hostUrl";
    public static final String AUTH_ACCOUNT = "authAccount";
    /**
     * Static so the static nested OnTokenAcquired can read it. It is both the requested token type
     * and the bundle key the token is read from.
     */
    static String mTokenType = "id_token";
    String mClientId;

    public static final String ACCOUNT_TYPE = "ralvolin.gg";

    public final static String TAG = NowggLoginUnitySDK.class.getSimpleName();
    Activity mActivity;
    /**
     * Static for the same reason; null sends every outcome to the native methods instead.
     */
    static UnityLoginCallBack mUnityLoginCallBack;

    public void login(Activity activity, UnityLoginCallBack unityLoginCallBack, String clientID, String tokenType) {
        Log.d(TAG, "login called");
        mActivity = activity;
        mUnityLoginCallBack = unityLoginCallBack;
        mClientId = clientID;
        mTokenType = tokenType;
        // Without GET_ACCOUNTS the flow pauses: PermissionActivity is launched with this object
        // registered, and onPermissionResult resumes with signIn.
        if (mActivity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(mActivity, PermissionActivity.class);
            PermissionActivity.setCallback(this);
            mActivity.startActivity(intent);
        } else {
            Log.d(TAG, "onCreate: Already has permission, proceed with signin");
            signIn();
        }
    }

    public void login(Activity activity, String clientID, String tokenType) {
        // A null callback routes every result to the native methods.
        login(activity, null, clientID, tokenType);
    }

    public void addAccount() {
        Log.d(TAG, "addAccount() called");
        Intent intent = new Intent(mActivity, AddAccountActivity.class);
        // Registers this object so AddAccountActivity can deliver onActivityResult here.
        AddAccountActivity.setCallback(this);
        mActivity.startActivity(intent);
    }



    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == PermissionActivity.REQUEST_CODE) {

            // An empty grantResults array counts as a denial and is reported as code 1001.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                signIn();
            } else {
                Toast.makeText(mActivity, "GET_ACCOUNTS permissions needed to use nowgg sdk.", Toast.LENGTH_LONG).show();
                if (mUnityLoginCallBack!= null)
                    mUnityLoginCallBack.OnNowGGLoginFailed(1001, "necessary permissions not provided for the sdk to work");
                else
                    OnNowGGLoginFailed(1001, "necessary permissions not provided for the sdk to work");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose extras contain authAccount continues. The token is then requested
        // for the first ralvolin.gg account found, not one taken from the extras.
        if (data.getExtras() != null && data.getExtras().containsKey(AUTH_ACCOUNT)) {
            getAuthToken(getNowggAccount());
        }
    }

    // get nowgg account from account manager
    private Account getNowggAccount() {
        // Stays null when no account of this type exists; signIn treats null as no account.
        Account nowggAcc = null;
        AccountManager am = AccountManager.get(mActivity);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Log.d(TAG, "getNowggAccount: account found");
            // When several accounts of this type exist, the first one returned is used.
            nowggAcc = accounts[0];
        }
        return nowggAcc;
    }

    /**
     * Tries to fetch id token for input nowgg account
     */
    private void getAuthToken(Account nowggAcc) {
        // build bundle
        Bundle options = new Bundle();
        // The client id is passed to the authenticator as an option under client_id.
        options.putString("client_id", mClientId);
        Log.d(TAG, "getAuthToken idtoken "+mTokenType);

        // get auth token from nowgg platform
        AccountManager am = AccountManager.get(mActivity);
        // Returns at once; OnTokenAcquired runs when the request completes. Passing the activity
        // lets the account manager start any prompt the authenticator needs.
        am.getAuthToken(
            nowggAcc,                     // Account retrieved using getAccountsByType()
            mTokenType,            // Auth token type
            options,                        // Authenticator-specific options
            mActivity,                           // Your activity
            new OnTokenAcquired(),          // Callback called when the request completes
            null);    // Handler; null runs the callback on the main thread
    }



    private void signIn() {
        Account nowggAcc = getNowggAccount();
        // Without an account no request is made, and code 1 is reported.
        if (nowggAcc != null)
            getAuthToken(nowggAcc);
        else {
            if (mUnityLoginCallBack!= null)
                mUnityLoginCallBack.OnNowGGLoginFailed(1, "No nowgg account present");
            else
                OnNowGGLoginFailed(1, "No nowgg account present");
        }
    }

    /**
     * Handles the result of the auth token request.
     */
    private static class OnTokenAcquired implements AccountManagerCallback {
        @Override
        public void run(AccountManagerFuture result) {
            try {
                // getResult throws the three exceptions caught below when the request failed or
                // was cancelled.
                Bundle bundle = (Bundle) result.getResult();
                // A missing or false booleanResult counts as failure and is reported as code 2.
                if (bundle.getBoolean("booleanResult", false)) {
                    String token = bundle.getString(mTokenType);
                    // The bundle key normally equals the token type, so "id_token" reads key
                    // "id_token". For type "code" the value comes from authorization_code instead.
                    if (mTokenType.equals("code"))
                        token = bundle.getString("authorization_code");
                    // handle token received
                    String hostUrl = bundle.getString(HOST_URL);
                    Log.d(TAG, HOST_URL + " " + hostUrl);
                    String account = bundle.getString(AUTH_ACCOUNT);
                    if (mUnityLoginCallBack!= null)
                        mUnityLoginCallBack.OnNowGGLoginSuccess(account, token, hostUrl);
                    else
                        OnNowGGLoginSuccess(account, token, hostUrl);
                } else {
                    Log.d(TAG, "run: get token failed " + bundle);
                    if (mUnityLoginCallBack!= null)
                        mUnityLoginCallBack.OnNowGGLoginFailed(2, "get token failed");
                    else
                        OnNowGGLoginFailed(2, "get token failed");
                }
            } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                // Authenticator, I/O and cancellation errors are all reported as code 3.
                if (mUnityLoginCallBack!= null)
                    mUnityLoginCallBack.OnNowGGLoginFailed(3, "some exception occured");
                else
                    OnNowGGLoginFailed(3, "some exception occured");
                e.printStackTrace();
            }
        }
    }

    private class AccountsUpdateListener implements OnAccountsUpdateListener {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            // Fetch token if nowgg account was added.
            for (Account acc : accounts) {
                // Every matching account in the update starts its own token request, so two
                // ralvolin.gg accounts start two requests.
                if (acc.type.equals(ACCOUNT_TYPE)) {
                    getAuthToken(acc);
                }
            }
        }
    }

    /**
     * Native callback for a successful login when no UnityLoginCallBack is set.
     */
    public static native void OnNowGGLoginSuccess(String account, String token, String hostUrl);

    /**
     * Native callback for a failed login when no UnityLoginCallBack is set.
     */
    public static native void OnNowGGLoginFailed(int code, String error);
}
