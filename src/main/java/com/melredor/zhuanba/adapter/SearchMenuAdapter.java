/*
 * Drives a RecyclerView whose rows are either search-menu blocks or product cards, chosen per item
 * by its model class. getDataItemType maps YouHuiListModle items to half-width cards and every
 * other item to a menu block. createItemViewHolder inflates the matching layout, and each holder
 * looks up its child views in its own constructor. bindViewHolder casts the model to the type its
 * holder expects. A menu block shows either one full-width image or a titled inner grid backed by
 * MallGridAdapter or CategoryAdapter. When the RecyclerView uses a GridLayoutManager, cards take
 * one span and everything else takes a full row. Clicks hand page parameters and navigation to the
 * hosting BaseActivity.
 */
package com.melredor.zhuanba.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.TaoKeSearchMenuModel;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MyGridView;

public class SearchMenuAdapter extends BaseRecyclerAdapter<BaseModle> {
	
	private Activity activity;
	private com.bumptech.glide.request.RequestOptions imageOptions;
    private final static int TYPE_MENU = 1;
    private final static int TYPE_GRID = 2;
    
    /**
     * These are recomputed in bindGridViews each time a card holder is created, and bindGridItem
     * reads them for margins. Because holders are always created before they are bound, the values
     * are set by the time they are read.
     */
    private int gapSpacing = 0;
    private int edgeSpacing = 0;
    
    /**
     * The number of adapter positions before the first card. It is subtracted before the even/odd
     * test so the first card after the header rows lands in the left column.
     */
    private int headerOffset = 0;

    public com.bumptech.glide.request.RequestOptions getImageOptions() {
        return imageOptions;
    }

    public void setImageOptions(com.bumptech.glide.request.RequestOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public int getHeaderOffset() {
        return headerOffset;
    }

    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }


    public static SearchMenuAdapter create(Activity activity) {
        return new SearchMenuAdapter(activity);
    }

    /**
     * Instances are made only through create. The Activity is used for inflation, resources and
     * screen size, and is cast to BaseActivity only after an instanceof check.
     */
    private SearchMenuAdapter(Activity activity) {
        this.imageOptions = GlideUtils.ImageOptions.create(false);
        this.activity = activity;
    }

    @Override
    protected int getDataItemType(int position) {
        // Header and footer types come from the base adapter first, so only data positions are
        // classified by model class.
        if (super.getDataItemType(position) == TYPE_FOOTER) {
            return TYPE_FOOTER;
        }

        if (super.getDataItemType(position) == TYPE_HEADER) {
            return TYPE_HEADER;
        }

        BaseModle modle = getItems().get(position);

        // Any item that is not a YouHuiListModle becomes TYPE_MENU, and bindViewHolder then casts
        // it to TaoKeSearchMenuModel. A model of any other class would throw ClassCastException
        // there.
        if (modle instanceof YouHuiListModle) {
            return TYPE_GRID;
        }

        return TYPE_MENU;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (i) {
            case TYPE_MENU:
                View menuView = LayoutInflater.from(activity).inflate(R.layout.item_search_menu,
                        viewGroup, false);
                viewHolder = new MenuHolder(menuView);
                break;
            case TYPE_GRID:
                View gridView = LayoutInflater.from(activity).inflate(
                        R.layout.item_taoke_grid, null);
                viewHolder = new GridItemHolder(gridView);
                break;
            // Any other type code also gets a menu holder, so the method never returns null.
            default:
                View defaultMeunView = LayoutInflater.from(activity).inflate(
                        R.layout.item_search_menu,
                        viewGroup, false);
                viewHolder = new MenuHolder(defaultMeunView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, BaseModle modle) {
        // Dispatches on the holder's class rather than on the view type, and the model cast
        // follows the holder type.
        if (viewHolder instanceof MenuHolder) {
            bindMenu((MenuHolder) viewHolder, (TaoKeSearchMenuModel) modle);
        } else if (viewHolder instanceof GridItemHolder) {
            bindGridItem((GridItemHolder) viewHolder, (YouHuiListModle) modle, position);
        }
    }

    private void bindMenuViews(MenuHolder holder, View convertView) {
        holder.titleLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_title);

        holder.picView = (ImageNetView) convertView.findViewById(R.id.inv_pic);

        holder.titleView = (TextView) convertView
                .findViewById(R.id.tv_title);

        holder.gridView = (MyGridView) convertView
                .findViewById(R.id.gv_items);

        holder.onlyPicView = (ImageNetView) convertView.findViewById(R.id.inv_only_pic);
    }

    private void bindMenu(MenuHolder holder, final TaoKeSearchMenuModel menu) {
        if (menu.isOnlyShowImage()) {
            holder.gridView.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.GONE);
            // The ratio is parsed from a string, so a non-numeric value throws
            // NumberFormatException and a null one throws NullPointerException.
            double ratio = Double.parseDouble(menu.getPic_radio());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (ScreenUtils.getScreenWidth((Context) activity) / ratio));
            holder.onlyPicView.setLayoutParams(params);

            holder.onlyPicView.setVisibility(View.VISIBLE);
            holder.onlyPicView.loadImage(menu.getPic(), imageOptions);
        } else {
            // Every visibility is set explicitly in both branches because a recycled holder may
            // last have shown the other layout.
            holder.onlyPicView.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.VISIBLE);

