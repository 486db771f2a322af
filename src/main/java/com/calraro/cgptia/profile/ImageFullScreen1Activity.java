/*
 * Reads the picture list, the FROM_PRODUCT flag and EVENT_ID from the starting intent in onCreate,
 * then pages through the list with a ViewPager that builds one ImageView per page and opens at the
 * "pos" index. The options menu hides download and shows delete only when canDelete allows it. A
 * confirmed delete posts the current page's picture to the delete API and, when the response
 * arrives, closes with the result extras. onCreate must run before the menu is built, since
 * canDelete and the delete read the fields it sets.
 */
package com.calraro.cgptia.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.model.GalleryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pictures full screen (extra "data", from "pos"), swipeable. The user's own products
 * (FROM_PRODUCT true) and, for admins, an event's pictures (FROM_PRODUCT false with EVENT_ID) can
 * be deleted; that answers 405 with FROM "p" or "e". A company's products seen from its profile
 * (FROM_PRODUCT_VIEW) are only shown.
 */
public class ImageFullScreen1Activity extends BaseAppCompactActivity {

    /**
     * These are the pictures from the "data" extra; the starting intent must carry it, since
     * getCount calls size() on this list.
     */
    private ArrayList<GalleryModel> images;
    private ViewPager pager;
    /**
     * True for the user's own products; it decides both the delete permission and the "p" or "e"
     * type that is sent and returned.
     */
    private boolean ownProduct;
    /**
     * Null unless the intent names an event; a non-null value is what lets an admin delete.
     */
    private String eventId;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);
        setUpActionBar("Image");
        images = (ArrayList<GalleryModel>) getIntent().getSerializableExtra("data");
        ownProduct = getIntent().getBooleanExtra("FROM_PRODUCT", false);
        eventId = getIntent().getStringExtra("EVENT_ID");

        pager = findViewById(R.id.imagePager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView itself, so a view matches its page only by
                // identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView is made for each page; destroyItem removes it again, so only
                // the pages the pager keeps stay in the container.
                ImageView imageView = new ImageView(ImageFullScreen1Activity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(getApplicationContext()).load(images.get(position).getImage_path()).placeholder(R.drawable.loading).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This runs after the adapter is set, because the current item is checked against the page
        // count; ViewPager clamps an out-of-range "pos" to the first or last page.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    /**
     * Worked cases: FROM_PRODUCT_VIEW true gives false whatever else is set; otherwise an own
     * product gives true; otherwise an event id together with the admin pref equal to "true" gives
     * true, and any other pref text, or no event id, gives false.
     */
    private boolean canDelete() {
        if (getIntent().getBooleanExtra("FROM_PRODUCT_VIEW", false)) {
            return false;
        }
        return ownProduct || (eventId != null && getPref(PREF_ADMIN, "").equals("true"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_image_menu, menu);
        // Download is never offered on this screen.
        menu.findItem(R.id.menu_image_download).setVisible(false);
        menu.findItem(R.id.menu_image_delete).setVisible(canDelete());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_image_delete) {
            new AlertDialog.Builder(this)
                    .setMessage("Delete this picture?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The page is read when Yes is tapped, so the picture deleted is the
                            // one shown at that moment, not when the menu opened.
                            callDeleteImage(images.get(pager.getCurrentItem()));
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callDeleteImage(GalleryModel image) {
        // Final so that the response listener can put it in the result; an admin deleting an event
        // picture sends "e".
        final String from = ownProduct ? "p" : "e";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("id", image.getId());
        params.put("type", from);
        postApi(WEB_URL + API_DELETE_IMAGE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                preToast(response.optString("message"));
                Intent result = new Intent();
                // FROM and EVENT_ID go back with result code 405, so the caller can tell a product
                // deletion from an event one, and which event it was.
                result.putExtra("FROM", from);
                result.putExtra("EVENT_ID", eventId);
                setResult(405, result);
                finish();
            }
        });
    }
}
