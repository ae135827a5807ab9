/*
 * Guards for the image library: whether a load may start for a given context, and whether the
 * current thread may clear the memory cache.
 */
package com.quavotix.common.image.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;

public class ContextUtils {

    /**
     * True when a load must not start for this context: there is none, or it belongs to an
     * activity that is finishing or destroyed (Glide refuses those).
     */
    public static boolean shouldSkipLoad(Context context) {
        if (context == null) {
            return true;
        }
        // Unwraps context wrappers until an Activity appears or the chain ends; the self-check
        // stops a wrapper whose base is itself from looping forever.
        while (!(context instanceof Activity) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != context) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
        }
        return false;
    }

    /**
     * Glide clears its memory cache only on the main thread.
     */
    public static boolean canClearMemory() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
