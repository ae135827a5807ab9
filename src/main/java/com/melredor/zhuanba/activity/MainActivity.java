/*
 * Runs the home screen: five bottom tabs, a switchable head bar, corner and interstitial banners,
 * and the replies to login and share requests that come from web pages. onCreate asks one config
 * URL twice, once for interstitial banners and once for the tab menu. ApiResponseHandler parses
 * each reply and caches the menu JSON in preferences, and onMessageHook acts on the result by task
 * id. After the menu message, the menu is read back from preferences, bound to the tabs, and the
 * first or requested tab is selected. Selecting a tab restores the old icon, builds that tab's
 * fragment once, switches the head and shows the tab's stored banner.
 */
package com.melredor.zhuanba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.HomeBottomMenuItemModel;
import com.melredor.zhuanba.bean.HomeBottomMenuModle;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.user.UserInfoManager;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.search.UserCenterFragment2;
import com.melredor.zhuanba.discover.HomeFragment;
import com.melredor.zhuanba.discover.HomeBarFragment;
import com.melredor.zhuanba.discover.WebFragment;
import com.melredor.zhuanba.jsbridge.JsCallback;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.FileUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.image.ImageLoader;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MenuItemView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The per-tab arrays (menuViews, normalIcons, checkedIcons, searchTags, fragments, bannerModels)
 * all hold menuCount entries in the same order. They are all indexed by selectedIndex.
 */
public class MainActivity extends BaseActivity {

    /** 菜单资源加载完成 */
    private static final int MSG_MENU_LOADED = 1;
    /** 广告banner加载完成 */
    private static final int MSG_BANNERS_LOADED = 2;
    /** 显示插屏弹窗 */
    private static final int MSG_SHOW_BANNER = 3;
    /** 插屏广告自动收起 */
    private static final int MSG_HIDE_BANNER = 6;
    
    /** 请求登录 */
    public static final int REQUEST_LOGIN = 12;

    /** 底部有5个菜单 */
    private static int menuCount = 5;
    /** 底部5个菜单 */
    private MenuItemView menuOne, menuTwo, menuThree, menuFour, menuFive, menuViews[];
    /**
     * Filled lazily by showPage, one slot per tab. A slot stays null until its tab has produced a
     * fragment.
     */
    private BannerFragment[] fragments;
    /**
     * Dismissed and replaced on each showShare call, and cancelled in onDestroy.
     */
    private Dialog shareDialog;
    /** 图片是否预先下载完成 */
    private boolean menuImagesCached = false;
    private View headView;
    private ImageView headRightImage, headCarImage, headLeftImage, headBgImage;
    private ImageNetView headMiddleImage,headAdImage;
    private TextView headTitleText;

    /**
     * Built-in icons in tab order. The normal set is used for unselected tabs and as the icon
     * passed to bind; the checked set is used only for the selected tab.
     */
    private Drawable[] normalIcons, checkedIcons;
    /**
     * Per-tab head settings, copied from the menu items in applyMenuData. updateHeadTag reads
     * them, and some fragments receive the same object under "modle".
     */
    private SearchTagModle[] searchTags;
    /** 内容是否从服务器获取到了 */
    private boolean menuLoaded = false;

    /**
     * Set only in onMenuLoaded, from the preference cache. It is null when nothing was cached or
     * the cache does not parse.
     */
    private HomeBottomMenuModle menuModel;
    /**
     * Comes from menuModel. After a successful image cache, its image fields hold local file paths
     * instead of URLs.
     */
    private List<HomeBottomMenuItemModel> menuItems;
    /** 选择到了哪一项 */
    private int selectedIndex = -1;

    /** 插屏广告 */
    private ImageNetView bannerIcon;
    private BannerModle[] bannerModels;
    /** 广告图是否展开了 */
    private boolean bannerOpen = true;

    /**
     * Options for loading the head tag image, created once in onCreate.
     */
    private RequestOptions imageOptions;

    private boolean headHasUrl;

    /**
     * Answered at most once by sendResult, which clears it after replying.
     */
    public JsCallback jsCallback;

