/*
 * Drives the whole app in a Robolectric test as a device would. The constructor starts the server
 * replacement and points the app at it; launch and start open activities onto a stack; run
 * advances the main looper in 100 ms steps, following each activity and service the app starts and
 * handing results back. stop must end every test so that no screens, singletons or threads leak
 * into the next one.
 */
package com.melredor.zhuanba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer;

/**
 * Runs the app as a device would under Robolectric: the server replacement on a loopback port,
 * the app's own API host setting pointed at it (the prefs DeveloperActivity writes), the manifest's
 * LAUNCHER activity, the main looper, and each activity that the app starts.
 */
public class AppRunner {
    /**
     * Started on port 0 so the system picks a free port; tests read its host and port from here.
     */
    public final ApiServer server;
    /**
     * Activities in the order they started; the last one is on top and is what current returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /**
     * For a screen opened for a result: the screen that was on top when it started, and the intent
     * that opened it.
     */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** Screens covered by another one: paused and stopped until they come back on top. */
    private final List<ActivityController<? extends Activity>> covered = new ArrayList<>();
    /**
     * Screens brought back with restart that still need a resume; followStartedActivities resumes
     * the one on top.
     */
    private final List<ActivityController<? extends Activity>> restarted = new ArrayList<>();
    /** What the app handed to other apps (an installer, a browser, the settings), in order. */
    public final List<Intent> handedOn = new ArrayList<>();

    /** The app's static singletons that keep a Context (class#field). */
    private static final String[] SINGLETONS = {
            "com.melredor.zhuanba.user.UserInfoManager#instance",
            "com.melredor.zhuanba.download.DownloadManager2#instance",
            "com.melredor.zhuanba.utils.ActivityManager2#instance",
            "com.bc.cache.downloader.AdCacheFileDownloadManager#instance",
            "com.bc.loader.view.AdViewCreator#instance",
            "com.bc.webview.WeakWebView#downloadManager",
    };
    /** The threads that ran before this test's app: the app's threads are those that are not. */
    private final java.util.Set<Thread> threads = Thread.getAllStackTraces().keySet();

    public AppRunner() {
        server = ApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.putString(context, "qmm_i_host", "http://127.0.0.1");
        PrefUtils.putString(context, "qmm_i_port", String.valueOf(server.getPort()));
        // as WelcomeActivity.loadSettings does at the app's start, for tests that open a screen directly
        com.melredor.zhuanba.api.ApiUrls.setHost("http://127.0.0.1", server.getPort());
    }

