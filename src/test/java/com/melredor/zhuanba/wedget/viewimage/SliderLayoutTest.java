/*
 * Builds the home banner slider from the server's "bannerList" answer and drives it with simulated
 * time. The first three banners become BannerSlideItem slides on a 480 x 200 SliderLayout, whose
 * pager is its first child. A PagerIndicator shows one dot per slide. idle advances the main
 * looper in 16 ms steps and calls computeScroll at each step, since nothing draws the pager here,
 * while touches go to the slider itself. The tests cover auto cycling and wrapping, pausing on
 * touch with and without autoRecover, and the indicator's at-rest reports and hiding.
 */
package com.melredor.zhuanba.wedget.viewimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;
import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BannerSlideItem;
import com.melredor.zhuanba.wedget.viewimage.slider.BaseSlideItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store;

/** The home banner slider as HomeAdapter builds it: slides of the server's banners, dots under them. */
@RunWith(RobolectricTestRunner.class)
public class SliderLayoutTest {

    private Activity activity;
    private SliderLayout slider;
    private PagerIndicator indicator;
    private ViewPager pager;
    /**
     * Slides whose click listener fired, in order; each slide's listener adds the slide.
     */
    private final List<BaseSlideItem> clicked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        slider = new SliderLayout(activity);
        indicator = new PagerIndicator(activity);
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(slider, new FrameLayout.LayoutParams(480, 200));
        screen.addView(indicator);
        activity.setContentView(screen);
        Map<String, String> home = new HashMap<>();
        home.put("identifier", "home");
        JSONObject answer = new JSONObject(Store.load().call("bannerList", home).toString());
        List<BannerModle> banners = JsonUtils.parseList(answer.getJSONArray("rows"), BannerModle.class);
        // Main banners and little banners are joined and only the first three are used, so the
        // slider always has three slides here.
        banners.addAll(JsonUtils.parseList(answer.getJSONArray("little_banner"), BannerModle.class));
        for (BannerModle banner : banners.subList(0, 3)) {
            BannerSlideItem slide = new BannerSlideItem(activity).setImageUrl(banner.getBanner_pic(), 480, 200);
            // Each slide carries its banner under "extra", which the click test reads back.
            slide.getBundle().putSerializable("extra", banner);
            slide.setOnSliderClickListener(new BaseSlideItem.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSlideItem item) {
                    clicked.add(item);
                }
            });
            slider.addSlider(slide);
        }
        slider.setCustomIndicator(indicator);
        // Must be set before idle runs, since idle steps this pager.
        pager = (ViewPager) slider.getChildAt(0);
        idle(100); // laid out
    }

    /** Lets the time pass in frames of 16 ms; the pager's scroll moves on as it draws each frame. */
    private void idle(long millis) {
        for (long t = 0; t < millis; t += 16) {
            // The last step is shortened so the total comes to exactly millis: idle(100) gives six
            // 16 ms steps and one of 4 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - t)));
            // Moves the pager's scroller on to the new clock; without it, a slide that has started
            // moving would never advance.
            pager.computeScroll();
        }
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down and up both land at (10, 10), so the pair forms a tap with no drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private int dotColor(int i) {
        // Reads the solid color of the GradientDrawable behind dot i.
        return ((GradientDrawable) indicator.getChildAt(i).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void theSliderCyclesThroughItsSlidesAndWrapsWhileTheDotsFollow() {
        assertEquals(3, indicator.getChildCount());
        // The arguments are read here as a 1000 ms first delay, a 4000 ms period and autoRecover
        // on: one move after 1 s, then one every 4 s.
        slider.startAutoCycle(1000, 4000, true);
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        // Opaque white marks the current dot, and the same white at alpha 0x80 marks the others.
        assertEquals(0xFFFFFFFF, dotColor(1));
        assertEquals(0x80FFFFFF, dotColor(0));
        idle(4000);
        assertEquals(2, pager.getCurrentItem());
        idle(4000);
        // From the third slide the cycle wraps back to the first instead of stopping.
        assertEquals(0, pager.getCurrentItem());

        // Child 0 of the pager is a slide view; its click reaches the listener set in setUp, and
        // the bundle still holds the banner.
        pager.getChildAt(0).performClick();
        assertEquals(1, clicked.size());
        assertSame(BannerModle.class, clicked.get(0).getBundle().getSerializable("extra").getClass());
    }

    @Test
    public void aTouchPausesCyclingWhichResumesLaterOnlyWithAutoRecover() {
        slider.startAutoCycle(1000, 4000, true);
        touch(MotionEvent.ACTION_DOWN);
        // While the finger is down, 5 s pass with no move, longer than the 1 s start delay.
        idle(5000);
        assertEquals(0, pager.getCurrentItem());
        touch(MotionEvent.ACTION_UP);
        // back to cycling 6 s after the finger left, first move 1 s later
        idle(7000);
        assertEquals(1, pager.getCurrentItem());
        idle(1000); // the slide has come to rest

        // With autoRecover off, a tap stops cycling for good: 20 s later the pager is still on
        // slide 1.
        slider.autoRecover = false; // as HomeAdapter sets it
        slider.startAutoCycle();
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        idle(20000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theIndicatorTellsWhetherTheSliderIsAtRestAndHidesForOneSlide() {
        final List<Boolean> atRest = new ArrayList<>();
        indicator.setVPPageChangeAction(new PagerIndicator.PageChangeListener() {
            @Override
            public void onRefreshVisibility(boolean visible) {
                atRest.add(visible);
            }
        });
        // A 100 px drag to the left starts a page change, reported as not at rest; once the pager
        // settles, the last report is at rest.
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        idle(1000);
        assertEquals(Boolean.FALSE, atRest.get(0));
        assertEquals(Boolean.TRUE, atRest.get(atRest.size() - 1));

        slider.removeAllSliders();
        // Only one slide remains, so the dots are hidden.
        slider.addSlider(new BannerSlideItem(activity));
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }
}
