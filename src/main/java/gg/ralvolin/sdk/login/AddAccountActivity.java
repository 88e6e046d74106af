/*
 * A short-lived activity that opens the system account chooser limited to the platform's account
 * type, forwards the chooser result to the PermissionCallback and closes itself. The callback is
 * static and is set by setCallback, which must be called before the activity starts.
 */
package gg.ralvolin.sdk.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gg.ralvolin.sdk.NowggLoginUnitySDK;
import gg.ralvolin.sdk.login.interfaces.PermissionCallback;

/**
 * Lets the user add or pick an account of the platform's type in the system's account chooser,
 * hands the chooser's result to the callback and finishes.
 */
public class AddAccountActivity extends Activity {
    public static final int REQUEST_CODE = 1224;
    private static PermissionCallback mCallback;

    public static void setCallback(PermissionCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{NowggLoginUnitySDK.ACCOUNT_TYPE}, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded for every result, including a cancel, so the callback has to check the request
        // and result codes itself.
        mCallback.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
