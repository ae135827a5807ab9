/*
 * Builds a scrollable home screen: an optional title head, a search head with message and banner
 * shortcuts, a pull-to-refresh container, and a header pager whose tab strip and view pager hold
 * one YouHuiListFragment per distinct banner title. Content arrives through the BannerHomeFragment
 * callbacks. onExtraList rebuilds the tabs and pages, onExtraBundle fills the left and right
 * search-head slots, and onExtraResponse plus handleRequestResult carry the message-type result,
 * matched by MSG_MSG_TYPES, to the message badge. The arguments Bundle read in onCreateView is
 * kept as arguments2 and is shared by the title head, the page fragments and the analytics page
 * names. On the home screen the header pager's scroll position decides whether pull-to-refresh is
 * enabled and sets the search head's background and opacity.
 */
package com.melredor.zhuanba.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.home.BannerHomeFragment;
import com.melredor.zhuanba.home.YouHuiListFragment;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerPopupWindow;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MenuItemView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.view.TagListView;
import com.melredor.zhuanba.view.VpViewPager;
import com.melredor.zhuanba.wedget.headerviewpager.HeaderViewPager;
import com.melredor.zhuanba.wedget.headerviewpager.tab.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnSwipeRefreshListener so that the SuperSwipeRefreshLayout found in initHeaderPager
 * calls onRefresh when the user pulls.
 */
public class HomeFragment extends BannerHomeFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener {
	/**
	 * Rebuilt by createExpandPopup on every tap of the more icon; the dismiss button and tag
	 * clicks close whichever instance is current.
	 */
	protected PopupWindow bannerPopup;
	/**
	 * Created only when isHome, in initSearchHead; requestMsgTypes checks it for null, so non-home
	 * instances never send the request.
	 */
	private HttpHelper2 msgTypeRequest;
    /**
     * This code ties the request built in createMsgTypeRequest to the branches in onExtraResponse and
     * handleRequestResult. All three must use the same value, or the message-type result is lost.
     */
    private static final int MSG_MSG_TYPES = 0x15;

    private View searchHeadLayout, headerLayout,headLayout;
    private TextView searchText;
    private View searchContent;			//title content
	/**
	 * msgMenuItem carries the unread badge set by updateMsgFlag; leftMenuItem starts with a
	 * default task entry and may be rebound by onExtraBundle.
	 */
	private MenuItemView msgMenuItem, leftMenuItem;
    private RelativeLayout quanSearchLayout;
    private ImageNetView rightImage,headMiddleImage,headAdImage;
    private TextView headMiddleText;
    private ImageView headRightIcon,headLeftIcon,headBgIcon,headCarIcon;

	private ImageView moreIcon;
	private VpViewPager viewPager;
	private HomePagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private HeaderViewPager headerPager;
    private SuperSwipeRefreshLayout refreshLayout;

	/**
	 * When true, the next updateSearchAlpha call slides the search head down from one head-height
	 * above its place and then clears the flag, so the slide runs once.
	 */
	private boolean needsSlideIn = false;

