/*
 * Keeps article read flags in HistoryUtils under one shared key and formats counts for labels. For
 * example, with shortForm, "12345" becomes 1.2345, "%.1f" gives "1.2", and the label is "1.2万";
 * "9999" stays "9999".
 */
package com.melredor.zhuanba.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Which articles and banners the user has opened (their red dots go away), and count labels.
 */
public class ArticleUtils {

    /**
     * All read ids share this one key, and HistoryUtils keeps at most 200 values per key, so the
     * oldest read flags drop off and their red dots return.
     */
    private static final String READ_KEY = "article_read_flag";

    public static boolean isRead(Context context, String articleId) {
        return HistoryUtils.contains(context, READ_KEY, articleId);
    }

    public static void markRead(Context context, String articleId) {
        HistoryUtils.add(context, READ_KEY, articleId);
    }

    /**
     * A count for a label: blank gives "", text that is not a number stays as it is; with
     * shortForm, 10000 and more becomes "1.2万" (one decimal, ".0" dropped).
     */
    public static String formatCount(String count, boolean shortForm) {
        if (StringUtils.isBlank(count)) {
            return "";
        }
        long n;
        try {
            // Trimmed so that spaces around the number still parse; the number is then written out
            // again, so "007" becomes "7".
            n = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        if (shortForm && n >= 10000) {
            // Locale.US keeps "." as the decimal point on every device; rounding can carry over,
            // so 99999 gives "10.0" and then "10万".
            return SpannableTextUtils.trimTrailingZeros(String.format(Locale.US, "%.1f", n / 10000.0)) + "万";
        }
        return String.valueOf(n);
    }
}
