// Stand-in for the Clover ad SDK's image cache statistics (com.bc.cache.ImageCacheReporter): counts
// the splash image cache lookups and hits of this process.
package com.bc.cache;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageCacheReporter {
    private static final AtomicInteger requests = new AtomicInteger();
    private static final AtomicInteger hits = new AtomicInteger();

    public static void recordRequest(Context context) {
        requests.incrementAndGet();
    }

    public static void recordCacheResult(Context context, boolean hit) {
        if (hit) {
            hits.incrementAndGet();
        }
    }
}
