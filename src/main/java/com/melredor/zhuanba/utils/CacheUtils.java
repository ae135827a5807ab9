/*
 * Gives the app cache directory, makes sure a directory exists and empties one.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache directory.
 */
public class CacheUtils {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** Makes sure dir exists. */
    public static void save(File dir) {
        if (dir != null && !dir.exists()) {
            // mkdirs reports failure only through its return value, which is ignored here.
            dir.mkdirs();
        }
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void clear(File dir) {
        // listFiles gives null for a path that is not a directory or cannot be read, and then
        // nothing is deleted.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtils.deleteDir(child.getPath());
        }
    }
}
