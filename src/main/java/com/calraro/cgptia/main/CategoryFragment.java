/*
 * Shows a grid of categories fetched from the server and opens a search limited to the tapped
 * category; two buttons open the event and QR-list screens. The three lists hold parallel data,
 * with index i of each describing the same category. They live in the fragment's fields, so when
 * the view is created again with the lists already filled, the grid is rebuilt from them without a
 * new request. Without a network connection the grid is hidden, a no-internet image is shown and
 * no request is made.
 */
package com.calraro.cgptia.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseFragment;
import com.calraro.cgptia.R;
import com.calraro.cgptia.adapter.CustomGrid;
import com.calraro.cgptia.fair.EventMainActivity;
import com.calraro.cgptia.fair.QRListActivity;
import com.calraro.cgptia.search.SearchResultActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {

    private View rootView;
    private CustomGrid adapter;
    private GridView grid;
    /**
     * Category ids, names and logos, filled in the same loop so their positions line up. The grid
     * adapter gets the names and logos, while clicks read the name and id at the tapped position.
     */
    private ArrayList<String> catIdArrayList = new ArrayList<String>();
    private ArrayList<String> catNameArrayList = new ArrayList<String>();
    private ArrayList<String> catImageArrayList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_fragment, container,
                false);
        rootView.findViewById(R.id.butReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mEvent = new Intent(getActivity(), EventMainActivity.class);
                startActivity(mEvent);
            }
        });
        rootView.findViewById(R.id.butCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QRListActivity.class));
            }
        });
        initControl();
        return rootView;
    }

    /**
     * Chooses between the offline image, a fresh request when no categories are held yet, and
     * rebuilding the adapter from data already held. The click listener is attached in every case.
     */
    private void initControl() {
        grid = (GridView) rootView.findViewById(R.id.grid);
        grid.setSelection(1);
        if (!isNetworkAvailable(getActivity())) {
            grid.setVisibility(View.GONE);
            rootView.findViewById(R.id.imgCatNoInternet).setVisibility(View.VISIBLE);
        } else {
            if (catIdArrayList.size() == 0) {
                callCategoryApi();
            } else {
                appendItem();
            }
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The network is checked again when an item is tapped, and the search screen
                 // opens only when online.
                 if (isNetworkAvailable(getActivity())) {
                     Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                     // Only the first newline in the name becomes a space, e.g. Fresh\nFruit
                     // becomes Fresh Fruit.
                     intent.putExtra("SEARCH_DATA", catNameArrayList.get(position).replaceFirst("\n", " "));
                     intent.putExtra("SEARCH_DATA_ID", catIdArrayList.get(position));
                     intent.putExtra("FROM_CATEGORY", "jordan");
                     startActivity(intent);
                } else {
                     preToast(getString(R.string.no_internet));
                }
            }
        });
    }

    /**
     * Posts with no parameters. The reply has to contain an error string, a message and a data
     * array even when it reports an error; otherwise the JSONException branch shows the try-again
     * message. An error with the message logout restarts the app from its first screen, and any
     * other message is shown as a toast.
     */
    private void callCategoryApi() {
        startDialog();
        RequestQueue mRequestQueue = CustomRequest.queue(getActivity());
        HashMap<String, String> mParam = new HashMap<>();
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/getCategories", mParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeDialog();
                        try {
                            String mError = response.getString("error");
                            String mMessage = response.getString("message");
                            JSONArray mDataObject = response.getJSONArray("data");
                            if (mError.toUpperCase().equals("FALSE")) {
                                callCategoryResponse(mDataObject);
                            } else {
                                if (mMessage.equals("logout")) {
                                    startAppFromIntial();
                                } else {
                                    preToast(mMessage);
                                }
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
                        // Transport errors close the dialog and ask the user to try again.
                        closeDialog();
                        preToast(getString(R.string.try_again));
                        Log.e("TAG", "ERROR in Event list RESPONSE LISTENER");
                    }
                });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(jsonRequest);
    }

    /**
     * Appends to the lists without clearing them. initControl makes the request only when the id
     * list is empty, so items are not doubled. The adapter is built only after every entry has
     * been read.
     */
    private void callCategoryResponse(JSONArray mDataObject) {
        try {
            for (int i = 0; i < mDataObject.length(); i++) {
                catIdArrayList.add(mDataObject.getJSONObject(i).getString("id"));
                catNameArrayList.add(mDataObject.getJSONObject(i).getString("category_name"));
                catImageArrayList.add(mDataObject.getJSONObject(i).getString("category_logo"));
            }
            appendItem();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new adapter on each call, reading the current name and logo lists.
     */
    private void appendItem() {
        adapter = new CustomGrid(getActivity(), catNameArrayList, catImageArrayList);
        grid.setAdapter(adapter);
    }
}
