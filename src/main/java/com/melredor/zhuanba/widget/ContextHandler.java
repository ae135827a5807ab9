/*
 * A Handler base that holds its Context only through a WeakReference. It forwards each message to
 * onMessage only while that Context is still reachable.
 */
package com.melredor.zhuanba.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class ContextHandler extends Handler {
    private  WeakReference<Context> contextRef;

    public ContextHandler(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the Context is collected are dropped silently.
        if (contextRef.get() != null) {
            onMessage(msg);
        }
    }

    /**
     * 处理消息
     *
     * @param msg
     */
    public abstract void onMessage(Message msg);
}
