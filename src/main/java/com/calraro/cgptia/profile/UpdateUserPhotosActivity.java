/*
 * Lets the user replace a profile picture and two visiting-card images, then posts them to a
 * server. Tapping an image records its slot (1 to 3) and opens a Camera/Gallery dialog. The picked
 * or captured image goes through CropperActivity, and the bytes it returns are shown in that slot
 * and kept as an encoded string. The slot number and camera file URI are saved with the instance
 * state because the flow leaves this activity twice. The upload menu action sends all three
 * strings, with untouched slots left empty, together with the user id from the UserModel passed in
 * the launching intent.
 */
package com.calraro.cgptia.profile;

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
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.custom.CropperActivity;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserPhotosActivity extends BaseAppCompactActivity {
    private UserModel userModel;
    private ImageView imgUserPic, imgVisitingPic1, imgVisitingPic2;
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 5;
    private static final int PICK_IMAGE = 6;
    /**
     * Slot being edited: 0 before any tap, 1 profile picture, 2 first visiting card, 3 second
     * visiting card; manageImage uses it to route the cropped result.
     */
    int SELCTED_PIC = 0;
    /**
     * Camera output location, kept here because the camera result is read from this URI rather
     * than from the returned intent.
     */
    private Uri imageUri;
    private File temp_file;

    /**
     * Encoded images to upload; an empty string means the slot was not changed, and callFinish
     * refuses to upload when all three are empty.
     */
    private String PROFILE_PIC = "", VISITING_1 = "", VISITING_2 = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_visitor_activity);
        setUpActionBar("Photo");
        initControl();
        // userModel is only set when extras are present; fillData and callUploadApi both
        // dereference it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userModel = (UserModel) bundle.getSerializable("DATA_MODEL");
            fillData();
        }
        // Restores the slot and camera URI so a result delivered after the activity is recreated
        // still reaches the right slot.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            SELCTED_PIC = savedInstanceState.getInt("SELCTED_PIC");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putInt("SELCTED_PIC", SELCTED_PIC);
    }

    private void initControl() {
        imgUserPic = (ImageView) findViewById(R.id.imgUserPic);
        imgVisitingPic1 = (ImageView) findViewById(R.id.imgVisitingPic1);
        imgVisitingPic2 = (ImageView) findViewById(R.id.imgVisitingPic2);

        imgUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SELCTED_PIC = 1;
                callUpload();
            }
        });

        imgVisitingPic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SELCTED_PIC = 2;
                callUpload();
            }
        });

        imgVisitingPic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SELCTED_PIC = 3;
                callUpload();
            }
        });
    }

    private void fillData() {
        // Shows the images currently stored for the user, with the downloaded source data cached
        // on disk.
        Glide.with(getApplicationContext()).load(userModel.getPhoto()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgUserPic);
        Glide.with(getApplicationContext()).load(userModel.getVisiting_card1()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgVisitingPic1);
        Glide.with(getApplicationContext()).load(userModel.getVisiting_card2()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgVisitingPic2);
    }

    public void callUpload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = {"Camera", "Gallery"};
        builder.setTitle("Choose any action").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Each capture gets a new file in the public DCIM folder, named by the current
                    // time in milliseconds.
                    File dir = Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    temp_file = new File(dir, System
                            .currentTimeMillis() + ".jpg");

                    imageUri = Uri.fromFile(temp_file);
                    // The camera is launched only if some app can handle the capture intent;
                    // otherwise choosing Camera does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null && imageUri != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        startActivityForResult(intent, CAMERA_REQUEST);
                    }
                } else if (i == 1) {
                    Intent photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photo, PICK_IMAGE);
                }
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code equal to RESULT_FIRST_USER + 300 (that is, 301) is treated as cropped
        // image data whatever the request code; other results are matched by request code together
        // with RESULT_OK.
        if (resultCode == RESULT_FIRST_USER + 300) {
            manageImage(data);

        } else {
            try {
                if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
                    // Gallery results carry the chosen image's content URI in the returned intent.
                    callCropperView(data.getData());

                } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                    // A camera result is read from the stored imageUri, since the image was
                    // written to EXTRA_OUTPUT.
                    callCropperView(imageUri);

                } else {
                    // Reached on cancel or on any result that matches neither branch, for example
                    // RESULT_CANCELED from the gallery.
                    Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void callCropperView(Uri uri) {
        Intent intent = new Intent(getApplicationContext(), CropperActivity.class);
        intent.putExtra("data", uri);
        // The cropper gets "1" for the profile slot and "2" for both visiting-card slots, so slots
        // 2 and 3 are cropped the same way.
        if (SELCTED_PIC == 1)
            intent.putExtra("currentSelect", "1");
        else
            intent.putExtra("currentSelect", "2");
        intent.putExtra("photos", "alex");
        // The cropper is started with request code RESULT_FIRST_USER + 300, the same value
        // onActivityResult compares against.
        startActivityForResult(intent, RESULT_FIRST_USER + 300);
    }

    private void manageImage(Intent data) {
        try {
            byte[] byteArray = data.getByteArrayExtra("data");
            // A missing "data" extra makes byteArray null, which throws here and is only logged,
            // leaving the slot unchanged.
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            if (SELCTED_PIC == 1) {
                imgUserPic.setImageBitmap(imageBitmap);
                // Stores the encoded form of the decoded bitmap for the upload, while the view
                // shows the bitmap directly.
                PROFILE_PIC = getEncoded64ImageStringFromBitmap(imageBitmap);
            } else if (SELCTED_PIC == 2) {
                imgVisitingPic1.setImageBitmap(imageBitmap);
                VISITING_1 = getEncoded64ImageStringFromBitmap(imageBitmap);
            } else if (SELCTED_PIC == 3) {
                imgVisitingPic2.setImageBitmap(imageBitmap);
                VISITING_2 = getEncoded64ImageStringFromBitmap(imageBitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_save, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu item uses a custom action view; both its icon and its text label trigger the
        // same upload.
        final LinearLayout layout = (LinearLayout) menu.findItem(R.id.action_add_order)
                .getActionView();
        ImageView feedIcon = (ImageView) layout.findViewById(R.id.second);
        feedIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
        feedIcon.setVisibility(View.VISIBLE);
        TextView txtUpload = (TextView) layout.findViewById(R.id.third);
        txtUpload.setText("UPLOAD");
        txtUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFinish();
            }
        });

        feedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFinish();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    private void callFinish() {
        // Uploads only when at least one slot holds a new image and the network is available.
        if (PROFILE_PIC.isEmpty() && VISITING_1.isEmpty() && VISITING_2.isEmpty()) {
            preToast("You did not pick any image");
        } else if (isNetworkAvailable(getApplicationContext()))
            callUploadApi();
        else
            preToast(getString(R.string.no_internet));
    }

    private void callUploadApi() {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        // Slots the user did not change are sent as empty strings alongside the changed ones.
        final Map<String, String> params = new HashMap<>();
        params.put("company_id", userModel.getUser_id());
        params.put("logo", PROFILE_PIC);
        params.put("visiting1", VISITING_1);
        params.put("visiting2", VISITING_2);

        CustomRequest request = new CustomRequest(Request.Method.POST, "http://app.example/api/v1/updateVisiting", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    String error = response.getString("error");
                    String message = response.getString("message");
                    // An "error" value of "false" in any letter case means success: the server's
                    // message is shown and the screen closes.
                    if (error.toUpperCase().equals("FALSE")) {
                        preToast(message);
                        finish();
                    } else if (message.equals("logout")) {
                        startAppFromIntial();
                    } else {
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
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");

            }
        });
        // A 60-second timeout with zero retries, so a slow upload of large image strings is not
        // sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
