/*
 * Feeds banner records into an AdapterView, turning each BannerModle into a row. A row has an
 * optional background image, a photo or a number, a title and subtitle colored from the banner's
 * JSON params, and an unread flag. getView reuses rows through BannerHolder, so bindViews runs
 * once per inflated row while bindData runs on every bind and sets each view it touches. The
 * public banner list is the adapter's only data source: addBanners merges into it, setBanners
 * swaps it out and clear empties it in place. When imageHeight is positive it forces the
 * background height of every row.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BannerAdapter extends BaseAdapter {

    /**
     * Fixed background height in pixels; zero, the default from the one-argument constructor,
     * keeps the layout's own height.
     */
    private int imageHeight;

    public static BannerAdapter newInstance(Context mContext) {
        return new BannerAdapter(mContext);
    }

    public static BannerAdapter newInstance(Context mContext, int imageHeight) {
        return new BannerAdapter(mContext, imageHeight);
    }

    private Context context;// 运行上下文
    /**
     * Backing data in display order; getCount, getItem and getView read it directly, so edits made
     * from outside need a notifyDataSetChanged to appear.
     */
    public List<BannerModle> banners = new LinkedList<BannerModle>();

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public BannerAdapter(Context context, int imageHeight) {
        this.context = context;
        this.imageHeight = imageHeight;
    }

    /**
     * Appends only banners not already present by equals and keeps the existing order. A null
     * list, an empty list or one wholly contained adds nothing, yet observers are notified in
     * every case.
     */
    public void addBanners(List<BannerModle> items) {
        if (items != null && !this.banners.containsAll(items)) {
            if (items.size() > 0) {
                for (BannerModle item : items) {
                    if (!this.banners.contains(item)) {
                        this.banners.add(item);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference itself, so later adds and clears act on the caller's list; no
     * change notification is sent here.
     */
    public void setBanners(List<BannerModle> banners) {
        this.banners = banners;
    }

    public void clear() {
        this.banners.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BannerHolder holder;
        // Child views are looked up only for a freshly inflated row; a recycled row carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new BannerHolder();
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_center_gv, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BannerHolder) convertView.getTag();
        }

        BannerModle bannerModle = banners.get(position);
        bindData(holder, bannerModle);

        return convertView;
    }

    private void bindViews(BannerHolder holder, View layoutView) {
        holder.bgImage = (ImageNetView) layoutView.findViewById(R.id.iv_bg);
        holder.photo = (ImageNetView) layoutView.findViewById(R.id.iv_photo);
        holder.nameText = (TextView) layoutView.findViewById(R.id.tv_name);
        holder.infoText = (TextView) layoutView.findViewById(R.id.tv_info);
        holder.numberText = (TextView) layoutView.findViewById(R.id.tv_number);
        holder.flagView = layoutView.findViewById(R.id.v_flag);
    }

    /**
     * Most branches below set visibility both ways because the holder may come from a recycled row
     * that showed another banner; a null model leaves the row untouched.
     */
    private void bindData(final BannerHolder holder, BannerModle model) {
        if (model != null) {
            // Overrides the background height on each bind, e.g. imageHeight 300 makes iv_bg 300
            // px tall regardless of the XML.
            if (imageHeight > 0) {
                ViewGroup.LayoutParams layoutParams = holder.bgImage.getLayoutParams();
                layoutParams.height = imageHeight;

                holder.bgImage.setLayoutParams(layoutParams);
            }

            // The flag shows only for banners marked "1" whose title ArticleUtils does not report
            // as read.
            if ("1".equals(model.getBanner_flag()) && !ArticleUtils.isRead(context, model.getBanner_title())) {
                holder.flagView.setVisibility(View.VISIBLE);
            } else {
                holder.flagView.setVisibility(View.GONE);
            }

            String image = model.getBanner_pic();
            if (!StringUtils.isEmpty(image)) {
                // Values starting with http: or https: load as an image and hide the number text.
                if (image.startsWith("http:") || image.startsWith("https:")) {
                    holder.photo.setVisibility(View.VISIBLE);
                    holder.numberText.setVisibility(View.GONE);

                    holder.photo.setImageNetUrl(image);

                } else {
                    // a non-URL value is shown as a number when it parses as one
                    try {
                        // For example "12" shows the text 12 and keeps the photo INVISIBLE so it
                        // still takes space; "007" shows 7 because the parsed int is printed;
                        // "abc" throws and falls to the catch, which loads it as an image address.
                        int number = Integer.parseInt(image);

                        holder.numberText.setVisibility(View.VISIBLE);
                        holder.photo.setVisibility(View.INVISIBLE);

                        holder.numberText.setText("" + number);
                    } catch (Exception e) {
                        holder.photo.setVisibility(View.VISIBLE);
                        holder.numberText.setVisibility(View.GONE);

                        holder.photo.setImageNetUrl(image);
                    }
                }
            } else {
                // An empty picture value hides the photo but keeps its space.
                holder.photo.setVisibility(View.INVISIBLE);
            }

            String title = model.getBanner_title();
            if (StringUtils.isEmpty(title)) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(title);

                // banner_params is parsed again on each bind; only a non-empty map with a
                // titleColor key changes the color.
                HashMap<String, String> map = JsonUtils.toMap(model.getBanner_params());
                if (map.size() > 0 && map.containsKey("titleColor")) {
                    String textColor = map.get("titleColor");

                    if (!StringUtils.isEmpty(textColor)) {
                        try {
                            String color = textColor;
                            // Adds a missing hash, so "ff0000" becomes "#ff0000" before
                            // Color.parseColor.
                            if (!textColor.startsWith("#")) {
                                color = "#" + textColor;
                            }

                            // An unparseable color throws IllegalArgumentException, which is
                            // swallowed, so the text keeps the color it had before.
                            holder.nameText.setTextColor(Color.parseColor(color));
                        } catch (Exception e) {
                        }
                    }
                }
            }

            String subTitle = model.getBanner_vicetitle();
            if (StringUtils.isEmpty(subTitle)) {
                holder.infoText.setVisibility(View.GONE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(subTitle);

                // Same color handling as the title, keyed by subTitleColor.
                HashMap<String, String> map = JsonUtils.toMap(model.getBanner_params());
                if (map.size() > 0 && map.containsKey("subTitleColor")) {
                    String textColor = map.get("subTitleColor");

                    if (!StringUtils.isEmpty(textColor)) {
                        try {
                            String color = textColor;
                            if (!textColor.startsWith("#")) {
                                color = "#" + textColor;
                            }

                            holder.infoText.setTextColor(Color.parseColor(color));
                        } catch (Exception e) {
                        }
                    }
                }
            }

            String bgImage = model.getBanner_bg();
            // A background that fails to load is removed with GONE, while a missing one is
            // INVISIBLE and keeps its space; success needs no extra work here.
            if (!StringUtils.isEmpty(bgImage)) {
                holder.bgImage.setVisibility(View.VISIBLE);
                ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
                imageLoader.loadImage(context, bgImage, holder.bgImage, new ImageCallback<Drawable>() {
                    @Override
                    public void onSuccess(final Drawable d) {

                    }

                    @Override
                    public void onFailure(final Throwable e) {
                        holder.bgImage.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.bgImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row.
     */
    static final class BannerHolder {
        ImageNetView bgImage;
        ImageNetView photo;
        TextView nameText;
        TextView infoText;
        TextView numberText;
        View flagView;
    }
}
