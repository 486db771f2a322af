/*
 * Lets the user view, edit and delete up to five partner, director or proprietor records of a
 * company, each shown in its own slot with name, mobile and birthday fields. onCreate reads a
 * serialized UserModel from the intent extras, titles the screen by its form of organisation, and
 * fillData splits each stored partner string on ":_:" into name, mobile, birth date and id. The
 * shared SECTION field holds the slot last typed into, dated or saved; callFinish validates that
 * slot and callUpdatePartnerAPI posts it, while deletePartner asks for confirmation and
 * callDeletePartnerApi posts the chosen slot's id. Text watchers and the date callback set a
 * changed flag through setIs_key_pressed, which onBackPressed reads to offer Save or Don't Save
 * before leaving. Both requests close the screen when the server answers with error "false".
 */
package com.calraro.cgptia.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date picker's OnDateSetListener so that callPartnerDatePicker can pass this
 * activity as the callback, and onDateSet then receives the picked date.
 */
public class UpdateUserPartnerActivity extends BaseAppCompactActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Name and mobile inputs for slots 1 to 5. The digit in each name is the slot number used by
     * SECTION, the delete buttons and the date picker tags.
     */
    private EditText edtPartner1Name, edtPartner1Mobile, edtPartner2Name, edtPartner2Mobile, edtPartner3Name, edtPartner3Mobile,
            edtPartner4Name, edtPartner4Mobile, edtPartner5Name, edtPartner5Mobile;

    /**
     * Save buttons, slot titles and birthday views for slots 1 to 5. A birthday is kept only as
     * display text, which callPartnerDatePicker parses as "dd MMM yyyy" and callUpdatePartnerAPI
     * converts before sending.
     */
    private TextView txtSave1, txtSave2, txtSave3, txtSave4, txtSave5,
            txtTitle1, txtTitle2, txtTitle3, txtTitle4, txtTitle5,
            txtPartner1Bday, txtPartner2Bday, txtPartner3Bday, txtPartner4Bday, txtPartner5Bday;

    /**
     * Each delete icon passes its own slot number, as a string, to deletePartner.
     */
    private ImageView delete1, delete2, delete3, delete4, delete5;
    /**
     * Set only when the intent carries extras. Its partner strings have the form
     * name:_:mobile:_:birth date:_:id, and most methods here read it without a null check, so the
     * screen depends on "DATA_MODEL" being supplied.
     */
    private UserModel userModel;
    /**
     * Slot from 1 to 5 that Save or Back acts on. It stays 0 until a slot is touched, and with 0
     * callFinish matches no branch, so nothing is validated or sent.
     */
    private int SECTION = 0;
    /**
     * Tag ("1" to "5") of the view that opened the date picker. It is written in
     * callPartnerDatePicker and read later in onDateSet to know which slot receives the date.
     */
    private String bday_tag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initControl, because every findViewById there looks inside
        // it.
        setContentView(R.layout.update_user_partner_activity);
        initControl();
        // Without extras userModel stays null, so no action bar title is set and no slot is
        // filled.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userModel = (UserModel) bundle.getSerializable("DATA_MODEL");
            // The title comes from an exact string match: "Proprietorship" and "Pvt. Ltd." get
            // their own titles, and any other value, including a different case, falls back to
            // "Partners".
            if (userModel.getForm_of_organisation().equals("Proprietorship")) {
                setUpActionBar("Proprietor");
            } else if (userModel.getForm_of_organisation().equals("Pvt. Ltd.")) {
                setUpActionBar("Directors");
            } else {
                setUpActionBar("Partners");
            }

            // Runs after initControl so the views it fills already exist. It repeats the
            // organisation check to relabel and hide slots.
            fillData();
        }
    }

    /**
     * Binds every view and wires the Save and delete buttons. It must run after setContentView and
     * before fillData, which writes into these fields.
     */
    private void initControl() {
        edtPartner1Name = (EditText) findViewById(R.id.edtPartner1Name);
        edtPartner1Mobile = (EditText) findViewById(R.id.edtPartner1Mobile);
        txtPartner1Bday = (TextView) findViewById(R.id.edtPartner1Bday);

        edtPartner2Name = (EditText) findViewById(R.id.edtPartner2Name);
        edtPartner2Mobile = (EditText) findViewById(R.id.edtPartner2Mobile);
        txtPartner2Bday = (TextView) findViewById(R.id.edtPartner2Bday);

        edtPartner3Name = (EditText) findViewById(R.id.edtPartner3Name);
        edtPartner3Mobile = (EditText) findViewById(R.id.edtPartner3Mobile);
        txtPartner3Bday = (TextView) findViewById(R.id.edtPartner3Bday);

        edtPartner4Name = (EditText) findViewById(R.id.edtPartner4Name);
        edtPartner4Mobile = (EditText) findViewById(R.id.edtPartner4Mobile);
        txtPartner4Bday = (TextView) findViewById(R.id.edtPartner4Bday);

        edtPartner5Name = (EditText) findViewById(R.id.edtPartner5Name);
        edtPartner5Mobile = (EditText) findViewById(R.id.edtPartner5Mobile);
        txtPartner5Bday = (TextView) findViewById(R.id.edtPartner5Bday);

        delete1 = (ImageView) findViewById(R.id.delete1);
        delete2 = (ImageView) findViewById(R.id.delete2);
        delete3 = (ImageView) findViewById(R.id.delete3);
        delete4 = (ImageView) findViewById(R.id.delete4);
        delete5 = (ImageView) findViewById(R.id.delete5);

        txtSave1 = (TextView) findViewById(R.id.txtSave1);
        txtSave2 = (TextView) findViewById(R.id.txtSave2);
        txtSave3 = (TextView) findViewById(R.id.txtSave3);
        txtSave4 = (TextView) findViewById(R.id.txtSave4);
        txtSave5 = (TextView) findViewById(R.id.txtSave5);

        txtTitle1 = (TextView) findViewById(R.id.txtTitle1);
        txtTitle2 = (TextView) findViewById(R.id.txtTitle2);
        txtTitle3 = (TextView) findViewById(R.id.txtTitle3);
        txtTitle4 = (TextView) findViewById(R.id.txtTitle4);
        txtTitle5 = (TextView) findViewById(R.id.txtTitle5);

        // Each Save button first sets SECTION to its own slot, so callFinish validates and sends
        // only that slot. Tapping txtSave3, for example, sends the text of edtPartner3Name,
        // edtPartner3Mobile and txtPartner3Bday.
        txtSave1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SECTION = 1;
                callFinish();
            }
        });

        txtSave2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SECTION = 2;
                callFinish();
            }
        });

        txtSave3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SECTION = 3;
                callFinish();
            }
        });

        txtSave4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SECTION = 4;
                callFinish();
            }
        });

        txtSave5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SECTION = 5;
                callFinish();
            }
        });

        // The slot number goes in as a string, and deletePartner parses it back to an int.
        delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePartner("1");
            }
        });

        delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePartner("2");
            }
        });

        delete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePartner("3");
            }
        });

        delete4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePartner("4");
            }
        });

        delete5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePartner("5");
            }
        });
    }

    /**
     * position is the slot number as a string, "1" to "5". A slot whose string is null or empty
     * has nothing to delete, so only a toast is shown. Network availability is checked before the
     * confirmation, and the API is called only after "Yes".
     */
    private void deletePartner(String position) {
        hideKeyboard();
        // Only the strings "1" to "5" are passed in by the delete listeners, so the parse cannot
        // fail from here.
        final int partnerNumber = Integer.parseInt(position);
        // Each branch tests only its own slot. A filled slot, such as partner2 = "N:_:M:_:D:_:17",
        // fails all five tests and goes on to the network check.
        if (partnerNumber == 1 && (userModel.getPartner1() == null || userModel.getPartner1().equals(""))) {
            preToast("Oops! No Partner");
        } else if (partnerNumber == 2 && (userModel.getPartner2() == null || userModel.getPartner2().equals(""))) {
            preToast("Oops! No Partner");
        } else if (partnerNumber == 3 && (userModel.getPartner3() == null || userModel.getPartner3().equals(""))) {
            preToast("Oops! No Partner");
        } else if (partnerNumber == 4 && (userModel.getPartner4() == null || userModel.getPartner4().equals(""))) {
            preToast("Oops! No Partner");
        } else if (partnerNumber == 5 && (userModel.getPartner5() == null || userModel.getPartner5().equals(""))) {
            preToast("Oops! No Partner");
        } else if (isNetworkAvailable(getApplication())) {
            // Cancelable, so back or an outside tap closes the dialog without deleting, just like
            // "No".
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure want to delete partner?")
                    .setCancelable(true)
                    .setTitle("Delete")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                    // partnerNumber is final so this anonymous listener can
                                    // capture it, and it is passed on unchanged as the slot to
                                    // delete.
                                    callDeletePartnerApi(partnerNumber);
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
        } else {
            preToast(getString(R.string.no_internet));
        }
    }

    private void callDeletePartnerApi(final int position) {
        // The progress dialog opened here is closed on each response path below: success, server
        // error, JSON error and network error.
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
        String url = "https://partners-api.example/api/v1/deletePartner";
        Map<String, String> params = new HashMap<String, String>();
        // Stays "" only for a position outside 1 to 5, which deletePartner never passes.
        String partner = "";
        if (position == 1) {
            // Field 3 is the partner id, so "N:_:M:_:D:_:17" sends id "17". String.split drops
            // trailing empty strings, so a stored value such as "N:_:M:_:D:_:" has only three
            // elements and index 3 throws ArrayIndexOutOfBoundsException.
            partner = userModel.getPartner1().split(":_:")[3];
        } else if (position == 2) {
            partner = userModel.getPartner2().split(":_:")[3];
        } else if (position == 3) {
            partner = userModel.getPartner3().split(":_:")[3];
        } else if (position == 4) {
            partner = userModel.getPartner4().split(":_:")[3];
        } else if (position == 5) {
            partner = userModel.getPartner5().split(":_:")[3];
        }

        // The user and company ids come from saved preferences, and "" is sent when either is
        // missing.
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("id", partner);
        params.put("company_id", getPref(PREF_COMPANY_ID, ""));
        deBug(params.toString());
        CustomRequest req = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            // getString throws JSONException when "error" or "message" is missing,
                            // which the catch below turns into the try_again toast.
                            String error = response.getString("error");
                            String message = response.getString("message");
                            // Upper-casing makes "false", "False" and "FALSE" all count as
                            // success. Success shows the server message and closes the screen;
                            // userModel is not updated here.
                            if (error.toUpperCase().equals("FALSE")) {
                                preToast(message);
                                finish();
                            } else {
                                // Only the exact message "logout" sends the user back through
                                // startAppFromIntial; any other error message is shown as a toast.
                                if (message.equals("logout")) {
                                    startAppFromIntial();
                                } else {
                                    preToast(message);
                                }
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
                // Reached on a timeout, a connection failure or an HTTP error. The user sees
                // try_again and the slot is left as it was.
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in Update partner detail NO RESPONSE LISTENER");
            }
        });
        // Adding request to volley request queue
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above gives a 60000 ms timeout and zero retries, so the delete
        // is sent once and not resent after a timeout.
        requestQueue.add(req);
    }

    /**
     * Relabels or hides slots by organisation type, then fills each stored slot and attaches
     * change watchers to its name and mobile fields.
     */
    private void fillData() {
        // A proprietorship shows only slot 1, titled "Owner", so slots 2 to 5 cannot be edited or
        // deleted. "Pvt. Ltd." renames all five titles, and other types keep the layout's titles.
        if (userModel.getForm_of_organisation().equals("Proprietorship")) {
            txtTitle1.setText("Owner");
            findViewById(R.id.layout2).setVisibility(View.GONE);
            findViewById(R.id.layout3).setVisibility(View.GONE);
            findViewById(R.id.layout4).setVisibility(View.GONE);
            findViewById(R.id.layout5).setVisibility(View.GONE);
        } else if (userModel.getForm_of_organisation().equals("Pvt. Ltd.")) {
            txtTitle1.setText("Director 1");
            txtTitle2.setText("Director 2");
            txtTitle3.setText("Director 3");
            txtTitle4.setText("Director 4");
            txtTitle5.setText("Director 5");
        }

        // Only non-null, non-empty slots are filled and watched. In an empty slot, typing sets
        // neither SECTION nor the changed flag, so only its Save button or date picker selects it.
        if (userModel.getPartner1() != null && !userModel.getPartner1().equals("")) {
            // Index 0 is the name, 1 the mobile and 2 the birth date, so the stored string needs
            // at least three fields here and four for the id used by delete and update.
            edtPartner1Name.setText(userModel.getPartner1().split(":_:")[0]);
            // Puts the cursor after the filled name. Only slot 1 does this.
            edtPartner1Name.setSelection(edtPartner1Name.getText().toString().length());
            edtPartner1Mobile.setText(userModel.getPartner1().split(":_:")[1]);
            // The converted birthday text is what callPartnerDatePicker later parses with "dd MMM
            // yyyy".
            txtPartner1Bday.setText(convertDateToMyFormat(userModel.getPartner1().split(":_:")[2]));

            // The watchers are added after setText, so filling the fields does not fire them.
            // Adding them first would set SECTION and the changed flag as soon as the screen
            // loads.
            edtPartner1Name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every keystroke moves SECTION to this slot, so the last slot typed into is
                    // the one that Back's Save sends.
                    SECTION = 1;
                    // Compares the whole current text with the stored name. Retyping the original
                    // exactly sets the flag back to false, and any other text sets it to true.
                    if (userModel.getPartner1().split(":_:")[0].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            edtPartner1Mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 1;
                    // Same rule for the mobile field, compared with stored field 1.
                    if (userModel.getPartner1().split(":_:")[1].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // Slots 2 to 5 follow the same fill and watch pattern as slot 1, minus the cursor move,
        // each setting SECTION to its own number.
        if (userModel.getPartner2() != null && !userModel.getPartner2().equals("")) {
            edtPartner2Name.setText(userModel.getPartner2().split(":_:")[0]);
            edtPartner2Mobile.setText(userModel.getPartner2().split(":_:")[1]);
            txtPartner2Bday.setText(convertDateToMyFormat(userModel.getPartner2().split(":_:")[2]));

            edtPartner2Name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 2;
                    if (userModel.getPartner2().split(":_:")[0].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            edtPartner2Mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 2;
                    if (userModel.getPartner2().split(":_:")[1].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // Slot 3: same fill and watchers, comparing against its own stored name and mobile.
        if (userModel.getPartner3() != null && !userModel.getPartner3().equals("")) {
            edtPartner3Name.setText(userModel.getPartner3().split(":_:")[0]);
            edtPartner3Mobile.setText(userModel.getPartner3().split(":_:")[1]);
            txtPartner3Bday.setText(convertDateToMyFormat(userModel.getPartner3().split(":_:")[2]));

            edtPartner3Name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 3;
                    if (userModel.getPartner3().split(":_:")[0].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            edtPartner3Mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 3;
                    if (userModel.getPartner3().split(":_:")[1].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }

        // Slot 4: same fill and watchers, with SECTION set to 4.
        if (userModel.getPartner4() != null && !userModel.getPartner4().equals("")) {
            edtPartner4Name.setText(userModel.getPartner4().split(":_:")[0]);
            edtPartner4Mobile.setText(userModel.getPartner4().split(":_:")[1]);
            txtPartner4Bday.setText(convertDateToMyFormat(userModel.getPartner4().split(":_:")[2]));
            edtPartner4Name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 4;
                    if (userModel.getPartner4().split(":_:")[0].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            edtPartner4Mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 4;
                    if (userModel.getPartner4().split(":_:")[1].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }

        // Slot 5: same fill and watchers, with SECTION set to 5.
        if (userModel.getPartner5() != null && !userModel.getPartner5().equals("")) {
            edtPartner5Name.setText(userModel.getPartner5().split(":_:")[0]);
            edtPartner5Mobile.setText(userModel.getPartner5().split(":_:")[1]);
            txtPartner5Bday.setText(convertDateToMyFormat(userModel.getPartner5().split(":_:")[2]));

            edtPartner5Name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 5;
                    if (userModel.getPartner5().split(":_:")[0].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            edtPartner5Mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    SECTION = 5;
                    if (userModel.getPartner5().split(":_:")[1].equals(charSequence.toString())) {
                        setIs_key_pressed(false);
                    } else {
                        setIs_key_pressed(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * The network is checked first, then the slot in SECTION is validated, and the update is sent
     * only if it passes. With SECTION 0 nothing happens and no message is shown.
     */
    private void callFinish() {
        if (isNetworkAvailable(getApplicationContext())) {
            if (SECTION == 1) {
                // Validation reads what is on screen now, not the stored userModel values, so
                // unsaved edits are what get checked and sent.
                if (checkValidation(edtPartner1Name.getText().toString(), edtPartner1Mobile.getText().toString(), txtPartner1Bday.getText().toString())) {
                    callUpdatePartnerAPI();
                }
            } else if (SECTION == 2) {
                if (checkValidation(edtPartner2Name.getText().toString(), edtPartner2Mobile.getText().toString(), txtPartner2Bday.getText().toString())) {
                    callUpdatePartnerAPI();
                }
            } else if (SECTION == 3) {
                if (checkValidation(edtPartner3Name.getText().toString(), edtPartner3Mobile.getText().toString(), txtPartner3Bday.getText().toString())) {
                    callUpdatePartnerAPI();
                }
            } else if (SECTION == 4) {
                if (checkValidation(edtPartner4Name.getText().toString(), edtPartner4Mobile.getText().toString(), txtPartner4Bday.getText().toString())) {
                    callUpdatePartnerAPI();
                }
            } else if (SECTION == 5) {
                if (checkValidation(edtPartner5Name.getText().toString(), edtPartner5Mobile.getText().toString(), txtPartner5Bday.getText().toString())) {
                    callUpdatePartnerAPI();
                }
            }
        } else {
            preToast(getString(R.string.no_internet));
        }
    }

    /**
     * Sends the slot in SECTION to the update endpoint. Callers only reach it after
     * checkValidation has passed for that slot.
     */
    private void callUpdatePartnerAPI() {
        startDialog();
        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
        String url = "https://partners-api.example/api/v1/updatePartner";
        Map<String, String> params = new HashMap<String, String>();

        // All four stay "" if SECTION is outside 1 to 5.
        String Name = "", Mobile = "", BDay = "", Id = "";

        if (SECTION == 1) {
            if (userModel.getPartner1() == null || userModel.getPartner1().equals("")) {
                // A slot that was never saved (null or empty) gets a placeholder so that field 3
                // can be read. " :_: :_: :_:0".split(":_:") gives [" ", " ", " ", "0"], so a new
                // partner is sent with id "0". The placeholder is written into userModel, so the
                // slot stays filled afterwards even if the request fails.
                userModel.setPartner1(" :_: :_: :_:0");
            }
            // Field 3 of the stored or placeholder string becomes the id sent for this slot.
            Id = userModel.getPartner1().split(":_:")[3];
            Name = edtPartner1Name.getText().toString();
            Mobile = edtPartner1Mobile.getText().toString();
            BDay = txtPartner1Bday.getText().toString();
        } else if (SECTION == 2) {
            if (userModel.getPartner2() == null || userModel.getPartner2().equals("")) {
                userModel.setPartner2(" :_: :_: :_:0");
            }
            Id = userModel.getPartner2().split(":_:")[3];
            Name = edtPartner2Name.getText().toString();
            Mobile = edtPartner2Mobile.getText().toString();
            BDay = txtPartner2Bday.getText().toString();
        } else if (SECTION == 3) {
            if (userModel.getPartner3() == null || userModel.getPartner3().equals("")) {
                userModel.setPartner3(" :_: :_: :_:0");
            }
            Id = userModel.getPartner3().split(":_:")[3];
            Name = edtPartner3Name.getText().toString();
            Mobile = edtPartner3Mobile.getText().toString();
            BDay = txtPartner3Bday.getText().toString();
        } else if (SECTION == 4) {
            if (userModel.getPartner4() == null || userModel.getPartner4().equals("")) {
                userModel.setPartner4(" :_: :_: :_:0");
            }
            Id = userModel.getPartner4().split(":_:")[3];
            Name = edtPartner4Name.getText().toString();
            Mobile = edtPartner4Mobile.getText().toString();
            BDay = txtPartner4Bday.getText().toString();
        } else if (SECTION == 5) {
            if (userModel.getPartner5() == null || userModel.getPartner5().equals("")) {
                userModel.setPartner5(" :_: :_: :_:0");
            }
            Id = userModel.getPartner5().split(":_:")[3];
            Name = edtPartner5Name.getText().toString();
            Mobile = edtPartner5Mobile.getText().toString();
            BDay = txtPartner5Bday.getText().toString();
        }
        // The request's "user_id" carries the partner id from field 3, and "company_id" carries
        // userModel.getUser_id().
        params.put("user_id", Id);
        params.put("company_id", userModel.getUser_id());
        params.put("name", Name);
        params.put("mobile_no", Mobile);
        // The birthday is shown as display text on screen and converted by
        // convertDateToserverFormat before it is sent.
        params.put("birth_date", convertDateToserverFormat(BDay));
        CustomRequest req = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            // Same reply handling as the delete call: a case-insensitive "false"
                            // toasts and closes, "logout" restarts the app, and anything else
                            // shows the message.
                            if (error.toUpperCase().equals("FALSE")) {
                                preToast(message);
                                finish();
                            } else {
                                if (message.equals("logout")) {
                                    startAppFromIntial();
                                } else {
                                    preToast(message);
                                }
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
                Log.e("TAG", "ERROR in Update partner detail NO RESPONSE LISTENER");
            }
        });
        // Adding request to volley request queue
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same single attempt with a 60000 ms timeout as the delete request.
        requestQueue.add(req);
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. For example,
     * name "A" with mobile "12345" stops at "Enter valid Mobile number".
     */
    private boolean checkValidation(String Name, String Mobile, String BDay) {
        boolean status = false;

        // Only the exact empty string fails, so a name made only of spaces passes.
        if (Name.equals("")) {
            preToast("Enter Name");
        } else if (Mobile.equals("")) {
            preToast("Enter Mobile number");
        } else if (Mobile.length() < 10) {
            preToast("Enter valid Mobile number");
        } else if (BDay.equals("")) {
            preToast("Selct birthdate");
        } else {
            status = true;
        }
        return status;
    }


    public void callPartnerDatePicker(View view) {
        // The clicked view's tag picks the slot, so the view must carry a tag, and only "1" to "5"
        // load an existing date.
        bday_tag = view.getTag().toString();
        // The picker starts on today unless the slot's text parses as "dd MMM yyyy" in Locale.US.
        // "07 Mar 1990", for example, opens on that day, and a parse failure leaves today.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        if (bday_tag.equals("1")) {
            if (!txtPartner1Bday.getText().toString().trim().equals("")) {
                try {
                    calendar.setTime(dateFormat.parse(txtPartner1Bday.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (bday_tag.equals("2")) {
            if (!txtPartner2Bday.getText().toString().trim().equals("")) {
                try {
                    calendar.setTime(dateFormat.parse(txtPartner2Bday.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (bday_tag.equals("3")) {
            if (!txtPartner3Bday.getText().toString().trim().equals("")) {
                try {
                    calendar.setTime(dateFormat.parse(txtPartner3Bday.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (bday_tag.equals("4")) {
            if (!txtPartner4Bday.getText().toString().trim().equals("")) {
                try {
                    calendar.setTime(dateFormat.parse(txtPartner4Bday.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (bday_tag.equals("5")) {
            if (!txtPartner5Bday.getText().toString().trim().equals("")) {
                try {
                    calendar.setTime(dateFormat.parse(txtPartner5Bday.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
        // Calendar.MONTH is 0-based, which matches the monthOfYear + 1 applied in onDateSet.
        DatePickerDialog picker = DatePickerDialog.newInstance(UpdateUserPartnerActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Today is the latest selectable date, so a future birthday cannot be picked.
        picker.setMaxDate(Calendar.getInstance());
        picker.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * monthOfYear is 0-based, hence the +1 when building "year-month-day". For example, 7 March
     * 1990 arrives as 1990, 2, 7 and becomes "1990-3-7", with no zero padding. The flag is decided
     * before the text is replaced, so it compares against the previous date. The picked slot
     * becomes SECTION, the slot that Save sends.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // A tag outside "1" to "5" changes nothing. Each branch builds the same "year-month-day"
        // string for its check and for its display text.
        if (bday_tag.equals("1")) {
            SECTION = 1;
            if (txtPartner1Bday.getText().equals(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth))) {
                setIs_key_pressed(false);
            } else {
                setIs_key_pressed(true);
            }
            txtPartner1Bday.setText(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
        }
        else if (bday_tag.equals("2")) {
            SECTION = 2;
            if (txtPartner2Bday.getText().equals(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth))) {
                setIs_key_pressed(false);
            } else {
                setIs_key_pressed(true);
            }
            txtPartner2Bday.setText(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
        }
        else if (bday_tag.equals("3")) {
            SECTION = 3;
            if (txtPartner3Bday.getText().equals(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth))) {
                setIs_key_pressed(false);
            } else {
                setIs_key_pressed(true);
            }
            txtPartner3Bday.setText(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
        }
        else if (bday_tag.equals("4")) {
            SECTION = 4;
            if (txtPartner4Bday.getText().equals(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth))) {
                setIs_key_pressed(false);
            } else {
                setIs_key_pressed(true);
            }
            txtPartner4Bday.setText(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
        }
        else if (bday_tag.equals("5")) {
            SECTION = 5;
            if (txtPartner5Bday.getText().equals(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth))) {
                setIs_key_pressed(false);
            } else {
                setIs_key_pressed(true);
            }
            txtPartner5Bday.setText(convertDateToMyFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // The flag is whatever the last watcher or date pick set, as described at the watchers and
        // in onDateSet.
        if (is_key_pressed()) {
            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.event_delete_dialog_activity))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.btnEventDelete:
                                    dialog.dismiss();
                                    // Save runs callFinish, which does not close the screen
                                    // itself. The screen closes only when the server reports
                                    // success; a validation or network failure leaves it open with
                                    // a toast.
                                    callFinish();
                                    break;
                                case R.id.btnEventCancel:
                                    dialog.dismiss();
                                    // Don't Save closes the screen, and the edits are not sent.
                                    finish();
                                    break;
                            }
                        }
                    }).setGravity(Gravity.TOP)
                    .setCancelable(true)
                    .setExpanded(true)
                    .create();
            dialog.show();

            TextView evtDailog = (TextView) dialog.findViewById(R.id.etEvent);
            // The event title view of the reused layout is hidden because this prompt only needs
            // the message text.
            evtDailog.setVisibility(View.GONE);

            TextView etDialogContent = (TextView) dialog.findViewById(R.id.etDialogContent);
            etDialogContent.setText(getString(R.string.alert_dialog_text));

            Button delete = (Button) dialog.findViewById(R.id.btnEventDelete);
            // btnEventDelete is shown as "Save" and btnEventCancel as "Don't Save", which matches
            // the actions wired in the click listener above.
            delete.setText("Save");
            Button cancel = (Button) dialog.findViewById(R.id.btnEventCancel);
            cancel.setText("Don't Save");
        } else {
            // Nothing was flagged as changed, so the screen closes without asking.
            finish();
        }
    }
}
