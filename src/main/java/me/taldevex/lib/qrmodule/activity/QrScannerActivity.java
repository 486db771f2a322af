package me.taldevex.lib.qrmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import me.taldevex.lib.qrmodule.R;

/**
 * Scans a QR code with the camera: every preview frame is read with zxing's QR reader, and the
 * first code found is answered as RESULT_OK with its text under "result". The back button
 * cancels.
 */
public class QrScannerActivity extends Activity {

    private Camera camera;
    private SurfaceView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        preview = findViewById(R.id.preview_view);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                decode(data, size.width, size.height);
            }
        });
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A preview frame is NV21: its first width * height bytes are the luminance the reader needs.
     */
    private void decode(byte[] frame, int width, int height) {
        if (isFinishing()) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException notYet) {
            // no readable code in this frame; wait for the next one
        }
    }
}
