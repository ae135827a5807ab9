/*
 * A process-wide singleton that hands out builders for the two splash view types, each built with
 * the context it holds at that moment.
 */
package com.bc.loader.view;

import android.content.Context;

public class AdViewCreator {
    private static AdViewCreator instance;
    private Context mContext;

    private AdViewCreator(Context context) {
        mContext = context;
    }

    /**
     * Every call replaces the stored context, so builders created afterwards use the latest
     * caller's context and not the first one.
     */
    public static AdViewCreator getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewCreator(context);
        } else {
            instance.mContext = context;
        }

        return instance;
    }

    public SplashView.Builder createSplashViewBuilder() {
        return new SplashView.Builder(mContext);
    }

    public SpecificSplashView.Builder createSpecificSplashViewBuilder() {
        return new SpecificSplashView.Builder(mContext);
    }
}
