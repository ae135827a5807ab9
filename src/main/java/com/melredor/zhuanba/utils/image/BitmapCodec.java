/*
 * Turns a bitmap into a PNG data URI that web pages can use directly.
 */
package com.melredor.zhuanba.utils.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps as text.
 */
public class BitmapCodec {

    /** The bitmap as a PNG data URI ("data:image/png;base64,..."); null for no bitmap. */
    public static String encodeToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line; line breaks would not belong in a data URI.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
