package b.t.a;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter, under the names the code uses: e counts the
 * pages, j instantiates one in the container, k tells whether a view is that page, b destroys it.
 */
public abstract class a_2 {
    public abstract int e();

    public abstract Object j(ViewGroup container, int position);

    public abstract boolean k(View view, Object object);

    public abstract void b(ViewGroup container, int position, Object object);
}
