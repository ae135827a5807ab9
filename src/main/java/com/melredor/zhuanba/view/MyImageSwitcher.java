/*
 * Rotates banner images through an ImageSwitcher on a timer. showBanner loads the picture URL of
 * the item at bulletinIndex into the next child view and flips to it, then, when there are at
 * least two items, queues message 0 on handler. The handler callback advances the index with
 * wraparound and calls showBanner again, so the loop runs until needChange is cleared. needChange
 * and handler are shared by that loop, the attach and detach hooks, and the public resume and
 * pause calls.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.List;

public class MyImageSwitcher extends ImageSwitcher {

    private Context context;

    private List<BannerModle> bulletinModles;
    private int bulletinIndex = 0;// XXX 当前页码
    private int pendingIndex = 0;
    private boolean needChange = true;
    /**
     * Five seconds in milliseconds; both constructors replace it with the stored seconds setting
     * times 1000.
     */
    private int changeInterval = 5 * 1000;

    public MyImageSwitcher(Context context) {
        super(context);
        this.context = context;
        // The setting is a string of whole seconds, so "3" gives 3000 ms; Integer.parseInt throws
        // NumberFormatException on anything non-numeric.
        changeInterval = 1000*Integer.parseInt(PrefUtils.getString(context, "app_home_header_img_change_second", "5"));
    }

    public MyImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        changeInterval = 1000*Integer.parseInt(PrefUtils.getString(context, "app_home_header_img_change_second", "5"));
    }

    public List<BannerModle> getBulletinModles() {
        return bulletinModles;
    }

    public void setBulletinModles(List<BannerModle> bulletinModles) {
        this.bulletinModles = bulletinModles;
    }

    public int getBulletinIndex() {
        return bulletinIndex;
    }

    public void setBulletinIndex(int bulletinIndex) {
        this.bulletinIndex = bulletinIndex;
    }

    public int getBulletinSize() {
        if (bulletinModles != null) {
            return bulletinModles.size();
        }
        return 0;
    }

    public boolean isNeedChange() {
        return needChange;
    }

    public void setNeedChange(boolean needChange) {
        this.needChange = needChange;
    }

    public void showBanner() {
        try {
            if (bulletinModles != null) {
                int size = bulletinModles.size();
                if (size > 0) {
                    // An index outside the list stops rotation by clearing needChange instead of
                    // throwing.
                    if (bulletinIndex >= 0 && bulletinIndex < size) {
                        String url = bulletinModles.get(bulletinIndex).getBanner_pic();
                        if (getNextView() != null) {
                            if (!StringUtils.isEmpty(url)) {
                                // An ImageNetView loads the URL itself with its placeholder, so
                                // showNext is called here; for a plain ImageView, setImageURI
                                // fills the next view and switches in one step.
                                if (getNextView() instanceof ImageNetView) {
                                    ((ImageNetView) getNextView()).setAdjustViewBounds(true);
                                    ((ImageNetView) getNextView()).setImageNetUrlWithDefaultHold(url);
                                    this.showNext();
                                } else {
                                    Uri uri = Uri.parse(url);
                                    ((ImageView) getNextView()).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    this.setImageURI(uri);
                                }
                            }
                        }
                        // A single item gets no tick. Removing pending ticks first keeps at most
                        // one queued, so repeated calls do not speed up rotation.
                        if (size > 1) {
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, changeInterval);
                        }
                    } else {
                        this.needChange = false;
                    }
                }
            }
        } catch (Exception e) {
            this.needChange = false;
        }
    }

    /**
     * Built on the looper of the thread constructing the view. The index wraps at the list size:
     * with three items 2 becomes 3, then 0. An index already past the end is not wrapped and
     * reaches showBanner's out-of-range branch.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (needChange && bulletinModles != null) {
                    bulletinIndex++;
                    if (bulletinIndex == bulletinModles.size()) {
                        bulletinIndex = 0;
                    }
                    showBanner();
                }
            }
            return false;
        }
    });

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeCycling();
    }

    /**
     * 开始轮播
     */
    public void resumeCycling() {
        // needChange starts true, so the first attach does nothing and rotation begins only once
        // showBanner runs; this restarts it after a pause, and only for two or more items.
        if (!needChange) {
            if (handler != null && bulletinModles != null && bulletinModles.size() > 1) {
                needChange = true;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, changeInterval);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseCycling();
    }

    /**
     * 暂停轮播
     */
    public void pauseCycling() {
        // Clearing the flag also makes the callback ignore a tick already dispatched.
        needChange = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
    }
}
