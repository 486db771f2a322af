/*
 * Shows an editable form for a member's basic profile and posts the edited values back to the
 * server. The form is built in initControl, then filled by fillData from the UserModel passed in
 * the "DATA_MODEL" extra. Every field change is compared with the stored value to set the
 * base-class is_key_pressed flag, and onBackPressed reads that flag to decide whether to offer a
 * save prompt. Saving always goes through callFinish, which joins the phone parts and then calls
 * callUserUpdateProfileAPI; that method sends one Volley POST and closes the screen only when the
 * server reports success.
 */
package com.calraro.cgptia.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.custom.MultiSelectSpinner;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the multi-select listener to receive the chosen activities and the date-set listener
 * to receive the birth date picked in callDatePicker.
 */
public class UpdateUserBasicActivity extends BaseAppCompactActivity implements MultiSelectSpinner.OnMultipleItemsSelectedListener, DatePickerDialog.OnDateSetListener {
    private static final String TAG = "TAG";
    private EditText edtFirmName, edtBrandName, edtName, edtAddress, edtCity, edtPin, edtOfficePin, edtOfficeNo, edtResidentPin, edtResidentNo, edtMobile, edtEmail, edtAssociation;
    private TextView txtBdate, txtHideNo;
    private ScrollView scroll;
    private BetterSpinner spinnerOrganization;
    private MultiSelectSpinner spinnerActivities;
    private UserModel userModel;
    private RadioGroup radioAss;
    private RadioButton radioYes, radioNo;
    private CheckBox checkHideNumber;
    /**
     * CATEGORY holds the selected activities as one comma-joined string with no space after
     * commas. FORM_ORGANISATION holds the chosen organisation form. HIDE_NO is "1" or "0" and
     * follows the hide-number checkbox. RESIDENT_NO and OFFICE_NO are only assigned in callFinish,
     * just before they are sent.
     */
    private String CATEGORY = "", RESIDENT_NO, OFFICE_NO, FORM_ORGANISATION = "", tagVal, HIDE_NO = "0";

