/*
 * Gives a sub-admin two actions: scanning a QR code and opening the QR generation screen. Scanning
 * needs camera permission, checked once in onCreate and requested with code 100 when missing. The
 * scanner runs with request code 200, and its non-empty result is posted as a payment_id. A status
 * of "1" shows an approve dialog, and any other status shows a disapprove dialog with the server's
 * msg. The button in either dialog closes it and reopens the scanner, so scans can follow one
 * after another.
 */
package com.calraro.cgptia.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.fair.MakeQRCodeActivity;
import com.calraro.cgptia.fair.RPResultListener;
import com.calraro.cgptia.fair.RuntimePermissionUtil;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import me.taldevex.lib.qrmodule.activity.QrScannerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SubAdminActivity extends BaseAppCompactActivity {

    private RelativeLayout attendScan, addGenerate;
    /**
     * The single permission requested by callScanner under request code 100.
     */
    private static final String[] requestCameraPermission = {Manifest.permission.CAMERA};
    /**
     * Set only in onCreate; the permission callback starts the scanner itself rather than updating
     * this flag.
     */
    boolean hasCameraPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_admin);
        setUpActionBar("Sub Admin");
        hasCameraPermission = RuntimePermissionUtil.checkPermissionGranted(this, Manifest.permission.CAMERA);
        initControl();
    }

    private void initControl() {
        attendScan = (RelativeLayout) findViewById(R.id.attendScan);
        addGenerate = (RelativeLayout) findViewById(R.id.addGenerate);

        attendScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callScanner();
            }
        });

        addGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callGenerateQR();
            }
        });
    }

    private void callScanner() {
        // Request code 200 ties the scanner's result to onActivityResult, and code 100 ties the
        // permission answer to onRequestPermissionsResult.
        if (hasCameraPermission) {
            Intent intent = new Intent(SubAdminActivity.this, QrScannerActivity.class);
            startActivityForResult(intent, 200);
        } else {
            RuntimePermissionUtil.requestPermission(this, requestCameraPermission, 100);
        }
    }

    private void callGenerateQR() {
        Intent goNext = new Intent(getApplicationContext(), MakeQRCodeActivity.class);
        startActivity(goNext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scanner result with RESULT_OK is used; cancelled scans are ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            // A blank scan result is dropped, so no request is sent for it.
            if (result.length() != 0) {
                updateValue(result);
            }
        }
    }

    /**
     * Posts the scanned text as payment_id and shows a dialog based on the "status" field of the
     * reply.
     */
    private void updateValue(final String result) {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("payment_id", result);
        deBug(params.toString());
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://scanner.example/scan_qrcode.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            // The exact string "1" means approved; any other status reads "msg"
                            // and shows it in the disapprove dialog.
                            if (response.getString("status").equals("1")) {
                                dialogApprove();
                            } else {
                                String msg = response.getString("msg");
                                dialogDisapprove(msg);
                            }
                        } catch (JSONException e) {
                            closeDialog();
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                // Network or server errors only toast a retry message; no dialog opens, so the
                // scanner is not relaunched.
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });

        // A 60000 ms timeout with 0 retries keeps each scan from being posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Closing this dialog relaunches the scanner straight away for the next code.
     */
    private void dialogApprove() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_approve, null);

        Button butReg = (Button) dialogView.findViewById(R.id.butReg);
        dialogBuilder.setView(dialogView);
        final AlertDialog ad = dialogBuilder.show();

        butReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                callScanner();
            }
        });
    }

    /**
     * Shows the server's reason in textError, and its button reopens the scanner just as the
     * approve dialog does.
     */
    private void dialogDisapprove(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_disapprove, null);

        Button butReg = (Button) dialogView.findViewById(R.id.butReg);
        TextView textError = (TextView) dialogView.findViewById(R.id.textError);
        textError.setText(msg);
        dialogBuilder.setView(dialogView);
        final AlertDialog ad = dialogBuilder.show();
        butReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                callScanner();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request made by callScanner uses code 100.
        if (requestCode == 100) {
            // RuntimePermissionUtil reports the outcome through the listener; on grant,
            // grantResults[0] is checked again before the scanner starts with code 200, so its
            // result still flows through onActivityResult.
            RuntimePermissionUtil.onRequestPermissionsResult(grantResults, new RPResultListener() {
                @Override
                public void onPermissionGranted() {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(SubAdminActivity.this, QrScannerActivity.class);
                        startActivityForResult(intent, 200);
                    }
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(SubAdminActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
