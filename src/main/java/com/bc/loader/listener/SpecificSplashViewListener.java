/*
 * A splash listener whose show callback passes an sspCode and a handle for supplying the container
 * that holds the ad.
 */
package com.bc.loader.listener;

import android.view.ViewGroup;

public interface SpecificSplashViewListener extends AdListener {

    void onAdShow(AdShowHandle adShowHandle, String sspCode);

    interface AdShowHandle {

        void setContainer(ViewGroup container);
    }
}
