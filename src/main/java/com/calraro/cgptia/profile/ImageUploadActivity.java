/*
 * Lets the user pick up to ten gallery images, previews them in ten ImageView slots and posts them
 * in one request to either the event or the product upload endpoint. onCreate keeps the launching
 * intent's extras, and init wires the views and at once opens AlbumSelectActivity with a limit of
 * 5; tapping the first slot reopens it with a limit of 10. onActivityResult turns each picked file
 * into a string via getEncoded64ImageStringFromBitmap and stores it in IMAGES. callUploadFinish
 * then requires a non-empty IMAGES and a network before routing by which key the extras carry. On
 * a successful server reply the activity finishes with result code 405 and a "FROM" marker ("e" or
 * "p") that the caller reads.
 */
package com.calraro.cgptia.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadActivity extends BaseAppCompactActivity {
    /**
     * Preview slots, one for each selectable image index. Only img2 to img10 are switched to
     * VISIBLE when a selection reaches their index. img1 is also the tap target that reopens the
     * picker.
     */
    private ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9, img10;

    /**
     * Extras of the launching intent, which may be null. They carry the FROM_EVENT_PHOTO or
     * FROM_USER_PRODUCT key that picks the endpoint, and EVENT_ID for event uploads.
     */
    private Bundle bundle;

    /**
     * Encoded strings, one per shown image, in selection order. The list is rebuilt on every
     * non-empty pick, and its size is what callUploadFinish checks before allowing an upload.
     */
    private ArrayList<String> IMAGES = new ArrayList<>();
    /**
     * Raw picker results, replaced wholesale by each returned selection.
     */
    private ArrayList<Image> images = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_image_activity);
        setUpActionBar("Image Upload");
        bundle = getIntent().getExtras();

        // init must run after setContentView because it looks up views from that layout.
        init();
    }

    /**
     * Looks up the ten slots and wires the slot-1 and upload buttons. It then opens the picker
     * right away, so the screen starts on a selection rather than on empty slots.
     */
    private void init() {
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        img6 = (ImageView) findViewById(R.id.img6);
        img7 = (ImageView) findViewById(R.id.img7);
        img8 = (ImageView) findViewById(R.id.img8);
        img9 = (ImageView) findViewById(R.id.img9);
        img10 = (ImageView) findViewById(R.id.img10);

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reopened picker allows 10 images, one per slot, while the first automatic pick
                // is capped at 5.
                callGallery(10);
            }
        });
        findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUploadFinish();
            }
        });

        callGallery(5);
    }

    /**
     * The "limit" extra caps how many images AlbumSelectActivity lets the user choose. Request
     * code 2000 is the one onActivityResult matches before reading the selection.
     */
    private void callGallery(int pickLimit) {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("limit", pickLimit);
        startActivityForResult(intent, 2000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored, so the previous IMAGES and
        // previews stay as they were.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            if (data != null) {
                images = data.getParcelableArrayListExtra("images");

                // An empty selection only shows a toast. Nothing is cleared, so an earlier
                // selection can still be uploaded.
                if (images.size() == 0) {
                    Toast.makeText(this, "You did not select image", Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing first makes a new pick replace the old one rather than append to
                    // it. For example, picking 3 images and then 2 leaves IMAGES with 2 entries.
                    IMAGES.clear();
                    // Index i fills slot img(i+1) and adds one string. Indices above 9 match no
                    // branch, so at most 10 strings are kept. For example, 4 picked images fill
                    // img1 to img4 and give IMAGES a size of 4.
                    for (int i = 0; i < images.size(); i++) {
                        if (i == 0) {
                            File imgFile = new File(images.get(i).path);
                            img1.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A fresh default Options has inSampleSize 1, so each file is decoded
                            // at its full resolution before encoding.
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 1) {
                            img2.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img2.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 2) {
                            img3.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img3.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 3) {
                            img4.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img4.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 4) {
                            img5.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img5.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 5) {
                            img6.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img6.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 6) {
                            img7.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img7.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 7) {
                            img8.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img8.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 8) {
                            img9.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img9.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        } else if (i == 9) {
                            img10.setVisibility(View.VISIBLE);
                            File imgFile = new File(images.get(i).path);
                            img10.setImageURI(Uri.fromFile(imgFile));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            IMAGES.add(getEncoded64ImageStringFromBitmap(myBitmap));
                        }
                    }
                }
            }
        }

    }

    /**
     * Checks run in order: at least one image, then network, then the routing key. If the extras
     * are null or carry neither key, the tap does nothing and shows no message.
     */
    private void callUploadFinish() {
        if (IMAGES.size() != 0) {
            if (isNetworkAvailable(getApplicationContext())) {
                // When both keys are present, the event upload wins.
                if (bundle != null && bundle.containsKey("FROM_EVENT_PHOTO")) {
                    callEventImageUploadAPI();
                } else if (bundle != null && bundle.containsKey("FROM_USER_PRODUCT")) {
                    callUserProductImageUploadAPI();
                }


            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            preToast("Please select atleast one image");
        }
    }

    //CALL IF UPLOAD EVENT IMAGE
    private void callEventImageUploadAPI() {
        // List.toString gives "[a, b]", and stripping the brackets leaves "a, b". All images
        // therefore travel as one string separated by a comma and a space, for example ["x","y"]
        // becomes "x, y". replaceAll removes every bracket in the text, not only the outer pair.
        final String imgList = IMAGES.toString().replaceAll("\\[", "").replaceAll("\\]", "");

        // The progress dialog opened here is closed on every response path, including the error
        // listener.
        startDialog();
        RequestQueue rq = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        // The user id comes from preferences and falls back to an empty string when unset.
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("event_id", bundle.getString("EVENT_ID"));
        params.put("image", imgList);
        // Logs the whole parameter map, including the full image payload.
        deBug(params.toString());
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://backend.example/api/v1/uploadEventPics", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    // Both keys are required. If either one is missing, getString throws and the
                    // catch shows the try-again toast instead of a result.
                    String error = response.getString("error");
                    String message = response.getString("message");

                    // Success is signalled by "error" equal to "false" in any letter case.
                    if (error.toUpperCase().equals("FALSE")) {
                        preToast(message);
                        Intent i = new Intent();
                        i.putExtra("FROM", "e");
                        i.putExtra("EVENT_ID", bundle.getString("EVENT_ID"));
                        // ProductEventImagesActivity reacts only to result code 405 for its
                        // request 205. It reads "FROM" = "e" together with EVENT_ID to pass the
                        // event id back to its own caller.
                        setResult(405, i);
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
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });

        // The request gets a 60-second timeout and 0 retries, so a slow large upload is never
        // resent. Once it times out, the error listener shows try-again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(jsonRequest);
    }

    //CALL IF UPLOAD PRODUCT IMAGE
    private void callUserProductImageUploadAPI() {
        // Uses the same bracket-stripped joined string as the event upload, but sends company_id
        // in place of event_id and skips the parameter log.
        final String imgList = IMAGES.toString().replaceAll("\\[", "").replaceAll("\\]", "");

        startDialog();
        RequestQueue rq = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("company_id", getPref(PREF_COMPANY_ID, ""));
        params.put("image", imgList);
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://backend.example/api/v1/uploadProductImages", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    String error = response.getString("error");
                    String message = response.getString("message");

                    if (error.toUpperCase().equals("FALSE")) {
                        preToast(message);
                        Intent i = new Intent();
                        // Marker "p" carries no EVENT_ID. The caller answers it by clearing and
                        // refetching its product list.
                        i.putExtra("FROM", "p");
                        setResult(405, i);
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
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(jsonRequest);
    }
}
