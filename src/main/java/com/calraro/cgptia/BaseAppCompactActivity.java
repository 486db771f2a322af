/*
 * Gives activities the helpers their fragments get from BaseFragment, plus the ones that need a
 * window. Preference, network, logging and model calls go to one unattached BaseFragment that
 * onCreate hands this activity's default preferences. postApi and postFair both go through send,
 * which checks the network, shows a loading dialog that cannot be cancelled, and posts once. Each
 * then reads its own response format before calling the caller's listener. startAppFromIntial
 * clears the login keys and restarts at LoginActivity. The date helpers convert between the
 * server's "yyyy-MM-dd" and the shown "dd MMM yyyy".
 */
package com.calraro.cgptia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calraro.cgptia.custom_interface.CONSTANT;
import com.calraro.cgptia.login.LoginActivity;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for activities: the activity side of BaseFragment. Preferences, the network check,
 * logging and the JSON-to-UserModel mapping are BaseFragment's own code, reached through an
 * unattached instance; the parts that need a screen (toasts, dialogs, the keyboard, restarts)
 * live here.
 */
public class BaseAppCompactActivity extends AppCompatActivity implements CONSTANT {

    /**
     * The forwarding methods below all use this one instance; it is never attached to this
     * activity, and onCreate sets its preferencesVal.
     */
    private final BaseFragment shared = new BaseFragment();
    /**
     * Holds the most recent loading dialog so that closeDialog can dismiss it; each startDialog
     * replaces the reference.
     */
    private DialogPlus dialog;
    private boolean is_key_pressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the shared BaseFragment this activity's default SharedPreferences; this runs only
        // after super.onCreate.
        shared.preferencesVal = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public String getPref(String key, String defVal) {
        return shared.getPref(key, defVal);
    }

    public void updatePref(String key, String val) {
        shared.updatePref(key, val);
    }

    public boolean isNetworkAvailable(Context context) {
        return shared.isNetworkAvailable(context);
    }

    public void deBug(String message) {
        shared.deBug(message);
    }

    public UserModel dumpModel(JSONObject jObj) {
        return shared.dumpModel(jObj);
    }

    public void preToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The dialog cannot be cancelled, so only closeDialog removes it; send opens it before every
     * request and closes it on both the answer and the error.
     */
    public void startDialog() {
        dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.load_dialog_activity))
                .setCancelable(false)
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();
    }

    public void closeDialog() {
        // The null check covers closeDialog being called before startDialog ever ran; the
        // isShowing check skips a dialog that is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void alertBox(String message) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setUpActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that setUpActionBar turns on; it acts like the back
        // button and the event counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Log out: the same keys BaseFragment.startAppFromIntial clears, then LoginActivity on a fresh
     * task.
     */
    public void startAppFromIntial() {
        preToast("LOGOUT");
        // The login keys are cleared before LoginActivity starts, so it already finds the user
        // logged out.
        updatePref(PREF_LOGIN, "false");
        updatePref(PREF_USER_ID, "");
        updatePref(PREF_USER_MOBILE, "");
        updatePref(PREF_USER_MAIL, "");
        updatePref(PREF_USER_TYPE, "");
        finish();
        Intent gotoLoginActivity = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the old task, so back cannot return
        // to a logged-in screen.
        gotoLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gotoLoginActivity);
    }

    /**
     * POSTs to the members API. An "error" of "false" goes to onSuccess; a "logout" message logs
     * out, and any other message is shown.
     */
    public void postApi(String url, Map<String, String> params, final Response.Listener<JSONObject> onSuccess) {
        send(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both keys are read before the check, so a response that lacks "message" ends
                    // in the try-again toast even when "error" is false.
                    String error = response.getString("error");
                    String message = response.getString("message");
                    // The comparison ignores case: "false", "False" and "FALSE" all count as
                    // success.
                    if (error.toUpperCase().equals("FALSE")) {
                        onSuccess.onResponse(response);
                    } else if (message.equals("logout")) {
                        startAppFromIntial();
                    } else {
                        preToast(message);
                    }
                } catch (JSONException e) {
                    preToast(getString(R.string.try_again));
                }
            }
        });
    }

    /**
     * POSTs to the fair API. A "status" of "1" goes to onSuccess; any other status shows "msg".
     */
    public void postFair(String url, Map<String, String> params, final Response.Listener<JSONObject> onSuccess) {
        send(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString also turns a numeric 1 into "1", so either form counts as success;
                    // "msg" is read only on failure.
                    if (response.getString("status").equals("1")) {
                        onSuccess.onResponse(response);
                    } else {
                        alertBox(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    preToast(getString(R.string.try_again));
                }
            }
        });
    }

    /**
     * Sends one POST, once, with the loading dialog up until the answer.
     */
    private void send(final String url, Map<String, String> params, final Response.Listener<JSONObject> onAnswer) {
        // When offline there is no dialog and no request, and the caller's listener is never
        // called.
        if (!isNetworkAvailable(getApplicationContext())) {
            preToast(getString(R.string.no_internet));
            return;
        }
        startDialog();
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed before the caller's handler runs, so a toast or alert from
                // the handler is not hidden behind it.
                closeDialog();
                onAnswer.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                // On a network or server error the dialog is closed and the failure is only
                // logged; onAnswer is not called.
                Log.e("TAG", "ERROR in " + url + " RESPONSE LISTENER");
            }
        });
        // A 60000 ms timeout with 0 retries, so a POST that times out is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CustomRequest.queue(getApplicationContext()).add(request);
    }

    public void callNumber(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70; NO_WRAP keeps the Base64 text on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads back a picture that AdsActivity saved: the file named after the last segment of the
     * image path, in the folder under external storage. Null when it is not there yet.
     */
    public Bitmap getImageFromPhone(String imagePath, String folderPath) {
        // Only the last path segment is used: for imagePath "uploads/ads/ad12.jpg" and folderPath
        // "/cgptia" the file is ad12.jpg in the "cgptia" folder under external storage.
        String[] parts = imagePath.split("/");
        // folderPath is added to the storage path as plain text, so it needs its own leading "/".
        File file = new File(Environment.getExternalStorageDirectory() + folderPath, parts[parts.length - 1]);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void setIs_key_pressed(boolean is_key_pressed) {
        this.is_key_pressed = is_key_pressed;
    }

    public boolean is_key_pressed() {
        return is_key_pressed;
    }

    /**
     * Server date "yyyy-MM-dd" (single-digit month and day allowed) to the shown "dd MMM yyyy".
     * Text that does not parse comes back unchanged.
     */
    public String convertDate(String serverDate) {
        return convertDateToMyFormat(serverDate);
    }

    /**
     * Locale.US keeps the month abbreviations in English whatever the device language is, so the
     * shown text can be parsed back by convertDateToserverFormat.
     */
    public String convertDateToMyFormat(String serverDate) {
        return reformat(serverDate, "yyyy-MM-dd", "dd MMM yyyy");
    }

    public String convertDateToserverFormat(String shownDate) {
        return reformat(shownDate, "dd MMM yyyy", "yyyy-MM-dd");
    }

    private String reformat(String date, String from, String to) {
        if (date == null) {
            // A null date gives an empty string rather than an exception from the parser.
            return "";
        }
        try {
            // Both formatters are new on each call because SimpleDateFormat is not thread-safe.
            // parse reads from the start of the text and ignores anything after the match, so a
            // trailing time part is dropped.
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that does not match the source pattern is returned unchanged, so the screen
            // shows the raw server value.
            return date;
        }
    }
}