    /**
     * Ends the app as its process would end, so that nothing of this test runs into the next one
     * (Robolectric keeps the main looper, the static singletons and any live thread across tests):
     * each screen and service closes (their timers and handlers stop), the server goes, the app's
     * own threads (requests, polls) are waited for, and the image libraries drop their executors
     * and the old Application they hold.
     */
    public void stop() {
        // Walks from the top down, so screens close in the reverse of their start order; covered
        // screens are already stopped and only get destroy.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                (covered.contains(controller) ? controller : controller.pause().stop()).destroy();
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        server.stop();
        // Each image library keeps static executors and the Application; tearing them down lets
        // the next test start them afresh.
        com.bumptech.glide.Glide.tearDown();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        com.facebook.drawee.backends.pipeline.Fresco.shutDown();
        // a new process starts without the app's singletons, which hold this test's Application
        for (String singleton : SINGLETONS) {
            try {
                // Splits "class#field" into a class name and a field name; setting a static field
                // takes null as the target. A missing class or field fails the test instead of
                // leaving state behind.
                java.lang.reflect.Field field = Class.forName(singleton.split("#")[0]).getDeclaredField(singleton.split("#")[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // the app's threads (requests, polls) post to the main looper when they end: wait for them, so that their posts land in this test and not in the next one
        long deadline = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads that were absent when this runner was built count as the app's.
            if (!threads.contains(thread)) {
                while (!idle(thread) && System.currentTimeMillis() < deadline) {
                    try {
                        // Joining with a 20 ms timeout rechecks idle often; a pool thread parked
                        // for work never ends, so idle is what ends the wait.
                        thread.join(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                // A thread still busy at the deadline is only reported with its stack; the test
                // does not fail.
                if (!idle(thread)) {
                    System.err.println("AppRunner.stop: " + thread.getName() + " still runs at "
                            + java.util.Arrays.toString(thread.getStackTrace()));
                }
            }
        }
    }

    /**
     * True when the thread has ended or waits for work: a pool worker, a timer or a looper between
     * tasks (a timer's next tick posts to a handler of a closed screen, whose views have no window),
     * or Robolectric's own RenderThread, which native graphics starts.
     */
    private static boolean idle(Thread thread) {
        // The calling thread counts as idle, or stop would wait for itself.
        if (!thread.isAlive() || thread == Thread.currentThread() || "RenderThread".equals(thread.getName())) {
            return true;
        }
        StackTraceElement[] stack = thread.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            String at = stack[i].getClassName() + "." + stack[i].getMethodName();
            // Frames that mean waiting for work: a pool worker in getTask, a looper in
            // MessageQueue.next, a JDK thread run straight from Thread.run, or a timer just below
            // a wait.
            if (at.equals("java.util.concurrent.ThreadPoolExecutor.getTask")
                    || at.equals("android.os.MessageQueue.next")
                    // the JDK's own housekeeping (keep-alive cache, cleaners, the server's dispatcher)
                    || at.matches("(sun|jdk)\\..*\\.run") && i + 1 < stack.length
                    && "java.lang.Thread.run".equals(stack[i + 1].getClassName() + "." + stack[i + 1].getMethodName())
                    || at.equals("java.util.TimerThread.mainLoop") && i > 0 && "wait".equals(stack[i - 1].getMethodName())) {
                return true;
            }
        }
        // A live thread that matches no marker is at work; this recheck catches one that ended
        // during the scan.
        return !thread.isAlive();
    }

    /**
     * Waits (at most 2 s) while a thread of the app is at work (a request on its way, a reply being
     * read): the looper's clock goes on only when the app's network is done, as on a fast network,
     * however busy the machine running the tests is. Threads that sleep or wait are not at work.
     */
    private void awaitAppThreads() {
        // At most 2 s of real time per call; after that the step goes on, and the busy thread is
        // reported.
        long deadline = System.currentTimeMillis() + 2000;
        while (true) {
            Thread working = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // A thread blocked in socket I/O still shows as RUNNABLE, so a request waiting on
                // the server counts as at work, while sleeping or waiting threads do not.
                if (!threads.contains(thread) && thread.getState() == Thread.State.RUNNABLE && !idle(thread)) {
                    working = thread;
                    break;
                }
            }
            if (working == null) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                System.err.println("AppRunner.run: " + working.getName() + " still at work at "
                        + java.util.Arrays.toString(working.getStackTrace()));
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the activity that the manifest marks as the launcher. */
    public Activity launch() {
        // The first manifest match wins; if the manifest marks no launcher, get(0) throws.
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
            // The old top is paused and stopped once, as when a new screen covers it; a screen
            // already finishing or already covered is left alone.
            if (!stack.isEmpty() && !current().isFinishing() && !covered.contains(stack.get(stack.size() - 1))) {
                covered.add(stack.get(stack.size() - 1).pause().stop());
            }
            // setup runs create, start, post-create, resume and visible, so the new screen is on
            // top and resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for the given time: network threads in real time, the main looper's clock with them. */
    public Activity run(long millis) {
        // Each pass is 100 ms of looper time but only about 15 ms of sleep plus the wait for busy
        // threads; run(1000) makes ten passes, and run(50) still makes one.
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            awaitAppThreads();
            // Looper time moves on only after the network work is done, so a reply that an app
            // thread posts runs within this step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followStartedActivities();
        }
        return current();
    }

    /**
     * Runs as run() until done holds or millis of the app's time have passed, and at least 10 s
     * of real time (a slow or busy machine); the activity on top.
     */
    public Activity runUntil(java.util.function.BooleanSupplier done, long millis) {
        // The loop ends only when done holds or both limits are spent: with millis 3000 and fast
        // passes, it keeps going after 30 passes until 10 s of real time have gone.
        long end = System.currentTimeMillis() + Math.max(millis, 10000);
        for (long t = 0; (t < millis || System.currentTimeMillis() < end) && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        return current();
    }

    /**
     * Called after each looper step: services first, then screens started by each screen, then
     * finished screens are closed and their results delivered, and finally the new top is
     * restored.
     */
    private void followStartedActivities() {
        Context context = RuntimeEnvironment.getApplication();
        Intent started;
        // Drains every service start queued on the Application; starts aimed at other packages are
        // dropped without being recorded.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(context.getPackageName())) {
                startService(started);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            ShadowActivity.IntentForResult next;
            // Plain starts also appear here, with a negative request code; the
            // getNextStartedActivity call pops the same intent from the other queue so that the
            // two queues stay in step.
            while ((next = shadowOf(controller.get()).getNextStartedActivityForResult()) != null) {
                shadowOf(controller.get()).getNextStartedActivity();
                // The caller is whichever screen is on top at this moment, which may differ from
                // the controller that asked.
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(controller.get().getPackageName())) {
                    Activity caller = current();
                    Activity opened = start(next.intent);
                    if (next.requestCode >= 0) {
                        callers.put(opened, new Object[]{caller, next.intent});
                    }
                } else {
                    handedOn.add(next.intent);
                }
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            // The root screen stays even while finishing, so current always has a screen to
            // return.
            if (controller.get().isFinishing() && stack.size() > 1) {
                (covered.remove(controller) ? controller : controller.pause().stop()).destroy();
                stack.remove(controller);
                // a screen started for a result hands it back to the screen that asked for it
                Object[] caller = callers.remove(controller.get());
                if (caller != null && !((Activity) caller[0]).isDestroyed()) {
                    // as on the device: the caller on top again restarts (onRestart, onStart), then gets the result
                    ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                    // The caller is restarted only when it is on top now and was covered;
                    // otherwise it gets the result without a restart.
                    if (top.get() == caller[0] && covered.remove(top)) {
                        top.restart();
                        restarted.add(top);
                    }
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                }
            }
        }
        // the screen that is on top again comes back: restarted and resumed
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // A covered top gets restart here; the restarted list then marks it for resume, including
        // a caller that was restarted above.
        if (covered.remove(top)) {
            top.restart();
            restarted.add(top);
        }
        if (restarted.remove(top)) {
            // topActivityResumed(true) tells the activity that it is the resumed top one, as the
            // system does after a resume.
            top.resume().topActivityResumed(true);
        }
    }

    /** Runs a service the app started, as the system would: created once, then a start command per start. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                services.put(intent.getComponent().getClassName(), controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Each command gets its own intent; ++startId numbers all starts 1, 2, 3 across every
        // service, with flags 0.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** The running instance of a service the app started, or null. */
    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** The user leaves for another app (a task's app, an ad's page) and comes back to the screen on top. */
    public Activity leaveAndReturn() {
        // Runs the full cycle on the top screen only; covered screens below are not touched.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        return current();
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
        // An invisible or gone view hides its whole subtree, so the walk skips its children; texts
        // come depth first, parent before children.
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
