/*
 * Loads the picked picture, cuts the largest centred area of the wanted shape and shows it. The
 * cropped bitmap is kept so the DONE button in the action bar can send it back. If the picture
 * cannot be read, the activity finishes without setting a result.
 */
package com.calraro.cgptia.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops a picked picture (extra "data", its Uri) to the shape its use needs: currentSelect "1" a
 * square logo, "2" a visiting card, "3" an event or notification picture. DONE answers result 301
 * with the cropped picture's JPEG bytes in extra "data".
 */
public class CropperActivity extends BaseAppCompactActivity {

    /**
     * Set in onCreate and read by callDone, so DONE works only after a successful load.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        setUpActionBar("Crop");
        Uri uri = getIntent().getParcelableExtra("data");
        String select = getIntent().getStringExtra("currentSelect");
        // width : height of the crop
        float ratio = "1".equals(select) ? 1f : "2".equals(select) ? 1.75f : 16f / 9f;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // The picture is decoded at full size, with no sampling.
            Bitmap picture = BitmapFactory.decodeStream(in);
            in.close();
            cropped = centerCrop(picture, ratio);
            ((ImageView) findViewById(R.id.imgCropped)).setImageBitmap(cropped);
        } catch (IOException | RuntimeException e) {
            preToast("Could not open the picture");
            finish();
        }
    }

    private static Bitmap centerCrop(Bitmap picture, float ratio) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // For a 4000 × 3000 picture with ratio 16/9, 4000 is not more than 5333, so the height
        // becomes 2250. For ratio 1, 4000 is more than 3000, so the width becomes 3000.
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        // The offsets centre the cut: 3000 wide inside 4000 starts at x 500, and 2250 high inside
        // 3000 starts at y 375.
        return Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_save, menu);
        // The menu item's action view is a custom layout; its second image and third text are
        // reused here as the DONE button.
        LinearLayout layout = (LinearLayout) menu.findItem(R.id.action_add_order).getActionView();
        ImageView done = layout.findViewById(R.id.second);
        done.setImageResource(R.drawable.ic_done);
        done.setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.third)).setText("DONE");
        // The click listener is on the whole layout, so a tap anywhere on it calls callDone.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDone();
            }
        });
        return true;
    }

    public void callDone() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 90; the bytes travel in the result intent itself.
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The caller tells this answer apart by result code 301 and reads the bytes from "data".
        setResult(301, new Intent().putExtra("data", bytes.toByteArray()));
        finish();
    }
}
