/*
 * Runs the image view and ImageLoaderManager against the test server inside a started app. A view
 * is put on screen at 60 x 60 and given a server URL, and the app then runs for a while so the
 * load can finish. One test checks that the placeholder shown at once is swapped for the loaded
 * bitmap. The other checks that a caller's callback hears both a success and a failure.
 */
package com.melredor.zhuanba.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.activity.BaseActivity;
import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pictures from the server replacement, loaded by the app's image library into its image view. */
@RunWith(RobolectricTestRunner.class)
public class ImageNetViewTest {
    private AppRunner app;
    private Activity activity;

    @Before
    public void setUp() {
        app = new AppRunner();
        // Each test starts from BaseActivity, and tearDown stops the same runner so nothing
        // carries over between tests.
        activity = app.start(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The view gets a real 60 x 60 box on a shown screen; the expected 60 px bitmap width comes
     * from this box.
     */
    private ImageNetView shownView() {
        ImageNetView view = new ImageNetView(activity);
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(view, new FrameLayout.LayoutParams(60, 60));
        activity.setContentView(screen);
        return view;
    }

    @Test
    public void anArticlePictureReplacesTheDefaultPictureOnceLoaded() {
        ImageNetView view = shownView();
        view.setImageNetUrlWithDefaultHold(app.server.getHost() + "/img/a101.png");
        // Read before the app runs: the default picture is already set, before any network answer.
        Drawable placeholder = view.getDrawable();
        assertNotNull(placeholder);
        app.run(3000);
        // the served 120 x 120 picture, fitted into the 60 x 60 view
        assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof BitmapDrawable);
        assertEquals(60, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aCallerHearsOfALoadedPictureAndOfAMissingOne() {
        final StringBuilder heard = new StringBuilder();
        ImageCallback<Drawable> callback = new ImageCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                heard.append("loaded ").append(result.getIntrinsicWidth()).append(';');
            }

            @Override
            public void onFailure(Throwable error) {
                heard.append("failed;");
            }
        };
        // Each load runs to its end before the next starts, so the callback hears the success
        // first and the failure second, and the joined string checks that order; "loaded 60" is
        // the intrinsic width of the drawable loaded into the 60 x 60 view.
        ImageLoaderManager.getInstance().loadImage(activity, app.server.getHost() + "/img/h1.png", shownView(), callback);
        app.run(3000);
        ImageLoaderManager.getInstance().loadImage(activity, app.server.getHost() + "/no-such-picture.png", shownView(), callback);
        app.run(3000);
        assertEquals("loaded 60;failed;", heard.toString());
    }
}
