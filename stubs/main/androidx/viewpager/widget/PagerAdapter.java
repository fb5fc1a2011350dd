package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidX's PagerAdapter: getCount counts the pages, instantiateItem makes one in the
 * container, isViewFromObject tells whether a view is that page, destroyItem removes it.
 */
public abstract class PagerAdapter {
    public abstract int getCount();

    /**
     * Unlike AndroidX, instantiateItem and destroyItem here are abstract.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
