/*
 * Tracks the app's open activities so that they can all be finished together. getInstance creates
 * the single instance from the first activity's Application and also records the activity that was
 * passed in. After init() registers the lifecycle callbacks, every created activity is added and
 * every destroyed one removed. Activities opened before init() are known only if they were passed
 * to getInstance, and without init() destroyed activities are never removed.
 */
package com.melredor.zhuanba.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that all of them can be closed at once.
 */
public class ActivityManager2 implements Application.ActivityLifecycleCallbacks {

    private static ActivityManager2 instance;
    private final Application application;
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Guards init() so the callbacks are registered with the Application only once.
     */
    private boolean registered;

    private ActivityManager2(Application application) {
        this.application = application;
    }

    /**
     * Every call records its activity, so calling this from onCreate tracks that screen even
     * before init() runs.
     */
    public static synchronized ActivityManager2 getInstance(Activity activity) {
        if (instance == null) {
            instance = new ActivityManager2(activity.getApplication());
        }
        instance.track(activity);
        return instance;
    }

    private void track(Activity activity) {
        // Activities that are already finishing, and activities already in the list, are not
        // added.
        if (!activity.isFinishing() && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Starts following the activities the app opens from now on. */
    public void init() {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /** Finishes every activity known to be open. */
    public void clearAll() {
        // The list is copied and emptied before anything is finished, so the destroy callbacks
        // that follow find nothing left to remove.
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : open) {
            // Activities already on their way out are not finished a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        track(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Keeps the list free of destroyed activities; this runs only once init() has registered
        // the callbacks.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
