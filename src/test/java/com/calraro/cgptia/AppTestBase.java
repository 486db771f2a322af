package com.calraro.cgptia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.orhanobut.dialogplus.DialogPlus;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Runs each test against the backend stand-in, put back to its seed data, and gives the helpers
 * the screens' tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
    }

    /**
     * Lets the main looper run (Volley delivers its answers there) until the condition holds, for
     * at most 15 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Waits for a toast with this text, then forgets the toasts shown so far, so that waiting for
     * the same text again needs a new toast.
     */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /**
     * Waits for the "try again" toast of a request that failed, and checks that the screen (an
     * activity or a fragment) closed its loading dialog.
     */
    public static void waitForFailure(Object screen) throws Exception {
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.try_again));
        DialogPlus loading = ReflectionHelpers.getField(screen, "dialog");
        assertTrue(loading == null || !loading.isShowing());
    }

    /**
     * Waits until a dialog shows this text.
     */
    public static void waitForDialogText(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /**
     * Waits until the activity starts another one, and gives its intent.
     */
    public static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Starts the activity that an intent names, with that intent, as the app would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    public static String getPref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    /**
     * The stored state of a user who logged in and saw the start-up ad.
     */
    public static void loggedInAs(String userId, String type, boolean admin, String companies) {
        setPref("pref_cgptia_login", "true");
        setPref("pref_cgptia_user_id", userId);
        setPref("pref_cgptia_user_type", type);
        setPref("pref_cgptia_admin", admin ? "true" : "false");
        setPref("pref_cgptia_user_company", companies);
    }

    /**
     * The text messages the stand-in "sent" to a mobile number, oldest first.
     */
    public static List<String> smsTo(String mobile) throws Exception {
        List<String> texts = new ArrayList<>();
        for (String line : Files.readAllLines(new File("target/sms-outbox.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith(mobile + "\t")) {
                texts.add(line.substring(mobile.length() + 1));
            }
        }
        return texts;
    }

    /**
     * Takes every network away, as on a phone without a connection.
     */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /**
     * Gives the networks back after offline().
     */
    public static void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
    }

    /**
     * The activity's options menu, as its action bar builds it.
     */
    public static Menu menuOf(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    public static void clickMenu(Activity activity, int itemId) {
        activity.onOptionsItemSelected(menuOf(activity).findItem(itemId));
    }

    /**
     * A request another user's phone makes to the stand-in; gives its JSON answer.
     */
    public static JSONObject post(String url, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * A picture file on the phone, as the gallery or the camera gives it.
     */
    public static Uri pictureFile(String name) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        Files.copy(new File("stubs/data/img/event.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return Uri.fromFile(file);
    }

    /**
     * Runs the crop screen that a screen started for result 301 and hands its answer back.
     */
    public static void cropInto(Activity activity) throws Exception {
        Intent cropIntent = waitForStarted(activity);
        Activity cropper = launch(cropIntent);
        ((LinearLayout) menuOf(cropper).getItem(0).getActionView()).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(activity).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Taps a picture view that offers "Camera" or "Gallery", takes Gallery, picks a picture and
     * crops it.
     */
    public static void pickFromGallery(Activity activity, int pictureViewId) throws Exception {
        activity.findViewById(pictureViewId).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView items = choice instanceof AlertDialog ? ((AlertDialog) choice).getListView()
                : ((android.support.v7.app.AlertDialog) choice).getListView();
        items.performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile("picked.png")));
        cropInto(activity);
    }

    /**
     * Taps the action-bar button (a menu item's action layout) of a screen.
     */
    public static void clickActionButton(Activity activity, int itemId) {
        menuOf(activity).findItem(itemId).getActionView().findViewById(R.id.layoutSave).performClick();
    }

    /**
     * Answers the latest dialog's positive button (Yes, OK, Edit...), whichever AlertDialog it is.
     */
    public static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a date in the date picker a screen has just shown under this tag.
     */
    public static void pickDate(Activity activity, String tag, int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(year, month, day);
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    /**
     * Every text shown in a view tree, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
