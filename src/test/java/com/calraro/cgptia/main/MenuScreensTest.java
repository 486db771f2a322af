/*
 * Tests the screens opened from MainActivity's menu: the list of numbers, the members of a zone,
 * and which menu items show for each role. The paging and label checks reuse scrollToEnd and
 * waitForText from CategoriesAndSearchTest. Each test captures the intent a menu item starts and
 * launches it itself, sometimes twice, to compare the online, offline and failed cases.
 */
package com.calraro.cgptia.main;

import static com.calraro.cgptia.main.CategoriesAndSearchTest.scrollToEnd;
import static com.calraro.cgptia.main.CategoriesAndSearchTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.model.UserModel;

import java.util.concurrent.Callable;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Important numbers and members, which only MainActivity's menu opens.
 */
public class MenuScreensTest extends AppTestBase {

    @Test
    public void importantNumbersAreListedDialledAndKeptForOfflineUse() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, R.id.action_imp_no);
        // The captured intent is launched twice: once online, and once offline to show the list
        // from stored data.
        Intent numbers = shadowOf(main).getNextStartedActivity();

        ImpNoActivity activity = launch(numbers);
        final ListView list = activity.findViewById(R.id.listImpNo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(3, list.getAdapter().getCount());
        // A tap starts ACTION_DIAL, not a direct call, with the tapped entry's tel: URI.
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getData().toString());

        offline();
        // Offline, the relaunch shows all three entries with no wait, so the list comes from what
        // the first launch stored.
        ImpNoActivity cached = launch(numbers);
        assertEquals(3, ((ListView) cached.findViewById(R.id.listImpNo)).getAdapter().getCount());
    }

    @Test
    public void membersOfAZoneComePageByPageFilterAndOpenTheProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, R.id.action_members);
        AlertDialog zones = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first zone in the dialog's list becomes the "North" ZONE extra.
        zones.getListView().performItemClick(null, 0, 0);
        Intent members = shadowOf(main).getNextStartedActivity();
        assertEquals("North", members.getStringExtra("ZONE"));

        ViewMemberActivity activity = launch(members);
        ListView list = activity.findViewById(R.id.listMember);
        TextView total = activity.findViewById(R.id.txtTotalCount);
        waitForText(total, "Total: 5 members");
        clickMenu(activity, R.id.mi_search);
        // The scroll reports 2 visible rows out of all loaded ones, so the end is not reached and
        // no footer is added. Only scrollToEnd leads to the next page.
        activity.onScroll(list, 0, 2, list.getAdapter().getCount());
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, list.getFooterViewsCount());
        scrollToEnd(activity, list);
        list.performItemClick(null, 5, 5);
        waitForText(total, "Total: 7 members");

        ((SearchView) menuOf(activity).findItem(R.id.mi_search).getActionView()).setQuery("patel", false);
        // This label keeps "members" even for a single match, unlike the companies label.
        assertEquals("Total: 1 members", total.getText().toString());
        // After filtering, position 0 is the one match.
        list.performItemClick(null, 0, 0);
        Intent profile = waitForStarted(activity);
        assertEquals("Patel Film Depot", ((UserModel) profile.getSerializableExtra("UserData")).getCompany_name());

        Backend.down();
        ViewMemberActivity failed = launch(members);
        waitForFailure(failed);
        // A failed load leaves no footer view on the list.
        assertEquals(0, ((ListView) failed.findViewById(R.id.listMember)).getFooterViewsCount());
    }

    @Test
    public void membersOfflineShowTheNoInternetPicture() throws Exception {
        offline();
        // The ZONE extra is given directly, since this test does not go through the menu.
        ViewMemberActivity activity = Robolectric.buildActivity(ViewMemberActivity.class,
                new Intent().putExtra("ZONE", "North")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoInternet).getVisibility());
    }

    @Test
    public void adminItemsShowOnlyForAdmins() {
        loggedInAs("2", "member", false, "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A member sees logout but not the sub-admin item.
        assertTrue(!menuOf(main).findItem(R.id.action_sub_admin).isVisible());
        assertTrue(menuOf(main).findItem(R.id.action_logout).isVisible());
        // The item appears once the preference says "true", without restarting the activity, so
        // visibility is read when the menu is fetched.
        setPref("pref_cgptia_admin", "true");
        assertTrue(menuOf(main).findItem(R.id.action_sub_admin).isVisible());
    }
}
