package com.calraro.cgptia.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseFragment;
import com.calraro.cgptia.R;
import com.calraro.cgptia.adapter.EventAdapter;
import com.calraro.cgptia.event.ViewEventActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the event list with other-status events first, then current, upcoming and past. The last
 * events array is cached under PREF_EVENTS so the list still shows offline.
 */
public class EventFragment extends BaseFragment {

	private View v;
	private ListView eventList;
	private ImageView imgNoInternet;

	private EventAdapter eventAdapter;

	// Event lists
	private ArrayList<String> eventID_list = new ArrayList<>();
	/**
	 * These three lists feed the adapter and stay index-aligned. The click handler reads
	 * eventID_list by row position, so the adapter rows must follow the same order.
	 */
	private ArrayList<String> eventName_list = new ArrayList<>();
	private ArrayList<String> eventDate_list = new ArrayList<>();

	// Current events
	private ArrayList<String> currentEventID_list = new ArrayList<>();
	private ArrayList<String> currentEventName_list = new ArrayList<>();
	private ArrayList<String> currentEventDate_list = new ArrayList<>();

	// Upcoming events
	private ArrayList<String> upcomingEventID_list = new ArrayList<>();
	private ArrayList<String> upcomingEventName_list = new ArrayList<>();
	private ArrayList<String> upcomingEventDate_list = new ArrayList<>();

