/*
 * A short-lived activity that asks for GET_ACCOUNTS when created, passes the grant results to the
 * static PermissionCallback and finishes. setCallback has to run before the activity starts.
 */
package gg.ralvolin.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import gg.ralvolin.sdk.login.interfaces.PermissionCallback;

/**
 * Asks the user for GET_ACCOUNTS, hands the answer to the callback and finishes.
 */
public class PermissionActivity extends Activity {
    public static final int REQUEST_CODE = 1223;
    private static PermissionCallback mCallback;

    public static void setCallback(PermissionCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finishing after the callback returns brings the calling activity back to the front once
        // the answer is handled.
        mCallback.onPermissionResult(requestCode, permissions, grantResults);
        finish();
    }
}
