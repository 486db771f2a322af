package com.calraro.cgptia.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for the mobile number, has the server send a code to it, and opens VerifyOTPActivity.
 * VerifyOTPActivity answers result 1 when the user wants to edit the number, which leaves the
 * user here.
 */
public class LoginActivity extends BaseAppCompactActivity {

    private EditText editMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpActionBar(getString(R.string.title_login));
        editMobile = findViewById(R.id.editMobile);
        editMobile.setText(getPref(PREF_USER_MOBILE, ""));
        findViewById(R.id.butLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLogin();
            }
        });
    }

    private void callLogin() {
        final String mobile = editMobile.getText().toString().trim();
        if (!mobile.matches("[0-9]{10}")) {
            preToast(getString(R.string.enter_valid_mobile));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        postApi(WEB_URL + API_LOGIN, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                updatePref(PREF_USER_MOBILE, mobile);
                startActivityForResult(new Intent(getApplicationContext(), VerifyOTPActivity.class), 1);
            }
        });
    }
}
