/*
 * Tests the fair flows: public registration with field checks, a texted code and a payment gate
 * ending in a QR code, and listing and saving a paid QR under the storage permission. It also
 * covers sub-admin desk QRs that scan once only, and the scanner's camera permission and back
 * button. QR images are checked by decoding their bitmap with ZXing. Scans are simulated by
 * drawing a QR code into a camera preview frame. The @After method clears the payment gateway's
 * paid flag so a test that marks payment as done does not carry it into the next test.
 */
package com.calraro.cgptia.fair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.R;
import com.calraro.cgptia.main.MainActivity;
import com.calraro.cgptia.main.SubAdminActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.taldevex.lib.qrmodule.activity.QrScannerActivity;
import payment.gateway.PaymentGateway;

public class FairTest extends AppTestBase {

    @After
    public void unpaid() {
        // Without this reset, a later test's unpaid check would see the flag left true by the
        // registration test.
        PaymentGateway.setPaidForTesting(false);
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Presses a button of EventMainActivity by its tag: "1" choose event, "2" register, "3" QR list.
     */
    private static void option(EventMainActivity activity, String tag) {
        // The view carrying the tag is found under the decor view and handed to callOptions as
        // though it had been clicked.
        activity.callOptions(activity.getWindow().getDecorView().findViewWithTag(tag));
    }

    /**
     * Opened from MainActivity's registration button. The screen counts as ready once the
     * fair_event_name preference holds the first event's name, which the tests treat as the
     * default event.
     */
    private static EventMainActivity registrationScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.butReg).performClick();
        final EventMainActivity register = launch(shadowOf(main).getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getPref("fair_event_name").equals("Photo Expo 2027");
            }
        });
        return register;
    }

    private static String decode(ImageView view) throws Exception {
        // The pixels are copied row by row with a stride of the bitmap width and binarized before
        // decoding. QRCodeReader throws if it finds no code, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void registrationChecksItsFieldsThenTheCodeThenThePayment() throws Exception {
        EventMainActivity register = registrationScreen();
        // Choosing item 1, the second event, from the list dialog stores its name in
        // fair_event_name.
        option(register, "1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Print Fair", getPref("fair_event_name"));

        // Registration checks run in order: name, then mobile present, then exactly 10 digits
        // ("98765" fails), then city. Only when all pass does the OTP screen start and an SMS go
        // to that number.
        option(register, "2");
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        setText(register, R.id.editName, "Kiran Patel");
        option(register, "2");
        assertEquals("Please enter mobile no", ShadowToast.getTextOfLatestToast());
        setText(register, R.id.editMobile, "98765");
        option(register, "2");
        assertEquals("Please enter 10 digit number", ShadowToast.getTextOfLatestToast());
        setText(register, R.id.editMobile, "9876543210");
        option(register, "2");
        assertEquals("Please enter city", ShadowToast.getTextOfLatestToast());
        setText(register, R.id.editCity, "Pune");
        option(register, "2");
        EventOTPActivity otp = launch(waitForStarted(register));
        String sms = smsTo("9876543210").get(0);
        // The expected code is the last four characters of the texted message.
        String code = sms.substring(sms.length() - 4);

        otp.findViewById(R.id.butVerify).performClick();
        assertEquals(otp.getString(R.string.enter_fair_code), ShadowToast.getTextOfLatestToast());
        // The wrong code is chosen to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        setText(otp, R.id.editOtp, code.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.butVerify).performClick();
        waitForDialogText("Wrong code");
        // A wrong code leaves the fair_otp preference empty.
        assertEquals("", getPref("fair_otp"));
        setText(otp, R.id.editOtp, code);
        otp.findViewById(R.id.butVerify).performClick();
        // The right code while unpaid gives the payment toast and starts no activity.
        waitForToast(otp.getString(R.string.payment_not_done));
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Once paid, verification starts VerifyPaytmActivity with a merchant id extra. That screen
        // then starts QRCodeActivity carrying the same data extra.
        PaymentGateway.setPaidForTesting(true);
        otp.findViewById(R.id.butVerify).performClick();
        Intent verify = waitForStarted(otp);
        assertEquals("CGPTIA00001", verify.getStringExtra("mid"));
        VerifyPaytmActivity paid = launch(verify);
        Intent qr = waitForStarted(paid);
        assertEquals(verify.getStringExtra("data"), qr.getStringExtra("data"));

        QRCodeActivity code2 = launch(qr);
        assertEquals("Print Fair", text(code2, R.id.textEventName));
        // The QR image decodes back to exactly the data extra, so the code shown matches what was
        // passed along.
        assertEquals(qr.getStringExtra("data"), decode((ImageView) code2.findViewById(R.id.imgQRCode)));
    }

    @Test
    public void myQrCodesListThePaidRegistrationsAndSaveOne() throws Exception {
        // A registration is posted straight to the server with an empty payment id. fair_number is
        // then set to the same mobile number before the list is opened.
        post("https://events.example/submitpayment.php", "name", "Kiran", "mobile", "9876543210", "event_id", "1",
                "payment_id", "", "user_id", "");
        setPref("fair_number", "9876543210");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.butCode).performClick();
        QRListActivity list = launch(shadowOf(main).getNextStartedActivity());
        final ListView rows = list.findViewById(R.id.listData);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Photo Expo 2027", ((TextView) row.findViewById(R.id.textEventName)).getText().toString());
        rows.performItemClick(null, 0, 0);
        Intent view = shadowOf(list).getNextStartedActivity();
        // The listed registration's payment extra starts with "DESK".
        assertTrue(view.getStringExtra("payment").startsWith("DESK"));

        ViewQRCodeActivity denied = launch(view);
        denied.findViewById(R.id.butOpen).performClick();
        // Answering request code 100 with a denial gives the denial toast, and no image is saved.
        denied.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied! You cannot save image!", ShadowToast.getTextOfLatestToast());

        // With the storage permission granted, a fresh screen from the same Intent saves the QR.
        // It then starts an ACTION_VIEW on the written file, which must be non-empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewQRCodeActivity qr = launch(view);
        qr.findViewById(R.id.butOpen).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("QR Saved at "));
        Intent open = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(new File(open.getData().getPath()).length() > 0);
    }

    /**
     * Shows the scanner a camera frame holding a QR code of this text.
     */
    private static void showCode(QrScannerActivity scanner, String text) throws Exception {
        // The scanner's private camera field is read by reflection to get its preview size and to
        // feed frames through the shadow camera.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sized as a YUV 4:2:0 preview frame: a full luma plane plus half as much chroma, so a
        // 640x480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // The code is drawn as a square of the smaller preview dimension so it fits the frame; for
        // 640x480 it is 480 by 480.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // y * width + x addresses the luma byte at column x of row y: dark modules become
                // 0 and light ones 0xFF on the white background.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static Dialog scan(SubAdminActivity subAdmin, String text) throws Exception {
        subAdmin.findViewById(R.id.attendScan).performClick();
        Intent scannerIntent = shadowOf(subAdmin).getNextStartedActivity();
        QrScannerActivity scanner = launch(scannerIntent);
        showCode(scanner, text);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Remembering the latest dialog before handing back the result lets the wait tell this
        // scan's dialog apart from an earlier one, such as the previous scan's.
        final Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(subAdmin).receiveResult(scannerIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the desk screen and waits until it has taken the first fair event.
     */
    private static MakeQRCodeActivity deskScreen(Intent intent) throws Exception {
        // The screen is ready once its action-bar title shows the first event's name, which the
        // walk-in checks expect.
        final MakeQRCodeActivity desk = launch(intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Photo Expo 2027".equals(String.valueOf(desk.getSupportActionBar().getTitle()));
            }
        });
        return desk;
    }

    /**
     * Fills name and mobile and generates a code. It opens the resulting QRCodeActivity, checks
     * the event name and returns the decoded QR text, which is the payment id.
     */
    private static String walkIn(MakeQRCodeActivity desk, String name, String mobile) throws Exception {
        setText(desk, R.id.editName, name);
        setText(desk, R.id.editMobile, mobile);
        desk.findViewById(R.id.butGenerate).performClick();
        QRCodeActivity qr = launch(waitForStarted(desk));
        assertEquals("Photo Expo 2027", text(qr, R.id.textEventName));
        return decode((ImageView) qr.findViewById(R.id.imgQRCode));
    }

    @Test
    public void subAdminMakesWalkInQrsForTheDeskEventWhichScanOnceOnly() throws Exception {
        loggedInAs("1", "member", true, "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, R.id.action_sub_admin);
        Intent subAdminIntent = shadowOf(main).getNextStartedActivity();
        SubAdminActivity subAdmin = launch(subAdminIntent);

        subAdmin.findViewById(R.id.addGenerate).performClick();
        Intent deskIntent = shadowOf(subAdmin).getNextStartedActivity();
        MakeQRCodeActivity make = deskScreen(deskIntent);
        // Desk checks follow the same order as registration (name, then mobile, then 10 digits)
        // but ask for no city.
        make.findViewById(R.id.butGenerate).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        setText(make, R.id.editName, "Deepa Iyer");
        make.findViewById(R.id.butGenerate).performClick();
        assertEquals("Please enter mobile no", ShadowToast.getTextOfLatestToast());
        setText(make, R.id.editMobile, "12345");
        make.findViewById(R.id.butGenerate).performClick();
        assertEquals("Please enter 10 digit number", ShadowToast.getTextOfLatestToast());
        String paymentId = walkIn(make, "Deepa Iyer", "9090901234");
        assertTrue(paymentId.startsWith("DESK"));
        // A second walk-in uses a fresh desk screen from the same Intent; the server then lists
        // two entries for user "1", each for the default event at amount "200".
        walkIn(deskScreen(deskIntent), "Arun Rao", "9090905678");
        JSONArray desk = post("https://events.example/getqrcode.php", "user_id", "1").getJSONArray("msg");
        assertEquals(2, desk.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("Photo Expo 2027", desk.getJSONObject(i).getString("event_name"));
            assertEquals("200", desk.getJSONObject(i).getString("amount"));
        }

        MakeQRCodeActivity choose = deskScreen(deskIntent);
        // Picking item 1 switches the desk to "Print Fair" and stores event id "2".
        choose.findViewById(R.id.butChooseEvent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Print Fair", choose.getSupportActionBar().getTitle());
        assertEquals("2", getPref("fair_event_id"));

        // The camera permission is granted before the sub-admin screen is relaunched, so the scan
        // button starts the scanner directly instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        subAdmin = launch(subAdminIntent);
        // The first scan of a payment id is approved. Scanning it again reports when it was
        // already scanned, and text that is not a payment id gives "Unknown QR code".
        Dialog approved = scan(subAdmin, paymentId);
        assertTrue(texts(approved.getWindow().getDecorView()).contains("APPROVED"));
        approved.dismiss();
        Dialog again = scan(subAdmin, paymentId);
        assertTrue(text(again, R.id.textError).startsWith("Already scanned at "));
        again.dismiss();
        assertEquals("Unknown QR code", text(scan(subAdmin, "NOT-A-PAYMENT"), R.id.textError));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void scannerAsksForTheCameraAndItsBackButtonCancels() throws Exception {
        SubAdminActivity subAdmin = Robolectric.buildActivity(SubAdminActivity.class).setup().get();
        subAdmin.findViewById(R.id.attendScan).performClick();
        // Without the camera permission the scan button starts the system permission request;
        // answering it as granted with code 100 starts the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(subAdmin).getNextStartedActivity().getAction());
        subAdmin.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        QrScannerActivity scanner = launch(shadowOf(subAdmin).getNextStartedActivity());
        // The scanner's back button finishes it with RESULT_CANCELED.
        scanner.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
