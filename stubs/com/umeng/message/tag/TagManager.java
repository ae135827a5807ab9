// Stand-in for the Umeng push SDK (com.umeng.message.tag.TagManager): there is no push service
// here, so adding or deleting tags reports failure through the caller's TCallBack on the main
// looper.
package com.umeng.message.tag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {
    private static TagManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void addTags(TCallBack callBack, String... tags) {
        fail(callBack);
    }

    public void deleteTags(TCallBack callBack, String... tags) {
        fail(callBack);
    }

    private void fail(final TCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(false, new ITagManager.Result());
            }
        });
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }
}
