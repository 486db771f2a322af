/*
 * Follows one notification session from start to end. The notification screen is opened from
 * MainActivity's menu while there are none, then three posts to the server each add a
 * notification: a new event, new photos for event 3, and a text message. The test checks the rows,
 * what each row opens, that a new launch shows the same three rows at once, and that the screen
 * fails while the server answers 503. The Intent from the menu is kept and launched again each
 * time, so each launch reads the current server and stored state.
 */
package com.calraro.cgptia.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.event.ViewEventActivity;
import com.calraro.cgptia.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTestBase {

    /**
     * Backend routes by path, so the /api/v1/ part sends these posts to the members API.
     */
    private static final String API = "https://service.example/api/v1/";

    /**
     * Finds the first row whose texts include the given string, so the clicks below don't depend
     * on the order the screen sorts its rows in. A missing row fails the test.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void newNotificationsAreStoredListedAndOpened() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, R.id.menu_notification);
        Intent open = shadowOf(main).getNextStartedActivity();
        launch(open);
        waitForToast("No Notification found.");
        Thread.sleep(1100);

        // The picture is sent as base64 text in a form field, for both the event photos and the
        // notification.
        String picture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("stubs/data/img/event.png").toPath()));
        // An event_id of 0 asks for a new event, which the server confirms with "Event added".
        JSONObject added = post(API + "updateEvent", "user_id", "1", "event_id", "0", "name", "Lighting Masterclass",
                "place", "Hall B", "detail", "", "start_date_time", "2030-02-01 10:00", "end_date_time", "", "img", "");
        assertEquals("Event added", added.getString("message"));
        post(API + "uploadEventPics", "user_id", "1", "event_id", "3", "image", picture);
        post(API + "sendNotification", "user_id", "1", "text", "Renew your membership", "image", picture);

        // The second launch waits for exactly three rows, one for each post above.
        final NotificationActivity activity = launch(open);
        final ListView list = activity.findViewById(R.id.listNotify);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });

        // The row for the new event must open ViewEventActivity.
        list.performItemClick(null, rowOf(list, "New event: Lighting Masterclass"), 0);
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewEventActivity.class.getName(), event.getComponent().getClassName());

        // The photo row opens the event with EVENT_ID 3 and open_gallery set to "yes", so the
        // event screen goes to its pictures.
        list.performItemClick(null, rowOf(list, "New photos of Album Binding Meet"), 0);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals("3", photos.getStringExtra("EVENT_ID"));
        assertEquals("yes", photos.getStringExtra("open_gallery"));

        // The text row opens no screen; it shows a dialog on the activity's window with the
        // message in txtName.
        list.performItemClick(null, rowOf(list, "Renew your membership"), 0);
        TextView dialogText = activity.getWindow().getDecorView().findViewById(R.id.txtName);
        assertEquals("Renew your membership", dialogText.getText().toString());

        // The count is read right after launch, without waiting, so the three rows must come from
        // what the screen stored before.
        NotificationActivity again = launch(open);
        assertEquals(3, ((ListView) again.findViewById(R.id.listNotify)).getAdapter().getCount());

        // Backend.down makes every request answer 503 until the next reset, so a fresh launch must
        // show a failure.
        Backend.down();
        waitForFailure(launch(open));
    }
}
