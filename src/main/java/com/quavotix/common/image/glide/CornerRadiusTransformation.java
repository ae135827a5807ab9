/*
 * A Glide bitmap transformation that cuts the image to a rounded rectangle with a separate
 * circular radius at each corner. Glide's memory cache relies on equals and hashCode, and its disk
 * cache relies on updateDiskCacheKey; all three depend on the radii, so transformations with equal
 * radii share cached results.
 */
package com.quavotix.common.image.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Rounds each corner of the image with its own radius, in pixels.
 */
public class CornerRadiusTransformation extends BitmapTransformation {

    private static final String ID = "com.quavotix.common.image.glide.CornerRadiusTransformation";

    private final float[] radii;

    public CornerRadiusTransformation(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        // Path.addRoundRect reads x,y radius pairs clockwise from the top-left corner, so
        // bottom-right comes before bottom-left. Each corner is circular because its x and y radii
        // are equal.
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result keeps the source's size rather than outWidth by outHeight, and ARGB_8888 with
        // alpha leaves the cut corners transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A CLAMP shader paints each source pixel at its own position, so drawing the path copies
        // the image only inside the rounded rectangle.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerRadiusTransformation
                && Arrays.equals(radii, ((CornerRadiusTransformation) o).radii);
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Arrays.hashCode(radii);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class id is followed by the eight radii as 4-byte floats (32 bytes), so different
        // radii give different disk keys.
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        ByteBuffer buffer = ByteBuffer.allocate(radii.length * 4);
        for (float r : radii) {
            buffer.putFloat(r);
        }
        messageDigest.update(buffer.array());
    }
}
