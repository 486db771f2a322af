/*
 * Shows the user's notifications from a local database and refreshes them from a server. onCreate
 * first fills the list from the database, then posts the user id and the time of the last
 * successful fetch. Each event, photo and other entry in the reply becomes a NotificationModel;
 * all of them are stored, and the list is reloaded from the database. Tapping a row opens the
 * event, opens the event's gallery, or shows a small dialog, depending on the row's type.
 * arrayList holds the rows last loaded from the database, and clicks index into it.
 */
package com.calraro.cgptia.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.adapter.NotifyAdapter;
import com.calraro.cgptia.database.MyDBHandler;
import com.calraro.cgptia.event.ViewEventActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseAppCompactActivity {

    private ListView listNotify;
    /**
     * Replaced, not refilled, by each database load; clicks read rows from it by position.
     */
    private ArrayList<NotificationModel> arrayList =new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);
        // initView must run before loadDataFromDb, because updateListView sets the adapter on
        // listNotify.
        initView();
        setUpActionBar("Notification");
        // Cached rows show at once; callApi then fetches newer ones and reloads.
        loadDataFromDb();
        callApi();
    }

    private void initView() {
        listNotify=(ListView)findViewById(R.id.listNotify);
        listNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationModel notificationModel=arrayList.get(position);
                // Types are compared with constants from the base activity; a row whose type
                // matches none of them does nothing on tap.
                if (notificationModel.getNotify_type().equals(NOTIFY_TYPE_EVENT)){
                    Intent intent = new Intent(getApplicationContext(), ViewEventActivity.class);
                    // The row's sub id is sent as EVENT_ID.
                    intent.putExtra("EVENT_ID", notificationModel.getNotify_group_sub_id());
                    startActivity(intent);
                }else if (notificationModel.getNotify_type().equals(NOTIFY_TYPE_PHOTO)){
                    Intent intent = new Intent(getApplicationContext(), ViewEventActivity.class);
                    intent.putExtra("EVENT_ID", notificationModel.getNotify_group_sub_id());
                    intent.putExtra("open_gallery", "yes");
                    startActivity(intent);
                }else if (notificationModel.getNotify_type().equals(NOTIFY_TYPE_OTHER)){
                    callOtherDialog(notificationModel);
                }
            }
        });
    }

    /**
     * Shows a centred, cancellable dialog with the text part of an other-type row and, when one is
     * present, its image loaded by Glide.
     */
    private void callOtherDialog(NotificationModel notificationModel) {
        ViewHolder holder = new ViewHolder(R.layout.dialog_other);

        DialogPlus dialog = DialogPlus.newDialog(NotificationActivity.this)
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .create();
        ImageView imgUser=(ImageView)dialog.findViewById(R.id.profile_image);
        TextView txtName=(TextView)dialog.findViewById(R.id.txtName);
        // details are stored as "text:__:image"
        String[] details=notificationModel.getNotify_details().split(":__:");
        // split drops trailing empty strings, so Hello:__: with no image yields one part and loads
        // nothing, while Hello:__:pic.png yields the image at index 1.
        if (details.length >1){
            Glide.with(getApplicationContext()).load(details[1]).into(imgUser);
        }
            txtName.setText(details[0]);

            dialog.show();
    }

    /**
     * Reads the stored notifications through getNotificationCount and redraws the list; it runs at
     * start and after each successful fetch.
     */
    private void loadDataFromDb() {
        arrayList.clear();
        MyDBHandler db = new MyDBHandler(getApplicationContext(), null, null, 1);
        arrayList=db.getNotificationCount();
        db.close();
        updateListView();
    }

    private void updateListView() {
        // An empty result only shows a toast, leaving any adapter already set in place.
        if (arrayList.size()!=0) {
            NotifyAdapter adapter = new NotifyAdapter(getApplicationContext(), getParent(), arrayList);
            listNotify.setAdapter(adapter);
        }else {
            preToast("No Notification found.");
        }
    }

    /**
     * Asks the server for notifications newer than the stored fetch time, saves them and redraws;
     * a logout message restarts the app, and other error messages are toasted.
     */
    private void callApi() {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("user_id", getPref(PREF_USER_ID, ""));
        // Locale.US keeps the digits and the format fixed whatever the device locale.
        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The time of the last successful fetch is sent; before the first one, the current time is
        // used.
        map.put("date", getPref(PREF_NOTY_DATE, strDate));
        deBug(map.toString());
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.example/api/v1/getNotification", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    String errorLog = response.getString("error");
                    String message = response.getString("message");
                    ArrayList<NotificationModel> received = new ArrayList<>();
                    // Success is an error field reading false, in any letter case.
                    if (errorLog.toUpperCase().equals("FALSE")) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray events = data.getJSONArray("events");
                        JSONArray photos = data.getJSONArray("photos");
                        JSONArray others = data.getJSONArray("other");

                        for (int i = 0; i < events.length(); i++) {
                            NotificationModel notificationModel = new NotificationModel();
                            notificationModel.setNotify_type(NOTIFY_TYPE_EVENT);
                            // Event and other rows take user_id as group id, while photo rows take
                            // event_id.
                            notificationModel.setNotify_group_id(events.getJSONObject(i).getString("user_id"));
                            notificationModel.setNotify_group_sub_id(events.getJSONObject(i).getString("id"));
                            notificationModel.setNotify_details(events.getJSONObject(i).getString("text"));
                            notificationModel.setNotify_date_time(events.getJSONObject(i).getString("updated_at"));
                            // Every fetched row starts unread, stored as the string false.
                            notificationModel.setNotify_read("false");
                            received.add(notificationModel);
                        }
                        for (int i = 0; i < photos.length(); i++) {
                            NotificationModel notificationModel = new NotificationModel();
                            notificationModel.setNotify_type(NOTIFY_TYPE_PHOTO);
                            notificationModel.setNotify_group_id(photos.getJSONObject(i).getString("event_id"));
                            notificationModel.setNotify_group_sub_id(photos.getJSONObject(i).getString("id"));
                            notificationModel.setNotify_details(photos.getJSONObject(i).getString("text"));
                            notificationModel.setNotify_date_time(photos.getJSONObject(i).getString("updated_at"));
                            notificationModel.setNotify_read("false");
                            received.add(notificationModel);
                        }
                        for (int i = 0; i < others.length(); i++) {
                            NotificationModel notificationModel = new NotificationModel();
                            notificationModel.setNotify_type(NOTIFY_TYPE_OTHER);
                            notificationModel.setNotify_group_id(others.getJSONObject(i).getString("user_id"));
                            notificationModel.setNotify_group_sub_id(others.getJSONObject(i).getString("id"));
                            // Other rows pack text and image into one field with the same
                            // separator that callOtherDialog splits on.
                            notificationModel.setNotify_details(others.getJSONObject(i).getString("text")+":__:"+others.getJSONObject(i).getString("image"));
                            notificationModel.setNotify_date_time(others.getJSONObject(i).getString("updated_at"));
                            notificationModel.setNotify_read("false");
                            received.add(notificationModel);
                        }
                        // The fetch time is saved only after all three arrays have parsed, so a
                        // parse failure keeps the old time and the same range is requested next
                        // time.
                        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                        updatePref(PREF_NOTY_DATE, strDate);
                        // Nothing is written when the reply holds no rows, but the list is still
                        // reloaded.
                        if (received.size()!=0) {
                            MyDBHandler db = new MyDBHandler(getApplicationContext(), null, null, 1);
                            db.insertNotificationData(received);
                            db.close();
                        }
                        loadDataFromDb();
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
                // Failures leave the stored fetch time unchanged.
                closeDialog();
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in Product Detail RESPONSE LISTENER");
            }
        });
        queue.add(request);
    }
}
