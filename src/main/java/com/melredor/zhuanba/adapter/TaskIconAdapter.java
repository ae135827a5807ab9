/*
 * Shows banners as task icons in a RecyclerView, with one position marked selected. A banner may
 * carry a JSON post model, and when it does, the parsed article supplies the picture and title. At
 * the selected position that picture appears in a background container in place of the icon and
 * name. Banners without a post model always use their own picture and title, and changing the
 * selection rebinds every row.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 任务图标Adapter
 */
public class TaskIconAdapter extends BaseRecyclerAdapter<BannerModle> {

    public TaskIconAdapter create(Context context) {
        return new TaskIconAdapter(context);
    }

    private Context context;

    public TaskIconAdapter(Context context) {
        this.context = context;
    }

    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Notifies the whole data set, so both the previously selected row and the new one redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_my_task_icon, parent, false);
        // Item width is a quarter of the screen, less 30 px when there are more than four items.
        // On a 1080 px screen that is 270 px, or 240 px, where four items fill 960 px and 120 px
        // of a fifth shows. The count is read when the holder is created, so holders built earlier
        // keep their width.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layoutView.getLayoutParams();
        if (getItemCount() > 4) {
            layoutParams.width = ScreenUtils.getScreenWidth(context) / 4 - 30;
        } else {
            layoutParams.width = ScreenUtils.getScreenWidth(context) / 4;
        }
        RecyclerView.ViewHolder taskIconHolder = new TaskIconHolder(layoutView);

        return taskIconHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, BannerModle model) {
        if (holder instanceof TaskIconHolder) {
            TaskIconHolder taskIconHolder = (TaskIconHolder) holder;

            bindData(taskIconHolder, model, position);
        }
    }

    private void bindViews(TaskIconHolder holder, View layoutView) {
        holder.bgContainer = (RelativeLayout) layoutView.findViewById(R.id.rl_task_bg);
        holder.bgImage = (ImageNetView) layoutView.findViewById(R.id.inv_task_bg);
        holder.iconContainer = (RelativeLayout) layoutView.findViewById(R.id.rl_task_icon);
        holder.icon = (ImageNetView) layoutView.findViewById(R.id.inv_task_icon);
        holder.nameText = (TextView) layoutView.findViewById(R.id.inv_task_name);
    }

    private void bindData(TaskIconHolder holder, BannerModle model, int position) {
        // The post model is a JSON string, parsed into a YouHuiListModle on every bind.
        String post = model.getBanner_postModel();
        if (!StringUtils.isEmpty(post)) {
            try {
                JSONObject jsonObject = new JSONObject(post);
                YouHuiListModle youHuiListModle = JsonUtils.parseObject(jsonObject, YouHuiListModle.class);
                // The selected row hides the icon and name and shows only the background picture;
                // other rows show the icon and title from the same article.
                if (selectedPosition == position) {
                    holder.iconContainer.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.GONE);
                    holder.bgContainer.setVisibility(View.VISIBLE);
                    holder.bgImage.setImageNetUrlWithDefaultHold(youHuiListModle.getArticle_pic());
                } else {
                    holder.iconContainer.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.bgContainer.setVisibility(View.GONE);
                    holder.icon.setImageNetUrlWithDefaultHold(youHuiListModle.getArticle_pic());
                    holder.nameText.setText(youHuiListModle.getArticle_title());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a post model a row never shows the selected look; it uses the banner's own
            // picture and title.
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.bgContainer.setVisibility(View.GONE);

            holder.icon.setImageNetUrlWithDefaultHold(model.getBanner_pic());
            holder.nameText.setText(model.getBanner_title());
        }
    }

    /**
     * Looks up its child views through the adapter's bindViews when constructed.
     */
    private class TaskIconHolder extends RecyclerView.ViewHolder {
        RelativeLayout bgContainer;
        ImageNetView bgImage;

        RelativeLayout iconContainer;
        ImageNetView icon;

        TextView nameText;

        public TaskIconHolder(View itemView) {
            super(itemView);

            bindViews(this, itemView);
        }
    }
}
