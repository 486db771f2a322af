package com.calraro.cgptia.StickyViewPager;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.calraro.cgptia.BaseFragment;

/**
 * A page under a sticky header: it reports its scrolling to the ScrollTabHolder (the activity
 * holding the header) and is told to line up with the header when it comes into view.
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView recyclerView, int dx, int dy, int totalItemCount, int pagerPosition) {
    }

    @Override
    public void onScrollViewScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagerPosition) {
    }
}
