/*
 * Extends plain Activity, unlike AndroidX's FragmentActivity-based class.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's AppCompatActivity: a plain Activity with supportRequestWindowFeature,
 * which asks the window for a feature before the content is set.
 */
public class AppCompatActivity extends Activity {
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
