/*
 * Builds a category screen whose horizontal tab row and paged content both come from one banner
 * request. Once the view exists, initData reads site and url_params from the arguments, wires the
 * views and starts the request. The parsed list arrives through the handler in onMessageReceived,
 * which builds one ShopListFragment page per banner and then lays out the tab row. The pager only
 * receives its fragments when MSG_PAGES is handled, after the row's layout decides whether the
 * tabs fit or need the more button. currentPage is shared by the pager listener, the tab adapter
 * and a background polling thread, and suppressPageSelect passes a tap's own selection on to the
 * next onPageSelected.
 */
package com.melredor.zhuanba.home;

import android.content.Context;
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
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.adapter.TabNavigationAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerBarFragment extends BannerFragment {
    private BaseActivity activity; //activity
    private String site; //类目
    private View rootView11; //View

    /**
     * Index of the page shown and of the tab to highlight. buildFragments may preset it from
     * selectedyouhuitype before the pager has pages, and restorePage applies it.
     */
    private int currentPage; //当前页
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView; //横向滚动View
    private TabNavigationAdapter bannerAdapter; //横向滚动View适配器
    private LinearLayout moreButton; //顶部按钮容器

    private ViewPager viewPager; //下部内容滚动View
    private Bundle arguments; //参数
    private FragmentPageAdapter pagerAdapter; //Page 适配器
    private PopupWindow popup; //pop
    private HttpHelper2 bannerTask; //请求任务

    private int screenWidth;  //屏幕宽度
    /**
     * Made INVISIBLE when tabs keep their natural widths, so its space stays reserved. Made GONE
     * when tabs split the screen width evenly or when there are no tabs.
     */
    private View spaceView; //隐藏View（中间的白色部分）
    private HashMap<String, String> urlParams;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>(); //Fragment
    /**
     * Set by a tab or popup tag tap, which highlights its own view; the next onPageSelected clears
     * it instead of highlighting.
     */
    private boolean suppressPageSelect = false; //由点击Tab触发的翻页，不再单独选中Tab

    /**
     * The what codes for the banner reply, the delayed tab selection and the pager refresh; all
     * three arrive through the same handler.
     */
    private static final int MSG_BANNERS = 1; // 消息类型：请求列表
    private static final int MSG_SELECT_TAB = 2; // 消息类型：选中Tab
    private static final int MSG_PAGES = 3; // 消息类型：Pager

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated and initialised only once and is reused when the fragment's view is
        // recreated, so data is requested only on first creation.
        if (rootView11 == null) {
            rootView11 = inflater.inflate(R.layout.a_bar, container, false);
            activity = this.getBaseActivity();
            screenWidth = CommonUtils.getScreenWidth(activity);
            initData();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView11.getParent();
        if (parent != null) {
            parent.removeView(rootView11);
        }
        return rootView11;
    }

    // 数据初始化
    private void initData() {
        arguments = this.getArguments();
        // Without arguments nothing is wired or requested, and the layout stays as inflated.
        if (arguments != null) {
            site = arguments.getString("site");
            urlParams = (HashMap<String, String>) arguments.getSerializable("url_params");
            initViews(rootView11);
            if (activity.checkNetworkState()) {
                // requestBanners only configures the task, so start2 must follow it; the views
                // from initViews must already exist before the reply arrives.
                requestBanners(urlParams);
                bannerTask.start2();
            } else {
	            activity.showToast(activity.getString(R.string.not_network));
            }
        }
    }

    // 恢复Page位置
    private void restorePage() {
        // For page 0 the selection is set on the adapter directly. Any other page is moved to in
        // the pager, and onPageSelected then updates the tab.
        if (currentPage == 0) {
            bannerAdapter.selectedIndex = currentPage;
        } else {
            viewPager.setCurrentItem(currentPage);
        }
    }

    // 填充Banner
    private void setBanners(List<BannerModle> banners) {
        // Fragments are built first because buildFragments may change currentPage, which
        // setupBannerRow reads for the initial selection.
        this.loadFragments(banners);
        this.layoutBanners(banners);
    }

    // 请求Banner数据
    public void requestBanners(HashMap<String, String> params) {
        String requestUrl = this.buildBannerUrl(params);
        // The reply is parsed by BannerCallback and delivered to the handler as MSG_BANNERS. The
        // cache key is the full request URL and the cache tag is today's date in yyyy-MM-dd form,
        // while setNeedCache(false) is passed.
        bannerTask = new HttpHelper2(activity, requestUrl, handler, MSG_BANNERS);
        bannerTask.setCacheKey(requestUrl);
        bannerTask.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
        bannerTask.setNeedCache(false);
        bannerTask.setListener(new BannerCallback());
    }

    // 构建Banner请求URL地址
    private String buildBannerUrl(HashMap<String, String> params) {

        // A null map is replaced by a fresh one. Otherwise site is written into the given map
        // itself, so urlParams from the arguments also gains a site entry.
        if(params == null){
            params = new LinkedHashMap<String, String>();
        }

        params.put("site", site);

        return ApiUrls.buildRequestUrl(activity, ApiUrls.kfcStoreCategoryListUrl, params);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);

        Bundle data = msg.getData();
        // Messages other than MSG_BANNERS always reach the switch. A banner reply reaches it only
        // when parsing set requset_ok and error_code is "0".
        if (msg.what != MSG_BANNERS || (data.getBoolean("requset_ok") && data.getString("error_code").equals("0"))) {
            switch (msg.what) {
            case MSG_BANNERS:
                LinkedList<BannerModle> hotActivities = (LinkedList<BannerModle>) data.getSerializable("hot_youhui");
                // A reply that parsed as empty JSON carries no list and is treated as zero
                // banners: the tab row hides and a single page with empty params is shown.
                if (hotActivities == null) {
                    hotActivities = new LinkedList<BannerModle>();
                }
                this.setBanners(hotActivities);

                break;
            case MSG_SELECT_TAB:
                View itemView = (View) msg.obj;
                if (itemView != null) {
                    itemView.setSelected(true);
                }

                break;
            case MSG_PAGES:
                // MSG_PAGES is sent only after the tab row is laid out, so the pages and the
                // restored page appear together with the final tabs.
                pagerAdapter.setFragments(fragments);
                this.restorePage();

                break;
            }
        } else {
            // 获取数据错误
            activity.showToast(data.getString("error_msg"));
            // On failure the banner list is read from the fallback cache for the same URL and
            // parsed by a fresh BannerCallback as MSG_BANNERS.
            RequestHelper.loadFallbackCache(MSG_BANNERS, new BannerCallback(),
                    activity, buildBannerUrl(urlParams), handler);
        }
    }

    protected class BannerCallback extends ResponseParser {

        public BannerCallback() {
        }

        @Override
        public void parseResponse(JSONObject jo, Bundle result, int what) {
            switch (what) {
            case MSG_BANNERS:
                try {
                    // An empty object counts as success with no list. A present hot_youhui is
                    // parsed as a JSON array of BannerModle items, and any exception marks the
                    // request as failed.
                    if (!StringUtils.isEmpty(jo.toString()) && !"{}".equals(jo.toString())) {
						if(jo.has("hot_youhui")){
							// 解析类目
							String co = jo.getString("hot_youhui");
							if (co != null) {
								LinkedList<BannerModle> hotYouhuis = JsonUtils.parseList(new JSONArray(co),
										BannerModle.class);
								result.putSerializable("hot_youhui", hotYouhuis);
								result.putBoolean("requset_ok", true);
							} else {
								result.putString("error_msg", "数据解析异常");
							}
						}
					} else {
                    	result.putBoolean("requset_ok", true);
                    }
                } catch (Exception e) {
                    result.putBoolean("requset_ok", false);
                    result.putString("error_msg", "数据解析异常");
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Chooses the tab layout from the banner count. None hides the row and the more button, one to
     * three split the screen width evenly, and four or more first use natural widths and decide
     * after layout.
     */
    private void layoutBanners(final List<BannerModle> banners) {
        final int count = banners.size();
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);

            return;
        }

        if (count < 4) {
            // 设置顶部栏
            int columnCount = count;
            this.setupBannerRow(banners, columnCount);
            handler.sendEmptyMessage(MSG_PAGES);

            moreButton.setVisibility(View.GONE);
        } else {
            this.setupBannerRow(banners, -1);

            // Runs once, after the row has been measured. If a tab exists after the last fully
            // visible one, the tabs overflow and the more button appears; otherwise all fit and
            // the row is rebuilt with equal columns. With 5 tabs all visible, the last fully
            // visible index is 4, so firstPosition is 5 and each column gets screenWidth / 5.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    try {
                        int firstPosition = (layoutManager.findLastCompletelyVisibleItemPosition() + 1);
                        if (firstPosition < banners.size()) {
                            moreButton.setVisibility(View.VISIBLE);
                        } else {
                            moreButton.setVisibility(View.GONE);
                            BannerBarFragment.this.setupBannerRow(banners, firstPosition);
                        }

                        handler.sendEmptyMessage(MSG_PAGES);
                    } catch (Exception e) {
                        // MSG_PAGES is sent on both paths, so the pages still load if the layout
                        // check throws.
                        handler.sendEmptyMessage(MSG_PAGES);
                        Log.e("barFragment", e.getMessage());
                    }

                }
            });
        }
    }

    /**
     * A columnCount of zero or less keeps natural tab widths and wires the more button. A positive
     * count gives each tab screenWidth / columnCount, for example 1080 / 3 = 360 pixels.
     */
    private void setupBannerRow(final List<BannerModle> banners, int columnCount) {
        bannerAdapter = null;
        if (columnCount <= 0) {
            spaceView.setVisibility(View.INVISIBLE);

            bannerAdapter = TabNavigationAdapter.newInstance(activity);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerBarFragment.this.showMorePopup(banners);
                    BannerBarFragment.this.showPopupAt(recyclerView);
                }
            });
        } else {
            spaceView.setVisibility(View.GONE);
            int columnWidth = (int) (screenWidth / columnCount);
            bannerAdapter = TabNavigationAdapter.newInstance(activity, columnWidth);
        }

        // Every call replaces the adapter, dropping the earlier item views. selectedIndex is
        // preset here only for page 0; other pages are selected through restorePage.
        recyclerView.removeAllViews();
        if (currentPage == 0) {
            bannerAdapter.selectedIndex = currentPage;
        }

        bannerAdapter.assignItems(banners);
        recyclerView.setAdapter(bannerAdapter);
        bannerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {

            @Override
            public void onItemClick(View itemView, int position, BannerModle data) {
                // The flag is set before setCurrentItem so that onPageSelected skips highlighting,
                // since this tap marks its own view.
                BannerBarFragment.this.suppressPageSelect = true;
                viewPager.setCurrentItem(position);
                itemView.setSelected(true);
            }

        });
    }

    // 展开
    protected boolean showMorePopup(final List<BannerModle> categories) {
        // 一个自定义的布局，作为显示的内容
        if (categories == null || categories.size() <= 0) {
            return false;
        }

        View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_bar_expand, null);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable together with outside touch and focus lets the popup be dismissed
        // by touching outside it or pressing back.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        contentView.findViewById(R.id.ll_dismiss_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }

        });

        TagListView tagsField = (TagListView) contentView.findViewById(R.id.tag_list_view);
        // The tag list marks the pager's current page, and each tag position maps to the same
        // pager position.
        tagsField.setCurrentLocation(viewPager.getCurrentItem());
        tagsField.setTags(categories);
        tagsField.setOnTagClickListener(new TagListView.OnTagClickListener() {

            @Override
            public void onTagClick(TextView tag, BaseModle data, int position) {
                // Switching pages needs network; without it the popup stays open and only a toast
                // appears.
                if (activity.checkNetworkState()) {
                    BannerBarFragment.this.suppressPageSelect = true;
                    viewPager.setCurrentItem(position);
                    BannerBarFragment.this.highlightCurrent();
                    popup.dismiss();
                } else {
	                activity.showToast(activity.getString(R.string.not_network));
                }

            }

        });

        return true;
    }

    // 展示
    protected void showPopupAt(View anchor) {
        // Must follow a successful showMorePopup, which creates popup. The popup's top-left corner
        // is placed on the anchor's top-left on screen, covering the tab row.
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, locations[0], locations[1]);
    }

    /**
     * Marks the tab view at currentPage; if that view has not been created yet, nothing happens.
     */
    private void highlightCurrent() {
        View itemView = bannerAdapter.itemViews.get(currentPage);
        if (itemView != null) {
            itemView.setSelected(true);
        }
    }

    private void initViews(View view) {
        spaceView = view.findViewById(R.id.v_space);
        view.findViewById(R.id.login_head).setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The tab row scrolls horizontally; layoutBanners and onPageSelected both read positions
        // from this manager.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        moreButton = (LinearLayout) view.findViewById(R.id.ll_bar_more);
        // Stays hidden until layoutBanners finds more tabs than fit.
        moreButton.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        initPager();
    }

    private void initPager() {
        pagerAdapter = new FragmentPageAdapter(this.getChildFragmentManager());
        // One offscreen page is kept on each side of the page being shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Past index 2, the selected tab is kept third from the left. Selecting page 5 puts
            // tab 3 at the left edge, so tabs 3, 4 and 5 lead the row. Pages 0 to 2 scroll the row
            // back to the start.
            if (position > 2) {
                layoutManager.scrollToPositionWithOffset(position - 2, 0);
            } else {
                layoutManager.scrollToPosition(0);
            }

            // The old tab is unmarked before currentPage moves, because both steps use the same
            // index.
            BannerBarFragment.this.unhighlightCurrent();
            currentPage = position;
            bannerAdapter.selectedIndex = currentPage;

            // After a swipe the tab must be highlighted here. If that tab's view is not created
            // yet, a background thread waits for it.
            if (!BannerBarFragment.this.suppressPageSelect) {
                View itemView = bannerAdapter.itemViews.get(currentPage);
                if (itemView != null) {
                    itemView.setSelected(true);
                } else {
                    new Thread(waitForViewRunnable).start();
                }
            } else {
                BannerBarFragment.this.suppressPageSelect = false;
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    };

    // 等待Tab视图创建（最多重试5次），再通知选中
    Runnable waitForViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a background thread. It waits 500 ms per try for at most 5 tries (about 2.5
            // s), re-reading currentPage each time. It then posts the view, possibly still null,
            // as MSG_SELECT_TAB so that setSelected runs on the handler's thread.
            int tries = 0;
            View itemView;
            do {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tries++;
                itemView = bannerAdapter.itemViews.get(currentPage);
            } while (itemView == null && tries < 5);

            Message msg = handler.obtainMessage();
            msg.what = MSG_SELECT_TAB;
            msg.obj = itemView;
            handler.sendMessage(msg);
        }
    };

    // 加载页面
    private void loadFragments(List<BannerModle> banners) {
        buildFragments(banners);
    }

    // 构建Fragment
    private void buildFragments(List<BannerModle> categories) {
        // The list is rebuilt from scratch on every banner reply. With no categories, one page
        // with empty params is added, and its category argument is null.
        fragments.clear();

        int count = categories.size();
        if (count == 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            fragments.add(createPageFragment(params));

            return;
        }

        // The page to open comes from the selectedyouhuitype argument, falling back to the same
        // key in url_params.
        String chosenYouhuiType = arguments.getString("selectedyouhuitype");
        if (StringUtils.isEmpty(chosenYouhuiType) && urlParams != null) {
            chosenYouhuiType = urlParams.get("selectedyouhuitype");
        }

        for (int i = 0; i < count; i++) {
            BannerModle category = categories.get(i);
            HashMap<String, String> params = JsonUtils.toMap(category.getBanner_params());
            // A banner whose banner_params youhuitype equals the wanted type becomes currentPage;
            // if several match, the last one wins.
            if (!StringUtils.isEmpty(chosenYouhuiType) && params != null) {
                String youhuiType = params.get("youhuitype");
                if (!StringUtils.isEmpty(youhuiType) && chosenYouhuiType.equals(youhuiType)) {
                    currentPage = i;
                }
            }

            // On top of the banner's own params, each page gets the parent's site and the banner's
            // sub_value as its category.
            params.put("site", site);
            params.put("category", category.getSub_value());

            Fragment pageFragment = createPageFragment(params);
            fragments.add(pageFragment);
        }
    }

    // 创建PageFragment,请求对象
    private Fragment createPageFragment(HashMap<String, String> params) {
        // The full params map goes in as url_params, while site and category are also set as
        // separate arguments.
        Bundle pageArgs = new Bundle();
        BannerFragment fragment = new ShopListFragment();
        pageArgs.putString("site", site);
        pageArgs.putString("category", params.get("category"));
        pageArgs.putSerializable("url_params", params);
        fragment.setArguments(pageArgs);

        return fragment;
    }

    /**
     * Called before currentPage changes, so it clears the previously selected tab.
     */
    private void unhighlightCurrent() {
        View itemView = bannerAdapter.itemViews.get(currentPage);
        if (itemView != null) {
            itemView.setSelected(false);
        }
    }
}
