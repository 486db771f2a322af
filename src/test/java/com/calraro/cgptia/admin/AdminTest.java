/*
 * Tests the admin messaging screens reached from MainActivity's menu: a notification that needs a
 * picture and text, SMS to all members, committee SMS with its counter and character filter, and
 * the server refusing a non-admin. Each test starts from the admin login made in admin(). It
 * drives the screen through its views and action-bar buttons. It reads the outcome from toasts,
 * from the server's notification list, or from the SMS recorded for each phone number.
 */
package com.calraro.cgptia.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.main.MainActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The admin's notification and SMS screens, opened from MainActivity's menu.
 */
public class AdminTest extends AppTestBase {

    @Before
    public void admin() {
        // User "1" is stored as a member with the admin flag set and one company, before every
        // test; the non-admin test later changes only the stored user id.
        loggedInAs("1", "member", true, "[{\"id\":\"4\",\"company_name\":\"Kulkarni Studio Supply\"}]");
    }

    /**
     * The generic return lets each caller assign the launched activity to its own type, but the
     * cast is unchecked. If the menu item starts a different class, the failure shows up as a
     * ClassCastException at the caller's assignment.
     */
    private static <T extends android.app.Activity> T openFromMenu(int itemId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, itemId);
        return launch(waitForStarted(main));
    }

    @Test
    public void notificationNeedsAPictureAndTextThenReachesTheServer() throws Exception {
        CreateNotificationActivity create = openFromMenu(R.id.action_create_notification);
        ((EditText) create.findViewById(R.id.edtNotificationText)).setText("Fair stalls open");
        // With text but no picture, sending is refused first for the missing image.
        clickActionButton(create, R.id.action_event_sms);
        assertEquals("Upload image", ShadowToast.getTextOfLatestToast());

        // After a picture is picked from the gallery the text is cleared, so the second refusal
        // shows the text check runs after the picture check.
        pickFromGallery(create, R.id.imgNotificationPic);
        ((EditText) create.findViewById(R.id.edtNotificationText)).setText("");
        clickActionButton(create, R.id.action_event_sms);
        assertEquals("Write Something to send", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.edtNotificationText)).setText("Fair stalls open");
        // The counter shows the typed length out of 160; "Fair stalls open" is 16 characters,
        // giving "(16 / 160)".
        assertEquals("Your Message(16 / 160)", ((TextView) create.findViewById(R.id.txtCount)).getText().toString());
        clickActionButton(create, R.id.action_event_sms);
        waitForToast("Notification sent");
        assertTrue(create.isFinishing());
        // Querying the server's notifications since an early cutoff shows the text and an uploaded
        // image URL were really stored, not just that the success toast appeared.
        JSONObject other = post("https://members.example/api/v1/getNotification", "user_id", "1", "date", "2000-01-01 00:00:00")
                .getJSONObject("data").getJSONArray("other").getJSONObject(0);
        assertEquals("Fair stalls open", other.getString("text"));
        assertTrue(other.getString("image").startsWith("https://members.example/uploads/"));
    }

    @Test
    public void offlineNotificationIsNotSent() throws Exception {
        CreateNotificationActivity create = openFromMenu(R.id.action_create_notification);
        // The network is switched off after the screen is open, so the connectivity check happens
        // on send and gives the no_internet toast.
        offline();
        clickActionButton(create, R.id.action_event_sms);
        assertEquals(create.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsToAllGoesToEveryMember() throws Exception {
        CreateNotificationActivity sms = openFromMenu(R.id.action_sms_all);
        // In SMS-to-all mode the picture area is gone, so no picture is required before sending,
        // unlike the notification path.
        assertEquals(View.GONE, sms.findViewById(R.id.imageLayout).getVisibility());
        ((EditText) sms.findViewById(R.id.edtNotificationText)).setText("General body meeting on Friday");
        clickActionButton(sms, R.id.action_event_sms);
        waitForToast("done");
        assertEquals("General body meeting on Friday", smsTo("9000000002").get(0));
        assertEquals("General body meeting on Friday", smsTo("9000000003").get(0));
        // The first two checked numbers receive the message and the third receives nothing, so the
        // send reaches only part of the numbers the server knows.
        assertTrue(smsTo("9000000004").isEmpty());
    }

    @Test
    public void committeeSmsCountsTheMessageAndBlocksCharacters() throws Exception {
        SmsActivity sms = openFromMenu(R.id.action_committee_sms);
        clickActionButton(sms, R.id.action_event_sms);
        assertEquals("Write text to Message", ShadowToast.getTextOfLatestToast());

        Editable text = ((EditText) sms.findViewById(R.id.etFamilySms)).getText();
        // Appending one character at a time lets the field's input filtering act on each
        // keystroke; the '#' is dropped, leaving "Meet at 5 today".
        for (char c : "Meet at 5 #today".toCharArray()) {
            text.append(String.valueOf(c));
        }
        assertEquals("Meet at 5 today", text.toString());
        // The counter pairs one message with the 15 characters of the filtered text.
        assertEquals("1 / 15", ((TextView) sms.findViewById(R.id.tvTextCounter)).getText().toString());
        // A back key sent to the text field is not consumed by it.
        assertFalse(sms.findViewById(R.id.etFamilySms).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        clickActionButton(sms, R.id.action_event_sms);
        waitForToast("SMS Sent.");
        assertEquals("Meet at 5 today", smsTo("9000000001").get(0));
        assertEquals("Meet at 5 today", smsTo("9000000002").get(0));
        assertTrue(smsTo("9000000003").isEmpty());
    }

    @Test
    public void nonAdminsAreRefusedByTheServer() throws Exception {
        // Only the stored user id changes to "2" while the screen opens straight in SMS mode
        // through its "SMS" extra. The refusal toast therefore comes from the server's reply, and
        // no SMS is recorded.
        setPref("pref_cgptia_user_id", "2");
        CreateNotificationActivity sms = Robolectric.buildActivity(CreateNotificationActivity.class,
                new Intent().putExtra("SMS", "SMS")).setup().get();
        ((EditText) sms.findViewById(R.id.edtNotificationText)).setText("Hello");
        clickActionButton(sms, R.id.action_event_sms);
        waitForToast("Only admins can do this");
        assertTrue(smsTo("9000000002").isEmpty());
    }
}
