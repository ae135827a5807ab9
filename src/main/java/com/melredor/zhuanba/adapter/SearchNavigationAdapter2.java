/*
 * Lists SearchNavigatonNewModle filter groups. Each row shows a title, a grid of options through a
 * new SearchFilterAdapter and an expand button, plus min and max price fields when the group's
 * search params carry isShowPrice "1". All rows share selectedIndex and selectedModel (the last
 * picked option and its group), the typed prices, and the clearSelectionOnPriceEdit flag. Tapping
 * an option in an ordinary group toggles it, then either calls the listener when its refreshType
 * is "1" or only redraws the grid. Tapping an option in a price group fills the price fields from
 * that option's post params. Row titles are read from filterTitles by position, so the titles must
 * be set for every model before the list is drawn.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchNavigationAdapter2 extends BaseAdapter {

    public BaseActivity activity;

    private List<SearchNavigatonNewModle> models = new ArrayList<>();
    private List<String> filterTitles = new ArrayList<>();//各导航条目显示的标题
    /**
     * A number kept as text, read through parseIndex; "-1" means no option is picked.
     */
    private String selectedIndex = "-1";//选中条目的位置，默认 -1 表示未选中
    private SearchNavigatonNewModle selectedModel;//选中条目所属的导航，默认为null
    /**
     * Together with maxPrice, shared by every row: the price watchers write them as the user
     * types, and each bind puts them back into the fields.
     */
    private String minPrice = "";
    private String maxPrice = "";
    private boolean priceMode = false;//是否是价格区间模式
    private boolean clearSelectionOnPriceEdit = false;//为true时编辑价格会清除已选条目
    public OnFilterSelectedListener listener;

    public SearchNavigationAdapter2(BaseActivity context,OnFilterSelectedListener l) {
        this.activity = context;
        this.listener = l;
    }

    public String getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(String selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public SearchNavigatonNewModle getSelectedModel() {
        return selectedModel;
    }

    public void setSelectedModel(SearchNavigatonNewModle selectedModel) {
        this.selectedModel = selectedModel;
    }

    public List<String> getFilterTitles() {
        return filterTitles;
    }

    /**
     * Copies the titles into this adapter's own list; getFilterTitles returns that same list, so
     * changes made through it show up here.
     */
    public void setFilterTitles(List<String> filterTitles) {
        this.filterTitles.clear();
        this.filterTitles.addAll(filterTitles);
    }

    public boolean isPriceMode() {
        return priceMode;
    }

    public void setPriceMode(boolean priceMode) {
        this.priceMode = priceMode;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public List<SearchNavigatonNewModle> getModels() {
        return models;
    }

    /**
     * Same filtering as SearchFilterAdapter.addItems: duplicates by equals are skipped, and a list
     * that is empty or already fully present causes no redraw.
     */
    public void addModels(List<SearchNavigatonNewModle> list) {
        if (null != list && list.size() > 0 && !models.containsAll(list)) {
            for (SearchNavigatonNewModle model : list) {
                if (!models.contains(model)) {
                    models.add(model);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearModels() {
        models.clear();
        notifyDataSetChanged();
    }

    public interface OnFilterSelectedListener {
        void onSelected(String refreshType);
    }

    @Override
    public int getCount() {
        // Every model gets a row; groups without options are hidden in bindItem rather than left
        // out of the count.
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemViewHolder holder;
        if (null == convertView) {
            holder = new FilterItemViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_filter,parent,false);
            bindViews(holder,convertView);
            convertView.setTag(holder);
        }else {
            holder = (FilterItemViewHolder) convertView.getTag();
        }
        // Runs on both fresh and reused views, so bindItem must reset every piece of per-row
        // state.
        bindItem(holder,models.get(position),position);
        return convertView;
    }

    class FilterItemViewHolder{
        RelativeLayout itemRoot;
        TextView title;
        ImageView moreButton;
        LinearLayout priceLayout;
        EditText lowPrice;
        ImageView lowDelete;
        EditText highPrice;
        TextWatcher lowWatcher;
        TextWatcher highWatcher;
        ImageView highDelete;
        MyGridView grid;
    }

    private void bindViews(FilterItemViewHolder holder, View convertView) {
        holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_item);
        holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
        holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_item_more);
        holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.ll_price);
        holder.lowPrice = (EditText) convertView.findViewById(R.id.et_low_price);
        holder.lowDelete = (ImageView) convertView.findViewById(R.id.iv_low_delete);
        holder.highPrice = (EditText) convertView.findViewById(R.id.et_high_price);
        holder.highDelete = (ImageView) convertView.findViewById(R.id.iv_high_delete);
        holder.grid = (MyGridView) convertView.findViewById(R.id.mgv_item_grid);
    }

    private void bindItem(final FilterItemViewHolder holder,final SearchNavigatonNewModle model, int position) {
        // A new grid adapter is made on every bind, so the selection and expansion live in the
        // model (defaultItemIndex, showMoreUp), not in the grid.
        final List<SearchNavigationItemModle> items = model.getItemModles();
        final SearchFilterAdapter adapter = new SearchFilterAdapter(activity);
        holder.grid.setAdapter(adapter);
        // Any group with a preset option arms clearSelectionOnPriceEdit, so typing a price afterwards clears
        // the price group's own preset, if it has one; other groups keep theirs.
        int defaultIndex = parseIndex(model.getDefaultItemIndex());
        if (defaultIndex>-1){
            clearSelectionOnPriceEdit = true;
        }
        // A defaultItemIndex of "2" highlights the third cell; null or non-numeric text parses to
        // -1 and highlights nothing.
        adapter.setSelectedPosition(defaultIndex);
        adapter.setPriceMode(priceMode);
        // Reset before branching, because a reused view may come from a price row that showed
        // these the other way round.
        holder.priceLayout.setVisibility(View.GONE);// 默认隐藏价格区间
        holder.grid.setVisibility(View.VISIBLE);//默认显示grid
        holder.grid.setVerticalSpacing(CommonUtils.dpToPx(activity,5.0F));
        final HashMap<String, String> hashMap = JsonUtils.toMap(model.getSearchUrlNewParam());
        if (null != items && items.size() > 0) {
            holder.itemRoot.setVisibility(View.VISIBLE);
            // Throws if filterTitles has fewer entries than there are models.
            holder.title.setText(filterTitles.get(position));
            if (null != hashMap && hashMap.containsKey("isShowPrice") && "1".equals(hashMap.get("isShowPrice"))) {
                holder.moreButton.setVisibility(View.GONE);
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.highDelete.setVisibility(View.GONE);
                holder.lowDelete.setVisibility(View.GONE);
                // The watchers of an earlier bind are removed first, so they neither pile up nor
                // write to the row's previous model.
                holder.lowPrice.removeTextChangedListener(holder.lowWatcher);
                holder.highPrice.removeTextChangedListener(holder.highWatcher);
                // The stored price is written back while no watcher is attached, so restoring it
                // neither stores it again nor clears the group's preset.
                holder.lowPrice.setText(minPrice);
                if (StringUtils.isBlank(minPrice)){
                    holder.lowDelete.setVisibility(View.GONE);
                }else {
                    holder.lowDelete.setVisibility(View.VISIBLE);
                }
                // The watcher is kept in the holder in the same expression, so the next bind of
                // this view can detach it.
                holder.lowPrice.addTextChangedListener(holder.lowWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (StringUtils.isBlank(s.toString())){
                            holder.lowDelete.setVisibility(View.GONE);
                        }else {
                            if (holder.lowDelete.getVisibility() == View.GONE){
                                holder.lowDelete.setVisibility(View.VISIBLE);
                            }
                        }
                        // Clears the preset only while the flag is armed; for example, preset "1"
                        // followed by typing "5" sets defaultItemIndex and selectedIndex to "-1",
                        // unhighlights the grid and stores minPrice "5". The flag is then turned
                        // off, so later keystrokes keep any option chosen by other means.
                        if (clearSelectionOnPriceEdit && parseIndex(model.getDefaultItemIndex()) > -1) {
                            model.setDefaultItemIndex("-1");
                            selectedIndex = "-1";
                            selectedModel = model;
                            adapter.setSelectedPosition(-1);
                            adapter.notifyDataSetChanged();
                        }
                        clearSelectionOnPriceEdit = false;
                        minPrice = s.toString();
                    }
                });
                holder.lowDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text runs the watcher, which hides this icon and stores an
                        // empty minPrice.
                        holder.lowPrice.setText("");
                    }
                });
                holder.highPrice.setText(maxPrice);
                if (StringUtils.isBlank(maxPrice)){
                    holder.highDelete.setVisibility(View.GONE);
                }else {
                    holder.highDelete.setVisibility(View.VISIBLE);
                }
                holder.highPrice.addTextChangedListener(holder.highWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (StringUtils.isBlank(s.toString())){
                            holder.highDelete.setVisibility(View.GONE);
                        }else {
                            if (holder.highDelete.getVisibility() == View.GONE){
                                holder.highDelete.setVisibility(View.VISIBLE);
                            }
                        }
                        if (clearSelectionOnPriceEdit && parseIndex(model.getDefaultItemIndex()) > -1) {
                            model.setDefaultItemIndex("-1");
                            selectedIndex = "-1";
                            selectedModel = model;
                            adapter.setSelectedPosition(-1);
                            adapter.notifyDataSetChanged();
                        }
                        clearSelectionOnPriceEdit = false;
                        maxPrice = s.toString();
                    }
                });
                holder.highDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.highPrice.setText("");
                    }
                });
                // With two options or fewer, only the price fields are shown: the early return
                // skips the expand button, filling the grid and every click listener. For example,
                // a price group with 2 options gets no grid at all.
                if (items.size() <= 2) {
                    holder.grid.setVisibility(View.GONE);// 条目不超过两个时不显示grid
                    return;
                }else {
                    holder.grid.setVisibility(View.VISIBLE);
                    // 10dp replaces the 5dp spacing set above for ordinary rows.
                    holder.grid.setVerticalSpacing(CommonUtils.dpToPx(activity,10.0F));
                }
            }

            // Matches SearchFilterAdapter's collapsed cap of six; INVISIBLE keeps the button's
            // space so titles stay aligned. For a price group with more than six options this
            // overrides the GONE set above.
            if (items.size() > 6) {
                holder.moreButton.setVisibility(View.VISIBLE);
                if (model.isShowMoreUp()) {
                    holder.moreButton.setImageResource(R.drawable.expand_filter);
                    adapter.setExpanded(true);
                } else {
                    holder.moreButton.setImageResource(R.drawable.expand);
                    adapter.setExpanded(false);
                }
            } else {
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
            // Fills the grid adapter created for this bind.
            adapter.clearItems();
            adapter.addItems(items);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped on the model and the whole list is redrawn, so the
                    // rebind creates a grid adapter with the new expanded state.
                    model.setShowMoreUp(!model.isShowMoreUp());
                    notifyDataSetChanged();
                }
            });
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int gridPosition, long id) {
                    if (null != hashMap && hashMap.containsKey("isShowPrice") && "1".equals(hashMap.get("isShowPrice"))) {
                        // Unlike ordinary groups, tapping the option that is already selected in a
                        // price group does nothing, and this branch never calls the listener.
                        if (parseIndex(model.getDefaultItemIndex()) != gridPosition){
                            // clearSelectionOnPriceEdit is turned off before the setText calls below, so the
                            // watchers they trigger do not clear the option just picked. It is
                            // turned on again afterwards, so the user's next manual edit does
                            // clear it.
                            clearSelectionOnPriceEdit = false;
                            model.setDefaultItemIndex(""+gridPosition);
                            selectedIndex = ""+gridPosition;
                            selectedModel = model;
                            adapter.setSelectedPosition(gridPosition);
                            // The option's post params give the price bounds. Each setText runs a
                            // watcher, which stores the text into minPrice or maxPrice and shows
                            // or hides the delete icons. If params is null, both fields keep their
                            // old text.
                            HashMap<String, String> params = JsonUtils.toMap(items.get(gridPosition).getParams().getPostParams());
                            if (null != params) {
                                String minValue = params.get("minPrice");
                                // A missing key yields null, which the EditText shows as empty
                                // text; the cursor is moved to the end only when there is a value.
                                holder.lowPrice.setText(params.get("minPrice"));
                                if (!StringUtils.isBlank(minValue)){
                                    holder.lowPrice.setSelection(minValue.length());
                                }
                                String maxValue = params.get("maxPrice");
                                holder.highPrice.setText(params.get("maxPrice"));
                                if (!StringUtils.isBlank(maxValue)){
                                    holder.highPrice.setSelection(maxValue.length());
                                }
                            }
                            adapter.notifyDataSetChanged();
                            clearSelectionOnPriceEdit = true;
                        }
                    }else {
                        // Only ordinary groups check the network; when it is down, nothing is
                        // changed and only a toast is shown.
                        if (CommonUtils.isNetworkAvailable((Context) activity)) {
                            // Works as a toggle: with default "2", tapping cell 2 sets everything
                            // to "-1" and tapping cell 3 selects "3". In both cases selectedModel
                            // records this group.
                            if (parseIndex(model.getDefaultItemIndex()) != gridPosition) {
                                model.setDefaultItemIndex("" + gridPosition);
                                selectedIndex = "" + gridPosition;
                                selectedModel = model;
                                adapter.setSelectedPosition(gridPosition);
                            } else {
                                model.setDefaultItemIndex("-1");
                                selectedIndex = "-1";
                                selectedModel = model;
                                adapter.setSelectedPosition(-1);
                            }
                            // With refreshType "1", redrawing is left to the listener; any other
                            // value redraws only this grid. The refreshType of the tapped option
                            // is used even when the tap deselected it.
                            if ("1".equals(items.get(gridPosition).getRefreshType())) {
                                listener.onSelected(items.get(gridPosition).getRefreshType());
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            activity.showToast("网络未连接");
                        }
                    }
                }
            });
        } else {
            // Groups without options stay in the count but take no visible space.
            holder.itemRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the parsed number, or -1 for null or non-numeric text; negative text passes through
     * unchanged, so "-1" also gives -1.
     */
    private int parseIndex(String sIndex){
        try {
            return Integer.parseInt(sIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
}
