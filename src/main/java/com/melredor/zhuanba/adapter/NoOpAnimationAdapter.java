package com.melredor.zhuanba.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps a BaseAdapter. Every overridden hook returns an empty array or 0, so rows are passed
 * through with nothing added.
 */
public class NoOpAnimationAdapter extends com.nhaarman.listviewanimations.a.a_2
{
    private final float durationMillis = 400;

    private final float staggerMillis = 15;

    private final long startDelayMillis = 0;

    public NoOpAnimationAdapter(BaseAdapter baseAdapter)
    {
        super(baseAdapter);
    }

    @Override
    public com.e.a.a_2[] a(final ViewGroup parent, final View view)
    {
        return new com.e.a.a_2[]{};
    }

    @Override
    protected long h()
    {
        return 0;
    }

    @Override
    protected long i()
    {
        return 0;
    }
}
