/*
 * Lists coupon items for one site and category, or the user's saved items when the
 * "isKdjMyCollections" argument is true. onCreate reads the arguments, onCreateView caches the
 * root view, and onActivityCreated wires the views once. It then either loads saved items from
 * CollectManager or requests a page through HttpHelper2, falling back to a dated cache when
 * offline. ListParser puts parsed rows into the message bundle, and onMessageReceived marks the
 * ones already saved before adding them. Star taps write CollectManager and the image cache. The
 * detail screen, opened with request code 1, returns the updated list to onActivityResult.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.KdjListAdapter;
import com.melredor.zhuanba.adapter.NoOpAnimationAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.KdjShowActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.db.CollectManager;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.CollectUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.melredor.zhuanba.view.ColumnHorizontalScrollView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便利店列表
 */

public class ShopListFragment extends BannerFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener{

    private static final int MSG_REFRESH = 1;
    /**
     * Message id given to HttpHelper2 and the fallback cache; ListParser and onMessageReceived
     * only act on this value.
     */
    private static final int MSG_LIST = 2;
    private String site;
    /**
     * Set to site + "CacheList" in network mode and left null in collection mode; each use is
     * guarded by StringUtils.isEmpty and gets category appended to form the real key.
     */
    private String cacheKey;


    /**
     * 进度条
     */
    private RelativeLayout progressLayout, noDataLayout;
    private HttpHelper2 httpHelper;

    /** 根视图 */
    protected View rootView;
    /** 下拉刷新 */
    private SuperSwipeRefreshLayout swipeRefresh;
    /** 列表 */
    private SwipeListView listView;
    private KdjListAdapter adapter;

    private ColumnHorizontalScrollView topScrollView;
    private LinearLayout topStickyLayout;


    private Bundle arguments;
    /** 当前activity */
    private BaseActivity activity;

    /** 没有数据视图 */
    private View noDataView;

    /** 回到顶部，剩余条数 */
    private ImageView goUpButton;
    private View countView;
    /**
     * True only on the onCreateView call that inflated rootView, so onActivityCreated initialises
     * views and plays the enter animation once per instance.
     */
    private boolean rootCreated;
    private TextView visibleCountText, totalCountText;
    private int lastFirstVisible = 0;
    /**
     * Start of the last bounce animation in milliseconds; -1 lets the first star tap play it.
     */
    private long lastAnimTime = -1;
    /**
     * Cleared when a detail screen is launched and set again in refreshCollectIcons, so rapid taps
     * cannot open two detail screens.
     */
    private boolean canOpenDetail = false;
    /**
     * Set when buildUrl returns null because no category parameter was given; it blocks
     * pull-refresh and makes setUserVisibleHint show local data instead.
     */
    private boolean needsLoad = false;

    /** 我的收藏 **/
    private ImageView collectImage;
    private CollectManager collectManager;
    private boolean isMyCollections = false;
    private String category = "";

    /**
     * Set by pull-refresh so the next successful list response replaces the adapter contents
     * instead of appending.
     */
    private boolean clearOnLoad = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.arguments = getArguments();
        this.activity = getBaseActivity();

        canOpenDetail = true;

        collectManager = new CollectManager();

