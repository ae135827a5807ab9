package com.melredor.zhuanba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.utils.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Runs the app as a device would under Robolectric: the server replacement on a loopback port,
 * the app's own API host setting pointed at it (the prefs DeveloperActivity writes), the manifest's
 * LAUNCHER activity, the main looper, and each activity that the app starts.
 */
public class AppRunner {
    public final ApiServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppRunner() {
        server = ApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.putString(context, "qmm_i_host", "http://127.0.0.1");
        PrefUtils.putString(context, "qmm_i_port", String.valueOf(server.getPort()));
    }

    public void stop() {
        server.stop();
    }

    /** Starts the activity that the manifest marks as the launcher. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start(main);
    }

    /** Starts one activity from an intent, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for the given time: network threads in real time, the main looper's clock with them. */
    public Activity run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followStartedActivities();
        }
        return current();
    }

    private void followStartedActivities() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Intent next;
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(controller.get().getPackageName())) {
                    start(next);
                }
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing() && stack.size() > 1) {
                controller.pause().stop().destroy();
                stack.remove(controller);
            }
        }
    }

    /** The activity on top. */
    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** The texts of the visible TextViews on the given activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
