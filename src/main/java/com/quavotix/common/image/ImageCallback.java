/*
 * Reports how an asynchronous load ended: either its resource or its error.
 */
package com.quavotix.common.image;

/**
 * Result of one image load: the loaded resource, or the reason it failed.
 */
public interface ImageCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable error);
}
