/*
 * Sets Glide's global defaults when Glide starts. Images decode in RGB_565 where possible, and the
 * disk cache sits under the directory that ImageCacheStorage builds. On devices with a small
 * memory class, the memory cache and bitmap pool are sized from the screen. applyOptions applies
 * these settings in that order, and registerComponents adds nothing.
 */
package com.quavotix.common.image.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.request.RequestOptions;
import com.quavotix.common.image.util.ImageCacheStorage;

import java.io.File;

/**
 * Registered as a Glide 4 manifest module: an application meta-data entry named after this class
 * with the value "GlideModule".
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    private static final String TAG = "GlideConfiguration";
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int MAX_MEMORY_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int BYTES_PER_PIXEL = 4;
    private static final int MAX_MEMORY_CLASS = 64;

    public GlideConfiguration() {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.format(DecodeFormat.PREFER_RGB_565);
        builder.setDefaultRequestOptions(requestOptions);
        // The disk cache lives in <external root>/ExampleApp/image_cache and is capped at
        // DISK_CACHE_SIZE, which is 52,428,800 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                String cacheDir = ImageCacheStorage.getCacheDirectory();
                return new File(cacheDir, ImageCacheStorage.IMAGE_CACHE_DIR_NAME);
            }
        }, DISK_CACHE_SIZE));
        checkMemCacheSize(context, builder);
    }

    private void checkMemCacheSize(Context context, GlideBuilder builder) {
        context = context.getApplicationContext();
        // Any throwable here, such as a failed system-service lookup, is swallowed, and Glide
        // keeps its default memory cache and bitmap pool.
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = manager.getMemoryClass();
            Log.e(TAG,"checkMemCacheSize : "+memoryClass);
            // getMemoryClass reports megabytes. Only heaps of 64 MB or less get custom sizes;
            // larger ones keep Glide's defaults.
            if (memoryClass <= MAX_MEMORY_CLASS) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // This is one full-screen frame at 4 bytes per pixel. For example, 720x1280 gives
                // 720 * 1280 * 4 = 3,686,400 bytes, which is below 10 MB and is kept.
                int cacheSize = displayMetrics.widthPixels * displayMetrics.heightPixels * BYTES_PER_PIXEL;

                // Above 10 MB the size drops to MAX_MEMORY_CACHE_SIZE. For example, 1440x2560
                // gives 14,745,600 bytes, which becomes 5,242,880.
                if (cacheSize > 10 * 1024 * 1024) {
                    cacheSize = MAX_MEMORY_CACHE_SIZE;
                }
                builder.setMemoryCache(new LruResourceCache(cacheSize));
                // The pool gets twice the memory cache, for example 7,372,800 bytes for 720x1280.
                builder.setBitmapPool(new LruBitmapPool(2 * cacheSize));
            }
        } catch (Throwable th) {

        }
    }
}
