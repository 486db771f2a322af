/*
 * Composes an SMS and posts it to one of two endpoints chosen by the launch extras. With a "data"
 * extra, the text goes to the event-attendees endpoint together with event_id. Otherwise it goes
 * to sendSms with a recipient list taken from "MEMBER_ID". An input filter drops blocked
 * characters, and a text watcher shows the SMS part count and the length. The menu's SEND action
 * calls sendSMS, which sets is_sending so only one request runs at a time. Each outcome in the two
 * request methods clears the flag again.
 */
package com.calraro.cgptia.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsActivity extends BaseAppCompactActivity {

    private TextView txtTotalSMS;
    private EditText etFamilySms;
    /**
     * Read with containsKey and no null check, so the screen must be launched with extras.
     */
    private Bundle extras;
    /**
     * Recipient string; "" or "0" means there is nobody to send to.
     */
    private String selected_committee_member = "";
    /**
     * Characters the input filter refuses to insert.
     */
    private String blockCharacterSet = "~#^|$%*";
    /**
     * Set before a send starts and cleared on every response, error or early rejection, so
     * repeated taps only show "please wait".
     */
    private boolean is_sending = false;
    private TextView textCounter;
    int mCount = 0;
    private int headCount = 0;
    private int textLength = 0;
    private String printCount;
    /**
     * A non-empty attData selects attendee mode in sendSMS.
     */
    private String attData = "", event_id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity);

        setUpActionBar("SMS");

        extras = getIntent().getExtras();

        initControl();
        if (extras.containsKey("MEMBER_ID"))
            selected_committee_member = extras.getString("MEMBER_ID");
        // Attendee mode: the recipients come from "num", which replaces any MEMBER_ID value, and
        // the total shown comes from "TOTAL_COUNT".
        if (extras.containsKey("data")) {
            attData = extras.getString("data");
            event_id = extras.getString("event_id");
            selected_committee_member = extras.getString("num");
            txtTotalSMS.setText(extras.getString("TOTAL_COUNT"));
        }
    }

    private void initControl() {
        txtTotalSMS = findViewById(R.id.txtTotalSMS);
        etFamilySms = findViewById(R.id.etFamilySms);
        textCounter = findViewById(R.id.tvTextCounter);

        etFamilySms.setFilters(new InputFilter[]{filter});
        etFamilySms.addTextChangedListener(mEditorWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sms, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LinearLayout mCount = (LinearLayout) menu.findItem(R.id.action_event_sms).getActionView();
        LinearLayout layoutSave = mCount.findViewById(R.id.layoutSave);
        ImageView img = mCount.findViewById(R.id.second);
        TextView mSend = mCount.findViewById(R.id.third);
        mSend.setText("SEND");
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Hides the keyboard, rejects empty text, then routes by attData while holding the is_sending
     * guard.
     */
    public void sendSMS() {
        hideKeyboard();
        if (etFamilySms.length() == 0) {
            preToast("Write text to Message");
        } else {
            if (!is_sending) {
                is_sending = true;
                if (attData.isEmpty())
                    callSendCommitteeSmsService();
                else
                    callSendAttendeeSMS();
            } else
                preToast(getString(R.string.please_wait));
        }
    }


    //******************************************************Send Attendee Sms ***********************************************************************
    private void callSendAttendeeSMS() {
        // Here the recipient string is only checked for ""/"0" and is not posted; the server is
        // given event_id and the text.
        if (!selected_committee_member.equals("")) {
            if (selected_committee_member.equals("0")) {
                is_sending = false;
                preToast("No Member Found!");
            } else {
                startDialog();
                RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
                final Map<String, String> params = new HashMap<>();
                params.put("event_id", event_id);
                params.put("text", etFamilySms.getText().toString());

                deBug(params.toString());

                CustomRequest mCustomRequest = new CustomRequest(Request.Method.POST, "https://service.example/api/v1/eventAttandeesSms", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                deBug(response.toString());
                                closeDialog();
                                is_sending = false;
                                try {
                                    String msg = response.getString("message");
                                    // Only the message "done" counts as success. Any other message
                                    // is shown in an alert and the screen stays open. A JSON error
                                    // is only printed, although is_sending was already cleared.
                                    if (msg.equals("done")) {
                                        preToast("SMS Sent.");
                                        finish();
                                    } else
                                        alertBox(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                is_sending = false;
                                closeDialog();
                                preToast(getString(R.string.try_again));
                                Log.e("TAG", "ERROR in Send committee sms RESPONSE LISTENER");
                            }
                        });

                mCustomRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(mCustomRequest);
            }
        } else {
            is_sending = false;
            preToast("No Member Found!");
        }
    }

    private void callSendCommitteeSmsService() {
        // Flattens a list-style string into plain commas, e.g. "[123, 456]" becomes "123,456".
        String member_numbers = selected_committee_member.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "");
        // The empty and "0" checks look at the raw string, not the flattened one.
        if (!selected_committee_member.equals("")) {
            if (selected_committee_member.equals("0")) {
                is_sending = false;
                preToast("No Member Found!");
            } else {
                startDialog();
                RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
                String mobile = removeLastChar(member_numbers);
                // sms_count is the number of comma-separated numbers, e.g. "123,456" gives 2.
                // Trailing empty entries are dropped by split, so "123,456," also gives 2.
                String[] sms_count = mobile.split(",");
                final Map<String, String> params = new HashMap<>();
                // Falls back to "0" when no user id is stored.
                params.put("user_id", getPref(PREF_USER_ID, "0"));
                params.put("mobile_no", mobile);
                params.put("text", etFamilySms.getText().toString());
                params.put("sms_count", String.valueOf(sms_count.length));

                deBug(params.toString());

                CustomRequest mCustomRequest = new CustomRequest(Request.Method.POST, "https://service.example/api/v1/sendSms", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                deBug(response.toString());
                                closeDialog();
                                is_sending = false;
                                try {
                                    String msg = response.getString("message");
                                    if (msg.equals("done")) {
                                        preToast("SMS Sent.");
                                        finish();
                                    } else
                                        alertBox(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                is_sending = false;
                                closeDialog();
                                preToast(getString(R.string.try_again));
                                Log.e("TAG", "ERROR in Send committee sms RESPONSE LISTENER");
                            }
                        });

                mCustomRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(mCustomRequest);
            }
        } else {
            is_sending = false;
            preToast("No Member Found!");
        }
    }

    /**
     * Removes a single trailing 'x' and nothing else: "123x" becomes "123", while "123" and ""
     * come back unchanged.
     */
    public String removeLastChar(String mobileNo) {
        if (mobileNo.length() > 0 && mobileNo.charAt(mobileNo.length() - 1) == 'x') {
            mobileNo = mobileNo.substring(0, mobileNo.length() - 1);
        }
        return mobileNo;
    }

    private InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // The whole inserted text must appear in blockCharacterSet to be dropped. A typed "#"
            // is blocked, but a pasted "a#" is kept because "a#" is not a substring of the set.
            // Returning null accepts the input as it is.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    // Number of SMS parts needed for a message of the given length; 0 if it is too long
    public int callMessageCount(int length) {
        int count = 0;

        // The first part holds 160 characters and each longer message is counted in 153-character
        // steps. For example, 200 gives 2 and 400 gives 3 (400 ≤ 459 = 3×153), while anything over
        // 1836 = 12×153 falls through to 0.
        if (length <= 160)
            count = 1;
        else if (length <= 306)
            count = 2;
        else if (length <= 459)
            count = 3;
        else if (length <= 612)
            count = 4;
        else if (length <= 765)
            count = 5;
        else if (length <= 918)
            count = 6;
        else if (length <= 1071)
            count = 7;
        else if (length <= 1224)
            count = 8;
        else if (length <= 1377)
            count = 9;
        else if (length <= 1530)
            count = 10;
        else if (length <= 1683)
            count = 11;
        else if (length <= 1836)
            count = 12;

        return count;
    }

    private final TextWatcher mEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // headCount counts change events; every 40th change resets it and increments mCount.
            if (headCount == 40) {
                headCount = 0;
                mCount++;
            }

            // Length of the whole current text, not just the changed range.
            textLength = s.length();

            // Re-registered on every change. A back-key press lowers textLength and recomputes
            // printCount without updating the label, and returning false lets the key keep its
            // normal handling.
            etFamilySms.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            textLength--;
                            printCount = callMessageCount(textLength) + " / " + textLength;
                            return false;
                        }
                    }
                    return false;
                }
            });

            // The label reads "parts / length", e.g. 200 characters shows "2 / 200".
            printCount = callMessageCount(textLength) + " / " + textLength;
            textCounter.setText(printCount);
            headCount++;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
