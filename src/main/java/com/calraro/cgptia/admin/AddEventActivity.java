/*
 * Shows a form for creating a new event or editing an existing one, then posts the entered values
 * to the server. onCreate picks the mode from the launching intent's extras, initControl wires the
 * fields and pickers, and in edit mode updateEvent fills the form from the passed EventModel. The
 * date and time pickers share one Calendar and write server-format strings into START_DATE,
 * START_TIME, END_DATE and END_TIME while the fields show display forms. A chosen photo goes from
 * the gallery to CropperActivity and comes back as bytes, which are kept as base64 for upload.
 * Text watchers and the start pickers keep the base class's key-pressed flag current;
 * onBackPressed reads it to ask whether to save, and saveEvent guards submission with is_saving
 * before callAddEventService validates and sends.
 */
package com.calraro.cgptia.admin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.bumptech.glide.Glide;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.custom.CropperActivity;
import com.calraro.cgptia.event.EventModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode is fixed by whether the launching intent carries any extras: none means add, any means
 * edit, and many branches below test extras == null to choose between the two.
 */
public class AddEventActivity extends BaseAppCompactActivity {

    /**
     * Request code for the gallery pick; the cropper is started with 301 instead, so
     * onActivityResult can tell the two results apart.
     */
    private static final int RESULT_LOAD_IMG = 1;
    /**
     * Pattern for the 24-hour time kept in START_TIME and END_TIME, and read back from the time
     * fields when a time picker opens.
     */
    private static final String TIME_PATTERN = "HH:mm";

    private ImageView imgEventPhoto;
    private TextView txtUpload;
    private EditText edtEventName;
    private EditText edtEventDetail;
    private EditText edtEventVenue;
    /**
     * The four date and time fields are EditTexts that behave as buttons: their touch listeners
     * open picker dialogs instead of relying on typing.
     */
    private EditText btnStartDate;
    private EditText btnEndDate;
    private EditText btnStartTime;
    private EditText btnEndTime;
    private SimpleDateFormat timeFormat;
    private EventModel eventModel;
    /**
     * Shared by all four pickers, so a dialog opened on an empty field starts from whatever value
     * the previous pick or parse left here.
     */
    private Calendar calendar;
    private Bundle extras;

    /**
     * START_DATE and END_DATE hold yyyy-MM-dd and the times hold HH:mm, the forms sent to the
     * server; an empty string means nothing chosen yet.
     */
    private String START_DATE = "";
    private String START_TIME = "";
    private String END_DATE = "";
    private String END_TIME = "";
    /**
     * These tell the two shared picker listeners which field opened the dialog; each touch
     * listener sets them just before showing it.
     */
    private boolean isStartDate = false;
    private boolean isStartTime = false;

    /**
     * Base64 of the cropped photo; it stays empty unless a crop result was decoded, and is sent as
     * img in either case.
     */
    private String event_photo_base64 = "";
    /**
     * "0" marks a new event; updateEvent replaces it with the model's id, and both the request and
     * the success result depend on that value.
     */
    private String event_id = "0";

