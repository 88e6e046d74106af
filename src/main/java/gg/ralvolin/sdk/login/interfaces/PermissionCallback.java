/*
 * One method per helper activity: permission grants from PermissionActivity and chooser results
 * from AddAccountActivity, each with its request code.
 */
package gg.ralvolin.sdk.login.interfaces;

import android.content.Intent;

/**
 * Receives what PermissionActivity and AddAccountActivity were answered.
 */
public interface PermissionCallback {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
