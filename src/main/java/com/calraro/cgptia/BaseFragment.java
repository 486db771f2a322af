/*
 * Base fragment that gives its subclasses a set of shared helpers: string preferences in the
 * default SharedPreferences, a centered toast, keyboard control, email and network checks, a
 * blocking load dialog, two alert dialogs, a logout flow and a parser that turns a JSON object
 * into a UserModel. onCreate must run before getPref or updatePref, because it is where
 * preferencesVal is set. startAppFromIntial uses updatePref to clear the stored user keys, then
 * restarts at LoginActivity. getEducationName looks up titles in subEducationListModel, which
 * subclasses fill.
 */
package com.calraro.cgptia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calraro.cgptia.custom_interface.CONSTANT;
import com.calraro.cgptia.login.LoginActivity;
import com.calraro.cgptia.model.EducationModel;
import com.calraro.cgptia.model.SubEducationModel;
import com.calraro.cgptia.model.UserModel;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements CONSTANT {

    /**
     * Null until onCreate runs, so getPref and updatePref throw NullPointerException if called
     * earlier.
     */
    public SharedPreferences preferencesVal;
    /**
     * Replaced with a fresh editor on every updatePref call; it holds no pending state between
     * calls.
     */
    public SharedPreferences.Editor editor;
    private DialogPlus dialog;

    /**
     * Both lists start empty and nothing in this class adds to them; getEducationName reads only
     * the second one.
     */
    public ArrayList<EducationModel> educationListModel = new ArrayList<>();
    public ArrayList<SubEducationModel> subEducationListModel = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesVal = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public String getPref(String key, String defVal) {
        // Returns defVal when the key has never been written.
        return preferencesVal.getString(key, defVal);
    }

    public void updatePref(String key, String val) {
        editor = preferencesVal.edit();
        editor.putString(key, val);
        // commit writes synchronously and its boolean result is ignored, so each call is a
        // separate disk write, for example five writes during logout.
        editor.commit();
    }

    // Toast Message
    public void preToast(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // hiding keyboard
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then the call does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // showing keyboard
    public void showKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // checking Email is valid or not
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // The whole sequence must match the email pattern, so an empty string returns false.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // checking Internet is connected or not
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any network reports CONNECTED, whatever its type; no
                // networks or a null manager gives false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public void deBug(String message) {
        Log.e("DEBUG : ", message);
    }

    public void startDialog() {
        // Builds a new dialog on every call and overwrites the field, so closeDialog can only
        // dismiss the most recently started one. Because it is not cancelable, the user cannot
        // close it; only closeDialog can.
        dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(R.layout.load_dialog_activity))
                .setCancelable(false)
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();
    }

    public void closeDialog() {
        // The guard makes closeDialog do nothing when startDialog was never called or the dialog
        // is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public String getEducationName(String id) {
        String name = "";

        // Linear search in which the first matching id wins; an empty list or an id with no match
        // returns "".
        for (int i = 0; i < subEducationListModel.size(); i++) {
            if (subEducationListModel.get(i).getId().equals(id)) {
                name = subEducationListModel.get(i).getTitle();
                break;
            }
        }

        return name;
    }


    //Alert Box for User
    public void alertBoxForUser(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens LoginActivity on top without finishing the current activity,
                        // unlike startAppFromIntial.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //Alert Box for Visitor
    public void alertBoxForVisitor(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //Move to Intial Activity after Log Out
    public void startAppFromIntial() {

        //Shared Preferences Update
        preToast("LOGOUT");
        // Login state is stored as the string "false", and the user id, mobile, mail and type are
        // cleared to empty strings.
        updatePref(PREF_LOGIN, "false");
        updatePref(PREF_USER_ID, "");
        updatePref(PREF_USER_MOBILE, "");
        updatePref(PREF_USER_MAIL, "");
        updatePref(PREF_USER_TYPE, "");

        getActivity().finish();
        Intent gotoLoginActivity = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back from the
        // login screen does not return to the logged-out screens.
        gotoLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gotoLoginActivity);
    }

    public UserModel dumpModel(JSONObject jObj) {
        UserModel model = new UserModel();
        // getString throws JSONException when a key is absent, so a missing required key ends
        // parsing there and later fields stay unset. Only name, mobile_no, birth_date and is_hide
        // are checked with has first.
        try {
            model.setUser_id(jObj.getString("id"));
            if (jObj.has("name")) {
                model.setName(jObj.getString("name"));
            }
            model.setBrand(jObj.getString("brand_name"));
            model.setCompany_name(jObj.getString("company_name"));
            model.setOffice_address(jObj.getString("office_address"));
            model.setCity(jObj.getString("city"));
            model.setPin(jObj.getString("pincode"));
            model.setOffice_number(jObj.getString("office_number"));
            model.setHome_number(jObj.getString("residence_number"));
            if (jObj.has("mobile_no")) {
                model.setMobile_no(jObj.getString("mobile_no"));
            }
            model.setEmail(jObj.getString("company_email"));
            if (jObj.has("birth_date")) {
                model.setBirth_date(jObj.getString("birth_date"));
            }
            model.setForm_of_organisation(jObj.getString("form_of_org"));
            model.setCategories(jObj.getString("categories"));
            model.setMember_of_association(jObj.getString("member_of"));
            model.setPhoto(jObj.getString("logo"));
            if (jObj.has("is_hide")) {
                model.setIs_hide(jObj.getString("is_hide"));
            }
            model.setVisiting_card1(jObj.getString("visiting1"));
            model.setVisiting_card2(jObj.getString("visiting2"));

            // Owners, stored as "name:_:mobile_no:_:birth_date:_:id"
            JSONArray ownArr = jObj.getJSONArray("owners");

            // Only the first five owners are kept, in partner1 to partner5; any later ones are
            // ignored. An owner with name A, mobile_no 1, birth_date x and id 7 becomes
            // "A:_:1:_:x:_:7".
            for (int i = 0; i < ownArr.length(); i++) {
                JSONObject newObj = ownArr.getJSONObject(i);

                if (i == 0) {
                    model.setPartner1(newObj.getString("name") + ":_:" + newObj.getString("mobile_no") + ":_:" +
                            newObj.getString("birth_date") + ":_:" + newObj.getString("id"));
                } else if (i == 1) {
                    model.setPartner2(newObj.getString("name") + ":_:" + newObj.getString("mobile_no") + ":_:" +
                            newObj.getString("birth_date") + ":_:" + newObj.getString("id"));
                } else if (i == 2) {
                    model.setPartner3(newObj.getString("name") + ":_:" + newObj.getString("mobile_no") + ":_:" +
                            newObj.getString("birth_date") + ":_:" + newObj.getString("id"));
                } else if (i == 3) {
                    model.setPartner4(newObj.getString("name") + ":_:" + newObj.getString("mobile_no") + ":_:" +
                            newObj.getString("birth_date") + ":_:" + newObj.getString("id"));
                } else if (i == 4) {
                    model.setPartner5(newObj.getString("name") + ":_:" + newObj.getString("mobile_no") + ":_:" +
                            newObj.getString("birth_date") + ":_:" + newObj.getString("id"));
                }
            }


        } catch (JSONException e) {
            // The exception is only printed and the partly filled model is still returned, so
            // callers never see the failure.
            e.printStackTrace();
        }

        return model;
    }
}
