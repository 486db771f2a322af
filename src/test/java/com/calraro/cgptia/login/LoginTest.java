/*
 * Drives the sign-in flow in Robolectric. A mobile number goes into LoginActivity, the code the
 * backend texted is read back from the recorded SMS log, and that code is typed into
 * VerifyOTPActivity. requestCode must run first because it returns the verify screen that submit
 * and clickResendForToast act on, and codeSentTo only works after a message for that number
 * exists. Tests check stored preferences, the next started intent, toasts and dialogs. Some tests
 * call Backend.down() partway through so that the later steps exercise the failure screens.
 */
package com.calraro.cgptia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.ads.AdsActivity;
import com.calraro.cgptia.main.MainActivity;
import com.calraro.cgptia.profile.ViewProfileActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * LoginActivity asks the server for a code for the number and opens VerifyOTPActivity.
     */
    private VerifyOTPActivity requestCode(String mobile) throws Exception {
        // setup() carries the activity through create, start and resume, so its views exist before
        // the number is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editMobile)).setText(mobile);
        login.findViewById(R.id.butLogin).performClick();
        Intent verify = waitForStarted(login);
        assertEquals(VerifyOTPActivity.class.getName(), verify.getComponent().getClassName());
        // The number is already saved in preferences by the time the verify screen is requested,
        // so it is checked here rather than after launch.
        assertEquals(mobile, getPref("pref_cgptia_mobile"));
        return launch(verify);
    }

    /**
     * Takes the last SMS recorded for the number, so after a resend it reads the newest code, and
     * returns its final six characters. For two messages it reads index 1. With no message for the
     * number, get(-1) throws IndexOutOfBoundsException, and a message shorter than six characters
     * makes substring throw.
     */
    private static String codeSentTo(String mobile) throws Exception {
        String sms = smsTo(mobile).get(smsTo(mobile).size() - 1);
        return sms.substring(sms.length() - 6);
    }

    /**
     * Reads the newest toast on record, so this is only meaningful when the tap itself raises one.
     */
    private static String clickResendForToast(VerifyOTPActivity verify) {
        verify.findViewById(R.id.butResend).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fires IME_ACTION_DONE on the field itself, the way the keyboard's done key would, because
     * the screen has no submit button for the code.
     */
    private static void submit(VerifyOTPActivity activity, String code) {
        EditText editPwd = activity.findViewById(R.id.editPwd);
        editPwd.setText(code);
        editPwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void rightCodeLeadsThroughTheAdToMainWithTheRoleStored() throws Exception {
        // The same number is used for the request and for codeSentTo, so the code read back
        // belongs to this request.
        VerifyOTPActivity verify = requestCode("9000000002");
        submit(verify, codeSentTo("9000000002"));

        Intent ad = waitForStarted(verify);
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("A", ad.getStringExtra("grade_type"));
        // The login flag is stored as the string "true" before the ad screen opens, while the role
        // arrives later.
        assertEquals("true", getPref("pref_cgptia_login"));

        final AdsActivity ads = launch(ad);
        // The role is written only after AdsActivity starts, so the test polls until it becomes
        // "member" instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getPref("pref_cgptia_user_type").equals("member");
            }
        });
        assertEquals("false", getPref("pref_cgptia_admin"));
        assertEquals("[{\"id\":\"1\",\"company_name\":\"Shah Photo House\"}]", getPref("pref_cgptia_user_company"));
        // the start-up ad is stored, downloaded once into external storage and shown from there
        final File saved = new File(Environment.getExternalStorageDirectory(), "ad.png");
        // Both the file and a BitmapDrawable background are required, because the image shows only
        // after the download has completed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.exists() && ads.findViewById(R.id.layoutAdvPage).getBackground() instanceof BitmapDrawable;
            }
        });
        ads.findViewById(R.id.butCall).performClick();
        // The call button starts an intent whose data is a tel: URI built from the advertiser's
        // number.
        assertEquals("tel:9800000001", shadowOf(ads).getNextStartedActivity().getData().toString());
        ads.findViewById(R.id.butProfile).performClick();
        assertEquals(ViewProfileActivity.class.getName(), waitForStarted(ads).getComponent().getClassName());

        // A tap on the ad page itself moves on to MainActivity.
        ads.findViewById(R.id.layoutAdvPage).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ads).getNextStartedActivity().getComponent().getClassName());

        // With the backend down, the profile button and a fresh launch of the same ad intent must
        // each reach the failure path that waitForFailure checks.
        Backend.down();
        ads.findViewById(R.id.butProfile).performClick();
        waitForFailure(ads);
        waitForFailure(launch(ad));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        VerifyOTPActivity verify = requestCode("9000000002");
        String code = codeSentTo("9000000002");
        // Changes only the first digit: a code starting with '1' gets '2' and any other code gets
        // '1'. For example, "123456" becomes "223456" and "987654" becomes "187654". The result
        // still has six characters, so it gets past the length check and is refused by the server.
        submit(verify, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wrong code, please check the SMS"));
        // The login preference stays the empty string, not "false" as after a logout, because a
        // failed verification never writes it.
        assertEquals("", getPref("pref_cgptia_login"));
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void emptyOrShortCodeIsRefusedBeforeAnyRequest() throws Exception {
        VerifyOTPActivity verify = requestCode("9000000003");
        // An empty code and a five-digit code each raise their own toast, and no activity is
        // started.
        submit(verify, "");
        assertEquals(verify.getString(R.string.please_enter_code), ShadowToast.getTextOfLatestToast());
        submit(verify, "12345");
        assertEquals(verify.getString(R.string.please_enter_6_digit_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void numberThatIsNotTenDigitsGetsAMessageAndNoCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editMobile)).setText("90000");
        login.findViewById(R.id.butLogin).performClick();
        assertEquals(login.getString(R.string.enter_valid_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No SMS is recorded for the short number.
        assertTrue(smsTo("90000").isEmpty());
    }

    @Test
    public void resendWaitsForTheCountdownThenConfirmsTheNumberOrGoesBackToEditIt() throws Exception {
        final VerifyOTPActivity verify = requestCode("9000000002");
        // A tap during the countdown only shows the wait toast, and the SMS count stays at one.
        assertEquals(verify.getString(R.string.wait_for_time_out), clickResendForToast(verify));
        assertEquals(1, smsTo("9000000002").size());

        // the countdown compares the wall clock with the stored deadline: let the deadline pass
        setPref("pref_cgptia_start_date", "2000/01/01 00:00:00");
        // Advancing the main looper lets a scheduled countdown tick run against the backdated
        // deadline and enable the resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.findViewById(R.id.butResend).performClick();
        // Once the countdown has ended, Resend opens a confirm dialog. Its negative button sends a
        // new code to the same number, which shows up as a second SMS.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return smsTo("9000000002").size() == 2;
            }
        });

        // The resend restarts the countdown, so the deadline has to be backdated again before the
        // dialog appears a second time.
        assertEquals(verify.getString(R.string.wait_for_time_out), clickResendForToast(verify));
        setPref("pref_cgptia_start_date", "2000/01/01 00:00:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.findViewById(R.id.butResend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the queued main-thread work applies the result and the finish before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void logOutClearsTheLoginAndOpensLoginOnAFreshTask() throws Exception {
        // A member session is preset so MainActivity opens already signed in.
        loggedInAs("2", "member", false, "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_logout);

        assertEquals("false", getPref("pref_cgptia_login"));
        assertEquals("", getPref("pref_cgptia_user_id"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK and CLEAR_TASK, which together start LoginActivity
        // in a cleared task so the old screens are gone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }
}
