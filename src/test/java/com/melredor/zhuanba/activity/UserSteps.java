/*
 * Shared user steps and waits for the activity tests, all driving one AppRunner. The waits let the
 * app run until a condition holds, for up to 10 s of app time, because screens fill from real
 * network answers from the test server. Server state is read by asking that server directly with
 * the current user's token (ask, askUntil), so tests check what the app caused and not only what
 * it shows. Logging in reads the login code from the toast the app shows.
 */
package com.melredor.zhuanba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What a user does across screens (logging in on LoginActivity, finding a shown text) and waiting for the app. */
public final class UserSteps {

    /**
     * Static helpers only; no instances are made.
     */
    private UserSteps() {
    }

    /** On the login screen: the phone number, the code the server sends to it, login. */
    public static void logIn(AppRunner app, Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        // Asking for the code makes the app show a toast ending in six digits. The wait holds
        // until such a toast is the latest one.
        login.findViewById(R.id.tv_get_code).performClick();
        waitFor(app, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().matches(".*\\d{6}"));
        // Strips every non-digit and keeps the last six digits, so earlier digits in the toast are
        // dropped. For example, "a1b 654321" becomes 1654321, and its last six digits give 654321.
        String code = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        ((EditText) login.findViewById(R.id.et_write_code)).setText(code.substring(code.length() - 6));
        login.findViewById(R.id.tv_login).performClick();
        // Login is done when the app finishes the login screen. A further 300 ms of app time
        // follows for the work that comes after the login.
        waitFor(app, login::isFinishing);
        app.run(300);
    }

    /** Opens the login screen and logs in, before the screen under test opens. */
    public static void logIn(AppRunner app, String phone) {
        // Starts LoginActivity directly and hands the started screen to the other logIn.
        logIn(app, app.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), phone);
    }

    /** Lets the app run until shown holds (network answers come in real time), at most 10 s of its time. */
    public static Activity waitFor(AppRunner app, BooleanSupplier shown) {
        return app.runUntil(shown, 10000);
    }

    /** Lets the app run until the top screen shows text. */
    public static Activity waitForText(AppRunner app, String text) {
        return waitFor(app, () -> AppRunner.visibleTexts(app.current()).contains(text));
    }

    /** Lets the app run until a screen other than from is on top and shows text. */
    public static Activity waitForNext(AppRunner app, Activity from, String text) {
        // Checking against from keeps a title that the old screen also shows from ending the wait
        // too early.
        return waitFor(app, () -> app.current() != from && AppRunner.visibleTexts(app.current()).contains(text));
    }

    /** Lets the app run until a dialog shows, and gives it. */
    public static Dialog waitForDialog(AppRunner app) {
        // getLatestDialog is null until some dialog has been made, hence the null check before
        // isShowing.
        waitFor(app, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A plain screen of the app to open others from, as a list screen would. */
    public static BaseActivity host(AppRunner app) {
        // Starts BaseActivity itself as a bare screen. Tests call its open and click handlers to
        // reach other screens.
        return (BaseActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
    }

    /** The visible view under root showing exactly text, or null. */
    public static TextView findText(View root, String text) {
        // A hidden subtree is skipped whole, so a text inside an invisible parent is not found
        // even if its own view is VISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly: a TextView showing "ab" does not match "a".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches depth first in child order and returns the first match.
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a request the app logged (HttpHelper2, tag "url") since the log was reset has part in its query. */
    public static boolean requested(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
            // Requiring ? or & right before part ties it to the start of a query parameter. So
            // "id=5" matches "?id=5" or "&id=5" but not "&userid=5".
            if (item.msg.contains("?" + part) || item.msg.contains("&" + part)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app run until the server's answer for path holds (what the app sent has been done). */
    public static JSONObject askUntil(AppRunner app, String path, Predicate<JSONObject> holds) {
        // A one-element array lets the lambda hand the last answer out.
        JSONObject[] answer = new JSONObject[1];
        waitFor(app, () -> {
            try {
                answer[0] = ask(app, path);
                return holds.test(answer[0]);
            } catch (Exception e) {
                return false;
            }
        });
        // If the wait stops with holds unmet, this is the last answer read, or null if none was
        // read.
        return answer[0];
    }

    /** The server's JSON answer for path plus the logged-in user's token, as the app would ask it. */
    public static JSONObject ask(AppRunner app, String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The token is added with & when path already has a query
        // (huodong?action=getdetail&sysno=302 gets &usertoken=…) and with ? otherwise (userAmount
        // gets ?usertoken=…).
        String url = app.server.getHost() + "/" + path + (path.contains("?") ? "&" : "?")
                + "usertoken=" + UserInfoModle.getToken(context);
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() read the whole body as one token.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
