/*
 * Shows an alphabetical list of malls with a letter side bar and a banner of hot malls on top.
 * bindViews sets up the list, the header banner and the side bar, then requestMalls fetches the
 * store list. parseListPage turns the response into the mall list and banner entries, and
 * onListPageLoaded shows the banners and calls showMalls. showMalls gives each mall a sort letter,
 * sorts the list, builds the side bar's letters and installs the adapter and the handlers. The
 * click handler indexes into the same malls list the adapter receives after sorting, so row
 * positions match list indexes.
 */
package com.melredor.zhuanba.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.MallListAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.home.BaseHomeFragment;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.pinyinsort.CharacterParser;
import com.melredor.zhuanba.utils.pinyinsort.PinyinComparator;
import com.melredor.zhuanba.utils.pinyinsort.SideBar;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallListFragment extends BaseHomeFragment {
	private SuperSwipeRefreshLayout refreshLayout;
	private SwipeListView listView;
	private LinkedList<SearchMallModle> malls;
	private LinkedList<BannerModle> banners;
	private SideBar sideBar;
	private MallListAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator; // 根据拼音来排列ListView里面的数据类
	private List<String> alphaList;
	private TextView dialogText;
	private String cacheKey;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused when the fragment's view is recreated. It is detached
		// from any former parent before being returned, because a view may have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_malls, container, false);
			cacheKey = "MallAllCache";
			bindViews(rootView);
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null)
			p.removeView(rootView);
		return rootView;
	}

	@Override
	protected void bindViews(View parentView) {
		super.bindViews(parentView);
		refreshLayout = (SuperSwipeRefreshLayout) parentView
				.findViewById(R.id.swipe_container);
		listView = (SwipeListView) parentView.findViewById(R.id.listview);
		refreshLayout.setEnabled(false);
		SwipeRefreshManager.getInstance().attach(listView, activity);
		initHeadBanner();
		initSideBar(parentView);
		requestMalls();
	}

	private String buildMallListUrl() {
		String url;
		HashMap<String, String> urlParams = (HashMap<String, String>) pageArgs
				.getSerializable("url_params");
		if (urlParams == null) {
			urlParams = new HashMap<String, String>();
		}
		// Adds type=list to the parameter map from the page arguments, or to a new map when none
		// was passed.
		urlParams.put("type", "list");
		url = ApiUrls.buildRequestUrl(activity, ApiUrls.storeUrl, urlParams);
		return url;
	}

	private void requestMalls() {
		String url = buildMallListUrl();
		filterRequest = new HomeRequestTask(activity, url, handler, MSG_LIST);
		filterRequest.setListener(new HomeResponseParser());
		filterRequest.setCacheKey(cacheKey);
		// The cache tag is the current date in yyyy-MM-dd form, although caching is switched off
		// on the next line.
		filterRequest.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
		filterRequest.setNeedCache(false);
		filterRequest.start2();
		firstLoad = false;
	}

	private void initSideBar(View parentView) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) parentView.findViewById(R.id.sidrbar);
		// Stays hidden until the list scrolls past its first row.
		sideBar.setVisibility(View.GONE);
		dialogText = (TextView) parentView.findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		alphaList = new ArrayList<String>();
		// buildAlphaList later fills this same list object.
		sideBar.setAlphaList(alphaList);
	}

	private void showMalls() {
		assignSortLetters();
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no mall starts with that letter. With a header row each mall sits one row
				// lower.
				if (position != -1) {
					if (listView.getHeaderViewsCount() > 0) {
						listView.setSelection(position + 1);
					} else {
						listView.setSelection(position);
					}
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows come first, so the mall index is the position less their count.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0)
					return;
				SearchMallModle mem = malls.get(index);
				// An isKfc value of "1" opens the KFC store page; any other value opens a plain
				// mall page.
				if ("1".equals(mem.getIsKfc()))
					activity.openKfcStore(mem.getName(), mem.getEname(), mem.getSite(), null);
				else
					activity.openMall(mem.getName(), mem.getSite(), null);

			}

		});
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reaching the bottom only stops the load-more footer; no further page is fetched.
				listView.stopLoadMore();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The side bar appears once the first visible row index is 1 or more, that is,
				// once row 0 (the header, when one is present) has scrolled up.
				if (firstVisibleItem >= 1) {
					sideBar.setVisibility(View.VISIBLE);
				} else {
					sideBar.setVisibility(View.GONE);
				}
			}
		});

		// 根据a-z进行排序源数据
		Collections.sort(malls, pinyinComparator);
		// Built after sorting, so the letters appear in the order they first occur in the sorted
		// list.
		buildAlphaList();
		adapter = new MallListAdapter(activity);
		adapter.setMalls(malls);
		listView.setAdapter(adapter);
	}

	private void assignSortLetters() {
		for (SearchMallModle mem : malls) {
			// The English name is used when present, otherwise the pinyin of the Chinese name, and
			// only its first character counts. For example, an ename starting with 't' yields "T",
			// and one starting with '7' yields "#".
			String pinyin = mem.getEname();
			if (StringUtils.isEmpty(pinyin))
				pinyin = characterParser.toPinyin(mem.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				mem.setSortLetters(sortString.toUpperCase());
			} else {
				mem.setSortLetters("#");
			}
		}
	}

	private void buildAlphaList() {
		for (SearchMallModle member : malls) {
			// Each letter is added only once, at its first occurrence.
			if (!alphaList.contains(member.getSortLetters())) {
				alphaList.add(member.getSortLetters());
			}
		}
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		// Stops both the load-more footer and the refresh spinner whenever loading ends.
		listView.stopLoadMore();
		refreshLayout.setRefreshing(false);
	}

	@Override
	protected void onListPageLoaded(Bundle dataBundle) {
		showHeadBanners(banners);
		showMalls();
	}

	@Override
	protected void parseListPage(JSONObject jsonObject, Bundle dataBundle) {
		try {
			// getString throws when the key is missing, which lands in the catch and records the
			// parse error; the same holds for "hot_malls" below.
			String mallJson = jsonObject.getString("malls");
			if (mallJson != null) {
				malls = new LinkedList<SearchMallModle>();
				malls = (LinkedList<SearchMallModle>) JsonUtils.parseList(new JSONArray(mallJson), malls,
						SearchMallModle.class);
				dataBundle.putSerializable("malls", malls);
				dataBundle.putBoolean("requset_ok", true);
			} else {
				dataBundle.putString("error_msg", "数据解析异常");
			}
			String hotJson = jsonObject.getString("hot_malls");
			if (hotJson != null) {
				LinkedList<SearchMallModle> hotMalls = JsonUtils.parseList(
						new JSONArray(hotJson), SearchMallModle.class);
				// Banners are rebuilt only when at least one hot mall is returned; otherwise
				// banners keeps its earlier value.
				if (hotMalls.size() > 0)
					buildHotMallBanners(hotMalls);
				dataBundle.putBoolean("requset_ok", true);
			} else {
				dataBundle.putString("error_msg", "数据解析异常");
			}
		} catch (Exception e) {
			dataBundle.putString("error_msg", "数据解析异常");
		}
	}

	@Override
	protected void onLoadFailed() {
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void addHeaderView(View headerView) {
		// The header added here is what getHeaderViewsCount counts, and the letter and click
		// handlers subtract that count.
		needAddHeader = false;
		listView.addHeaderView(headerView);
	}

	private void buildHotMallBanners(LinkedList<SearchMallModle> topics) {
		banners = new LinkedList<BannerModle>();
		for (SearchMallModle m : topics) {
			// KFC entries become "kdj_store" banners carrying the English name; others become
			// "site" banners carrying the mall name.
			if ("1".equals(m.getIsKfc())) {
				banners.add(new BannerModle(m.getSite(), "", m.getName(), m
						.getImg_h(), m.getImg_w(), m.getImg(), "", "",
						"kdj_store", m.getSite(), m.getEname()));
			} else
				banners.add(new BannerModle(m.getSite(), "", m.getName(), m
						.getImg_h(), m.getImg_w(), m.getImg(), "", "", "site",
						m.getSite(), m.getName()));
		}
		bannerReady = true;
	}

	@Override
	protected void setRefreshEnabled(boolean value) {

	}

	@Override
	protected String getSearchUrlKey() {
		return null;
	}

	@Override
	protected void onDataReady() {

	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void reload() {
		super.reload();
		// Runs the same store request again after the base reload.
		requestMalls();
	}

	@Override
	protected void onRefreshDone() {

	}

	@Override
	protected void onItemSelected() {

	}
}
