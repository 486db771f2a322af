/*
 * A sticky-header page built on NotifyingScrollView. Its scroll changes go to the holder, tagged
 * with the page position, and adjustScroll moves it to match the header.
 */
package com.calraro.cgptia.StickyViewPager;

import android.view.View;
import android.widget.ScrollView;

/**
 * A page whose content is a NotifyingScrollView starting with a header placeholder.
 */
public abstract class ScrollViewFragment extends ScrollTabHolderFragment {

    protected int mPosition;
    protected View mView;
    protected NotifyingScrollView mScrollView;

    /**
     * mScrollView must already be set; mPosition goes with every report so the holder knows which
     * page scrolled.
     */
    protected void setScrollViewOnScrollListener() {
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (mScrollTabHolder != null) {
                    mScrollTabHolder.onScrollViewScroll(who, l, t, oldl, oldt, mPosition);
                }
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (mScrollView != null) {
            // The scroll offset is the header height minus the visible header part: with a 300 px
            // header and 100 px showing, it scrolls to 200.
            mScrollView.scrollTo(0, headerHeight - scrollHeight);
        }
    }
}
