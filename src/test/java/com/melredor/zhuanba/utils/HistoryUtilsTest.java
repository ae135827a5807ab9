/*
 * Exercises HistoryUtils' per-key value lists and its closed-banner records on the application
 * context, with no screen started.
 */
package com.melredor.zhuanba.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Value lists per key, at most 200 newest; a closed banner stays closed for its interval. */
@RunWith(RobolectricTestRunner.class)
public class HistoryUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyThe200NewestValuesAreKeptAndARepeatCountsAsNew() {
        // Adds id0 to id200, 201 values; re-adding id0 after id100 makes it the newest, so when
        // the cap of 200 drops the oldest, id1 is dropped instead of id0.
        for (int i = 0; i < 201; i++) {
            HistoryUtils.add(context, "save_zdm_history", "id" + i);
            if (i == 100) {
                HistoryUtils.add(context, "save_zdm_history", "id0");
            }
        }
        assertTrue(HistoryUtils.contains(context, "save_zdm_history", "id0"));
        assertFalse(HistoryUtils.contains(context, "save_zdm_history", "id1"));
        assertTrue(HistoryUtils.contains(context, "save_zdm_history", "id2"));
        // Lists are kept per key, so another key holds none of these values.
        assertFalse(HistoryUtils.contains(context, "other_key", "id2"));
    }

    @Test
    public void aClosedBannerStaysClosedForItsIntervalOnlyAndForeverWithoutOne() {
        HistoryUtils.saveClosed(context, "closed_banners", "b1", "1");
        assertTrue(HistoryUtils.isClosed(context, "closed_banners", "b1", "1"));
        // The same close checked with interval 0 is not in force, while an empty interval keeps
        // the banner closed.
        assertFalse(HistoryUtils.isClosed(context, "closed_banners", "b1", "0"));
        assertTrue(HistoryUtils.isClosed(context, "closed_banners", "b1", ""));
        assertFalse(HistoryUtils.isClosed(context, "closed_banners", "b2", "1"));
    }
}
