/*
 * Shows a list of deal articles, each row with an optional picture, a title, a subtitle, a read
 * count, mall text, a shop icon, and badges for tag and sold-out state. Rows are reused through a
 * holder kept in the view tag, and bindData sets every field from the item at that index. Articles
 * already in the stored history get a different title color. Rows whose flag is "1" show an ad
 * label instead of shop details. Image loading uses the request options inherited from
 * BaseListAdapter.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class YouHuiListAdapter3 extends BaseListAdapter<YouHuiListModle>
{

    private Context context;
    private int imageWidth;

    /**
     * Both constructors are private, so callers go through create or createWithFlag.
     */
    private YouHuiListAdapter3(Context context)
    {
        this(context, false);
    }

    private YouHuiListAdapter3(Context context, boolean useWebp)
    {
        this.context = context;
        // Reads the image width dimension in whole pixels, rounded down by
        // getDimensionPixelOffset.
        this.imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
    }

    public static YouHuiListAdapter3 create(Context context)
    {
        return new YouHuiListAdapter3(context);
    }

    public static YouHuiListAdapter3 createWithFlag(Context context, boolean useWebp)
    {
        return new YouHuiListAdapter3(context, useWebp);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        YouHuiListViewHolder holder;
        if (convertView == null)
        {
            holder = new YouHuiListViewHolder();
            // Passing the parent with attachToRoot false resolves the row's root layout attributes
            // against the list without adding the row to it; the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_youhui, parent, false);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (YouHuiListViewHolder) convertView.getTag();
        }
        bindData(holder, items.get(position));
        return convertView;
    }

    private void bindViews(YouHuiListViewHolder holder, View convertView)
    {
        holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
        holder.picture = (ImageNetView) convertView.findViewById(R.id.zdm_item_left_image);
        holder.title = (TextView) convertView.findViewById(R.id.zdm_item_title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.zdm_item_vicetitle);
        holder.commentCount = (TextView) convertView.findViewById(R.id.zdm_item_pinglun);
        holder.quanCountOverIcon = (ImageView) convertView.findViewById(R.id.iv_quan_count_over);
        holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag_show);
        holder.readCount = (TextView) convertView.findViewById(R.id.zdm_item_read_count);
        holder.shopName = (TextView) convertView.findViewById(R.id.zdm_item_shang);
        holder.shopIcon = (ImageNetView) convertView.findViewById(R.id.zdm_item_shang_icon);
    }

    private void bindData(YouHuiListViewHolder holder, YouHuiListModle item)
    {
        // Titles of articles whose id is stored under the "save_zdm_history" key are drawn in the
        // viewed color; the check runs on every bind.
        if (HistoryUtils.contains(context, "save_zdm_history", item.getArticle_id()))
        {
            holder.title.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
        }
        else
        {
            holder.title.setTextColor(context.getResources().getColor(R.color.item_title));
        }
        String imageUrl = item.getArticle_pic();
        // An empty URL removes the picture from the layout with GONE rather than showing a
        // placeholder.
        if (!StringUtils.isEmpty(imageUrl))
        {
            holder.picture.setVisibility(View.VISIBLE);
            holder.picture.setImageNetUrlWithDefaultHold(imageUrl);
        }
        else
        {
            holder.picture.setVisibility(View.GONE);
        }
        // The short title wins when non-empty; otherwise the full title is shown.
        if (StringUtils.isEmpty(item.getArticle_simpletitle()))
        {
            holder.title.setText(item.getArticle_title());
        }
        else
        {
            holder.title.setText(item.getArticle_simpletitle());
        }

        // When article_flag is "1", the read-count view shows the fixed text "广告" and the mall
        // text, shop name and shop icon are hidden. The tag and sold-out icons are hidden on this
        // path too.
        if ("1".equals(item.getArticle_flag()))
        {
            holder.readCount.setText("广告");
            holder.tagIcon.setVisibility(View.GONE);
            holder.quanCountOverIcon.setVisibility(View.GONE);
            holder.shopName.setVisibility(View.GONE);
            holder.shopIcon.setVisibility(View.GONE);
            holder.commentCount.setVisibility(View.GONE);
        }
        else
        {
            // Both the ad branch and this branch set the visibility of the tag, sold-out, shop
            // name, shop icon and mall text views, so a recycled row never keeps the previous
            // row's state.
            if ("1".equals(item.getArticle_tag_show()))
            {
                holder.tagIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tagIcon.setVisibility(View.GONE);
            }
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.readCount.setText(item.getArticle_read_count_str());
            // With mall text, a shop icon URL shows the icon and makes the shop name INVISIBLE so
            // it keeps its space; without a URL, the name is shown and the icon is removed.
            // Without mall text, both are removed and the text is cleared.
            if (!StringUtils.isEmpty(item.getArticle_mall()))
            {
                holder.commentCount.setText(item.getArticle_mall());
                String shopImg = item.getArticle_mall_icon2();
                if (StringUtils.isEmpty(shopImg))
                {
                    holder.shopName.setVisibility(View.VISIBLE);
                    holder.shopIcon.setVisibility(View.GONE);
                }
                else
                {
                    holder.shopName.setVisibility(View.INVISIBLE);
                    holder.shopIcon.setVisibility(View.VISIBLE);
                    holder.shopIcon.loadImage(shopImg, requestOptions);
                }
            }
            else
            {
                holder.commentCount.setText("");
                holder.shopName.setVisibility(View.GONE);
                holder.shopIcon.setVisibility(View.GONE);
            }
            if (isSoldOut(item.getArticle_remaincount()))
            {
                holder.quanCountOverIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.quanCountOverIcon.setVisibility(View.GONE);
            }
        }
        // The subtitle is set on both paths, including ad rows.
        holder.subtitle.setText(item.getArticle_vicetitle());
    }

    /**
     * Sold out means the remaining count parses to zero or less: "0" and "-3" give true and "5"
     * gives false. Empty or non-numeric text such as "n/a" gives false because the parse failure
     * is caught.
     */
    private boolean isSoldOut(String remainCount)
    {
        if (StringUtils.isEmpty(remainCount))
        {
            return false;
        }
        else
        {
            try
            {
                return Integer.parseInt(remainCount) <= 0;
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }

    /**
     * One holder per row view, filled once by bindViews and reused for every later bind.
     */
    static final class YouHuiListViewHolder
    {
        RelativeLayout itemLayout;
        ImageNetView picture;
        TextView title;
        TextView subtitle;
        TextView commentCount;
        ImageView quanCountOverIcon;
        ImageView tagIcon;//icon
        TextView readCount;
        TextView shopName;
        ImageNetView shopIcon;//shopImage
    }

}
