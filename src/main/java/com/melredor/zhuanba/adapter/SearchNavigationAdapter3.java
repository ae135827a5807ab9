/*
 * Drives the search result navigation bar, where each entry has a type ("select", "sort", "filter"
 * or empty), a list of item models and a string index of the chosen item. One selected position is
 * tracked, together with the holder and model last bound or clicked there, and selectItem moves
 * that highlight. Clicks toggle a sort entry between index 0 and 1, select an empty-type or sort
 * entry, or pass select and filter entries to the listener through onItemClick2. Whenever the
 * chosen item changes, its refresh type goes to onRefreshType. Colors come from the resources and
 * from the label of each holder as it is created.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.List;

public class SearchNavigationAdapter3 extends BaseRecyclerAdapter<SearchNavigatonNewModle> {

	public List<SearchNavigatonNewModle> getModels() {
		return models;
	}

	public void setModels(List<SearchNavigatonNewModle> models) {
		this.models = models;
	}

	/**
	 * Read only when binding a filter entry, to see whether any entry has a non-negative index.
	 */
	private List<SearchNavigatonNewModle> models;
	private Context context;
	private NavigationListener listener;
	private int selectedPosition = 0;
	/**
	 * Set when the selected position is bound or chosen; selectItem reads this and selectedModel,
	 * so the selected row must be bound before another row is clicked.
	 */
	private NavigationViewHolder selectedHolder;
	private int selectedColor;
	/**
	 * Set each time a holder is created: the taoke color in taoke mode, or else the label's own
	 * color.
	 */
	private int textColor;
	/**
	 * Replaced with the label's pixel size whenever a holder is created, so a value given through
	 * the setter does not last past that.
	 */
	private int textSize = 24;
	private int itemPadding = 20;
	/**
	 * Any value of 0 or more gives every entry that fixed width with no padding; a negative value
	 * gives wrap-content width with itemPadding on both sides.
	 */
	private int itemWidth;

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	private SearchNavigatonNewModle selectedModel;
	private boolean taokeMode = false;

	private boolean showToggle = false;
	private boolean listMode = true;
	/**
	 * One-shot flag: the next bound filter entry is highlighted, and the flag is then cleared.
	 */
	private boolean forceFilterSelected = false;

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getItemPadding() {
		return itemPadding;
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}

	public boolean getForceFilterSelected() {
		return forceFilterSelected;
	}

	public void setForceFilterSelected(boolean forceFilterSelected) {
		this.forceFilterSelected = forceFilterSelected;
	}

	public boolean getTaokeMode() {
		return taokeMode;
	}

	public void setTaokeMode(boolean taokeMode) {
		this.taokeMode = taokeMode;
	}

	public boolean getShowToggle() {
		return showToggle;
	}

	public boolean getListMode() {
		return listMode;
	}

	public void setListMode(boolean listMode) {
		this.listMode = listMode;
	}

	public void setShowToggle(boolean showToggle) {
		this.showToggle = showToggle;
	}

	public SearchNavigationAdapter3(Context context, NavigationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent and a fresh lookup of the highlight color for every new holder.
		View v = LayoutInflater.from(context).inflate(R.layout.f_search_new_navigation_rv_item, null);
		selectedColor = context.getResources().getColor(R.color.main_color);
		return new NavigationViewHolder(v);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position, SearchNavigatonNewModle model) {
		if (holder instanceof NavigationViewHolder) {
			bindItem((NavigationViewHolder) holder, position, model);
		}
	}

	/**
	 * Called from the holder's constructor; in taoke mode the label is set to 14 sp.
	 */
	private void bindViews(NavigationViewHolder h, View v) {
		h.container = (LinearLayout) v.findViewById(R.id.f_search_navigation_rv_item_ll);
		h.label = (TextView) v.findViewById(R.id.f_search_navigation_rv_item_tv);
		h.icon = (ImageView) v.findViewById(R.id.f_search_navigation_rv_item_iv);
		h.sortLayout = (LinearLayout) v.findViewById(R.id.f_search_navigation_sort_image_ll);
		h.sortUp = (ImageView) v.findViewById(R.id.f_search_navigation_sort_up_iv);
		h.sortDown = (ImageView) v.findViewById(R.id.f_search_navigation_sort_dowm_iv);
		h.leftLayout = (LinearLayout) v.findViewById(R.id.ll_item_left);
		h.typeIcon = (ImageView) v.findViewById(R.id.iv_fenlei);
		if (taokeMode) {
			textColor = context.getResources().getColor(R.color.taoke_text_color);
			h.label.setTextSize(14);
		} else {
			textColor = h.label.getCurrentTextColor();
		}
		textSize = (int) h.label.getTextSize();
	}

	/**
	 * Entries without item models are hidden, but they still get the click listener.
	 */
	private void bindItem(final NavigationViewHolder holder, final int position, final SearchNavigatonNewModle model) {
		if (itemWidth > -1) {
			holder.container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			holder.container.setPadding(0, 0, 0, 0);
		} else {
			holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			holder.container.setPadding(itemPadding, 0, itemPadding, 0);
		}
		holder.leftLayout.setVisibility(View.GONE);
		if (model.getItemModles() != null && model.getItemModles().size() > 0) {
			// The label shows the chosen item's title; a missing, unparsable or out-of-range index
			// falls back to item 0, so "3" with two items shows item 0.
			int index = parseIndex(model.getDefaultItemIndex());
			if (index < 0 || model.getItemModles().size() <= index) {
				index = 0;
			}
			holder.label.setText(model.getItemModles().get(index).getTitle());
			holder.icon.setImageResource(R.drawable.seekresult_fenlei_normal);
			holder.label.setTextColor(textColor);
			holder.sortLayout.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			if ("".equals(model.getType())) {
				holder.icon.setVisibility(View.GONE);
			}
			if ("sort".equals(model.getType())) {
				holder.icon.setVisibility(View.GONE);
				holder.sortLayout.setVisibility(View.VISIBLE);
				holder.sortUp.setImageResource(R.drawable.seekresult_fenlei_normal_up);
				holder.sortDown.setImageResource(R.drawable.seekresult_fenlei_normal);
			}
			// The filter entry is highlighted when any entry has an index of 0 or more, including
			// sort entries, so a sort entry at "0" alone lights it.
			if ("filter".equals(model.getType()) && models != null) {
				boolean isFilter = false;
				for (SearchNavigatonNewModle n :
						models) {
					int idx = parseIndex(n.getDefaultItemIndex());
					if (idx >= 0) {
						isFilter = true;
					}
				}
				if (forceFilterSelected) {
					isFilter = true;
					forceFilterSelected = false;
				}
				if (isFilter) {
					holder.label.setTextColor(selectedColor);
					holder.icon.setImageResource(R.drawable.seekresult_fenlei_down);
				}

				if (showToggle) {
					holder.leftLayout.setVisibility(View.VISIBLE);
					if (listMode) {
						holder.typeIcon.setImageResource(R.drawable.fenlei_list);
					} else {
						holder.typeIcon.setImageResource(R.drawable.fenlei_grid);
					}
					holder.leftLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener gets the mode before the flip, and the rebind then
							// redraws the toggle icon.
							listener.onListModeChanged(listMode);
							listMode = !listMode;
							notifyDataSetChanged();
						}
					});
				}
			}
			// At the selected position a filter entry is reset to the plain color and icon. A sort
			// entry shows the up arrow active for index 0, the down arrow for 1 and neither
			// otherwise.
			if (selectedPosition == position) {
				holder.label.setTextColor(selectedColor);
				if ("select".equals(model.getType())) {
					holder.icon.setImageResource(R.drawable.seekresult_fenlei_down);
				} else if ("filter".equals(model.getType())) {
					holder.label.setTextColor(textColor);
					holder.icon.setImageResource(R.drawable.seekresult_fenlei_normal);
				} else if ("sort".equals(model.getType())) {
					if (index == 0) {
						holder.sortUp.setImageResource(R.drawable.seekresult_fenlei_up);
						holder.sortDown.setImageResource(R.drawable.seekresult_fenlei_normal);
					} else if (index == 1) {
						holder.sortUp.setImageResource(R.drawable.seekresult_fenlei_normal_up);
						holder.sortDown.setImageResource(R.drawable.seekresult_fenlei_down);
					} else {
						holder.sortUp.setImageResource(R.drawable.seekresult_fenlei_normal_up);
						holder.sortDown.setImageResource(R.drawable.seekresult_fenlei_normal);
					}
				}
				selectedHolder = holder;
				selectedModel = model;
			}
			holder.container.setVisibility(View.VISIBLE);
		} else {
			holder.container.setVisibility(View.GONE);
		}
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sort and empty-type entries treat a negative index as 0; select and filter
				// entries with a negative index fail the range check below and ignore the click.
				int index = parseIndex(model.getDefaultItemIndex());
				if ("sort".equals(model.getType()) || StringUtils.isEmpty(model.getType())) {
					if (index < 0) {
						index = 0;
					}
				}
				if (model.getItemModles() != null && model.getItemModles().size() > index && index >= 0) {
					SearchNavigationItemModle item = model.getItemModles().get(index);
					if ("select".equals(model.getType())) {
						if (position == selectedPosition) {
							holder.icon.setImageResource(R.drawable.seekresult_fenlei_up);
						} else {
							holder.icon.setImageResource(R.drawable.seekresult_fenlei_normal_up);
						}
						listener.onItemClick2(holder, v, model, position);
					} else if ("sort".equals(model.getType())) {
						// Clicking the selected sort entry flips its index: "0" becomes "1" and
						// anything else becomes "0". If the new index is past the item list, item
						// keeps the one from the old index, so one item at "0" flips to "1" and
						// still reports item 0.
						if (selectedPosition == position) {
							if ("0".equals(model.getDefaultItemIndex())) {
								model.setDefaultItemIndex("1");
								holder.sortUp.setImageResource(R.drawable.seekresult_fenlei_normal_up);
								holder.sortDown.setImageResource(R.drawable.seekresult_fenlei_down);
							} else {
								model.setDefaultItemIndex("0");
								holder.sortUp.setImageResource(R.drawable.seekresult_fenlei_up);
								holder.sortDown.setImageResource(R.drawable.seekresult_fenlei_normal);
							}
							int next = parseIndex(model.getDefaultItemIndex());
							if (next < model.getItemModles().size()) {
								item = model.getItemModles().get(next);
							}
							listener.onRefreshType(item.getRefreshType());
						} else {
							// Clicking another sort entry always starts it ascending at "0" before
							// it takes the selection.
							model.setDefaultItemIndex("0");
							selectItem(holder, model, position);
							listener.onRefreshType(item.getRefreshType());
						}
					} else if ("".equals(model.getType())) {
						// An empty-type entry reacts only when it is not already selected.
						if (selectedPosition != position) {
							model.setDefaultItemIndex("0");
							selectItem(holder, model, position);
							listener.onRefreshType(item.getRefreshType());
						}
					} else if ("filter".equals(model.getType())) {
						// Filter clicks only restyle the entry and defer to the listener; the
						// selected position stays the same.
						holder.label.setTextColor(selectedColor);
						holder.icon.setImageResource(R.drawable.seekresult_fenlei_up);
						listener.onItemClick2(holder, v, model, position);
					}
				}
			}
		});
	}


	/**
	 * Clears the old selection first: a sort entry's index becomes "-1" with both arrows plain, an
	 * empty-type entry's index becomes "-1", and other types keep their index with a plain icon.
	 * The new holder then gets the highlight, and all three selection fields point at it.
	 */
	public void selectItem(NavigationViewHolder h, SearchNavigatonNewModle model, int pos) {
		if ("sort".equals(selectedModel.getType())) {
			selectedModel.setDefaultItemIndex("-1");
			selectedHolder.sortUp.setImageResource(R.drawable.seekresult_fenlei_normal_up);
			selectedHolder.sortDown.setImageResource(R.drawable.seekresult_fenlei_normal);
		} else {
			selectedHolder.icon.setImageResource(R.drawable.seekresult_fenlei_normal);
		}
		if (StringUtils.isEmpty(selectedModel.getType())) {
			selectedModel.setDefaultItemIndex("-1");
		}
		selectedHolder.label.setTextColor(textColor);
		h.label.setTextColor(selectedColor);
		if ("sort".equals(model.getType())) {
			h.sortUp.setImageResource(R.drawable.seekresult_fenlei_up);
			h.sortDown.setImageResource(R.drawable.seekresult_fenlei_normal);
		} else {
			h.icon.setImageResource(R.drawable.seekresult_fenlei_down);
		}
		selectedPosition = pos;
		selectedHolder = h;
		selectedModel = model;
	}

	/**
	 * Returns -1 for null or non-numeric text, after printing the stack trace.
	 */
	private int parseIndex(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Its constructor calls bindViews, which also updates the shared textColor and textSize.
	 */
	public class NavigationViewHolder extends RecyclerView.ViewHolder {

		LinearLayout container;
		TextView label;
		ImageView icon;
		LinearLayout sortLayout;
		ImageView sortUp;
		ImageView sortDown;
		LinearLayout leftLayout;
		ImageView typeIcon;

		public NavigationViewHolder(View itemView) {
			super(itemView);
			bindViews(this, itemView);
		}
	}

	public interface NavigationListener {
		void onRefresh();

		/**
		 * Receives the refresh type of the item chosen by a sort or empty-type click.
		 */
		void onRefreshType(String t);

		/**
		 * Called for select and filter clicks with the clicked holder, view, model and position.
		 */
		void onItemClick2(NavigationViewHolder holder, View v, SearchNavigatonNewModle model, int sidx);

		void onListModeChanged(boolean listmode);
	}
}
