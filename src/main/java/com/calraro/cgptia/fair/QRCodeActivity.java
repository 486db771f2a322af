package com.calraro.cgptia.fair;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import me.taldevex.lib.qrmodule.encoding.QrGenerator;

/**
 * The entry QR code for one payment (extra "data", the payment id), made on the device, with the
 * fair event's name.
 */
public class QRCodeActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        setUpActionBar("QR Code");
        String paymentId = getIntent().getStringExtra("data");
        ((TextView) findViewById(R.id.textEventName)).setText(getPref("fair_event_name", ""));
        ((TextView) findViewById(R.id.textID)).setText(paymentId);
        try {
            ((ImageView) findViewById(R.id.imgQRCode)).setImageBitmap(new QrGenerator.Builder()
                    .content(paymentId)
                    .qrSize(300)
                    .margin(2)
                    .color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .bgColor(Color.WHITE)
                    .ecc(ErrorCorrectionLevel.H)
                    .encode());
        } catch (WriterException e) {
            alertBox("Please try again");
        }
    }
}
