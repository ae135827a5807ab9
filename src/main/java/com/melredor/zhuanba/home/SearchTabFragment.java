/*
 * Shows a search result screen: a horizontal tab strip above a ViewPager of child pages, with one
 * page per banner returned by the search endpoint. onCreateView inflates the layout once. When
 * arguments exist, it wires the views and starts an HttpHelper2 request, whose JSON
 * BannerResponseHandler turns into a bannerlist in the message bundle. onMessageReceived then
 * builds the child fragments and sizes the strip, and a follow-up MSG_REFRESH hands the fragments
 * to the pager and applies the preselected tab. selectedIndex, bannerAdapter.selectedPosition and
 * the selected state of tab views are kept in step by onPageSelected, tab clicks and popup tag
 * clicks.
 */
package com.melredor.zhuanba.home;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BannerAdapter2;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.discover.DiscoverFragment;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.view.TagListView;
import com.melredor.zhuanba.wedget.headerviewpager.HeaderScrollable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTabFragment extends BannerFragment implements HeaderScrollable.HeaderPagerListener {

    /**
     * Child pages in banner order. createFragments rebuilds the list, the pager receives it only
     * on MSG_REFRESH, and getScrollableView indexes it by selectedIndex.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public BannerAdapter2 bannerAdapter;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HttpHelper2 searchLoader;
    private LinearLayout barMoreLayout;

    private BaseActivity activity;
    private int screenWidth;
    private PopupWindow expandPopup;
    private FragmentPageAdapter pagerAdapter;
    /**
     * Cached at load time; buildSearchUrl and createFragments later read url_params, the
     * preselected type and page-tracking values from it.
     */
    private Bundle arguments;

    protected Fragment parentFragment;

    private View hotYouhuiView;
    /**
     * Inflated root kept across onCreateView calls, so the layout and the request are built only
     * once per fragment instance.
     */
    private View rootView14;

    private View spaceView;

    /**
     * Index of the current page and highlighted tab; createFragments may preset it from
     * selectedyouhuitype before the pager has any pages.
     */
    private int selectedIndex;

    /**
     * Message codes for the banner request result, the pager refresh after the strip is sized, and
     * the delayed tab highlight from the polling thread.
     */
    private static final int MSG_BANNERS_LOADED = 1;
    private static final int MSG_REFRESH = 3;
    private static final int MSG_SELECT_ITEM = 2;

    /**
     * Set just before a tab click or popup tag click calls setCurrentItem, because those paths
     * highlight the tab themselves; onPageSelected clears it instead of looking up the view.
     */
    private boolean suppressPageSelect = false;

    public SearchTabFragment() {
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Logs the chosen banner title; the position indexes the adapter's items, so pages and
            // tabs must stay one-to-one.
            activity.trackAnalytics(activity, "head_navigation", "头部导航", "item", bannerAdapter.getItems().get(position).getBanner_title());

            // Keeps the selected tab as the third visible item: position 5 scrolls item 3 to the
            // left edge, while positions 0 to 2 show the strip from its start.
            if(position > 2){
                layoutManager.scrollToPositionWithOffset(position-2,0);
            }else{
                layoutManager.scrollToPosition(0);
            }
            // Must run before selectedIndex changes, since it clears the highlight of the tab at
            // the old index.
            deselectCurrentBanner();
            SearchTabFragment.this.selectedIndex = position;
            bannerAdapter.selectedPosition = SearchTabFragment.this.selectedIndex;

            if (!suppressPageSelect) {

                View selectView = bannerAdapter.itemViews.get(SearchTabFragment.this.selectedIndex);
                if(selectView != null)
                {
                    selectView.setSelected(true);
                }else{
                    // The tab view may not be bound yet, for example right after the pager is
                    // filled, so a worker thread retries the lookup.
                    new Thread(selectViewRunnable).start();
                }
            } else {
                suppressPageSelect = false;
            }
        }
    };


    // 等待标签视图创建后再选中，最多尝试5次
    Runnable selectViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks every 500 ms and gives up after the fifth try, about 2.5 seconds. The view,
            // even if still null, is posted as MSG_SELECT_ITEM so the handler marks it selected
            // instead of this worker thread.
            int runTime = 0;
            while(true)
            {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runTime++;

                // Reads bannerAdapter and selectedIndex afresh each round, so a rebuilt adapter or
                // a newer selection is picked up.
                View selectView = bannerAdapter.itemViews.get(SearchTabFragment.this.selectedIndex);
                if(selectView != null || runTime >= 5)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SELECT_ITEM;
                    msg.obj = selectView;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls reuse the same view.
        if(rootView14 == null)
        {
            rootView14 = inflater.inflate(R.layout.f_search_bar, container, false);
            activity = getBaseActivity();
            screenWidth = CommonUtils.getScreenWidth(activity);
            loadInitialData();
        }

        // A cached root may still be attached to a container from an earlier view creation, so it
        // is detached before being returned again.
        final ViewGroup parent = (ViewGroup) rootView14.getParent();
        if (parent != null) {
            parent.removeView(rootView14);
        }
        return rootView14;
    }

    private void loadInitialData() {
        arguments = getArguments();
        // Without arguments nothing is wired, so the views stay unset and no request is made.
        if (arguments != null) {
            initViews(rootView14);
            if (activity.checkNetworkState()) {
                // Builds searchLoader. This must run before start2.
                loadSearchPage();
                searchLoader.start2();
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        }
    }

    private void applySelectedIndex() {
        // Page 0 is already the pager's current item, so only the adapter's highlight position is
        // set. Any other index goes through setCurrentItem, so onPageSelected scrolls and
        // highlights the strip.
        if (this.selectedIndex == 0) {
            bannerAdapter.selectedPosition = this.selectedIndex;
        } else {
            this.viewPager.setCurrentItem(this.selectedIndex);
        }
    }

    private void handleBanners(List<BannerModle> banner_list) {
        createFragments(banner_list);
        updateBannerBar(banner_list);
    }

    public void loadSearchPage() {
        String search_url = buildSearchUrl();

        // The helper is given the handler and MSG_BANNERS_LOADED, the same code that
        // BannerResponseHandler and onMessageReceived test for.
        searchLoader = new HttpHelper2(activity, search_url, handler, MSG_BANNERS_LOADED);
        searchLoader.setCacheKey(search_url);
        searchLoader.setCacheVersion(300);
        // The URL doubles as the cache key, though caching is switched off here.
        searchLoader.setNeedCache(false);
        searchLoader.setListener(new BannerResponseHandler());

    }

    private String buildSearchUrl() {
        // Starts from the caller's url_params, or an empty ordered map, then overwrites the search
        // type, a page size of 20 and the page index, so these three always come from this method.
        HashMap<String, String> map = (HashMap<String, String>) arguments.getSerializable("url_params");
        if (map == null) {
            map = new LinkedHashMap<String, String>();
        }
        map.put("searchType", "0");
        map.put("pagesize", "20");
        map.put("pageindex", String.valueOf(page));
        return ApiUrls.buildRequestUrl(activity, ApiUrls.searchResultUrl, map);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        Bundle b = msg.getData();
        // Only the banner result is checked. Unless the bundle carries requset_ok true and
        // error_code "0", the error message is toasted and nothing is built.
        if ((msg.what == MSG_BANNERS_LOADED)
                && !(b.getBoolean("requset_ok") && b.getString("error_code").equals("0"))) {
            activity.showToast(b.getString("error_msg"));
            return;
        }
        switch (msg.what) {
            case MSG_BANNERS_LOADED:
                // Fragments must exist before the strip is sized, since the sizing ends in the
                // MSG_REFRESH that hands them to the pager.
                handleBanners((LinkedList<BannerModle>) b.getSerializable("bannerlist"));
                break;
            case MSG_SELECT_ITEM: {
                View item = (View) msg.obj;
                if (item != null) {
                    item.setSelected(true);
                }
                break;
            }
            case MSG_REFRESH:
                // Runs after the strip is configured, so the pager and the tabs show the same
                // list.
                pagerAdapter.setFragments(fragments);
                applySelectedIndex();
                break;
        }
    }


    private void updateBannerBar(final List<BannerModle> banners) {

        int sizeB = banners.size();
        // With no banners, the strip and a no-start view in the activity are hidden and no
        // MSG_REFRESH is sent, so the pager keeps its current pages.
        if (sizeB == 0) {
            activity.findViewById(R.id.tv_no_start).setVisibility(View.GONE);
            hotYouhuiView.setVisibility(View.GONE);
            return;
        }
        hotYouhuiView.setVisibility(View.VISIBLE);
        // Up to three tabs split the screen evenly, e.g. 3 banners on a 1080 px screen get 360 px
        // each. A single banner hides the strip but still fills the pager.
        if (sizeB < 4) {
            if(1 == sizeB){
                hotYouhuiView.setVisibility(View.GONE);
            }
            setupBannerAdapter(banners, sizeB);
            handler.sendEmptyMessage(MSG_REFRESH);
            barMoreLayout.setVisibility(View.GONE);
        } else {
            // Four or more banners start with wrap-content tabs, because the fit test needs a
            // finished layout.
            setupBannerAdapter(banners, -1);
            // 布局完成后判断标签是否能完全显示，不能时显示“更多”按钮
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed first so the check runs once, even though setupBannerAdapter below
                    // causes another layout.
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    try {
                        int lastPosition = SearchTabFragment.this.layoutManager.findLastCompletelyVisibleItemPosition();
                        // Example with 5 banners: if item 4 is the last fully visible,
                        // showMoreIndex is 5, all tabs fit, and the adapter is rebuilt with span 5
                        // (216 px each on 1080 px). If item 3 is last, 4 < 5 and the more button
                        // appears. A result of -1 gives 0 and also shows it.
                        int showMoreIndex = lastPosition + 1;
                        if (showMoreIndex < banners.size()) {
                            barMoreLayout.setVisibility(View.VISIBLE);

                        } else {
                            barMoreLayout.setVisibility(View.GONE);
                            setupBannerAdapter(banners, showMoreIndex);
                        }
                        // Sent on both branches and on failure, so the pager always gets its
                        // fragments after the fit check.
                        handler.sendEmptyMessage(MSG_REFRESH);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(MSG_REFRESH);
                        Log.e("barFragment", e.getMessage());

                    }
                }
            });
        }
    }

    private void setupBannerAdapter(final List<BannerModle> banners, int span) {
        bannerAdapter = null;
        // A span of zero or less means wrap-content tabs plus the more button, with the space view
        // kept invisible so it still takes room. A positive span gives every tab screenWidth /
        // span pixels.
        if (span <= 0) {
            spaceView.setVisibility(View.INVISIBLE);
            bannerAdapter = BannerAdapter2.create(activity);
            barMoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showExpandPopup(banners);
                    showPopupAt(recyclerView);
                }
            });

        } else {
            spaceView.setVisibility(View.GONE);
            bannerAdapter = BannerAdapter2.createWithWidth(activity, screenWidth / span);
        }
        // Clears the views of the previous adapter before the new one is attached.
        recyclerView.removeAllViews();

        // applySelectedIndex never calls setCurrentItem for index 0, so that tab's highlight
        // position is set here.
        if (selectedIndex == 0) {
            bannerAdapter.selectedPosition = selectedIndex;
        }
        bannerAdapter.assignItems(banners);
        recyclerView.setAdapter(bannerAdapter);

        bannerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {

            @Override
            public void onItemClick(View v, int pos, BannerModle modle) {
                // The clicked view is selected directly, so onPageSelected is told to skip its own
                // lookup.
                suppressPageSelect = true;
                viewPager.setCurrentItem(pos);
                v.setSelected(true);
            }
        });

    }

    protected boolean showExpandPopup(List<BannerModle> banners) {
        // Returns false and creates no popup for a null or empty list; showPopupAt relies on
        // expandPopup having been created here.
        if (banners != null && banners.size() > 0) {
            LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            final View view = mLayoutInflater.inflate(R.layout.item_bar_expand, null);
            expandPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, together with outside touch and focus, lets taps outside the
            // popup close it.
            expandPopup.setBackgroundDrawable(new BitmapDrawable());
            expandPopup.setOutsideTouchable(true);
            expandPopup.setFocusable(true);
            final View btnDismiss = view.findViewById(R.id.ll_dismiss_btn);
            btnDismiss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (expandPopup != null) {
                        expandPopup.dismiss();
                    }
                }
            });
            final TagListView carListView = (TagListView) view.findViewById(R.id.tag_list_view);
            carListView.setCurrentLocation(viewPager.getCurrentItem());  // 指示当前标签的位置
            carListView.setTags(banners);
            carListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TextView textView, BaseModle baseModle, int position){
                    // Without a network the page does not change. Otherwise the pager moves,
                    // onPageSelected updates selectedIndex, and the tab at that index is
                    // highlighted before the popup closes.
                    if(activity.checkNetworkState()) {
                        suppressPageSelect = true;
                        viewPager.setCurrentItem(position);
                        selectCurrentBanner();
                        expandPopup.dismiss();
                    }else{
                        activity.showToast(activity.getString(R.string.not_network));
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    protected void showPopupAt(View anchor) {
        int[] array = new int[2];
        // Places the popup's top-left corner at the strip's on-screen position, so it opens over
        // the strip.
        anchor.getLocationOnScreen(array);
        expandPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, array[0], array[1]);
    }

    private void selectCurrentBanner() {
        View item = bannerAdapter.itemViews.get(selectedIndex);
        if (item != null) {
            item.setSelected(true);
        }

    }

    public void selectBanner(int idx) {
        // Index 0 and out-of-range indexes are ignored; the old tab is cleared before
        // selectedIndex changes.
        if (idx > 0 && idx < fragments.size()) {
            deselectCurrentBanner();
            this.selectedIndex = idx;
            selectCurrentBanner();
            viewPager.setCurrentItem(this.selectedIndex);
        }
    }

    private void initViews( View view) {
        hotYouhuiView = view.findViewById(R.id.include_hot_youhui_recyclerview);

        spaceView = view.findViewById(R.id.v_space);
        View divider = view.findViewById(R.id.v_bottom_divider_line);
        divider.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The same horizontal manager serves the scroll in onPageSelected and the fit test in
        // updateBannerBar.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        barMoreLayout = (LinearLayout) view.findViewById(R.id.ll_bar_more);
        barMoreLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        setupViewPager();
    }

    private void setupViewPager() {
        pagerAdapter = new FragmentPageAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 根据广告栏数据加载广告页面
     *
     * @param tags
     */
    private void createFragments(List<BannerModle> tags) {

        // Rebuilds the list from scratch. An empty banner list still yields one page with empty
        // parameters, which createPageFragment turns into a search result page.
        fragments.clear();
        int sizeB = tags.size();
        if (sizeB == 0)  // 没有广告时以空fragment显示
        {
            HashMap<String, String> params = new HashMap<String, String>();
            fragments.add(createPageFragment(params, null, 0, null));
            return;
        }
        // Height passed to each page: status bar plus top title bar, plus the navigation strip
        // only when there are several banners, matching updateBannerBar hiding the strip for a
        // single banner.
        int bannerNavHeight = 0;
        if (1 == sizeB){
            bannerNavHeight = ScreenUtils.getStatusBarHeight(activity)
                    + activity.getResources().getDimensionPixelSize(
                    R.dimen.title_bar_home_height_top);

        }else{
            bannerNavHeight = ScreenUtils.getStatusBarHeight(activity)
                    + activity.getResources().getDimensionPixelSize(
                    R.dimen.title_bar_home_height_top)
                    + activity.getResources().getDimensionPixelSize(
                    R.dimen.title_bar_navigation_height);
        }
        HashMap<String, String> params;
        // The preselected type comes from the arguments first and falls back to url_params.
        String selectedKey = arguments.getString("selectedyouhuitype");
        HashMap<String, String> map = (HashMap<String, String>) arguments
                .getSerializable("url_params");
        if (StringUtils.isEmpty(selectedKey) && map != null) {
            selectedKey = map.get("selectedyouhuitype");
        }
        for (int i = 0; i < sizeB; i++) {

            String banner_params = tags.get(i).getBanner_params();
            // Each banner's JSON parameters become that page's request parameters.
            HashMap<String, String> mm = JsonUtils.toMap(banner_params);
            params = mm;

            Bundle extras = new Bundle();
            extras.putInt("bar_navigation_height", bannerNavHeight);
            extras.putString("skip_page_name",
                    arguments.getString("skip_page_name", ""));
            extras.putString("子类", tags.get(i).getBanner_title());
            extras.putSerializable("search_key",
                    arguments.getSerializable("search_key"));
            activity.fillPageParams(arguments.getString("页面"),
                    arguments.getString("currentpage"),
                    arguments.getString("prepage"), extras);

            // The loop does not stop on a match, so with duplicates the last matching banner wins.
            // With no match, selectedIndex keeps its previous value.
            if (!StringUtils.isEmpty(selectedKey) && params != null) {
                // 选中类型对应的标签
                String tabKey = params.get("youhuitype");
                if (!StringUtils.isEmpty(tabKey) && selectedKey.equals(tabKey)) {
                    this.selectedIndex = i;
                }
            }

            Fragment fragment = createPageFragment(params, extras, sizeB, tags.get(i));
            fragments.add(fragment);
        }
    }

    /**
     * 创建子fragment
     *
     * @param params  fragment中network请求参数
     * @param extras  bundle参数，控制fragment加载方式等
     * @param sizeB   标签数量，多于一个时不显示悬浮标签栏
     * @param banners 对应的标签，可为空
     */
    private Fragment createPageFragment(HashMap<String, String> params, Bundle extras, int sizeB, BannerModle banners) {
        Bundle data;
        if (extras == null) {
            data = new Bundle();
        } else {
            // The caller's bundle is filled in place rather than copied.
            data = extras;
        }
        BannerFragment fragment;
        // Only searchtype "2" picks the discover page; an empty map falls through to the search
        // result page.
        boolean is_taoka_search = (params.containsKey("searchtype") && "2".equals(params.get("searchtype")));
        // searchtype为2时为淘客搜索页面，否则为搜索结果页
        if (is_taoka_search) {
            fragment = new DiscoverFragment();
            data.putBoolean("is_taoka_search", true);
            data.putBoolean("is_taoka_search_page", true);
            data.putBoolean("is_recycler_bar", true);
            // cellType defaults to taokaGride when absent. The added taoketype and identifier
            // entries go into the same map that is stored below as url_params.
            String taoka_search_type = params.containsKey("cellType") ? params.get("cellType") : "taokaGride";
            data.putBoolean("is_show_suspend_navigation", false);
            data.putString("cellType", taoka_search_type);
            params.put("taoketype", "keyword");
            params.put("identifier", "taokesearchresultpage");

        } else // 搜索结果页
        {
            fragment = new SearchResultFragment2();
            data.putBoolean("is_recycler_bar", true);
            if (banners != null)
                data.putString("barno", banners.getArticle_id());
            // A single banner leaves the suspend navigation flag unset, while two or more banners
            // set it to false.
            if(sizeB > 1)
            {
                data.putBoolean("is_show_suspend_navigation", false);    // 多个标签时不显示悬浮标签栏
            }
        }
        data.putSerializable("url_params", params);
        fragment.setArguments(data);
        return fragment;
    }

    private void deselectCurrentBanner() {
        // Uses the current selectedIndex, so callers clear the highlight before changing it.
        View item = bannerAdapter.itemViews.get(selectedIndex);
        if (item != null) {
            item.setSelected(false);
        }
    }

    @Override
    public void backToTop() {
        // Forwards the request to every child that is a BannerFragment, not only the visible one.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BannerFragment) {
                    ((BannerFragment) fragment).backToTop();
                }
            }
        }
    }

    @Override
    public View getScrollableView() {
        // Gives the header scroll logic the current page's scrollable view. Returns null when the
        // index is out of range or the page is of another type.
        if (this.selectedIndex < fragments.size()) {
            Fragment currentFragment = fragments.get(this.selectedIndex);
            if (currentFragment instanceof DiscoverFragment) {
                return ((DiscoverFragment) currentFragment).getScrollableView();
            } else if (currentFragment instanceof SearchResultFragment2) {
                return ((SearchResultFragment2) currentFragment)
                        .getScrollableView();
            }
        }
        return null;
    }

    /**
     * Fills the result bundle with bannerlist, requset_ok and error_msg, the keys that
     * onMessageReceived reads.
     */
    protected class BannerResponseHandler extends ResponseParser {
        @Override
        public void parseResponse(JSONObject response, Bundle b, int resId) {
            if (resId == MSG_BANNERS_LOADED) {
                try {
                    // An empty object counts as success with an empty bannerlist.
                    if (StringUtils.isEmpty(response.toString()) || "{}".equals(response.toString())) {
                        b.putSerializable("bannerlist", new LinkedList<BannerModle>());
                        b.putBoolean("requset_ok", true);
                        return;
                    }

                    // A response without bannerlist sets neither key, so onMessageReceived treats
                    // it as a failure because requset_ok reads as false.
                    if (response.has("bannerlist")) {
                        String bannerStr = response.getString("bannerlist");
                        if (bannerStr != null) {
                            LinkedList<BannerModle> modles = JsonUtils.parseList(new JSONArray(bannerStr), BannerModle.class);
                            b.putSerializable("bannerlist", modles);
                            b.putBoolean("requset_ok", true);
                        } else {
                            b.putString("error_msg", "数据解析异常");
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is reported as a failed request with a fixed error
                    // message.
                    b.putBoolean("requset_ok", false);
                    b.putString("error_msg", "数据解析异常");
                }
            }
        }
    }
}
