package com.calraro.cgptia.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;
import com.calraro.cgptia.admin.AddEventActivity;
import com.calraro.cgptia.admin.CreateNotificationActivity;
import com.calraro.cgptia.admin.SmsActivity;
import com.calraro.cgptia.ads.AdsActivity;
import com.calraro.cgptia.login.LoginActivity;
import com.calraro.cgptia.notification.NotificationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: categories, events and the user's profile as three pages, and a menu that opens
 * search, notifications, important numbers, members, log in or out, and the admin's screens.
 */
public class MainActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle(R.string.app_name);

        final String[] titles = {getString(R.string.page_categories), getString(R.string.page_events), getString(R.string.page_profile)};
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new CategoryFragment();
                } else if (position == 1) {
                    return new EventFragment();
                }
                return new ProfileFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_bar, menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.mi_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search company, brand, owner");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MenuItemCompat.collapseActionView(searchItem);
                Intent intent = new Intent(getApplicationContext(), AdsActivity.class);
                intent.putExtra("grade_type", "B");
                intent.putExtra("search_data", query);
                intent.putExtra("from_search", "yes");
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean loggedIn = getPref(PREF_LOGIN, "").equals("true");
        boolean admin = loggedIn && getPref(PREF_ADMIN, "").equals("true");
        menu.findItem(R.id.action_login).setVisible(!loggedIn);
        menu.findItem(R.id.action_logout).setVisible(loggedIn);
        for (int id : new int[]{R.id.action_add_event, R.id.action_create_notification, R.id.action_sms_all,
                R.id.action_committee_sms, R.id.action_sub_admin}) {
            menu.findItem(id).setVisible(admin);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_notification) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.action_imp_no) {
            startActivity(new Intent(this, ImpNoActivity.class));
        } else if (id == R.id.action_members) {
            chooseZone();
        } else if (id == R.id.action_add_event) {
            startActivity(new Intent(this, AddEventActivity.class));
        } else if (id == R.id.action_create_notification) {
            startActivity(new Intent(this, CreateNotificationActivity.class));
        } else if (id == R.id.action_sms_all) {
            startActivity(new Intent(this, CreateNotificationActivity.class).putExtra("SMS", "SMS"));
        } else if (id == R.id.action_committee_sms) {
            callCommitteeList();
        } else if (id == R.id.action_sub_admin) {
            startActivity(new Intent(this, SubAdminActivity.class));
        } else if (id == R.id.action_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.action_logout) {
            startAppFromIntial();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void chooseZone() {
        final String[] zones = getResources().getStringArray(R.array.zones);
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_zone)
                .setItems(zones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), ViewMemberActivity.class);
                        intent.putExtra("ZONE", zones[which]);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Loads the committee and opens SmsActivity with their mobile numbers.
     */
    private void callCommitteeList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getPref(PREF_USER_ID, ""));
        postApi(WEB_URL + API_GET_COMMITTEE_LIST, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<String> mobiles = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        mobiles.add(data.getJSONObject(i).getString("mobile_no"));
                    }
                    Intent intent = new Intent(getApplicationContext(), SmsActivity.class);
                    intent.putExtra("MEMBER_ID", mobiles.isEmpty() ? "0" : mobiles.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    preToast(getString(R.string.try_again));
                }
            }
        });
    }
}
