/*
 * Binds banner records into recycler rows, choosing one of three row layouts from mode flags that
 * must be set before rows are created, because createItemViewHolder and bindViews read them. Each
 * bind loads a background and a photo, colors and shows the title, toggles an unread flag, writes
 * the banner as JSON into an info view, and may start a countdown. Countdown state is kept in
 * preferences under "countDownTime" plus the article id, as "startMillis,remainingMillis".
 * bindData reads it, cancelCountDowns writes it back from the running timers, and a finishing
 * timer writes a remaining time of 0. The countDownTimers list is the state that binding and
 * cancelCountDowns share.
 */
package com.melredor.zhuanba.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryBannerAdapter extends BaseRecyclerAdapter<BannerModle> {
	private com.bumptech.glide.request.RequestOptions coverOptions = GlideUtils.ImageOptions.create(-1, -1, R.drawable.category_default_image,
																			   R.drawable.category_default_image, false);
	private com.bumptech.glide.request.RequestOptions thumbOptions;
	private Context context;

	/**
	 * When positive, each new row's root view gets this width with wrap-content height; zero
	 * leaves the inflated params alone. It is applied in bindViews when a holder is created, so
	 * set it before rows exist.
	 */
	private int itemWidth;

	// 是否需要高亮显示标题
	private boolean highlightTitle = false;

	// 是否为紧凑模式
	private boolean compact = false;

	// 子分类展示模式
	private boolean subCategoryMode = false;

	// 个人中心样式
	private boolean userCenterMode = false;

	/**
	 * The context is cast to Activity, so it must be an Activity or a ClassCastException follows;
	 * thumbOptions are sized to one fifth of the screen width by 90dp.
	 */
	private CategoryBannerAdapter(Context context) {
		this.context = context;

		int width = CommonUtils.getScreenWidth((Activity)context) / 5;
		int height = CommonUtils.dpToPx(context, 90.0F);
		thumbOptions = GlideUtils.ImageOptions.create(width, height, -1, -1, false);
	}

	/**
	 * One timer is added here on each bind that has time left. Rebinding a row cancels its previous
	 * timer; cancelCountDowns stops and persists the rest.
	 */
	private List<BannerCountDownTimer> countDownTimers = new ArrayList<>();

	public void setItemWidth(int width) {
		this.itemWidth = width;
	}

	public boolean getHighlightTitle() {
		return highlightTitle;
	}

	public void setHighlightTitle(boolean highlight) {
		this.highlightTitle = highlight;
	}

	public boolean isCompact() {
		return compact;
	}

	public void setCompact(boolean isCompact) {
		this.compact = isCompact;
	}

	public boolean isUserCenterMode() {
		return userCenterMode;
	}

	public void setUserCenterMode(boolean userCenterMode) {
		this.userCenterMode = userCenterMode;
	}

	public void setCoverOptions(com.bumptech.glide.request.RequestOptions coverOptions) {
		this.coverOptions = coverOptions;
	}

	public boolean isSubCategoryMode() {
		return subCategoryMode;
	}

	public void setSubCategoryMode(boolean subCategoryMode) {
		this.subCategoryMode = subCategoryMode;
	}

	/**
	 * The constructor is private, so this factory is the only way to build the adapter.
	 */
	public static CategoryBannerAdapter create(Context context) {
		return new CategoryBannerAdapter(context);
	}

	private void bindViews(BannerViewHolder holder, View view) {
		if (itemWidth > 0) {
			view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		holder.photo = (ImageNetView)view.findViewById(R.id.iv_category_photo);

		holder.background = (ImageNetView)view.findViewById(R.id.iv_bg);
		holder.name = (TextView)view.findViewById(R.id.tv_category_name);
		holder.info = (TextView)view.findViewById(R.id.tv_category_info);
		holder.flag = view.findViewById(R.id.v_flag);
		holder.countDown = (TextView)view.findViewById(R.id.tv_count_down_time);

		// bindData touches holder.number only when userCenterMode is set, so the flag must have
		// the same value when holders are created and when they are bound.
		if (userCenterMode) {
			holder.number = (TextView)view.findViewById(R.id.tv_number);
		}
	}

	private void bindData(BannerViewHolder holder, BannerModle banner) {
		if (banner != null) {
			// The background is requested at full screen width by 90dp; an empty URL uses
			// INVISIBLE so the row keeps its space.
			if (!StringUtils.isEmpty(banner.getBanner_bg())) {
				holder.background.setVisibility(View.VISIBLE);
				int screenWidth = CommonUtils.getScreenWidth((Activity)context);
				int height = CommonUtils.dpToPx(context, 90.0F);
				ImageLoaderManager.getInstance().loadImage(context, banner.getBanner_bg(), screenWidth, height, holder.background);
			} else {
				holder.background.setVisibility(View.INVISIBLE);
			}

			String photoUrl = banner.getBanner_pic();
			if (!StringUtils.isEmpty(photoUrl)) {
				// In user center mode a picture value that doesn't start with "http" is shown as
				// text instead of an image, e.g. "3" shows "3" in the number view and hides the
				// photo.
				if (userCenterMode && !photoUrl.startsWith("http") && !photoUrl.startsWith("https")) {
					holder.number.setText(photoUrl);
					holder.number.setVisibility(View.VISIBLE);
					holder.photo.setVisibility(View.GONE);
				} else {
					ImageLoaderManager.getInstance().loadImage(context, photoUrl, R.drawable.category_default_image, holder.photo);
					if (userCenterMode) {
						holder.number.setVisibility(View.GONE);
					}
					holder.photo.setVisibility(View.VISIBLE);
				}

			} else {
				if (userCenterMode) {
					holder.number.setVisibility(View.GONE);
				}
				holder.photo.setVisibility(View.GONE);
			}

			String title = banner.getBanner_title();

			if (StringUtils.isEmpty(title)) {
				holder.name.setVisibility(View.GONE);
			} else {
				// Neither this step nor the titleColor step resets the color when it doesn't
				// apply, so a recycled row keeps the color set by its previous bind.
				if (highlightTitle) {
					holder.name.setTextColor(context.getResources().getColor(R.color.taoke_text_color));
				}

				// titleColor runs after the highlight, so it wins; "ff0000" becomes "#ff0000"
				// before parsing, and a parse failure is swallowed, leaving the earlier color.
				HashMap<String, String> params = JsonUtils.toMap(banner.getBanner_params());
				if (params.size() > 0)
				{
					if (params.containsKey("titleColor"))
					{
						String color = params.get("titleColor");
						if (!StringUtils.isEmpty(color))
						{
							try {
								if (!color.startsWith("#")) {
									color = "#" + color;
								}
								holder.name.setTextColor(Color.parseColor(color));
							}
							catch (Exception ex)
							{
							}
						}
					}
				}

				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(title);
			}

			// The flag shows only for banner_flag "1" whose title ArticleUtils does not yet report
			// as read.
			if("1".equals(banner.getBanner_flag()) && !ArticleUtils.isRead(context, title))
			{
				holder.flag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.flag.setVisibility(View.GONE);
			}

			String info = JsonUtils.toJson(banner);
			holder.info.setText(info);

			// 判断是否有倒计时,如果有显示倒计时
			if (holder.timer != null) {
				// A recycled holder may still drive a timer for its old banner; cancelling and
				// removing it keeps two timers from writing the same TextView, and the removed
				// timer's remaining time is not saved by cancelCountDowns.
				holder.timer.cancel();
				countDownTimers.remove(holder.timer);
				holder.timer = null;
			}
			HashMap<String, String> params = JsonUtils.toMap(banner.getBanner_params());
			if (params.containsKey("countDownTime")) {
				// With nothing saved the default is "now,0", so finishTime is about 0 and no timer
				// starts; a saved "1000000,60000" read at time 1030000 gives 30000 ms left.
				String str = PrefUtils.getString(context, "countDownTime"+banner.getArticle_id(), System.currentTimeMillis()+","+"0");
				String[] times = str.split(",");
				// A malformed saved value makes Long.valueOf throw NumberFormatException, which is
				// not caught here.
				long startMillis = Long.valueOf(times[0]);
				long saveTime = Long.valueOf(times[1]);
				long finishTime = startMillis+saveTime-System.currentTimeMillis();
				if (finishTime>0) {
					// Ticks every 1000 ms and writes into this row's countdown view.
					BannerCountDownTimer holder1 = new BannerCountDownTimer(finishTime, 1000, context, holder.countDown, banner);
					countDownTimers.add(holder1);
					holder.timer = holder1;
					holder1.start();
					holder.countDown.setVisibility(View.VISIBLE);
				} else {
					holder.countDown.setVisibility(View.GONE);
				}
				// 如果没有点击过，显示第二张图片
				if (params.containsKey("secondPic")) {
					// This runs whether or not a timer started, replacing the photo with secondPic
					// when HistoryUtils.contains is true for the article's "click" key and "0".
					if (HistoryUtils.contains(context, "countDownTime"+banner.getArticle_id()+"click", "0")) {
						ImageLoaderManager.getInstance().loadImage(context, params.get("secondPic"), R.drawable.category_default_image, holder.photo);
					}
				}
			} else {
				holder.countDown.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View rootView;

		// subCategoryMode is tested first, so it wins over userCenterMode. Only that layout is
		// inflated against the parent; the other two use a null parent, so their root layout
		// params are dropped unless bindViews sets a width.
		if (subCategoryMode) {
			rootView = LayoutInflater.from(context).inflate(R.layout.item_sub_category_list, parent, false);
		} else if (userCenterMode) {
			rootView = LayoutInflater.from(context).inflate(R.layout.item_user_center_list, null);
		} else {
			rootView = LayoutInflater.from(context).inflate(R.layout.item_category_list, null);
		}

		return new BannerViewHolder(rootView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int index, BannerModle data) {
		// Holders of any other type are left unbound.
		if (holder instanceof BannerViewHolder) {
			BannerViewHolder holder1 = (BannerViewHolder)holder;
			bindData(holder1, data);
		}
	}

	/**
	 * 保存剩余时间并取消活动中的计时器
	 */
	public void cancelCountDowns() {
		// Each running timer is saved as "now,remaining" so a later bind resumes it: 45000 ms
		// saved at time T and rebound at T+5000 gives 40000 ms. The list is then cleared.
		if (countDownTimers.size() <= 0) {
			return;
		}
		for (BannerCountDownTimer holder : countDownTimers) {
			// remainingMillis is updated only on ticks, so the saved value can lag the real time
			// by up to one 1000 ms interval.
			PrefUtils.putString(context, "countDownTime"+holder.banner.getArticle_id(), System.currentTimeMillis()+","+holder.remainingMillis);
			holder.cancel();
		}
		countDownTimers.clear();
	}

	private class BannerCountDownTimer extends CountDownTimer {
		private Context context;
		private TextView timeText;
		private BannerModle banner;
		/**
		 * Starts at the full duration, follows each tick and drops to 0 on finish;
		 * cancelCountDowns reads it.
		 */
		private long remainingMillis = 0;

		/**
		 * @param millisInFuture 计时时间(毫秒)
		 * @param countDownInterval 时间间隔(毫秒)
		 * @param context 上下文
		 * @param timeText 计时文本控件
		 */
		public BannerCountDownTimer(long millisInFuture, long countDownInterval, Context context, TextView timeText, BannerModle banner) {
			super(millisInFuture, countDownInterval);
			this.context = context;
			this.timeText = timeText;
			this.banner = banner;
			this.remainingMillis = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			remainingMillis = millisUntilFinished;
			showRemaining(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			remainingMillis = 0;
			this.timeText.setVisibility(View.GONE);
			// Saving "now,0" makes later binds compute finishTime of 0 or less and keep the
			// countdown hidden.
			PrefUtils.putString(context, "countDownTime"+banner.getArticle_id(), System.currentTimeMillis()+","+"0");
		}

		/**
		 * 根据时间(毫秒)格式化并显示
		 */
		private void showRemaining(long millisUntilFinished) {
			StringBuilder sBuilder = new StringBuilder();
			// From one hour up the format is HH:MM:SS with hours taken mod 24, so 90061000 ms (25h
			// 1m 1s) shows "01:01:01"; below that it is MM:SS, so 125000 ms shows "02:05".
			if (millisUntilFinished >= 1000 * 60 * 60) {	// 不少于1小时，格式化为时:分:秒
				long seconds = millisUntilFinished / 1000;
				long minutes = seconds / 60;
				long hours = minutes / 60;
				long hour = hours % 24;
				long minute = minutes % 60;
				long second = seconds % 60;
				sBuilder.append(padTwoDigits(hour)+":");
				sBuilder.append(padTwoDigits(minute)+":");
				sBuilder.append(""+padTwoDigits(second));
			} else {
				long seconds = millisUntilFinished / 1000;
				long minutes = seconds / 60;
				long minute = minutes % 60;
				long second = seconds % 60;
				sBuilder.append(padTwoDigits(minute)+":");
				sBuilder.append(""+padTwoDigits(second));
			}

			timeText.setText(sBuilder);
		}

		/**
		 * Pads single digits: 5 gives "05", 12 gives "12"; values above 99 keep all their digits.
		 */
		private String padTwoDigits(long num) {
			if (num > 9) {
				return "" + num;
			} else {
				return "0" + num;
			}
		}
	}

	class BannerViewHolder extends RecyclerView.ViewHolder {
		ImageNetView photo;
		ImageNetView background;
		TextView name;
		TextView info;
		View flag;
		TextView number;
		TextView countDown;
		/**
		 * The countdown this holder currently drives, so the next bind can cancel it.
		 */
		BannerCountDownTimer timer;

		public BannerViewHolder(View itemView) {
			super(itemView);

			// bindViews reads itemWidth and userCenterMode at this moment, not at bind time.
			bindViews(this, itemView);
		}
	}
}