    /**
     * Blocks a second submission while one is in progress; saveEvent sets it true and every
     * validation failure and response path sets it back to false.
     */
    private boolean is_saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event_activity);
        calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        // Keeps the soft keyboard closed when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initControl must run before updateEvent, because updateEvent writes into the views and
        // relies on the picker listeners that initControl creates.
        extras = getIntent().getExtras();
        initControl();
        if (extras != null) {
            setUpActionBar("Update Event");
            updateEvent();
        } else {
            setUpActionBar("Add Event");
        }
    }

    /*************************************************************************************
     * Initialize the layout Fields
     ************************************************************************************/
    private void initControl() {

        txtUpload = (TextView) findViewById(R.id.txtUpload);
        imgEventPhoto = (ImageView) findViewById(R.id.imgEventPic);
        ImageView imgChangePic = (ImageView) findViewById(R.id.imgChangePic);
        edtEventName = (EditText) findViewById(R.id.edtEventName);
        edtEventDetail = (EditText) findViewById(R.id.edtEventDetail);
        edtEventVenue = (EditText) findViewById(R.id.edtEventVenue);
        btnStartDate = (EditText) findViewById(R.id.btnStartDate);
        btnEndDate = (EditText) findViewById(R.id.btnEndDate);
        btnStartTime = (EditText) findViewById(R.id.btnStartTime);
        btnEndTime = (EditText) findViewById(R.id.btnEndTime);

        // Both the photo itself and the small change icon open the same gallery pick.
        imgEventPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callChangePics();
            }
        });

        imgChangePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callChangePics();
            }
        });

        // Acts only on ACTION_UP, so one tap opens one dialog; returning false lets the EditText
        // still handle the touch itself.
        btnStartDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    isStartDate = true;

                    // Seeds the picker from the displayed date, using the same format convertDate
                    // writes; if parsing fails the calendar keeps its previous value.
                    if (btnStartDate.getText().length() != 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

                        Date enteredDate;
                        try {
                            enteredDate = dateFormat.parse(btnStartDate.getText().toString());
                            calendar.setTime(enteredDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Calendar.MONTH is zero-based, matching what the picker expects and what
                    // onDateSet hands back.
                    DatePickerDialog dialog = DatePickerDialog.newInstance(
                            from_dateListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );

                    dialog.show(getFragmentManager(), "datePicker");

                }
                return false;
            }

        });

        // Same as the start date field, except it clears isStartDate so onDateSet writes END_DATE.
        btnEndDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    isStartDate = false;

                    if (btnEndDate.getText().length() != 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

                        Date enteredDate;
                        try {
                            enteredDate = dateFormat.parse(btnEndDate.getText().toString());
                            calendar.setTime(enteredDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    DatePickerDialog dialog = DatePickerDialog.newInstance(
                            from_dateListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );

                    dialog.show(getFragmentManager(), "datePicker");

                }
                return false;
            }

        });

        btnStartTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    isStartTime = true;

                    // parse(String) reads only the leading HH:mm and ignores text after it, such
                    // as the suffix added to the shown time. The parsed value carries the default
                    // date of the parse, so the calendar's date part changes as well.
                    if (btnStartTime.getText().length() != 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH);

                        try {
                            calendar.setTime(dateFormat.parse(btnStartTime.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The last argument opens the dialog in 24-hour mode, matching HH:mm.
                    TimePickerDialog timeDialog = TimePickerDialog.newInstance(
                            from_timeListener,
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true);

                    timeDialog.show(getFragmentManager(), "timePicker");
                }
                return false;
            }
        });

        btnEndTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Clears isStartTime so onTimeSet writes END_TIME and leaves the key-pressed
                    // flag alone.
                    isStartTime = false;

                    if (btnEndTime.getText().length() != 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH);

                        try {
                            calendar.setTime(dateFormat.parse(btnEndTime.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    TimePickerDialog timeDialog = TimePickerDialog.newInstance(
                            from_timeListener,
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true);

                    timeDialog.show(getFragmentManager(), "timePicker");
                }
                return false;
            }
        });

        // Created here rather than at declaration; the touch listeners only read from_dateListener
        // when tapped, which is after initControl has finished.
        from_dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                // set(year, month, day) keeps the calendar's current time of day. Only the date is
                // formatted: yyyy-MM-dd is stored for the server and dd MMM yyyy is shown.
                calendar.set(year, monthOfYear, dayOfMonth);
                final Date selectedDate = calendar.getTime();
                DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                if (isStartDate) {
                    START_DATE = newFormat.format(calendar.getTime());
                    btnStartDate.setText(convertDate(selectedDate));
                    // In add mode this branch sets the key-pressed flag to true once a start date
                    // is chosen.
                    if (extras == null) {
                        if (btnStartDate.getText().equals("")) {
                            setIs_key_pressed(false);
                        } else {
                            setIs_key_pressed(true);
                        }
                    } else {
                        // In edit mode the flag turns false only when the model's date string
                        // equals the display-formatted choice.
                        if (eventModel.getDate().equals(convertDate(selectedDate))) {
                            setIs_key_pressed(false);
                        } else {
                            setIs_key_pressed(true);
                        }
                    }
                } else {
                    // Choosing an end date never changes the key-pressed flag.
                    END_DATE = newFormat.format(calendar.getTime());
                    btnEndDate.setText(convertDate(selectedDate));
                }
            }

        };

        // The seconds argument is ignored; only hour and minute go into the shared calendar.
        from_timeListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                if (isStartTime) {
                    // START_TIME keeps only HH:mm. The field shows that value followed by a space
                    // and the convertAmPm result.
                    START_TIME = timeFormat.format(calendar.getTime());
                    btnStartTime.setText(timeFormat.format(calendar.getTime()) + " " + convertAmPm(calendar.get(Calendar.HOUR_OF_DAY)));
                    if (extras == null) {
                        if (btnStartTime.getText().equals("")) {
                            setIs_key_pressed(false);
                        } else {
                            setIs_key_pressed(true);
                        }
                    } else {
                        // In edit mode the flag turns false only when the model's time string
                        // equals exactly the text just shown in the field.
                        if (eventModel.getTime().equals(timeFormat.format(calendar.getTime()) + " " + convertAmPm(calendar.get(Calendar.HOUR_OF_DAY)))) {
                            setIs_key_pressed(false);
                        } else {
                            setIs_key_pressed(true);
                        }
                    }
                } else {
                    // Choosing an end time never changes the key-pressed flag.
                    END_TIME = timeFormat.format(calendar.getTime());
                    btnEndTime.setText(timeFormat.format(calendar.getTime()) + " " + convertAmPm(calendar.get(Calendar.HOUR_OF_DAY)));
                }
            }
        };

        // Add-mode watchers. Each one sets the flag from its own field alone, so the last field
        // edited decides: typing a name and then clearing the venue leaves the flag false.
        if (extras == null) {
            edtEventName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().equals("")) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtEventVenue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().equals("")) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtEventDetail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().equals("")) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }


    /*************************************************************************************
     * Open the gallery to pick the event photo
     ************************************************************************************/
    private void callChangePics() {

        // The gallery is opened only when isNetworkAvailable reports a connection; otherwise an
        // alert is shown.
        if (isNetworkAvailable(getApplicationContext())) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMG);
        } else {
            alertBox(getString(R.string.no_internet));
        }
    }

    /*************************************************************************************
     * Fill the fields with the data of the event being edited.
     ************************************************************************************/
    private void updateEvent() {

        // Edit mode requires an EventModel under "Event" whose id, date, time, end date, end time,
        // images, name, place and details are non-null, because each is read or compared below.
        eventModel = (EventModel) getIntent().getSerializableExtra("Event");
        event_id = eventModel.getId();
        START_DATE = eventModel.getDate();
        START_TIME = eventModel.getTime();
        END_DATE = eventModel.getEnd_date();
        END_TIME = eventModel.getEnd_time();
        String image = eventModel.getImages();

        // With a stored image URL, Glide shows the placeholder until the image loads; otherwise
        // the default background is shown and the label invites an upload.
        if (!image.equals("")) {
            txtUpload.setText("UPDATE PHOTO");
            Glide.with(getApplicationContext())
                    .load(image)
                    .placeholder(R.drawable.event_bg)
                    .into(imgEventPhoto);
        } else {
            txtUpload.setText("UPLOAD PHOTO");
            Glide.with(getApplicationContext())
                    .load(R.drawable.event_bg)
                    .into(imgEventPhoto);
        }

        edtEventName.setText(eventModel.getName());
        // Puts the cursor after the prefilled name.
        edtEventName.setSelection(edtEventName.getText().length());
        edtEventVenue.setText(eventModel.getPlace());
        edtEventDetail.setText(eventModel.getDetails());


        // "0000-00-00" and the empty string both mean no date, so the field stays blank. Otherwise
        // the stored string goes through the String overload of convertDate for display.
        if (!START_DATE.equals("0000-00-00") && !START_DATE.equals("")) {
            btnStartDate.setText(convertDate(START_DATE));
        }

        if (!START_TIME.equals("")) {
            btnStartTime.setText(START_TIME);
        }

        if (!END_DATE.equals("0000-00-00") && !END_DATE.equals("")) {
            btnEndDate.setText(convertDate(END_DATE));
        }

        if (!END_TIME.equals("")) {
            btnEndTime.setText(END_TIME);
        }

        // These watchers are added only after the fields are prefilled, so the setText calls above
        // do not trigger them. Each marks the form changed only while its field differs from the
        // model value.
        edtEventName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (eventModel.getName().equals(s.toString())) {
                    setIs_key_pressed(false);
                } else {
                    setIs_key_pressed(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtEventVenue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (eventModel.getPlace().equals(s.toString())) {
                    setIs_key_pressed(false);
                } else {
                    setIs_key_pressed(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtEventDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (eventModel.getDetails().equals(s.toString())) {
                    setIs_key_pressed(false);
                } else {
                    setIs_key_pressed(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /*************************************************************************************
     * 1.Create Event
     * 2.Update Event
     ************************************************************************************/
    private void callAddEventService() {

        String EVENT_NAME = edtEventName.getText().toString();
        String EVENT_VENUE = edtEventVenue.getText().toString();
        String EVENT_DETAIL = edtEventDetail.getText().toString();

        // Parsing and reformatting normalizes the text; for example a time of 9:5 becomes 09:05.
        // If parsing fails, for instance because nothing was chosen and the string is a single
        // space, the raw string is kept.
        String START_DATE_TIME = START_DATE + " " + START_TIME;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        try {
            START_DATE_TIME = sdf.format(sdf.parse(START_DATE_TIME));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // End date and time are optional, so with neither chosen a single space is sent as
        // end_date_time.
        String END_DATE_TIME = END_DATE + " " + END_TIME;
        try {
            END_DATE_TIME = sdf.format(sdf.parse(END_DATE_TIME));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Checks run in order and only the first failure is reported. Name, start date, start time
        // and venue are required; details and the end values are not.
        if (EVENT_NAME.trim().length() == 0) {
            preToast(getResources().getString(R.string.please_enter_event_title));
            is_saving = false;
        } else if (START_DATE.trim().length() == 0) {
            is_saving = false;
            preToast(getResources().getString(R.string.please_select_date));
        } else if (START_TIME.trim().length() == 0) {
            is_saving = false;
            preToast(getResources().getString(R.string.please_select_time));
        } else if (EVENT_VENUE.trim().length() == 0) {
            is_saving = false;
            preToast(getResources().getString(R.string.please_enter_event_venue));
        } else {
            // The progress dialog opened here is closed in every response and error path below.
            startDialog();
            RequestQueue queue = CustomRequest.queue(getApplicationContext());
            Map<String, String> params = new HashMap<>();
            // The user id comes from preferences and falls back to "0" when none is stored.
            params.put("user_id", getPref(PREF_USER_ID, "0"));
            params.put("event_id", event_id);
            params.put("name", EVENT_NAME);
            params.put("place", EVENT_VENUE);
            params.put("detail", EVENT_DETAIL);
            params.put("start_date_time", START_DATE_TIME);
            params.put("end_date_time", END_DATE_TIME);
            params.put("img", event_photo_base64);

            // Logs every parameter, including the full base64 image.
            deBug(params.toString());

            // Create and update go to the same endpoint; event_id "0" marks a new event.
            CustomRequest add_or_edit_Event = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/updateEvent", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    closeDialog();
                    try {
                        String error = response.getString("error");
                        String resMsg = response.getString("message");

                        // Success is an error field equal to "false" in any letter case; any other
                        // value shows the message, or restarts the app flow when that message is
                        // "logout".
                        if (error.toUpperCase().equals("FALSE")) {

                            preToast(resMsg);
                            is_saving = false;

                            // Only an edit returns result code 306 with EVENT_ID; a new event
                            // finishes without setting a result.
                            if (!event_id.equals("0")) {
                                Intent intent = new Intent();
                                intent.putExtra("EVENT_ID", event_id);
                                setResult(306, intent);
                            }
                            finish();
                        } else {
                            is_saving = false;

                            if(resMsg.equals("logout")){
                                startAppFromIntial();
                            }else{
                                preToast(resMsg);
                            }

                        }
                    } catch (JSONException e) {
                        // Reached when the response lacks the error or message key.
                        closeDialog();
                        is_saving = false;
                        preToast(getString(R.string.try_again));
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeDialog();
                    is_saving = false;
                    preToast("Try again");
                    Log.e("TAG", "ERROR in ADD OR UPDATE EVENT RESPONSE LISTENER");
                }
            });
            // 60 seconds timeout with 0 retries, so a slow POST is not sent a second time.
            add_or_edit_Event.setRetryPolicy(
                    new DefaultRetryPolicy(60000, 0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(add_or_edit_Event);
        }
    }

    /*************************************************************************************
     * Call for Cropper image functionality
     ************************************************************************************/
    private void callCropperView(Uri selectedImage) {
        // The cropper receives the picked Uri under "data" and "3" under "currentSelect", and is
        // started with request code 301.
        Intent intent = new Intent(getApplicationContext(), CropperActivity.class);
        intent.putExtra("data", selectedImage);
        intent.putExtra("currentSelect", "3");
        startActivityForResult(intent, 301);
    }

    /*************************************************************************************
     * Decode the cropped image bytes, show them and keep them as base64 for upload.
     ************************************************************************************/
    private void manageImage(Intent data) {
        try {
            // A null intent, a missing byte array or an undecodable image all throw here; the
            // exception is only printed, and the previous photo and base64 stay in place.
            byte[] byteArray = data.getByteArrayExtra("data");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            imgEventPhoto.setImageBitmap(bitmap);
            event_photo_base64 = getEncoded64ImageStringFromBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************************
     * Handle the cropped image or send the picked image to the cropper.
     ************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 301 is handled as a crop result whatever the request code. The gallery
        // path needs RESULT_OK and a non-null intent.
        if (resultCode == 301) {
            manageImage(data);
        } else if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();
                callCropperView(selectedImage);
            } catch (Exception e) {
                preToast("Something went wrong");
            }
        }
    }

    /*************************************************************************************
     * @return SHOW DATE ON EDIT TEXT
     ************************************************************************************/
    private String convertDate(Date date) {

        // Same pattern and locale the date touch listeners parse with; Locale.US keeps month
        // abbreviations in English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        return dateFormat.format(date);
    }

    /*************************************************************************************
     * Called when a date is picked
     ************************************************************************************/
    DatePickerDialog.OnDateSetListener from_dateListener;

    /*************************************************************************************
     * Calls when selects time
     ************************************************************************************/
    TimePickerDialog.OnTimeSetListener from_timeListener;

    /*************************************************************************************
     * Creation of the save menu
     ************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_event, menu);
        return true;
    }

    /*************************************************************************************
     * Preparation of the layout at running time.
     ************************************************************************************/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The save item uses a custom action view. This runs every time the menu is prepared, so
        // the listeners are attached again each time.
        LinearLayout mCustomView = (LinearLayout) menu.findItem(R.id.action_save_event_origi).getActionView();
        LinearLayout layoutSave = (LinearLayout) mCustomView.findViewById(R.id.layoutSave);
        ImageView second = (ImageView) mCustomView.findViewById(R.id.second);
        TextView tvThird = (TextView) mCustomView.findViewById(R.id.third);

        // The label follows the mode: SAVE for a new event, UPDATE when editing.
        if (extras == null) {
            tvThird.setText("SAVE");
        } else {
            tvThird.setText("UPDATE");
        }

        // The layout, icon and label all call saveEvent, so a tap anywhere on the item saves.
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEvent();
            }
        });

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvent();
            }
        });

        tvThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvent();
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    /*************************************************************************************
     * Clicking on button to save the Event.
     ************************************************************************************/
    public void saveEvent() {

        // The network check comes before the is_saving guard, so offline taps show an alert and
        // change nothing.
        if (isNetworkAvailable(getApplicationContext())) {

            /*----- Calling for hide softKey ----*/
            hideKeyboard();
            // A tap while a request is in flight only shows a wait message.
            if (!is_saving) {
                is_saving = true;
                callAddEventService();
            } else {
                preToast(getString(R.string.please_wait));
            }
        } else {
            alertBox(getString(R.string.no_internet));
        }
    }

    /*************************************************************************************
     * Calls when back is pressed
     ************************************************************************************/
    @Override
    public void onBackPressed() {

        hideKeyboard();

        // The flag is the one the text watchers and start pickers maintain. When it is false the
        // activity closes without asking.
        if (is_key_pressed()) {

            // Reuses the delete dialog layout; its title is hidden and its buttons relabelled
            // after show, once the views can be found.
            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.event_delete_dialog_activity))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                // The cancel button, labelled Don't Save, discards the edits and
                                // closes.
                                case R.id.btnEventCancel:
                                    dialog.dismiss();
                                    finish();
                                    break;

                                // The delete button, labelled Save, submits. The activity closes
                                // only if the server reports success.
                                case R.id.btnEventDelete:
                                    dialog.dismiss();
                                    saveEvent();
                                    break;

                                default:
                                    break;
                            }
                        }
                    })
                    .setGravity(Gravity.TOP)
                    .setCancelable(true)
                    .setExpanded(true)
                    .create();
            dialog.show();

            TextView txtEvent = (TextView) dialog.findViewById(R.id.etEvent);
            txtEvent.setVisibility(View.GONE);

            TextView txtDialog = (TextView) dialog.findViewById(R.id.etDialogContent);
            txtDialog.setText(getString(R.string.alert_dialog_text));

            Button btnSave = (Button) dialog.findViewById(R.id.btnEventDelete);
            btnSave.setText("Save");

            Button btnDoNotSave = (Button) dialog.findViewById(R.id.btnEventCancel);
            btnDoNotSave.setText("Don't Save");
        } else {
            finish();
        }
    }

    private String convertAmPm(int i) {
        return "";
    }
}
