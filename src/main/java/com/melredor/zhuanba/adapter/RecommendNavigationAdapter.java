/*
 * Shows RecommendNavigaitonModle values as a row of text items in a RecyclerView, one layout per
 * item. Margins are rebuilt on every bind, because they depend both on the position and on the
 * current item count.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.RecommendNavigaitonModle;
import com.melredor.zhuanba.utils.CommonUtils;

public class RecommendNavigationAdapter extends BaseRecyclerAdapter<RecommendNavigaitonModle> {
    private Context context;

    public RecommendNavigationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_search, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, RecommendNavigaitonModle model) {
        // Any other holder type is left untouched.
        if (holder instanceof RecommendViewHolder) {
            bindItem((RecommendViewHolder) holder, model, position);
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }
    }

    private void bindViews(RecommendViewHolder holder, View convertView) {
        holder.text = (TextView) convertView.findViewById(R.id.tv_recommend);
    }

    private void bindItem(RecommendViewHolder holder, RecommendNavigaitonModle model, int position) {
        // Both gaps are 8dp, converted to pixels through CommonUtils.
        int leftWidth = CommonUtils.dpToPx(context, 8.0F);
        int dividerWidth = CommonUtils.dpToPx(context, 8.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With edge gap L and divider D: the first item gets L left and D/2 right, a middle item D
        // on each side, and the last item D/2 left and L right. Position 0 is tested first, so a
        // list with a single item gets the first-item margins.
        if (position == 0) {
            lp.setMargins(leftWidth, 0, dividerWidth / 2, 0);
        } else if (position == getItemCount() - 1) {
            lp.setMargins(dividerWidth / 2, 0, leftWidth, 0);
        } else {
            lp.setMargins(dividerWidth, 0, dividerWidth, 0);
        }
        // The fresh LinearLayout params replace any margins left over from a previously bound
        // position.
        holder.text.setLayoutParams(lp);
        holder.text.setText(model.getValue());
    }
}
