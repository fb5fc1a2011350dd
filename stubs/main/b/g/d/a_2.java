package b.g.d;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat, under the name the code uses: k asks the
 * user for the permissions, and the answer comes to onRequestPermissionsResult.
 */
public final class a_2 {
    public static void k(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
