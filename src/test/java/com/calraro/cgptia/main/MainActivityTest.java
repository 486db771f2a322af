/*
 * Checks MainActivity's first screen: a pager with three titled tabs, the action bar title, and a
 * category grid that fills with ten entries from the server, the first of which is checked by its
 * title.
 */
package com.calraro.cgptia.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsThreePagesWithTheCategoriesTheServerHas() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tab titles are compared exactly, in upper case.
        assertEquals("CATEGORIES", pager.getAdapter().getPageTitle(0));
        assertEquals("EVENTS", pager.getAdapter().getPageTitle(1));
        assertEquals("PROFILE", pager.getAdapter().getPageTitle(2));
        assertEquals("CGPTIA", activity.getSupportActionBar().getTitle().toString());

        final GridView grid = activity.findViewById(R.id.grid);
        // The adapter is set only after the categories load, so the test polls for it and for all
        // ten entries.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 10;
            }
        });
        // A null convertView builds a fresh row, from which the title is read.
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtTitle);
        assertEquals("Photo Goods", first.getText().toString());
    }
}
