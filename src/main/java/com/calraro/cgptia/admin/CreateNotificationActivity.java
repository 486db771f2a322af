/*
 * Lets an admin write a message and post it to a notification endpoint, with a picture attached,
 * or to an SMS endpoint with text only when launched with an "SMS" extra. The picture flow runs
 * from a tap on the image, to a camera/gallery dialog, to onActivityResult, which forwards the
 * chosen Uri to CropperActivity. The cropped result comes back through onActivityResult again and
 * is decoded by manageImage. State shared across these steps: imageUri is set before the camera
 * starts and read when it returns, FINAL_IMAGE is filled by manageImage and read when sending, and
 * bundle selects the mode. The menu's SEND action runs sendNotification, which validates the input
 * and picks the endpoint.
 */
package com.calraro.cgptia.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.custom.CropperActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNotificationActivity extends BaseAppCompactActivity {
    /**
     * Request codes that tell the two picker results apart in onActivityResult; the cropper is
     * started with the literal 301 instead.
     */
    private static final int CAMERA_REQUEST = 5;
    private static final int PICK_IMAGE = 6;
    private EditText edtNotificationText;
    private ImageView imgNotificationPic;
    /**
     * Stays empty until a cropped image has been decoded; while empty, sendNotification refuses to
     * send if the screen was launched without extras.
     */
    private String FINAL_IMAGE= "";
    /**
     * Output location given to the camera; onActivityResult reads this field instead of the
     * camera's result intent to find the photo.
     */
    private Uri imageUri;
    private TextView txtCount;
    private File temp_file;
    /**
     * Launch extras, possibly null; a null bundle makes the picture mandatory, and an "SMS" key
     * switches both the layout and the endpoint.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_notification_activity);

        setUpActionBar("Create Notification");
        bundle = getIntent().getExtras();

        initControl();
        // In SMS mode the picture picker is hidden, and because bundle is non-null the image check
        // in sendNotification is skipped.
        if (bundle != null && bundle.containsKey("SMS")){
            findViewById(R.id.imageLayout).setVisibility(View.GONE);
            findViewById(R.id.txtSMS).setVisibility(View.VISIBLE);
        }
    }

    private void initControl() {
        edtNotificationText = findViewById(R.id.edtNotificationText);
        imgNotificationPic = findViewById(R.id.imgNotificationPic);

        txtCount = findViewById(R.id.txtCount);
        // Keeps the character counter label in step with every edit.
        edtNotificationText.addTextChangedListener(mTextEditorWatcher);

        imgNotificationPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callUpload();
            }
        });
    }

    /**
     * Offers two choices whose indexes drive the branch below: 0 starts the camera and 1 opens the
     * gallery.
     */
    public void callUpload(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = {"Camera","Gallery"}; //create items

        builder.setTitle("Choose any action").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i==0){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo file goes into the public DCIM folder and is named after the
                    // current time in milliseconds plus ".jpg".
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    //we will handle the returned data in onActivityResult
                    temp_file = new File(path, System.currentTimeMillis() + ".jpg");
                    imageUri = Uri.fromFile(temp_file);
                    // The camera is launched only if some app can handle the capture intent;
                    // otherwise the choice does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {

                        if (imageUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CAMERA_REQUEST);
                        }
                    }
                }else if(i==1) {
                    Intent gallary = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallary, PICK_IMAGE); //bring up the gallary
                }

            }
        });

        // show() builds and displays the dialog itself, so the instance returned by create() is
        // not needed.
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result carrying result code 301 is treated as cropped image data, whatever the
        // request code. The early return keeps it from reaching the "haven't picked" toast below.
        if (resultCode == 301) {
            manageImage(data);
            return;
        }

        try {
            // A gallery pick delivers the image Uri in the intent, so data must be non-null.
            if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
                Uri selectedImageUri = data.getData(); //get the image's file location
                callCropperView(selectedImageUri);
            } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                callCropperView(imageUri);
            } else {
                // Reached on cancel or on any other request/result pair.
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the picked Uri to the cropper under "data" together with two fixed extras, and waits
     * on request code 301, whose result returns to onActivityResult.
     */
    private void callCropperView(Uri selectedImageUri) {
        Intent intent = new Intent(getApplicationContext(), CropperActivity.class);
        intent.putExtra("data", selectedImageUri);
        intent.putExtra("currentSelect", "3");
        intent.putExtra("photos", "jordan");
        startActivityForResult(intent, 301);
    }

    /**
     * Reads the cropped bytes from the "data" extra, shows them, and stores the encoded form for
     * upload. A missing extra or a decode error is caught and only logged, so FINAL_IMAGE keeps
     * its earlier value.
     */
    private void manageImage(Intent data) {
        try {
            byte[] byteArray = data.getByteArrayExtra("data");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            imgNotificationPic.setImageBitmap(bmp);

            FINAL_IMAGE = getEncoded64ImageStringFromBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sms, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both the item's layout and its icon send, because the tap can land on either view inside
        // the custom action view.
        LinearLayout mCount = (LinearLayout) menu.findItem(R.id.action_event_sms).getActionView();
        LinearLayout layoutSave = mCount.findViewById(R.id.layoutSave);
        ImageView img = mCount.findViewById(R.id.second);
        TextView mSend = mCount.findViewById(R.id.third);
        mSend.setText("SEND");
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotification();
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotification();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Checks run in this order: network, then picture (only when there are no extras), then
     * non-empty text, then the endpoint choice. For example, with no extras and no crop yet, the
     * user sees "Upload image".
     */
    private void sendNotification() {

        if(isNetworkAvailable(getApplicationContext())){
            if(bundle==null && FINAL_IMAGE.equals(""))
                preToast("Upload image");
            else if(edtNotificationText.getText().toString().equals(""))
                preToast("Write Something to send");
            else {
                // Any extras without the "SMS" key still go to the notification endpoint, with the
                // picture optional.
                if (bundle != null && bundle.containsKey("SMS"))
                    callSendSmsAPI();
                else
                    callNotificationAPI();
            }
        }else{
            preToast(getString(R.string.no_internet));
        }
    }

    /**
     * Posts user id, text and the encoded image while a progress dialog is shown. Every response
     * path closes the dialog.
     */
    private void callNotificationAPI() {
        startDialog();

        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
        final Map<String, String> params = new HashMap<>();

        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("text", edtNotificationText.getText().toString());
        params.put("image", FINAL_IMAGE);

        deBug(params.toString());
        CustomRequest mCustomRequest = new CustomRequest(Request.Method.POST, "https://service.example/api/v1/sendNotification", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String msg = response.getString("message");
                            // The server signals success with an "error" value of "false" in any
                            // letter case. In that case its message is shown and the screen
                            // closes.
                            if (error.toUpperCase().equals("FALSE")) {
                                preToast(msg);
                                finish();
                            } else {
                                // A "logout" message restarts the app from its initial screen; any
                                // other message is shown and the screen stays open for another
                                // try.
                                if (msg.equals("logout"))
                                    startAppFromIntial();
                                else
                                    preToast(msg);

                            }
                        } catch (JSONException e) {
                            // Reached when "error" or "message" is missing from the response.
                            closeDialog();
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeDialog();
                        preToast(getString(R.string.try_again));
                        Log.e("TAG", "ERROR in SEND NOTIFICATION RESPONSE LISTENER");
                    }
                });

        // 60-second timeout and zero retries, so a slow request is never posted a second time.
        mCustomRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(mCustomRequest);
    }

    /**
     * Shows the length against 160, for example "Your Message(12 / 160)". Nothing here stops
     * longer text.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            txtCount.setText("Your Message(" + s.length() + " / 160)");
        }
    };

    //************************************ SEND SMS API *************************************************************/
    private void callSendSmsAPI() {
        // Same flow and response handling as callNotificationAPI, but it posts to the SMS endpoint
        // without an image field.
        startDialog();

        RequestQueue requestQueue = CustomRequest.queue(getApplicationContext());
        final Map<String, String> params = new HashMap<>();

        // Only the user id and the text are sent; no recipient list is included.
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("text", edtNotificationText.getText().toString());

        deBug(params.toString());
        CustomRequest mCustomRequest = new CustomRequest(Request.Method.POST, "https://service.example/api/v1/sendSms", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String msg = response.getString("message");
                            if (error.toUpperCase().equals("FALSE")) {
                                preToast(msg);
                                finish();
                            } else {
                                if (msg.equals("logout"))
                                    startAppFromIntial();
                                else
                                    preToast(msg);

                            }
                        } catch (JSONException e) {
                            closeDialog();
                            preToast(getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeDialog();
                        preToast(getString(R.string.try_again));
                        Log.e("TAG", "ERROR in SEND SMS RESPONSE LISTENER");
                    }
                });

        mCustomRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(mCustomRequest);
    }
}
