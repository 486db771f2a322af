/*
 * Fetches a list of fair events from a server when the screen is created, keeps them in two lists
 * filled side by side (event objects and their titles), and stores the first event's title, id and
 * amount in preferences while showing its title in the action bar. One click handler, callOptions,
 * branches on the tag of the clicked view. Tag "1" opens a picker over the loaded titles. Tag "2"
 * checks the form fields, saves them to preferences and posts them to the server, moving to the
 * OTP screen when the status is "1". Any other tag opens the QR list. Both network calls show a
 * progress dialog that every response path closes, and each uses a 60-second timeout with no
 * retries.
 */
package com.calraro.cgptia.fair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMainActivity extends BaseAppCompactActivity {
    /**
     * arrayList and eventList are filled in the same loop, so position i in eventList is the title
     * of arrayList's i-th event; the picker relies on that to map a chosen row back to its event.
     */
    List<FairEvent> arrayList = new ArrayList<>();
    ArrayList<String> eventList = new ArrayList<String>();

    EditText editName, editMobile, editCity, editEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_event_main);

        initControl();
        loadEvents();
    }

    /**
     * Posts an empty parameter map, so the request sends no form fields.
     */
    private void loadEvents() {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        final Map<String, String> params = new HashMap<String, String>();
        // Clearing before the request means a reload replaces the old events instead of appending
        // to them. Until the response arrives, both lists stay empty.
        arrayList.clear();
        eventList.clear();
        deBug(params.toString());
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "http://events.example/getevent.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            // The "msg" key holds the event array when status is "1" and a message
                            // string otherwise, so it is read as an array only in this branch.
                            if (response.getString("status").equals("1")) {
                                JSONArray jsonArray = response.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FairEvent fairEvent = new FairEvent();
                                    fairEvent.setAmount(jsonArray.getJSONObject(i).getString("amount"));
                                    fairEvent.setTitle(jsonArray.getJSONObject(i).getString("title"));
                                    fairEvent.setId(jsonArray.getJSONObject(i).getString("id"));
                                    eventList.add(fairEvent.getTitle());

                                    arrayList.add(fairEvent);
                                }
                                // If the server returns no events, the action bar and the stored
                                // event preferences keep their earlier values; otherwise the first
                                // event becomes the default selection.
                                if (arrayList.size() != 0) {
                                    setUpActionBar(arrayList.get(0).getTitle());
                                    updateEventInfo(0);
                                }
                            } else {
                                String msg = response.getString("msg");
                                alertBox(msg);
                            }
                        } catch (JSONException e) {
                            // Reached when a key is missing or has the wrong type, for example no
                            // "status" key or a "msg" that is not an array.
                            closeDialog();
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });

        // DefaultRetryPolicy with 0 retries makes exactly one attempt, and the 60000 ms timeout
        // applies to that single attempt.
        int socketTimeout = 60000;// 60 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        queue.add(jsonObjReq);
    }

    private void callQRListView() {
        startActivity(new Intent(getApplicationContext(), QRListActivity.class));
    }


    /**
     * Saves event i under three preference keys. i must be a valid index into arrayList. This
     * holds for 0 only after a non-empty load, and for the picker position because the picker rows
     * come from eventList.
     */
    public void updateEventInfo(int i) {
        updatePref("fair_event_name", arrayList.get(i).getTitle());
        updatePref("fair_event_id", arrayList.get(i).getId());
        updatePref("fair_event_amount", arrayList.get(i).getAmount());
    }

    private void initControl() {
        editName = (EditText) findViewById(R.id.editName);
        editMobile = (EditText) findViewById(R.id.editMobile);
        editCity = (EditText) findViewById(R.id.editCity);
        editEmail = (EditText) findViewById(R.id.editEmail);
    }

    /**
     * Reads all four fields on every call, then branches on the view's tag as text. The tag must
     * be set, since toString is called on it directly.
     */
    public void callOptions(View view) {
        String name = editName.getText().toString().trim();
        String mobileNo = editMobile.getText().toString().trim();
        String city = editCity.getText().toString().trim();
        String email = editEmail.getText().toString().trim();
        String stageNo = view.getTag().toString();
        if (stageNo.equals("1")) {
            // Shows the titles present when the dialog opens. If loading has not finished or
            // returned nothing, the list is empty.
            CharSequence cs[] = eventList.toArray(new String[eventList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Event")
                    .setItems(cs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setUpActionBar(arrayList.get(which).getTitle());
                            updateEventInfo(which);
                        }
                    });
            builder.create().show();
        } else if (stageNo.equals("2")) {
            // Checks run in order and stop at the first failure. For example, mobile "12345"
            // passes the empty check but fails the 10-character check. Only the length is checked,
            // not the digits. Email is never checked and may be empty.
            if (name.length() == 0) {
                preToast("Please enter name");
            } else if (mobileNo.length() == 0) {
                preToast("Please enter mobile no");
            } else if (mobileNo.length() != 10) {
                preToast("Please enter 10 digit number");
            } else if (city.length() == 0) {
                preToast("Please enter city");
            } else {

                // The form values are stored before the request is sent, so they remain saved even
                // if the server rejects them or the call fails.
                updatePref("fair_name", name);
                updatePref("fair_number", mobileNo);
                updatePref("fair_city", city);
                updatePref("fair_email", email);

                startDialog();
                RequestQueue queue = CustomRequest.queue(getApplicationContext());
                final Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("mobile", mobileNo);
                params.put("city", city);
                params.put("email", email);
                // Sends an empty string as user_id when no user id has been stored.
                params.put("user_id", getPref(PREF_USER_ID, ""));

                deBug(params.toString());
                CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, FAIR_MEMBER, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                closeDialog();
                                try {
                                    // Only status "1" moves on to the OTP screen; any other status
                                    // shows the server's "msg" text in an alert.
                                    if (response.getString("status").equals("1")) {
                                        Intent intent = new Intent(getApplicationContext(), EventOTPActivity.class);
                                        startActivity(intent);
                                    } else {
                                        String msg = response.getString("msg");
                                        alertBox(msg);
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
                        Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
                    }
                });

                int socketTimeout = 60000;// 60 seconds, no retries
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonObjReq.setRetryPolicy(policy);
                queue.add(jsonObjReq);
            }
        } else {
            // Any tag other than "1" or "2", for example "3", opens the QR list screen.
            callQRListView();
        }
    }

    /**
     * Holds one event's id, title and amount exactly as strings from the server JSON; amount is
     * kept as text and never parsed. As a non-static inner class, each instance belongs to an
     * activity instance.
     */
    public class FairEvent implements Serializable {
        private String id;
        private String title;
        private String amount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }


    }
}