	private static final int TAB_TYPE_CODE = 1;
    /**
     * Same Bundle as getArguments(). onExtraList writes isShowError, identifier, isRefresh and
     * isCanShowNoData into it, so later readers and page fragments see those values.
     */
    private Bundle arguments2;
    private boolean isHomeTitle = false;
    private boolean isTaoKaMain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        arguments2 = getArguments();
        // The root view is inflated once and reused; isHomeTitle, isTaoKaMain and all view setup
        // are read only on that first pass, so arguments changed later are ignored.
        if (cachedRootView == null) {
            cachedRootView = inflater.inflate(R.layout.f_main_new, container, false);
            if(arguments2 != null){
                isHomeTitle = arguments2.getBoolean("isHomeTitle",false);
                isTaoKaMain = arguments2.getBoolean("isTaoKaMain",false);
            }
            initPageViews(cachedRootView);
        }
        // A cached view may still be attached to the container of an earlier onCreateView, and
        // Android refuses to add a view that already has a parent, so it is detached before being
        // returned.
        if (cachedRootView.getParent() != null) {
            ((ViewGroup) cachedRootView.getParent()).removeView(cachedRootView);
        }
        return cachedRootView;
    }

    /**
     * initTitleHead must run before showHeadMiddle, because it assigns headMiddleText and
     * headMiddleImage. initStateViews makes the loading view visible until hideLoading in
     * onExtraList.
     */
    protected void initPageViews(View v){
        // The title head is set up only when the arguments carry isHomeTitle and a SearchTagModle
        // under modle; otherwise headMiddleText and the other head fields stay null.
        if(isHomeTitle){
            // 热门搜索
            SearchTagModle hotCate = (SearchTagModle) arguments2.getSerializable("modle");
            if(hotCate != null){
                initTitleHead(v);
                showHeadMiddle(hotCate);
            }
        }
        initStateViews(v);
        initSearchHead(v);
        initHeaderPager(v);
    }

    /**
     * 加载中及无数据视图
     */
    private void initStateViews(View v) {
        int resId = R.id.in_progress;
        loadingView = v.findViewById(resId);
        // The loading view is visible from the start and stays so until onExtraList calls
        // hideLoading; noDataView is only looked up here.
        loadingView.setVisibility(View.VISIBLE);

        resId = R.id.in_no_data;
        noDataView = v.findViewById(resId);
    }

    /**
     * 头部标题
     * @param modle 显示内容
     */
    private void showHeadMiddle(SearchTagModle modle) {

        if(modle == null)return;

        // The text is set first so it is ready whenever a branch below falls back to showing it.
        headMiddleText.setText(modle.getTitle());
        String id=modle.getTag_id(),url=modle.getUrl();
        // Obviously "1" forces the text title. Otherwise a non-empty url is tried first, and the
        // tag id gets a turn only when the url is empty or loading it throws.
        if("1".equals(modle.getObviously())){
            headMiddleText.setVisibility(View.VISIBLE);
            if(headMiddleImage.isShown())headMiddleImage.setVisibility(View.GONE);
        } else {
            if(!StringUtils.isEmpty(url)){
                try {
                    if(!headMiddleImage.isShown())headMiddleImage.setVisibility(View.VISIBLE);
                    headMiddleText.setVisibility(View.GONE);
                    // On a failed load the listener swaps back to the text title; returning false
                    // leaves Glide's own failure handling in place.
                    headMiddleImage.loadImage(url, new RequestListener(){

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            headMiddleText.setVisibility(View.VISIBLE);
                            headMiddleImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                    // Returning here skips the tag-id branch, so once an image load starts a url
                    // always wins over an id.
                    return;
                } catch (Exception e){
                    headMiddleText.setVisibility(View.VISIBLE);
                    headMiddleImage.setVisibility(View.GONE);
                }
            } else {
                headMiddleText.setVisibility(View.VISIBLE);
                headMiddleImage.setVisibility(View.GONE);
            }
            // The tag id is parsed as a drawable resource id: "0", a negative number or
            // non-numeric text leaves the text title showing, while a positive value replaces it
            // with that resource.
            if(!StringUtils.isEmpty(id)){
                try {
                    int res = Integer.parseInt(id);
                    if(res > 0){
                        headMiddleText.setVisibility(View.GONE);
                        headMiddleImage.setVisibility(View.VISIBLE);
                        headMiddleImage.setImageResource(res);
                    }
                } catch (Exception ignored){}
            }
        }
    }

    /**
     * 设置头部分类
     */
    private void initTitleHead(View v) {
        headLayout = v.findViewById(R.id.include_main_head);
        headLayout.setBackgroundColor(activity.getResources().getColor(R.color.zhuanke_title_bg_color));
        headLayout.setVisibility(View.VISIBLE);

        headRightIcon = (ImageView) v.findViewById(R.id.iv_head_right);
        headRightIcon.setImageResource(R.mipmap.zhuanke_search);
        headCarIcon  = (ImageView) v.findViewById(R.id.iv_head_my_car);
        headLeftIcon = (ImageView) v.findViewById(R.id.iv_head_left);
        headBgIcon = (ImageView) v.findViewById(R.id.iv_head_bg);
        headMiddleText = (TextView) v.findViewById(R.id.tv_head_middle);
        headMiddleImage = (ImageNetView) v.findViewById(R.id.inv_head_middle);
        headAdImage = (ImageNetView) v.findViewById(R.id.inv_head_ad);

        v.findViewById(R.id.v_divider).setVisibility(View.GONE);
        // On API 21 and above the head is padded by the status bar height and grown by the same
        // amount, so its content keeps the full title_bar_home_height_top height under the status
        // bar; below 21 top is 0 and neither changes.
        int top = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ScreenUtils.getStatusBarHeight(activity):0;
        int height = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + top;
        headLayout.setPadding(0, top, 0, 0);
        ViewGroup.LayoutParams l = headLayout.getLayoutParams();
        l.height = height;
        headLayout.setLayoutParams(l);
        setupTitleHeadIcons();
    }

    /**
     * 头部图标及点击事件
     */
    private void setupTitleHeadIcons() {
        // Defaults first: only the search icon is visible, and it opens the search page.
        headBgIcon.setVisibility(View.INVISIBLE);
        headLeftIcon.setVisibility(View.GONE);
        headRightIcon.setVisibility(View.VISIBLE);
        headCarIcon.setVisibility(View.GONE);
        headRightIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openSearchPage();
                    }
                }
        );
        // Only for isTaoKaMain does the left icon become a back button, which finishes the host
        // activity.
        if(isTaoKaMain){
            headLeftIcon.setVisibility(View.VISIBLE);
            headLeftIcon.setImageResource(R.drawable.webview_back);
            headLeftIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    }
            );
        }
    }

    /**
     * 初始化下拉刷新与可滑动的头部布局
     */
	private void initHeaderPager(View v) {
        // 头部列表布局
        refreshLayout = (SuperSwipeRefreshLayout) v.findViewById(R.id.f_main_new_swipe_container);
        refreshLayout.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(refreshLayout);
        headerPager = (HeaderViewPager) v.findViewById(R.id.f_main_new_scrollableLayout);
		// The header pager stays hidden until onExtraList has built the tabs and pages.
		headerPager.setVisibility(View.GONE);
		tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		viewPager = (VpViewPager) v.findViewById(R.id.newViewPager);		//动态商品显示的ViewPager
		moreIcon = (ImageView) v.findViewById(R.id.f_main_new_iv_bar_more);				//展开栏按钮
        headerLayout = v.findViewById(R.id.f_main_new_head_layout);	// 带tab的头部layout

        // Uses the same formula as the search head height in initSearchHead (title bar height,
        // plus the status bar on API 21+); change both together.
        if(isHome){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                headerPager.setTopOffset(activity.getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + ScreenUtils.getStatusBarHeight(activity));
            } else {
                headerPager.setTopOffset(activity.getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top));
            }
        } else {
            headerPager.setTopOffset(0);
        }

        initViews(headerLayout);

		headerPager.setOnScrollListener(new HeaderViewPager.OnHeaderScrollListener() {
			@Override
            public void onScroll(int pos, int totalScrollY) {
                // Pull-to-refresh is enabled only while the header is at position 0, so a refresh
                // can start only when the header is fully scrolled back.
                if(pos == 0){
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                // 滑动时，渐变搜索头布局
                if (activity instanceof MainActivity) {
                    // alpha is the scroll position over sliderHeightOffset: with pos 150 and an
                    // offset of 300 it is 0.5, and it exceeds 1 once pos passes the offset.
                    float scrollY = (float) pos;
                    float alpha = 1f * scrollY / sliderHeightOffset;
                    updateSearchAlpha(alpha);
                }
			}
		});
	}

    @Override
    public void onRefresh() {
        activity.touchBlocked=true;
        // The reload runs 2000 ms after the pull. touchBlocked is raised for that window and
        // cleared in the runnable. isRefreshing is set before reloadPage so onExtraList can
        // pass it to the placeholder tab as "isRefresh".
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                reloadPage();
                activity.touchBlocked=false;
            }
        },2000);
    }

    /**
     * Stops the refresh spinner, then calls requestData with urlParams and starts currentRequest;
     * onRefresh after its delay and reloadData both reload through here.
     */
    public void reloadPage(){
        refreshLayout.setRefreshing(false);
        requestData(urlParams);
        currentRequest.start2();
    };

    /** 重新加载(主页重选本tab时) */
    @Override
    public void reloadData() {
        // Called when the host re-selects this tab; it reloads at once, without the 2000 ms delay
        // or the touch blocking used by onRefresh.
        reloadPage();
    }

    @Override
    public void onHeadScrollStateChanged(int size) {
        // The search head is restored only on home, when size is 0 and it is not already shown;
        // onHeadVisibilityChanged below hides it in every case.
        if (size == 0&&!searchHeadLayout.isShown()&&isHome) {
            searchHeadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeadVisibilityChanged(boolean isTabChanged) {
        searchHeadLayout.setVisibility(View.GONE);
    }


    /**
	 * 更新Tab
	 */
	@Override
	protected void onExtraList(LinkedList<BannerModle> banners, boolean isFromCache) {
		super.onExtraList(banners, isFromCache);
        // UI版动态商品的Fragment列表，以及与tab的匹配
        if(!isAdded()) return;
        // A new adapter and new page fragments are built on each call; backToTop later reaches the
        // pages through this adapter.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());

        List<String> tabs = new ArrayList<>();
        List<YouHuiListFragment> fragments = new ArrayList<>();
        if(!isHome){
            headerLayout.setPadding(0,1,0,0);
        }
        tabStrip.setVisibility(View.VISIBLE);
        // Only the first banner with a given title becomes a tab, so titles A, B, A give two tabs
        // and two pages. Each page Bundle copies arguments2 after isShowError and identifier are
        // written into it, then adds its own banner.
        if (banners != null && banners.size() > 0) {
            int fLength=banners.size();
			for (int i = 0; i < fLength; i++) {
                if (!tabs.contains(banners.get(i).getBanner_title())) {
                    hasTabs = true;
                    tabs.add(banners.get(i).getBanner_title());		//tab容器，内容是名称
                    YouHuiListFragment fragment = new YouHuiListFragment();
                    Bundle bundle = new Bundle();
                    arguments2.putBoolean("isShowError", isFromCache);
                    if(!StringUtils.isEmpty(identifier)){
                        arguments2.putString("identifier",identifier);
                    }
                    bundle.putAll(arguments2);
                    bundle.putSerializable("BannerHotYouHuiModle", banners.get(i));
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        } else {
            // With no banners a single page titled none is built and receives arguments2 itself,
            // with isRefresh taken from isRefreshing and isCanShowNoData set; its tab strip is
            // hidden further down because there is one tab.
            hasTabs = false;
            tabs.add("none");
            YouHuiListFragment fragment = new YouHuiListFragment();
            arguments2.putBoolean("isShowError", isFromCache);
            arguments2.putBoolean("isRefresh", isRefreshing);
            arguments2.putBoolean("isCanShowNoData", true);
            fragment.setArguments(arguments2);
            fragments.add(fragment);
        }
        hideLoading();

		if (!headerPager.isShown()) {
			headerPager.setVisibility(View.VISIBLE);
		}
		pagerAdapter.setTitles(tabs);
		pagerAdapter.setFragments(fragments);
        // Tab 计算排列，总宽度小于屏幕宽度则均分屏幕宽度，否则显示展开栏
        int padding = calcTabPadding(tabs, tabStrip.getTextSize());
        if (-1 == padding) { // 不均分，显示展开栏
            tabStrip.setNavigateBarAverage(false);
            tabStrip.setTabPaddingLeftRight(PagerSlidingTabStrip.DEFAULT_TAB_PADDING);
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    createExpandPopup((List<BannerModle>) banners);
                    showExpandPopupAt(tabStrip);
                }
            });
        } else {
            tabStrip.setNavigateBarAverage(true);
            tabStrip.setTabPaddingLeftRight(padding);
            moreIcon.setVisibility(View.GONE);
        }

		// The adapter is set before the strip is bound to the pager, and the first page is made
		// the header's scrollable container here because the page listener is added only
		// afterwards.
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
        if(tabs.size() > 0){
            headerPager.setCurrentScrollableContainer(fragments.get(0));
            viewPager.setCurrentItem(0);
        }
		// Old listeners are cleared first, since each call adds one holding its own fragments
		// list; without this, earlier lists would also receive page changes.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				headerPager.setCurrentScrollableContainer(fragments.get(position));
			}
		});
        // A single tab, including the none placeholder, hides the strip.
        if(tabs.size()<2){
            tabStrip.setVisibility(View.GONE);
        }
	}

    /**
     * 计算tab间距，不能均分屏幕时返回-1
     */
    private int calcTabPadding(List<String> titles, int textSize) {
        // Width is estimated as character count times text size: titles of 2, 2 and 4 characters
        // at textSize 40 give measureWidth 320. onExtraList always passes at least one title, so
        // size times 2 below is never zero.
        int size = titles.size();
        int measureWidth = 0;
        for (int i = 0; i < size; i++) {
            measureWidth += titles.get(i).length() * textSize;
        }
        // Fits only if the screen is wider than the text plus 15 dp of slack and
        // DEFAULT_TAB_PADDING between each pair of tabs.
        if (screenWidth > measureWidth) {
            int extraWidth = CommonUtils.dpToPx(activity, 15);
            int margin = PagerSlidingTabStrip.DEFAULT_TAB_PADDING * (size - 1);
			int totalWidth = extraWidth + measureWidth + margin;
			// The result is the padding on each side of each tab: with screenWidth 1080,
			// measureWidth 320 and three tabs it is (1080 - 320) / 6 = 126, and integer division
			// drops any remainder.
			if(screenWidth>totalWidth){
				 // 计算左右padding值，均分屏幕
				 return (screenWidth - measureWidth) / (size * 2);
			}else{
				return  -1;
			}
        } else {
            return -1;
        }
    }

    /**
     * 创建展开栏
     */
    protected boolean createExpandPopup(List<BannerModle> bannerModles) {
		// Returns false for a null or empty list without building a new popup or touching
		// bannerPopup.
		if (bannerModles != null && bannerModles.size() > 0) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_bar_expand, null);

            // 创建Popup
            bannerPopup = new BannerPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable and focusable lets a touch
            // outside the popup or the back key dismiss it.
            bannerPopup.setBackgroundDrawable(new BitmapDrawable());
            bannerPopup.setOutsideTouchable(true);
            bannerPopup.setFocusable(true);

			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_bar_expand_top);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			// The top row takes the tab strip's current height, so the popup opened at the strip's
			// position lines up with the strip.
			layoutParams.height = tabStrip.getHeight();
			layout.setLayoutParams(layoutParams);

			view.findViewById(R.id.ll_dismiss_btn).setOnClickListener(new OnClickListener() {
                        @Override
						public void onClick(View v) {
                            if (bannerPopup != null) {
                                bannerPopup.dismiss();
                            }
                        }
                    });

			TagListView taglistView = (TagListView) view.findViewById(R.id.tag_list_view);
			taglistView.setCurrentLocation(viewPager.getCurrentItem());
			taglistView.setTags(bannerModles);
			// The tag list starts with the current page marked. A tag tap switches the pager to
			// that position and closes the popup only when the network is available; otherwise it
			// shows a toast and the popup stays open.
			taglistView.setOnTagClickListener(new TagListView.OnTagClickListener() {
				@Override
				public void onTagClick(TextView newsTag, BaseModle tagModel, int position) {
					if (tagModel instanceof BannerModle) {
						if (activity.checkNetworkState()) {
                            newsTag.setSelected(true);
                            viewPager.setCurrentItem(position);
                            bannerPopup.dismiss();
						} else {
							activity.showToast(activity.getString(R.string.not_network));
						}
					}
				}
			});
			return true;
		}
		return false;
	}

    /**
     * 在锚点位置显示展开栏
     */
    protected void showExpandPopupAt(View anchor) {
        // getLocationOnScreen fills x and y in screen pixels; with NO_GRAVITY showAtLocation uses
        // them as the popup's top-left corner, so the popup opens over the strip.
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        bannerPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLoc[0], anchorLoc[1]);
    }

    @Override
    protected void onExtraBundle(Bundle bundle) {
        // Only applies on home with a non-null bundle; super.onExtraBundle runs afterwards in
        // every case.
        if(bundle != null && isHome){
            // 对左位置的广告赋值
            LinkedList<BannerModle> lefts = (LinkedList<BannerModle>) bundle.getSerializable("home_head_left");
            // Only the first left banner is bound, replacing the default task item set up in
            // initSearchViews.
            if (lefts != null && lefts.size() > 0) {
                bindBannerItem(lefts.get(0), null, leftMenuItem, "首页检索左", "left");
            }

            // 对右位置的广告赋值
            rightImage.setVisibility(View.GONE);
            // rightImage has just been hidden, so a bundle without a right banner clears one shown
            // earlier; only the first entry under BANNER_KEYS[0] is used.
            LinkedList<BannerModle> rights = (LinkedList<BannerModle>) bundle.getSerializable(ResponseParser.BANNER_KEYS[0]);
            if (rights != null && rights.size() > 0) {
                final BannerModle banner = rights.getFirst();
                if (banner != null) {
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.loadImage(banner.getBanner_pic(), (RequestListener) null);
                    rightImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.handleBanner(banner);
                            activity.trackAnalytics(activity, "home_search", "首页检索右", "right", banner.getBanner_title());
                        }
                    });
                }
            }
        }
        super.onExtraBundle(bundle);
    }

    @Override
    protected void onPageVisibilityChanged(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name built from youhuitype (0 when absent), so each
        // onResume pairs with the following onPause in the analytics.
        MobclickAgent.onPageStart("QuanYouHuiFragment"+arguments2.getInt("youhuitype", 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuanYouHuiFragment"+arguments2.getInt("youhuitype", 0));
    }

    /**
     * 头部搜索框界面
     */
    private void initSearchHead(View parent) {

        searchHeadLayout = parent.findViewById(R.id.include_main_search_head);
        // Home only: on API 21+ the head grows by the status bar height and its inner layout is
        // padded by the same amount.
        if (isHome){
            searchHeadLayout.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)searchHeadLayout.getLayoutParams();
                l.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + ScreenUtils.getStatusBarHeight(activity);
                searchHeadLayout.setLayoutParams(l);
                RelativeLayout searchLayout = (RelativeLayout)parent.findViewById(R.id.rl_search_head);
                searchLayout.setPadding(0,ScreenUtils.getStatusBarHeight(activity),0,0);
            }
            // Views are bound before the request is created and sent, since the result handler
            // writes to msgMenuItem.
            initSearchViews(parent);
            createMsgTypeRequest();
            requestMsgTypes();
        } else {
            searchHeadLayout.setVisibility(View.GONE);
        }
	}

    /**
     * 首页搜索框头布局
     */
    private void initSearchViews(View parent) {
        searchText = (TextView) parent.findViewById(R.id.tv_search);
        searchContent = parent.findViewById(R.id.rl_head_home_search_content);

        // 查券搜索框
        quanSearchLayout = (RelativeLayout) parent.findViewById(R.id.rl_quan_search);
        rightImage = (ImageNetView) parent.findViewById(R.id.inv_head_right);
        rightImage.setVisibility(View.GONE);

        //发现消息
        msgMenuItem = (MenuItemView) parent.findViewById(R.id.miv_msg);
        leftMenuItem = (MenuItemView) parent.findViewById(R.id.miv_head_left);
        leftMenuItem.setVisibility(View.VISIBLE);
        // 首页检索 左
        initMsgItem(getResources().getDrawable(R.drawable.message));
        // Default left shortcut: a web banner titled 任务 pointing at integralListUrl; onExtraBundle
        // may later rebind leftMenuItem with a server banner.
        BannerModle leftDefaultBanner = new BannerModle();
        leftDefaultBanner.setBanner_title("任务");
        leftDefaultBanner.setSub_type("web");
        leftDefaultBanner.setSub_value(ApiUrls.integralListUrl);
        initLeftItem(leftDefaultBanner, getResources().getDrawable(R.drawable.task));

        // 跳转到首页检索
        quanSearchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSearchPage();
            }
        });
    }

    /**
     * 根据滑动距离，更新搜索框
     * 透明度变化
     * @param alpha 滑动比例
     */
    private void updateSearchAlpha(float alpha) {
        // The background state is kept in searchContent's tag: "1" after the solid main_color is
        // applied, "0" while in the fading range.
        if (needsSlideIn) {
            ObjectAnimator.ofFloat(searchHeadLayout, "translationY", new float[]{-searchHeadLayout.getHeight(), 0}).start();
            needsSlideIn = false;
        }
        // Outside 0 to 1.1 the solid color is applied once per entry, and only when the tag is
        // "0", so a null initial tag skips it until the fading range has run once.
        if (searchHeadLayout.isShown()) {
            if (alpha > 1.1f || alpha < 0f) {
                //第一次高于某个数值时，需要加背景色
                if ("0".equals(searchContent.getTag())) {
                    searchContent.setBackgroundColor(activity.getResources().getColor(R.color.main_color));
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
                    alphaAnimation.setDuration(0);
                    alphaAnimation.setFillAfter(true);
                    searchContent.startAnimation(alphaAnimation);
                    searchContent.setTag("1");
                }
                return;
            }
            if (!"0".equals(searchContent.getTag())) {
                searchContent.setTag("0");
            }
            // At 0.3 or below the search_bg drawable is shown at full opacity.
            if (alpha <= 0.3f) {
                searchContent.setBackgroundResource(R.drawable.search_bg);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                searchContent.startAnimation(alphaAnimation);
                return;
            }
            // Between 0.3 and 1.1 the translucent color is faded: alpha 0.5 draws the content at
            // half opacity. A zero-length AlphaAnimation with fillAfter keeps that opacity after
            // it ends and serves as a fixed alpha setting.
            searchContent.setBackgroundColor(getResources().getColor(R.color.main_head_tran_color));
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            searchContent.startAnimation(alphaAnimation);
        } else if(isHome){
            searchHeadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The map stays empty, so buildRequestUrl gets no extra parameters.
     */
    private String buildMsgTypeUrl(){
        HashMap<String,String> params = new HashMap<String,String>();
       return ApiUrls.buildRequestUrl(activity, ApiUrls.messageTypeListUrl, params);
    }

    /**
     * 创建消息类型请求
     */
    private void createMsgTypeRequest() {
        String url = buildMsgTypeUrl();
        msgTypeRequest = new BannerHomeFragment.HomeRequest(activity, url, handler, MSG_MSG_TYPES);
        // HomeResponseCallback listens for this request. Caching is turned off even though the url
        // is set as the cache key with version 300.
        msgTypeRequest.setListener(new BannerHomeFragment.HomeResponseCallback());
        msgTypeRequest.setCacheKey(url);
        msgTypeRequest.setCacheVersion(300);
        msgTypeRequest.setNeedCache(false);
    }

    private void requestMsgTypes() {
        // Skipped when offline, and on non-home instances where no request exists; onHiddenChanged
        // calls this again each time the fragment is shown on home.
        if (msgTypeRequest != null && activity.checkNetworkState()) {
            msgTypeRequest.start2();
        }
    }

    @Override
    protected void onExtraResponse(JSONObject response, Bundle bundle, int requestCode) {
        // Other request codes fall to default; for MSG_MSG_TYPES this branch writes rows,
        // requset_ok or error_msg into bundle.
        super.onExtraResponse(response, bundle, requestCode);
        switch (requestCode) {
            case MSG_MSG_TYPES: // 消息类型
                try {
                    // An empty or {} response counts as success with no rows stored, and a
                    // response without a rows key stores nothing. A null response or bad JSON ends
                    // in the catch and is stored as a parse error.
                    if (!StringUtils.isEmpty(response.toString()) && !"{}".equals(response.toString())) {
                        if(response.has("rows")){
                            String rows = response.getString("rows");
                            if(!StringUtils.isEmpty(rows)){
                                JSONArray jsonArray = new JSONArray(rows);
                                LinkedList<MsgTypeModle> msgs = JsonUtils.parseList(jsonArray, MsgTypeModle.class);
                                bundle.putSerializable("rows", msgs);
                                bundle.putBoolean("requset_ok", true);
                            } else {
                                bundle.putString("error_msg", "数据解析异常");
                            }
                        }
                    } else {
                        bundle.putBoolean("requset_ok", true);
                    }
                } catch (Exception e) {
                    bundle.putString("error_msg", "数据解析异常");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the titles and fragments that onExtraList gives it; the setters replace the lists by
     * reference and do not notify, and onExtraList fills them before setAdapter.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {
		private List<String> titles = new ArrayList<String>();
		private List<YouHuiListFragment> fragments = new ArrayList<YouHuiListFragment>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setTitles(List<String> titles) {
            this.titles = titles;
        }

		public void setFragments(List<YouHuiListFragment> Fragments) {
			this.fragments = Fragments;
        }

		public List<YouHuiListFragment> getFragments() {
			return fragments;
		}

		@Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
		public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

		/**
		 * POSITION_NONE makes the pager treat every page as changed on a data-set change, so pages
		 * are recreated instead of kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleRequestResult(Message msg) {
		super.handleRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case MSG_MSG_TYPES:
                // A missing rows value yields null, which updateMsgFlag treats as no messages and
                // so hides the badge.
                LinkedList<MsgTypeModle> msg_type = (LinkedList<MsgTypeModle>) bundle.getSerializable("rows");
                updateMsgFlag(msgMenuItem, activity, msg_type);
                break;
            default:
                break;
        }
	}

    /**
     * 有晚于上次查看时间的消息时显示消息角标
     */
    private void updateMsgFlag(MenuItemView menuItem, Context context, List<MsgTypeModle> msgTypes) {
        try {
            if (msgTypes != null) {
                String lookTime = PrefUtils.getString(context, "msg_center_look_time", "");
                // No stored look time means the center was never opened, so the badge shows.
                // Otherwise it starts hidden and is turned on by the first type that qualifies.
                if (StringUtils.isEmpty(lookTime)) {
                    menuItem.setFlagVisible(View.VISIBLE);
                } else {
                    menuItem.setFlagVisible(View.GONE);
                    for (MsgTypeModle msgType : msgTypes) {
                        // A type qualifies when its latest date is non-empty and lookTime does not
                        // compare greater by String.compareTo. With lookTime "5" and latest dates
                        // "3" and "7", "7" turns the badge on; a null list or any exception hides
                        // it.
                        if (StringUtils.isEmpty(msgType.getLatestMessageDate()) || lookTime.compareTo(msgType.getLatestMessageDate()) > 0) {
                            continue;
                        }
                        menuItem.setFlagVisible(View.VISIBLE);
                        return;
                    }
                }
            } else {
                menuItem.setFlagVisible(View.GONE);
            }
        } catch (Exception e) {
            menuItem.setFlagVisible(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openMsgCenter() {
        // The badge is cleared as the center opens and returns only when a later message-type
        // result passes updateMsgFlag.
        msgMenuItem.setFlagVisible(View.GONE);
        Bundle bundle = new Bundle();
		bundle.putString("skip_to", "my_msg");
		bundle.putString("skip_title", "消息中心");
        activity.openActivityWithBundle(RefreshListActivity.class, bundle, 0);
    }

	@Override
	public void backToTop() {
		// Scrolls the header back first, then every page from the last onExtraList; it does
		// nothing before the header pager exists.
		if (headerPager != null) {
			headerPager.scrollTo(0, 0);
			if (pagerAdapter != null) {
				List<YouHuiListFragment> fragments = pagerAdapter.getFragments();
				for (YouHuiListFragment fragment : fragments) {
					fragment.backToTop();
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        // Re-checks messages each time the fragment becomes visible on home, so the badge can
        // update without a full reload.
        if (!hidden && isHome) {
            requestMsgTypes();
        }
	}

	/**
	 * 消息item
	 */
	private void initMsgItem(Drawable drawable) {
		msgMenuItem.setFlag("1");
		msgMenuItem.bind("消息", drawable, "", "#ffffffff", false, null, "1");
        // A click resets the icon state, clears the badge and opens the message center, then logs
        // the event.
        msgMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msgMenuItem.setIconState(null, null, "#ffffffff", true);
                openMsgCenter();
                activity.trackAnalytics(activity, "user_msg", "用户消息中心", "click", "用户消息中心");
            }
        });
    }

	/**
	 * 左item
	 */
	private void initLeftItem(final BannerModle a, Drawable drawable) {
        // Binds only when the banner has a title; a click hands the banner to
        // activity.handleBanner and logs it.
        if (a != null && !StringUtils.isEmpty(a.getBanner_title())) {
            leftMenuItem.setFlag(a.getBanner_flag());
            leftMenuItem.bind(a.getBanner_title(), drawable, a.getBanner_pic(),
                    "#ffffffff", false, null, "1");
            leftMenuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftMenuItem.setIconState(null, null, "#ffffffff", true);
                    activity.handleBanner(a);
                    activity.trackAnalytics(activity, "home_search", "首页检索左","left",a.getBanner_title());
                }
            });
        }
    }

	/**
	 * 各部分具体item
	 */
    private void bindBannerItem(final BannerModle a, Drawable drawable, final MenuItemView menuItem, final String position, final String type) {
        // Unlike initLeftItem, this binds any non-null banner, even one without a title; drawable
        // may be null, as it is when called from onExtraBundle.
        if (a != null) {
            menuItem.setFlag(a.getBanner_flag());
            menuItem.bind(a.getBanner_title(), drawable, a.getBanner_pic(),
                    "#ffffffff", false, null, "1");
            menuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuItem.setIconState(null, null, "#ffffffff", true);
                    activity.handleBanner(a);

                    activity.trackAnalytics(activity, "home_search", type, position, a.getBanner_title());
                }
            });
        }
    }
}