    private ArrayAdapter<String> organizationAdapter;
    private ArrayAdapter<String> activityAdapter;
    private EditText editText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are looked up before the extras are read, because fillData writes straight into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_basic_activity);

        setUpActionBar("Basic Details");
        initControl();

        Bundle extras = getIntent().getExtras();
        // Without the extra, userModel stays null and the form stays empty, because fillData is
        // skipped.
        if (extras != null) {
            userModel = (UserModel) extras.getSerializable("DATA_MODEL");
            fillData();
        }

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides any soft keyboard on the window at start, using the window's token.
        inputManager.hideSoftInputFromWindow(this.getWindow().getAttributes().token, 0);
    }

    private void initControl() {
        scroll = (ScrollView) findViewById(R.id.myScrollView);
        edtFirmName = (EditText) findViewById(R.id.edtFirmName);
        edtBrandName = (EditText) findViewById(R.id.edtBrandName);
        edtName = (EditText) findViewById(R.id.edtName);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtCity = (EditText) findViewById(R.id.edtCity);
        edtPin = (EditText) findViewById(R.id.edtPin);
        edtOfficePin = (EditText) findViewById(R.id.edtOfficePin);
        edtOfficeNo = (EditText) findViewById(R.id.edtOfficeNo);
        edtResidentPin = (EditText) findViewById(R.id.edtResidentPin);
        edtResidentNo = (EditText) findViewById(R.id.edtResidentNo);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        checkHideNumber = (CheckBox) findViewById(R.id.checkHideNumber);
        txtHideNo = (TextView) findViewById(R.id.txtHideNo);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        txtBdate = (TextView) findViewById(R.id.txtBdate);
        spinnerOrganization = (BetterSpinner) findViewById(R.id.spinnerOrganization);
        spinnerActivities = (MultiSelectSpinner) findViewById(R.id.spinnerActivities);
        radioAss = (RadioGroup) findViewById(R.id.radioAss);
        radioYes = (RadioButton) findViewById(R.id.radioYes);
        radioNo = (RadioButton) findViewById(R.id.radioNo);
        edtAssociation = (EditText) findViewById(R.id.edtAssociation);
        // The listener looks up the checked button by id and compares its label, so the layout
        // text must be exactly "YES" for the association field to appear. Any other choice empties
        // the field and hides it. Because of this, member_of is sent as an empty string when the
        // answer is No.
        radioAss.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton myRadioButton = (RadioButton) findViewById(i);
                if (myRadioButton.getText().toString().equals("YES")) {
                    edtAssociation.setVisibility(View.VISIBLE);
                    edtAssociation.requestFocus();
                } else {
                    edtAssociation.setText("");
                    edtAssociation.setVisibility(View.GONE);
                }
            }
        });

        // The checkbox is kept in HIDE_NO as "1" or "0", and that string is sent unchanged as
        // is_hide.
        checkHideNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    HIDE_NO = "1";
                } else {
                    HIDE_NO = "0";
                }
            }
        });


        // These arrays are the only choices offered. The activity labels must match the stored
        // categories text for setSelection in fillData to preselect them.
        String organization[] = {"Proprietorship", "Partnership", "Pvt. Ltd.", "Public Ltd.", "Association", "Others"};
        final String activity[] = {"Photo Goods", "Camera Dealer", "Color Lab", "Distributors", "Photobook", "Album Binder", "Manufacturers",
                "Wide Format Printing", "Camera Service Center", "Photo Magazine & Institute"};

        organizationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, organization);

        spinnerOrganization.setAdapter(organizationAdapter);
        spinnerActivities.setItems(activity);
        spinnerActivities.setListener(this);

        // Picking the same organisation again clears the edit flag, and a different one sets it.
        // FORM_ORGANISATION is updated only after the comparison, so the check always runs against
        // the previous choice.
        spinnerOrganization.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (FORM_ORGANISATION.equals(adapterView.getItemAtPosition(i)))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);

                FORM_ORGANISATION = String.valueOf(adapterView.getItemAtPosition(i));
            }
        });

        // The info dialog has a single button and changes no state; it only explains the
        // hide-number checkbox.
        txtHideNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(UpdateUserBasicActivity.this)
                        .setTitle("Hide Number")
                        .setMessage("This will hide your number from all non-members. Only CGPTIA members will be able to view your mobile number.")
                        .setCancelable(true)
                        .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Copies each UserModel value into its view, then adds the change watchers. Listeners are
     * added after the text is set, so filling the form does not count as an edit. Each watcher
     * compares the new text with the stored value and sets the flag from that one comparison, so
     * the flag follows whichever field changed last.
     */
    private void fillData() {
        edtFirmName.setText(userModel.getCompany_name());
        // Places the cursor at the end of the firm name, since that field gets focus later in this
        // method.
        edtFirmName.setSelection(edtFirmName.getText().toString().length());
        edtBrandName.setText(userModel.getBrand());
        edtName.setText(userModel.getName());
        edtAddress.setText(userModel.getOffice_address());
        edtCity.setText(userModel.getCity());
        edtPin.setText(userModel.getPin());

        // Phone numbers are stored as "pin-number". For "0265-2345678", split gives ["0265",
        // "2345678"] and fills both boxes. A value without "-" splits into one part, so index 1
        // throws and the catch leaves only the pin box filled. A value with more than two parts
        // fills only the pin box.
        String NO = userModel.getOffice_number().trim();
        if (!NO.equals("")) {
            try {
                edtOfficePin.setText(NO.split("-")[0]);
                if (NO.split("-").length <= 2)
                    edtOfficeNo.setText(NO.split("-")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Residence number is split the same way as the office number. An empty value leaves both
        // boxes empty.
        String HOME = userModel.getHome_number().trim();
        if (!HOME.equals("")) {
            try {
                edtResidentPin.setText(HOME.split("-")[0]);
                if (HOME.split("-").length <= 2)
                    edtResidentNo.setText(HOME.split("-")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        edtMobile.setText(userModel.getMobile_no());
        // The mobile number can be entered only when the stored one is blank. Otherwise the first
        // touch shows a toast, then disables the field and greys it. Returning true consumes the
        // touch, so the field gets no focus or cursor.
        edtMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (userModel != null && userModel.getMobile_no().trim().equals("")) {
                        edtMobile.setEnabled(true);
                        return false;
                    } else {
                        preToast("Mobile no cannot be changed");
                        edtMobile.setLongClickable(false);
                        edtMobile.setEnabled(false);
                        edtMobile.setTextColor(getResources().getColor(R.color.grey_600));
                    }
                    return true;
                }
                return false;
            }
        });

        // The stored is_hide must be the string "1" for the box to start checked. The checkbox
        // listener mirrors this into HIDE_NO.
        if (userModel != null && userModel.getIs_hide().equals("1"))
            checkHideNumber.setChecked(true);
        else
            checkHideNumber.setChecked(false);

        edtEmail.setText(userModel.getEmail());
        // The birth date is reformatted for display. callDatePicker later parses this text with
        // the "dd MMM yyyy" pattern.
        txtBdate.setText(convertDateToMyFormat(userModel.getBirth_date()));

        // An empty stored organisation leaves the spinner blank and FORM_ORGANISATION as "", and
        // that empty value is sent on save.
        if (!userModel.getForm_of_organisation().equals("")) {
            FORM_ORGANISATION = userModel.getForm_of_organisation();
            spinnerOrganization.setText(userModel.getForm_of_organisation());
        }
        // Stored categories use ", " between items. CATEGORY keeps them joined by "," so it can be
        // compared with what selectedStrings produces. For example, "Color Lab, Photobook" becomes
        // "Color Lab,Photobook".
        if (userModel.getCategories() != null) {
            if (!userModel.getCategories().equals("")) {
                CATEGORY = userModel.getCategories().replaceAll(", ", ",");
                String arr[] = userModel.getCategories().split(", ");
                spinnerActivities.setSelection(arr);
            }
        }

        // Only the exact value "No" selects No. Any other value, including an empty one, selects
        // Yes and puts the stored text into the association field. Setting either radio fires the
        // listener from initControl, which shows or clears the field.
        if (userModel.getMember_of_association().equals("No"))
            radioNo.setChecked(true);
        else {
            radioYes.setChecked(true);
            edtAssociation.setText(userModel.getMember_of_association());
            edtAssociation.setSelection(edtAssociation.getText().length());
        }

        edtFirmName.requestFocus();

        edtFirmName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getCompany_name().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getName().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getOffice_address().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getCity().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getPin().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtOfficePin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The pin part is the text before the first "-" in the stored office number, so
                // "0265-2345678" compares against "0265".
                if (userModel.getOffice_number().split("-")[0].equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtOfficeNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // the number part follows the "-" after the area code
                String[] parts = userModel.getOffice_number().split("-");
                // A stored number with no "-" has no number part, so the field is compared with an
                // empty string.
                String officeNo = parts.length > 1 ? parts[1] : "";
                if (officeNo.equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtResidentPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same pin comparison as the office pin, applied to the stored residence number.
                if (userModel.getHome_number().split("-")[0].equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtResidentNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // the number part follows the "-" after the area code
                String[] parts = userModel.getHome_number().split("-");
                // Same fallback as the office number: with no "-" the expected value is empty.
                String residentNo = parts.length > 1 ? parts[1] : "";
                if (residentNo.equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getMobile_no().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (userModel.getEmail().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        edtAssociation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The stored value "No" never matches what a user types unless they enter "No".
                // Clearing the field when No is chosen counts as an edit whenever the stored value
                // was something else.
                if (userModel.getMember_of_association().equals(charSequence.toString()))
                    setIs_key_pressed(false);
                else
                    setIs_key_pressed(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Opens the picker on the date already shown, or on today when the text is empty. If the text
     * cannot be parsed, the error is printed and the calendar stays at today.
     */
    public void callDatePicker(View view) {

        Calendar now = Calendar.getInstance();
        if (!txtBdate.getText().toString().equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            try {
                now.setTime(simpleDateFormat.parse(txtBdate.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        Calendar PresentDate = Calendar.getInstance();
        // Stops future birth dates by setting today as the latest date that can be picked.
        dpd.setMaxDate(PresentDate);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_add_save, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item uses a custom action view, so clicks are wired to its inner image and text
        // views. Both call callFinish.
        MenuItem item = menu.findItem(R.id.action_add_order);
        final LinearLayout layout = (LinearLayout) item.getActionView();

        ImageView imageView = (ImageView) layout.findViewById(R.id.second);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
        imageView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) layout.findViewById(R.id.third);
        textView.setText("SAVE");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callFinish();

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFinish();

            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Hides the keyboard, then builds the two phone strings from their pin and number boxes. For
     * pin "0265" and number "2345678" this gives "0265-2345678"; two empty boxes give "-". They
     * must be built before the API call, which reads these fields. With no network, only a toast
     * is shown.
     */
    public void callFinish() {
        hideKeyboard();

        RESIDENT_NO = edtResidentPin.getText().toString() + "-" + edtResidentNo.getText().toString();
        OFFICE_NO = edtOfficePin.getText().toString() + "-" + edtOfficeNo.getText().toString();

        if (isNetworkAvailable(getApplicationContext()))
            callUserUpdateProfileAPI();
        else
            preToast(getString(R.string.no_internet));
    }

    /**
     * Sends every form field as POST parameters in one request. user_id comes from saved
     * preferences, while company_id is the user id of the profile being edited. The progress
     * dialog from startDialog is closed on every response or error path.
     */
    private void callUserUpdateProfileAPI() {
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());

        Map<String, String> params = new HashMap<>();
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("company_id", userModel.getUser_id());
        params.put("name", edtName.getText().toString());
        params.put("company_name", edtFirmName.getText().toString());
        params.put("brand_name", edtBrandName.getText().toString());
        params.put("office_address", edtAddress.getText().toString());
        params.put("city", edtCity.getText().toString());
        params.put("is_hide", HIDE_NO);
        params.put("pincode", edtPin.getText().toString());
        params.put("office_number", OFFICE_NO);
        params.put("mobile_no", edtMobile.getText().toString());
        // The displayed birth date is converted back to the server's format before sending.
        params.put("birth_date", convertDateToserverFormat(txtBdate.getText().toString()));
        params.put("residence_number", RESIDENT_NO);
        params.put("company_email", edtEmail.getText().toString());
        params.put("form_of_org", FORM_ORGANISATION);
        params.put("member_of", edtAssociation.getText().toString());

        // Removes any square brackets so the category parameter is a plain comma-joined list.
        CATEGORY = CATEGORY.replace("[", "");
        CATEGORY = CATEGORY.replace("]", "");
        params.put("category", CATEGORY);

        deBug(params.toString());

        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://app.example/api/v1/updateProfile", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            // Both "error" and "message" must be present, or a JSONException sends
                            // control to the try-again toast. Success is when error reads "false"
                            // in any letter case; the server's message is shown and the screen
                            // closes.
                            String error = response.getString("error");
                            String message = response.getString("message");

                            if (error.toUpperCase().equals("FALSE")) {

                                preToast(message);
                                finish();
                            } else {
                                // A "logout" message restarts the app flow through
                                // startAppFromIntial. Any other failure message is only shown, and
                                // the form stays open so the user can retry.
                                if (message.equals("logout"))
                                    startAppFromIntial();
                                else
                                    preToast(message);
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
                preToast(getString(R.string.try_again));
                Log.e(TAG, "ERROR in update user basic detail RESPONSE LISTENER");
            }
        });

        // In Volley's DefaultRetryPolicy, this is a 60000 ms timeout with zero retries. A slow or
        // failed request therefore reaches onErrorResponse once and is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onDateSet(DatePickerDialog dpd, int year, int month, int day) {

        // The picker's month is zero-based, so it is shifted by one. For example, year 1990, month
        // 4, day 7 becomes "1990-5-7" before formatting. The flag is cleared only if the formatted
        // result equals the date already shown.
        if (txtBdate.getText().equals(convertDateToMyFormat(year + "-" + (month + 1) + "-" + day)))
            setIs_key_pressed(false);
        else
            setIs_key_pressed(true);

        txtBdate.setText(convertDateToMyFormat(year + "-" + (month + 1) + "-" + day));
    }

    @Override
    public void selectedStrings(List<String> strings) {
        // Compares the new selection, joined by ",", with CATEGORY before it is replaced. Picking
        // the same set in the same order leaves the flag cleared.
        if (CATEGORY.equals(TextUtils.join(",", strings)))
            setIs_key_pressed(false);
        else
            setIs_key_pressed(true);

        StringBuilder stringBuilder = new StringBuilder();
        // Joins the labels with "," and no spaces. For example, ["Color Lab", "Photobook"] gives
        // "Color Lab,Photobook", matching the format fillData produces.
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0)
                stringBuilder.append(",");
            stringBuilder.append(strings.get(i));
        }
        CATEGORY = stringBuilder.toString();
    }

    /**
     * Index callbacks are ignored; categories are tracked only by their labels.
     */
    @Override
    public void selectedIndices(List<Integer> indices) {

    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Without a recorded edit, back closes the screen at once. Otherwise a dialog lets the
        // user leave with or without saving, and cancelling it keeps the form open.
        if (is_key_pressed()) {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.event_delete_dialog_activity))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View v) {
                            // The dialog layout is shared, so the button ids do not describe their
                            // roles here. btnEventCancel, labelled "Don't Save", discards the
                            // edits and closes. btnEventDelete, labelled "Save", runs the normal
                            // save path.
                            switch (v.getId()) {
                                case R.id.btnEventCancel:
                                    dialog.dismiss();
                                    finish();
                                    break;
                                case R.id.btnEventDelete:
                                    dialog.dismiss();
                                    callFinish();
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

            // The dialog is shown before its views are changed. The title is hidden and both
            // button labels are replaced to turn the shared layout into a save prompt.
            TextView etEvent = ((TextView) dialog.findViewById(R.id.etEvent));
            etEvent.setVisibility(View.GONE);
            TextView etDialogContent = (TextView) dialog.findViewById(R.id.etDialogContent);
            etDialogContent.setText(getString(R.string.alert_dialog_text));
            Button btnEventOk = (Button) dialog.findViewById(R.id.btnEventDelete);
            btnEventOk.setText("Save");
            Button btnEventcancel = (Button) dialog.findViewById(R.id.btnEventCancel);
            btnEventcancel.setText("Don't Save");

        } else {
            finish();
        }
    }
}
