/*
 * Keeps slides in a list that SlideAdapter serves to an internal ViewPager, with an optional
 * PagerIndicator redrawn whenever the list changes. Auto-cycling is a Handler loop: cycleTask
 * moves to the next slide and reposts itself every cycleDuration ms. A touch removes the pending
 * move, and on release recoverTask restarts the loop after RECOVER_DELAY if autoRecover is set.
 * Detaching from the window removes pending tasks but keeps the cycling flag, so re-attaching
 * resumes the loop.
 */
package com.melredor.zhuanba.wedget.viewimage.Animations;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BaseSlideItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner slider: a ViewPager over slide items that can move to the next slide on its own,
 * wrapping from the last slide to the first. A touch pauses the cycling; with autoRecover it
 * starts again a while after the finger is lifted.
 */
public class SliderLayout extends RelativeLayout {

    /**
     * Wait before the first move when cycling starts through the no-argument startAutoCycle.
     */
    private static final long DEFAULT_DELAY = 1000;
    private static final long DEFAULT_DURATION = 4000;
    /**
     * Wait after the finger is lifted before cycling restarts; startAutoCycle then adds
     * DEFAULT_DELAY, so the next move comes 7 s after release.
     */
    private static final long RECOVER_DELAY = 6000;

    /** Whether cycling resumes by itself after the user has touched the slider. */
    public boolean autoRecover = true;

    private final ViewPager viewPager;
    private final List<BaseSlideItem> slides = new ArrayList<BaseSlideItem>();
    private final SlideAdapter adapter = new SlideAdapter();
    /**
     * Bound to the looper of the thread that builds the layout; both tasks run there.
     */
    private final Handler handler = new Handler();
    private PagerIndicator indicator;
    private SliderAnimation animation;
    private long cycleDuration = DEFAULT_DURATION;
    /**
     * True while the loop is meant to run; false after stopAutoCycle or a pausing touch.
     */
    private boolean cycling;
    /**
     * Marks a pause caused by a touch, which is the only kind of pause that recoverTask ends.
     */
    private boolean pausedByTouch;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            moveNextPosition();
            // Rescheduling from inside the task keeps the loop going until removeCallbacks drops
            // the pending run.
            handler.postDelayed(this, cycleDuration);
        }
    };

    private final Runnable recoverTask = new Runnable() {
        @Override
        public void run() {
            startAutoCycle();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bound check skips the animation for a position no longer in the list.
                if (animation != null && position < slides.size()) {
                    animation.onNextItemAppear(slides.get(position).getView());
                }
            }
        });
    }

    public void addSlider(BaseSlideItem slide) {
        slides.add(slide);
        dataChanged();
    }

    public void removeAllSliders() {
        slides.clear();
        dataChanged();
    }

    private void dataChanged() {
        // The adapter answers POSITION_NONE for every page, so this rebuilds all slide pages.
        adapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.redraw();
        }
    }

    /** Starts cycling with the current duration and autoRecover; the first move comes after 1 s. */
    public void startAutoCycle() {
        startAutoCycle(DEFAULT_DELAY, cycleDuration, autoRecover);
    }

    /**
     * @param delay       time before the first move, in ms
     * @param duration    time each slide stays, in ms
     * @param autoRecover whether cycling resumes after a touch
     */
    public void startAutoCycle(long delay, long duration, boolean autoRecover) {
        // Drops pending runs first, so a second start does not run two loops at once.
        handler.removeCallbacks(cycleTask);
        handler.removeCallbacks(recoverTask);
        this.cycleDuration = duration;
        this.autoRecover = autoRecover;
        cycling = true;
        pausedByTouch = false;
        handler.postDelayed(cycleTask, delay);
    }

    public void stopAutoCycle() {
        cycling = false;
        pausedByTouch = false;
        handler.removeCallbacks(cycleTask);
        handler.removeCallbacks(recoverTask);
    }

    public void setPresetTransformer(PresetTransformer transformer) {
        // Default is the pager's own sliding, with no page transformer.
        viewPager.setPageTransformer(false, null);
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewPager(viewPager);
    }

    public void setCustomAnimation(SliderAnimation animation) {
        this.animation = animation;
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    private void moveNextPosition() {
        int count = adapter.getCount();
        if (count > 1) {
            // Example: with 3 slides, slide 2 goes to 0 and slide 0 goes to 1.
            int next = (viewPager.getCurrentItem() + 1) % count;
            // The wrap back to the first slide jumps without animation instead of scrolling back
            // across every slide.
            viewPager.setCurrentItem(next, next != 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down pauses only a running loop; the intercept still hands the event on, so
                // the pager gets its swipe.
                if (cycling) {
                    handler.removeCallbacks(cycleTask);
                    cycling = false;
                    pausedByTouch = true;
                }
                // A new touch also cancels a recovery scheduled by the previous one.
                handler.removeCallbacks(recoverTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without autoRecover the pause lasts until startAutoCycle is called again.
                if (pausedByTouch && autoRecover) {
                    handler.postDelayed(recoverTask, RECOVER_DELAY);
                } else {
                    pausedByTouch = false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop with a full slide interval, since onDetachedFromWindow removed the
        // pending run.
        if (cycling) {
            handler.removeCallbacks(cycleTask);
            handler.postDelayed(cycleTask, cycleDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycleTask);
        handler.removeCallbacks(recoverTask);
        super.onDetachedFromWindow();
    }

    public enum PresetTransformer {
        Default
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so removed or reordered slides are not left on screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each slide keeps one view that is reused across rebuilds, so the view is first taken
            // out of any parent it still has; a view that already has a parent cannot be added
            // again.
            View view = slides.get(position).getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The view itself is the page key, which isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
