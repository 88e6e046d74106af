/*
 * Checks that the detection SDK takes platform presence from a system feature and the device type
 * from an extra on the launching intent.
 */
package gg.ralvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowggDetectionSDKTest {

    /**
     * Sets the platform feature flag first and then builds a started activity, optionally with a
     * launch intent, for the SDK to inspect.
     */
    private static Activity game(boolean onPlatform, Intent launch) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.nowgg", onPlatform);
        return Robolectric.buildActivity(Activity.class, launch).setup().get();
    }

    @Test
    public void platformIsTheSystemFeature() {
        assertTrue(NowggDetectionSDK.isNowGGPlatform(game(true, null)));
        assertFalse(NowggDetectionSDK.isNowGGPlatform(game(false, null)));
    }

    @Test
    public void deviceTypeComesFromTheLaunchExtra() {
        Intent launch = new Intent().putExtra(NowggDetectionSDK.DEVICE_TYPE_EXTRA, "mobile");
        assertEquals("mobile", NowggDetectionSDK.getDeviceTypeNowGG(game(true, launch)));
        // Without the extra the expected device type falls back to desktop, and off the platform
        // it is NA even when the extra is present.
        assertEquals("desktop", NowggDetectionSDK.getDeviceTypeNowGG(game(true, new Intent())));
        assertEquals("NA", NowggDetectionSDK.getDeviceTypeNowGG(game(false, launch)));
    }
}
