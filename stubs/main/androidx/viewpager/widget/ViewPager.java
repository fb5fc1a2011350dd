package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for AndroidX's ViewPager: keeps the current page and up to the offscreen limit of pages
 * on each side instantiated through the adapter, destroys the others, and shows only the current
 * one. No swiping.
 */
public class ViewPager extends FrameLayout {
    public PagerAdapter adapter;
    public int offscreenPageLimit = 1;
    public int currentItem;
    public final SparseArray<Object> pages = new SparseArray<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        // AndroidX raises limits below 1 to 1; here 0 keeps just the current page.
        offscreenPageLimit = limit;
        populate();
    }

    public void setCurrentItem(int item) {
        // Unclamped, unlike AndroidX; out of range, every child goes GONE.
        currentItem = item;
        populate();
    }

    public void populate() {
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object page = pages.get(i);
            boolean kept = Math.abs(i - currentItem) <= offscreenPageLimit;
            if (kept && page == null) {
                pages.put(i, adapter.instantiateItem(this, i));
            } else if (!kept && page != null) {
                adapter.destroyItem(this, i, page);
                pages.remove(i);
            }
        }
        Object current = pages.get(currentItem);
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }
}
