/*
 * Holds one picked image through the making of a post: its file name and path, an in-memory
 * thumbnail, the compressed info once ready, and a flag marking it added.
 */
package com.melredor.zhuanba.bean;

import android.graphics.Bitmap;

/**
 * An image picked for a new post: its file, thumbnail and, once compressed, the info sent with the post.
 */
public class DynamicAddImagesModle extends BaseModle {

    private String name;
    private String path;
    /**
     * transient keeps the Bitmap out of Java serialization, so a deserialized copy has a null
     * bitmap and must be reloaded from path.
     */
    private transient Bitmap bitmap;
    private String imageInfo;
    /**
     * Set by callers to mark the image as handled; nothing in this class sets it.
     */
    private boolean hadAdded;

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }

    public boolean isHadAdded() {
        return hadAdded;
    }

    public void setHadAdded(boolean hadAdded) {
        this.hadAdded = hadAdded;
    }
}
