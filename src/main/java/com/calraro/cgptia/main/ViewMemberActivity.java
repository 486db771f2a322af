/*
 * Lists the member companies of one zone, fetched page by page from a server, with a live search
 * over the loaded rows and a tap that opens a company's profile. onCreate reads the zone from the
 * launching intent and requests page 1. Each response appends rows, advances PAGE while the server
 * reports more pages, and rebuilds the adapter. Scroll callbacks record the visible range; when
 * scrolling stops at the bottom and more pages remain, the next page is requested, and isLoading
 * blocks repeat requests. memberListModel_dummy keeps every loaded member, while memberListModel
 * holds the rows currently shown, which the click handler and the search filter read.
 */
package com.calraro.cgptia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.adapter.MemberAdapter;
import com.calraro.cgptia.model.MemberModel;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.notification.NotificationActivity;
import com.calraro.cgptia.profile.ViewProfileActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener itself so that the list's scroll callbacks drive the paging.
 */
public class ViewMemberActivity extends BaseAppCompactActivity implements AbsListView.OnScrollListener {

    private TextView txtTotalCount;
    private ListView listMember;
    private View footerView;
    private MemberAdapter memberAdapter;
    private Bundle bundle;
    /**
     * Last values reported by onScroll and onScrollStateChanged; isScrollCompleted combines them
     * to tell when the list is idle with its bottom row in view.
     */
    private int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount, currentScrollState;
    private ImageView imgNoInternet;
    /**
     * Rows currently shown, indexed by position in the click handler; filter clears and refills
     * it.
     */
    private ArrayList<MemberModel> memberListModel = new ArrayList<>();
    /**
     * Every member loaded so far, in load order, holding the same objects as memberListModel;
     * filter rebuilds the shown list from it.
     */
    private ArrayList<MemberModel> memberListModel_dummy = new ArrayList<>();

