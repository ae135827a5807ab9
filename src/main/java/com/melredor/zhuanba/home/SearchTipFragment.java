/*
 * Shows keyword suggestions, passed in through the "modle" list and "keyword" arguments, in a
 * vertical list. Tapping a suggestion saves it to search history, opens a keyword search or a
 * coupon search depending on "shwo_type", and then finishes the host activity. updateData replaces
 * the suggestions in place once the adapter exists.
 */
package com.melredor.zhuanba.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.SearchHistoryAdapter;
import com.melredor.zhuanba.adapter.SearchTipAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

public class SearchTipFragment extends BannerFragment {

	private SearchHistoryAdapter historyAdapter;

	public SearchTipAdapter tipAdapter;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private View rootView15;
	private Bundle arguments;
	private String showType;
	private BaseActivity activity;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its adapters are built once and reused on later calls.
		if (rootView15 == null) {
			rootView15 = inflater.inflate(R.layout.f_search_tip, container, false);
			initViews(rootView15);
			activity = getBaseActivity();
			arguments = getArguments();
			if (arguments != null) {
				try {
					// The argument key is "shwo_type", and "0" is the default when it is absent.
					showType = arguments.getString("shwo_type", "0");
					// Any exception here, such as a failed cast, is swallowed; tipAdapter then
					// stays null, and updateData does nothing.
					setupAdapter((List<SearchUrlModle>) arguments.getSerializable("modle"),
							arguments.getString("keyword"));
				} catch (Exception e) {
				}
			}
		}
		if (rootView15.getParent() != null) {
			((ViewGroup) rootView15.getParent()).removeView(rootView15);
		}
		return rootView15;
	}

	private void initViews(View rootView15) {
		recyclerView = (RecyclerView) rootView15.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
	}

	private void setupAdapter(List<SearchUrlModle> modle, String keyword) {
		historyAdapter = new SearchHistoryAdapter(activity);
		// Type "1" puts the history adapter into taoka mode before any history is saved.
		if ("1".equals(showType)) {
			historyAdapter.setTaokaMode(true);
		}
		tipAdapter = SearchTipAdapter.create(activity);
		tipAdapter.appendItems(modle);
		tipAdapter.setKeyword(keyword);
		recyclerView.setAdapter(tipAdapter);
		tipAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<SearchUrlModle>() {
			@Override
			public void onItemClick(View view, int position, SearchUrlModle item) {
				// The history is saved before navigating; a type other than "0" or "1" only saves
				// it.
				historyAdapter.saveHistory(item.getValue());
				if ("0".equals(showType)) {
					openKeywordSearch(item.getValue());
				} else if ("1".equals(showType)) {
					openTaoKeSearch(item.getValue());
				}
			}
		});
	}

	public void updateData(List<SearchUrlModle> modle, String keyword) {
		// Does nothing until setupAdapter has created the tip adapter.
		if (tipAdapter != null) {
			tipAdapter.setItems(modle);
			tipAdapter.setKeyword(keyword);
		}
	}

	/**
	 * Builds a banner of sub_type "taoKeSearchResult" carrying the keyword and a JSON click-track
	 * map, passes it to the activity's banner handler, then closes this activity.
	 */
	private void openTaoKeSearch(String str) {
		BannerModle banner = new BannerModle();
		banner.setSub_type("taoKeSearchResult");
		banner.setSub_value(str);
		banner.setSub_name(str);
		banner.setBanner_title("淘宝券搜索");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("eventName", "点击");
		map.put("searchkeyword", str);
		map.put("searchaction", "点击搜索");
		banner.setClick_track(JsonUtils.toJson(map));
		Bundle b = new Bundle();
		// The empty Bundle is filled by setPageParams before handleBannerClick reads it.
		activity.setPageParams("淘宝券搜索", "", b);
		activity.handleBannerClick(banner, b);
		activity.finish();
	}

	/**
	 * Same flow as openTaoKeSearch, but uses sub_type "keyword" and the search-page title.
	 */
	private void openKeywordSearch(String str) {
		BannerModle banner = new BannerModle();
		banner.setSub_type("keyword");
		banner.setSub_value(str);
		banner.setSub_name(str);
		banner.setBanner_title("搜索页面");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("eventName", "点击");
		map.put("searchkeyword", str);
		map.put("searchaction", "点击搜索");
		banner.setClick_track(JsonUtils.toJson(map));
		Bundle b = new Bundle();
		activity.setPageParams("搜索页面", "", b);
		activity.handleBannerClick(banner, b);
		activity.finish();
	}
}
