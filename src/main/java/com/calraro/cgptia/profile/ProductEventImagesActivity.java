/*
 * Shows a grid of gallery images for an event, passed in through extras under GALLERY_DATA, or for
 * the company's products, fetched from getProductList. The FROM_EVENT key picks the mode. Tapping
 * a cell opens ImageFullScreen1Activity with the whole list and the tapped position. The menu's
 * ADD action starts ImageUploadActivity, and in event mode it appears only when the PREF_ADMIN
 * preference is "true". The viewer and the uploader both start with request code 205, and
 * onActivityResult acts only on the uploader's 405 result: after an event upload it returns 306
 * with EVENT_ID and finishes, and after a product upload it clears the list and fetches it again.
 */
package com.calraro.cgptia.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.adapter.GridAdapter;
import com.calraro.cgptia.model.GalleryModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductEventImagesActivity extends BaseAppCompactActivity {
    private GridView gridviewProduct;
    private ArrayList<String> mEventImage = new ArrayList<>();
    private GridAdapter gridAdapter;
    /**
     * Backing list for the grid and for the full-screen viewer. Event mode replaces it with the
     * passed list, while product mode appends fetched entries, so it must be cleared before any
     * refetch.
     */
    private ArrayList<GalleryModel> imageModelList = new ArrayList<>();

    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_product_activity);
        setUpActionBar("Images");
        bundle = getIntent().getExtras();
        // initControl must come before loading so that gridviewProduct exists when a loader sets
        // its adapter or visibility.
        initControl();

        if (bundle != null && bundle.containsKey("FROM_EVENT")) {
            deBug("FROM_EVENTTTT");

            manageEventImageResponse();
        } else {
            deBug("FROM_USER_PRODUCT_PHOTOSSS");
            callImageService();
        }
    }

    /**
     * Posts company_id. A successful reply with an empty "data" array hides the grid and shows
     * txtNoImage, and a non-empty one shows the grid and builds models from it. Because results
     * are appended to imageModelList, calling this twice without clearing would duplicate the
     * cells.
     */
    private void callImageService() {
        startDialog();
        RequestQueue rq = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("company_id", getPref(PREF_COMPANY_ID, ""));
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "http://backend.example/api/v1/getProductList", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    String error = response.getString("error");
                    String message = response.getString("message");

                    if (error.toUpperCase().equals("FALSE")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            gridviewProduct.setVisibility(View.GONE);
                            findViewById(R.id.txtNoImage).setVisibility(View.VISIBLE);
                        } else {
                            gridviewProduct.setVisibility(View.VISIBLE);
                            findViewById(R.id.txtNoImage).setVisibility(View.GONE);
                            manageProductImagesResponse(jsonArray);
                        }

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
                Log.e("TAG", "ERROR in Product Detail RESPONSE LISTENER");
            }
        });
        // No retry policy is set here, so Volley's default timeout and retry count apply.
        rq.add(jsonRequest);
    }


    private void initControl() {
        gridviewProduct = (GridView) findViewById(R.id.gridviewProduct);

        gridviewProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ImageFullScreen1Activity.class);

                // EVENT_ID is forwarded only when this screen received one.
                if (bundle != null && bundle.containsKey("EVENT_ID")) {
                    intent.putExtra("EVENT_ID", bundle.getString("EVENT_ID"));
                }

                // The whole list plus the tapped index are passed so the viewer can start at that
                // image.
                intent.putExtra("data", imageModelList);
                intent.putExtra("pos", position);
                // In event mode the viewer is told the images are not product images.
                if (bundle != null && bundle.containsKey("FROM_EVENT")) {
                    intent.putExtra("FROM_PRODUCT", false);
                } else {
                    intent.putExtra("FROM_PRODUCT", true);
                }

                // This request code is shared with the upload launches, so onActivityResult tells
                // them apart only by result code 405 and the "FROM" extra.
                startActivityForResult(intent, 205);
            }
        });
    }


    //MANAGE EVENT IMAGES RESPONSE
    private void manageEventImageResponse() {
        // The event list comes ready-made from the extras instead of from a server call.
        imageModelList = (ArrayList<GalleryModel>) bundle.getSerializable("GALLERY_DATA");
        // An empty list shows txtNoImage. A non-empty list only sets the adapter, leaving the
        // grid's visibility as the layout defines it.
        if (imageModelList.size() == 0) {
            gridviewProduct.setVisibility(View.GONE);
            findViewById(R.id.txtNoImage).setVisibility(View.VISIBLE);
        } else {
            gridAdapter = new GridAdapter(getApplicationContext(), this, imageModelList);
            gridviewProduct.setAdapter(gridAdapter);
        }
    }

    //MANAGE PRODUCT IMAGES RESPONSE
    private void manageProductImagesResponse(JSONArray jsonArray) {
        // Each entry needs "id" and "image_path". An entry missing either is skipped by the
        // per-item catch while the rest are still added, so 3 entries with the second lacking
        // image_path give 2 models.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                GalleryModel model = new GalleryModel();
                model.setId(object.getString("id"));
                model.setImage_path(object.getString("image_path"));

                imageModelList.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is built on each load, so a refetch after clearing shows only the new
        // list.
        gridAdapter = new GridAdapter(getApplicationContext(), this, imageModelList);
        gridviewProduct.setAdapter(gridAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // In product mode the menu is always inflated, but in event mode only for admins.
        // Returning true still shows an empty menu for non-admins.
        if (bundle != null && bundle.containsKey("FROM_EVENT")) {
            if (getPref(PREF_ADMIN, "").equals("true")) {
                getMenuInflater().inflate(R.menu.menu_add_save, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_add_save, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // These conditions must match onCreateOptionsMenu, because action_add_order exists only
        // where the menu was inflated.
        if (bundle != null && bundle.containsKey("FROM_EVENT")) {
            if (getPref(PREF_ADMIN, "").equals("true")) {
                LinearLayout linearLayout = (LinearLayout) menu.findItem(R.id.action_add_order).getActionView();
                final ImageView second = (ImageView) linearLayout.findViewById(R.id.second);
                second.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
                second.setVisibility(View.VISIBLE);

                final TextView third = (TextView) linearLayout.findViewById(R.id.third);
                third.setText(" ADD");
                // The text and the icon both run callFinish, so either one starts an upload.
                third.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callFinish();
                    }
                });

                second.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callFinish();
                    }
                });
            }
        } else {
            LinearLayout linearLayout = (LinearLayout) menu.findItem(R.id.action_add_order).getActionView();
            final ImageView second = (ImageView) linearLayout.findViewById(R.id.second);
            second.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
            second.setVisibility(View.VISIBLE);

            final TextView third = (TextView) linearLayout.findViewById(R.id.third);
            third.setText(" ADD");
            third.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callFinish();
                }
            });

            second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callFinish();
                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Requires a network, then starts ImageUploadActivity with the key that selects its endpoint.
     * Event mode checks the admin preference again, so a non-admin tap does nothing.
     */
    private void callFinish() {
        if (isNetworkAvailable(getApplicationContext())) {
            if (bundle != null && bundle.containsKey("FROM_EVENT")) {
                if (getPref(PREF_ADMIN, "").equals("true")) {
                    Intent intent = new Intent(getApplicationContext(), ImageUploadActivity.class);
                    intent.putExtra("EVENT_ID", bundle.getString("EVENT_ID"));
                    // Only the key's presence matters, since ImageUploadActivity checks
                    // containsKey and never reads the value "sender".
                    intent.putExtra("FROM_EVENT_PHOTO" , "sender");
                    startActivityForResult(intent , 205);
                }
            } else {
                Intent intent = new Intent(getApplicationContext() , ImageUploadActivity.class);
                intent.putExtra("FROM_USER_PRODUCT" , "sender");
                startActivityForResult(intent , 205);
            }
        } else {
            preToast(getString(R.string.no_internet));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an uploader's success (405) is handled here. Viewer results and cancelled uploads
        // fall through to super.
        if(data != null && requestCode == 205 && resultCode == 405) {
            // Both upload paths set "FROM", "e" for events and "p" for products.
            if (data.getStringExtra("FROM").equals("e")) {
                Intent i = new Intent();
                i.putExtra("EVENT_ID" , data.getStringExtra("EVENT_ID"));
                // Hands the event id up to this screen's own caller with result 306 and closes
                // this screen.
                setResult(306 , i);
                finish();
            }
            else if(data.getStringExtra("FROM").equals("p")) {
                // Clearing is required because callImageService appends to imageModelList.
                imageModelList.clear();
                callImageService();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