    /**
     * True while a follow-up page request is in flight, so further scroll stops do not queue
     * duplicates; both the success and the error path reset it.
     */
    private boolean isLoading = false;
    /**
     * Set from the last page response: true when current_page differs from last_page.
     */
    private boolean is_more = false;
    /**
     * Next page number to request; it starts at 1, the only page that shows the blocking dialog,
     * and it increments only when more pages remain.
     */
    private int PAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_member_activity);
        setUpActionBar("Members");
        initControl();
        // The launching intent must carry extras with a ZONE string, which is read here and again
        // for every later page.
        bundle = getIntent().getExtras();
        if (isNetworkAvailable(getApplicationContext())) {
            // The footer shows a loading row under the list until the first response removes it.
            listMember.addFooterView(footerView);
            callMemberApi(bundle.getString("ZONE"));
        } else {
            listMember.setVisibility(View.GONE);
            imgNoInternet.setVisibility(View.VISIBLE);
        }
    }

    private void initControl() {
        txtTotalCount = (TextView) findViewById(R.id.txtTotalCount);
        listMember = (ListView) findViewById(R.id.listMember);
        imgNoInternet = (ImageView) findViewById(R.id.imgNoInternet);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so that it can be attached to and removed from the list as
        // each page load starts and ends.
        footerView = inflater.inflate(R.layout.load_more_layout, null, false);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of the shown list belong to the footer; with 10
                // rows loaded the footer sits at position 10 and is ignored.
                if (position >= memberListModel.size()) {
                    return;
                }
                if (!isNetworkAvailable(getApplicationContext())) {
                    preToast(getString(R.string.no_internet));
                    return;
                }
                // The member's id is sent as company_id to fetch the full profile.
                callUserAPI(memberListModel.get(position).getId());
            }
        });
        listMember.setOnScrollListener(this);
    }

    /**
     * Fetches one company's details by id and opens ViewProfileActivity with the parsed UserModel
     * as the UserData extra; a logout message sends the user back to the app's start, and any
     * other error message is toasted.
     */
    private void callUserAPI(final String id) {
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("company_id", id);
        CustomRequest userInfoRequest = new CustomRequest(Request.Method.POST, "http://api.example/api/v1/getCompany", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    String errorLog = response.getString("error");
                    String message = response.getString("message");
                    UserModel model;
                    // The server flags success with an error field reading false, compared without
                    // regard to case.
                    if (errorLog.toUpperCase().equals("FALSE")) {
                        // dumpModel, inherited from the base activity, turns the data object into
                        // the UserModel that is passed on.
                        model = dumpModel(response.getJSONObject("data"));
                        Intent intent = new Intent(getApplicationContext(), ViewProfileActivity.class);
                        intent.putExtra("UserData", model);
                        startActivity(intent);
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
                // Network failures here are only logged; no toast or dialog change follows.
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");

            }
        });
        // One attempt with a 60-second timeout and zero retries, so a slow server is not sent the
        // same request again.
        userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(userInfoRequest);
    }

    /**
     * Requests page PAGE of the zone's members; the response decides whether more pages follow and
     * hands the rows to manageMemberResponse.
     */
    private void callMemberApi(final String zone) {
        // Only the first page blocks the screen with a dialog; later pages show the footer row
        // instead.
        if (PAGE == 1) {
            startDialog();
        }
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("page", String.valueOf(PAGE));
        CustomRequest userInfoRequest = new CustomRequest(Request.Method.POST, "http://api.example/api/v1/getCompaniesByZone", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PAGE == 1) {
                    closeDialog();
                }
                // The footer is removed on every response, so a later scroll stop can add it back
                // for the next page.
                listMember.removeFooterView(footerView);
                isLoading = false;
                try {
                    String errorLog = response.getString("error");
                    String message = response.getString("message");
                    if (errorLog.toUpperCase().equals("FALSE")) {
                        JSONObject data = response.getJSONObject("data");
                        // An empty data array closes the screen, whichever page it came from.
                        if (data.getJSONArray("data").length() == 0) {
                            preToast("No Member found.");
                            finish();
                        } else {
                            // Page numbers are compared as strings: current_page 2 with last_page
                            // 5 sets is_more and moves PAGE to 3, while 5 with 5 stops paging.
                            if (data.getString("current_page").equals(data.getString("last_page"))) {
                                is_more = false;
                            } else {
                                is_more = true;
                                PAGE++;
                            }
                            manageMemberResponse(data.getJSONArray("data"));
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
                // Clears the loading state so the next scroll stop at the bottom can retry the
                // same page, since PAGE was not advanced.
                closeDialog();
                listMember.removeFooterView(footerView);
                isLoading = false;
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in Update partner detail NO RESPONSE LISTENER");
            }
        });
        userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(userInfoRequest);

    }

    /**
     * Turns one page of JSON rows into MemberModel objects, adds each to both lists, rebuilds the
     * adapter and keeps the first new row in view.
     */
    private void manageMemberResponse(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                MemberModel model = new MemberModel();
                model.setId(jsonObject.getString("id"));
                model.setPic(jsonObject.getString("logo"));
                model.setUser_name(jsonObject.getString("owners"));
                model.setFirm_name(jsonObject.getString("company_name"));
                model.setCategory(jsonObject.getString("categories"));
                // The same object goes into both lists, so the shown list and the full list share
                // instances.
                memberListModel.add(model);
                memberListModel_dummy.add(model);

            }
            // A new adapter is set on every page, which resets the scroll position; the selection
            // below restores it.
            appendAddItem(memberListModel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the first row of this page: with 20 rows before and 10 new, size
                    // is 30 and position 20 is selected.
                    listMember.setSelection(memberListModel.size() - data.length());
                }
            });
        } catch (JSONException e) {
            // A malformed row stops the loop; rows parsed before it stay in both lists, but the
            // adapter is not rebuilt.
            e.printStackTrace();
        }
        txtTotalCount.setVisibility(View.VISIBLE);
        // The count reflects the shown list and uses the singular wording only for exactly one
        // row.
        if (memberListModel.size() == 1) {
            txtTotalCount.setText("Total: 1 member");
        } else {
            txtTotalCount.setText("Total: " + memberListModel.size() + " members");
        }
    }

    /**
     * Only records the current window; paging is decided when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    private void isScrollCompleted() {
        // Passes once the list is idle, no page is loading, at least one row is visible and the
        // last visible position reaches the total, which counts the footer too.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && !isLoading
                && currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount) {
            // When is_more is false the last page has arrived, so reaching the bottom does
            // nothing.
            if (is_more) {
                listMember.addFooterView(footerView);
                isLoading = true;
                callMemberApi(bundle.getString("ZONE"));
            }
        }
    }

    private void appendAddItem(ArrayList<MemberModel> arrayModel) {
        // Each call builds a fresh adapter over the given list rather than notifying the old one.
        memberAdapter = new MemberAdapter(this, arrayModel);
        listMember.setAdapter(memberAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_bar, menu);
        final MenuItem search_item = menu.findItem(R.id.mi_search);
        MenuItem notification_item = menu.findItem(R.id.menu_notification);
        // The notification action is hidden on this screen, leaving only search.
        notification_item.setVisible(false);
        SearchView searchView = (SearchView) search_item.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search Brand, Owner");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MenuItemCompat.collapseActionView(search_item);
                filter(String.valueOf(query));
                // Returning false leaves SearchView's default handling in place after the filter
                // runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so clearing the box restores the full list.
                filter(String.valueOf(newText));
                return false;
            }
        });
        return true;
    }

    /**
     * Rebuilds the shown list from every loaded member, keeping those whose firm name or owner
     * name contains the query, ignoring case; an empty query shows everything.
     */
    private void filter(String newText) {
        String text = newText.toLowerCase();
        memberListModel.clear();
        if (text.length() == 0) {
            memberListModel.addAll(memberListModel_dummy);
            // The adapter gets the full list here, but memberListModel now holds the same rows in
            // the same order, so positions in the click handler still match.
            appendAddItem(memberListModel_dummy);
            txtTotalCount.setText("Total: " + memberListModel.size() + " members");
        } else {
            for (int i = 0; i < memberListModel_dummy.size(); i++) {
                // Substring match: the query til keeps a firm named Stone Tiles, and also any
                // owner whose name contains til.
                if (memberListModel_dummy.get(i).getFirm_name().toLowerCase().contains(text) || memberListModel_dummy.get(i).getUser_name().toLowerCase().contains(text)) {
                    memberListModel.add(memberListModel_dummy.get(i));
                }
            }
            txtTotalCount.setText("Total: " + memberListModel.size() + " members");
            appendAddItem(memberListModel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notification) {
            Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.mi_search) {
            // Tapping the search action resets the shown list to every loaded member.
            memberListModel.clear();
            memberListModel.addAll(memberListModel_dummy);
            appendAddItem(memberListModel_dummy);
        }
        return super.onOptionsItemSelected(item);
    }
}