        // Requires arguments to be set; in collection mode site stays null and category keeps its
        // empty default.
        isMyCollections = this.arguments.getBoolean("isKdjMyCollections", false);
        if(!isMyCollections){
            site = this.arguments.getString("site");
            category = this.arguments.getString("category");
            cacheKey = site + "CacheList";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.f_kdj_list, container, false);
            rootCreated = true;
        } else {
            rootCreated = false;
        }

        // A reused rootView may still belong to the old container, and Android rejects adding a
        // view that already has a parent.
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(rootCreated) {
            initViews(rootView);
            playCollectEnterAnimation();
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);

        Bundle data = msg.getData();
        boolean isOk = data.getBoolean("requset_ok");
        String code = data.getString("error_code");
        // Success needs the parser's "requset_ok" flag and an error_code of "0"; otherwise loading
        // indicators stop and error_msg is toasted.
        if (isOk && code.equals("0")){
            switch (msg.what) {
                case MSG_LIST:
                    // The pending clear runs before the rows are added, so a refresh shows only
                    // the new page.
                    resetAdapterIfNeeded();
                    showRows(data);
                    break;
            }

            hideLoading();
        } else {
            onLoadFailed();
            activity.showToast(data.getString("error_msg"));
        }
    }

    private void initViews(View view) {
        //进度条
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
        //没有数据提示
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        noDataView = view.findViewById(R.id.in_no_data);
        //收藏店铺
        collectImage = (ImageView) view.findViewById(R.id.iv_collect_image_animator);
        //列表
        swipeRefresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        listView = (SwipeListView) view.findViewById(R.id.listview);
        topScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.chs_top_sticky);
        topStickyLayout = (LinearLayout) view.findViewById(R.id.ll_top_sticky);
        // Kept invisible but still laid out, because its height is the top offset used by the
        // scroll-to-top buttons.
        topScrollView.setVisibility(View.INVISIBLE);

        initScrollButtons(view);

        initAdapter();
        initSwipeRefresh();
        SwipeRefreshManager.getInstance().attach(listView, activity);

        //3、通过AnimationAdapter装饰到嵌入到ListView上
        com.nhaarman.listviewanimations.appearance.AnimationAdapter animationAdapter = new NoOpAnimationAdapter(adapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        initListeners();

        // Collection mode reads only the local database, so pull-refresh is turned off.
        if(isMyCollections){
            swipeRefresh.setEnabled(false);
            loadLocalData();
        } else {
            if (activity.checkNetworkState()) {
                loadPage(false);
            } else if(StringUtils.isEmpty(cacheKey) || RequestHelper.loadFallbackCache(MSG_LIST, new ListParser(), activity, cacheKey + category, handler)){// 先判断缓存数据
            } else {
                hideLoading();
                activity.showToast(activity.getString(R.string.not_network));
            }
        }
    }

    private void initSwipeRefresh() {
        // White header background; header and footer must be initialised before they are shown on
        // a pull.
        swipeRefresh.setHeaderViewBackgroundColor(0xffffffff);
        swipeRefresh.setTargetScrollWithLayout(true);
        swipeRefresh.initHeader();
        swipeRefresh.setOnSwipeRefreshListener(this);
        swipeRefresh.initFooter();
    }

    @Override
    public void onRefresh() {
        // A refresh goes to the network only in network mode with a usable URL: after 2000 ms it
        // resets page to 1 and asks for the adapter to be cleared. Otherwise the spinner just
        // stops.
        if(!isMyCollections && !needsLoad){
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    clearOnLoad = true;
                    loadPage(false);
                }
            }, 2000);
        } else {
            hideLoading();
        }
    }

    private void initAdapter(){
        adapter = KdjListAdapter.create(activity, isMyCollections);
        adapter.setListener(new KdjListAdapter.OnCollectClickListener(){
            @Override
            public void onCollectClick(ImageView collect, int position){
                YouHuiListModle item = adapter.getData().get(position);
                // Toggles the flag between "0" and "1"; any value other than "0" counts as
                // collected, so that tap removes the item.
                if("0".equals(item.getCollect_flag())){
                    item.setCollect_flag("1");
                    // The item is stored under this fragment's site, and both images are saved so
                    // the saved item can still show them later.
                    collectManager.addCollect(activity, item, site);
                    collect.setImageResource(R.drawable.ic_star_checked);

                    ImageLoaderUtil.saveImage(item.getArticle_thumbnail());
                    ImageLoaderUtil.saveImage(item.getArticle_pic());

                    // 播放添加收藏动画
                    if(System.currentTimeMillis() - lastAnimTime > 3000){
                        playCollectBounceAnimation();
                        lastAnimTime = System.currentTimeMillis();
                    }
                } else {
                    item.setCollect_flag("0");
                    collectManager.removeCollect(activity, item.getArticle_id());
                    collect.setImageResource(R.drawable.ic_star_normal);
                    ImageLoaderUtil.deleteImage(item.getArticle_thumbnail());
                    ImageLoaderUtil.deleteImage(item.getArticle_pic());
                }
            }
        });
    }

    private String buildUrl() {
        // Returns null when the "url_params" map is missing or has no category; loadPage treats
        // that as needsLoad. Otherwise pagesize is fixed at 100 and pageindex comes from page.
        HashMap<String, String> params = (HashMap<String, String>) arguments.getSerializable("url_params");;
        if (params == null || StringUtils.isEmpty((String) params.get("category"))) {
            return null;
        }
        params.put("pagesize", "100");
        params.put("pageindex", String.valueOf(page));
        return ApiUrls.buildRequestUrl(activity, ApiUrls.kfcCouponListUrl, params);
    }

    /**
     * Each call builds a new helper. Every call shown passes false, so the cache key and today's
     * date tag are set but the cache is not used for the request.
     */
    private void loadPage(final boolean fromCache) {
        String url = buildUrl();
        if (url == null) {
            needsLoad = true;
        }else{
            needsLoad = false;
            httpHelper = new HttpHelper2(activity, url, handler, MSG_LIST);
            httpHelper.setListener(new ListParser());

            if (!StringUtils.isEmpty(cacheKey)){
                httpHelper.setCacheKey(cacheKey + category);
                httpHelper.setNeedCache(fromCache);
                httpHelper.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
            }

            httpHelper.start2();
        }
    }

    private void resetAdapterIfNeeded() {
        if (clearOnLoad) {
            clearOnLoad = false;
            adapter.clear();
        }
    }

    private void showRows(Bundle data) {
        //设置数据
        List<YouHuiListModle> list = (List<YouHuiListModle>) data.getSerializable("rows");
        markCollectedItems(list);
        if (list.size() > 0) {
            adapter.addItems(list);
            noDataView.setVisibility(View.GONE);
        } else {
            if (page > 1) {
                noDataView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                activity.showToast(activity.getString(R.string.E_MSG_04));
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
        listView.stopLoadMore();
    }

    private void loadCache() {
        ListParser parser = new ListParser();
        RequestHelper.loadFallbackCache(MSG_LIST, parser, activity, cacheKey + category, handler);
    }

    /**
     * Scroll direction comes from comparing the first visible position with the last one seen; the
     * buttons update only when that position changes.
     */
    private void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.listView.getChildCount() > 0) {
            boolean bScrollDown = false;
            View c = view.getChildAt(0);
            int[] location = new int[2];
            c.getLocationOnScreen(location);
            Log.d("onScroll", "firstVisibleItem= " + firstVisibleItem + "" + location[1]);
            if (firstVisibleItem != this.lastFirstVisible) {
                if (firstVisibleItem > this.lastFirstVisible) {
                    bScrollDown = true;
                    Log.e("--->", "");
                } else if (firstVisibleItem < this.lastFirstVisible) {
                    bScrollDown = false;
                    Log.e("--->", "");
                }
                this.lastFirstVisible = firstVisibleItem;

                // 滑动回到顶部
                updateScrollButtons(bScrollDown, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Scrolling up shows the go-to-top button and hides the counter; scrolling down does the
     * reverse and fills the counter.
     */
    private void updateScrollButtons(boolean bScrollDown, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        // 回到顶部
        if (!bScrollDown) {
            // 只加载一次
            if (!goUpButton.isShown()) {
                goUpButton.setVisibility(View.VISIBLE);
            }
            if (countView.isShown()) {
                countView.setVisibility(View.GONE);
            }
        } else {
            if(!countView.isShown()){
                countView.setVisibility(View.VISIBLE);
            }
            if(goUpButton.isShown()){
                goUpButton.setVisibility(View.GONE);
            }

            // 创建这种显示效果
            int dif1 = firstVisibleItem + visibleItemCount - this.listView.getHeaderViewsCount();
            int dif2 = totalItemCount - this.listView.getHeaderViewsCount() - this.listView.getFooterViewsCount();

            int dif = 0;
            if(dif1 > dif2){
                dif = dif2;
            } else {
                dif = dif1;
            }

            visibleCountText.setText(dif + "");
            totalCountText.setText(dif2 + "");
        }
    }

    private void initScrollButtons(View view){
        goUpButton = (ImageView) view.findViewById(R.id.iv_go_up);
        countView = view.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) view.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_count);

        goUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Scrolls to position 1 with topScrollView's height as the top offset: a 200 ms
                // smooth scroll on API 11 and later, an instant jump before that.
                if (goUpButton.isShown()) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        listView.smoothScrollToPositionFromTop(1, topScrollView.getHeight(), 200);
                    } else {
                        listView.setSelectionFromTop(1, topScrollView.getHeight());
                    }
                }
            }
        });

        countView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (goUpButton.isShown()) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        listView.smoothScrollToPositionFromTop(1, topScrollView.getHeight(), 200);
                    } else {
                        listView.setSelectionFromTop(1, topScrollView.getHeight());
                    }
                }
            }
        });
    }

    private void playCollectBounceAnimation(){
        // Bounce: slides the star down from one view-height above over 1 s, holds 1 s using a
        // 0-to-0 animator, then slides it back up over 1 s. Each step starts from the previous
        // one's onAnimationEnd, for 3 s in total, the same span as the tap throttle.
        final int vh = collectImage.getHeight();

        ObjectAnimator show = ObjectAnimator.ofFloat(collectImage, "translationY", -vh, 0).setDuration(1000);
        final ObjectAnimator delay = ObjectAnimator.ofFloat(collectImage, "translationY", 0, 0).setDuration(1000);
        final ObjectAnimator dismiss = ObjectAnimator.ofFloat(collectImage, "translationY", 0, -vh).setDuration(1000);

        show.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                delay.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        delay.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        show.start();
    }

    private void playCollectEnterAnimation() {
        // Moves the star up 88 dp over 500 ms, then makes it visible and fades it in from
        // transparent.
        final ObjectAnimator show = ObjectAnimator.ofFloat(collectImage, "translationY", 0, -CommonUtils.dpToPx(activity, 88));
        show.setDuration(500);

        show.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collectImage.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(collectImage, "alpha", 0, 1).start();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        show.start();
    }

    // 标记收藏的店铺
    private void markCollectedItems(List<YouHuiListModle> rows){
        // The database is opened before the query. Only rows matching a saved item for this site
        // are set to "1"; all other rows keep the flag they were parsed with.
        if (rows != null && rows.size() > 0) {
            collectManager.open(activity);
            LinkedList<YouHuiListModle> collections = collectManager.querySites(activity, new String[]{site});
            if(collections != null && collections.size() > 0){
                int size = rows.size();
                YouHuiListModle item;
                for(int i = 0; i < size; i++){
                    item = rows.get(i);
                    if(CollectUtils.isCollected(item, collections)){
                        rows.get(i).setCollect_flag("1");
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the detail launch in initListeners. The returned "list" is copied
        // into a new LinkedList that replaces the adapter data, and the visible stars are then
        // redrawn directly.
        if(Activity.RESULT_OK == resultCode){
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1:
                    // 更新数据列表
                    LinkedList<YouHuiListModle> list = new LinkedList<YouHuiListModle>((List<YouHuiListModle>) bundle.getSerializable("list"));
                    adapter.setData(list);

                    refreshCollectIcons();
                    break;
            }
        }
    }

    private void refreshCollectIcons(){
        try {
            // Child index i maps to data index fv + i minus the header count; for example fv=3
            // with one header makes child 0 data index 2. Any exception is caught, and
            // canOpenDetail is restored in both paths so taps work again.
            int fv = this.listView.getFirstVisiblePosition();
            int lv = this.listView.getLastVisiblePosition();
            int count = lv - fv + 1;

            View v;
            ImageView collect;
            YouHuiListModle item;
            for(int i = 0; i < count; i++){
                v = listView.getChildAt(i);
                if(v != null){
                    collect = (ImageView)v.findViewById(R.id.iv_kdj_collect);
                    if(collect != null){
                        item = adapter.getData().get(fv + i - this.listView.getHeaderViewsCount());
                        if("0".equals(item.getCollect_flag())){
                            collect.setImageResource(R.drawable.ic_star_normal);
                        } else {
                            collect.setImageResource(R.drawable.ic_star_checked);
                        }
                    }
                }
            }

            canOpenDetail = true;
        } catch (Exception e) {
            canOpenDetail = true;
        }
    }

    private void loadLocalData(){
        LinkedList<YouHuiListModle> list;
        if(isMyCollections){
            // The whole collection is used in collection mode; otherwise only this site's saved
            // items are used, replacing the adapter contents.
            list = collectManager.queryAll(activity);
        } else {
            list = collectManager.querySites(activity, new String[]{site});
        }
        if(list != null && list.size() > 0){
            adapter.getData().clear();
            adapter.addItems(list);
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        hideLoading();
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
        // Stops every loading indicator and also hides the no-data layout, which onLoadFailed
        // leaves alone.
        swipeRefresh.setRefreshing(false);

        progressLayout.setVisibility(View.GONE);
        listView.stopLoadMore();
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 设置事件监听
     */
    private void initListeners() {

        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.stopLoadMore();
            }
        });

        //listview的条目点击事件
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The whole data list, the raw clicked position, the mode and the site are
                    // passed on, and the result comes back through onActivityResult with code 1.
                    if(canOpenDetail) {
                        canOpenDetail = false;
                        Intent intent = new Intent(activity, KdjShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) adapter.getData());
                        bundle.putInt("position", position);
                        bundle.putBoolean("isKdjMyCollections", isMyCollections);
                        bundle.putString("site", site);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }

        //listview的拖动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Above position 2 both overlays are hidden; direction tracking only runs from
                // position 2 onward.
                if (firstVisibleItem >= 2) {
                    onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
                } else {
                    countView.setVisibility(View.GONE);
                    goUpButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void onLoadFailed() {
        //取消加载动画
        progressLayout.setVisibility(View.GONE);
        listView.stopLoadMore();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // On becoming visible with no usable category URL, the locally saved items for this
            // site are shown instead of a network list.
            if(needsLoad && !isMyCollections) {
                loadLocalData();
            }
        }
    }

    @Override
    public void onPullDistance(int top) {

    }

    @Override
    public void onPullEnable(boolean swipe) {

    }

    protected class ListParser extends ResponseParser {
        public ListParser() {
        }

        @Override
        public void parseResponse(JSONObject jsonObj, Bundle bundle, int when) {
            if (when == MSG_LIST) {
                try {
                    String rows = jsonObj.getString("rows");
                    if (rows != null) {
                        // The parsed YouHuiListModle list is put into the bundle as a serializable
                        // under "rows", which showRows reads back.
                        bundle.putSerializable("rows", JsonUtils.parseList(new JSONArray(rows), YouHuiListModle.class));
                        bundle.putBoolean("requset_ok", true);
                    } else {
                        bundle.putString("error_msg", "");
                    }
                } catch (Exception e) {
                    bundle.putString("error_msg", "");
                }
            }
        }
    }
}
