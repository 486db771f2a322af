/*
 * Callbacks for list, recycler and scroll views to report scroll events tagged with their pager
 * position.
 */
package com.calraro.cgptia.StickyViewPager;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public interface ScrollTabHolder {

    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition);

    public void onRecyclerViewScroll(RecyclerView recyclerView, int dx, int dy, int totalItemCount, int pagerPosition);

    public void onScrollViewScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagerPosition);

    /**
     * Receives a scroll height and a header height so that an implementation can align its scroll
     * with the header.
     */
    public void adjustScroll(int scrollHeight, int headerHeight);
}
