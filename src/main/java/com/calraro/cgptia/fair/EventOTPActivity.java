package com.calraro.cgptia.fair;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import payment.gateway.PaymentGateway;

/**
 * Second step of the fair registration: the code that signup.php sent by SMS, which the server
 * checks before it makes the order, then the payment for the chosen event. A paid order is
 * recorded and VerifyPaytmActivity verifies it.
 */
public class EventOTPActivity extends BaseAppCompactActivity {

    private EditText editOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_otp);
        setUpActionBar(getPref("fair_event_name", ""));
        editOtp = findViewById(R.id.editOtp);
        findViewById(R.id.butVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVerify();
            }
        });
    }

    private void callVerify() {
        String code = editOtp.getText().toString().trim();
        if (code.length() == 0) {
            preToast(getString(R.string.enter_fair_code));
        } else {
            callOrder(code);
        }
    }

    /**
     * The registration's fields, as stored by EventMainActivity.
     */
    private Map<String, String> registration() {
        Map<String, String> params = new HashMap<>();
        params.put("name", getPref("fair_name", ""));
        params.put("mobile", getPref("fair_number", ""));
        params.put("city", getPref("fair_city", ""));
        params.put("email", getPref("fair_email", ""));
        params.put("event_id", getPref("fair_event_id", ""));
        params.put("amount", getPref("fair_event_amount", ""));
        params.put("user_id", getPref(PREF_USER_ID, ""));
        return params;
    }

    private void callOrder(String code) {
        Map<String, String> params = registration();
        params.put("otp", code);
        postFair(FAIR_PAYMENT_CODE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject order = response.getJSONObject("msg");
                    final Map<String, String> fields = new HashMap<>();
                    fields.put("MID", order.getString("MID"));
                    fields.put("ORDER_ID", order.getString("ORDER_ID"));
                    fields.put("CUST_ID", order.getString("CUST_ID"));
                    fields.put("TXN_AMOUNT", order.getString("TXN_AMOUNT"));
                    PaymentGateway.startTransaction(fields, new PaymentGateway.Callback() {
                        @Override
                        public void onTransactionResponse(Bundle result) {
                            if ("TXN_SUCCESS".equals(result.getString("STATUS"))) {
                                callSubmitPayment(fields, result);
                            } else {
                                preToast(getString(R.string.payment_not_done));
                            }
                        }
                    });
                } catch (JSONException e) {
                    preToast(getString(R.string.try_again));
                }
            }
        });
    }

    private void callSubmitPayment(final Map<String, String> order, Bundle result) {
        final String txnId = result.getString("TXNID");
        Map<String, String> params = registration();
        params.put("order_id", order.get("ORDER_ID"));
        params.put("payment_id", txnId);
        params.put("bank_txn_id", result.getString("BANKTXNID"));
        postFair(FAIR_PAYMENT, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(getApplicationContext(), VerifyPaytmActivity.class);
                intent.putExtra("mid", order.get("MID"));
                intent.putExtra("order", order.get("ORDER_ID"));
                intent.putExtra("custid", order.get("CUST_ID"));
                intent.putExtra("data", txnId);
                startActivity(intent);
                finish();
            }
        });
    }
}
