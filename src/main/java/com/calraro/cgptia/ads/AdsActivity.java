/*
 * Shows a full-screen ad page. It loads the cached ads for the type named in the intent from the
 * local database, picks one with a rotating counter and paints its image as the page background.
 * If the image is not yet on the device, it downloads it first. For type "A" it also asks the
 * server for fresh ads and for the user's role and company preferences, stores the ads and then
 * repaints. Tapping the page, or coming back from the company profile, leaves for search results
 * or the main screen, depending on the intent extras.
 */
package com.calraro.cgptia.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.custom_interface.CONSTANT;
import com.calraro.cgptia.database.MyDBHandler;
import com.calraro.cgptia.main.MainActivity;
import com.calraro.cgptia.model.AdsModel;
import com.calraro.cgptia.model.MemberModel;
import com.calraro.cgptia.profile.ViewProfileActivity;
import com.calraro.cgptia.search.SearchResultActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends BaseAppCompactActivity {

    /**
     * Intent extras captured in initControl; callCancel reads them later to decide where to go
     * when this page closes.
     */
    private Bundle bundle;
    /**
     * Ad type used to filter the database query and to key the rotation counter; stays empty when
     * no "grade_type" extra is given.
     */
    private String advType = "";

    private LinearLayout layoutAdvPage;
    private RelativeLayout layoutBottomButton;
    private ProgressBar progressBarMain;

    // declare variables
    private String adsCallNumber = "";
    private String adsEmailWedval;
    private String imageURL;
    /**
     * "0" means no ad has been selected yet; callProfileView treats it as "company not found".
     */
    private String ads_user_id = "0";
    /**
     * Set only through its setter; nothing in this class reads it.
     */
    private String webURL;
    /**
     * Ads currently on screen. getAdsData replaces the list with a fresh database result, and
     * callAdsApi refills it from the server before it is stored.
     */
    private ArrayList<AdsModel> arrayList = new ArrayList<AdsModel>();

    // search
    private String search_data = "";

    private ArrayList<MemberModel> memberListModel = new ArrayList<>();
    private ArrayList<MemberModel> memberListModel_dummy = new ArrayList<MemberModel>();
    /**
     * Set for types "B" and "C" at start, and by the search and category responses once they
     * arrive.
     */
    private boolean searchDataFinish = false;

    private boolean adsFinish = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before super.onCreate and setContentView, otherwise the
        // framework throws because content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads);
        initControl();
        getSupportActionBar().hide();
        // Cached ads are shown right away, so the page is not blank while the network call is in
        // flight.
        getAdsData();

        if (isNetworkAvailable(getApplicationContext())) {
            // Only type "A" refreshes from the server; other types show only what is already in
            // the database.
            if (advType.equals("A")) {
                callAdsApi();
            }
        }
    }

    private void callAdsApi() {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> postParam = new HashMap<String, String>();
        // Sends the last stored ads date ("0" if none) and the user id, so the server can judge
        // which ads to return.
        postParam.put("date", getPref(PREF_ADS_DATE, "0"));
        postParam.put("user_id", getPref(PREF_USER_ID, "0"));
        // Logs the outgoing parameters.
        deBug(postParam.toString());
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "http://portal.example/api/v1/getAds", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            // The values are discarded, but getString throws JSONException when a
                            // key is missing, so a response without "error" or "message" lands in
                            // the catch block.
                            response.getString("error");
                            response.getString("message");
                            JSONObject data = response.getJSONObject("data");
                            String user_type = data.getString("role");
                            String member_count = data.getString("count");
                            // The role is compared case-insensitively. An admin is stored as user
                            // type "member" with the admin flag set; any other role is stored as
                            // the user type itself.
                            if (user_type.toUpperCase().equals("ADMIN")) {
                                // set admin
                                updatePref(PREF_ADMIN, "true");
                                updatePref(PREF_USER_TYPE, "member");
                            } else {
                                // not an admin
                                updatePref(PREF_ADMIN, "false");
                                updatePref(PREF_USER_TYPE, user_type);
                            }


                            updatePref(PREF_MEMBER_COUNT, member_count);
                            JSONArray companies = data.getJSONArray("companies");
                            updatePref(PREF_USER_COMPANY, companies.toString());

                            JSONArray arr = data.getJSONArray("ads");
                            // An empty "ads" array keeps the ads already cached and shown; only a
                            // non-empty one replaces the list.
                            if (arr.length() != 0) {
                                arrayList.clear();
                                for (int i = 0; i < arr.length(); i++) {
                                    AdsModel model = new AdsModel();
                                    model.setAds_id(arr.getJSONObject(i).getString("ads_id"));
                                    model.setCompany_id(arr.getJSONObject(i).getString("company_id"));
                                    model.setUser_id(arr.getJSONObject(i).getString("user_id"));
                                    model.setImage_path(arr.getJSONObject(i).getString("image_path"));
                                    model.setDate_start(arr.getJSONObject(i).getString("date_start"));
                                    model.setDate_end(arr.getJSONObject(i).getString("date_end"));
                                    model.setGrade(arr.getJSONObject(i).getString("grade"));
                                    model.setName(arr.getJSONObject(i).getString("name"));
                                    model.setNumber(arr.getJSONObject(i).getString("number"));
                                    model.setWebsite(arr.getJSONObject(i).getString("website"));
                                    model.setIsVisible(arr.getJSONObject(i).getString("isVisible"));
                                    model.setCreated_at(arr.getJSONObject(i).getString("created_at"));
                                    model.setUpdated_at(arr.getJSONObject(i).getString("updated_at"));
                                    arrayList.add(model);
                                }
                                // The database copy is filtered by type again and then repainted
                                // by updateAdsIntoDB.
                                updateAdsIntoDB(arrayList);
                            }
                            updatePref(PREF_USER_COMPANY, companies.toString());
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
                Log.e("TAG", "ERROR in get ads RESPONSE LISTENER");
            }
        });
        // 60-second timeout with zero retries, so a slow server produces one error callback
        // instead of a repeated request.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);
    }

    private void updateAdsIntoDB(ArrayList<AdsModel> arrayList) {
        // Opens a fresh handler per call and closes it right after the insert.
        MyDBHandler db = new MyDBHandler(getApplicationContext(), null, null, 1);
        db.insertAdsData(arrayList);
        db.close();
        // Reloads from the database instead of using the server list directly, so only ads of the
        // current advType are shown.
        getAdsData();
    }

    /**
     * Fetches the company behind the displayed ad and opens its profile screen with the parsed
     * data.
     */
    public void callProfileView(View v) {
        String id = getAds_user_id();
        if (id.equals("0")) {
            preToast("Company not found");
        } else {
            startDialog();
            RequestQueue queue = CustomRequest.queue(getApplicationContext());
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("company_id", getAds_user_id());
            deBug(postParam.toString());
            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "http://portal.example/api/v1/getCompany", postParam,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            closeDialog();
                            try {
                                String error = response.getString("error");
                                String message = response.getString("message");
                                // The server's "error" flag is a string; "false" in any letter
                                // case means success.
                                if (error.toUpperCase().equals("FALSE")) {
                                    JSONObject arr = response.getJSONObject("data");
                                    Intent i = new Intent(getApplicationContext(), ViewProfileActivity.class);
                                    i.putExtra("UserData", dumpModel(arr));
                                    // Request code 101 is matched in onActivityResult, which
                                    // closes this page when the profile screen returns.
                                    startActivityForResult(i, 101);
                                } else {
                                    // A "logout" message restarts the app from its first screen;
                                    // any other message is shown as a toast.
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
                    Log.e("TAG", "ERROR in CATEGORY WISE COMPANY RESPONSE LISTENER");
                }
            });
            // Shorter 10-second timeout than the ads refresh, still with no retries.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // Coming back from the profile, whatever its result code, leaves this page the same
            // way a tap on it does.
            callCancel(getCurrentFocus());
        }
    }

    public void callAdvCall(View v) {
        callNumber(getAdsCallNumber());
    }

    /**
     * Picks the screen to go to from the launch extras: "from_search" is checked first, then
     * "FROM_CATEGORY", else the main screen. Every branch finishes this activity, so it is never
     * left on the back stack.
     */
    public void callCancel(View v) {
        if (bundle != null) {
            if (bundle.containsKey("from_search")) {
                Intent i = new Intent(getApplicationContext(), SearchResultActivity.class);
                // Passes the original search text back so the results screen can run the search
                // again.
                i.putExtra("SEARCH_DATA", bundle.getString("search_data"));
                startActivity(i);
                finish();

            } else if (bundle != null && bundle.containsKey("FROM_CATEGORY")) {
                Intent i = new Intent(getApplicationContext(), SearchResultActivity.class);
                // For categories the display name goes in SEARCH_DATA and the id, which arrived
                // under "search_data", goes in SEARCH_DATA_ID.
                i.putExtra("SEARCH_DATA", bundle.getString("search_data_name"));
                i.putExtra("SEARCH_DATA_ID", String.valueOf(bundle.getString("search_data")));
                i.putExtra("FROM_CATEGORY", "nikhil");
                startActivity(i);
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    private void getAdsData() {
        // The list object is cleared and then replaced by the query result, so any other reference
        // to the old list sees it emptied.
        arrayList.clear();
        MyDBHandler db = new MyDBHandler(getApplicationContext(), null, null, 1);
        arrayList = db.getAdsData(advType);
        db.close();
        updateAdsView();
    }

    /**
     * Chooses which ad to show and applies it. It uses the local image if present; otherwise it
     * starts a download that paints the page when done.
     */
    private void updateAdsView() {

        int position = 0;
        boolean isAds_dummy = false;
        // One ad is always shown without touching the rotation counter; zero ads leave the page
        // and the stored call number and company id unchanged.
        if (arrayList.size() == 1) {
            position = 0;
        } else if (arrayList.size() == 0) {
            isAds_dummy = true;
        } else {
            // rotate through the ads using a counter stored per ad type
            String pref = "1" + advType;
            int pos = Integer.valueOf(getPref(pref, "0")) + 1;
            updatePref(pref, String.valueOf(pos));
            position = pos % arrayList.size();
        }
        if (!isAds_dummy) {
            String imagePath = arrayList.get(position).getImage_path();
            // Looks in the ads folder on the device first, so an image is downloaded only once.
            Bitmap bitmap = getImageFromPhone(imagePath, APP_ADS_PATH);
            setAdsCallNumber(arrayList.get(position).getNumber());
            setAds_user_id(arrayList.get(position).getCompany_id());
            if (bitmap == null) {
                // The path is kept in imageURL because the download task reads it back after
                // finishing to load the saved file.
                setImageURL(imagePath);
                startDownloadAds(imagePath);
            } else {
                try {
                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                    // Cleared because no download is pending for this ad.
                    setImageURL("");
                    layoutAdvPage.setBackgroundDrawable(d);
                } catch (Exception e) {
                }
            }
        }
    }


    protected void startDownloadAds(String imagePath) {
        // Runs the download off the main thread; the result is applied in
        // DownloadFullAdsImages.onPostExecute.
        new DownloadFullAdsImages().execute(imagePath);
    }

    private void initControl() {
        layoutAdvPage = findViewById(R.id.layoutAdvPage);
        layoutBottomButton = findViewById(R.id.layoutBottomButton);
        progressBarMain = findViewById(R.id.progressBarMain);
        // Tapping anywhere on the ad closes the page through callCancel.
        layoutAdvPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callCancel(view);
            }
        });

        bundle = getIntent().getExtras();


        if (bundle != null) {
            // Missing "grade_type" gives an empty type, which matches no special case here and
            // skips the server refresh in onCreate.
            advType = bundle.getString("grade_type", "");
            search_data = bundle.getString("search_data");
        }
        // Types "B" and "C" run no search, so search is marked finished from the start.
        if (advType.equals("B")) {
            searchDataFinish = true;
        }
        if (advType.equals("C")) {
            searchDataFinish = true;
        }
    }

    // fetches the companies of a category
    private void callMemberData(String id) {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> postParam = new HashMap<String, String>();
        // Requests all companies of the given category.
        postParam.put("category_id", id);
        deBug(postParam.toString());
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "http://portal.example/api/v1/getCompaniesByCategory", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            if (error.toUpperCase().equals("FALSE")) {
                                JSONArray data = response.getJSONObject("data").getJSONArray("data");
                                // An empty category shows a toast and closes the page.
                                if (data.length() == 0) {
                                    preToast("No Company found");
                                    finish();
                                } else {
                                    manageCompanyResult(data);
                                }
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
            // Only logs; the progress dialog opened above is not closed on this path.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "ERROR in CATEGORY WISE COMPANY RESPONSE LISTENER");
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);
    }

    /**
     * Runs a keyword search and collects the matching companies into the member lists.
     */
    private void callSearchData(String searchString) {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("key", searchString);
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "http://portal.example/api/v1/searchData", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        // Marked finished as soon as any response arrives, before parsing, so a
                        // server-side error also counts as finished.
                        searchDataFinish = true;
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            if (error.toUpperCase().equals("FALSE")) {
                                JSONArray data = response.getJSONObject("data").getJSONArray("data");
                                if (data.length() == 0) {
                                    searchDataFinish = true;
                                } else {
                                    manageCompanyResult(data);
                                }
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
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);
    }

    /**
     * Parses each company into a MemberModel and appends the same instance to both member lists.
     * Entries are appended without clearing, so repeated calls accumulate.
     */
    private void manageCompanyResult(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject item = data.getJSONObject(i);
                MemberModel model = new MemberModel();
                model.setId(item.getString("id"));
                model.setPic(item.getString("logo"));
                model.setUser_name(item.getString("owners"));
                model.setFirm_name(item.getString("company_name"));
                model.setCategory(item.getString("categories"));
                memberListModel.add(model);
                memberListModel_dummy.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set after the loop, so it is true even when every entry failed to parse.
        searchDataFinish = true;
    }


    // getter and setter here //

    public String getAdsCallNumber() {
        return adsCallNumber;
    }

    public void setAdsCallNumber(String adsCallNumber) {
        this.adsCallNumber = adsCallNumber;
    }

    public String getAdsEmailWedval() {
        return adsEmailWedval;
    }

    public void setAdsEmailWedval(String adsEmailWedval) {
        this.adsEmailWedval = adsEmailWedval;
    }


    public String getAds_user_id() {
        return ads_user_id;
    }

    public void setAds_user_id(String ads_user_id) {
        this.ads_user_id = ads_user_id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /**
     * Downloads an ad image on a worker thread, saves it under the ads folder and, back on the
     * main thread, paints it as the page background.
     */
    public class DownloadFullAdsImages extends AsyncTask<String, String, String> implements CONSTANT {

        @Override
        protected String doInBackground(String... strings) {
            String image_url = strings[0];
            // The download runs in doInBackground, off the main thread, where network access is
            // permitted.
            final Bitmap bmp = getBitmapFromURL(image_url);
            if (bmp != null) {
                saveImageBitmap(bmp, image_url, APP_ADS_PATH);
                // The in-memory bitmap is freed because onPostExecute reads the saved file back
                // from disk.
                bmp.recycle();
                deBug("DONE");
            }
            // Always "done", even when the download failed; onPostExecute then finds nothing on
            // disk and leaves the background unchanged.
            return "done";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("done")) {
                // Reads back the file saved under the path stored in imageURL by updateAdsView, so
                // imageURL must still hold that path when this runs.
                Bitmap bitmap = getImageFromPhone(getImageURL(), APP_ADS_PATH);
                if (bitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                    layoutAdvPage = findViewById(R.id.layoutAdvPage);
                    layoutAdvPage.setBackgroundDrawable(d);
                    // Forces a redraw with the new background.
                    layoutAdvPage.invalidate();
                }
            }
            super.onPostExecute(s);
        }

        /**
         * Returns null on any I/O failure. BitmapFactory.decodeStream also returns null when the
         * bytes are not a decodable image.
         */
        public Bitmap getBitmapFromURL(String src) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    // Disconnects after the try-with-resources has closed the input stream.
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }


        /**
         * Writes the bitmap to a folder under the external storage root and returns the file path.
         */
        public String saveImageBitmap(Bitmap bitmap, String image_path, String folder_path) {
            File mypath = null;
            try {
                String storagePath = Environment.getExternalStorageDirectory().toString();
                // folder_path is appended to the storage root as-is, with no separator added.
                File mFolder = new File(storagePath + folder_path);
                // the file is named after the last segment of the image path
                String[] segments = image_path.split("/");
                // Example: "ads/img/banner.png" is saved as "banner.png" in the ads folder;
                // getImageFromPhone must use the same name to find it.
                String fileName = segments[segments.length - 1];
                mFolder.mkdirs();
                mypath = new File(mFolder, fileName);
                // Any older file with the same name is removed before writing, so the newest
                // download wins.
                if (mypath.exists()) {
                    mypath.delete();
                }
                FileOutputStream fos = new FileOutputStream(mypath);
                // Always saved as JPEG at quality 90, whatever extension the file name carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mypath.toString();
        }
    }


}