    /** 外部指定打开的页面(skipToPage),菜单加载后选中 */
    private int skipToPage = 0;
    /** 用户中心要滚动到的栏目名,取一次即清空 */
    private String pendingString;
    /**
     * Recreated on every back press that shows a tip, and cancelled in onDestroy.
     */
    private Dialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_main);
        applyStatusBarLayoutFlag(findViewById(R.id.include_main_head), findViewById(R.id.rl_head_content), false);
        // From here on intentExtras is never null; loadMenuConfig, showPage and the banner click
        // all read it.
        intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            intentExtras = new Bundle();
        }
        // The menu has not loaded yet, so a skipToPage value is only stored here; onMenuLoaded
        // selects it later. applyExtras also removes skipToPage and other_web_modle from
        // intentExtras.
        applyExtras(intentExtras);
        
        // One banner slot per tab, indexed by selectedIndex. Null means no banner has been shown
        // yet for that tab.
        bannerModels = new BannerModle[menuCount];
        for (int i = 0; i < menuCount; i++) {
            bannerModels[i] = null;
        }
        fragments = new BannerFragment[menuCount];
        imageOptions = GlideUtils.ImageOptions.create(-1,-1,-1,-1,false);
        // Views are looked up before any request starts, because the replies update the tab, head
        // and banner views.
        initViews();

        // 获取插屏广告
        HashMap<String, String> params = new HashMap<String, String>();
        // This identifier selects the interstitial banner set. The menu request sends the
        // identifier from the intent instead.
        params.put("identifier", "taokechapin_zhuanke");
        String url = ApiUrls.bannerListUrl;
        // The banner and menu requests use the same config URL. The identifier parameter selects
        // the data, and the task id routes the reply to the matching case.
        requestData(url, MSG_BANNERS_LOADED, params);

        // 获取菜单
        loadMenuConfig();
    }

    /**
	 * 初始化视图和变量
	 */
    private void initViews() {

        // findMenuViews must run before initMenuResources, which builds menuViews from the fields
        // it sets.
        findHeadViews();
        bannerIcon = (ImageNetView) findViewById(R.id.inv_dialog_icon);
        findMenuViews();
        initMenuResources();

    }

    // 底部5个菜单
    private void findMenuViews() {

        menuOne = (MenuItemView) findViewById(R.id.miv_one);
        menuTwo = (MenuItemView) findViewById(R.id.miv_two);
        menuThree = (MenuItemView) findViewById(R.id.miv_three);
        menuFour = (MenuItemView) findViewById(R.id.miv_four);
        menuFive = (MenuItemView) findViewById(R.id.miv_five);
    }

    // 底部5个菜单默认图片
    private void initMenuResources() {

        // This order fixes the tab indexes: miv_one is 0 and miv_five is 4. The icon arrays below
        // and the ids in selectMenu follow the same order.
        menuViews = new MenuItemView[] { menuOne, menuTwo, menuThree, menuFour, menuFive };

        // One tag model per tab, created up front, so these entries are never null.
        searchTags = new SearchTagModle[] { new SearchTagModle(), new SearchTagModle(), new SearchTagModle(),
                new SearchTagModle(), new SearchTagModle() };

        normalIcons = new Drawable[] {
                getResources().getDrawable(R.drawable.icon_tab_home_day),
                getResources().getDrawable(R.drawable.icon_tab_wiki_day),
                getResources().getDrawable(R.drawable.icon_tab_fuli_day),
                getResources().getDrawable(R.drawable.icon_tab_cjq_day),
                getResources().getDrawable(R.drawable.icon_tab_usercenter_day) };

        checkedIcons = new Drawable[] {
                getResources().getDrawable(R.drawable.icon_tab_home_checked),
                getResources().getDrawable(R.drawable.icon_tab_wiki_checked),
                getResources().getDrawable(R.drawable.icon_tab_fuli_checked),
                getResources().getDrawable(R.drawable.icon_tab_cjq_checked),
                getResources().getDrawable(R.drawable.icon_tab_usercenter_checked) };
        
    }

    // 获取底部菜单内容
    private void loadMenuConfig() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("identifier", intentExtras.getString("identifier"));
        // The identifier comes from the launching intent and may be null when the intent did not
        // supply one.
        requestData(ApiUrls.bannerListUrl, MSG_MENU_LOADED, map);
    }

    /** 获取完整的url */
    private String buildUrl(String url, HashMap<String, String> params) {
        // A null map is replaced by an empty one before the URL is built.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return ApiUrls.buildRequestUrl(this, url, params);
    }

    /** 获取接口数据 */
    private void requestData(String url, int taskId, HashMap<String, String> params) {

        String targetUrl = this.buildUrl(url, params);

        // The task id does two jobs. ApiResponseHandler receives it as key, and the reply message
        // carries it as what.
        ApiRequestTask task = new ApiRequestTask(this, targetUrl, messageHandler, taskId);
        // 设置请求完成的回调处理
        task.setListener(new ApiResponseHandler());
        task.start2();
    }

    /** 接口请求的回调处理 */
    class ApiResponseHandler extends ResponseParser {

        @Override
        public void parseResponse(JSONObject json, Bundle data, int key) {
            switch (key) {
            case MSG_MENU_LOADED:
                try {
                    // getString throws when "rows" is missing, and the catch below turns that into
                    // the parse-error message.
                    String content = json.getString("rows");
                    if (content != null) {
                        LinkedList<HomeBottomMenuModle> ones = JsonUtils.parseList(
                                new JSONArray(content), HomeBottomMenuModle.class);
                        // Only the first menu in "rows" is cached.
                        if (ones != null && ones.size() > 0) {
                            // 缓存菜单
                            saveMenuCache(ones.getFirst());
                        }
                        // Set even when "rows" holds an empty list; the cached menu is then left
                        // untouched.
                        data.putBoolean("requset_ok", true);
                    } else {
                        data.putString("error_msg", "数据解析异常");
                    }
                } catch (Exception e) {
                    data.putString("error_msg", "数据解析异常");
                }
                break;
            case MSG_BANNERS_LOADED:
                try {
                    // Without "rows", nothing is put into the bundle, so the later "rows" lookup
                    // returns null.
                    if (json.has("rows")) {
                        String content = json.getString("rows");
                        // The parsed list goes into the Bundle as a LinkedList, and onMessageHook
                        // casts it back under the same key.
                        LinkedList<BannerModle> banners = JsonUtils.parseList(new JSONArray(content), BannerModle.class);
                        data.putSerializable("rows", banners);
                        data.putBoolean("requset_ok", true);
                    }
                } catch (Exception e) {
                    data.putString("error_msg", "数据解析异常");
                }
                break;
            }
        }
    }

    /** 接口请求任务 */
    class ApiRequestTask extends HttpHelper2 {
        public ApiRequestTask(BaseActivity activity, String url, Handler handler, int taskKey) {

            super(activity, url, handler, taskKey);
        }

    }

    @Override
    protected void onMessageHook(Message msg) {

        // The base class handles the message first, then these what codes are matched.
        super.onMessageHook(msg);
        int what = msg.what;

        Bundle bundle;
        switch (what) {
        case MSG_MENU_LOADED:
            // Runs for every menu message, whether or not the parser marked success, so a failed
            // request still selects a tab using the cached or default menu.
            onMenuLoaded();
            break;
        case MSG_BANNERS_LOADED:
            bundle = msg.getData();
            // 加载插屏广告
            preloadBanners(this, (LinkedList<BannerModle>) bundle.getSerializable("rows"), messageHandler, MSG_SHOW_BANNER);
            break;
        case MSG_SHOW_BANNER:
            // The dialog is not shown once the activity is destroyed or when the base class has no
            // adDialog.
            if(isActivityDestroyed(this)){
                return;
            }
            if(this == null || adDialog == null){
                return;
            }
            /* 记录事件 */
            try {
                // A failure to cast or log is swallowed, so the dialog is still shown.
                BannerModle banner = (BannerModle) msg.obj;
                trackAnalytics(this, "cha_ping", "插屏_查看", "read", banner.getBanner_title());
            } catch (Exception e) {
            }
            // 可以显示时打开插屏
            if(canShowAdDialog()){
                adDialog.show();
            }
            break;
        case MSG_HIDE_BANNER:
            // 自动收起
            if(bannerIcon!=null&&bannerIcon.isShown()){
                startBannerRotate();
            }
            break;
        }
    }

    /** 菜单资源加载完成 */
    private void onMenuLoaded() {
        // 菜单加载完成
        menuLoaded = true;

        // The menu is always read back from preferences, never from the response. If nothing was
        // ever cached, menuModel is null and the defaults are used.
        menuModel = loadCachedMenu();
        // applyMenuData must run before selectMenu, because page loading and icon updates read the
        // menuItems it sets.
        applyMenuData();
        // The first tab (or the one skipToPage asked for) is selected with isCreate true only
        // after the menu has loaded.
        selectMenu(menuViews[skipToPage], true);

    }

    // ////////////////////////////////////////////////////////////
    // 头部

    private void findHeadViews() {

        headView = findViewById(R.id.include_main_head);

        headRightImage = (ImageView) findViewById(R.id.iv_head_right);
        headCarImage = (ImageView) findViewById(R.id.iv_head_my_car);
        headLeftImage = (ImageView) findViewById(R.id.iv_head_left);
        headBgImage = (ImageView) findViewById(R.id.iv_head_bg);
        headTitleText = (TextView) findViewById(R.id.tv_head_middle);
        headMiddleImage = (ImageNetView) findViewById(R.id.inv_head_middle);
        headAdImage=(ImageNetView)findViewById(R.id.inv_head_ad);

    }

    /**
     * Modes 1, 4 and 5 only hide the head. Mode 2 hides it and sets up the home child views. Any
     * other value, such as 3, shows the default head with the tab title.
     */
    private void switchHeadMode(int type) {

        switch (type) {
        case 1:
            hideHead();
            break;
        case 2:
            showHomeHead();
            break;
        case 4:
        	hideHead();
            break;
        case 5:
            hideHeadForWeb();
            break;
        default:
            showDefaultHead();
            break;
        }
    }

    // ////////////////////////////////////////////////////////////
    // 底部

    /** 底部菜单点击 */
    public void menuClick(View v) {
        // Casts whatever View it receives, so it must only be wired to the five MenuItemView tabs.
        onMenuSelected((MenuItemView) v);
    }


    /** 恢复上一个菜单显示 */
    private void resetPreviousMenu() {

        // menuItems is set only from menuModel.getItems, so menuModel is non-null whenever
        // menuItems is.
        if (selectedIndex >= 0) {

            MenuItemView preView = menuViews[selectedIndex];
            String backgroundUrl = null;
            String tintColor = null;
            // Without a server menu, the previous tab falls back to its built-in normal icon with
            // no image and no tint.
            if (menuItems != null && menuItems.get(selectedIndex) != null) {
                backgroundUrl = menuItems.get(selectedIndex).getImg();
                tintColor = menuModel.getTintColor();
            }

            preView.setIconState(normalIcons[selectedIndex], backgroundUrl, tintColor, false);
        }
    }

    /** 点击了某一个菜单 */
    private void onMenuSelected(MenuItemView viewSelected) {
        selectMenu(viewSelected,false);
    }

    private void selectMenu(MenuItemView viewSelected,boolean isCreate) {
        // Taps that arrive before the menu has loaded are ignored, so selectedIndex stays -1 until
        // onMenuLoaded runs.
        if (!menuLoaded) {
            return;
        }

        /* 记录事件 */
        trackAnalytics(this, "home_menu", "首页底部分栏", "menu", viewSelected.getText());

        MenuItemView current = null;

        // current is null on the very first selection, which makes shouldSwitchMenu return true.
        if (selectedIndex >= 0) {
            current = menuViews[selectedIndex];
        }

        // 与当前不同，则切换页面
        if (shouldSwitchMenu(viewSelected, current)) {
            // 还原上一项
            resetPreviousMenu();
            
            // 设置当前项
            switch (viewSelected.getId()) {
            // resetPreviousMenu, just above, still sees the old index, which is replaced only in
            // this switch. Tabs 0 and 4 pass false to setStatusBarStyle and tabs 1 to 3 pass true.
            // An unknown view id leaves selectedIndex as it was.
            case R.id.miv_one:
                selectedIndex = 0;
                setStatusBarStyle(false);
                break;
            case R.id.miv_two:
                selectedIndex = 1;
                setStatusBarStyle(true);
                break;
            case R.id.miv_three:
                selectedIndex = 2;
                setStatusBarStyle(true);
                break;
            case R.id.miv_four:
                selectedIndex = 3;
                setStatusBarStyle(true);
                break;
            case R.id.miv_five:
            	selectedIndex = 4;
            	setStatusBarStyle(false);
            	break;
            }

            // 根据中选中的Tag,获取对应的页面
            loadSelectedPage();
            // Runs after selectedIndex is updated, so the selected icon and image belong to the
            // new tab.
            updateMenuItem(viewSelected, true, isCreate);
            // Runs after the head mode switch, so the title visibility set by showDefaultHead can
            // still be overridden by the tab's head settings.
            updateHeadTag();
        }
    }

    // 获取选中Tab对应的页面
    private void loadSelectedPage() {
        
    	// Without server items, the tab index is the page type and the head type is 2. For
    	// example, tab 3 opens the Taoka page.
    	int actionType = selectedIndex; // 页面类型
    	int headType = 2; // 头部类型

        HomeBottomMenuItemModel item = null;
        if (menuItems != null) {
            item = menuItems.get(selectedIndex);
            if (item != null) {
                // The server's action type picks the page kind regardless of tab position; for
                // example, a tab 1 item with action type 0 gets a home page.
                actionType = item.getActionTypeInt();
                headType = item.getHeadTypeInt();
            }
        }

        // Only a negative action type from the server reaches the toast. Unknown non-negative
        // types create no fragment.
        if (actionType >= 0) {
            // item is null without a server menu. showPage then builds pages with the default
            // params and no title.
            showPage(actionType, headType, item);
        } else {
            showToast("首页底部数据异常");
        }
    }
    

	// 获取Fragment,并设置参数,最后载入Fragment
	private void showPage(int actionType, int headType, HomeBottomMenuItemModel item) {
	    // 获取已有页面
	    BannerFragment fragment = fragments[selectedIndex];
	    
        // 要显示的头部模式
        int toHeadMode = headType;
        // 第一项和最后一项固定头部模式
        if(selectedIndex == 0){
        	// The first and last tabs ignore the server's head type: index 0 is forced to mode 1
        	// and index 4 to mode 4, and both hide the head.
        	toHeadMode = 1;
        }
        // menuCount - 1 is 4, the last tab.
        if(menuCount - 1 == selectedIndex){
        	toHeadMode = 4;
        }
        
	    // 根据菜单设置活动的头部内容
        if(item!=null){
            // The title goes into the activity extras on every switch. The fragment gets its own
            // copy of the title in a new bundle, but only when it is first created.
            fillPageParams(item.getTitle(), item.getTitle(), "", intentExtras);
        }

	    // 页面不存在,则创建之
	    if (fragment == null) {
	        // 将活动设置的头部内容保存起来
	        Bundle bundle = new Bundle();
	        if(item!=null){
	            fillPageParams(item.getTitle(), item.getTitle(),"", bundle);
	        }
	        // 附加参数
	        HashMap<String, String> params = null;
	        // Server extend parameters replace the default parameters of each create method
	        // completely; they are not merged with them.
	        if (item != null && !StringUtils.isEmpty(item.getExtendParame())) {
	            params = JsonUtils.toMap(item.getExtendParame());
	        }
	        // 根据传过来的actionType实例化对应的fragment
	        switch (actionType) {
	        case 0:
	            fragment = createHomeFragment(bundle, params);
	            break;
	        case 1:
	        	fragment = createYouhuiFragment(bundle, params);
	            break;
	        case 2:
	        	fragment = createFuliFragment(bundle,params);
	            break;
	        case 3:
	            fragment = createTaokaFragment(bundle, params);
	            break;
	        case 4:
	        	fragment = createUserCenterFragment(bundle);
				break;
	        case 5:
	            // Without a "url" parameter, no web fragment is built. The slot stays null,
	            // showFragment does nothing, and the next visit tries again.
	            if (params != null && params.containsKey("url")) {
	                String url = params.get("url");
	                fragment = createWebFragment(url, bundle);
	            }
	            break;
	        }
	        // 保存页面
	        fragments[selectedIndex] = fragment;
	    }

	    // 显示页面和切换头部
	    showFragment(fragment, toHeadMode);
	    // 显示小广告图
        showBanner(bannerModels[selectedIndex]);

	}

    /**
	 * 弹一弹
	 */
	private void bounceView(View view) {
		// Scales both axes through 1.2, 0.8, 1.1 and 0.9 back to 1.0 over 500 ms. Animation errors
		// are ignored.
		try {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX",
					new float[] { 1.2f, 0.8f, 1.1f, 0.9f, 1.0f }), ObjectAnimator.ofFloat(
					view, "scaleY",
					new float[] { 1.2f, 0.8f, 1.1f, 0.9f, 1.0f }));
			set.setDuration(500).start();
		} catch (Exception e) {
		}
	}

	/**
	 * 可以切换到指定菜单项,or刷新当前项
	 */
	private boolean shouldSwitchMenu(MenuItemView viewToSwitch,
			MenuItemView current) {

		// Tapping the tab that is already selected refreshes its fragment and does not switch.
		if (viewToSwitch == null) {
			return false;
		} else if (current != null && current.equals(viewToSwitch)) {
			// 刷新当前
			if (fragments[selectedIndex] != null) {
				fragments[selectedIndex].reloadData();
			}
			return false;
		} else {
			// 可以切换到指定项
			return true;
		}
	}

	/**
	 * 显示或隐藏头部
	 */
	private void setHeadHidden(boolean hide) {
		// The argument means "hide": true sets the head GONE. Head modes 1, 2, 4 and 5 all end
		// with the head gone; only the default mode shows it.
		if (hide) {
			headView.setVisibility(View.GONE);
		} else {
			headView.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏头部 */
	private void hideHead() {
		this.setHeadHidden(true);

	};

	/** 更新header文字显示Tag */
	private void updateHeadTag() {
		SearchTagModle searchTag = searchTags[selectedIndex];
		if (searchTag == null)
			return;
		// 首页显示的tag根据底部item的标签来修改
		headTitleText.setText(menuViews[selectedIndex].getText());

		// An obviously value of "1" shows the text title. Otherwise a head URL shows the image,
		// and a numeric tag id is used as a drawable resource when there is no URL.
		String url = searchTag.getUrl();
		String tagImage = searchTag.getTag_id();
		if ("1".equals(searchTag.getObviously())) {
			headTitleText.setVisibility(View.VISIBLE);
			// 不显示标签图片
			if (headMiddleImage.isShown()) {
				headMiddleImage.setVisibility(View.GONE);
			}
		} else {
			if (!StringUtils.isEmpty(url)) {
				// If the image fails to load, the listener switches back to the text title.
				try {
					// 显示标签图片
					if (!headMiddleImage.isShown()) {
						headMiddleImage.setVisibility(View.VISIBLE);
					}
					// 不显示标签文字
					headTitleText.setVisibility(View.GONE);
					
					RequestListener requestListener = new RequestListener() {
		                @Override
		                public boolean onLoadFailed(@Nullable GlideException e, Object o,
		                		Target target, boolean b) {
		                	// Runs later, when Glide reports the failure, so it can undo the image
		                	// state set just above.
		                	headTitleText.setVisibility(View.VISIBLE);
		    				headMiddleImage.setVisibility(View.GONE);
		                    // Returning false lets Glide go on with its own failure handling.
		                    return false;
		                }

		                @Override
		                public boolean onResourceReady(Object resource, Object model, Target target,
		                		com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
		                    return false;
		                }
		            };
					ImageLoader.load(this, url, headMiddleImage, requestListener, imageOptions);
					// Returns so that the tag-id branch below cannot override the image that is
					// loading.
					return;
				} catch (Exception e) {
					// 显示标签文字
					headTitleText.setVisibility(View.VISIBLE);
					// 不显示标签图片
					headMiddleImage.setVisibility(View.GONE);
				}
			}else {
				// 显示标签文字
				headTitleText.setVisibility(View.VISIBLE);
				// 不显示标签图片
				headMiddleImage.setVisibility(View.GONE);
			}

			// The tag id is parsed as a drawable resource id. A non-numeric or non-positive value
			// leaves the text title shown.
			if (!StringUtils.isEmpty(tagImage)) {
				int tagImageDrawable = 0;
				try {
					tagImageDrawable = Integer.parseInt(tagImage);
					if (tagImageDrawable > 0) {
						// 显示标签图片
						headTitleText.setVisibility(View.GONE);
						headMiddleImage.setVisibility(View.VISIBLE);
						headMiddleImage.setImageResource(tagImageDrawable);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/** 显示首页头部 */
	private void showHomeHead() {
		// The head container is hidden first. The child views set below keep their state for the
		// next mode that shows the head.
		setHeadHidden(true);
	
		headBgImage.setVisibility(View.INVISIBLE);
		headLeftImage.setVisibility(View.GONE);
		headRightImage.setVisibility(View.VISIBLE);
		headCarImage.setVisibility(View.GONE);
		// A new click listener replaces the old one each time this mode is entered.
		headRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHeadRightClick();
			}
		});
	}
	
	/** 网页模式隐藏头部 */
	private void hideHeadForWeb() {
		setHeadHidden(true);
	}

	/** 显示默认头部 */
	private void showDefaultHead() {
		// Shows the tab label as plain text. updateHeadTag, which runs afterwards, may still swap
		// it for an image.
		setHeadHidden(false);
		headBgImage.setVisibility(View.INVISIBLE);
	
		headTitleText.setText(menuViews[selectedIndex].getText());
		headLeftImage.setVisibility(View.GONE);
		headTitleText.setVisibility(View.VISIBLE);
		headRightImage.setVisibility(View.GONE);
		headCarImage.setVisibility(View.GONE);
		headMiddleImage.setVisibility(View.GONE);
	}

	// //////////////////////////////////////////////
	// fragments

	/** 创建菜单1页面 */
	private BannerFragment createHomeFragment(Bundle bundle, HashMap<String, String> params) {
		BannerFragment fragment = new HomeFragment();
		bundle.putBoolean("isYouHuiStyle", false);
		bundle.putBoolean("isHome", true);
		// These defaults apply only when the server gave no extend params, for example youhuitype
		// "10" and identifier "home".
		if (params == null) {
			params = new HashMap<String, String>();
			params.put("apphomerankindex", "1");
			params.put("sort", "1");
			params.put("identifier", "home");
			params.put("youhuitype", String.valueOf(10));
		}
		bundle.putSerializable("url_params", params);
		// A fragment created a line above has never been added, so the arguments are always set.
		if (!fragment.isAdded()) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	private BannerFragment createYouhuiFragment(Bundle bundle,
			HashMap<String, String> params) {
		// The same fragment class as the home tab, but marked with isHomeTitle and isTaoKaMain and
		// given the tab's head settings.
		BannerFragment fragment = new HomeFragment();
		if (params == null) {
			params = new HashMap<String, String>();
			params.put("identifier", "youhui");
			params.put("youhuitype", String.valueOf(10));
		}
		bundle.putBoolean("isYouHuiStyle", false);
		bundle.putSerializable("url_params", params);
		bundle.putBoolean("isHomeTitle", true);
		bundle.putBoolean("isTaoKaMain", true);
		bundle.putSerializable("modle", searchTags[selectedIndex]);
		if (!fragment.isAdded()) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	private BannerFragment createFuliFragment(Bundle bundle,
			HashMap<String, String> params) {
	    BannerFragment fragment = new HomeFragment();
		if (params == null) {
			params = new HashMap<String, String>();
			// This default differs from the home and youhui defaults in youhuitype: 30000 instead
			// of 10.
			params.put("youhuitype", String.valueOf(30000));
			params.put("identifier", "fuli");
		}
		bundle.putSerializable("url_params", params);
		bundle.putBoolean("isHomeTitle", true);
		bundle.putBoolean("isTaoKaMain", true);
		bundle.putSerializable("modle", searchTags[selectedIndex]);
		if (!fragment.isAdded()) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	private BannerFragment createTaokaFragment(Bundle bundle,
			HashMap<String, String> params) {
		BannerFragment fragment = new HomeBarFragment();
		bundle.putString("selectedyouhuitype", "");
		bundle.putString("bar", "taokebar");
		// This page has no default params; url_params is set only from the server's extend params.
		if (params != null) {
			bundle.putSerializable("url_params", params);
		}
		if (!fragment.isAdded()) {
			fragment.setArguments(bundle);
		}
		// These keys are written into the same Bundle object after setArguments was called with
		// it.
		bundle.putBoolean("isTaoKa", true);
		bundle.putBoolean("isHome", true);
		bundle.putBoolean("isTaoKaMain", true);
		bundle.putSerializable("modle", searchTags[selectedIndex]);
		return fragment;
	}
	
	private BannerFragment createUserCenterFragment(Bundle bundle) {
	    // Receives only the title bundle and no url params.
	    BannerFragment fragment = new UserCenterFragment2();
	    if (!fragment.isAdded()) {
            fragment.setArguments(bundle);
        }
	    return fragment;
	}

	private BannerFragment createWebFragment(String url, Bundle bundle) {
		BannerFragment fragment = new WebFragment();
		// 网页地址
		bundle.putString("webview_url", url);
		if (!fragment.isAdded()) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/** 设置tab文本和图片，隐藏tab子试图 */
	private void applyMenuData() {

		// The string array supplies the fallback titles and must hold at least menuCount entries.
		String[] titles = getResources().getStringArray(
				R.array.home_bottom_menu);

		if (menuModel != null) {
			menuItems = menuModel.getItems();
			if (menuItems != null && menuItems.size() > 0) {
				// 缓存图片
				cacheMenuImages();
				// When the images are cached, the views are bound from local paths and the method
				// returns early. Otherwise the loop below binds the same items from their remote
				// URLs.
				if (menuImagesCached) {
					// This loop also calls get(i) for all five tabs, so fewer items make it throw.
					for (int i = 0; i < menuCount; i++) {
						// The flag, image background and show-title values come straight from the
						// item. The image passed to bind is the local path that cacheMenuImages
						// wrote.
						menuViews[i].setFlag(menuModel.getItems().get(i).getFlag());
						menuViews[i].bind(menuItems.get(i).getTitle(),
								normalIcons[i], menuItems.get(i).getImg(),
								menuModel.getTintColor(), false, menuModel.getItems().get(i).getImgBg(), menuModel.getItems().get(i).getShowTitle());
						searchTags[i].setObviously(menuItems.get(i)
								.getShowHeadTitle());
						searchTags[i].setUrl(menuItems.get(i).getHeadImg());
						// "0" hides the tab; any other value, including null, leaves it visible.
						if ("0".equals(menuItems.get(i).getItemShowFlag())) {
							menuViews[i].setVisibility(View.GONE);
						}
					}
					return;
				}
			}
		}

		// Expects at least menuCount (5) items; fewer makes get(i) throw. An item flag of "0"
		// hides that tab.
		if (menuItems != null && menuItems.size() > 0) {
			for (int i = 0; i < menuCount; i++) {
				HomeBottomMenuItemModel item = menuItems.get(i);
				// titles[i] is overwritten with the server title, so the string array's own title
				// is not used in this branch.
				titles[i] = item.getTitle();
				if ("0".equals(item.getItemShowFlag())) {
					menuViews[i].setVisibility(View.GONE);
				}
				searchTags[i].setObviously(item.getShowHeadTitle());
				searchTags[i].setUrl(item.getHeadImg());
				// The image passed here is still the remote URL, because this branch is reached
				// only when no local paths were written.
				menuViews[i].bind(titles[i], normalIcons[i],
						item.getImg(), menuModel.getTintColor(), false, item.getImgBg(), item.getShowTitle());
			}
		} else {
			// With no server menu, the tabs use the titles from the string array and the built-in
			// icons, with no remote image or tint, and titles shown ("1").
			for (int i = 0; i < menuCount; i++) {
				menuViews[i].bind(titles[i], normalIcons[i],
						"", "", false, "", "1");
			}
		}

	}

	// 缓存底部tab栏图片
	private void cacheMenuImages() {

		// Without a mounted SD card nothing is cached, and the tabs keep loading remote URLs.
		boolean canCache = CommonUtils.isSdCardMounted();
		if (!canCache) {
			menuImagesCached = false;
			return;
		}
		// CacheImagesTask writes this same key when its download ends.
		String prefKey = "save_first_taoka_bottom_menu_image_flag";

		String flag = PrefUtils.getString(this, prefKey);

		// This directory is both the download target and the prefix of the rewritten local paths.
		String cacheDir = Constdata.FIRST_TAOKA_BOTTOM_LOCATION;
		// The flag holds "1" plus the tabbar version after a successful download and "0" plus the
		// version after a failed one. Local files are used only when it equals "1" plus the
		// current version. For example, version "7" needs the flag "17"; a stored "07" or "16"
		// starts a new download.
		if (StringUtils.isEmpty(flag)
				|| !(("1" + menuModel.getTabbarVersion()).equals(flag))) {
			// 需要下载图片
			int length = menuCount * 2;
			// URLs are interleaved two per menu: even slots hold the normal image and odd slots
			// the selected image. With 5 menus there are 10 slots, and menu 2 uses slots 4 and 5.
			String[] urls = new String[length];

			for (int i = 0; i < menuCount; i++) {
				int index = 2 * i;
				urls[index] = menuItems.get(i).getImg();
				urls[index + 1] = menuItems.get(i).getsImg();
			}

			// AsyncTask downloads off the main thread and writes the result flag in onPostExecute,
			// so the flag appears only after the download has finished.
			new CacheImagesTask(cacheDir, prefKey, menuModel.getTabbarVersion())
					.execute(urls);
			// While the download runs, this launch binds the remote image URLs. Local paths are
			// used only on a later call that finds the success flag.
			menuImagesCached = false;
		} else {
			// 将下载的文件本地文件的物理位置
			for (int i = 0; i < menuCount; i++) {
				// The menu's image fields are rewritten to point into the cache directory. From
				// here on, getImg and getsImg hold local paths, not URLs.
				menuItems.get(i).setImg(
						cacheDir + StringUtils.getFileName(menuItems.get(i).getImg()));
				menuItems.get(i).setsImg(
						cacheDir + StringUtils.getFileName(menuItems.get(i).getsImg()));
			}
			// Set only when the stored flag records a successful download for the current tabbar
			// version.
			menuImagesCached = true;
		}
	}

	/** 下载图片后，记录正确的标志 */
	private class CacheImagesTask extends AsyncTask<String, String, Boolean> {

		private String cacheDir;
		private String prefKey;
		private String version;

		/**
		 * The version is captured now, so the flag written later belongs to the menu that started
		 * the download.
		 */
		public CacheImagesTask(String cacheDir, String prefKey, String ver) {
			this.cacheDir = cacheDir;
			this.prefKey = prefKey;
			this.version = ver;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on the background thread.
			return downloadImages(params);
		}

		protected Boolean downloadImages(String... images) {

			// Stays false for an empty URL array. The caller here always passes menuCount * 2
			// slots, which is 10.
			Boolean result = false;
			int length = images.length;

			if (length > 0) {

				try {

					// A non-empty cache directory is wiped first, so files from an older tabbar
					// version do not remain next to the new ones.
					File cachePath = new File(cacheDir);
					if (!cachePath.exists()) {
						cachePath.mkdirs();
					} else if (cachePath.list().length > 0) {
						// 删除之前的图片
						FileUtils.deleteDir(cacheDir);

						// 重新建立
						cachePath.mkdirs();
					}

					// Empty URLs are skipped. Each file is saved as the cache directory plus the
					// URL tail from its last '/': ".../x/tab1.png" becomes cacheDir + "/tab1.png".
					// Any exception fails the whole batch.
					for (int i = 0; i < length; i++) {
						if (!StringUtils.isEmpty(images[i])) {
							CommonUtils.downloadFile(
									images[i],
									cacheDir
											+ images[i].substring(images[i]
													.lastIndexOf("/")));
						}
					}

					// Only an exception counts as failure; reaching this line marks the whole
					// batch as done.
					result = true;

				} catch (Exception e) {
					result = false;
				}
			}

			return result;
		};

		/**
		 * A failure stores "0" plus the version, which never matches the success check, so the
		 * next launch downloads again.
		 */
		protected void onImagesDownloaded(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// 返回结果，代表下载成功
				PrefUtils.putString(MainActivity.this, prefKey, "1" + version);
			} else {
				PrefUtils.putString(MainActivity.this, prefKey, "0" + version);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after doInBackground returns.
			onImagesDownloaded(result);
		}
	}

	/**
	 * 更新底部item 标题 图片的颜色 背景图片
	 */
	private void updateMenuItem(MenuItemView viewSelected, boolean ok,
			boolean first) {

		// ok picks the selected state. For example, tab 2 selected with a server menu gets
		// checkedIcons[2], the item's selected image and the menu's selected color. first is
		// passed on unchanged.
		String backgroundUrl = null;
		String tintColor = null;
		// Selected state uses the selected image and color. Normal state uses the plain image and
		// the tint color.
		if (menuItems != null && menuItems.get(selectedIndex) !=null) {
			if (ok) {
				backgroundUrl = menuItems.get(selectedIndex).getsImg();
				tintColor = menuModel.getSelectedColor();
			} else {
				backgroundUrl = menuItems.get(selectedIndex).getImg();
				tintColor = menuModel.getTintColor();
			}
		}
		viewSelected.setSelectedState(ok ? checkedIcons[selectedIndex]
				: normalIcons[selectedIndex], backgroundUrl, tintColor, ok,first);

	}

	/** 显示页面并切换头部 */
	private void showFragment(BannerFragment fragment, int headMode) {
		if (fragment != null) {
			// The base class puts the fragment into the f_content container. The head switch
			// follows only for a real fragment.
			super.showFragment(R.id.f_content, fragment);
			switchHeadMode(headMode);
		}
	}

	/**
	 * 保存菜单缓存
	 */
	private void saveMenuCache(HomeBottomMenuModle menu) {
		// The stored menu is replaced only when the tabbar version differs. A changed menu sent
		// with the same version is not saved. A parse error is swallowed and leaves the stored
		// value as it was.
		try {
			// loadCachedMenu reads the same key, so this cached JSON is the only source of menu
			// data the tabs ever use.
			String json = PrefUtils.getString(this, "taoka_menu_data", "");
			HomeBottomMenuModle cached;
			if (StringUtils.isEmpty(json)) {
				// 没缓存
				PrefUtils.putString(this, "taoka_menu_data", JsonUtils.toJson(menu));
			} else {
				// 有缓存，看是否需要更新
				cached = JsonUtils.parseObject(new JSONObject(json),
						HomeBottomMenuModle.class);
				// 如果不相等就更新
				if (!menu.getTabbarVersion().equals(cached.getTabbarVersion())) {
					PrefUtils.putString(this, "taoka_menu_data", JsonUtils.toJson(menu));
				}
			}
		} catch (Exception e) {

		}
	}

	/** 获取缓存的菜单 */
	private HomeBottomMenuModle loadCachedMenu() {
		try {
			String json = PrefUtils.getString(this, "taoka_menu_data", "");
			// Returns null for an empty cache or one that fails to parse, and applyMenuData then
			// uses the built-in tabs.
			if (StringUtils.isEmpty(json)) {
				return null;
			}
			return JsonUtils.parseObject(new JSONObject(json),
					HomeBottomMenuModle.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 记录头部是否有地址 */
	private void updateHeadFlag(String tag) {
		if (StringUtils.isEmpty(tag)) {
			headHasUrl = false;
		} else {
			headHasUrl = true;
		}
	}

	// 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_LOGIN results are forwarded to the waiting JS callback.
		if (Activity.RESULT_OK == resultCode) {
			// 登录成功
			if (requestCode == REQUEST_LOGIN) {
				sendLoginResult();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// 取消登录
			if (requestCode == REQUEST_LOGIN) {
				sendResult(-1, "登录取消", new JSONObject());
			}
		}
	}

    private void showBanner(final BannerModle banner) {
        if(banner == null){
            return;
        }
        // The icon is made visible before the image loads and hidden again if loading fails.
        bannerIcon.setVisibility(View.VISIBLE);

        RequestListener requestListener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o,
            		Target target, boolean b) {
                bannerIcon.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
            		com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                /* 记录事件 */
                trackAnalytics(MainActivity.this, "cha_ping", "插屏_查看", "read", banner.getBanner_title());
                // The collapse is scheduled 2000 ms after the banner image loads. MSG_HIDE_BANNER
                // rotates the banner only if it is still shown.
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_BANNER, 2000);
                // Returning false lets Glide put the image into the view as usual.
                return false;
            }
        };
        
        bannerIcon.loadImage(banner.getBanner_pic(),requestListener);
        // Each call replaces the click listener, which then acts on the banner passed to this
        // call.
        bannerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the banner is open, a tap opens it. After the collapse animation has run, a
                // tap slides it back by half its width, and then the rotation starts again.
                if (bannerOpen) {
					/* 记录事件 */
                    trackAnalytics(MainActivity.this, "cha_ping", "插屏_点击", "click", banner.getBanner_title());
                    // handleBannerClick receives the launch extras along with the banner.
                    handleBannerClick(banner, intentExtras);
                    bannerIcon.setVisibility(View.GONE);
                    // Clearing the slot lets setBannerForTab show a new banner on this tab later.
                    bannerModels[selectedIndex] = null;
                } else {
                    // 收起来
                    ObjectAnimator ta = ObjectAnimator.ofFloat(bannerIcon, "translationX",
                            new float[] { 0f, -bannerIcon.getWidth() / 2 });
                    ta.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs in the listener's a callback, then restarts the rotation, whose
                            // own a callback collapses the banner again.
                            bannerOpen = true;
                            startBannerRotate();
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
                    ta.start();
                }
            }
        });
    }

    private void startBannerRotate() {
        // Swings from -45° to 45° in 300 ms. Repeat count 4 gives five passes, and repeat mode 2
        // (reverse) alternates the direction. After about 1500 ms the icon ends at 45°, where the
        // end handler starts.
        ObjectAnimator ta2 = ObjectAnimator.ofFloat(bannerIcon, "rotation", new float[] { -45f, 45f });
        ta2.setRepeatCount(4);
        ta2.setRepeatMode(2);
        ta2.setDuration(300);
        ta2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets rotation to 0 and shifts the banner right by half its width (integer
                // division: 121 px gives 60). bannerOpen is cleared so the next tap slides it back
                // instead of opening it.
                ObjectAnimator x1 = ObjectAnimator.ofFloat(bannerIcon, "rotation", new float[] { 45f, 0f });
                x1.start();
                ObjectAnimator moveAnim = ObjectAnimator.ofFloat(bannerIcon, "translationX", new float[] { 0f, bannerIcon.getWidth() / 2 });
                // Both end animations start together. moveAnim leaves translationX at half the
                // width until a tap slides the icon back.
                moveAnim.start();
                bannerOpen = false;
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
        ta2.start();
    }

    /** 当前页面的banner数据 */
    public void setBannerForTab(BannerModle banner) {
        // The bound 5 is written out here and must follow menuCount.
        if (selectedIndex < 0 || selectedIndex >= 5) {
            return;
        }

        // 没有缓存，说明是第一次，就打开
        if (bannerModels[selectedIndex] == null) {
            // Only the first banner for each tab is kept and shown. Later calls do nothing until a
            // click clears the slot.
            bannerModels[selectedIndex] = banner;
            showBanner(banner);
        }
    }

    /** 头部广告位 */
    public void showAdBanner(final BannerModle banner){
        if (banner == null) {
            return;
        }
        headAdImage.setVisibility(View.VISIBLE);

        RequestListener requestListener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o,
            		Target target, boolean b) {
            	// On load failure, the head ad slot is hidden.
            	headAdImage.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
            		com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        };
        
        headAdImage.loadImage(banner.getBanner_pic(),requestListener);
    }
    public void showMilestoneBanner(BannerModle banner) {
        if(banner == null){
            return;
        }
        // The dialog is sized from the screen width.
        int width = CommonUtils.getScreenWidth(this);
        // 展示插屏
        DialogUtils.showDialogSafely(DialogUtils.createBannerDialogFromModle(this, width, banner, intentExtras));
    }

    /** 头部广告位: 取第一个 */
    public void showLeftAdBanners(List<BannerModle> banners) {
        if (banners != null && banners.size() > 0) {
            // Only the first banner is used; the rest of the list is ignored.
            showAdBanner(banners.get(0));
        }
    }

    /** 当前页的角标广告: 取第一个 */
    public void showSideBanners(List<BannerModle> banners) {
        if (banners != null && banners.size() > 0) {
            // Goes through setBannerForTab, so only the current tab's first banner is kept.
            setBannerForTab(banners.get(0));
        }
    }

    /** 用户中心取到的资产信息: 存起来并刷新各页面的显示 */
    public void saveUserInfo(UserInfoModle modle) {
        // Delegates to the UserInfoManager instance for this context.
        UserInfoManager.getInstance(this).update(modle);
    }

    /** 用户中心要滚动到的栏目名,只取一次 */
    public String takePendingString() {
        // A second call returns null until applyExtras stores a new name.
        String s = pendingString;
        pendingString = null;
        return s;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, but intentExtras keeps the first
        // launch's extras. Only applyExtras reads the new ones.
        setIntent(intent);
        applyExtras(intent.getExtras());
    }

    /**
     * 外部参数: skipToPage 切换到该页(菜单未加载时等加载后选中); is_push 为"1"时打开带来的
     * other_web_modle; DlSectionName 留给用户中心滚动.
     */
    private void applyExtras(Bundle extras) {
        // getExtras returns null for an intent without extras.
        if (extras == null) {
            return;
        }
        // A new name replaces one that takePendingString has not yet taken.
        if (extras.containsKey("DlSectionName")) {
            pendingString = extras.getString("DlSectionName");
        }
        // A missing key gives -1. Out-of-range values such as 7 are ignored, and the earlier
        // skipToPage stays in place.
        int page = extras.getInt("skipToPage", -1);
        if (page >= 0 && page < menuCount) {
            skipToPage = page;
            // Before the menu loads, selection waits for onMenuLoaded, which uses skipToPage.
            if (menuLoaded) {
                selectMenu(menuViews[page], false);
            }
        }
        BannerModle banner = (BannerModle) extras.getSerializable("other_web_modle");
        // The banner opens only for launches marked with is_push "1". It is removed from the
        // extras either way.
        if (banner != null && "1".equals(extras.getString("is_push"))) {
            handleBanner(banner);
        }
        // 只用一次,不随 intentExtras 带给后面打开的页面
        extras.remove("skipToPage");
        extras.remove("other_web_modle");
    }

    /** 返回键: 有退出提示(user_exit_tip)先确认,没有直接退出 */
    @Override
    public void onBackPressed() {
        // The tip is either a BannerModle in JSON or a plain sentence. An empty value means the
        // back key exits at once.
        String tip = PrefUtils.getString(this, "user_exit_tip", "");
        if (StringUtils.isEmpty(tip)) {
            super.onBackPressed();
            return;
        }
        BannerModle exitTip = null;
        try {
            // A plain sentence is not JSON and throws here, leaving exitTip null for the fallback
            // below.
            exitTip = JsonUtils.parseObject(new JSONObject(tip), BannerModle.class);
        } catch (Exception e) {
        }
        if (exitTip == null) {
            // 只是一句提示语
            exitTip = new BannerModle();
            exitTip.setBanner_title(tip);
        }
        // Any earlier exit dialog is cancelled, so repeated back presses keep only one.
        DialogUtils.cancelDialogSafely(exitDialog);
        exitDialog = DialogUtils.createExitDialog(this, exitTip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button closes the dialog and finishes the activity; the first button
                // only closes it.
                exitDialog.dismiss();
                finish();
            }
        });
        // Shown after both listeners are set. Each listener dismisses the dialog through the
        // field, which holds this dialog.
        exitDialog.show();
    }

	/** 请求登录的结果 */
	private void sendLoginResult() {
		// 获取用户信息
		JSONObject user = getUserInfo(this);
		if (user != null) {
			sendResult(0, "ok", user);
		} else {
			// Code 0 even without user info; only the message "error" tells the caller it failed.
			sendResult(0, "error", new JSONObject());
		}
	}

	/**
	 * jsCallback 是请求登录，请求分享所留下的
	 */
	private void sendResult(int result, String message, JSONObject data) {
		if (jsCallback == null) {
			return;
		}
		JSONObject response = JsBridge.getJSONObject(result, message, data);
		jsCallback.onResult(response);
		// Cleared after one reply, so each JS request gets at most one response and later results
		// are dropped.
		jsCallback = null;
	}

    public void showShare(ShareModle modle) {
        // Any open share dialog is dismissed first, so at most one is shown.
        if(shareDialog!=null){
            shareDialog.dismiss();
        }
        shareDialog = DialogUtils.createShareDialog(this,modle,"");
        // createShareDialog can return null, and then nothing is shown.
        if(shareDialog == null){
            return;
        }

        showDialogFullWidth(shareDialog, this);
    }

    private void showDialogFullWidth(Dialog dialog, Activity context) {
        // The width is set before show so the dialog opens at full screen width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(context);
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    @Override
    public void onShareResult(SHARE_MEDIA shareMedia, boolean success) {
        // Success reports code 0 with the platform name under "platform". Failure, or a JSON
        // error, reports -1 with "error".
        super.onShareResult(shareMedia, success);
        JSONObject result = new JSONObject();
        if(success){
            try {
                result.put("platform", shareMedia.name());
                sendResult(0, "ok", result);
            }catch (Exception e){
                sendResult(-1, "error", result);
            }
        }else{
            sendResult(-1, "error", result);
        }
    }

	public void onPageStateChanged(boolean selected) {
		
	}
	
	@Override
	public void onDestroy() {
		// The trade SDK is torn down and the share dialog dismissed before the base class runs
		// onDestroy.
		AlibcTradeSDK.destory();
		DialogUtils.cancelDialogSafely(shareDialog);
		DialogUtils.cancelDialogSafely(exitDialog);
		super.onDestroy();
	}
}
