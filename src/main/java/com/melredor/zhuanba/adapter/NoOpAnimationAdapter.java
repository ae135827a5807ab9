package com.melredor.zhuanba.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps a BaseAdapter. Every overridden hook returns an empty array or 0, so rows are passed
 * through with nothing added.
 */
public class NoOpAnimationAdapter extends com.nhaarman.listviewanimations.appearance.AnimationAdapter
{
    private final float durationMillis = 400;

    private final float staggerMillis = 15;

    private final long startDelayMillis = 0;

    public NoOpAnimationAdapter(BaseAdapter baseAdapter)
    {
        super(baseAdapter);
    }

    @Override
    public com.nineoldandroids.animation.Animator[] getAnimators(final ViewGroup parent, final View view)
    {
        return new com.nineoldandroids.animation.Animator[]{};
    }

    // The 2.x delay/duration hooks. ListViewAnimations 3.x has them on ViewAnimator instead, so
    // these override nothing; no animators are returned anyway.
    protected long getAnimationDelayMillis()
    {
        return 0;
    }

    protected long getAnimationDurationMillis()
    {
        return 0;
    }
}
