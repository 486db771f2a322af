package com.calraro.cgptia.fair;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.calraro.cgptia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The sub-admin's desk registration: a walk-in visitor's name and mobile number are recorded as
 * paid at the desk for the fair event chosen here, and the visitor's QR code is shown. Loading the
 * events, taking the first, showing the chosen one's title in the action bar and choosing another
 * (tag "1") are EventMainActivity's.
 */
public class MakeQRCodeActivity extends EventMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the desk form in place of EventMainActivity's registration form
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
        } else {
            callDeskPayment(name, mobile);
        }
    }

    private void callDeskPayment(String name, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("event_id", getPref("fair_event_id", ""));
        params.put("amount", getPref("fair_event_amount", ""));
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("payment_id", "");
        postFair(FAIR_PAYMENT, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
                intent.putExtra("data", response.optString("payment_id"));
                startActivity(intent);
                finish();
            }
        });
    }
}
