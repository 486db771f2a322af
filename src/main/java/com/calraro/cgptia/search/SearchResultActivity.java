/*
 * Shows a list of companies fetched from a remote API, either as the results of a keyword search
 * or as the members of one category, depending on the extras the screen was opened with. Each
 * successful response is parsed into models that go into two lists: a full copy of everything
 * loaded, and the list currently displayed, which a search field in the action bar narrows by
 * company or owner name. Category results are paged: when the list comes to rest at its end and
 * the server has reported more pages, the next page is requested, with a footer shown until the
 * reply or error arrives. Tapping a row fetches that company's details and opens a profile screen
 * with them. Every request is a POST with a 60-second timeout and no retries, and a "logout"
 * message from the server restarts the app from its start.
 */
package com.calraro.cgptia.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.adapter.MemberAdapter;
import com.calraro.cgptia.model.MemberModel;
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
 * Acts as its own scroll listener so it can tell when the user has reached the bottom of the list
 * and start loading the next page.
 */
public class SearchResultActivity extends BaseAppCompactActivity implements AbsListView.OnScrollListener {

    /**
     * Rebuilt on every change to the list, so it always wraps the list that appendAddItem was last
     * given.
     */
    private MemberAdapter memberAdapter;
    /**
     * Rows currently displayed; click positions index into this list, so after filtering a
     * position refers to the filtered row, not the row it had before.
     */
    private ArrayList<MemberModel> memberListModel = new ArrayList<>();
    /**
     * Every company loaded so far, never narrowed by the filter; it is the source that filter
     * searches and restores from.
     */
    private ArrayList<MemberModel> memberListModel_dummy = new ArrayList<>();
    private ListView listResult;
    private TextView txtTotalCount;
    /**
     * True from the moment a next-page request is sent until its response or error handler runs,
     * so further scrolling cannot send a second request for the same page.
     */
    private boolean isLoading = false;
    private View footerView;
    /**
     * Set only by the category response, so for a keyword search it stays false and scrolling
     * never requests more.
     */
    private boolean is_more = false;
    /**
     * Page number sent with the next category request; it starts at 1 and advances only when the
     * server's current page differs from its last page.
     */
    private int PAGE = 1;

    /**
     * Extras from the launching intent: SEARCH_DATA holds the title and search key, SEARCH_DATA_ID
     * the category id, and the presence of FROM_CATEGORY selects category mode.
     */
    private Bundle bundle;

