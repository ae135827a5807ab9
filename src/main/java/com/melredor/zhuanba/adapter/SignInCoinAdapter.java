/*
 * Binds sign-in reward entries into RecyclerView rows. Each row gets a coin icon loaded from a
 * URL, a description, and two coin figures whose views are hidden when their text is empty.
 * createItemViewHolder inflates item_get_coin and caches its views in SignInCoinHolder.
 * bindViewHolder passes the matching holders on to bindItem.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.UserSignInfo;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class SignInCoinAdapter extends BaseRecyclerAdapter<UserSignInfo.SignInfoListBean> {

    private Context context;
    private com.bumptech.glide.request.RequestOptions requestOptions;

    public SignInCoinAdapter(Context context) {
        this.context = context;
        // Sets the coin drawable as the placeholder and error image on Glide options kept by the
        // adapter.
        this.requestOptions = GlideUtils.ImageOptions.create(false);
        requestOptions.placeholder(R.drawable.coin)
                .error(R.drawable.coin);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item's layout params apply
        // and the RecyclerView adds the view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.item_get_coin, parent, false);
        return new SignInCoinHolder(root);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, UserSignInfo.SignInfoListBean item) {
        // Holders of any other type are left untouched.
        if (holder instanceof SignInCoinHolder) {
            bindItem((SignInCoinHolder) holder, item);
        }
    }

    private void bindItem(SignInCoinHolder holder , UserSignInfo.SignInfoListBean item) {
        // The icon goes through ImageLoaderManager with R.drawable.coin passed alongside the URL.
        ImageLoaderManager.getInstance().loadImage(context, item.getPic(), R.drawable.coin, holder.coinIcon);
        holder.bottomDescView.setText(item.getBottomDesc());
        // Each count view is set in both branches, so a recycled holder never shows an earlier
        // entry's figure. An empty or null count collapses its view with GONE.
        if (TextUtils.isEmpty(item.getCoins())) {
            holder.coinsView.setVisibility(View.GONE);
        } else {
            holder.coinsView.setVisibility(View.VISIBLE);
            holder.coinsView.setText(item.getCoins());
        }
        if (TextUtils.isEmpty(item.getAddCoins())) {
            holder.addCoinsView.setVisibility(View.GONE);
        } else {
            holder.addCoinsView.setVisibility(View.VISIBLE);
            holder.addCoinsView.setText(item.getAddCoins());
        }
    }

    static class SignInCoinHolder extends RecyclerView.ViewHolder{
        private ImageNetView coinIcon;
        private TextView bottomDescView;
        private TextView coinsView;
        private TextView addCoinsView;

        public SignInCoinHolder(View item) {
            super(item);
            coinIcon = (ImageNetView) item.findViewById(R.id.iv_coin);
            coinsView = (TextView) item.findViewById(R.id.tv_coin);
            bottomDescView = (TextView) item.findViewById(R.id.tv_title);
            addCoinsView = (TextView) item.findViewById(R.id.tv_coin_more);
        }
    }
}
