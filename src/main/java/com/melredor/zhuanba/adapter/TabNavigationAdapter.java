/*
 * Drives a horizontal navigation bar over BannerModle entries in one of two forms: tab items with
 * a title or a picture, or, when isTimeBar is set, time-slot items sized to a share of the screen
 * width. The search-head and zhuanke flags change colours, sizes, line drawables and the new-item
 * flag in bindTab. bindViewHolder first marks an item selected when its position equals
 * selectedIndex, then dispatches on the holder type, so the styling code can read isSelected().
 * getTimeBarIndex scans the items' params for the time slot that contains a date.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TabNavigationAdapter extends BaseRecyclerAdapter<BannerModle> {

	private Context context;

	/**
	 * Fixed tab width in pixels. Any value of zero or less, such as the default -1, leaves the
	 * width to the layout and selects the other tab layout.
	 */
	private int columnWidth = -1;
	private boolean showSelectedLine = true;

	private boolean isTimeBar = false;

	private boolean isSearchHead = false;

	public boolean isSearchHead() {
		return isSearchHead;
	}

	public void setSearchHead(boolean isSearchHead) {
		this.isSearchHead = isSearchHead;
	}

	private boolean isZhuanke = false;

	public boolean isZhuanke() {
		return isZhuanke;
	}

	public void setZhuanke(boolean isZhuanke) {
		this.isZhuanke = isZhuanke;
	}

	public boolean isTimeBar() {
		return isTimeBar;
	}

	public void setTimeBar(boolean isTimeBar) {
		this.isTimeBar = isTimeBar;
	}

	/**
	 * Returns the index of the first item whose slot covers targetDate, with the start inclusive
	 * and the end exclusive. It returns 0 when no slot matches, the list is empty or the adapter
	 * is not a time bar.
	 */
	public int getTimeBarIndex(Date targetDate) {

		int index = 0;

		SimpleDateFormat format = null;
		HashMap<String, String> map = null;
		Date starDate = null;
		Date endDate = null;
		String start = "";
		String end = "";

		if (isTimeBar) {

			List<BannerModle> models = this.getItems();

			if (models == null || models.size() <= 0) {
				return index;
			}

			for (int i = 0; i < models.size(); i++) {
				// Each item's banner_params is parsed into a map, and items whose params give no
				// map are skipped.
				map = JsonUtils.toMap(models.get(i).getBanner_params());
				if (map == null) {
					continue;
				}

				// Both bounds are parsed as 14-digit strings running from year to second. A
				// missing or malformed value makes parse throw; the catch prints the trace and the
				// loop moves on to the next item.
				format = new SimpleDateFormat("yyyyMMddHHmmss");
				start = map.get("starttimehour");
				end = map.get("endtimehour");

				try {
					starDate = format.parse(start);
					endDate = format.parse(end);

					// Example: a target equal to a slot's start matches that slot, but a target
					// equal to its end falls through to a later slot that starts there.
					if (targetDate.equals(starDate)
							|| targetDate.after(starDate)) {
						if (targetDate.before(endDate)) {
							index = i;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return index;
	}

	public static TabNavigationAdapter newInstance(Context context) {
		return new TabNavigationAdapter(context);
	}

	public static TabNavigationAdapter newInstance(Context context,
			int columnWidth) {
		TabNavigationAdapter adapter = new TabNavigationAdapter(context,
				columnWidth);
		return adapter;
	}

	private TabNavigationAdapter(Context context) {
		this.context = context;
	}

	private TabNavigationAdapter(Context context, int columnWidth) {
		this.context = context;
		this.columnWidth = columnWidth;
	}

	public boolean isShowSelectedLine() {
		return showSelectedLine;
	}

	public void setShowSelectedLine(boolean isShowLine) {
		this.showSelectedLine = isShowLine;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// In time-bar mode every item gets the time-bar layout, and viewType is not consulted.
		if (isTimeBar) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.item_time_bar, parent, false);
			return new TimeBarViewHolder(convertView);
		}

		View convertView = null;
		RecyclerView.LayoutParams params = null;

		// With a fixed column width, the item is inflated against the parent, which gives it
		// RecyclerView layout params that the search-head height and the column width can be
		// written into. The other layout is inflated without a root, so params stays null and the
		// height change is skipped.
		if (this.columnWidth > 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_youhui_navigation1, parent, false);
			params = (RecyclerView.LayoutParams) convertView.getLayoutParams();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_youhui_navigation, null);
		}

		if (isSearchHead) {
			if (params != null) {
				params.height = context.getResources().getDimensionPixelOffset(
						R.dimen.search_head_bar_height);
			}
			convertView.setBackgroundColor(this.context.getResources()
					.getColor(R.color.transparent));
		}

		return new TabViewHolder(convertView);
	}

	/**
	 * Position bound as selected; -1 selects no item. It is read only when an item is bound, so a
	 * change shows after rebinding.
	 */
	public int selectedIndex = -1;
	/**
	 * Maps each position to the item view last bound there. In this class entries are only
	 * replaced, so one recycled view can be stored under several positions.
	 */
	public HashMap<Integer, View> itemViews = new HashMap<Integer, View>();

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position,BannerModle model) {
		// Selection is applied before the bind helpers run, because bindTab reads isSelected() to
		// choose font weight, line margins, flag handling and the selected picture.
		if (selectedIndex == position) {			
			holder.itemView.setSelected(true);
			Log.e("columnSelectIndex", "adapter_" + position);
		} else {
			holder.itemView.setSelected(false);
		}

		if (holder instanceof TabViewHolder) {
			bindTab((TabViewHolder) holder, model);
		} else if (holder instanceof TimeBarViewHolder) {
			bindTimeItem((TimeBarViewHolder) holder, model, position);
		}

		itemViews.put(position, holder.itemView);	
	}

	private void bindTabViews(TabViewHolder holder, View convertView) {

		holder.titleView = (TextView) convertView.findViewById(R.id.tv);

		// Inflating against the parent provided layout params here, and their width is set to
		// columnWidth.
		if (this.columnWidth > 0) {
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.width = this.columnWidth;
			convertView.setLayoutParams(params);
		}

		holder.lineView = (TextView) convertView.findViewById(R.id.selected_line);

		if (showSelectedLine) {
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.lineView.setVisibility(View.GONE);
		}

		// Search-head tabs use a 24dp-high title and a 2dp-high line raised 1dp from the bottom.
		if (isSearchHead) {

			RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) holder.titleView
					.getLayoutParams();

			rLParams.height = CommonUtils.dpToPx(context, 24);

			rLParams = (RelativeLayout.LayoutParams) holder.lineView
					.getLayoutParams();

			rLParams.height = CommonUtils.dpToPx(context, 2);
			rLParams.setMargins(0, 0, 0,  CommonUtils.dpToPx(context, 1));
		}

		holder.barImageView = (ImageNetView) convertView
				.findViewById(R.id.inv_bar_pic);
		holder.flagView = convertView.findViewById(R.id.v_flag);

	}

	private void bindTab(TabViewHolder holder, BannerModle model) {

		HashMap<String, String> map = JsonUtils.toMap(model
				.getBanner_params());
		// If the params have no bar_pic, the item is a text tab; otherwise it is drawn as a
		// picture, with the title and line hidden.
		if (map == null
				|| StringUtils.isEmpty(map.get("bar_pic"))) {

			holder.barImageView.setVisibility(View.GONE);
			holder.lineView.setVisibility(showSelectedLine ? View.VISIBLE : View.GONE);
			holder.titleView.setVisibility(View.VISIBLE);

			String navname = model.getBanner_title();
			holder.titleView.setText(navname);

			if (isSearchHead) {

				holder.lineView
						.setBackgroundResource(R.drawable.search_head_bottom_line_style);
				holder.titleView.setTextColor(this.context.getResources()
						.getColorStateList(R.color.white));
				if (holder.itemView.isSelected()) {
					holder.titleView.setTextSize(14);
					holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					
					// Example: a four-character title gives 4 * 14 + 3 = 59dp, so the line is
					// inset on the left and right by one fifth of 59dp in pixels, with 1dp below
					// it.
					int charact = navname.length();  
					
					// estimated title width in dp: 14 per character plus 1 between characters
					int textWidth = charact * 14 + charact - 1;
					
					RelativeLayout.LayoutParams linePrams = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
					linePrams.setMargins(CommonUtils.dpToPx(context, textWidth) / 5, 
					0, 
					CommonUtils.dpToPx(context, textWidth) / 5, 
					CommonUtils.dpToPx(context, 1));
					
				} else {
					holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					holder.titleView.setTextSize(13);
				}

			} else if (isZhuanke) {

				holder.lineView
						.setBackgroundResource(R.drawable.bg_zhuanke_navigation_line);
				holder.titleView.setTextColor(this.context.getResources()
						.getColorStateList(R.color.zhuanke_text_line_color));

				// The flag applies only to items whose params set showFlag to "1" and whose key,
				// "showFlag" plus the article id, is not yet in history.
				if (map != null
						&& "1".equals(map.get("showFlag"))
						&& !HistoryUtils.contains(
								this.context,
								"showFlag"
										+ model.getArticle_id(), "1")) {

					// Selecting the item hides the flag and records the key through
					// HistoryUtils.add, so a later bind that finds the key via
					// HistoryUtils.contains takes the hidden branch.
					if (holder.itemView.isSelected()) {
						holder.flagView.setVisibility(View.GONE);
						HistoryUtils.add(this.context,
								"showFlag"
										+ model.getArticle_id(), "1");
					} else {
						holder.flagView.setVisibility(View.VISIBLE);
					}

				} else {
					holder.flagView.setVisibility(View.GONE);
				}

			} else {
				holder.lineView
						.setBackgroundResource(R.drawable.bg_taoka_navigation_line);
				holder.titleView.setTextColor(this.context.getResources()
						.getColorStateList(R.color.taoka_text_line_color));
			}

		} else {

			holder.barImageView.setVisibility(View.VISIBLE);
			holder.lineView.setVisibility(View.GONE);
			holder.titleView.setVisibility(View.GONE);

			// pic_radio must parse as a double. It scales a base width (40dp, or 30dp in a search
			// head) in pixels to set the picture width; for example, 2.5 on the 40dp base gives
			// 100dp worth of pixels.
			if (!StringUtils.isEmpty(map.get("pic_radio"))) {
				double ratio = Double.parseDouble(map
						.get("pic_radio"));
				double ratioWidth;
				if (isSearchHead) {
					ratioWidth = ratio
							* CommonUtils.dpToPx(this.context, 30);
				} else {
					ratioWidth = ratio
							* CommonUtils.dpToPx(this.context, 40);
				}
				RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) holder.barImageView
						.getLayoutParams();
				rLParams.width = (int) ratioWidth;
			}
			// The selected picture is used only when the item is selected and supplies
			// bar_pic_selected; otherwise bar_pic is loaded.
			if (holder.itemView.isSelected()
					&& !StringUtils.isEmpty(map
							.get("bar_pic_selected"))) {
				holder.barImageView.setImageNetUrlWithDefaultHold(map
						.get("bar_pic_selected"));
			} else {
				holder.barImageView.setImageNetUrlWithDefaultHold(map
						.get("bar_pic"));
			}
		}
	}

	private void bindTimeViews(TimeBarViewHolder holder, View convertView) {
		holder.timeBarLayout = (RelativeLayout) convertView
				.findViewById(R.id.rl_time_bar);
		holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
		holder.statusView = (TextView) convertView
				.findViewById(R.id.tv_status);
		holder.bottomLine = convertView.findViewById(R.id.v_bottom_line);
		holder.rightLine = convertView
				.findViewById(R.id.v_right_line);

	}

	private void bindTimeItem(TimeBarViewHolder holder, BannerModle model, int i) {

		RecyclerView.LayoutParams parm = null;

		// Each time slot is a fifth of the screen width when there are more than five items,
		// otherwise an equal share. For example, three items on a 1080-pixel screen are 360 pixels
		// each.
		if (this.getItemCount() > 5) {
			parm = new RecyclerView.LayoutParams(
					ScreenUtils.getScreenWidth(this.context) / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			parm = new RecyclerView.LayoutParams(
					ScreenUtils.getScreenWidth(this.context) / this.getItemCount(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The first and last slots get outer 10dp margins. With a single item, only the left
		// margin is applied, because position 0 matches the first branch.
		if (i == 0) {
			parm.leftMargin = CommonUtils.dpToPx(this.context, 10);
		} else if (i == this.getItemCount() - 1) {
			parm.rightMargin = CommonUtils.dpToPx(this.context, 10);
		}
		holder.timeBarLayout.setLayoutParams(parm);
		holder.timeView.setTextColor(this.context.getResources()
				.getColorStateList(R.color.time_to_buy_color));
		holder.statusView.setTextColor(this.context.getResources()
				.getColorStateList(R.color.time_to_buy_color));

		holder.timeView.setText(model.getBanner_title());

		// The subtitle shows only when banner_vicetitle is non-empty. Otherwise it is hidden, so a
		// recycled holder does not keep old text.
		if (!StringUtils.isEmpty(model.getBanner_vicetitle())) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(model.getBanner_vicetitle());
		} else {
			holder.statusView.setVisibility(View.GONE);
		}
	}

	class TimeBarViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout timeBarLayout;
		TextView timeView;
		TextView statusView;
		View bottomLine;
		View rightLine;

		public TimeBarViewHolder(View itemView) {
			super(itemView);
			bindTimeViews(this,itemView);
		}
	}

	class TabViewHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		TextView lineView;
		ImageNetView barImageView;
		View flagView;

		public TabViewHolder(View itemView) {
			super(itemView);
			bindTabViews(this,itemView);
		}
	}
}