    //    Pagination
    private int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount, currentScrollState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);
        bundle = getIntent().getExtras();
        // The title comes from the search text or category name passed in, when any extras were
        // sent.
        if (bundle!=null){
            setUpActionBar(bundle.getString("SEARCH_DATA"));
        }
        listResult = (ListView) findViewById(R.id.listResult);
        txtTotalCount = (TextView) findViewById(R.id.txtTotalCount);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and reused, added and removed around each next-page load.
        footerView = inflater.inflate(R.layout.load_more_layout, null, false);

        listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on rows past the end of the data, such as the loading footer, are
                // ignored.
                if (position >= memberListModel.size()) {
                    return;
                }
                if (!isNetworkAvailable(getApplicationContext())) {
                    preToast(getString(R.string.no_internet));
                } else {
                    callCompanyProfileAPI(memberListModel.get(position).getId());
                }
            }
        });
        listResult.setOnScrollListener(this);
        // Without a connection the screen closes right away, since it has nothing to show until a
        // request succeeds.
        if (isNetworkAvailable(getApplicationContext())) {
            // FROM_CATEGORY only needs to be present; its value is never read.
            if (bundle.containsKey("FROM_CATEGORY"))
                callCategoryWiseMemberAPI();
            else
                callSearchApi();
        } else {
            preToast(getString(R.string.no_internet));
            finish();
        }
    }


    /**
     * Fetches one company's full record by id and, on success, opens the profile screen with it
     * converted by dumpModel under the UserData extra.
     */
    private void callCompanyProfileAPI(final String company_id) {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("company_id", company_id);
        deBug(params.toString());
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/getCompany", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            // The server reports success as the string "false" in the error field;
                            // comparing in upper case accepts any casing.
                            if (error.toUpperCase().equals("FALSE")) {
                                JSONObject object = response.getJSONObject("data");
                                Intent intent = new Intent(getApplicationContext(), ViewProfileActivity.class);
                                intent.putExtra("UserData", dumpModel(object));
                                startActivity(intent);
                            } else {
                                // On a failure other than logout, the toast shows the server's
                                // message and this screen stays open.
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
                Log.e("TAG", "ERROR in CATEGORY WISE COMPANY RESPONSE LISTENER");
            }
        });
        int socketTimeout = 60000;
        // A retry count of zero means a failed or timed-out request reaches the error listener
        // after a single attempt.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(retryPolicy);
        queue.add(jsObjRequest);
    }

    /**
     * Requests one page of companies in the chosen category; only the first page shows the
     * blocking dialog, while later pages rely on the list footer added by isScrollCompleted.
     */
    private void callCategoryWiseMemberAPI() {
        if (PAGE == 1)
            startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("category_id", bundle.getString("SEARCH_DATA_ID"));
        params.put("page", String.valueOf(PAGE));
        deBug(params.toString());
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/getCompaniesByCategory", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (PAGE == 1) {
                            closeDialog();
                        }
                        // Removing the footer and clearing isLoading before parsing lets a later
                        // scroll trigger the next page even if this reply reports a failure.
                        listResult.removeFooterView(footerView);
                        isLoading = false;
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            if (error.toUpperCase().equals("FALSE")) {
                                JSONObject object = response.getJSONObject("data");
                                JSONArray jsonArray = object.getJSONArray("data");
                                // An empty page closes the screen, whichever page number was asked
                                // for.
                                if (jsonArray.length() == 0) {
                                    preToast("No Company found");
                                    finish();
                                } else {
                                    // The pages are compared as strings from the JSON; for example
                                    // current_page "1" and last_page "3" set is_more and move PAGE
                                    // to 2, while "3" and "3" end paging.
                                    if (object.getString("current_page").equals(object.getString("last_page"))) {
                                        is_more = false;
                                    } else {
                                        is_more = true;
                                        PAGE++;
                                    }
                                    manageCompanyResult(jsonArray);
                                }
                            } else {
                                if (message.equals("logout"))
                                    startAppFromIntial();
                                else {
                                    preToast(message);
                                    // Unlike the profile call, a failed category request closes
                                    // the screen after showing the message.
                                    finish();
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
                // PAGE is advanced only on success, so after an error the same page is requested
                // again the next time the list comes to rest at its end.
                listResult.removeFooterView(footerView);
                isLoading = false;
                preToast(getString(R.string.try_again));
                Log.e("TAG", "ERROR in CATEGORY WISE COMPANY RESPONSE LISTENER");
            }
        });
        int socketTimeout = 60000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(retryPolicy);
        queue.add(jsObjRequest);
    }


    /**
     * Runs a single keyword search with SEARCH_DATA as the key; no page is sent and is_more is
     * left untouched, so all results arrive in one batch.
     */
    private void callSearchApi() {
        startDialog();
        RequestQueue queue = CustomRequest.queue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", bundle.getString("SEARCH_DATA"));
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/searchData", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String error = response.getString("error");
                            String message = response.getString("message");
                            if (error.toUpperCase().equals("FALSE")) {
                                // The results sit in a data array nested inside the data object.
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("data");
                                if (jsonArray.length() == 0) {
                                    preToast("No data found");
                                    finish();
                                } else
                                    manageCompanyResult(jsonArray);
                            } else {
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
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });
        int socketTimeout = 60000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(retryPolicy);
        queue.add(jsObjRequest);
    }

    /**
     * Converts each JSON item into a MemberModel and appends it to both the displayed list and the
     * full copy; an item missing any of the five fields throws before it is added and is skipped,
     * while the rest are still loaded.
     */
    private void manageCompanyResult(final JSONArray jsondataArray) {

        for (int i = 0; i < jsondataArray.length(); i++) {
            try {
                JSONObject object = jsondataArray.getJSONObject(i);
                MemberModel model = new MemberModel();
                model.setId(object.getString("id"));
                model.setPic(object.getString("logo"));
                model.setUser_name(object.getString("owners"));
                model.setFirm_name(object.getString("company_name"));
                model.setCategory(object.getString("categories"));

                memberListModel.add(model);
                memberListModel_dummy.add(model);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter is replaced rather than notified, so the selection below moves the list to
        // the first row of the new batch: with 20 rows before and 10 new, size 30 minus 10 selects
        // row 20.
        appendAddItem(memberListModel);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listResult.setSelection(memberListModel.size() - jsondataArray.length());
            }
        });

        txtTotalCount.setVisibility(View.VISIBLE);
        // One company gets the singular wording; any other count, including those after later
        // pages, uses the plural.
        if (memberListModel.size() == 1)
            txtTotalCount.setText("Total: 1 company");
        else
            txtTotalCount.setText("Total: " + memberListModel.size() + " companies");
    }

    /**
     * Binds a new adapter over the given list; callers pass either the displayed list or the full
     * copy.
     */
    private void appendAddItem(ArrayList<MemberModel> data) {
        memberAdapter = new MemberAdapter(this, data);
        listResult.setAdapter(memberAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_bar, menu);

        final MenuItem searchItem = menu.findItem(R.id.mi_search);
        // The notification item is hidden on this screen, though onOptionsItemSelected still
        // handles it.
        menu.findItem(R.id.menu_notification).setVisible(false);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // MAX_VALUE lets the expanded field take the whole width of the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search Brand, Owner");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting collapses the search field and then applies the query once more.
                MenuItemCompat.collapseActionView(searchItem);
                filter(String.valueOf(query));
                // Returning false leaves the SearchView's own handling of the event in place.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String query) {
                filter(String.valueOf(query));
                return false;
            }
        });
        return true;
    }

    /**
     * Narrows the displayed list to companies whose firm or owner name contains the text, ignoring
     * case; for example "tex" matches a firm named "Textiles Co". Empty text restores every loaded
     * company.
     */
    private void filter(String text) {
        String charText = text.toLowerCase();
        // The displayed list is emptied first and rebuilt from the full copy, which filter never
        // changes.
        memberListModel.clear();
        if (charText.length() == 0) {
            memberListModel.addAll(memberListModel_dummy);
            // Here the adapter is bound to the full copy itself, while memberListModel holds the
            // same items for click lookups.
            appendAddItem(memberListModel_dummy);
            if (memberListModel.size() == 1)
                txtTotalCount.setText("Total: 1 company");
            else
                txtTotalCount.setText("Total: " + memberListModel.size() + " companies");
        } else {
            for (int i = 0; i < memberListModel_dummy.size(); i++) {
                if (memberListModel_dummy.get(i).getFirm_name().toLowerCase().contains(charText)
                        || memberListModel_dummy.get(i).getUser_name().toLowerCase().contains(charText)) {
                    memberListModel.add(memberListModel_dummy.get(i));
                }
            }
            // With no match the count reads "No company found" and an empty list is still bound,
            // so the old rows disappear.
            if (memberListModel.size() == 0)
                txtTotalCount.setText("No company found");
            else if (memberListModel.size() == 1)
                txtTotalCount.setText("Total: 1 company");
            else
                txtTotalCount.setText("Total: " + memberListModel.size() + " companies");
            appendAddItem(memberListModel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notification) {
            startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
        } else if (item.getItemId() == R.id.mi_search) {
            memberListModel.clear();
            memberListModel.addAll(memberListModel_dummy);
            appendAddItem(memberListModel_dummy);
        }
        return super.onOptionsItemSelected(item);
    }

    //    Pagination
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only stores the latest position; the decision to load more is made when the scroll state
        // changes.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.currentTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checking here rather than in onScroll means a load is considered only on a change of
        // scroll state, not on every scrolled pixel.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    private void isScrollCompleted() {
        // A request starts only once the scroll has come to rest at the end of the list.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE
                && currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount) {
            // Both flags guard the request: isLoading blocks a duplicate while one is pending, and
            // is_more is false after the last page or for a keyword search.
            if (!isLoading && is_more) {
                // The footer goes on before the request so the user sees loading at the bottom;
                // the category handlers remove it on success and on error.
                listResult.addFooterView(footerView);
                isLoading = true;
                // The same extra that chose the first request chooses the follow-up one.
                if (bundle.containsKey("FROM_CATEGORY"))
                    callCategoryWiseMemberAPI();
                else
                    callSearchApi();
            }
        }
    }
}
