/*
 * Fetches the current user's QR entries from a server, lists them, and opens a full QR view for
 * the entry the user taps. onCreate sets the layout, binds the ListView in initView and then calls
 * loadQRCode. loadQRCode POSTs the stored user id and fair mobile number through a Volley queue.
 * The response callback parses each entry into a QREvent in arrayQRList, and only after that
 * builds a QRCodeAdapter over that same list. Tapping a row sends that entry's payment id and
 * mobile to ViewQRCodeActivity, and the progress dialog opened before the request is closed in
 * every callback path.
 */
package com.calraro.cgptia.fair;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.taldevex.lib.qrmodule.encoding.QrGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRListActivity extends BaseAppCompactActivity {
    /**
     * Shared by the response callback, the adapter and the click handler. The positions that
     * callViewcode receives index straight into it.
     */
    ArrayList<QREvent> arrayQRList = new ArrayList<>();
    QRCodeAdapter codeAdapter;
    ListView listData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_qr_list);
        setUpActionBar("QR code list");

        // listData has to be bound before a response can reach callQRListView, which sets the
        // adapter on it.
        initView();

        loadQRCode();
    }

    private void loadQRCode() {
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());

        Map<String, String> params = new HashMap<>();
        // A missing preference is sent as an empty string, so both keys are always present in the
        // request.
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("mobile", getPref("fair_number", ""));
        // The list is cleared before each request, so a reload replaces earlier entries instead of
        // appending duplicates after them.
        arrayQRList.clear();
        deBug(params.toString());

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://api.example/getqrcode.php", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String status = response.getString("status");
                            // Status "1" means msg holds an array of entries. Any other status
                            // means msg holds a text message, which is shown to the user as it
                            // stands.
                            if (status.equals("1")) {
                                JSONArray jsonArray = response.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    QREvent event = new QREvent();
                                    // getString throws JSONException if any of the six keys is
                                    // missing. That stops the loop with the entries parsed so far
                                    // left in arrayQRList, and the catch below runs without
                                    // building the list view.
                                    event.setEvent_name(jsonArray.getJSONObject(i).getString("event_name"));
                                    event.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
                                    event.setPayment_id(jsonArray.getJSONObject(i).getString("payment_id"));
                                    event.setScan_done(jsonArray.getJSONObject(i).getString("scan_done"));
                                    event.setScan_time(jsonArray.getJSONObject(i).getString("scan_time"));
                                    event.setAmount(jsonArray.getJSONObject(i).getString("amount"));
                                    arrayQRList.add(event);
                                }
                                // A success status with an empty array is reported as "No Data
                                // Found" instead of showing an empty list.
                                if (arrayQRList.size() == 0) {
                                    alertBox("No Data Found");
                                } else {
                                    callQRListView();
                                }
                            } else {
                                String msg = response.getString("msg");
                                alertBox(msg);
                            }
                        } catch (JSONException e) {
                            // Parse failures end here. The user gets the retry toast, and
                            // callQRListView is never reached, so no adapter is attached.
                            closeDialog();
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts close the dialog and ask the user to try again.
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }

        });

        // A 60000 ms timeout with zero retries gives the server one attempt of up to a minute.
        // After that, onErrorResponse runs.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
    }

    private void callQRListView() {
        // A new adapter is built on each successful load and reads arrayQRList directly. The rows
        // drawn and the positions passed to the click handler therefore refer to the same entries.
        codeAdapter = new QRCodeAdapter(getApplicationContext(), arrayQRList);
        listData.setAdapter(codeAdapter);
        listData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ListView position maps directly onto arrayQRList, because the adapter draws
                // the rows in list order.
                callViewcode(position);
            }
        });
    }

    private void callViewcode(int position) {
        Intent intent = new Intent(getApplicationContext(), ViewQRCodeActivity.class);
        // The extra keys "payment" and "mobile" must match the keys ViewQRCodeActivity reads from
        // its bundle.
        intent.putExtra("payment", arrayQRList.get(position).getPayment_id());
        intent.putExtra("mobile", arrayQRList.get(position).getMobile());
        startActivity(intent);
    }

    private void dialogApprove(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(QRListActivity.this);

        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_qr_code, null);
        TextView textNumber = (TextView) dialogLayout.findViewById(R.id.textNumber);
        textNumber.setText(arrayQRList.get(position).getMobile());
        final ImageView qrImage = (ImageView) dialogLayout.findViewById(R.id.imgnewQR);
        //generate code
        try {
            int color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            Bitmap qrBitmap = new QrGenerator.Builder()
                    .content(arrayQRList.get(position).getPayment_id())
                    .qrSize(300)
                    .margin(2)
                    .color(color)
                    .bgColor(Color.WHITE)
                    .ecc(ErrorCorrectionLevel.H)
                    .overlay(getApplicationContext(), R.mipmap.ic_launcher)
                    .overlaySize(100)
                    .overlayAlpha(255)
                    .overlayXfermode(PorterDuff.Mode.SRC_ATOP)
                    .encode();
            qrImage.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        builder.setView(dialogLayout);
        builder.show();
    }

    private void initView() {
        // This must run after setContentView, because that call supplies the view with id
        // listData.
        listData = (ListView) findViewById(R.id.listData);
    }

    /**
     * One QR entry as the server returns it. All six fields hold the raw JSON strings with no
     * conversion. As a non-static inner class, each instance keeps a reference to the
     * QRListActivity that created it.
     */
    public class QREvent {
        private String event_name, mobile, payment_id, scan_done, scan_time, amount;

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getPayment_id() {
            return payment_id;
        }

        public void setPayment_id(String payment_id) {
            this.payment_id = payment_id;
        }

        public String getScan_done() {
            return scan_done;
        }

        public void setScan_done(String scan_done) {
            this.scan_done = scan_done;
        }

        public String getScan_time() {
            return scan_time;
        }

        public void setScan_time(String scan_time) {
            this.scan_time = scan_time;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
