/*
 * Rotates bulletin titles through a TextSwitcher every three seconds. showBulletin shows the item
 * at bulletinIndex as its vice title in red followed by its title, then queues message 0; the
 * handler callback advances the index with wraparound and calls showBulletin again while
 * needChange is set. Detaching clears needChange and pending ticks, and attaching restarts a
 * stopped loop.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;

import java.util.List;

public class MyTextSwitcher extends TextSwitcher {

    private Context context;

    private List<BannerModle> bulletinModles;
    private int bulletinIndex = 0;// XXX 当前页码
    private boolean needChange = true;

    public MyTextSwitcher(Context context) {
        super(context);
        this.context = context;
    }

    public MyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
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

    public boolean isNeedChange() {
        return needChange;
    }

    public void setNeedChange(boolean needChange) {
        this.needChange = needChange;
    }

    public void showBulletin() {
        try {
            if (bulletinModles != null) {
                int size = bulletinModles.size();
                if (size > 0) {
                    if (bulletinIndex >= 0 && bulletinIndex < size) {
                        BannerModle modle = bulletinModles.get(bulletinIndex);
                        String vice = modle.getBanner_vicetitle() + " ";
                        String title = modle.getBanner_title();
                        // Vice title "New" and title "Sale" give "New Sale", and the span from 0
                        // to vice.length() colors "New " red, trailing space included.
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(vice + title);
                        if (context != null) {
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
                            spannableStringBuilder.setSpan(foregroundColorSpan, 0, vice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (getNextView() != null) {
                            setText(spannableStringBuilder);
                        }
                        // Requeued even for a single item, so one title is set again every three
                        // seconds; removing first keeps at most one tick pending.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 3 * 1000);
                    } else {
                        // An out-of-range index, like any thrown exception below, ends rotation by
                        // clearing needChange.
                        this.needChange = false;
                    }
                }
            }
        } catch (Exception e) {
            this.needChange = false;
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (needChange && bulletinModles != null) {
                    // Wraps to 0 at the list size; with two items the index alternates 0, 1, 0.
                    bulletinIndex++;
                    if (bulletinIndex == bulletinModles.size()) {
                        bulletinIndex = 0;
                    }
                    showBulletin();
                }
            }
            return false;
        }
    });

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // needChange starts true, so the first attach schedules nothing; this restarts only
        // rotation stopped by a detach or an error, for any non-null list, even an empty one.
        if (!needChange) {
            if (handler != null && bulletinModles != null) {
                needChange = true;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3 * 1000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        needChange = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
    }
}
