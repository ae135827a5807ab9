/*
 * Shows one pager page per tab entry fetched from the bar list endpoint, with a horizontal tab
 * strip above the pager that scrolls and highlights to follow it. onCreate builds the views, then
 * loadData prepares the request, and its parsed rows arrive in onMessageHook. showBanners fills
 * the fragment list and lays out the tabs, and after the first layout pass MSG_REFRESH_TABS hands
 * the fragments to the pager and restores the stored selection. selectedIndex, suppressPageSelect
 * and the tab adapter's itemViews are shared by tab clicks, popup tag clicks, the page listener
 * and a background retry thread.
 */
package com.melredor.zhuanba.activity;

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
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.adapter.TabNavigationAdapter;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.discover.DiscoverFragment;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*选集所在的父类容器，加载数据，初始化指示器*/
public class BarActivity extends SwipeBackActivity {
    private ViewPager viewPager;
    private FragmentPageAdapter pagerAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TabNavigationAdapter tabAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set just before a tab or tag click moves the pager, so onPageSelected skips its own
     * highlighting once and then clears the flag.
     */
    private boolean suppressPageSelect = false;
    private PopupWindow popupWindow;
    private TextView titleView;
    private View spaceView;
    private int screenWidth;
    /**
     * Index of the current page and highlighted tab; fillFragments may set it from a matching
     * youhuitype before the tabs exist.
     */
    private int selectedIndex;
    private LinearLayout moreButton;
    /**
     * Pixel offset from the left edge used when scrolling the tab strip; computed on the first
     * page change while it is still zero or less.
     */
    private int scrollOffset;
    private static final int MSG_LOAD_ROWS = 0x01;
    private static final int MSG_SELECT_TAB = 0x02;
    private static final int MSG_REFRESH_TABS = 0x03;
    private Bundle extras;
    private BaseActivity context;
    private HttpHelper2 httpHelper;
    private HashMap<String, String> iniUrlParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bar);
        applyStatusBarLayoutViews(findViewById(R.id.login_head), findViewById(R.id.rl_head_content));
        context = this;
        screenWidth = com.melredor.zhuanba.utils.CommonUtils.getScreenWidth(context);
        extras = getIntent().getExtras();
        if (extras != null) {
            // Request parameters from the caller; when they are null, buildUrl falls back to the
            // "bar" extra.
            iniUrlParams = (HashMap<String, String>) extras.getSerializable("url_params");
            initViews();
            // loadData must run before start2, because it creates the httpHelper that start2 is
            // called on.
            if (checkNetworkState()) {
                loadData(iniUrlParams);
                httpHelper.start2();
            } else {
                showToast(context.getString(R.string.not_network));
            }
        }
    }

    // -------------------------------------------------------------------
    // 还原选择的tab
    private void restoreSelection() {
        // Page 0 is where the pager starts, so only the adapter's highlight index is set; any
        // other index goes through setCurrentItem so that onPageSelected scrolls and highlights
        // the tab.
        if (selectedIndex == 0) {
            tabAdapter.selectedIndex = selectedIndex;
        } else {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    // 初始化部分界面
    private void initTitleView() {
        titleView = (TextView) findViewById(R.id.tv_title_recent);
    }

    // 在各viewpager显示
    private void showBanners(final List<BannerModle> banners) {
        titleView.setText(extras.getString("skip_title"));
        // Fragments are built first because fillFragments also picks selectedIndex, which
        // setupTabs reads when it creates the adapter.
        prepareFragments(banners);
        layoutTabs(banners);
    }

    //通过传进来的参数  请求顶部的tab数据
    public void loadData(HashMap<String, String> params) {
        String url = buildUrl(params);
        // The parsed result comes back through messageHandler as a MSG_LOAD_ROWS message; the
        // cache is keyed by the full URL with version 300 but is turned off for this request.
        httpHelper = new HttpHelper2(context, url, messageHandler, MSG_LOAD_ROWS);
        httpHelper.setCacheKey(url);
        httpHelper.setCacheVersion(300);
        httpHelper.setNeedCache(false);
        httpHelper.setListener(new BarDataCallback());
    }

    private String buildUrl(HashMap<String, String> params) {
        // With no parameters, the request carries only the "bar" value from the launch extras.
        if (params == null) {
            params = new LinkedHashMap<>();
            params.put("bar", extras.getString("bar"));
        }
        return ApiUrls.buildRequestUrl(context, ApiUrls.barListUrl, params);
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        final Bundle b = msg.getData();
        // Only the row load is checked for failure: it must report requset_ok and an error code of
        // "0". Otherwise the error text is shown, the fallback cache for the same URL is tried,
        // and the method returns.
        if (msg.what == MSG_LOAD_ROWS) {
            if (!b.getBoolean("requset_ok") || !b.getString("error_code").equals("0")) {
                context.showToast(b.getString("error_msg"));
                RequestHelper.loadFallbackCache(MSG_LOAD_ROWS, new BarDataCallback(), this, buildUrl(iniUrlParams), messageHandler);
                return;
            }
        }
        switch (msg.what) {
            //选中tab
            case MSG_SELECT_TAB:
                // Posted by selectTabTask; the view is null when the tab was not created within
                // its retries.
                View view = (View) msg.obj;
                if (view != null) {
                    view.setSelected(true);
                }
                break;
            case MSG_LOAD_ROWS: {//请求到tab数据进行解析
                List<BannerModle> ban = (LinkedList<BannerModle>) b.getSerializable("rows");
                if (ban != null) {
                    showBanners(ban);
                }
            }
            break;
            //给ViewPager的adapter填充Fragments
            case MSG_REFRESH_TABS:
                // Sent after the tab strip's first layout, so the pager gets its fragments only
                // once the tabs have been measured.
                pagerAdapter.setFragments(fragments);
                restoreSelection();
                break;
        }
    }

    // -------------------------------------------------------------------
    // 布局tabs
    private void layoutTabs(final List<BannerModle> banners) {
        // The first pass uses the default tab width (count -1) so the strip can be measured.
        setupTabs(banners, -1);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the measurement runs only for this first
                // layout.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                try {
                    // The number of laid-out tab views is how many fit on screen. Fewer than the
                    // banner count means the tabs overflow, so the more button is shown; otherwise
                    // the tabs are rebuilt to share the screen width evenly, e.g. 4 tabs on a 1080
                    // px screen get 270 px each.
                    final int taiChildCount = recyclerView.getChildCount();
                    if (taiChildCount < banners.size()) {
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.GONE);
                        setupTabs(banners, taiChildCount);
                    }
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TABS);
                } catch (Exception e) {
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TABS);
                    Log.e("barFragment", e.getMessage());
                }
            }
        });
    }

    // 设置tabs
    private void setupTabs(final List<BannerModle> banners, int count) {
        tabAdapter = null;
        // A count of zero or less uses the wrap-width adapter and makes the more button open the
        // tag popup over the strip. A positive count removes the old tab views and gives each tab
        // screenWidth / count pixels.
        if (count <= 0) {
            spaceView.setVisibility(View.INVISIBLE);
            tabAdapter = TabNavigationAdapter.newInstance(context);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTagPopup(banners, tagClickListener);
                    showPopupAt(recyclerView);
                }
            });
        } else {
            spaceView.setVisibility(View.GONE);
            recyclerView.removeAllViews();
            tabAdapter = TabNavigationAdapter.newInstance(context, screenWidth / count);
        }
        // For a nonzero selectedIndex the highlight is left to onPageSelected, which
        // restoreSelection triggers.
        if (selectedIndex == 0) {
            tabAdapter.selectedIndex = selectedIndex;
        }
        tabAdapter.assignItems(banners);
        recyclerView.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
            @Override
            public void onItemClick(View view, int position, BannerModle item) {
                // The clicked view is highlighted here, so the flag stops onPageSelected from
                // highlighting it a second time.
                suppressPageSelect = true;
                viewPager.setCurrentItem(position);
                view.setSelected(true);
            }
        });
    }

    // -------------------------------------------------------------------

    // 初始化部分界面
    private void initViews() {
        initTitleView();
        spaceView = findViewById(R.id.v_space);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        moreButton = (LinearLayout) findViewById(R.id.ll_bar_more);
        setupPager();
    }

    // 设置ViewPager
    private void setupPager() {
        pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    // 创建Fragement
    private void prepareFragments(final List<BannerModle> banners) {
        fillFragments(banners);
    }

    // 填充Fragments
    private void fillFragments(List<BannerModle> banners) {
        fragments.clear();
        int itemCount = banners.size();
        // The tab to open first comes from the "selectedyouhuitype" extra, or from the request
        // parameters when that extra is empty.
        String selectedYouHuiType = extras.getString("selectedyouhuitype");
        if (StringUtils.isEmpty(selectedYouHuiType) && iniUrlParams != null) {
            selectedYouHuiType = iniUrlParams.get("selectedyouhuitype");
        }
        for (int i = 0; i < itemCount; i++) {
            BannerModle banner = banners.get(i);
            // Each banner's parameter string becomes the request parameters of its own page, so
            // fragment i always matches tab i.
            HashMap<String, String> params = JsonUtils.toMap(banner.getBanner_params());

            // 找到选中的tab
            if (!StringUtils.isEmpty(selectedYouHuiType) && params != null) {
                String itemYouHuiType = params.get("youhuitype");
                // When several banners match, the last one wins.
                if (!StringUtils.isEmpty(itemYouHuiType) && selectedYouHuiType.equals(itemYouHuiType)) {
                    selectedIndex = i;
                }
            }

            // 创建Fragment并添加到列表
            Fragment fragment = createFragment(params);
            fragments.add(fragment);
        }
    }

    private Fragment createFragment(HashMap<String, String> params) {
        // Every page is a DiscoverFragment that reads its request from the "url_params" argument.
        BannerFragment fragment = new DiscoverFragment();
        Bundle b = new Bundle();
        b.putSerializable("url_params", params);
        fragment.setArguments(b);
        return fragment;
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // 偏移量尚未计算时先计算
            if (scrollOffset <= 0) {
                computeScrollOffset();
            }
            // From the fourth tab on, the strip scrolls so that the tab two before the selected
            // one starts scrollOffset pixels from the left; selecting tab 5, for example, puts tab
            // 3 at that offset. Selecting any of the first three tabs scrolls the strip back to
            // its start.
            if (position > 2) {
                layoutManager.scrollToPositionWithOffset(position - 2, scrollOffset);
            } else {
                layoutManager.scrollToPosition(0);
            }
            // The old tab is cleared before selectedIndex changes, because both lookups go through
            // selectedIndex.
            deselectCurrentTab();
            selectedIndex = position;
            tabAdapter.selectedIndex = selectedIndex;
            if (!suppressPageSelect) {
                // itemViews holds only the tabs the adapter has bound, so a missing view is
                // retried from a background thread.
                View view = tabAdapter.itemViews.get(selectedIndex);
                if (view != null) {
                    view.setSelected(true);
                } else {
                    new Thread(selectTabTask).start();
                }
            } else {
                suppressPageSelect = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // 等待tab的View创建后再选中，最多重试5次
    Runnable selectTabTask = new Runnable() {
        @Override
        public void run() {
            View view = null;
            int loopTimes = 0;
            // Polls every 500 ms, up to five times (about 2.5 s), for the selected tab's view. It
            // then posts MSG_SELECT_TAB so the highlight is applied on the handler's thread; the
            // message is posted even when the view is still null.
            do {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loopTimes++;
                view = tabAdapter.itemViews.get(selectedIndex);
            } while (view == null && loopTimes < 5);
            Message m = messageHandler.obtainMessage();
            m.what = MSG_SELECT_TAB;
            m.obj = view;
            messageHandler.sendMessage(m);
        }
    };

    // 移到View的中间
    private void computeScrollOffset() {
        // Half the screen width minus 50 dp, e.g. 540 - 150 = 390 px on a 1080 px screen at
        // density 3.
        scrollOffset = ScreenUtils.getScreenWidth(this) / 2 - CommonUtils.dpToPx(this, 50.0F);
    }

    // 当前tab
    private void deselectCurrentTab() {
        View view = tabAdapter.itemViews.get(selectedIndex);
        if (view != null) {
            view.setSelected(false);
        }
    }

    private void selectCurrentTab() {
        View view = tabAdapter.itemViews.get(selectedIndex);
        if (view != null) {
            view.setSelected(true);
        }
    }

    TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {
        @Override
        public void onTagClick(TextView view, BaseModle item, int position) {
            // The tag position is used as the page index; without a network connection nothing
            // changes and the popup stays open.
            if (context.checkNetworkState()) {
                suppressPageSelect = true;
                viewPager.setCurrentItem(position);
                // The tab at selectedIndex is highlighted here, because the flag suppresses
                // onPageSelected's own highlighting.
                selectCurrentTab();
                popupWindow.dismiss();
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        }
    };

    protected boolean showTagPopup(List<BannerModle> tags, TagListView.OnTagClickListener listener) {
        // For a null or empty list, no popup is built and false is returned.
        if (tags != null && tags.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_bar_expand, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable, together with outside touch and focus, lets a touch outside
            // the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            View closePopupButton = view.findViewById(R.id.ll_dismiss_btn);
            closePopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            TagListView tagContainer = (TagListView) view.findViewById(R.id.tag_list_view);
            tagContainer.setCurrentLocation(viewPager.getCurrentItem());
            tagContainer.setTags(tags);
            tagContainer.setOnTagClickListener(listener);
            return true;
        }
        return false;
    }

    protected void showPopupAt(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The popup's top-left corner is placed at the anchor's screen position, so it opens over
        // the tab strip.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    protected class BarDataCallback extends ResponseParser {
        public BarDataCallback() {
        }

        @Override
        public void parseResponse(JSONObject json, Bundle b, int msg) {
            if (msg == MSG_LOAD_ROWS) {
                try {
                    // An empty object counts as success with no rows, so onMessageHook shows
                    // nothing. A "rows" string is parsed into BannerModle items and stored under
                    // "rows"; the cast assumes parseList returns a LinkedList, which onMessageHook
                    // casts back.
                    if (!StringUtils.isEmpty(json.toString()) && !"{}".equals(json.toString())) {
                        if (json.has("rows")) {
                            String rowsStr = json.getString("rows");
                            if (rowsStr != null) {
                                JSONArray jsonArray = new JSONArray(rowsStr);
                                List<BannerModle> models = JsonUtils.parseList(jsonArray, BannerModle.class);
                                b.putSerializable("rows", (LinkedList<BannerModle>) models);
                                b.putBoolean("requset_ok", true);
                            } else {
                                b.putString("error_msg", "数据解析异常");
                            }
                        }
                    } else {
                        b.putBoolean("requset_ok", true);
                    }
                } catch (Exception e) {
                    // Any parse error marks the request as failed, which sends onMessageHook to
                    // the fallback cache.
                    b.putBoolean("requset_ok", false);
                    b.putString("error_msg", "数据解析异常");
                }
            }

        }
    }
}
