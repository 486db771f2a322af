/*
 * Shows a profile menu to logged-in members and admins, doing its setup in onResume only when the
 * fragment is both resumed and visible. It reads the cached company list from preferences. With
 * exactly one company it loads the user at once, or falls back to cached user data when offline.
 * With any other count it lists the companies so the user can tap one to load. A successful load
 * caches the user data, fills userModel and relabels the partner option by form of organisation.
 * It then swaps the company list for the update menu, whose click handlers pass userModel on to
 * the update screens.
 */
package com.calraro.cgptia.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.BaseFragment;
import com.calraro.cgptia.R;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.profile.ProductEventImagesActivity;
import com.calraro.cgptia.profile.UpdateUserBasicActivity;
import com.calraro.cgptia.profile.UpdateUserPartnerActivity;
import com.calraro.cgptia.profile.UpdateUserPhotosActivity;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProfileFragment extends BaseFragment {

    /**
     * Root view from onCreateView; initControl finds every child view through it, so it must be
     * set before onResume reaches initControl.
     */
    View v;
    private ListView mainList;
    private LinearLayout subLayout;
    private RelativeLayout basicLayout, partnerLayout, photoLayout, productLayout;
    private TextView txtPartnerText;
    /**
     * Stays null until a getUser response or the cached user data is parsed; the basic, partner
     * and photo handlers pass whatever it holds at click time.
     */
    private UserModel userModel;

    @SuppressLint("ValidFragment")
    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.profile_fragment, container, false);

        return v;
    }

    /**
     * When a paged fragment turns visible after it was already resumed, onResume is run again so
     * the profile reloads; onResume itself returns early while the page is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.getUserVisibleHint()) {
            return;
        }
        // A user must pass both checks to get the menu; for example PREF_LOGIN "true" with type
        // "visitor" reaches the visitor alert, while type "member" without PREF_LOGIN "true"
        // reaches the member alert.
        if (getPref(PREF_LOGIN, "").equals("true") &&
                (getPref(PREF_USER_TYPE, "").equals("member") || getPref(PREF_USER_TYPE, "").equals("admin"))) {
            // initControl has to run first because callCompanyList writes to mainList and
            // txtPartnerText, and initControl also resets the screen to list mode on each resume.
            initControl();
            callCompanyList();
        } else if (getPref(PREF_USER_TYPE, "").equals("visitor")) {
            alertBoxForVisitor(getString(R.string.login_first_text_visitor));
        } else {
            alertBoxForUser(getString(R.string.login_first_text_member));
        }
    }

    /**
     * A malformed or empty PREF_USER_COMPANY makes the JSONArray constructor throw, and that
     * JSONException is only printed.
     */
    private void callCompanyList() {
        startDialog();
        // Filled in step with company_id, so row i of the list shows the name whose id is
        // company_id.get(i).
        ArrayList<String> company_name = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getPref(PREF_USER_COMPANY, ""));
            if (jsonArray.length() == 1) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (isNetworkAvailable(getActivity())) {
                    // The chosen id is stored before the request so other screens can read the
                    // active company.
                    updatePref(PREF_COMPANY_ID, jsonObject.getString("id"));
                    callUserAPI(jsonObject.getString("id"));
                } else {
                    // Offline: fall back to the cached user data
                    closeDialog();
                    String userData = getPref(PREF_USER_DATA, "");
                    // With no cached data only a toast is shown and the company list stays
                    // visible, because initControl left it in list mode.
                    if (userData.equals("")) {
                        preToast(getString(R.string.no_internet));
                    } else {
                        jsonObject = new JSONObject(userData);
                        userModel = dumpModel(jsonObject);
                        // Same mapping as the online path: "Proprietorship" gives OWNER, "Pvt.
                        // Ltd." gives DIRECTOR, and any other value gives PARTNER.
                        if (userModel.getForm_of_organisation().equals("Proprietorship")) {
                            txtPartnerText.setText("UPDATE OWNER");
                        } else if (userModel.getForm_of_organisation().equals("Pvt. Ltd.")) {
                            txtPartnerText.setText("UPDATE DIRECTOR");
                        } else {
                            txtPartnerText.setText("UPDATE PARTNER");
                        }
                        mainList.setVisibility(View.GONE);
                        subLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                closeDialog();
                // Cleared before refilling so repeated resumes don't append duplicates; for two
                // companies, ids land at indices 0 and 1, matching list positions 0 and 1.
                company_id.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    company_id.add(jsonObject.getString("id"));
                    company_name.add(jsonObject.getString("company_name"));
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, company_name);
                mainList.setAdapter(arrayAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Company ids in list-row order, read by the item click handler by position.
     */
    ArrayList<String> company_id = new ArrayList<>();

    /**
     * Posts the stored user id and the given company id; a response whose "error" field is false
     * is treated as success, and the message "logout" restarts the app from its start instead of
     * showing a toast.
     */
    private void callUserAPI(final String company_Id) {
        RequestQueue queue = CustomRequest.queue(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", getPref(PREF_USER_ID, ""));
        params.put("company_id", company_Id);
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://members.example/api/v1/getUser", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeDialog();
                try {
                    String status = response.getString("error");
                    String messg = response.getString("message");
                    // Upper-casing means "false", "False" and "FALSE" all count as success.
                    if (status.toUpperCase().equals("FALSE")) {
                        // The raw "data" object is cached here; this is the string the offline
                        // branch of callCompanyList parses.
                        updatePref(PREF_USER_DATA, String.valueOf(response.getJSONObject("data")));
                        userModel = dumpModel(response.getJSONObject("data"));
                        if (userModel.getForm_of_organisation().equals("Proprietorship")) {
                            txtPartnerText.setText("UPDATE OWNER");
                        } else if (userModel.getForm_of_organisation().equals("Pvt. Ltd.")) {
                            txtPartnerText.setText("UPDATE DIRECTOR");
                        } else {
                            txtPartnerText.setText("UPDATE PARTNER");
                        }
                        mainList.setVisibility(View.GONE);
                        subLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (messg.equals("logout")) {
                            startAppFromIntial();
                        } else {
                            preToast(messg);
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
                // Only the dialog is closed and a log line written; no toast is shown and the list
                // stays on screen.
                closeDialog();
                Log.e("TAG", "ERROR in IMP NO RESPONSE LISTENER");
            }
        });
        // A 60000 ms timeout with 0 retries, so the POST is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void initControl() {
        mainList = (ListView) v.findViewById(R.id.mainList);

        subLayout = (LinearLayout) v.findViewById(R.id.subLayout);
        basicLayout = (RelativeLayout) v.findViewById(R.id.basicLayout);
        partnerLayout = (RelativeLayout) v.findViewById(R.id.partnerLayout);
        photoLayout = (RelativeLayout) v.findViewById(R.id.photoLayout);
        productLayout = (RelativeLayout) v.findViewById(R.id.productLayout);
        txtPartnerText = (TextView) v.findViewById(R.id.txtPartnerText);
        mainList.setVisibility(View.VISIBLE);
        subLayout.setVisibility(View.GONE);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startDialog();
                updatePref(PREF_COMPANY_ID, company_id.get(i));
                callUserAPI(company_id.get(i));
            }
        });


        basicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotIntent = new Intent(getActivity(), UpdateUserBasicActivity.class);
                // Each update screen receives the current userModel under the "DATA_MODEL" key.
                gotIntent.putExtra("DATA_MODEL", userModel);
                startActivity(gotIntent);
            }
        });

        partnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotIntent = new Intent(getActivity(), UpdateUserPartnerActivity.class);
                gotIntent.putExtra("DATA_MODEL", userModel);
                startActivity(gotIntent);
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotIntent = new Intent(getActivity(), UpdateUserPhotosActivity.class);
                gotIntent.putExtra("DATA_MODEL", userModel);
                startActivity(gotIntent);
            }
        });

        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product screen gets no model and is opened only after a network check
                // passes.
                if (isNetworkAvailable(getActivity())) {
                    Intent gotIntent = new Intent(getActivity(), ProductEventImagesActivity.class);
                    startActivity(gotIntent);
                } else {
                    preToast(getString(R.string.no_internet));
                }
            }
        });

    }
}
