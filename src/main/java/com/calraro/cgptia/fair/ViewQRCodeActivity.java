/*
 * Shows one QR entry on its own screen and lets the user save it as an image or share it. The
 * payment id and mobile number come from the launching intent, and Glide fetches the QR image from
 * a web service. The time the screen opened is shown beside the image. Views wired to callOptions
 * record their tag and, once external storage write permission is held or granted in
 * onRequestPermissionsResult, saveScreenshot captures layoutMain to the Pictures folder and then
 * opens or shares the result.
 */
package com.calraro.cgptia.fair;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.bumptech.glide.Glide;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;

import github.nisrulz.screenshott.ScreenShott;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ViewQRCodeActivity extends BaseAppCompactActivity {
    ImageView qrImage;
    QRGEncoder qrgEncoder;
    Bitmap bitmap;
    LinearLayout layoutMain;
    String savePath = Environment.getExternalStorageDirectory().getPath() + "/QRCode/";
    private static final String[] requestWritePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Checked once in onCreate and never set afterwards. While it is false, every callOptions call
     * goes through a permission request and reaches saveScreenshot through
     * onRequestPermissionsResult instead.
     */
    boolean hasWritePermission;
    TextView textViewDate, textMobile;
    /**
     * mTag starts as "1" and is overwritten on each callOptions call with the pressed view's tag.
     */
    String razorpayPaymentID, mMobile, mTag = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_qr_code);
        setUpActionBar("QR Code");
        hasWritePermission = RuntimePermissionUtil.checkPermissionGranted(ViewQRCodeActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        textViewDate = (TextView) findViewById(R.id.textDateVal);
        textMobile = (TextView) findViewById(R.id.textMobile);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);


        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The date is formatted as day, abbreviated month and year with 24-hour time. The US
        // locale keeps the month abbreviations in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        String formattedDate = sdf.format(c.getTime());

        textViewDate.setText(formattedDate);

        Bundle bundle = getIntent().getExtras();
        // Without extras razorpayPaymentID stays null and textMobile keeps its layout text.
        // generateQR then shows its alert instead of loading an image.
        if (bundle != null) {
            razorpayPaymentID = bundle.getString("payment");
            mMobile = bundle.getString("mobile");
            textMobile.setText("Mobile: " + mMobile);
        }

        qrImage = (ImageView) findViewById(R.id.QR_Image);

        generateQR();
    }

    public void generateQR() {
        if (razorpayPaymentID != null) {
            // The payment id is appended as the data query value. Glide shows the loading drawable
            // while fetching and not_found if the request fails.
            Glide.with(getApplicationContext())
                    .load("https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + razorpayPaymentID)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.not_found)
                    .into(qrImage);

        } else {
            alertBox("Pleast try again");
        }
    }


    /**
     * Hands the saved image to any app that can view images, through a file Uri built from its
     * path.
     */
    private void openScreenshot(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        startActivity(intent);
    }

    public void callOptions(View view) {
        // Every view wired to this method needs a tag, because calling toString on a null tag
        // throws.
        mTag = view.getTag().toString();
        if (hasWritePermission) {
            saveScreenshot();
        } else {
            // Request code 100 ties the answer to the case handled in onRequestPermissionsResult.
            RuntimePermissionUtil.requestPermission(ViewQRCodeActivity.this, requestWritePermission, 100);
        }
    }

    // Tag "1" opens the saved screenshot, any other tag shares it
    private void saveScreenshot() {
        try {
            ScreenShott screenShottImage = ScreenShott.getInstance();
            // Captures layoutMain as it is currently drawn, so the saved image holds the QR image,
            // date and mobile exactly as shown. If Glide has not finished loading, the placeholder
            // is what gets saved.
            Bitmap bitmapFile = screenShottImage.takeScreenShotOfRootView(layoutMain);
            // Any failure in capturing, saving or the media insert below lands in the catch block,
            // which shows a retry toast.
            File imageFile = ScreenShott.getInstance().saveScreenshotToPicturesFolder(getApplicationContext(), bitmapFile, "CGPTIA");

            Toast.makeText(this, "QR Saved at " + imageFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();

            if (mTag.equals("1")) {
                openScreenshot(imageFile);
            } else {
                // Sharing inserts the same bitmap into MediaStore as a separate image and shares
                // that content Uri, not the file saved above.
                Uri uriFile = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapFile, "title", null));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_SUBJECT, "Test Subject");
                share.putExtra(Intent.EXTRA_TEXT, "QR Code for " + getPref("fair_event_name", ""));
                share.putExtra(Intent.EXTRA_STREAM, uriFile);
                startActivity(Intent.createChooser(share, "Send mail..."));
            }
        } catch (Exception e) {
            preToast(getString(R.string.try_again));
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case 100:
                // The helper calls back once per result entry. Because only one permission is
                // requested under code 100, that means one callback.
                RuntimePermissionUtil.onRequestPermissionsResult(grantResults,
                        new RPResultListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Only the first entry decides whether to save.
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    saveScreenshot();
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(ViewQRCodeActivity.this, "Permission Denied! You cannot save image!", Toast.LENGTH_SHORT).show();
                            }
                        });
            default:
                break;
        }
    }
}
