/*
 * Lays out YouHuiListModle items in a RecyclerView grid using three kinds of row chosen by each
 * item's article flag: full-width detail images, full-width tip text and product cards.
 * getDataItemType maps the flag to a view type and createItemViewHolder inflates the matching
 * layout. Each holder's constructor goes through bindHolderViews to look up its views, and
 * bindViewHolder dispatches to the matching bind method. Card sizing is shared state:
 * bindGridViews computes edgeMargin and gap from itemWidth when a card holder is created, and
 * bindGridData reads them for each card's margins. onAttachedToRecyclerView makes every non-card
 * row span the full grid width.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class TaoKeGridAdapter extends BaseRecyclerAdapter<YouHuiListModle>{
    
	private Context context;
    /**
     * When false, cards get no outer edge margin and only the gap between columns remains.
     */
    private boolean marginEnabled = true;
    /**
     * Width in px from which card and image sizes are derived. It defaults to the screen width.
     * Card sizes are fixed when a holder is created, so a later setItemWidth only reaches new
     * holders and image rows.
     */
    private int itemWidth;
    /**
     * In dp, used for both the edge margin and the gap when itemWidth is above 900.
     */
    private int spacing = 10;
    /**
     * gap and edgeMargin are px values rewritten by bindGridViews each time a card holder is
     * created; both stay 0 until then.
     */
    private int gap = 0;
    private int edgeMargin = 0;
    /**
     * Number of rows ahead of the first card, so left/right parity is counted from the first card.
     */
    private int positionOffset = 0;
    /**
     * Hides only the tip's content; the tip row itself stays in the list.
     */
    private boolean tipVisible = true;
   
	public TaoKeGridAdapter(Context context){
		super();
		this.context = context;
		itemWidth = ScreenUtils.getScreenWidth(context);
	}

	public boolean isTipVisible() {
		return tipVisible;
	}

	public void setTipVisible(boolean tipVisible) {
		this.tipVisible = tipVisible;
	}

	public int getPositionOffset() {
		return positionOffset;
	}

	public void setPositionOffset(int positionOffset) {
		this.positionOffset = positionOffset;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public boolean isMarginEnabled() {
		return marginEnabled;
	}

	public void setMarginEnabled(boolean marginEnabled) {
		this.marginEnabled = marginEnabled;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public static TaoKeGridAdapter create(Context context){
		return new TaoKeGridAdapter(context);
	}

	private static final int TYPE_IMAGE = 2;
	private static final int TYPE_TIP = 3;

	@Override
	protected int getDataItemType(int position) {
		// A flag of "-2" is a detail image and "-3" is a tip. Any other flag, a null item or an
		// empty list falls back to the base type.
		if (getItems() != null && getItems().size() > 0) {
			YouHuiListModle item = getItems().get(position);
			if (item != null) {
				if("-2".equals(item.getArticle_flag())){
					return TYPE_IMAGE;
				}else if("-3".equals(item.getArticle_flag())){
					return TYPE_TIP;
				}
			}
		}
		return super.getDataItemType(position);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		View convertView;

		switch (viewType) {
			case TYPE_IMAGE:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tao_ke_detail_img, null);
				holder = new ImageViewHolder(convertView);
				break;
			case TYPE_TIP:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tao_ke_detail_text, null);
				holder = new TipViewHolder(convertView);
				break;
			// Type 1 and any unknown type both get a product card.
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_taoke_grid, parent, false);
				holder = new GridViewHolder(convertView);
				break;
			default:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_taoke_grid, parent, false);
				holder = new GridViewHolder(convertView);
				break;
		}

		return holder;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
			int pisition, YouHuiListModle item) {
		if(holder instanceof GridViewHolder){
			bindGridData((GridViewHolder) holder, item, pisition);
		}else if(holder instanceof ImageViewHolder){
			bindImageData((ImageViewHolder) holder, item);
		}else if(holder instanceof TipViewHolder){
			bindTipData((TipViewHolder) holder, item);
		}
	}

	/**
	 * Each holder passes the type it stands for: 1 for a card, TYPE_IMAGE or TYPE_TIP otherwise.
	 * That way each cast below matches the holder passed in.
	 */
	private void bindHolderViews(RecyclerView.ViewHolder holder,View convertView,int type){

		switch (type){
			case TYPE_IMAGE:
				bindImageViews((ImageViewHolder) holder, convertView);
				break;
			case TYPE_TIP:
				bindTipViews((TipViewHolder) holder, convertView);
				break;
			case 1:
				bindGridViews((GridViewHolder) holder, convertView);
				break;
			default:
				bindGridViews((GridViewHolder) holder, convertView);
				break;
		}
	}
	
	private void bindGridViews(GridViewHolder holder,View convertView){

		holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_taoke_grid);
		holder.gridImage = (ImageNetView)convertView.findViewById(R.id.inv_taoke_grid_img);
		holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.ll_item_layout);
		holder.topImage = (ImageNetView)convertView.findViewById(R.id.inv_item_top_image);
		holder.countText = (TextView)convertView.findViewById(R.id.tv_item_count);
		holder.amountText = (TextView)convertView.findViewById(R.id.tv_agent_amount_info);
		holder.titleText = (TextView)convertView.findViewById(R.id.tv_item_title);
		holder.realPriceText = (TextView)convertView.findViewById(R.id.tv_real_price);
		holder.priceText = (TextView)convertView.findViewById(R.id.tv_item_price);
		holder.saleText = (TextView)convertView.findViewById(R.id.tv_sale);
		holder.quanText = (TextView)convertView.findViewById(R.id.tv_quan);

		// Wide layouts use spacing dp for both the edge margin and the gap; narrower ones drop the
		// edge margin and use a 5 dp gap.
		if(itemWidth>900){
			edgeMargin = CommonUtils.dpToPx(context, spacing);
			gap = CommonUtils.dpToPx(context, spacing);
		}else{
			edgeMargin = CommonUtils.dpToPx(context, 0.0F);
			gap = CommonUtils.dpToPx(context, 5.0F);
		}

		if(!marginEnabled){
			edgeMargin = 0;
		}
		// Each column loses one edge margin and half the gap. For itemWidth 1080 with both values
		// at 30 px, wh = 540 - 30 - 15 = 495.
		int wh = itemWidth / 2 - edgeMargin - gap / 2;

		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(wh, wh);
		holder.topImage.setLayoutParams(topParams);

		// The full-card image is as wide as the card and 91 dp taller than it is wide.
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(wh,CommonUtils.dpToPx(context, 91.0F) + wh);
		holder.gridImage.setLayoutParams(imgParams);
	}
	
	private void bindGridData(GridViewHolder holder,YouHuiListModle ylm,int position){

		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// After subtracting positionOffset, parity picks the column: with an offset of 1, position
		// 1 is left and 2 is right. The outer side gets edgeMargin and the inner side half the
		// gap, so neighbouring cards sit a full gap apart, and each card has gap below it.
		if ((position-positionOffset)%2 ==0){
			//左边
			layoutParams.setMargins(edgeMargin, 0, gap/2, gap);
		}else{
			//右边
			layoutParams.setMargins(gap/2, 0, edgeMargin, gap);
		}

		holder.itemLayout.setLayoutParams(layoutParams);


		// A thumbnail replaces the whole card: the info layout is hidden and only that image is
		// shown.
		if(!StringUtils.isEmpty(ylm.getArticle_thumbnail())){

			holder.infoLayout.setVisibility(View.GONE);
			holder.gridImage.setVisibility(View.VISIBLE);

			holder.gridImage.setImageNetUrlWithDefaultHold(ylm.getArticle_thumbnail());

		}else{

			holder.gridImage.setVisibility(View.GONE);
			holder.infoLayout.setVisibility(View.VISIBLE);

			// Both badges start hidden on every bind, so a recycled card never keeps the previous
			// item's badge.
			holder.countText.setVisibility(View.GONE);
			holder.amountText.setVisibility(View.GONE);
			
			if(HistoryUtils.contains(context, "save_taoka_history", ylm.getArticle_id())){
				holder.titleText.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
			}else{
				holder.titleText.setTextColor(Color.parseColor("#4b4b4b"));
			}

			holder.topImage.setImageNetUrlWithDefaultHold(ylm.getArticle_pic());
			String collectionCount = ylm.getArticle_collection_count();
			// A collection count other than empty or "0" takes priority; the agent amount shows
			// only when there is no such count and the amount is not empty.
			if(!StringUtils.isEmpty(collectionCount)&& !"0".equals(collectionCount)){
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(collectionCount);
			}else{
				String amount_info = ylm.getAgent_amount_info();
				if(!StringUtils.isEmpty(amount_info)){
					holder.amountText.setVisibility(View.VISIBLE);
					holder.amountText.setText(amount_info);
				}
			}
			if(StringUtils.isEmpty(ylm.getArticle_title())){
				holder.titleText.setVisibility(View.GONE);
			}else{
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(ylm.getArticle_title());
			}

			// With a title, the old price shows as title, a space, then the price. Without a
			// title, it shows the price alone, or is hidden if the price is empty too.
			if(StringUtils.isEmpty(ylm.getArticle_oldPrice_title())){
				if(StringUtils.isEmpty(ylm.getArticle_oldPrice())){
					holder.priceText.setVisibility(View.GONE);
				}else{
					holder.priceText.setVisibility(View.VISIBLE);
					holder.priceText.setText(ylm.getArticle_oldPrice());
				}
			}else{
				holder.priceText.setVisibility(View.VISIBLE);
				holder.priceText.setText(ylm.getArticle_oldPrice_title() + " " + ylm.getArticle_oldPrice());
			}

			SpannableTextUtils.setBoldPrefixText(ylm.getArticle_buyFee_title(), ylm.getArticle_buyFee(), holder.realPriceText);

			if(StringUtils.isEmpty(ylm.getArticle_read_count_str())){
				holder.saleText.setVisibility(View.GONE);
			}else{
				holder.saleText.setVisibility(View.VISIBLE);
				holder.saleText.setText(ylm.getArticle_read_count_str());
			}
			// The coupon text shows only when the article price is not empty.
			if(StringUtils.isEmpty(ylm.getArticle_price())){
				holder.quanText.setVisibility(View.GONE);
			}else{
				holder.quanText.setVisibility(View.VISIBLE);
				holder.quanText.setText(ylm.getArticle_price());
			}

		}
	}

	private void bindTipViews(TipViewHolder holder,View convertView){
		holder.tipLayout = (RelativeLayout)convertView.findViewById(R.id.rl_tip);
		holder.tipText = (TextView)convertView.findViewById(R.id.tv_tip);
	}

	private void bindTipData(TipViewHolder holder,YouHuiListModle ylm){
		holder.tipText.setText(ylm.getArticle_title());
		// The tip text is always set, and only the container's visibility follows tipVisible.
		if(tipVisible){
			holder.tipLayout.setVisibility(View.VISIBLE);
		}else{
			holder.tipLayout.setVisibility(View.GONE);
		}
	}

	private void bindImageViews(ImageViewHolder holder,View convertView){
		holder.detailImage = (ImageNetView)convertView.findViewById(R.id.inv_detail);
	}

	private void bindImageData(ImageViewHolder holder,YouHuiListModle ylm){

		// Keeps the picture's aspect ratio at itemWidth using integer math, with the multiply done
		// first: an 800 by 400 picture at 1080 gives 400 * 1080 / 800 = 540. A pic width of zero
		// throws ArithmeticException.
		int targetHeight = ylm.getPic_height() * itemWidth / ylm.getPic_width();

		ViewGroup.LayoutParams params = holder.detailImage.getLayoutParams();
		params.width = itemWidth;
		params.height = targetHeight;
		holder.detailImage.setLayoutParams(params);
		// The loader gets the same size as the view, so the picture is requested at the size it is
		// shown.
		ImageLoaderUtil.displayImage(holder.detailImage,ylm.getArticle_pic(),context,itemWidth,targetHeight);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		final RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
		// Only a GridLayoutManager gets the lookup; any other manager lays rows out by its own
		// rules.
		if (mgr instanceof GridLayoutManager) {
			final GridLayoutManager gridMgr = (GridLayoutManager) mgr;
			gridMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Header, footer, image and tip rows take every span; each card takes one.
					int type = getItemViewType(position);
					int count = 1;
					switch (type) {
						case TYPE_FOOTER:
						case TYPE_HEADER:
						case TYPE_IMAGE:
						case TYPE_TIP:
							count = gridMgr.getSpanCount();
							break;
					}
					return count;
				}
			});
		}
	}

	/**
	 * Product card. Its constructor passes type 1, so creating one also recomputes the shared
	 * margins and sizes its images.
	 */
	class GridViewHolder extends RecyclerView.ViewHolder{

		RelativeLayout itemLayout;
		ImageNetView gridImage;
		LinearLayout infoLayout;
		ImageNetView topImage;
		TextView countText;
		TextView amountText;
		TextView titleText;
		TextView priceText;
		TextView realPriceText;
		TextView saleText;
		TextView quanText;

		public GridViewHolder(View itemView) {
			super(itemView);
			bindHolderViews(this,itemView,1);
		}
	}
	
	/**
	 * Full-width detail picture, sized on each bind from the item's picture size.
	 */
	class ImageViewHolder extends RecyclerView.ViewHolder{

		ImageNetView detailImage;

		public ImageViewHolder(View itemView) {
			super(itemView);
			bindHolderViews(this,itemView,TYPE_IMAGE);
		}
	}

	/**
	 * Full-width text row whose visibility follows tipVisible.
	 */
	class TipViewHolder extends RecyclerView.ViewHolder{

		RelativeLayout tipLayout;
		TextView tipText;

		public TipViewHolder(View itemView) {
			super(itemView);
			bindHolderViews(this,itemView,TYPE_TIP);
		}
	}

}