	// Past events
	private ArrayList<String> pastEventID_list = new ArrayList<>();
	private ArrayList<String> pastEventName_list = new ArrayList<>();
	private ArrayList<String> pastEventDate_list = new ArrayList<>();
	private TextView txtNoEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.event_fragment, container, false);
		initControl();
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs the refresh only when the page is both visible and already resumed. Before it is
		// resumed, the normal onResume call does the refresh instead.
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Pages that are not visible skip the reload and the API call.
		if (getUserVisibleHint()) {
			// Looks the views up again in v, the view inflated in onCreateView, and resets the
			// click listener.
			initControl();

			if (isNetworkAvailable(getActivity())) {
				callEventAPI();
			} else {
				// If no Internet and activity has no data then show No Internet
				// page
				if (getPref(PREF_EVENTS, "").equals("")) {
					// An empty cache means no events were ever saved, so the no-Internet image
					// replaces the list.
					eventList.setVisibility(View.GONE);
					imgNoInternet.setVisibility(View.VISIBLE);
				} else {
					// Else display cached data
					try {
						manageEventResponse(new JSONArray(getPref(PREF_EVENTS, "")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Call this method to initialize control
	 */
	private void initControl() {
		//get controller
		eventList = v.findViewById(R.id.eventList);
		txtNoEvent = v.findViewById(R.id.txtNoEvent);
		imgNoInternet = v.findViewById(R.id.imgNoInternet);

		//Set listener
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ViewEventActivity.class);
				intent.putExtra("EVENT_ID", eventID_list.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * This method is used to call event api
	 */
	private void callEventAPI() {
		// Start dialog and call event list api
		startDialog();

		RequestQueue queue = CustomRequest.queue(getActivity());
		// The "date" parameter is the last stored max_date, or "0" before any response has been
		// saved.
		Map<String, String> child_object_params = new HashMap<String, String>();
		//Input {"date":0}
		child_object_params.put("date", getPref(PREF_LAST_EVENT_DATE, "0"));

		deBug(child_object_params.toString());

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.example/api/v1/getAllEvents", child_object_params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseObject) {

				closeDialog();
				try {

					// getString and getJSONObject throw if "error", "message" or "data" is
					// missing, which leads to the try-again toast. "error" is matched without
					// regard to case.
					String error = responseObject.getString("error");
					String error_msg = responseObject.getString("message");

					JSONObject data = responseObject.getJSONObject("data");

					// Check if success
					if (error.toUpperCase().equals("FALSE")) {

						// If there is no new event then manage old event data
						if (data.getJSONArray("events").length() == 0) {

							//Call event manage with old response
							manageEventResponse(new JSONArray(getPref(PREF_EVENTS, "[]")));

							// Reached only if the cached array parsed. Nothing cached reads as an
							// empty array, which shows the no-events text.
							updatePref(PREF_LAST_EVENT_DATE, data.getString("max_date"));

						} else {

							//Save event array on pref and call event manage
							updatePref(PREF_EVENTS, String.valueOf(data.getJSONArray("events")));
							// The cache and date are written before rendering, so an offline
							// resume shows this same array.
							updatePref(PREF_LAST_EVENT_DATE, data.getString("max_date"));
							manageEventResponse(data.getJSONArray("events"));

						}

						// Call start app from initial for authentication
					} else if (error_msg.equals("logout")) {
						startAppFromIntial();
						// Show error
					} else {
						preToast(error_msg);
					}

					// Catch for getting data fields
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
				Log.e("TAG", "ERROR in Event list RESPONSE LISTENER");

			}
		});
		// 60 s timeout, zero retries and backoff multiplier 1.0, so the POST is sent only once.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	/**
	 * This method is used to manage event response
	 */
	private void manageEventResponse(JSONArray data) {

		// Clear event data
		clearListData();

		// Check if events are not available then hide eventList and show
		// no event TextView else show event list
		imgNoInternet.setVisibility(View.GONE);
		if (data.length() == 0) {
			eventList.setVisibility(View.GONE);
			txtNoEvent.setVisibility(View.VISIBLE);
		} else {
			eventList.setVisibility(View.VISIBLE);
			txtNoEvent.setVisibility(View.GONE);

			//Parse event response
			for (int i = 0; i < data.length(); i++) {
				try {
					// An entry that throws while being read is skipped. Parsing goes on with the
					// next entry.
					JSONObject jsonObject = data.getJSONObject(i);

					// The status is lowercased with Locale.US so the match does not depend on the
					// device locale.
					if (jsonObject.getString("status").toLowerCase(Locale.US).equals("current")) {
						// Current event
						currentEventID_list.add(jsonObject.getString("id"));
						// The status is appended after the ":_:_:" separator, so each name string
						// carries both values. Dates stay in their own list.
						currentEventName_list.add(jsonObject.getString("name") + ":_:_:" + jsonObject.getString("status"));
						currentEventDate_list.add(jsonObject.getString("event_date"));
					} else if (jsonObject.getString("status").toLowerCase(Locale.US).equals("upcoming")) {
						// Upcoming event
						upcomingEventID_list.add(jsonObject.getString("id"));
						upcomingEventName_list.add(jsonObject.getString("name") + ":_:_:" + jsonObject.getString("status"));
						upcomingEventDate_list.add(jsonObject.getString("event_date"));
					} else if (jsonObject.getString("status").toLowerCase(Locale.US).equals("past")) {
						// Past event
						pastEventID_list.add(jsonObject.getString("id"));
						pastEventName_list.add(jsonObject.getString("name") + ":_:_:" + jsonObject.getString("status"));
						pastEventDate_list.add(jsonObject.getString("event_date"));
					} else {
						// Event with any other status
						eventID_list.add(jsonObject.getString("id"));
						eventName_list.add(jsonObject.getString("name") + ":_:_:" + jsonObject.getString("status"));
						eventDate_list.add(jsonObject.getString("event_date"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// If there is any current event add it to the top
			if (currentEventID_list.size() != 0) {
				// These are appended after any other-status events, which went straight into
				// eventID_list during parsing.
				eventID_list.addAll(currentEventID_list);
				eventName_list.addAll(currentEventName_list);
				eventDate_list.addAll(currentEventDate_list);
			}

			// If there is any upcoming event add it after current event
			if (upcomingEventID_list.size() != 0) {
				eventID_list.addAll(upcomingEventID_list);
				eventName_list.addAll(upcomingEventName_list);
				eventDate_list.addAll(upcomingEventDate_list);
			}

			// If there is any past event add it to the bottom
			if (pastEventID_list.size() != 0) {
				eventID_list.addAll(pastEventID_list);
				eventName_list.addAll(pastEventName_list);
				eventDate_list.addAll(pastEventDate_list);
			}

			//set to adapter
			eventAdapter = new EventAdapter(getActivity(), eventName_list, eventDate_list);
			eventList.setAdapter(eventAdapter);
		}
	}

	/**
	 * Every list must be emptied before parsing. Otherwise each resume would append duplicate
	 * rows.
	 */
	private void clearListData() {
		eventID_list.clear();
		eventName_list.clear();
		eventDate_list.clear();

		currentEventID_list.clear();
		currentEventName_list.clear();
		currentEventDate_list.clear();

		upcomingEventID_list.clear();
		upcomingEventName_list.clear();
		upcomingEventDate_list.clear();

		pastEventID_list.clear();
		pastEventName_list.clear();
		pastEventDate_list.clear();
	}
}
