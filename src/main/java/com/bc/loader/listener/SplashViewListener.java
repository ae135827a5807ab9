/*
 * An ad listener variant that adds a plain notification for when the splash ad is shown.
 */
package com.bc.loader.listener;

public interface SplashViewListener extends AdListener {
    void onAdShow();
}
