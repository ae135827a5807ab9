/*
 * Supplies category rows to an AdapterView, each showing a category's network image and name, with
 * either one hidden when its value is empty. Callers fill the public categories list in one of two
 * ways: appendCategories skips entries already present and then refreshes, while setCategories
 * swaps the list reference. getView then inflates or reuses a row, caches its views in a holder
 * tag and binds the item at that position. The Glide options built at construction go to every
 * image load and can be replaced.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.CategoryModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter3 extends BaseAdapter {
    /**
     * This list backs getCount, getItem and getView, and starts empty so counting works before any
     * data arrives; because it is public, outside edits show only after a notify call.
     */
    public List<CategoryModle> categories = new ArrayList<>();
    private com.bumptech.glide.request.RequestOptions requestOptions;

    private Context context;


    public CategoryAdapter3(Context context) {
        // Default options come from GlideUtils with the flag false; a later setRequestOptions
        // affects only rows bound afterwards.
        requestOptions = GlideUtils.ImageOptions.create(false);
        this.context = context;
    }

    public static CategoryAdapter3 create(Context context) {
        return new CategoryAdapter3(context);
    }

    /**
     * @return 图片请求配置
     */
    public com.bumptech.glide.request.RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    public void appendCategories(List<CategoryModle> newCategories) {
        // Nothing is added when the input is null, empty or already wholly contained; otherwise
        // each element not yet present is added in order. Example: existing [A,B] plus [B,C,C]
        // gives [A,B,C]. The refresh below runs in every case.
        if (null != newCategories && !categories.containsAll(newCategories) && newCategories.size() > 0) {
            for (CategoryModle category : newCategories) {
                if (!categories.contains(category)) categories.add(category);
            }

        }
        notifyDataSetChanged();
    }

    public void setCategories(List<CategoryModle> categories) {
        // Stores the given reference without copying or notifying, so the view updates on the next
        // notifyDataSetChanged.
        this.categories = categories;
    }

    /**
     * 清空
     */
    public void clearCategories() {
        categories.clear();
        notifyDataSetChanged();
    }

    static final class CategoryViewHolder {
        ImageNetView photo;
        TextView name;
        RelativeLayout bgLayout;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoryViewHolder holder;
        View view;
        // A null convertView means no row to recycle, so one is inflated and its holder stored as
        // the tag; a recycled row reads that tag back.
        if (null == convertView) {
            holder = new CategoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_category_list, null);
            initViews(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CategoryViewHolder) view.getTag();
        }
        bindCategory(holder, categories.get(position));
        return view;
    }

    private void initViews(CategoryViewHolder holder, View view) {
        holder.photo = (ImageNetView) view.findViewById(R.id.iv_category_photo);
        holder.name = (TextView) view.findViewById(R.id.tv_category_name);
        holder.bgLayout = (RelativeLayout) view.findViewById(R.id.rl_bg);
        // The white background is set once at inflation, so recycled rows keep it.
        holder.bgLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    private void bindCategory(CategoryViewHolder holder, CategoryModle item) {
        if (null != item) {
            String photo = item.getImg();
            if (!StringUtils.isEmpty(photo)) {
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.loadImage(photo, requestOptions);
            } else {
                holder.photo.setVisibility(View.GONE);
            }
            String name = item.getName();
            if (!StringUtils.isEmpty(name)) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(name);
            } else {
                holder.name.setVisibility(View.GONE);
            }

        }
    }

}
