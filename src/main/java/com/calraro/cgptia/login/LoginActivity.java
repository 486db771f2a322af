package com.calraro.cgptia.login;

import android.content.Intent;
import android.os.Bundle;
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
        editMobile.setText(getPref("pref_cgptia_mobile", ""));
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
        if (!isNetworkAvailable(getApplicationContext())) {
            preToast(getString(R.string.no_internet));
            return;
        }
        startDialog();
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        CustomRequest request = new CustomRequest(Request.Method.POST, WEB_URL + API_LOGIN, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            if (error.toUpperCase().equals("FALSE")) {
                                updatePref("pref_cgptia_mobile", mobile);
                                startActivityForResult(new Intent(getApplicationContext(), VerifyOTPActivity.class), 1);
                            } else {
                                alertBox(message);
                            }
                        } catch (JSONException e) {
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                preToast(getString(R.string.try_again));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue.add(request);
    }
}
