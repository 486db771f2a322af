package com.calraro.cgptia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
     * Waits for a toast with this text.
     */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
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

    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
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
