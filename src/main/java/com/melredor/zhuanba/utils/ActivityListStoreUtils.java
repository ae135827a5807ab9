/*
 * Keeps a list of strings as one comma-joined value under a key in a BaseActivity's key-value
 * cache, with helpers to read the list, test membership and append to it. The Activity passed in
 * must be a BaseActivity, or the cast fails with ClassCastException.
 */
package com.melredor.zhuanba.utils;

import android.app.Activity;

import com.melredor.zhuanba.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityListStoreUtils {
    public static List<String> getStringList(Activity ac, String shareKey) {
        List<String> list = new ArrayList<>();
        BaseActivity b = (BaseActivity) ac;
        String content = b.getCachedValue(shareKey);
        if (!StringUtils.isEmpty(content)) {
            // Returns the fixed-size list view from Arrays.asList, or null when nothing is stored.
            // An item that itself contains a comma reads back as several items.
            return Arrays.asList(content.split(","));
        }
        return null;
    }

    public static boolean containsValue(Activity ac, String shareKey, String item) {
        List<String> list = getStringList(ac, shareKey);
        return (list != null && list.size() > 0 && list.contains(item));
    }

    public static void appendValue(Activity ac, String shareKey, String item) {
        BaseActivity b = (BaseActivity) ac;
        String existItems = b.getCachedValue(shareKey);
        if (!StringUtils.isEmpty(existItems)) {
            // Once the stored text is longer than 1000 characters, the next append replaces it
            // with the new item alone, which caps how far the value can grow.
            if (existItems.length() > 1000) {
                b.saveKeyValue(shareKey, item);
            } else {
                b.saveKeyValue(shareKey, existItems + "," + item);
            }
        } else {
            b.saveKeyValue(shareKey, item);
        }
    }
}
