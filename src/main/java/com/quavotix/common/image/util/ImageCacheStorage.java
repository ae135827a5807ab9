/*
 * Builds the path of the app's folder on external storage. GlideConfiguration uses this path as
 * the parent of its image disk cache directory.
 */
package com.quavotix.common.image.util;

import android.os.Environment;

import java.io.File;

public class ImageCacheStorage {

    //文件夹名
    private static final String APP_DIR_NAME = "ExampleApp";

    //图片缓存目录名
    public static final String IMAGE_CACHE_DIR_NAME = "image_cache";

    /**
     * 获取外部存储根目录，获取失败时使用 /sdcard/
     *
     * @return 外部存储根路径
     */
    private static String getExternalStorageRoot() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable th) {
            // Any failure from Environment falls back to the fixed /sdcard/ path.
            return new File("/sdcard/").getAbsolutePath();
        }
    }

    public static String getCacheDirectory() {

        StringBuilder sb = new StringBuilder();
        sb.append(getExternalStorageRoot());

        // The result always ends with a separator. For example, a root of /sdcard gives
        // "/sdcard/ExampleApp/".
        sb.append(File.separator).append(APP_DIR_NAME).append(File.separator);
        String filePath = sb.toString();

        return filePath;
    }
}
