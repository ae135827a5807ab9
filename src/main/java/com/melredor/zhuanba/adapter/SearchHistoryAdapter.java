/*
 * Shows the saved search history as a list with a clear button on the last row, and narrows it by
 * prefix as the user types. The terms live in SharedPreferences as one comma-joined string, under
 * one of three keys picked by taokaMode and dynamicMode, with taokaMode winning when both are set.
 * reload reads the current key into both the shown list and the filter's base copy, and
 * saveHistory writes a term to the front of the stored string. SearchFilter builds matches from
 * the base copy on the filter thread, and publishResults swaps them in as the shown list. A list
 * must be set by reload or the array constructor before the list view asks for a count.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索历史的适配器
 */
public class SearchHistoryAdapter extends BaseAdapter implements Filterable, ListAdapter {

    /**
     * Guards unfilteredHistory, which performFiltering reads on the filter's worker thread.
     */
    private final Object lock = new Object();
    private Context context;
    /**
     * Rows currently shown; reload sets it to the stored terms and publishResults sets it to the
     * filter's matches.
     */
    private List<String> history;
    private String[] sourceArray;
    /**
     * Cap on stored terms used by saveHistory: a new term plus at most nine older ones.
     */
    private int maxHistorySize = 10;// 最大的历史数据
    private SearchFilter filter;
    /**
     * Base list the filter matches against; reload and saveHistory replace it with a new list
     * rather than changing it in place.
     */
    private ArrayList<String> unfilteredHistory;
    /**
     * Together with dynamicMode this picks the preference key for reading, writing and clearing,
     * so set it before calling reload or saveHistory.
     */
    private boolean taokaMode = false;// 淘客模式
    private boolean dynamicMode = false;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getHistoryItem(position);
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Arrays.asList gives a fixed-size list over the array, and unfilteredHistory stays null until
     * the first filter run copies this list.
     */
    public SearchHistoryAdapter(Context context, String[] sourceArray) {
        // History值保存
        this.history = Arrays.asList(sourceArray);
        this.context = context;
    }

    /**
     * Rebuilds both lists from the key of the current mode, so a mode change only shows after this
     * call.
     */
    public void reload() {
        this.history = loadHistory();
        synchronized (lock) {
            unfilteredHistory = new ArrayList<String>(this.history);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return history.size();
    }

    public boolean getTaokaMode() {
        return taokaMode;
    }

    public void setTaokaMode(boolean taokaMode) {
        this.taokaMode = taokaMode;
    }

    public boolean getDynamicMode() {
        return dynamicMode;
    }

    public void setDynamicMode(boolean dynamicMode) {
        this.dynamicMode = dynamicMode;
    }

    public String getHistoryItem(int position) {
        return history.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_searchhintlist, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.clearView = (TextView) convertView.findViewById(R.id.tv_cleanHistory);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Only the last row shows the clear button and divider; other rows hide them because a
        // recycled view may still have them visible.
        if (position == history.size() - 1) {
            holder.clearView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (taokaMode) {
                        // Empties only the key of the current mode; reload then reads back an
                        // empty string, giving an empty list.
                        PrefUtils.putString(context, "taoka_search_history", "");
                    } else if (dynamicMode) {
                        PrefUtils.putString(context, "dynamic_search_history", "");
                    } else {
                        PrefUtils.putString(context, "search_history", "");
                    }
                    reload();
                }
            });
        } else {
            holder.clearView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        holder.nameView.setText(history.get(position));
        return convertView;
    }

    /**
     * Reads the string for the current mode and splits it on commas, dropping empty pieces, so
     * "a,,b" gives [a, b] and an empty or missing value gives an empty list.
     */
    public List<String> loadHistory() {
        List<String> tempHistory = new ArrayList<String>();
        SharedPreferences settings = context.getSharedPreferences(PrefUtils.PREF_NAME, 0);
        String readHistory = "";
        if (taokaMode) {
            readHistory = settings.getString("taoka_search_history", "");
        } else if (dynamicMode) {
            readHistory = settings.getString("dynamic_search_history", "");
        } else {
            readHistory = settings.getString("search_history", "");
        }
        if (!StringUtils.isEmpty(readHistory)) {
            for(String h : readHistory.split(",")) {
                if (!StringUtils.isEmpty(h)) {
                    tempHistory.add(h);
                }
            }
        }
        return tempHistory;
    }

    /**
     * Moves the term to the front, drops its older copy and keeps at most maxHistorySize entries.
     * With "b,c,a" stored, saving "a" removes it from [b, c, a] and writes "a,b,c". With ten
     * stored and a new term, size becomes 9, so the new term plus the first nine are written.
     * Empty input is ignored and any exception is swallowed. Only the filter's base list is
     * refreshed, so the shown rows change on the next reload or filter run.
     */
    public void saveHistory(String history) {
        try{
            if (!StringUtils.isEmpty(history)) {
                List<String> historyList = loadHistory();
                int size = historyList.size();
                if (0 < size) {
                    if (historyList.contains(history)) {
                        historyList.remove(history);
                        size = historyList.size();
                    } else if (size >= maxHistorySize) {
                        size = maxHistorySize - 1;
                    }
                    StringBuilder historyBuil = new StringBuilder(history);
                    for (int i = 0; i < size; i++) {
                        historyBuil.append("," + historyList.get(i));
                    }
                    if (taokaMode) {
                        PrefUtils.putString(context, "taoka_search_history", historyBuil.toString());
                    } else if (dynamicMode) {
                        PrefUtils.putString(context, "dynamic_search_history", historyBuil.toString());
                    } else {
                        PrefUtils.putString(context, "search_history", historyBuil.toString());
                    }
                } else {
                    // Nothing is stored yet, so the term alone becomes the whole string.
                    if (taokaMode) {
                        PrefUtils.putString(context, "taoka_search_history", history);
                    } else if (dynamicMode) {
                        PrefUtils.putString(context, "dynamic_search_history", history);
                    } else {
                        PrefUtils.putString(context, "search_history", history);
                    }
                }
                synchronized (lock) {
                    unfilteredHistory = new ArrayList<String>(loadHistory());
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every caller shares the same filter.
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    private void onHistoryChanged(String newHistory) {


    }

    private class SearchFilter extends Filter {

        /**
         * Runs on the filter's worker thread, while publishResults runs on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();

            // The first filter run copies the list shown at that moment; every later filter works
            // from that copy until the stored history is reloaded or saved.
            if (unfilteredHistory == null) {
                synchronized (lock) {
                    unfilteredHistory = new ArrayList<String>(history);
                }
            }

            // An empty prefix returns a copy of the whole base list, which undoes any earlier
            // narrowing.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<String>(unfilteredHistory);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching ignores case by lowercasing both sides.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<String> values;
                synchronized (lock) {
                    // Only the reference is taken under the lock; since the list is replaced
                    // rather than changed, iterating it unlocked sees a stable list.
                    values = unfilteredHistory;
                }

                int count = values.size();
                ArrayList<String> newValues = new ArrayList<String>();

                for (int i = 0; i < count; i++) {
                    String value = values.get(i);
                    String valueText = value.toString().toLowerCase();

                    // First match against the whole text
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        String[] words = valueText.split(" ");
                        int wordCount = words.length;

                        // Otherwise match against each word
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The matches become the shown list, so getCount, getItem and getView see only them;
            // zero matches invalidate the data set.
            history = (ArrayList<String>) results.values;

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    class HistoryViewHolder {
        TextView nameView;
        ImageView icon;
        TextView clearView;
        View divider;
    }
}
