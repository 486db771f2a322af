/*
 * Covers browsing a category into its company list, paging through that list, opening a profile,
 * and searching by way of the search ad into results that can be filtered locally. The static
 * helpers waitForText and scrollToEnd are shared with MenuScreensTest. The expected counts follow
 * the backend's test data, which pages companies as 5, then 10, then 12. Each test ends by taking
 * the backend down and checking that the same screens reach their failure state.
 */
package com.calraro.cgptia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.ads.AdsActivity;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.profile.ViewProfileActivity;
import com.calraro.cgptia.search.SearchResultActivity;

import java.util.concurrent.Callable;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CategoriesAndSearchTest extends AppTestBase {

    /**
     * Polls until the text equals the string exactly; the "Total:" labels fill in only after the
     * data loads.
     */
    static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    /**
     * Scrolls a paged list to its end and lets it come to rest, as a user's fling does.
     */
    static void scrollToEnd(AbsListView.OnScrollListener screen, ListView list) {
        // Reports the first visible row as 0 and as many visible rows as the adapter holds, so the
        // last row counts as shown. It then reports the idle state, which is when a paging screen
        // asks for more. For five rows the call is onScroll(list, 0, 5, 5). The activity itself is
        // passed as the listener.
        int count = list.getAdapter().getCount();
        screen.onScroll(list, 0, count, count);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void categoryOpensItsCompaniesPageByPageAndACompanyOpensItsProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = main.findViewById(R.id.grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // A null view at position 0 opens the first category.
        grid.performItemClick(null, 0, 0);
        Intent category = waitForStarted(main);
        assertEquals("Photo Goods", category.getStringExtra("SEARCH_DATA"));

        SearchResultActivity result = launch(category);
        ListView list = result.findViewById(R.id.listResult);
        TextView total = result.findViewById(R.id.txtTotalCount);
        // The label grows from 5 to 10 to 12 across two scrolls, and the last page adds only two
        // companies.
        waitForText(total, "Total: 5 companies");
        clickMenu(result, R.id.mi_search);
        scrollToEnd(result, list);
        waitForText(total, "Total: 10 companies");
        scrollToEnd(result, list);
        waitForText(total, "Total: 12 companies");

        // Position 1 opens the second company, whose UserModel travels as a serializable extra.
        list.performItemClick(null, 1, 1);
        Intent profile = waitForStarted(result);
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Desai Camera Mart", ((UserModel) profile.getSerializableExtra("UserData")).getCompany_name());

        Backend.down();
        // After the backend goes down, a company tap, a relaunch of the category and a fresh
        // MainActivity each reach the failure state. The failed list has no footer view left on
        // it.
        list.performItemClick(null, 1, 1);
        waitForFailure(result);
        SearchResultActivity failed = launch(category);
        waitForFailure(failed);
        assertEquals(0, ((ListView) failed.findViewById(R.id.listResult)).getFooterViewsCount());
        MainActivity noCategories = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment page : noCategories.getSupportFragmentManager().getFragments()) {
            // Only CategoryFragment pages are checked; the other fragments in the pager are
            // skipped.
            if (page instanceof CategoryFragment) {
                waitForFailure(page);
            }
        }
    }

    @Test
    public void offlineCategoriesShowTheNoInternetPicture() throws Exception {
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the grid is hidden and the no-internet picture is visible straight after setup,
        // with no wait.
        assertEquals(View.GONE, main.findViewById(R.id.grid).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgCatNoInternet).getVisibility());
    }

    @Test
    public void searchGoesThroughTheSearchAdToTheResultsWhichFilterByName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SearchView) menuOf(main).findItem(R.id.mi_search).getActionView()).setQuery("desai", true);
        Intent ad = waitForStarted(main);
        assertEquals("B", ad.getStringExtra("grade_type"));

        AdsActivity ads = launch(ad);
        // Closing the ad moves on to the results, carrying the query as SEARCH_DATA.
        ads.findViewById(R.id.butClose).performClick();
        Intent search = waitForStarted(ads);
        assertEquals("desai", search.getStringExtra("SEARCH_DATA"));

        SearchResultActivity result = launch(search);
        TextView total = result.findViewById(R.id.txtTotalCount);
        waitForText(total, "Total: 2 companies");
        SearchView filter = (SearchView) menuOf(result).findItem(R.id.mi_search).getActionView();
        // Filtering without submitting narrows the already loaded list on the spot, so the label
        // is asserted with no wait. A single match reads "1 company".
        filter.setQuery("lab", false);
        assertEquals("Total: 1 company", total.getText().toString());
        ListView list = result.findViewById(R.id.listResult);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Desai Color Lab"));
        // A query can match two companies, and a query that matches none shows "No company found"
        // instead of a zero total.
        filter.setQuery("partner of ravi", false);
        assertEquals("Total: 2 companies", total.getText().toString());
        filter.setQuery("nobody", false);
        assertEquals("No company found", total.getText().toString());

        Backend.down();
        waitForFailure(launch(search));
    }

    @Test
    public void searchAdWithNoAdStoredFindsNoCompanyAndDialsNoNumber() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SearchView) menuOf(main).findItem(R.id.mi_search).getActionView()).setQuery("lens", true);
        AdsActivity ads = launch(waitForStarted(main));
        ads.findViewById(R.id.butProfile).performClick();
        assertEquals("Company not found", ShadowToast.getTextOfLatestToast());
        ads.findViewById(R.id.butCall).performClick();
        assertEquals("tel:", shadowOf(ads).getNextStartedActivity().getData().toString());
        ads.findViewById(R.id.layoutAdvPage).performClick();
        assertEquals("lens", waitForStarted(ads).getStringExtra("SEARCH_DATA"));
    }
}
