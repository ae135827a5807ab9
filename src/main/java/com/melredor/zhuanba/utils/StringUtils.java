/*
 * Static helpers with no shared state. Most of them treat null input as empty and return "", null
 * or a plain result instead of throwing.
 */
package com.melredor.zhuanba.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;

/**
 * Plain string tests and splits used across the app.
 */
public class StringUtils {

    /** null or "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null, "" or only whitespace */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** The value under key, or null when the map is null or has no such key. */
    public static String getMapValue(HashMap<String, String> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        return map.get(key);
    }

    /** The last path segment of a URL or path, without query: ".../x/tab1.png?v=2" gives "tab1.png". */
    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        // With no slash, lastIndexOf gives -1 and the whole name is kept; a trailing slash gives
        // "".
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** Splits text on sep into floats; null for empty text or any entry that is not a number. */
    public static float[] splitToFloats(String sep, String text) {
        if (isBlank(text)) {
            return null;
        }
        // sep is a regular expression for String.split, so "." or "|" must be escaped. Trailing
        // empty parts are dropped, so "1,2," gives two values, while "1,,2" gives an empty entry
        // and null.
        String[] parts = text.split(sep);
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // Each entry is trimmed, so "1, 2.5" parses to 1.0 and 2.5.
                values[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** Splits text on sep into ints; null for empty text or any entry that is not a number. */
    public static int[] splitToIntArray(String sep, String text) {
        if (isBlank(text)) {
            return null;
        }
        String[] parts = text.split(sep);
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // Same rules as splitToFloats; "3,x" gives null rather than a partial array.
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** text with the characters from start to end (exclusive) in color. */
    public static CharSequence highlight(String text, int color, int start, int end) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        // The range is clamped to the text. For "abc", start -3 and end 100 color the whole text,
        // and start >= end leaves it plain.
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        if (start < end) {
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
