/*
 * Shows titles and phone numbers fetched by a POST to the importantNumbers endpoint for the stored
 * user id, and dials whichever entry is tapped. onCreate binds the views first, then either
 * requests fresh data when online or, offline, renders the JSON array cached under "PREF_IMP_NO".
 * With no cache it shows the no-internet image instead. A non-empty response is cached and handed
 * to manageImpNoData, which fills the two lists that the adapter and the click listener read by
 * position.
 */
package com.calraro.cgptia.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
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
import com.calraro.cgptia.adapter.ImpNoAdapter;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpNoActivity extends BaseAppCompactActivity {

	private ListView listImpNo;
	/**
	 * Parallel to ImpNoListNumber: index i in both lists describes the same row.
	 */
	private ArrayList<String> ImpNoList = new ArrayList<>();
	private ArrayList<String> ImpNoListNumber = new ArrayList<>();

	private ImageView imgNoInternet;
	private TextView txtNoData;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imp_no_activity);
		setUpActionBar("Important Numbers");
		// Must run before the branches below, since they all touch the bound views.
		initControl();

		//Check for networkAvailable
		if (isNetworkAvailable(getApplicationContext())) {
			callImpNoApi();
		} else {
			// An empty string means nothing has been cached yet.
			if (getPref("PREF_IMP_NO", "").equals("")) {
				listImpNo.setVisibility(View.GONE);
				imgNoInternet.setVisibility(View.VISIBLE);
			} else {
				try {
					// If the cached text fails to parse, the exception is only logged and the list
					// stays without an adapter.
					manageImpNoData(new JSONArray(getPref("PREF_IMP_NO", "")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


	}

	private void callImpNoApi() {
		//Start dialog and call api
		startDialog();
		RequestQueue queue = CustomRequest.queue(getApplicationContext());
		Map<String, String> child_object_params = new HashMap<>();
		//{"user_id":"1"}
		child_object_params.put("user_id", getPref(PREF_USER_ID, ""));

		deBug(child_object_params.toString());

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/importantNumbers", child_object_params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseObject) {

				try {
					deBug(responseObject.toString());
					JSONArray data = responseObject.getJSONArray("data");
					// Check if there is data
					if (data.length() != 0) {
						//Save imp no to pref and send data to adapter
						updatePref("PREF_IMP_NO", data.toString());
						manageImpNoData(data);
					} else {
						// An empty data array shows the no-internet image with a not-found
						// message, then closes the activity.
						listImpNo.setVisibility(View.GONE);
						imgNoInternet.setVisibility(View.VISIBLE);
						txtNoData.setText("Important numbers not found");
						finish();
					}


				} catch (JSONException e) {
					// The success path closes the dialog inside manageImpNoData, so a parse
					// failure must close it here.
					closeDialog();
					preToast(getString(R.string.try_again));
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeDialog();
				Log.e("TAG", "ERROR in IMP NO LIST RESPONSE LISTENER");

			}
		});

		// A 60-second timeout with zero retries means one attempt only.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);

	}

	/**
	 * This method is used to manage response
	 */
	private void manageImpNoData(JSONArray data) {

		//Clear all pervious list
		ImpNoList.clear();
		ImpNoListNumber.clear();

		//loop that store data in arraylist
		for (int i = 0; i <data.length() ; i++) {

			try {

				JSONObject jsonObject = data.getJSONObject(i);
				// optString gives an empty string for a missing key, so both lists still grow
				// together and stay aligned.
				ImpNoList.add(jsonObject.optString("title"));
				ImpNoListNumber.add(jsonObject.optString("number"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Closes the dialog started in callImpNoApi, and is also reached on the offline cache
		// path.
		closeDialog();

		//set list to adapter
		listImpNo.setAdapter(new ImpNoAdapter(getApplicationContext(), ImpNoList, ImpNoListNumber));
	}

	private void initControl() {

		listImpNo = (ListView) findViewById(R.id.listImpNo);
		imgNoInternet = (ImageView) findViewById(R.id.imgNoInternet);
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		listImpNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				//When click on list direct call to the particular number
				callNumber(ImpNoListNumber.get(i));
			}
		});
	}
}
