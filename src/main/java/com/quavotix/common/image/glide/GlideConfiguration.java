package com.quavotix.common.image.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.g.f_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.load.b.a.k;
import com.bumptech.glide.load.b.b.h;
import com.quavotix.common.image.util.ImageCacheStorage;

import java.io.File;

public class GlideConfiguration implements com.bumptech.glide.e.c_2 {

    private static final String TAG = "GlideConfiguration";
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes on disk.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int MAX_MEMORY_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int BYTES_PER_PIXEL = 4;
    private static final int MAX_MEMORY_CLASS = 64;

    public GlideConfiguration() {
    }

    @Override
    public void a(Context context, i_2 registry) {
    }

    @Override
    public void a(Context context, com.bumptech.glide.d_2 builder) {
        f_2 requestOptions = new f_2();
        requestOptions.b(com.bumptech.glide.load.b_2.PREFER_RGB_565);
        builder.a(requestOptions);
        builder.a(new com.bumptech.glide.load.b.b.d_2(new com.bumptech.glide.load.b.b.d_2.a_2() {
            @Override
            public File a() {
                // Resolved inside the callback, not when the builder is configured, giving
                // "<root>/ExampleApp/image_cache".
                String cacheDir = ImageCacheStorage.getCacheDirectory();
                return new File(cacheDir, ImageCacheStorage.IMAGE_CACHE_DIR_NAME);
            }
        }, DISK_CACHE_SIZE));
    }

    private void checkMemCacheSize(Context context, com.bumptech.glide.d_2 builder) {
        context = context.getApplicationContext();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = manager.getMemoryClass();
            Log.e(TAG,"checkMemCacheSize : "+memoryClass);
            // Only devices reporting a memory class of 64 MB or less get explicit sizes. Any
            // exception in here is swallowed, and the calls before it stay applied.
            if (memoryClass <= MAX_MEMORY_CLASS) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Sized as one full-screen ARGB frame, for example 1080 × 1920 × 4 = 8,294,400
                // bytes, which is under 10 MiB and kept as is.
                int cacheSize = displayMetrics.widthPixels * displayMetrics.heightPixels * BYTES_PER_PIXEL;

                // A larger screen, for example 1440 × 2560 × 4 = 14,745,600 bytes, drops to the 5
                // MiB cap. So a frame just over 10 MiB ends up smaller than one just under it.
                if (cacheSize > 10 * 1024 * 1024) {
                    cacheSize = MAX_MEMORY_CACHE_SIZE;
                }
                builder.a(new h(cacheSize));
                // The second size is always twice the first, for example 16,588,800 for a 1080 ×
                // 1920 screen.
                builder.a(new k(2 * cacheSize));
            }
        } catch (Throwable th) {

        }
    }
}
