package b.b.k;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, under the name the code uses: a plain
 * Activity with H, which asks the window for a feature before the content is set.
 */
public class b_2 extends Activity {
    public boolean H(int featureId) {
        return requestWindowFeature(featureId);
    }
}
