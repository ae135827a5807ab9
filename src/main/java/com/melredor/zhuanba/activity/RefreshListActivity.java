/*
 * Shows one content fragment picked from the launching intent's "skip_to" extra, under a shared
 * header, with login gating and a comment bar with an emoji panel. onCreate keeps the extras as
 * pageParams and reads the stored login flag, and initEvents then runs dispatchSkipTo, which calls
 * one open* method. A gated open* method starts LoginActivity with its own request code;
 * onActivityResult runs the same method again after a successful login and finishes the activity
 * on any other result. pageParams is shared, changing page state: open* methods add keys such as
 * "url_params" to it before passing it to fragments as arguments. The task flags that
 * openHomeCategory and openBarPage set also decide which SDK teardown onDestroy performs.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.mdad.sdk.mdsdk.AdManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.adapter.emoji.EmojiGridAdapter;
import com.melredor.zhuanba.adapter.emoji.FacePagerAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.EmojiModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.home.CommentListFragment;
import com.melredor.zhuanba.home.DynamicFragment;
import com.melredor.zhuanba.home.HomeFragment2;
import com.melredor.zhuanba.home.KdjFragment;
import com.melredor.zhuanba.search.BrowseHistoryFragment;
import com.melredor.zhuanba.search.MallListFragment;
import com.melredor.zhuanba.search.TaoKeSearchMenuFragment;
import com.melredor.zhuanba.search.UserCenterFragment;
import com.melredor.zhuanba.discover.DiscoverFragment;
import com.melredor.zhuanba.discover.HomeBarFragment;
import com.melredor.zhuanba.discover.HomeFragment;
import com.melredor.zhuanba.discover.YouHuiListFragment;
import com.melredor.zhuanba.collect.YouHuiFavoriteFragment;
import com.melredor.zhuanba.comment.tabs.CommentTabsFragment;
import com.melredor.zhuanba.message.MessageDetailListFragment;
import com.melredor.zhuanba.message.MessageTypeListFragment;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.LogUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.umeng.analytics.MobclickAgent;

import fdg.ewa.wda.c.a.q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Also receives scroll callbacks from DiscoverFragment, which move the floating header only when
 * headSearchShowType "2" has built the header animators.
 */
