/*
 * Builds a company's profile screen from the "UserData" model: it fills the header's text and
 * pictures, then sets up a two-page ViewPager of FragmentPersonal and FragmentProduct. Each page
 * the adapter instantiates is stored in pages and given this activity as its ScrollTabHolder, so
 * the page's scroll callbacks reach onListViewScroll or onScrollViewScroll. Those move the header
 * through moveHeader, but only for the page currently shown. On a page change, the newly shown
 * page is told how much of the header is visible so that its own scroll can line up with it. The
 * two tab views only switch pages.
 */
package com.calraro.cgptia.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.StickyViewPager.ScrollTabHolder;
import com.calraro.cgptia.StickyViewPager.ScrollTabHolderFragment;
import com.calraro.cgptia.model.UserModel;

/**
 * A company's profile (extra "UserData"): a header with its logo, names and visiting cards over
 * two pages, details and products. The header moves up with whichever page scrolls.
 */
public class ViewProfileActivity extends BaseAppCompactActivity implements ScrollTabHolder {

    /**
     * The model must be present, since onCreate reads the company name from it straight away.
     */
    private UserModel model;
    private View header;
    private ViewPager pager;
    /**
     * Indexed by page position and filled as the adapter instantiates pages; a slot stays null
     * until then, which is why onPageSelected checks it.
     */
    private final ScrollTabHolderFragment[] pages = new ScrollTabHolderFragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no restored pages: FragmentPersonal gets its model only from newInstance, so both pages are made anew
        super.onCreate(null);
        setContentView(R.layout.activity_view_profile);
        model = (UserModel) getIntent().getSerializableExtra("UserData");
        setUpActionBar(model.getCompany_name());

        header = findViewById(R.id.header);
        ((TextView) findViewById(R.id.txtCompanyName)).setText(model.getCompany_name());
        ((TextView) findViewById(R.id.txtBrandName)).setText(model.getBrand());
        // The logo opens full size without the visiting-card flag, unlike the two cards.
        showImage(R.id.imgLogo, model.getPhoto(), false);
        showImage(R.id.imgVisiting1, model.getVisiting_card1(), true);
        showImage(R.id.imgVisiting2, model.getVisiting_card2(), true);

        pager = findViewById(R.id.profilePager);
        // Passing true draws the pages last to first while the transformer animates them.
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the details page and position 1 the products page; both get the
                // same model, with their position as the first argument.
                return position == 0 ? FragmentPersonal.newInstance(0, model) : FragmentProduct.newInstance(1, model);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the fragment the FragmentManager already holds when there is one,
                // so registering here rather than in getItem reaches both reused and newly made
                // pages.
                ScrollTabHolderFragment page = (ScrollTabHolderFragment) super.instantiateItem(container, position);
                page.setScrollTabHolder(ViewProfileActivity.this);
                pages[position] = page;
                return page;
            }

            @Override
            public int getCount() {
                // The count must match the length of the pages array, two.
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pages[position] != null) {
                    // Worked example: a 600px header moved up by 200px has translationY -200, so
                    // the page gets scrollHeight 400 and headerHeight 600.
                    pages[position].adjustScroll((int) (header.getHeight() + header.getTranslationY()), header.getHeight());
                }
            }
        });
        findViewById(R.id.tabDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tabProducts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
    }

    /**
     * Shows a picture in the header; a tap opens it full size in ImageActivity, where a visiting
     * card can be downloaded.
     */
    private void showImage(int viewId, final String url, final boolean visitingCard) {
        ImageView imageView = findViewById(viewId);
        // A missing or empty url leaves the view as the layout drew it and adds no tap.
        if (url == null || url.equals("")) {
            return;
        }
        Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.loading).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
                intent.putExtra("IMAGE", url);
                // Only the visiting cards carry this flag, and it is the one that allows a
                // download.
                if (visitingCard) {
                    intent.putExtra("VISITINGCARD", "yes");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Moves the header up by the page's scroll, keeping its tab row (the last 40dp) on screen. Before
     * the header has a height (the first layout), that limit is its own place, not 40dp below it.
     */
    private void moveHeader(int scrollY) {
        // Worked example: at density 2 the tab row is 80px, so a 500px header gets a floor of
        // -(500 - 80) = -420 and can slide up at most 420px. With height 0, the expression gives
        // 80 and min keeps the floor at 0.
        int minTranslation = Math.min(0, -(header.getHeight() - (int) (40 * getResources().getDisplayMetrics().density)));
        // A scroll of 300 with a floor of -420 gives -300; a scroll of 600 stops at -420.
        header.setTranslationY(Math.max(-scrollY, minTranslation));
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
        // Only the page on screen moves the header, and an empty list has no first child to
        // measure.
        if (pager.getCurrentItem() != pagerPosition || view.getChildCount() == 0) {
            return;
        }
        View first = view.getChildAt(0);
        // Past the first row the exact offset is unknown, so the full header height is passed and
        // moveHeader clamps it to the floor. On the first row, a child top of -120 means a scroll
        // of 120px.
        moveHeader(firstVisibleItem >= 1 ? header.getHeight() : -first.getTop());
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView recyclerView, int dx, int dy, int totalItemCount, int pagerPosition) {
    }

    @Override
    public void onScrollViewScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagerPosition) {
        // y is the scroll view's vertical offset and serves directly as the scroll amount.
        if (pager.getCurrentItem() == pagerPosition) {
            moveHeader(y);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }
}
