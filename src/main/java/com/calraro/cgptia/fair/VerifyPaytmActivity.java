/*
 * Confirms a payment order with the server and, on success, passes the transaction id on to
 * QRCodeActivity. onCreate reads mid, order, custid and data from the launching intent, and closes
 * the screen when no extras came. Otherwise verifyPayment POSTs MID and ORDERID and waits for the
 * Volley callbacks. The flow moves forward only on status "1" with both BANKTXNID and TXNID
 * non-empty. Every other outcome leaves the user on this screen with a message.
 */
package com.calraro.cgptia.fair;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPaytmActivity extends BaseAppCompactActivity {
    private String orderID = "", mID = "", merchantKey = "", custid = "", data = "";
    TextView textID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_verify);
        textID = (TextView) findViewById(R.id.textID);

        Bundle bundle = getIntent().getExtras();
        merchantKey = "YOUR_MERCHANT_KEY";

        if (bundle != null) {
            // Bundle.getString returns null for an absent key. A missing mid or order therefore
            // replaces the empty default with null before it goes into the request params.
            mID = bundle.getString("mid");
            orderID = bundle.getString("order");
            custid = bundle.getString("custid");
            data = bundle.getString("data");


            verifyPayment();
        } else {
            // Without extras there is no order to verify, so the screen closes at once.
            finish();
        }
    }

    private void verifyPayment() {
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());

        Map<String, String> params = new HashMap<>();
        params.put("MID", mID);
        params.put("ORDERID", orderID);
        deBug(params.toString());

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://api.example/verifyPayment_order.php", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String status = response.getString("status");
                            // Any status other than "1" counts as a failure whatever msg contains.
                            // msg is read as an object only on success.
                            if (status.equals("1")) {
                                JSONObject jsonObject = response.getJSONObject("msg");
                                String BANKID = jsonObject.getString("BANKTXNID");
                                String TXNID = jsonObject.getString("TXNID");

                                // Both ids must be non-empty, so an empty BANKTXNID on its own is
                                // enough to stop here. The message is also written to textID, so
                                // it stays visible after the toast disappears.
                                if (TXNID.length() == 0 || BANKID.length() == 0) {
                                    preToast("Something going Wrong. Please contact support");
                                    textID.setText("Something going Wrong. Please contact support");
                                } else {
                                    callQRcode(TXNID);
                                }
                            } else {
                                alertBox("Something going Wrong. Please contact support");
                            }

                        } catch (JSONException e) {
                            // A missing key, or a msg that is not an object, lands here with the
                            // retry toast.
                            closeDialog();
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure the dialog closes, the user is asked to try again and textID
                // is left as it was.
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }

        });

        // One attempt with a 60000 ms timeout and no retries, so a verification that times out is
        // not sent a second time.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
    }

    private void callQRcode(String TXNID) {
        // QRCodeActivity receives the transaction id under the key "data". Calling finish
        // afterwards removes this screen from the back stack, so Back does not return to it.
        Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
        intent.putExtra("data", TXNID);
        startActivity(intent);
        finish();
    }
}
