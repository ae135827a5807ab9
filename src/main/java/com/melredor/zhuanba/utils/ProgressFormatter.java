/*
 * Turns progress out of max into a rounded percentage text.
 */
package com.melredor.zhuanba.utils;

import java.math.BigDecimal;

/**
 * Download progress as a percentage label.
 */
public class ProgressFormatter {

    /** progress of max as "NN%" with the given number of decimals; 0 or less max gives "0%". */
    public static String format(int progress, int max, int decimals) {
        if (max <= 0) {
            return "0%";
        }
        // Example: progress 1, max 3 and decimals 1 give 33.333..., which rounds half-up to
        // "33.3%"; a negative decimals value counts as 0.
        BigDecimal percent = new BigDecimal(progress * 100.0 / max)
                .setScale(Math.max(0, decimals), BigDecimal.ROUND_HALF_UP);
        return percent.toPlainString() + "%";
    }
}