public class RefreshListActivity extends SwipeBackActivity implements OnClickListener,
        DiscoverFragment.OnDiscoverScrollListener{
    /**
     * Each request code matches one gated open* method that onActivityResult calls again after
     * login. REQUEST_SEND_COMMENT is the only one that is not followed by finish() when login does
     * not return RESULT_OK.
     */
    private final static int REQUEST_SEND_COMMENT = 0x01;
    private final static int REQUEST_KA_QUAN = 0x02;
    private final static int REQUEST_MY_COMMENT = 0x03;
    private final static int REQUEST_DYNAMIC_FAVORITE = 0x04;
    private final static int REQUEST_FAV_SAVE = 0x05;
    private final static int REQUEST_MY_CENTER = 0x06;
    private final static int REQUEST_TAOKE_HISTORY = 0X07;
    private final static int REQUEST_HOME_CATEGORY = 0X08;
    private final static int REQUEST_BAR_PAGE = 0x09;

    // 0: not logged in, 1: logged in
    private int loginState = 0;

    /**
     * The header views are looked up in initHeadViews. The icons start hidden, and each page shows
     * the ones it needs.
     */
    private TextView titleView;
    private ImageNetView titleImage;
    private ImageView backIcon;
    private ImageView delIcon;
    private ImageView cartIcon;
    private ImageView userCenterIcon;
    private TextView searchView;

    /**
     * The comment-bar views are bound by initCommentBottom, so sendComment, the emoji methods and
     * setReplyTarget depend on createCommentDialog having run first.
     */
    private TextView sendCommentView;
    private ImageView emojiButton;
    private EditText commentEdit;
    /**
     * Passed to CommonUtils.showSoftInput2 when the emoji panel closes, and cancelled in
     * onDestroy.
     */
    public Dialog commentDialog;
    private LinearLayout faceContainer;
    private ViewPager facePager;
    private LinearLayout faceDotsContainer;

    /**
     * sendComment replies through this fragment unless fromMyComment is set. In that case it
     * replies through the selected tab of myCommentFragment.
     */
    private CommentListFragment commentFragment;
    private CommentTabsFragment myCommentFragment;
    private boolean fromMyComment;

    /**
     * Created on the first showPopupMenu call and reused after that.
     */
    private PopupWindow popupMenu;
    /**
     * showAnimator is built by animateHeaderOut and hideAnimator by animateHeaderIn. Both exist
     * only after headSearchShowType "2" is handled.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Updated on every replaceFragment call so that onBackRefresh can reload whichever fragment is
     * showing.
     */
    private BannerFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_collect);
        applyStatusBarLayoutViews(findViewById(R.id.include_collect_head), findViewById(R.id.rl_head_content));
        // The extras bundle becomes the shared page state. Later steps write keys into it and hand
        // the same bundle to fragments.
        pageParams = getIntent().getExtras();
        // A missing preference counts as logged out (0). A successful login result later sets the
        // field to 1 without writing the preference.
        loginState = PrefUtils.getInt(this, "uer_login_flaSg", 0);
        if (pageParams != null) {
            isDynamic = pageParams.getBoolean("is_dynamic", false);
            // Any non-empty "is_push" value makes back navigation go home instead of just
            // finishing.
            updatePushFlag(pageParams.getString("is_push"));
        }
        // The views must be bound before initEvents, because dispatchSkipTo's open* methods call
        // setTitle and change the header icons.
        initHeadViews();
        initEvents();
    }

    private void updatePushFlag(String isPush) {
        // Null and empty strings both give false.
        hasPush = StringUtils.isEmpty(isPush) ? false : true;
    }

    private void initHeadViews() {
        titleView = (TextView) findViewById(R.id.tv_title_recent);
        titleImage = (ImageNetView) findViewById(R.id.inv_head_middle);
        // The image title stays hidden until setTitle receives a value starting with "http".
        titleImage.setVisibility(View.GONE);
        backIcon = (ImageView) findViewById(R.id.iv_quan_head_back);
        delIcon = (ImageView) findViewById(R.id.iv_collection_head_del);
        // delIcon, cartIcon, userCenterIcon and searchView are hidden by default.
        // initSearchAction, initHeaderByType and initDynamicHeader show them for particular pages.
        delIcon.setVisibility(View.GONE);
        cartIcon = (ImageView) findViewById(R.id.iv_head_my_car);
        cartIcon.setVisibility(View.GONE);
        userCenterIcon = (ImageView) findViewById(R.id.iv_user_center);
        userCenterIcon.setVisibility(View.GONE);
        searchView = (TextView) findViewById(R.id.tv_search);
        searchView.setVisibility(View.GONE);
    }

    private void initEvents() {
        // Picks the page content first, then wires the back arrow. The arrow behaves the same as
        // the hardware back key in onKeyDown.
        dispatchSkipTo();
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Stores the message look time before leaving, so message pages record the moment
            	// they were closed.
            	saveMessageLookTime();
                if (hasPush) {
                    goHome(null);
                } else {
                    finish();
                }
            }
        });
    }
    private void initAdSdk() {
        // Passes the current member id from UserInfoModle. onDestroy calls onAppExit for the sdk,
        // wake-up and md task pages that led here.
        AdManager.getInstance(this).init(this, "YOUR_APP_ID", UserInfoModle.getMid(this), "YOUR_APP_SECRET");
    }
    private void initTaskSdk() {
        // Called with the member id and then with true. It runs for mc tasks from openHomeCategory
        // and as part of initTaskSdkOnce. onDestroy calls q.a(this).b() for those same task kinds.
        fdg.ewa.wda.c.d_2.a((Context) this).a(UserInfoModle.getMid(this));
        fdg.ewa.wda.c.d_2.a((Context) this).a(true);
        q.a(this).a();
    }
    private void initIntegralWall() {
        // The builder receives an app key and the member id before being handed over together with
        // this activity. Used for zy tasks and inside initTaskSdkOnce.
        com.erm.integralwall.core.d.a_2.a_3 builder = new com.erm.integralwall.core.d.a_2.a_3();
        builder.a("YOUR_APP_KEY");
        builder.b(UserInfoModle.getMid(this));
        com.erm.integralwall.core.d_2.a().a(this, null, builder);
    }
    public void initCommentBottom(View root) {
        // Binds the activity's comment fields to the views under root. After a later call, the
        // methods here act on the newest root's views.
        faceContainer = (LinearLayout) root.findViewById(R.id.chat_face_container);
        facePager = (ViewPager) root.findViewById(R.id.face_viewpager);
        facePager.setOnPageChangeListener(new PageChangeListener());
        faceDotsContainer = (LinearLayout) root.findViewById(R.id.face_dots_container);
        sendCommentView = (TextView) root.findViewById(R.id.tv_send_comment);
        sendCommentView.setOnClickListener(this);
        emojiButton = (ImageView) root.findViewById(R.id.iv_send_emoji);
        emojiButton.setOnClickListener(this);
        commentEdit = (EditText) root.findViewById(R.id.et_comment);
        commentEdit.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The send button turns blue at 2 or more characters and grey below that. sendComment
            // still rejects text shorter than 4 characters after trimming, so "abc" shows blue but
            // gets the length toast.
            @Override
            public void afterTextChanged(Editable s) {
                if (2 <= s.length()) {
                    sendCommentView.setTextColor(getResources().getColor(R.color.comment_post_color_blue));
                }
                if (2 > s.length()) {
                    sendCommentView.setTextColor(getResources().getColor(R.color.comment_post_color_gray));
                }
            }
        });
        // Any focus change, gained or lost, collapses the emoji panel.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                faceContainer.setVisibility(View.GONE);
            }
        });
        // loadEmojiList must run first, because initFaceViewPager sizes its pages from emojiList.
        loadEmojiList();
        initFaceViewPager();
    }
    private boolean hasPush = false;
    private boolean isDynamic = false;
    private boolean isHeaderVisible = true;
    /**
     * isHeaderFloat is set only by headSearchShowType "2". It gates both scroll callbacks, so
     * other pages never animate the header.
     */
    private boolean isHeaderFloat = false;

    /**
     * With a non-empty type, writes "type" into pageParams and sets the whole bundle as the
     * fragment's arguments. With a null or empty type, the fragment keeps any arguments it already
     * has; MessageTypeListFragment and KdjFragment receive none.
     */
    private void showFragmentWithType(String type, BannerFragment fragment) {
        if (!StringUtils.isEmpty(type)) {
            pageParams.putString("type", type);
            fragment.setArguments(pageParams);
        }
        replaceFragment(R.id.f_content, fragment);
    }

    /**
     * A null bundle leaves the fragment without arguments. The content always goes into
     * R.id.f_content.
     */
    private void showFragmentWithArgs(Bundle args, BannerFragment fragment) {
        if (args != null) {
            fragment.setArguments(args);
        }
        replaceFragment(R.id.f_content, fragment);
    }

    private void dispatchSkipTo() {
        // A missing or unknown skip_to matches no branch, so only the header is shown and the
        // content area stays empty.
        String skipTo = pageParams.getString("skip_to");
        if ("myQuan".equals(skipTo)) {
            openKaQuan();
        } else if ("comment".equals(skipTo)) {
            setTitle(getString(R.string.comment));
            // The fragment is kept in a field because sendComment replies through it later.
            commentFragment = new CommentListFragment();
            commentFragment.setArguments(pageParams);
            showFragmentWithType("CacheComment", commentFragment);
        } else if ("myComment".equals(skipTo)) {
            // Set before the login check, so after a login round trip sendComment still targets
            // the tabbed fragment.
            fromMyComment = true;
            openMyComment();
        } else if ("dynamicMyFavorite".equals(skipTo)) {
            openDynamicFavorite();
        } else if ("my_msg".equals(skipTo)) {
        	setTitle(pageParams.getString("skip_title"));
            showFragmentWithType("", new MessageTypeListFragment());
        } else if ("my_msg_list".equals(skipTo)) {
        	setTitle( pageParams.getString("skip_title"));
        	showFragmentWithArgs(pageParams, new MessageDetailListFragment());
		}else if ("kdj".equals(skipTo)) {
            openKdj();
        } else if ("youhuilist".equals(skipTo)) {
            openYouhuiList();
        } else if ("home_category".equals(skipTo)) {
            openHomeCategory();
        } else if ("all_stores".equals(skipTo)) {
            openAllStores();
        } else if ("store_detail".equals(skipTo)) {
            openStoreDetail();
        } else if ("tagSysNo".equals(skipTo) || "brand".equals(skipTo)) {
            BannerModle modle = (BannerModle) pageParams.getSerializable("BannerModle");
            openBanner(modle);
        } else if ("bar_page".equals(skipTo)) {
        	openBarPage();
        } else if ("super_quan_search_menu".equals(skipTo)) {
        	setTitle(pageParams.getString("skip_title"));
            showFragmentWithArgs(pageParams, new TaoKeSearchMenuFragment());
        } else if ("myFavSave".equals(skipTo)) {
            openFavSave();
        } else if ("myTaoKeHistory".equals(skipTo)) {
            openTaoKeHistory();
        } else if ("find_other_like".equals(skipTo)){
            openFindOtherLike();
        }else if("my_center".equals(skipTo)){
            openMyCenter();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the comment-bar views that initCommentBottom registered with this listener.
        switch (v.getId()) {
            case R.id.iv_send_emoji:
            	toggleEmojiPanel();
                break;
            case R.id.tv_send_comment:
                // Closes the emoji panel before sending, so that a LoginActivity detour does not
                // return to an open panel.
                faceContainer.setVisibility(View.GONE);
                sendComment();
                break;
            case R.id.et_comment:
                faceContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, marks the session as logged in and repeats the action that was
        // interrupted, which now takes its logged-in branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SEND_COMMENT:
                    loginState = 1;
                    sendComment();
                    break;
                case REQUEST_KA_QUAN:
                    loginState = 1;
                    openKaQuan();
                    break;
                case REQUEST_MY_COMMENT:
                    loginState = 1;
                    openMyComment();
                    break;
                case REQUEST_DYNAMIC_FAVORITE:
                    loginState = 1;
                    openDynamicFavorite();
                    break;
                case REQUEST_FAV_SAVE:
                    loginState = 1;
                    openFavSave();
                    break;
                case REQUEST_MY_CENTER:
                    loginState = 1;
                    openMyCenter();
                    break;
                case REQUEST_TAOKE_HISTORY:
                    loginState = 1;
                    openTaoKeHistory();
                    break;
                case REQUEST_HOME_CATEGORY:
                    loginState = 1;
                    openHomeCategory();
                    break;
                case REQUEST_BAR_PAGE:
                	loginState = 1;
                	openBarPage();
                	break;
                default:
                    break;
            }
        } else {
            // A gated page that returns without login has nothing to show, so the activity closes.
            // A cancelled comment login only leaves the typed text where it was.
            switch (requestCode) {
                case REQUEST_KA_QUAN:
                case REQUEST_MY_COMMENT:
                case REQUEST_DYNAMIC_FAVORITE:
                case REQUEST_FAV_SAVE:
                case REQUEST_MY_CENTER:
                case REQUEST_TAOKE_HISTORY:
                case REQUEST_HOME_CATEGORY:
                case REQUEST_BAR_PAGE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The text is read again each time, so the retry from onActivityResult sends whatever is in
     * the edit box then. "  ab  " trims to 2 characters and gets the toast without any login
     * check.
     */
    private void sendComment() {
        String content = commentEdit.getText().toString();
        if (content == null || content.trim().length() < 4) {
            showToast(getString(R.string.send_comment_length_tip));
            return;
        }
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_SEND_COMMENT);
        } else {
        	// In the my-comment flow, the reply goes through the tab at selectedIndex, which is
        	// cast to CommentListFragment. replyTo is an empty string until setReplyTarget sets
        	// it.
        	if (fromMyComment) {
					((CommentListFragment) myCommentFragment.fragments.get(myCommentFragment.selectedIndex)).sendReply(content, replyTo);
			}else {
				commentFragment.sendReply(content, replyTo);
			}
        }
    }

    private void toggleEmojiPanel(){
        // The keyboard is hidden before the toggle. When the panel closes, the keyboard is
        // reopened through the comment dialog.
        CommonUtils.hideSoftInput(commentEdit, this);
        if(faceContainer.getVisibility()==View.GONE){
            faceContainer.setVisibility(View.VISIBLE);
            CommonUtils.hideSoftInput(commentEdit, this);
        } else {
            faceContainer.setVisibility(View.GONE);
            CommonUtils.showSoftInput2(commentEdit, commentDialog);
        }
    }

    /**
     * Unlike most pages, this passes a new bundle holding only isKaQuan, so none of pageParams
     * reaches HomeBarFragment.
     */
    private void openKaQuan() {
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_KA_QUAN);
        } else {
            setTitle(pageParams.getString("skip_title"));
            Bundle bundle = new Bundle();
            bundle.putBoolean("isKaQuan", true);
            showFragmentWithArgs(bundle, new HomeBarFragment());
        }
    }
    private void openMyComment() {
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_MY_COMMENT);
        } else {
        	setTitle(getString(R.string.my_comment));
            myCommentFragment = new CommentTabsFragment();
            myCommentFragment.setArguments(pageParams);
            showFragmentWithType("CacheMYComment", myCommentFragment);
        }
    }
    private void openDynamicFavorite() {
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_DYNAMIC_FAVORITE);
        } else {
            setTitle(pageParams.getString("skip_title"));
            YouHuiListFragment fragment = new YouHuiListFragment();
            fragment.setArguments(pageParams);
            replaceFragment(R.id.f_content, fragment);
        }
    }
    /**
     * Set by openBarPage from the "isMdTask" extra. onDestroy reads it only when no home-category
     * task flag is set.
     */
    private boolean isMdTask = false;
    private void openBarPage(){
    	// Login is required only for md tasks. Other bar pages open straight away whatever the
    	// login state.
    	isMdTask = pageParams.getBoolean("isMdTask", false);
    	if (isMdTask) {
    		if (loginState == 0) {
				openActivityWithBundle(LoginActivity.class, null, REQUEST_BAR_PAGE);
				return;
			}else {
				if (isMdTask) {
					initAdSdk();
				}
			}
    	}
    	// headSearchShowType is read from the "url_params" map already in the extras and decides
    	// which search icons the header shows.
    	String headSearchShowType = StringUtils.getMapValue((HashMap) pageParams.getSerializable("url_params"), "headSearchShowType");
        initHeaderByType(headSearchShowType);
    	showFragmentWithArgs(pageParams, new HomeBarFragment());
    }
    private void openFavSave() {
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_FAV_SAVE);
        } else {
        	setTitle(pageParams.getString("skip_title"));
        	// "1" opens the favorites list without arguments and "2" opens it with youhuitype
        	// "21". Any other value sets the title but leaves the content empty.
        	String favourType = pageParams.getString("favourType", "");
			if ("1".equals(favourType)) {
				BannerFragment fragment = new YouHuiFavoriteFragment();
				replaceFragment(R.id.f_content, fragment);
			}else if ("2".equals(favourType)) {
				BannerFragment fragment = new YouHuiFavoriteFragment();
				Bundle bundle = new Bundle();
				bundle.putString("youhuitype", "21");
				fragment.setArguments(bundle);
				replaceFragment(R.id.f_content, fragment);
			}
        }
    }
    private void openMyCenter() {
    	// The title is set before the login check, so it is already in place when the page returns
    	// from LoginActivity.
    	setTitle(pageParams.getString("skip_title"));
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_MY_CENTER);
        } else {
            BannerFragment fragment = new UserCenterFragment();
            fragment.setArguments(pageParams);
            replaceFragment(R.id.f_content, fragment);
        }
    }
    
    private void openTaoKeHistory(){
        if (loginState == 0) {
            openActivityWithBundle(LoginActivity.class, null, REQUEST_TAOKE_HISTORY);
        } else {
        	setTitle("浏览历史");
            replaceFragment(R.id.f_content, new BrowseHistoryFragment());
        }
    }
    private void openFindOtherLike() {
        setTitle("相似优惠券");
        BannerFragment fragment = new HomeFragment2();
        // The flag is written into the shared pageParams, so it remains there for later uses of
        // the bundle.
        pageParams.putBoolean("isFindOtherLike", true);
        fragment.setArguments(pageParams);
        replaceFragment(R.id.f_content, fragment);
    }
    /**
     * 保存url_params参数
     */
	private void saveBannerParams(BannerModle bannerModle) {
		// Converts the banner's JSON parameter string to a map and stores it under "url_params",
		// the same key that openBanner and openHomeCategory fill.
		HashMap<String, String> params = JsonUtils.toMap(bannerModle.getBanner_params());
        pageParams.putSerializable("url_params", params);
	}
    private void openKdj() {
    	setTitle(pageParams.getString("skip_title"));
    	// A null type skips setArguments, so KdjFragment receives no page params.
    	showFragmentWithType(null, new KdjFragment());
    }

    private void openYouhuiList() {
    	setTitle(pageParams.getString("skip_title"));
        HomeFragment fragment = new HomeFragment();
        // youhuitype is stored as an int here, while other pages store it as a string.
        pageParams.putInt("youhuitype", 10);
        pageParams.putString("identifier", "home");
        fragment.setArguments(pageParams);
        replaceFragment(R.id.f_content, fragment);
    }
    
    /**
     * Set only to true, by openHomeCategory, and never reset. onDestroy uses them to choose the
     * SDK teardown.
     */
    private boolean isMcTask = false;
    private boolean isZyTask = false;
    private boolean isSdkTask = false;
    private boolean isWakeUpTask = false;
    private void openHomeCategory(){
    	BannerModle bannerModle = (BannerModle) pageParams.getSerializable("BannerModle");
    	// The banner's parameters decide both the task kind and the fragment type. With params
    	// null, no task is set, "url_params" is stored as null, and only sub_name picks the
    	// fragment.
    	HashMap<String, String> params = JsonUtils.toMap(bannerModle.getBanner_params());
    	if (null != params) {
    		// youhuitype "2005" means a wake-up task when isWakeUp is "1" and an sdk task
    		// otherwise. For other types, isMcTask "1" is checked before isZyTask "1", so a map
    		// with both set counts only as mc.
    		if ("2005".equals(params.get("youhuitype"))) {
    			if (params.containsKey("isWakeUp") && "1".equals(params.get("isWakeUp"))) {
    				isWakeUpTask = true;
    			}else {
					isSdkTask = true;
				}
    		}else {
    			if ("1".equals(params.get("isMcTask"))) {
    				isMcTask = true;
    			} else if("1".equals(params.get("isZyTask"))){
    				isZyTask = true;
    			}
    		}
    		// Every task kind needs login. After login, onActivityResult calls this method again,
    		// which sets the flags again and then reaches the matching SDK initialisation.
    		if (isWakeUpTask || isSdkTask || isMcTask || isZyTask) {
    			if (loginState == 0){
    				openActivityWithBundle(LoginActivity.class, null, REQUEST_HOME_CATEGORY);
    				return;
    			}else if ((isSdkTask || isWakeUpTask) ) {
    				initTaskSdkOnce();
    			} else if(isMcTask){
    				initTaskSdk();
    			} else if (isZyTask) {
    				initIntegralWall();
				}
			}
		}
    	
        pageParams.putSerializable("url_params", params);
        BannerFragment fragment;
        // is_zhuanke "1" selects DiscoverFragment, the source of the scroll callbacks. Otherwise a
        // "luntan" sub_name selects the forum list with the dynamic header, and anything else
        // selects HomeFragment with a search button.
        if (null != params && "1".equals(params.get("is_zhuanke"))) {
        	setTitle(pageParams.getString("skip_title"));
            fragment = new DiscoverFragment();
            pageParams.putBoolean("is_zhuanke", true);
        } else if ("luntan".equals(bannerModle.getSub_name())) {
        	pageParams.putBoolean("is_dynamic", true);
        	initDynamicHeader();
            fragment = new YouHuiListFragment();
        } else {
            initSearchAction();
            fragment = new HomeFragment();
        }
        fragment.setArguments(pageParams);
        replaceFragment(R.id.f_content, fragment);
    }
    
    
    private void initTaskSdkOnce() {
		// A stored "0" or a missing value runs all three initialisations and stores "1", so later
		// sdk pages skip them. onDestroy resets the value to "0" when an sdk or wake-up task page
		// closes.
		String init_task_sdk_flag = PrefUtils.getString(this,"init_task_sdk_flag" , "0");
		if ("0".equals(init_task_sdk_flag)) {
			initAdSdk();
			initTaskSdk();
			initIntegralWall();
			PrefUtils.putString(this, "init_task_sdk_flag", "1");
		}
	}
    
	private void openAllStores() {
		setTitle(pageParams.getString("skip_title"));
		BannerFragment fragment = new MallListFragment();
		fragment.setArguments(pageParams);
		replaceFragment(R.id.f_content, fragment);
    }

    private void openBanner(BannerModle modle) {
        // Builds url_params from the banner's sub_type → sub_value entry and then merges the
        // banner params over it, so a duplicate key takes the banner-param value. For example,
        // sub_type "brand" with params {"headSearchShowType":"1"} gives both keys and a super-quan
        // search button.
        BannerFragment fragment = new HomeFragment();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(modle.getSub_type(), modle.getSub_value());
        params.putAll(JsonUtils.toMap(modle.getBanner_params()));
        String headSearchShowType = StringUtils.getMapValue(params, "headSearchShowType");
        initHeaderByType(headSearchShowType);
        pageParams.putSerializable("url_params", params);
        fragment.setArguments(pageParams);
        replaceFragment(R.id.f_content, fragment);
    }

    private void openStoreDetail() {
    	// The current and previous page names fall back to fixed defaults when the extras lack
    	// "currentpage" or "prepage".
    	setPageParams(pageParams.getString("currentpage", "商家详情"), pageParams.getString("prepage", "搜索页面"), pageParams);
        setTitle(pageParams.getString("skip_title"));
    	DynamicFragment fragment = new DynamicFragment();
        fragment.setArguments(pageParams);
        replaceFragment(R.id.f_content, fragment);
    }

    /**
     * Sent with every reply. It stays empty until setReplyTarget is called and is not reset by
     * clearComment.
     */
    private String replyTo = new String();

    /**
     * Shows the reply target in the hint, focuses the edit box and toggles the soft keyboard so
     * the user can type straight away.
     */
    public void setReplyTarget(String replyTarget, String replyTo) {
        this.replyTo = replyTo;
        commentEdit.setHint("回复:   " + replyTarget);
        commentEdit.requestFocus();
        CommonUtils.toggleSoftInput2(this);
    }

    /**
     * Clears the text but keeps the reply hint and replyTo. resetComment does the same thing.
     */
    public void clearComment() {
        commentEdit.setText("");
        CommonUtils.hideSoftInput(commentEdit, this);
    }

    public void resetComment() {
        clearComment();
    }

    // 表情部分
    private int faceColumns = 7;
    /**
     * Each page is a 7×4 grid of 28 cells. The last cell is kept for the delete key, so a page
     * holds 27 emojis.
     */
    private int faceRows = 4;
    private List<View> pageViews = new ArrayList<View>();
    private List<EmojiModle> emojiList;

    /**
     * Adds one page and one 20×20 px dot per page. With an empty emoji list there are no pages, no
     * adapter is set, and no dot is selected.
     */
    private void initFaceViewPager() {
        pageViews.clear();
        for (int i = 0; i < countFacePages(); i++) {
            pageViews.add(createFacePage(i));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(20, 20);
            faceDotsContainer.addView(createDotView(i), params);
        }
        if (pageViews.size() > 0) {
            FacePagerAdapter facePagerAdapter = new FacePagerAdapter(pageViews);
            facePager.setAdapter(facePagerAdapter);
            faceDotsContainer.getChildAt(0).setSelected(true);
        }
    }

    /**
     * Ceiling division by 27. For example, 60 emojis give 60 / 27 = 2 with remainder 6, so 3
     * pages, and exactly 54 give 2 pages.
     */
    private int countFacePages() {
        int total = emojiList.size();
        int pageSize = faceColumns * faceRows - 1;
        return total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
    }

    /**
     * emojiList starts empty, so a missing asset leaves zero pages. After parsing, the first 58
     * entries are dropped. If that subList call throws, the caught exception leaves the full
     * parsed list in place.
     */
    private void loadEmojiList() {
        try {
            emojiList = new ArrayList<>();
            String jsonString = CommonUtils.readAssetFile(this, "emoji/emoji.txt");
            if (jsonString != null) {
                emojiList = JsonUtils.parseList(new JSONArray(jsonString), emojiList, EmojiModle.class);
                emojiList = emojiList.subList(58, emojiList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the dot row in step with the pager. It assumes the dot container's child indexes match
     * page numbers, as initFaceViewPager creates them.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // All dots are cleared first, so exactly one stays selected after a swipe.
            for (int i = 0; i < faceDotsContainer.getChildCount(); i++) {
                faceDotsContainer.getChildAt(i).setSelected(false);
            }
            faceDotsContainer.getChildAt(arg0).setSelected(true);
        }
    }

    private View createFacePage(int page) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_face_gridview, null);
        GridView chartFaceGv = (GridView) view.findViewById(R.id.chart_face_gv);
        List<EmojiModle> subList = new ArrayList<EmojiModle>();
        int pageSize = faceColumns * faceRows - 1;
        int listSize = emojiList.size();
        // Takes the range [27·page, min(27·(page+1), size)). For 60 emojis, page 2 covers 54–59,
        // which is 6 emojis, before the delete cell is added.
        subList.addAll(emojiList.subList(pageSize * page, (page + 1) * pageSize > listSize ? listSize : (page + 1)
                * pageSize));
        // Every page ends with a delete cell whose image name is "000". The click handler below
        // checks for that value.
        subList.add(new EmojiModle("000", "删除"));
        chartFaceGv.setAdapter(new EmojiGridAdapter(subList, this));
        chartFaceGv.setNumColumns(faceColumns);
        chartFaceGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads child 1 as the emoji's text and child 2 as its image name, so this
                    // depends on the cell layout from EmojiGridAdapter keeping that order.
                    String faceText = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
                    String imageNameString = ((TextView) ((LinearLayout) view).getChildAt(2)).getText().toString();
                    if (!imageNameString.contains("000")) {
                        insertText(buildEmojiSpan(imageNameString, faceText));
                    } else {
                        deleteEmoji();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return chartFaceGv;
    }

    /**
     * The emoji text is kept as the content, and an image from "emoji/png/f<name>.png" is drawn
     * over exactly those characters. If the asset cannot be read, the plain text is returned
     * without the image.
     */
    private SpannableStringBuilder buildEmojiSpan(String imageNameString, String faceText) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        try {
            spannableString.append(faceText);
            spannableString.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(getAssets()
                            .open("emoji/png/f" + imageNameString + ".png"))), spannableString.length()
                            - faceText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    private void insertText(CharSequence text) {
        Editable editable = commentEdit.getText();
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // Selected text is removed first, so an emoji replaces a selection instead of being
        // inserted next to it.
        if (start != end) {
            editable.replace(start, end, "");
        }
        int curPosition = Selection.getSelectionEnd(editable);
        editable.insert(curPosition, text);
    }

    /**
     * Does nothing on empty text or with the cursor at position 0. A collapsed cursor removes a
     * whole emoji token if one ends there and otherwise one character; a selection is deleted as a
     * whole.
     */
    private void deleteEmoji() {
        Editable editable = commentEdit.getText();
        int length = editable.length();
        if (length == 0) {
            return;
        }
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (end <= 0) {
            return;
        }
        if (end == start) {
            int emojiLength = emojiTokenLength(end);
            if (emojiLength > 0) {
                editable.delete(end - emojiLength, end);
            } else {
                editable.delete(end - 1, end);
            }
        } else {
            editable.delete(start, end);
        }
    }

    /**
     * Returns the length of the known emoji token ending at the cursor, or 0. For "hi[smile]" with
     * the cursor at 9, the last "[" is at 2, so "[smile]" gives 7 if some emoji's value equals it.
     * Tokens from the 58 dropped entries never match.
     */
    private int emojiTokenLength(int cursorPosition) {
        String beforeCursor = commentEdit.getText().toString().substring(0, cursorPosition);
        if (!beforeCursor.substring(beforeCursor.length() - 1).equals("]")) {
            return 0;
        }
        int openIndex = beforeCursor.lastIndexOf("[");
        if (openIndex < 0) {
            return 0;
        }
        String emojiTid = beforeCursor.substring(openIndex);
        for (int i = 0; i < emojiList.size(); i++) {
            if (emojiList.get(i).getValue().equals(emojiTid)) {
                return emojiTid.length();
            }
        }
        return 0;
    }

    private ImageView createDotView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.dot_image, null);
        ImageView dotImage = (ImageView) view.findViewById(R.id.face_dot);
        // The dot's id is its page index, which matches the page number that PageChangeListener
        // selects.
        dotImage.setId(position);
        return dotImage;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Page names include skip_to, so each routed page is tracked separately. The onPause name
        // matches this one.
        MobclickAgent.onPageStart("RefreshListActivity"+pageParams.getString("skip_to"));
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("RefreshListActivity"+pageParams.getString("skip_to"));
    }
    
    /**
     * 保存消息最后查看时间
     */
    private void saveMessageLookTime() {
    	try {
    		// "my_msg" stores the current time under one shared key. "my_msg_list" stores it under
    		// a key per positive msg_show_type; type 3, for example, gives
    		// "msg_look_time_prefix3". A failure is only logged.
    		if ("my_msg".equals(pageParams.getString("skip_to"))) {
    			PrefUtils.putString(this, "msg_center_look_time", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    		}else {
        		int msg_show_type = pageParams.getInt("msg_show_type",-1);
        		if (msg_show_type >0 && "my_msg_list".equals(pageParams.getString("skip_to"))) {
        			PrefUtils.putString(this, "msg_look_time_prefix" + msg_show_type, DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    			}
			}
		} catch (Exception e) {
			LogUtils.logError("RefreshListActivity", "消息最后查看时间保存失败");
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through the same path as the header back arrow and is reported as
        // handled. Other keys return false without calling the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	saveMessageLookTime();
            if (hasPush) {
                goHome(null);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    private void initSearchAction() {
    	setTitle(pageParams.getString("skip_title"));
        // The filter icon becomes a search button that opens the search page.
        delIcon.setImageResource(R.drawable.ic_action_filter_search_black);
        delIcon.setVisibility(View.VISIBLE);
        delIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchPage();
            }
        });
    }
    private void initHeaderByType(String headSearchShowType) {
    	setTitle(pageParams.getString("skip_title"));
        if (!StringUtils.isEmpty(headSearchShowType)) {
            // "0" and "1" differ only in which search screen the icon opens. A non-empty value
            // other than "0", "1" or "2" leaves all header icons hidden.
            if ("0".equals(headSearchShowType)) {
                delIcon.setImageResource(R.drawable.ic_action_filter_search_black);
                delIcon.setVisibility(View.VISIBLE);
                delIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchNext(pageParams);
                    }
                });
            } else if ("1".equals(headSearchShowType)) {
                delIcon.setImageResource(R.drawable.ic_action_filter_search_black);
                delIcon.setVisibility(View.VISIBLE);
                delIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSuperQuanSearch(null,pageParams);
                    }
                });
            } else if ("2".equals(headSearchShowType)) {
                isHeaderFloat = true;
                // The slide distance is the title-bar height plus the status-bar height, which is
                // counted only on API 21 and later, where it is added; on older versions 0 is
                // added.
                int statusBarHeight =  Build.VERSION.SDK_INT>=21?ScreenUtils.getStatusBarHeight(this):0;
                int headerOffset = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top)+statusBarHeight;
                // Both animator sets are built up front. From here on, onScrollDelta and
                // onScrollTop only start and cancel them.
                animateHeaderOut(headerOffset);
                animateHeaderIn(headerOffset);
                delIcon.setImageResource(R.drawable.ic_action_filter_search_black);
                delIcon.setVisibility(View.VISIBLE);
                delIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	openSuperQuanSearch(null,pageParams);
                    }
                });
                cartIcon.setVisibility(View.VISIBLE);
                cartIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	HashMap<String, Object> param = new HashMap<String, Object>();
                    	param.put("currentpage", pageParams.getString("currentpage", ""));
                    	param.put("标题", "购物车");
                    	trackUmeng(RefreshListActivity.this, "点击", param);
                    	openWebPage(RefreshListActivity.this, null, true);
                    }
                });
                searchView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	Bundle bundle = new Bundle();
                    	bundle.putString("currentpage", "淘客检索");
                        openActivityWithBundle(TaoKaSearchActivity.class,bundle,0);
                    }
                });
            }
        } else {
            // With no search type, only forum pages (is_dynamic) get a search icon. Its handler
            // works the same way as the one in initDynamicHeader.
            if (isDynamic) {
            	delIcon.setImageResource(R.drawable.ic_action_filter_search_black);
            	delIcon.setVisibility(View.VISIBLE);
            	delIcon.setOnClickListener(new OnClickListener() {

    				@Override
    				public void onClick(View v) {
                         pageParams.putString("nextpage", "论坛搜索页面");
                         pageParams.putBoolean("is_dynamic_search", true);
                         // The existing url_params map is changed in place, or created if absent.
                         // youhuitype is forced to "19" before the bundle is forwarded.
                         HashMap<String, String> params = (HashMap<String, String>) pageParams.getSerializable("url_params");
                         if (params == null) {
                        	params = new HashMap<String, String>();
						}
                         params.put("youhuitype", "19");
                         pageParams.putSerializable("url_params", params);
                         openSearchNext(pageParams);
    				}
    			});
			}
        }
    }

    /**
     * Used for "luntan" home categories. It adds the forum search (youhuitype "19") and a
     * user-center icon that opens the forum center page.
     */
    private void initDynamicHeader() {
    	setTitle(pageParams.getString("skip_title"));
    	delIcon.setImageResource(R.drawable.ic_action_filter_search_black);
    	delIcon.setVisibility(View.VISIBLE);
    	delIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                 pageParams.putString("nextpage", "论坛搜索页面");
                 pageParams.putBoolean("is_dynamic_search", true);
                 HashMap<String, String> params = (HashMap<String, String>) pageParams.getSerializable("url_params");
                 if (params == null) {
                	 params = new HashMap<String, String>();
                 }
                 params.put("youhuitype", "19");
                 pageParams.putSerializable("url_params", params);
                 openSearchNext(pageParams);
			}
		});
    	userCenterIcon.setVisibility(View.VISIBLE);
    	userCenterIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUrl(ApiUrls.forumCenterUrl, null);
			}
		});
    }

    protected void createPopupMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.item_menu_dynamic, null);
        popupMenu = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platforms, a PopupWindow needs a background drawable before outside touches
        // will dismiss it, so an empty one is set.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        popupMenu.setOutsideTouchable(true);
        popupMenu.setFocusable(true);
        content.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
            }
        });
        content.findViewById(R.id.tv_my_dynamic).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Each menu item maps to one openDynamicPage type: 2 for posts, 4 for favorites
            	// and 3 for comments.
            	openDynamicPage(2);
                popupMenu.dismiss();
            }
        });
        content.findViewById(R.id.tv_my_dynamic_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	openDynamicPage(4);
                popupMenu.dismiss();
            }
        });
        content.findViewById(R.id.tv_my_dynamic_comment).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	openDynamicPage(3);
                popupMenu.dismiss();
            }
        });
    }
    private void openDynamicPage(int type){
		// checkLogin must pass for the type. Each case opens a new instance of this activity whose
		// skip_to leads dispatchSkipTo to the matching page. Request code 0 matches no case in
		// onActivityResult.
		if (type > 0 && checkLogin(type, this)) {
			Bundle bundle = new Bundle();
			bundle.putString("youhuitype", String.valueOf(19));
			switch (type) {
            case 4://我的收藏
            	bundle.putString("url", ApiUrls.favoritesUrl);
            	bundle.putString("skip_to", "dynamicMyFavorite");
            	bundle.putString("skip_title", "我的收藏");
            	openActivityWithBundle(RefreshListActivity.class, bundle, 0);
				break;
            case 2://我的帖子
            	// Posts and favorites share the "dynamicMyFavorite" route and differ only in the
            	// list URL and title.
            	bundle.putString("url", ApiUrls.zdmListUrl+"?mytopic=1");
            	bundle.putString("skip_to", "dynamicMyFavorite");
            	bundle.putString("skip_title", "我的帖子");
            	openActivityWithBundle(RefreshListActivity.class, bundle, 0);
				break;
            case 3://我的评论
            	bundle.putBoolean("isMyDynamic", true);
            	bundle.putString("skip_to", "myComment");
            	openActivityWithBundle(RefreshListActivity.class, bundle, 0);
				break;

			default:
				break;
			}
		}
	
    }
    protected void showPopupMenu(View parent) {
        if (popupMenu == null) {
            createPopupMenu();
        }
        final int[] pos = new int[2];
        // Places the menu's top-left corner at the anchor's bottom-left screen position.
        parent.getLocationOnScreen(pos);
        popupMenu.showAtLocation(parent, Gravity.NO_GRAVITY, pos[0], pos[1] + parent.getHeight());
    }

    public void setTitle(String title) {
        // A null or empty title keeps whatever title is showing. A value starting with "http" is
        // loaded as an image in place of the text.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        if (title.startsWith("http")) {
            titleView.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setImageNetUrl(title);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        }
    }
    @Override
    public void onScrollDelta(int deltaY, int y) {
        // The first scroll while the title is visible cancels any running reverse animation and
        // starts showAnimator, which moves the title up and grows the search box. The flag then
        // blocks repeats until onScrollTop.
        if (isHeaderVisible && isHeaderFloat && showAnimator!=null && hideAnimator!=null) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            showAnimator.start();
            isHeaderVisible = false;
        }
    }
    @Override
    public void onScrollTop() {
        // Does the reverse of onScrollDelta, and only after the header has been moved away.
        if (!isHeaderVisible && isHeaderFloat && showAnimator!=null && hideAnimator!=null) {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            hideAnimator.start();
            isHeaderVisible = true;
        }
    }

    /**
     * The title and image move up by deltaY, and the search box grows horizontally from 0 to 1
     * around the right end of the title area, which is the screen width minus two header image
     * widths. setDuration(1000) on the set replaces the children's 500 ms.
     */
    private void animateHeaderOut(int deltaY){
        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(titleView, "translationY", -deltaY).setDuration(500);
        ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(titleImage, "translationY", -deltaY).setDuration(500);
        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(searchView, "scaleX", 0, 1);
        showAnimator = new AnimatorSet();
        int titleWidth = CommonUtils.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.title_bar_height_img)*2;
        ViewHelper.setPivotX(searchView, titleWidth);
        ViewHelper.setPivotY(searchView, getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top)/2);
        showAnimator.playTogether(titleAnimator,imageAnimator,searchAnimator);
        showAnimator.setDuration(1000);
        showAnimator.addListener(new Animator.AnimatorListener() {
        	
			@Override
            public void onAnimationRepeat(Animator animation) {}
            // The search box is shown and the cart hidden at the start, so the box is visible
            // while it grows.
            @Override
            public void onAnimationStart(Animator animation) {
                searchView.setVisibility(View.VISIBLE);
    			cartIcon.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
        });
    }
    /**
     * Moves the title from -deltaY back to 0 and shrinks the search box. The cart is restored and
     * the search box hidden only at the end, so the box stays visible while it shrinks.
     */
    private void animateHeaderIn(int deltaY) {
    	ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(titleView, "translationY", -deltaY, 0).setDuration(500);
        ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(titleImage, "translationY", -deltaY, 0).setDuration(500);
        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(searchView, "scaleX", 1, 0);
        hideAnimator = new AnimatorSet();
        int titleWidth = CommonUtils.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.title_bar_height_img)*2;
        ViewHelper.setPivotX(searchView, titleWidth);
        ViewHelper.setPivotY(searchView, getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top)/2);
        hideAnimator.playTogether(titleAnimator,imageAnimator,searchAnimator);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                cartIcon.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        hideAnimator.setDuration(1000);
    }

    /**
     * Each call binds the comment-bar fields to the new dialog's views through initCommentBottom.
     * The dialog sits at the bottom and, when the context is a BaseActivity, spans the screen
     * width.
     */
    public Dialog createCommentDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dynamic_comment, null);
        final Dialog dialog = new Dialog(context, R.style.rp_dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        initCommentBottom(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogShareAnim);
        if(context instanceof BaseActivity) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int screenWidth = ScreenUtils.getScreenWidth((BaseActivity) context);
            lp.width = screenWidth;
            window.setAttributes(lp);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back only dismisses the dialog and is consumed, so the activity's onKeyDown does
                // not run while the dialog is open.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
    	// The else-if chain means only the first matching task kind is torn down. Sdk and wake-up
    	// pages also reset the init flag so the next such page initialises again. A zy task has no
    	// teardown here.
    	if (isWakeUpTask || isSdkTask) {
    		PrefUtils.putString(this, "init_task_sdk_flag", "0");
    		q.a(this).b();
    		AdManager.getInstance(this).onAppExit();
		}else if (isMcTask) {
			q.a(this).b();
		}else if (isMdTask) {
			AdManager.getInstance(this).onAppExit();
			AdManager.getInstance(this).commonTaskExit();
		}
        super.onDestroy();
        DialogUtils.cancelDialogSafely(commentDialog);
        // The header animators are cancelled and cleared so that none keeps running after the
        // activity is destroyed.
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }
	
	/**
	 * 当前界面title白色样式
	 */
	public void applyWhiteHeadStyle() {
		// Only colours and images change. Whether each icon is visible stays as the page set it.
		findViewById(R.id.include_collect_head).setBackgroundDrawable(getResources().getDrawable(R.drawable.time_to_buy_head_style));
		findViewById(R.id.v_head_divider).setVisibility(View.GONE);
		titleView.setTextColor(getResources().getColor(R.color.white));
		delIcon.setImageResource(R.drawable.ic_action_filter_search_white);
		backIcon.setImageResource(R.drawable.webview_back_white);
		cartIcon.setImageResource(R.mipmap.page_main_home_title_cart_white);
	}

	@Override
	protected void replaceFragment(int containerViewId, BannerFragment fragment) {
		// Records the fragment before the base class swaps it in, so onBackRefresh reloads the
		// fragment that is showing.
		currentFragment = fragment;
		super.replaceFragment(containerViewId, fragment);
	}
	
	@Override
	public void onBackRefresh() {
		super.onBackRefresh();
		// Nothing is reloaded when no page has been placed, for example when skip_to matched no
		// route.
		if (currentFragment != null) {
			currentFragment.reloadData();
		}
	}
}
