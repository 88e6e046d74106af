package gg.ralvolin.sdk;

import android.app.Activity;
import android.util.Log;

public class NowggDetectionSDK {
    public final static String TAG = NowggDetectionSDK.class.getSimpleName();
    public final static String DEVICE_TYPE_EXTRA = "cloud.now.gg.deviceType";

    /**
     * Checks whether the app is running on the now.gg platform.
     *
     * @param activity The calling activity.
     *
     * @return If the platform feature is found.
     */
    public static boolean isNowGGPlatform(Activity activity) {
        Log.d(TAG, "isNowGGPlatform called");
        // Detection relies only on the "android.hardware.nowgg" system feature that the package
        // manager reports.
        boolean isAndroidCloud =
            activity.getPackageManager()
                .hasSystemFeature("android.hardware.nowgg");
        if (isAndroidCloud)
            Log.d(TAG, "Running on now.gg Platform");
        else
            Log.d(TAG, "Not Running on now.gg Platform");
        return isAndroidCloud;
    }

    /**
     * Returns the now.gg device type: the one passed in the launch intent,
     * "desktop" if none was passed, or "NA" when not on the now.gg platform.
     *
     * @param activity The calling activity.
     *
     * @return The device type.
     */
    public static String getDeviceTypeNowGG(Activity activity) {
        Log.d(TAG, "getDeviceTypeNowGG called");
        String deviceType="NA";

        if (isNowGGPlatform(activity))
        {
            if (activity.getIntent().hasExtra(DEVICE_TYPE_EXTRA)) {
                deviceType = activity.getIntent().getStringExtra(DEVICE_TYPE_EXTRA);
            }
            else
                deviceType = "desktop";
        }
        return deviceType;
    }
}
