/*
 * Tests the event screens: viewing and attending an event, the login prompt for visitors, adding
 * an event with field-by-field validation and a picture, the unsaved-changes prompt, and editing
 * then deleting. It also covers the event gallery with full-screen view and multi-image upload,
 * and SMS to attendees. Helpers open ViewEventActivity and wait for its name to appear, read event
 * names from MainActivity's second pager page, and drive the date and time pickers by touch. Tests
 * chain screens by launching each Intent the Robolectric shadow recorded, and hand results back
 * with receiveResult.
 */
package com.calraro.cgptia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.admin.AddEventActivity;
import com.calraro.cgptia.admin.SmsActivity;
import com.calraro.cgptia.login.LoginActivity;
import com.calraro.cgptia.main.MainActivity;
import com.calraro.cgptia.profile.ImageFullScreen1Activity;
import com.calraro.cgptia.profile.ImageUploadActivity;
import com.calraro.cgptia.profile.ProductEventImagesActivity;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTestBase {

    /**
     * The user id logged in with admin rights; the edit test swaps the stored id away and back to
     * see one request refused and the next accepted.
     */
    private static final String ADMIN = "1";

    /**
     * The event's details fill in after setup. The wait ends once the name field has text, so
     * callers can then read venue, details and attend count directly.
     */
    private static ViewEventActivity openEvent(String id) throws Exception {
        final ViewEventActivity event = Robolectric.buildActivity(ViewEventActivity.class,
                new Intent().putExtra("EVENT_ID", id)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) event.findViewById(R.id.txtEventName)).getText().length() > 0;
            }
        });
        return event;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Used where a click triggers a server round trip that later rewrites a field, such as the
     * attend count or the venue after an edit.
     */
    private static void waitForText(final Activity activity, final int id, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, id).equals(value);
            }
        });
    }

    /**
     * Moves MainActivity's pager to page 1 and waits for the event list adapter. It then builds
     * each row view and keeps the first text found in it, giving event names in list order.
     */
    private static List<String> eventsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = main.findViewById(R.id.eventList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return names;
    }

    private static void touch(Activity activity, int id) {
        // A single ACTION_UP at (0,0) is dispatched to the view.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling the main looper runs the work the touch posted, so a picker it shows exists
        // before the caller looks it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        touch(activity, id);
        // Delegates to the base overload for the fragment tagged "datePicker". The month is
        // zero-based as in java.util.Calendar, so 4 is shown as May.
        pickDate(activity, "datePicker", year, month, day);
    }

    private static void pickTime(Activity activity, int id) {
        touch(activity, id);
        // The picker is looked up by its "timePicker" tag. notifyOnDateListener hands its current
        // time to the activity's listener before the dialog is dismissed.
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("timePicker");
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void save(AddEventActivity add) {
        // Each press of this action-bar item either shows one validation toast or sends the event.
        clickActionButton(add, R.id.action_save_event_origi);
    }

    @Test
    public void memberSeesAnEventAndAttendsIt() throws Exception {
        // User "3" is a member without admin rights; the event starts with one attendee and the
        // attend click should raise it to two.
        loggedInAs("3", "member", false, "[]");
        ViewEventActivity event = openEvent("1");
        assertEquals("Pune Expo Hall", text(event, R.id.txtEventVenue));
        assertEquals("Three days of stalls and talks.", text(event, R.id.txtEventDetails));
        assertEquals("Attending: 1", text(event, R.id.txtAttendCount));
        event.findViewById(R.id.btnAttend).performClick();
        waitForText(event, R.id.txtAttendCount, "Attending: 2");
        // A non-admin gets no menu items on the event screen, so no edit, delete or SMS actions.
        assertTrue(menuOf(event).size() == 0);
    }

    @Test
    public void visitorIsAskedToLogInToAttend() throws Exception {
        // A visitor's attend click shows a dialog instead of calling the server. The count stays
        // at 1, and the positive button starts LoginActivity.
        loggedInAs("4", "visitor", false, "[]");
        ViewEventActivity event = openEvent("1");
        event.findViewById(R.id.btnAttend).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please log in as a member to attend this event"));
        assertEquals("Attending: 1", text(event, R.id.txtAttendCount));
        clickPositive();
        assertEquals(LoginActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminAddsAnEventWithItsPictureAndItShowsOnTheEventsPage() throws Exception {
        loggedInAs(ADMIN, "member", true, "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, R.id.action_add_event);
        AddEventActivity add = launch(waitForStarted(main));

        // Each save fixes one more field and expects the next message: title, then start date,
        // then start time, then venue. Changing the order of the checks in the screen breaks this
        // sequence.
        save(add);
        assertEquals(add.getString(R.string.please_enter_event_title), ShadowToast.getTextOfLatestToast());
        setText(add, R.id.edtEventName, "Drone Photography Day");
        save(add);
        assertEquals(add.getString(R.string.please_select_date), ShadowToast.getTextOfLatestToast());
        pickDate(add, R.id.btnStartDate, 2030, 4, 20);
        assertEquals("20 May 2030", text(add, R.id.btnStartDate));
        save(add);
        assertEquals(add.getString(R.string.please_select_time), ShadowToast.getTextOfLatestToast());
        pickTime(add, R.id.btnStartTime);
        save(add);
        assertEquals(add.getString(R.string.please_enter_event_venue), ShadowToast.getTextOfLatestToast());
        setText(add, R.id.edtEventVenue, "Riverside Park");
        setText(add, R.id.edtEventDetail, "Bring your drones.");
        pickDate(add, R.id.btnEndDate, 2030, 4, 21);
        pickTime(add, R.id.btnEndTime);
        // Tapping the picture starts a picker; the test answers it with a file Uri and then lets
        // cropInto complete the crop step.
        add.findViewById(R.id.imgEventPic).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile("drone.png")));
        cropInto(add);

        save(add);
        waitForToast("Event added");
        assertTrue(add.isFinishing());
        // A fresh MainActivity reloads the events page, which proves the event reached the server.
        assertTrue(eventsPage().contains("Drone Photography Day"));
    }

    @Test
    public void backWithUnsavedChangesAsksToSave() throws Exception {
        loggedInAs(ADMIN, "member", true, "[]");
        // Built directly rather than through the menu; typing a title is enough to count as an
        // unsaved change, so back shows the custom dialog instead of finishing.
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        setText(add, R.id.edtEventName, "Half typed");
        add.onBackPressed();
        ViewGroup decor = (ViewGroup) add.getWindow().getDecorView();
        assertEquals(add.getString(R.string.alert_dialog_text), ((TextView) decor.findViewById(R.id.etDialogContent)).getText().toString());
        Button dontSave = decor.findViewById(R.id.btnEventCancel);
        assertEquals("Don't Save", dontSave.getText().toString());
        // Choosing not to save finishes the screen without sending anything.
        dontSave.performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void adminEditsAnEventThenDeletesIt() throws Exception {
        loggedInAs(ADMIN, "member", true, "[]");
        ViewEventActivity event = openEvent("2");
        clickMenu(event, R.id.action_edit_event);
        Intent editIntent = shadowOf(event).getNextStartedActivity();
        AddEventActivity edit = launch(editIntent);
        // The edit form starts with is_key_pressed false, so filling in the event's existing
        // values does not count as an unsaved change.
        assertFalse(edit.is_key_pressed());
        assertEquals("Camera Workshop", ((EditText) edit.findViewById(R.id.edtEventName)).getText().toString());
        assertEquals("11:00", text(edit, R.id.btnStartTime));
        setText(edit, R.id.edtEventVenue, "New Hall");
        // Changing the stored user id to "2" makes this save come back refused by the server.
        // Restoring ADMIN makes the same save succeed, so the check is made per request.
        setPref("pref_cgptia_user_id", "2");
        save(edit);
        waitForToast("Only admins can do this");
        setPref("pref_cgptia_user_id", ADMIN);
        save(edit);
        waitForToast("Event updated");
        // Result code 306 marks the event as changed; passing it back to the view screen makes it
        // reload, after which the venue reads "New Hall".
        assertEquals(306, shadowOf(edit).getResultCode());
        shadowOf(event).receiveResult(editIntent, 306, shadowOf(edit).getResultIntent());
        waitForText(event, R.id.txtEventVenue, "New Hall");

        // Delete asks for confirmation and its positive button sends the request; afterwards the
        // screen finishes and the events page no longer lists the event.
        clickMenu(event, R.id.action_delete_event);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Event deleted");
        assertTrue(event.isFinishing());
        assertFalse(eventsPage().contains("Camera Workshop"));
    }

    @Test
    public void galleryShowsPhotosFullScreenAndTheAdminAddsMore() throws Exception {
        loggedInAs(ADMIN, "member", true, "[]");
        // Two picture files are created first so the album picker later has two images to select.
        pictureFile("stall1.png");
        pictureFile("stall2.png");
        final ViewEventActivity event = openEvent("3");
        event.findViewById(R.id.btnGallery).performClick();
        Intent galleryIntent = shadowOf(event).getNextStartedActivity();
        ProductEventImagesActivity gallery = launch(galleryIntent);
        GridView grid = gallery.findViewById(R.id.gridviewProduct);
        // Event 3 starts with one photo in its gallery.
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        ImageFullScreen1Activity full = launch(shadowOf(gallery).getNextStartedActivity());
        assertEquals(1, ((ViewPager) full.findViewById(R.id.imagePager)).getAdapter().getCount());
        // For the admin the full-screen viewer shows its delete item.
        assertTrue(menuOf(full).findItem(R.id.menu_image_delete).isVisible());

        // The add item is a custom action view whose child "third" opens ImageUploadActivity,
        // which itself immediately starts AlbumSelectActivity.
        menuOf(gallery).findItem(R.id.action_add_order).getActionView().findViewById(R.id.third).performClick();
        Intent uploadIntent = shadowOf(gallery).getNextStartedActivity();
        ImageUploadActivity upload = launch(uploadIntent);
        Intent albumIntent = shadowOf(upload).getNextStartedActivity();
        AlbumSelectActivity album = launch(albumIntent);
        // In the album layout, the content root's first child holds the done control at index 0
        // and the picture list at index 1. Checking two items and pressing done puts the selection
        // in the album's result.
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictures = (ListView) root.getChildAt(1);
        pictures.setItemChecked(0, true);
        pictures.setItemChecked(1, true);
        root.getChildAt(0).performClick();
        shadowOf(upload).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // With the backend down the first upload fails. After reset the same selection uploads on
        // retry, so a failure leaves the chosen images in place.
        Backend.down();
        upload.findViewById(R.id.btnUpload).performClick();
        waitForFailure(upload);
        Backend.reset();
        upload.findViewById(R.id.btnUpload).performClick();
        waitForToast("Images uploaded");
        // The upload result makes the gallery set 306 itself, and passing that on to the event
        // screen is what makes it refresh its gallery data.
        shadowOf(gallery).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertEquals(306, shadowOf(gallery).getResultCode());
        shadowOf(event).receiveResult(galleryIntent, 306, shadowOf(gallery).getResultIntent());
        final Intent[] reopened = new Intent[1];
        // The event screen's gallery data refreshes asynchronously, so the condition clicks the
        // gallery button again on each check. It stops when the started Intent carries three
        // images, the original one plus the two uploads.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                event.findViewById(R.id.btnGallery).performClick();
                reopened[0] = shadowOf(event).getNextStartedActivity();
                return ((ArrayList<?>) reopened[0].getSerializableExtra("GALLERY_DATA")).size() == 3;
            }
        });
        ProductEventImagesActivity reloaded = launch(reopened[0]);
        assertEquals(3, ((GridView) reloaded.findViewById(R.id.gridviewProduct)).getAdapter().getCount());
    }

    @Test
    public void adminTextsTheAttendees() throws Exception {
        loggedInAs(ADMIN, "member", true, "[]");
        ViewEventActivity event = openEvent("3");
        clickMenu(event, R.id.action_sms_attendees);
        SmsActivity sms = launch(waitForStarted(event));
        // Event 3 has two attendees, and the message goes to both of their numbers.
        assertEquals("Attendees: 2", text(sms, R.id.txtTotalSMS));
        setText(sms, R.id.etFamilySms, "Photos are up");
        clickActionButton(sms, R.id.action_event_sms);
        waitForToast("SMS Sent.");
        assertEquals("Photos are up", smsTo("9000000001").get(0));
        assertEquals("Photos are up", smsTo("9000000002").get(0));
    }
}
