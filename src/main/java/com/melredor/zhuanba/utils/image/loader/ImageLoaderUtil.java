/*
 * Keeps one file per picture URL under filesDir/collect_images, named by CommonUtils.md5Hex of the
 * URL. saveImage fetches the picture through Glide's downloadOnly and copies Glide's file into
 * that folder. loadImage and displayImage load the local file when it exists, else the URL, and
 * deleteImage removes the file. All paths go through localFile, so the same URL always maps to the
 * same file.
 */
package com.melredor.zhuanba.utils.image.loader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melredor.zhuanba.App;
import com.melredor.zhuanba.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Keeps local copies of the pictures of collected coupons, so that the collection shows them
 * without the network. Loads use the local copy when there is one, else the URL.
 */
public class ImageLoaderUtil {

    private static final String DIR_NAME = "collect_images";

    public static void loadImage(ImageView view, String url, Context context) {
        Glide.with(context).load(source(url)).into(view);
    }

    public static void displayImage(ImageView view, String url, Context context, int width, int height) {
        // override makes Glide decode to the given width and height, whichever source is used.
        Glide.with(context).load(source(url)).apply(new RequestOptions().override(width, height)).into(view);
    }

    /**
     * Downloads the picture and keeps a copy of it.
     */
    public static void saveImage(String url) {
        final File local = localFile(url);
        // An empty URL or a copy that already exists means no download.
        if (local == null || local.exists()) {
            return;
        }
        // The application context keeps the download running when the calling screen closes.
        Glide.with(App.getInstance()).downloadOnly().load(url).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                // mkdirs does nothing when the folder already exists, and creates it before the
                // first copy.
                local.getParentFile().mkdirs();
                // The copy is made because Glide's own file sits in its cache and can be removed
                // later.
                copy(resource, local);
            }
        });
    }

    private static void copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy deletes the partial file, so source() does not pick up a broken
            // picture later.
            to.delete();
        } finally {
            try {
                // Both streams are closed in one try, so an exception from in.close() skips
                // out.close().
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void deleteImage(String url) {
        File local = localFile(url);
        if (local != null && local.exists()) {
            local.delete();
        }
    }

    private static Object source(String url) {
        File local = localFile(url);
        // Existence is checked on every load, so once deleteImage runs, loads fall back to the
        // URL.
        return local != null && local.exists() ? local : url;
    }

    private static File localFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = new File(App.getInstance().getFilesDir(), DIR_NAME);
        return new File(dir, CommonUtils.md5Hex(Collections.singletonList(url)));
    }
}
