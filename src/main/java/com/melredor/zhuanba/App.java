/*
 * Sets up process-wide state when the application starts. It records itself as the static instance
 * first, then initialises two image loading libraries and the splash ad SDK, in that order, all on
 * the main thread in onCreate.
 */
package com.melredor.zhuanba;

import android.app.Application;

import com.bc.loader.CloverApi;
import com.bc.loader.CloverInit;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. Code without a Context at hand (SslHelper) reaches the app through getInstance().
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned before any library starts, so getInstance returns this object
        // from here on and is null only before onCreate runs.
        instance = this;
        // Fresco for the SimpleDraweeViews (Fresco.initialize without its native SoLoader set-up)
        ImagePipelineFactory.initialize(this);
        // The controller builder supplier needs the pipeline factory initialised on the line
        // above, so these two calls must keep this order.
        SimpleDraweeView.initialize(new PipelineDraweeControllerBuilderSupplier(this));
        // Universal-Image-Loader for the message lists
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The splash ad SDK (WelcomeActivity's Baice splash); it skips its own side processes
        CloverApi cloverApi = CloverInit.init(this);
        // CloverInit.init may return null, and the second init step runs only when an API object
        // came back.
        if (cloverApi != null) {
            cloverApi.init(this, "", "");
        }
    }
}
