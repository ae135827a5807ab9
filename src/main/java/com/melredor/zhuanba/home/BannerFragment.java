/*
 * Turns banner-ad response bundles into on-screen ads and records page analytics for a fragment. A
 * ContextHandler created in onAttach sends each message to handleRequestResult. On a successful
 * bundle, that method passes it to the host activity and to showBanners. showBanners walks
 * ResponseParser.BANNER_KEYS by position and sends each non-empty list to one of several places: a
 * head ad over the activity content, a popup dialog or activity finish, or one of four side slots
 * in the fragment's RelativeLayout root. onResume and onHiddenChanged compare the stored login and
 * sex-type values with UserInfoModle and call the reloadData hook when they differ.
 */
package com.melredor.zhuanba.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.search.UserCenterFragment2;
import com.melredor.zhuanba.discover.HomeBarFragment;
import com.melredor.zhuanba.utils.BannerUtil;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.widget.ContextHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BannerFragment extends Fragment {
    /**
     * Casts getActivity(), so it returns null before attach or after detach, and throws
     * ClassCastException if the host is not a BaseActivity.
     */
    public BaseActivity getBaseActivity(){
        return ((BaseActivity)getActivity());
    }
    public boolean isEmptyText(String ss){
        if (StringUtils.isEmpty(ss)){
            return true;
        }
        return false;
    }

    public View rootView;
    /**
     * Created in onAttach, so it is null until the fragment is attached; onPause clears its queue.
     */
    protected ContextHandler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each message goes through the banner handling first and then the onMessageReceived hook,
        // so subclasses see it after any banners have been shown.
        handler = new ContextHandler(context) {
            @Override
            public void onMessage(Message msg) {
                BannerFragment.this.handleRequestResult(msg);
                BannerFragment.this.onMessageReceived(msg);
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the login state so that onResume can tell when it has changed.
        isLogin = UserInfoModle.isLogin(getContext());
    }

    /**
     * Empty hook for subclasses; it receives every handler message, including banner responses.
     */
    protected void onMessageReceived(Message msg) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name is the "currentpage" argument when arguments exist, otherwise the class's
        // simple name; onPause uses the same rule, so start and end events pair up.
        if(getArguments()!=null){
            MobclickAgent.onPageStart(getArguments().getString("currentpage", this.getClass().getSimpleName()));
        }else {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }

        // Reloads only when the user's sex type or login state differs from what was last
        // recorded. Fragments under a HomeBarFragment parent and UserCenterFragment2 are excluded.
        // Because their stored values are not updated, the comparison stays true on every later
        // resume.
        if(!userSexType.equals(UserInfoModle.getUserSexType(getContext()))||isLogin!=UserInfoModle.isLogin(getContext())){
            if(!(getParentFragment() instanceof HomeBarFragment||this instanceof UserCenterFragment2)){
                isLogin = UserInfoModle.isLogin(getContext());
                userSexType = UserInfoModle.getUserSexType(getContext());
                reloadData();
            }
        }
    }

    public void backToTop() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null to removeCallbacksAndMessages matches every token, so all queued responses
        // and callbacks are dropped while paused.
        if(this.handler!=null){
            this.handler.removeCallbacksAndMessages(null);
        }
        if(getArguments()!=null){
            MobclickAgent.onPageEnd(getArguments().getString("currentpage", this.getClass().getSimpleName()));
        }else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection. A missing field or denied access is rethrown as an unchecked
            // RuntimeException during view teardown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * page is a 1-based result page that SwipeListFragment resets to 1 and advances. userSexType
     * starts at "0" and is compared with UserInfoModle on resume and on hide changes.
     */
    public int page = 1;
    public int currentTab =0;
    public String userSexType="0";

    /**
     * Head ad view added to the activity content frame; it is kept so the next showHeadAd can
     * remove it.
     */
    protected ImageNetView m_HeadAdView;
    /**
     * Current view per side slot, indexed 0 right-bottom, 1 right-top, 2 left-top, 3 left-bottom,
     * matching the cases in showBanners.
     */
    private ImageNetView[] sideAdViews = new ImageNetView[4];
    /**
     * Per slot, true from the end of the slide until the wobble ends; clicks consult it to decide
     * between replaying the animation and opening the banner.
     */
    private boolean[] sideAdAnimating = new boolean[4];
    private boolean isLogin=false;
    /**
     * Needs an attached BaseActivity, a data bundle, requset_ok true and error_code "0". The
     * activity gets the bundle first, with 0 as its second argument, then this fragment's
     * showBanners.
     */
    private void handleRequestResult(Message msg) {
        BaseActivity hostActivity =getBaseActivity();
        if (hostActivity == null)
            return;

        Bundle data = msg.getData();
        if (data == null)
            return;
        if (data.getBoolean("requset_ok")) {
            String errorCode = data.getString("error_code");
            if (errorCode.equals("0")) {
                hostActivity.showBanners(data, 0);
                showBanners(data);
            }
        }
    }

    public void showBanners(Bundle data) {
        BaseActivity hostActivity = getBaseActivity();
        if (hostActivity == null) {
            return;
        }

        // Side ads are added directly to the root, so nothing is shown unless the fragment's view
        // is a RelativeLayout.
        View root = getView();
        if (!(root instanceof RelativeLayout)) {
            return;
        }

        RelativeLayout rl = (RelativeLayout) root;
        // The position in BANNER_KEYS, not the key text, picks the case in the switch below; an
        // entry equal to "head_ad" is skipped wherever it sits.
        for (int i = 0; i < ResponseParser.BANNER_KEYS.length; i++) {
            if ("head_ad".equals(ResponseParser.BANNER_KEYS[i]))
                continue;

            // Each list is read back as a LinkedList under its key. A missing or empty list, or a
            // null first element, leaves that position untouched.
            List<BannerModle> banners = (LinkedList<BannerModle>) data
                    .getSerializable(ResponseParser.BANNER_KEYS[i]);
            if (banners == null || banners.size() <= 0) {
                continue;
            }

            BannerModle tempBanner = banners.get(0);
            if (tempBanner == null) {
                continue;
            }

            // Before positions 0 and 2 are refreshed, the existing head view or right-bottom slot
            // view is hidden. It then stays hidden when the new pass shows nothing there, e.g. for
            // a task-award banner or inside a HomeBarFragment.
            if(m_HeadAdView!=null&&i==0){
                m_HeadAdView.setVisibility(View.GONE);
            }
            if(sideAdViews[0]!=null&&i==2){
                sideAdViews[0].setVisibility(View.GONE);
            }

            switch (i) {
                case 0: // 页面头部广告
                    // HomeBarFragment instances never get the head ad; other fragments attach it
                    // to the activity's android.R.id.content view.
                    if(!(this instanceof HomeBarFragment)){
                        showHeadAd(hostActivity, banners, hostActivity.getWindow().getDecorView()
                                .findViewById(android.R.id.content));
                    }
                    break;

                // 处理页面弹窗广告
                case 1:
                    // A banner flag of "-1" is handled by the activity at once. The activity then
                    // finishes unless the banner params parse to a map with needFinish "0".
                    // Missing or unparseable params therefore close the page.
                    if ("-1".equals(tempBanner.getBanner_flag())) {
                        hostActivity.handleBanner(tempBanner);
                        HashMap<String, String> params = JsonUtils.toMap(tempBanner
                                .getBanner_params());
                        if (params == null || !"0".equals(params.get("needFinish"))) {
                            hostActivity.finish();
                        }
                    } else {
                        // A new popup is built only when there is none or the current one is not
                        // showing, so repeated responses do not stack dialogs.
                        if (hostActivity.adDialog == null
                                || !hostActivity.adDialog.isShowing()) {
                            hostActivity.adDialog = DialogUtils.createBannerDialog(
                                    hostActivity,
                                    ScreenUtils.getScreenWidth(hostActivity),
                                    banners, getArguments());
                        }
                    }
                    break;

                // 处理页面右下侧广告
                case 2:
                    // A task-award banner swaps the right-bottom ad for the activity's milestone,
                    // which is queried only when not already active. Otherwise the milestone is
                    // hidden and slot 0 shows the ad.
                    if (tempBanner.isTaskAwardHB()) {
                        if (!hostActivity.milestoneActive) {
                            hostActivity.requestMilestone("query");
                        }
                    } else {
                        hostActivity.hideMilestone();
                        showSideAd(rl, banners, 0, null);
                    }
                    break;

                // 处理页面右上侧广告
                case 3:
                    showSideAd(rl, banners, 1, null);
                    break;

                // 处理页面左上侧广告
                case 4:
                    showSideAd(rl, banners, 2, null);
                    break;

                // 处理页面左下侧广告
                case 5:
                    showSideAd(rl, banners, 3, null);
                    break;

            }
        }
    }
    /**
     * Empty hook called right after a side ad view is added, always with isSuccess true. The three
     * ints passed are screen width, screen width and screen height, in that order.
     */
    public void onAdImageLoaded(boolean isSuccess, ImageView iv,int screenWidth,int screenHeight,int screenHeight2){

    }

    /**
     * Replaces any previous head ad in the given frame with one banner chosen by
     * BannerUtil.pickBanner. It returns without adding anything when the parent is not a
     * FrameLayout or no banner is picked; the old view has already been removed by then.
     */
    private void showHeadAd(final BaseActivity hostActivity, final List<BannerModle> banners,
                            final View parent) {
        if (!(parent instanceof FrameLayout)) {
            return;
        }
        final FrameLayout container = (FrameLayout) parent;
        if (m_HeadAdView != null) {
            container.removeView(m_HeadAdView);
        }

        final BannerModle tempBanner = BannerUtil.pickBanner(hostActivity, banners, false);

        if (tempBanner==null) {
            return;
        }
        m_HeadAdView = new ImageNetView(hostActivity);
        m_HeadAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m_HeadAdView.loadImage(tempBanner.getBanner_pic(), (com.bumptech.glide.request.RequestListener) null);
        FrameLayout.LayoutParams layoutParams = null;
        // From API 21 the status bar height is added to the view height; in both cases the top
        // margin is the activity's topInset.
        if (Build.VERSION.SDK_INT >= 21) {
            layoutParams = new FrameLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.title_bar_home_search_height),
                    getResources().getDimensionPixelSize(R.dimen.title_bar_home_height_top)
                            + ScreenUtils.getStatusBarHeight(hostActivity));
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.title_bar_home_search_height),
                    getResources().getDimensionPixelSize(R.dimen.title_bar_home_height_top));
        }
        layoutParams.setMargins(0, hostActivity.topInset,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height_img),
                0);
        // Anchored top-right and pushed left by title_bar_height_img pixels.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        m_HeadAdView.setLayoutParams(layoutParams);
        container.addView(m_HeadAdView);
        m_HeadAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.trackAnalytics(hostActivity, "page_ad",
                        "页面广告", "headad", tempBanner.getBanner_title());
                hostActivity.handleBannerClick(tempBanner, getArguments());

                // The click is recorded in the "base_head_ad_list" history under the article id,
                // and via markClick, before the slot is refilled.
                HistoryUtils.add(hostActivity, "base_head_ad_list",
                        tempBanner.getArticle_id());
                BannerUtil.markClick(hostActivity, tempBanner);
                // One second later showHeadAd runs again with the same list; it removes this view
                // and places a newly picked banner.
                m_HeadAdView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHeadAd(hostActivity, banners, parent);
                    }
                }, 1000);
            }
        });
        m_HeadAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one banner in side slot index (0 to 3) of parentLayout. currentImage is the view to
     * replace on a click-triggered refresh, or null to use the slot's stored view.
     */
    private void showSideAd(final RelativeLayout parentLayout, final List<BannerModle> banners,
                            final int index, final ImageNetView currentImage) {
        // anchor only sets the animation's slide direction. It starts as the slot index, and
        // adgravity can change it to 2 (left edge) or 0 (right edge).
        int anchor = index;
        try{
            final BaseActivity hostActivity =getBaseActivity();
            final BannerModle tempBanner = BannerUtil.pickBanner(hostActivity, banners, false);
            if (tempBanner == null) {
                return;
            }
            final ImageNetView lastAdView = currentImage == null ? sideAdViews[index] : currentImage;
            // If the slot's stored view already carries the picked banner's picture URL in its
            // ad_image tag, it is only made visible again and no new view is built.
            if (lastAdView != null) {
                Object obj = sideAdViews[index].getTag(R.id.ad_image);
                if (obj instanceof String && tempBanner.getBanner_pic().equals(obj)) {
                    if (!sideAdViews[index].isShown()) {
                        sideAdViews[index].setVisibility(View.VISIBLE);
                    }
                    return;
                }
                parentLayout.removeView(lastAdView);
            }

            // Each slot has its own history list and analytics label; an index outside 0 to 3
            // keeps the slot-0 values.
            String historyListName = "fragment_right_ad_list";
            String trackLabel = "xiaohongbao";
            switch (index) {
                case 0:
                    historyListName = "fragment_right_ad_list";
                    trackLabel = "xiaohongbao";
                    break;
                case 1:
                    historyListName = "fragment_right_top_ad_list";
                    trackLabel = "right_top_ad";
                    break;
                case 2:
                    historyListName = "fragment_left_top_ad_list";
                    trackLabel = "left_top_ad";
                    break;
                case 3:
                    historyListName = "fragment_left_bottom_ad_list";
                    trackLabel = "left_bottom_ad";
                    break;
                default:
                    break;
            }
            final String listName = historyListName;
            final String label = trackLabel;
            final ImageNetView adView = new ImageNetView(hostActivity);

            // The image may be up to 80dp wide but the layout width is 55dp; the wrap_content
            // height with adjustViewBounds follows the image's aspect ratio.
            adView.setMaxWidth(CommonUtils.dpToPx(hostActivity, 80));
            adView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            adView.setAdjustViewBounds(true);
            adView.loadImage(tempBanner.getBanner_pic(), (com.bumptech.glide.request.RequestListener) null);
            // This URL tag is what the duplicate check above compares on the next call for this
            // slot.
            adView.setTag(R.id.ad_image, tempBanner.getBanner_pic());
            sideAdViews[index] = adView;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(hostActivity, 55),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            HashMap<String, String> extras = JsonUtils.toMap(tempBanner.getBanner_params());
            // needAnim defaults to "1", which swings the ad when shown and on the first click; any
            // other value in the banner params turns the animation off.
            String needAnim = "1";
            if (extras.containsKey("needAnim")) {
                needAnim = extras.get("needAnim");
            }
            // Without adgravity, each slot takes its own corner with a 130dp margin from the top
            // or bottom edge.
            if (StringUtils.isEmpty(extras.get("adgravity"))) {
                switch (index) {
                    case 0:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(hostActivity, 130));
                        break;
                    case 1:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.setMargins(0, CommonUtils.dpToPx(hostActivity, 130), 0, 0);
                        break;
                    case 2:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.setMargins(0, CommonUtils.dpToPx(hostActivity, 130), 0, 0);
                        break;
                    case 3:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(hostActivity, 130));
                        break;
                    default:
                        break;
                }
            } else {
                // adgravity is a comma list of codes: 0 left, 1 top, 2 right, 3 bottom, 4 vertical
                // centre; other codes are ignored. For example, "2,4" pins the ad to the right
                // edge at mid-height and sets anchor 0, so it slides left.
                String[] split = extras.get("adgravity").split(",");
                for (int i = 0; i < split.length; i++) {
                    switch (split[i]) {
                        case "0":
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            anchor = 2;
                            break;
                        case "1":
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            break;
                        case "2":
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            anchor = 0;
                            break;
                        case "3":
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            break;
                        case "4":
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            break;
                    }
                }
            }

            // admargin needs exactly four comma parts (left, top, right, bottom), and each non-"0"
            // part n becomes a screen dimension divided by n. On a 1080x1920 screen, "0,4,10,0"
            // gives a top margin of 480 and a right margin of 108, replacing any default margins.
            String admargin = extras.get("admargin");
            if (!StringUtils.isEmpty(admargin)) {
                String[] split = admargin.split(",");
                if (split.length == 4) {
                    layoutParams.setMargins(
                            "0".equals(split[0]) ? 0 : ScreenUtils.getScreenWidth((Context) hostActivity)
                                    / Integer.parseInt(split[0]),
                            "0".equals(split[1]) ? 0 : ScreenUtils.getScreenHeight((Context) hostActivity)
                                    / Integer.parseInt(split[1]),
                            "0".equals(split[2]) ? 0 : ScreenUtils.getScreenWidth((Context) hostActivity)
                                    / Integer.parseInt(split[2]),
                            "0".equals(split[3]) ? 0 : ScreenUtils.getScreenHeight((Context) hostActivity)
                                    / Integer.parseInt(split[3]));
                }
            }

            adView.setLayoutParams(layoutParams);
            parentLayout.addView(adView);

            // When needAnim is "1", the first swing plays as soon as the view is added.
            if ("1".equals(needAnim)) {
                animateSideAd(adView, index, anchor);
            }
            final String animFlag = needAnim;
            final int sideAnchor = anchor;
            // With animation on, a click while the slot is not marked animating only replays the
            // swing. A click during the wobble, or any click with animation off, tracks and opens
            // the banner.
            adView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 广告未在摆动时，点击先播放动画
                    if (!sideAdAnimating[index] && "1".equals(animFlag)) {
                        animateSideAd(v, index, sideAnchor);
                    } else {
                        hostActivity.trackAnalytics(hostActivity, "page_ad",
                                "页面广告", label, tempBanner.getBanner_title());
                        HistoryUtils.add(hostActivity, listName, tempBanner.getArticle_id());
                        Bundle args = getArguments();
                        hostActivity.handleBannerClick(tempBanner, args);
                        BannerUtil.markClick(hostActivity, tempBanner);

                        // After one second the slot is refilled from the same list, passing this
                        // view so that it is the one removed.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSideAd(parentLayout, banners, index, adView);
                            }
                        }, 1000);
                    }
                }
            });

            this.onAdImageLoaded(true,adView, ScreenUtils.getScreenWidth((Context) hostActivity),
                    ScreenUtils.getScreenWidth(hostActivity),
                    ScreenUtils.getScreenHeight(hostActivity));

        }catch (Exception ex){
           // Any exception while building the slot, such as a non-numeric admargin part, is
           // printed and the remaining steps are skipped.
           ex.printStackTrace();
        }
    }

    /**
     * Slides the view by half its width, wobbles it, then brings it back. Anchors 0 and 1 (right
     * side) slide left and others slide right. getWidth()/2 is integer division, so a 111-pixel
     * view moves 55 pixels.
     */
    private void animateSideAd(final View v, final int index, final int sideAnchor) {
        if (v == null) {
            return;
        }
        final View view = v;
        // 幅度为图片宽度的一半
        ObjectAnimator l1;
        if (0 == sideAnchor || 1 == sideAnchor) {
            l1 = ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0F, -(view.getWidth() / 2)});
        } else {
            l1 = ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0F, (view.getWidth() / 2)});
        }
        l1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is set only once the slide ends, so clicks during the slide still count
                // as not animating.
                sideAdAnimating[index] = true;
                // Swings between -45 and 45 degrees. A repeat count of 4 in REVERSE mode gives
                // five 300ms passes (1.5s) ending at 45, which is where the restoring rotation
                // below starts.
                ObjectAnimator l2 = ObjectAnimator.ofFloat(view, "rotation", new float[]{-45.0F, 45.0F});
                l2.setRepeatCount(4);
                l2.setRepeatMode(ObjectAnimator.REVERSE);
                l2.setDuration(300L);
                l2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 恢复角度
                        ObjectAnimator.ofFloat(view, "rotation", new float[]{45.0F, 0.0F}).start();
                        // 恢复位置
                        if (0 == sideAnchor || 1 == sideAnchor) {
                            ObjectAnimator.ofFloat(view, "translationX", new float[]{-(view.getWidth() / 2), 0.0F})
                                    .start();
                        } else {
                            ObjectAnimator.ofFloat(view, "translationX", new float[]{(view.getWidth() / 2), 0.0F})
                                    .start();
                        }
                        // Cleared as soon as the restoring animations start, not when they finish.
                        sideAdAnimating[index] = false;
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
                l2.start();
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
        l1.start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike onResume, only the sex type is checked here, and no parent or subclass is
        // excluded.
        if(!userSexType.equals(UserInfoModle.getUserSexType(getContext()))){
            userSexType = UserInfoModle.getUserSexType(getContext());
            reloadData();
        }
    }
    public void reloadData(){

    }

    /** 作为主页的一个tab被选中时 */
    public void onTabSelected(int index) {
    }

    /** 主页头部显示或隐藏时 */
    public void onHeadVisibilityChanged(boolean visible) {
    }

    /** 主页头部滚动状态变化时 */
    public void onHeadScrollStateChanged(int scrollState) {
    }
}
