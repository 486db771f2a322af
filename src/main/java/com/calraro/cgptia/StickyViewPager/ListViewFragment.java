package com.calraro.cgptia.StickyViewPager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A page whose content is a ListView starting with a header placeholder row.
 */
public abstract class ListViewFragment extends ScrollTabHolderFragment {

    protected int mPosition;
    protected LayoutInflater mInflater;
    protected View mView;
    protected ListView mListView;

    protected void setListViewOnScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollTabHolder != null) {
                    mScrollTabHolder.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
                }
            }
        });
    }

    /**
     * Scrolls the list so that as much of the placeholder shows as the header does.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (mListView == null) {
            return;
        }
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(1, scrollHeight);
    }
}
