package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's ActivityCompat: requestPermissions asks the user for the permissions, and
 * the answer comes to onRequestPermissionsResult.
 */
public final class ActivityCompat {
    /**
     * Skips AndroidX's checks and pre-23 fallback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
