package com.calraro.cgptia.fair;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sub-admin's desk registration: a walk-in visitor's name and mobile number are recorded as
 * paid at the desk for the stored fair event, and the visitor's QR code is shown.
 */
public class MakeQRCodeActivity extends BaseAppCompactActivity {

    private EditText editName, editMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_qr_code);
        setUpActionBar("Generate QR code");
        editName = findViewById(R.id.editName);
        editMobile = findViewById(R.id.editMobile);
        findViewById(R.id.butGenerate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGenerate();
            }
        });
    }

    private void callGenerate() {
        String name = editName.getText().toString().trim();
        String mobile = editMobile.getText().toString().trim();
        if (name.length() == 0) {
            preToast("Please enter name");
        } else if (mobile.length() == 0) {
            preToast("Please enter mobile no");
        } else if (mobile.length() != 10) {
            preToast("Please enter 10 digit number");
        } else if (!isNetworkAvailable(getApplicationContext())) {
            preToast(getString(R.string.no_internet));
        } else {
            callDeskPayment(name, mobile);
        }
    }

    private void callDeskPayment(String name, String mobile) {
        startDialog();
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("event_id", getPref("fair_event_id", ""));
        params.put("amount", getPref("fair_event_amount", ""));
        params.put("user_id", getPref("pref_cgptia_user_id", ""));
        params.put("payment_id", "");
        CustomRequest request = new CustomRequest(Request.Method.POST, FAIR_PAYMENT, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            if (response.getString("status").equals("1")) {
                                Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
                                intent.putExtra("data", response.getString("payment_id"));
                                startActivity(intent);
                                finish();
                            } else {
                                alertBox(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            preToast(getString(R.string.try_again));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Log.e("TAG", "ERROR in desk payment RESPONSE LISTENER");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
