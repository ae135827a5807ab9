/*
 * Each key holds one comma-joined string in the "history" preferences file. Every change reads
 * that string into a list, edits it, drops the oldest entries beyond 200 and writes it back. Plain
 * values come from add(), and timed records of the form "value:millis" come from saveClosed().
 * Values must hold no comma, since the stored string is split on commas.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small value lists kept per key, newest last: viewed articles, splash pictures already shown,
 * video ad networks tried, closed banners. A record saved with saveClosed carries its time and
 * counts only while it is younger than the given interval.
 */
public class HistoryUtils {

    private static final String FILE = "history";
    /**
     * Once a key holds more than 200 values, the oldest are dropped on the next write.
     */
    private static final int MAX_VALUES = 200;
    private static final long HOUR = 60L * 60L * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static List<String> values(Context context, String key) {
        String saved = prefs(context).getString(key, "");
        List<String> list = new ArrayList<String>();
        // An empty string gives an empty list, because splitting "" would give one empty value.
        if (!StringUtils.isEmpty(saved)) {
            list.addAll(Arrays.asList(saved.split(",")));
        }
        return list;
    }

    private static void store(Context context, String key, List<String> list) {
        // New values are appended, so index 0 is always the oldest.
        while (list.size() > MAX_VALUES) {
            list.remove(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String v : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        // apply() writes to disk later, but the preferences in memory change at once, so the next
        // read already sees the new list.
        prefs(context).edit().putString(key, sb.toString()).apply();
    }

    /** Adds value under key (once; a repeated value moves to the end). */
    public static void add(Context context, String key, String value) {
        if (context == null || StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }
        List<String> list = values(context, key);
        // Removing the value first moves a repeated value to the end, which saves it from trimming
        // for longest.
        list.remove(value);
        list.add(value);
        store(context, key, list);
    }

    public static boolean contains(Context context, String key, String value) {
        if (context == null || StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return false;
        }
        return values(context, key).contains(value);
    }

    public static void clear(Context context, String key) {
        if (context == null) {
            return;
        }
        // Removes every value kept under the key.
        prefs(context).edit().remove(key).apply();
    }

    /** Records value under key now; isClosed holds for intervalHours from here. */
    public static void saveClosed(Context context, String key, String value, String intervalHours) {
        // Unlike add(), an empty value is allowed.
        if (context == null || StringUtils.isEmpty(key) || value == null) {
            return;
        }
        List<String> list = values(context, key);
        for (int i = list.size() - 1; i >= 0; i--) {
            // The ":" after the value keeps "4" from matching a record of "42".
            if (list.get(i).startsWith(value + ":")) {
                list.remove(i);
            }
        }
        // Stored as the value, a colon and the current millis, for example "42:<millis>".
        list.add(value + ":" + System.currentTimeMillis());
        store(context, key, list);
    }

    /**
     * Whether value was recorded under key by saveClosed less than intervalHours ago. A blank or
     * unreadable interval means the record never runs out.
     */
    public static boolean isClosed(Context context, String key, String value, String intervalHours) {
        if (context == null || StringUtils.isEmpty(key) || value == null) {
            return false;
        }
        long interval = -1;
        try {
            // For example, "1.5" gives 5400000 ms; null or non-numeric text ends in the catch and
            // leaves -1.
            interval = (long) (Double.parseDouble(intervalHours.trim()) * HOUR);
        } catch (Exception e) {
            interval = -1;
        }
        for (String item : values(context, key)) {
            // saveClosed keeps one record per value, so the first match decides.
            if (item.startsWith(value + ":")) {
                try {
                    long time = Long.parseLong(item.substring(value.length() + 1));
                    // With a 2-hour interval, a record saved 3 hours ago gives false.
                    return interval < 0 || System.currentTimeMillis() - time < interval;
                } catch (NumberFormatException e) {
                    // An unreadable time counts as not closed.
                    return false;
                }
            }
        }
        return false;
    }
}