            // With an empty picture, no load happens, so a reused holder keeps its previous title
            // image.
            if (!StringUtils.isEmpty(menu.getPic())) {
                holder.picView.loadImage(menu.getPic(), imageOptions);
            }

            holder.titleView.setText(menu.getTitle());

            bindGrid(holder.gridView, menu);
        }
    }

    private void bindGrid(MyGridView gridView, final TaoKeSearchMenuModel menu) {
        // Column count "3" gives a spaced grid of MallGridAdapter image cells, and "4" gives a
        // gapless grid of CategoryAdapter cells. For any other value neither branch runs, and the
        // grid keeps whatever adapter and column count it already had.
        if ("3".equals(menu.getColumnNum())) {
            gridView.setNumColumns(3);

            gridView.setVerticalSpacing(activity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.tao_ka_padding_left_right));
            gridView.setHorizontalSpacing(activity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.tao_ka_padding_left_right));

            // A fresh inner adapter is built on every bind, so the inner grid always reflects this
            // menu's entries.
            MallGridAdapter mallAdapter = MallGridAdapter.create(activity);

            mallAdapter.addItems(menu.getSearchUrlModles());
            gridView.setAdapter(mallAdapter);
        }

        if ("4".equals(menu.getColumnNum())) {
            gridView.setNumColumns(4);

            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);

            CategoryAdapter categoryAdapter = CategoryAdapter.create(activity);

            categoryAdapter.addItems(menu.getSearchUrlModles());
            gridView.setAdapter(categoryAdapter);
        }

        // The listener is replaced on every bind. The clicked position indexes
        // menu.getSearchUrlModles() directly rather than the inner adapter.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle eventData = new Bundle();

                BannerModle searchModle = menu.getSearchUrlModles().get(position);

                if (searchModle != null) {
                    // The banner's JSON parameters are converted to a map and passed on as
                    // "url_params", together with a flag marking this as a taoka search.
                    eventData.putSerializable("url_params",
                            JsonUtils.toMap(searchModle.getBanner_params()));

                    eventData.putBoolean("is_taoka_search", true);

                    // On a BaseActivity, the page parameters are set first, then the analytics
                    // event is logged with the banner title, then the banner click is handled with
                    // the same bundle. On any other Activity the click does nothing.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).setPageParams("淘宝券搜索", "", eventData);
                        ((BaseActivity) activity).trackAnalytics(activity, "search_taobao_quan",
                                "搜淘宝券", "goods_category", searchModle.getBanner_title());
                        ((BaseActivity) activity).handleBannerClick(searchModle, eventData);
                    }
                }
            }
        });
    }

    /**
     * Runs once per card holder, from its constructor, and also overwrites the adapter-wide
     * spacing fields used by bindGridItem.
     */
    private void bindGridViews(GridItemHolder holder, View convertView) {
        holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_taoke_grid);
        holder.picView = (ImageNetView) convertView.findViewById(R.id.inv_taoke_grid_img);

        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_layout);

        holder.topImageView = (ImageNetView) convertView.findViewById(R.id.inv_item_top_image);

        holder.countView = (TextView) convertView.findViewById(R.id.tv_item_count);
        holder.agentInfoView = (TextView) convertView.findViewById(R.id.tv_agent_amount_info);

        holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_title);
        holder.realPriceView = (TextView) convertView.findViewById(R.id.tv_real_price);
        holder.priceView = (TextView) convertView.findViewById(R.id.tv_item_price);

        holder.saleView = (TextView) convertView.findViewById(R.id.tv_sale);
        holder.quanView = (TextView) convertView.findViewById(R.id.tv_quan);

        //根据屏幕大小设置宽高和间距
        if (CommonUtils.getScreenWidth(activity) > 900) {
            edgeSpacing = CommonUtils.dpToPx(activity, 4f);
            gapSpacing = CommonUtils.dpToPx(activity, 4f);
        } else {
            edgeSpacing = CommonUtils.dpToPx(activity, 0f);
            gapSpacing = CommonUtils.dpToPx(activity, 4f);
        }

        // Each card is half the screen minus half the gap. For example, 1080 / 2 - 12 / 2 = 534 px
        // for a 12 px gap. The square top image uses this size.
        int graphWidth = (CommonUtils.getScreenWidth(activity) / 2) - gapSpacing / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(graphWidth, graphWidth);
        holder.topImageView.setLayoutParams(params);

        RelativeLayout.LayoutParams allParams = new RelativeLayout.LayoutParams(graphWidth,
                graphWidth + CommonUtils.dpToPx(activity, 91f));
        holder.picView.setLayoutParams(allParams);
    }

    private void bindGridItem(GridItemHolder holder, final YouHuiListModle model, int position) {
        // New params are built on each bind because the margins depend on which column this
        // position falls in.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // An even offset position is a left card, with a half gap on its right. An odd one is a
        // right card, with a half gap on its left. For example, with headerOffset 1, position 1
        // gives 0, which is even, so it is a left card. The top margin is 0.5 dp, and the bottom
        // margin is the gap minus that amount.
        if ((position - headerOffset) % 2 == 0) {
            params.setMargins(0, CommonUtils.dpToPx(activity, 0.5f), gapSpacing / 2, gapSpacing - CommonUtils.dpToPx(activity, 0.5f));
        } else {
            params.setMargins(gapSpacing / 2, CommonUtils.dpToPx(activity, 0.5f), 0, gapSpacing - CommonUtils.dpToPx(activity, 0.5f));
        }
        holder.containerLayout.setLayoutParams(params);

        // A non-empty thumbnail turns the card into a single picture and hides every text field.
        // Otherwise the detailed layout is filled in.
        if (!StringUtils.isEmpty(model.getArticle_thumbnail())) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.picView.setVisibility(View.VISIBLE);

            holder.picView.setImageNetUrlWithDefaultHold(model.getArticle_thumbnail());
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.picView.setVisibility(View.GONE);

            // Both labels are hidden first, and at most one of them is shown again below.
            holder.countView.setVisibility(View.GONE);
            holder.agentInfoView.setVisibility(View.GONE);

            // Titles of articles whose id is stored in the "save_taoka_history" history get the
            // checked colour. All others get a fixed grey.
            if (HistoryUtils.contains(activity, "save_taoka_history",
                    model.getArticle_id())) {
                holder.titleView.setTextColor(activity.getResources().getColor(
                        R.color.list_check_title_color));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#4b4b4b"));
            }

            holder.topImageView.setImageNetUrlWithDefaultHold(model.getArticle_pic());

            String count = model.getArticle_collection_count();
            // A missing or "0" collection count shows the agent amount info instead, if there is
            // any. Otherwise the count is shown.
            if (StringUtils.isEmpty(count) || "0".equals(count)) {
                String agentInfo = model.getAgent_amount_info();

                if (!StringUtils.isEmpty(agentInfo)) {
                    holder.agentInfoView.setVisibility(View.VISIBLE);
                    holder.agentInfoView.setText(agentInfo);
                }
            } else {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(count);
            }

            if (StringUtils.isEmpty(model.getArticle_title())) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getArticle_title());
            }

            // When a price title exists it is joined to the price with a space, for example a
            // title and "99" gives the title, a space, then "99". Without a title, the price
            // appears alone, or the view is hidden when the price is empty too.
            if (StringUtils.isEmpty(model.getArticle_oldPrice_title())) {
                if (StringUtils.isEmpty(model.getArticle_oldPrice())) {
                    holder.priceView.setVisibility(View.GONE);
                } else {
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.priceView.setText(model.getArticle_oldPrice());
                }
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(model.getArticle_oldPrice_title() + " "
                        + model.getArticle_oldPrice());
            }

            // The title and amount are handed to SpannableTextUtils.setBoldPrefixText, which
            // writes the text of realPriceView.
            SpannableTextUtils.setBoldPrefixText(model.getArticle_buyFee_title(),
                    model.getArticle_buyFee(), holder.realPriceView);

            if (StringUtils.isEmpty(model.getArticle_read_count_str())) {
                holder.saleView.setVisibility(View.GONE);
            } else {
                holder.saleView.setVisibility(View.VISIBLE);
                holder.saleView.setText(model.getArticle_read_count_str());
            }

            if (StringUtils.isEmpty(model.getArticle_price())) {
                holder.quanView.setVisibility(View.GONE);
            } else {
                holder.quanView.setVisibility(View.VISIBLE);
                holder.quanView.setText(model.getArticle_price());
            }
        }

        // The listener is rebound on every bind so it captures this position's model.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle eventData = new Bundle();

                if (activity instanceof BaseActivity) {
                    // An empty extras bundle is passed to copyBannerParams together with eventData
                    // before the detail page is opened with the model.
                    Bundle extras = new Bundle();
                    ((BaseActivity) activity).copyBannerParams(extras, eventData);
                    ((BaseActivity) activity).openYouHuiDetailBundle(model, eventData);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Spans are configured only if a GridLayoutManager is already set when the adapter is
        // attached.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager)
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // A card takes one span and every other row takes the full span count.
                            // With a span count of 2, cards pair up two per row and menus stretch
                            // across.
                            return (getItemViewType(position) == TYPE_GRID) ? 1 :
                                    ((GridLayoutManager) layoutManager).getSpanCount();
                        }
                    });
        }
    }

    /**
     * Non-static so that its constructor can call the adapter's bindMenuViews.
     */
    class MenuHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout;

        ImageNetView picView;

        TextView titleView;

        MyGridView gridView;

        ImageNetView onlyPicView;

        public MenuHolder(View itemView) {
            super(itemView);

            bindMenuViews(this, itemView);
        }
    }

    /**
     * Non-static because its constructor calls bindGridViews, which also updates the adapter's
     * spacing fields.
     */
    class GridItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout containerLayout;
        ImageNetView picView;
        LinearLayout itemLayout;
        ImageNetView topImageView;
        TextView countView;
        TextView agentInfoView;

        TextView titleView;
        TextView priceView;
        TextView realPriceView;

        TextView saleView;
        TextView quanView;


        public GridItemHolder(View itemView) {
            super(itemView);

            bindGridViews(this, itemView);
        }
    }
}
