package com.melredor.zhuanba.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.GlideUtils.ImageOptions;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.List;

/**
 * Pager over a list of page views supplied by the caller. views and data must line up by index,
 * and views needs at least getCount() entries.
 */
public class YouHuiPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;
    private com.bumptech.glide.request.RequestOptions options = ImageOptions.create(false);
    private List<YouHuiListModle> data;

    /**
     * When true, images are sized to the screen width by 223dp through ImageLoaderUtil. When
     * false, the image view loads them with options.
     */
    private boolean sized;

    /**
     * context must be an Activity when sized is true, because instantiateItem casts it to read the
     * screen width.
     */
    public YouHuiPagerAdapter(Context context, List<View> views, boolean sized){

        this.context = context;
        this.views = views;
        this.sized = sized;
    }

    public void setData(List<YouHuiListModle> data) {
        this.data = data;
    }

    public com.bumptech.glide.request.RequestOptions getOptions() {
        return options;
    }

    public void setOptions(com.bumptech.glide.request.RequestOptions options) {
        this.options = options;
    }

    /**
     * Removes the view at that position so that the same view can be added again when the page
     * comes back.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        // Page count follows data. Null data gives no pages.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageNetView iv = (ImageNetView) views.get(position).findViewById(R.id.iv_kdj_show);
        if (sized){
            ImageLoaderUtil.displayImage(iv,data.get(position).getArticle_pic(),context, ScreenUtils.getScreenWidth((Activity)context), CommonUtils.dpToPx(context,223.0f));
        }else {
            iv.loadImage(data.get(position).getArticle_pic(),options);
        }
        ((ViewPager) container).addView(views.get(position), 0);
        // The page view is itself the key object, which is why isViewFromObject compares by
        // identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it is given to match.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
