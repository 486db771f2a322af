/*
 * Verifies the login code sent by SMS and lets the user ask for a new code after a waiting period.
 * Each call to initControl stores a resend deadline, now plus a number of minutes, in preferences
 * and starts a one-second CountDownTimer. Each tick compares the clock with that stored deadline,
 * shows the remaining time on the resend button and sets isTimerFinish, which decides whether the
 * resend dialog opens. A successful resend restarts the window with three minutes instead of the
 * first one minute. Submitting a six-character code posts it with the stored number, and a
 * successful reply saves the login state, role, user id and companies before moving on.
 */
package com.calraro.cgptia.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.calraro.cgptia.ads.AdsActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user enters the code sent to the stored mobile number. On success it saves the
 * login state and opens the start-up ad (AdsActivity, which goes on to MainActivity) in a fresh task.
 */
public class VerifyOTPActivity extends BaseAppCompactActivity {

    private EditText editPwd;
    private Button butResend;
    /**
     * Only one timer should drive the resend button at a time. initControl cancels the previous
     * timer before replacing it, and onDestroy cancels it so ticks stop once the screen is gone.
     */
    private MalibuCountDownTimer countDownTimer;
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000). This only bounds how long ticks keep
     * arriving. The time shown comes from the stored deadline, so a window of 1 or 3 minutes
     * reaches zero well before the timer ends.
     */
    private final long startTime = 10 * 60 * 1000;
    private final long interval = 1 * 1000;
    private String mNumber, mPwd;
    /**
     * Set on every tick: true once the stored deadline has passed, false while time remains. It
     * starts false, so tapping resend before the first tick only shows the wait message.
     */
    private boolean isTimerFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        setUpActionBar(getString(R.string.title_verify));
        // The number saved by the previous login step, used for the resend request and shown in
        // the confirmation dialog. Verification reads the preference again rather than this field.
        mNumber = getPref(PREF_USER_MOBILE, "");
        // The first window before a resend is allowed is one minute.
        initControl(1);
    }

    /**
     * Sets up the code field and the resend button, then starts a resend window of mTime minutes.
     * It is called once from onCreate with 1 and again with 3 after a resend succeeds, so the
     * listeners are attached again on each call.
     */
    private void initControl(int mTime) {
        editPwd = findViewById(R.id.editPwd);
        mPwd = editPwd.getText().toString().trim();
        editPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Search or a hardware Enter key press all submit. event is null for IME
                // actions, hence the null check. Returning false for other actions lets the field
                // handle them itself.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                        (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    callSubmitClick();
                    return true;
                }
                return false;
            }
        });
        butResend = findViewById(R.id.butResend);
        butResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callResendView();
            }
        });

        //<-Set the timer-->
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date mCurrentDate = new Date();
        // The deadline is now plus mTime minutes, e.g. 12:00:00 with mTime 3 gives 12:03:00. It is
        // stored as text in the same pattern that onTick and getDate parse.
        Date mAddedDate = addMinutesToDate(mTime, mCurrentDate);
        String mNewDate = sdf.format(mAddedDate);
        // Overwrites any earlier deadline, so a resend always starts a fresh window instead of
        // extending the old one.
        updatePref(PREF_USER_START_DATE, mNewDate);
        if (mTime == 3) {
            updatePref(PREF_USER_START_DATE, mNewDate);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new MalibuCountDownTimer(startTime, interval);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Resend is refused until a tick has seen the deadline pass.
     */
    private void callResendView() {
        if (isTimerFinish)
            callResendSMS();
        else
            preToast(getResources().getString(R.string.wait_for_time_out));
    }

    /**
     * Asks the user to confirm the number before resending. Edit returns result code 1 to the
     * activity that started this one and closes this screen; Confirm sends the request.
     */
    private void callResendSMS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_your_number);
        builder.setMessage("Is " + mNumber + getString(R.string.your_number_));
        builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                finish();
            }
        });

        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendReSMS();
            }
        });
        builder.show();
    }

    /**
     * Posts the stored mobile number to the resend endpoint. The progress dialog opened here is
     * closed in both the success and the error callback.
     */
    private void sendReSMS() {
        if (!isNetworkAvailable(getApplicationContext())) {
            preToast(getString(R.string.no_internet));
            return;
        }
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
        Map<String, String> mParam = new HashMap<>();
        mParam.put("mobile", mNumber);
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/resendPWD", mParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        manageResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeDialog();
                        preToast(getString(R.string.try_again));
                    }
                });
        // A 60-second timeout with zero retries, so a timed-out request is reported once through
        // the error listener and is not sent again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    /**
     * Reads error and message from the resend reply. An error equal to FALSE, ignoring case, means
     * success and restarts the window with three minutes; any other value shows the server message
     * in an alert. A reply missing either key only prints the stack trace and leaves the screen as
     * it is.
     */
    private void manageResponse(JSONObject response) {
        try {
            String mError = response.getString("error");
            String mMessage = response.getString("message");
            if (mError.toUpperCase(Locale.US).equals("FALSE")) {
                initControl(3);
            } else {
                alertBox(mMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates only the trimmed length. An empty field and a length other than 6 get different
     * prompts, e.g. 12345 gets the six-digit message. The network check comes before the request,
     * so no progress dialog opens while offline.
     */
    private void callSubmitClick() {
        String mPwd = editPwd.getText().toString().trim();
        if (mPwd.length() == 0) {
            preToast(getResources().getString(R.string.please_enter_code));

        } else if (mPwd.length() != 6) {
            preToast(getResources().getString(R.string.please_enter_6_digit_code));
        } else {
            if (isNetworkAvailable(getApplicationContext()))
                callOTPAPI();
            else
                preToast(getString(R.string.no_internet));
        }
    }

    /**
     * Posts the stored number and the typed code. Success needs both an error equal to FALSE,
     * ignoring case, and a message of exactly Done; any other combination shows the server message
     * in an alert.
     */
    private void callOTPAPI() {
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
        Map<String, String> mParam = new HashMap<>();
        mParam.put("num", getPref(PREF_USER_MOBILE, ""));
        mParam.put("pwd", editPwd.getText().toString().trim());
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/verifyUser", mParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String mError = response.getString("error");
                            String mMessage = response.getString("message");
                            if (mError.toUpperCase(Locale.US).equals("FALSE") && mMessage.equals("Done")) {
                                JSONObject mUserList = response.getJSONObject("data");
                                String mRole = mUserList.getString("role");
                                // Only sets the admin flag; a non-admin login leaves any existing
                                // PREF_ADMIN value unchanged.
                                if (mRole.toUpperCase(Locale.US).equals("ADMIN")) {
                                    updatePref(PREF_ADMIN, "true");
                                }
                                updatePref(PREF_LOGIN, "true");
                                updatePref(PREF_USER_ID, mUserList.getString("user_id"));
                                // The companies array is stored as its JSON text, so code that
                                // reads it has to parse it back into a JSONArray.
                                updatePref(PREF_USER_COMPANY, String.valueOf(mUserList.getJSONArray("companies")));
                                Intent intent = new Intent(getApplicationContext(), AdsActivity.class);
                                intent.putExtra("grade_type", "A");
                                intent.putExtra("search_data", "");
                                // Clearing the task means Back from the ad cannot return to
                                // the login screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                alertBox(mMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeDialog();
                        preToast(getString(R.string.try_again));
                    }
                });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    /**
     * Returns a new Date and leaves the input unchanged. minutes is widened to long when
     * multiplied by the long constant, e.g. 3 minutes adds 180000 ms.
     */
    private Date addMinutesToDate(int minutes, Date beforeTime) {
        final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs
        long curTimeInMs = beforeTime.getTime();
        return new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu item uses a custom action view, so click listeners go on its layout and its done
     * icon, and both submit the code just as the keyboard action does.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_add_order);
        LinearLayout actionView = (LinearLayout) item.getActionView();
        LinearLayout layoutSave = actionView.findViewById(R.id.layoutSave);
        ImageView imgNext = actionView.findViewById(R.id.second);
        imgNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
        imgNext.setVisibility(View.VISIBLE);
        TextView txtTitle = actionView.findViewById(R.id.third);
        txtTitle.setText("NEXT");
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSubmitClick();
            }
        });
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSubmitClick();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * The timer's own remaining time is not used. Each tick reads the stored deadline instead, so
     * the display stays tied to the preference that initControl writes.
     */
    public class MalibuCountDownTimer extends CountDownTimer {

        public MalibuCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            Date mCurrentDate = new Date();
            String mNewDate = sdf.format(mCurrentDate);
            String mStartDate = getPref(PREF_USER_START_DATE, "");
            // getDate returns null for text it cannot parse, such as an empty preference.
            // printDifference then returns 0, and the resend button becomes available.
            Date d1 = getDate(mNewDate);
            Date d2 = getDate(mStartDate);
            String time = printDifference(d1, d2);
            // A value of 0 means the deadline has passed or could not be read: the button shows
            // the resend label and resend is allowed. Ticks continue after this, so every later
            // tick repeats it.
            if (time.equals("0")) {
                butResend.setText(getResources().getString(R.string.resend_sms));
                butResend.setTextSize(18);
                butResend.setVisibility(View.VISIBLE);
                onFinish();
                isTimerFinish = true;
            } else {
                butResend.setVisibility(View.VISIBLE);
                butResend.setTextSize(18);
                butResend.setText(getString(R.string.resend) + " (" + time + ")");
                isTimerFinish = false;
            }
        }
    }

    /**
     * Returns the time from startDate to endDate as minutes prefixed with 0, a colon and two-digit
     * seconds, or 0 when endDate is not later. Example: 75900 ms gives 1 minute and 15 seconds,
     * with the remaining 900 ms dropped, shown as 01:15; 5000 ms gives 00:05. A null date throws
     * inside the try and also yields 0.
     */
    private String printDifference(Date startDate, Date endDate) {
        String mDiffDate = "";
        try {
            long different = endDate.getTime() - startDate.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long elapsedMinutes = different / minutesInMilli;
            long elapsedSeconds = different % minutesInMilli / secondsInMilli;

            // A gap under one second still counts as positive, so 500 ms shows 00:00 rather than 0
            // and resend stays blocked for that tick.
            if (different > 0) {
                mDiffDate = ("0" + elapsedMinutes + ":" + (elapsedSeconds > 9 ? "" : "0") + elapsedSeconds);
            } else {
                mDiffDate = "0";
            }
        } catch (Exception ignored) {
            mDiffDate = "0";
        }
        return mDiffDate;
    }

    /**
     * Parses with the default locale. A ParseException leaves date null, and the caller has to
     * handle that.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException ignored) {
        }
        return date;
    }
}
