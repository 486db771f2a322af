/*
 * Drives MainActivity's view pager under Robolectric to check the events page (index 1) and the
 * profile page (index 2) against the server's data. onPage builds a fresh, fully set-up activity
 * and moves the pager to a page, and rows waits for a list to fill and reads the first text of
 * each row. Tests first change shared state with helpers inherited from AppTestBase: login
 * preferences through loggedInAs and setPref, the network through offline and online, and server
 * data through post. Only then do they build the activity, so that state has to be in place before
 * each onPage call.
 */
package com.calraro.cgptia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.event.ViewEventActivity;
import com.calraro.cgptia.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The events and profile pages of MainActivity.
 */
public class PagesTest extends AppTestBase {

    /**
     * Each call builds a new activity, so preferences and offline mode set before the call are
     * what that activity starts with.
     */
    private static MainActivity onPage(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        return main;
    }

    /**
     * Only returns once the adapter exists and has at least one row, so a list that never fills
     * makes the wait fail instead of giving an empty result.
     */
    private static List<String> rows(final ListView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is made fresh from the adapter and only its first text is kept; for
            // the events list that is the event's name.
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    @Test
    public void eventsComeCurrentUpcomingPastAndStayForOfflineUse() throws Exception {
        MainActivity main = onPage(1);
        ListView list = main.findViewById(R.id.eventList);
        // The expected order follows the test's name: the current event first, then the upcoming
        // one, then the past one.
        List<String> expected = new ArrayList<>();
        expected.add("Annual Photo Fair");
        expected.add("Camera Workshop");
        expected.add("Album Binding Meet");
        assertEquals(expected, rows(list));

        // Position 1 is the second row, and it must open ViewEventActivity with that event's id
        // "2" as a string extra.
        list.performItemClick(null, 1, 1);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("2", event.getStringExtra("EVENT_ID"));

        // A newly built activity must show the same three rows while offline, so they have to come
        // from what the first load kept for offline use.
        offline();
        assertEquals(expected, rows((ListView) onPage(1).findViewById(R.id.eventList)));
    }

    @Test
    public void offlineWithNothingCachedShowsTheNoInternetPicture() throws Exception {
        // Going offline before anything was ever loaded leaves nothing kept, so the no-internet
        // picture is expected instead of rows.
        offline();
        MainActivity main = onPage(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgNoInternet).getVisibility());

        // The page is left and entered again so it loads once more with the network back. The list
        // must then show rows and be visible, and the picture must be gone.
        online();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        ListView list = main.findViewById(R.id.eventList);
        assertEquals("Annual Photo Fair", rows(list).get(0));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imgNoInternet).getVisibility());
    }

    @Test
    public void firstLoadWithNoEventsSaysSo() throws Exception {
        // Deletes events 1, 2 and 3 on the server as user 1, so the first load of the events page
        // finds none.
        for (String id : new String[]{"1", "2", "3"}) {
            post("https://members.example/api/v1/deleteEvent", "user_id", "1", "event_id", id);
        }
        // The no-events text only shows once the load has answered, so its visibility is waited
        // for rather than asserted at once.
        final View noEvents = onPage(1).findViewById(R.id.txtNoEvent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noEvents.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void memberWithOneCompanyGetsItsEditMenu() throws Exception {
        // Member 2 is logged in with exactly one company in the stored company list, and with one
        // company the profile page goes straight to its edit menu.
        loggedInAs("2", "member", false, "[{\"id\":\"1\",\"company_name\":\"Shah Photo House\"}]");
        MainActivity main = onPage(2);
        final View subLayout = main.findViewById(R.id.subLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subLayout.getVisibility() == View.VISIBLE;
            }
        });
        // For this company the partner row reads UPDATE OWNER, and opening the menu stores the
        // company's id under the company-id preference.
        assertEquals("UPDATE OWNER", ((TextView) main.findViewById(R.id.txtPartnerText)).getText().toString());
        assertEquals("1", getPref("pref_cgptia_company_id"));
    }

    @Test
    public void memberWithSeveralCompaniesChoosesOneFirst() throws Exception {
        // Member 3 has two companies, so the profile page shows them as a list to choose from
        // instead of the edit menu.
        loggedInAs("3", "member", false,
                "[{\"id\":\"3\",\"company_name\":\"Desai Color Lab\"},{\"id\":\"2\",\"company_name\":\"Desai Camera Mart\"}]");
        MainActivity main = onPage(2);
        // The first load is waited for before the preference is replaced, so the rows read later
        // come from a second load and not from this one.
        rows((ListView) main.findViewById(R.id.mainList));
        // Stores the same two companies in the opposite order. Leaving page 2 and coming back
        // makes the page read the list again, so row 1 is the company with id 3.
        setPref("pref_cgptia_user_company",
                "[{\"id\":\"2\",\"company_name\":\"Desai Camera Mart\"},{\"id\":\"3\",\"company_name\":\"Desai Color Lab\"}]");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        ListView companies = main.findViewById(R.id.mainList);
        List<String> names = rows(companies);
        assertEquals("Desai Color Lab", names.get(1));
        // Choosing row 1 selects company 3, whose edit menu reads UPDATE DIRECTOR and whose id is
        // stored as the company id.
        companies.performItemClick(null, 1, 1);
        final View subLayout = main.findViewById(R.id.subLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("UPDATE DIRECTOR", ((TextView) main.findViewById(R.id.txtPartnerText)).getText().toString());
        assertEquals("3", getPref("pref_cgptia_company_id"));
    }

    @Test
    public void visitorsAndLoggedOutUsersGetTheLoginPrompt() throws Exception {
        // A visitor with no companies gets a dialog saying only members have a profile; it is
        // dismissed before the logged-out case.
        loggedInAs("4", "visitor", false, "[]");
        onPage(2);
        Dialog visitor = ShadowDialog.getLatestDialog();
        assertTrue(texts(visitor.getWindow().getDecorView()).contains("Only members have a profile here"));
        visitor.dismiss();

        // Logged out means a false login flag and an empty user type. That gives a different
        // prompt, whose positive button starts LoginActivity.
        setPref("pref_cgptia_login", "false");
        setPref("pref_cgptia_user_type", "");
        MainActivity main = onPage(2);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Please log in as a member to see your profile"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void unknownUserIsLoggedOutByTheServersAnswer() throws Exception {
        // The server doesn't know user 999, so its answer makes the app log out: it starts
        // LoginActivity and writes false to the login preference.
        loggedInAs("999", "member", false, "[{\"id\":\"1\",\"company_name\":\"Shah Photo House\"}]");
        MainActivity main = onPage(2);
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertEquals("false", getPref("pref_cgptia_login"));
    }
}
