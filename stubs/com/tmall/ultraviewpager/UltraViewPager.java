/*
 * This stub is itself the ViewPager; the library's UltraViewPager is a RelativeLayout holding one,
 * which it exposes through getViewPager.
 */
package com.tmall.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for UltraViewPager: a ViewPager that can loop round its pages and show parts of the
 * pages beside the current one. With the loop on, page positions run past the adapter's count;
 * each is shown as the page at position modulo count.
 */
public class UltraViewPager extends ViewPager {
    private static final int LOOPS = 300;
    private boolean infiniteLoop;
    private float multiScreen = 1f;

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    /** Each page takes this share of the pager's width. */
    public void setMultiScreen(float ratio) {
        multiScreen = ratio;
        setClipToPadding(false);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // getAdapter is not overridden, so it returns this LoopAdapter wrapper; UltraViewPager's
        // getAdapter returns the adapter that was set.
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
    }

    /** Opens the page of this adapter position; with the loop on, from the middle of the loop. */
    @Override
    public void setCurrentItem(int item) {
        LoopAdapter adapter = (LoopAdapter) super.getAdapter();
        int count = adapter == null ? 0 : adapter.inner.getCount();
        super.setCurrentItem(infiniteLoop && count > 0 ? count * (LOOPS / 2) + item % count : item);
    }

    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter inner;

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return infiniteLoop ? inner.getCount() * LOOPS : inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, position % inner.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, position % inner.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return inner.getItemPosition(object);
        }

        @Override
        public float getPageWidth(int position) {
            return multiScreen;
        }
    }
}
