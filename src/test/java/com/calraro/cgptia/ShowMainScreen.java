/*
 * Builds MainActivity under Robolectric, waits for its grid to get an adapter, then prints the
 * action-bar title, every pager page title and every non-empty text under the window's decor view.
 * It asserts nothing, so it fails only if a lookup, cast or the wait itself throws.
 */
package com.calraro.cgptia;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.calraro.cgptia.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start example (not part of the test run): starts the backend stand-in, launches
 * MainActivity under Robolectric and prints what its screen shows.
 * Run: mvn -B test -Dtest=ShowMainScreen
 */
public class ShowMainScreen extends AppTestBase {

    @Test
    public void show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.grid);
        // The report is taken only after the grid has an adapter, so the printed texts include
        // what the grid shows rather than an empty layout.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        StringBuilder screen = new StringBuilder("\n==== MainActivity ====\n");
        screen.append("Title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        screen.append("Pages:");
        for (int i = 0; i < pages.getCount(); i++) {
            // The first title gets a single leading space and later ones get " | ", so three pages
            // print as "Pages: A | B | C".
            screen.append(i == 0 ? " " : " | ").append(pages.getPageTitle(i));
        }
        screen.append("\nOn screen:\n");
        // The texts helper is given the whole decor view; blank entries it returns are skipped so
        // the report lists only visible wording.
        for (String text : texts(activity.getWindow().getDecorView())) {
            if (!text.isEmpty()) {
                screen.append("  ").append(text).append('\n');
            }
        }
        System.out.println(screen);
    }
}
