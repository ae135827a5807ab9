/*
 * Hosts a DiscoverFragment list under a title bar: when the fragment reports a scroll, the title
 * slides up and a search field widens in its place, and when it reports the top, the two reverse.
 * onCreate reads the intent extras and builds views, listeners and the fragment only when they
 * carry "search_key". The same pageParams Bundle is handed to the fragment and, after the filter
 * button's edits, to the next search screen. Two AnimatorSets are built once in initViews and
 * switched by onScrollDelta and onScrollTop, with headerShown making each fire only once per
 * change of direction.
 */
package com.melredor.zhuanba.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.discover.DiscoverFragment;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;

import java.util.HashMap;

public class TaoKaFrameActivity extends SwipeBackActivity implements DiscoverFragment.OnDiscoverScrollListener {

    private TextView searchText;
    private DiscoverFragment contentFragment;
    private ImageView filterButton;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private int screenWidth;
    public View headView;
    private SearchUrlModle searchModel;
    private boolean isDynamic = false;
    private ImageView backButton;
    private TextView titleText;
    private boolean headerShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tao_ka_frame);
        applyStatusBarLayoutViews(findViewById(R.id.include_text_head),findViewById(R.id.rl_head_content));
        pageParams = getIntent().getExtras();
        screenWidth = CommonUtils.getScreenWidth(this);
        // Without extras or without "search_key", no views are bound and no fragment is shown, so
        // both animators stay null and the scroll callbacks do nothing.
        if (pageParams != null) {
            // Defaults to false, which selects the visible header, the grid cell type and the
            // TaoKaSearchActivity branch of the filter button.
            isDynamic = pageParams.getBoolean("is_dynamic", false);
            if(pageParams.containsKey("search_key")){
                searchModel = (SearchUrlModle) pageParams.getSerializable("search_key");
                initViews();
                bindListeners();
                showContentFragment();
            }
        }
    }

    private void initViews() {
        headView = findViewById(R.id.include_text_head);
        backButton = (ImageView) findViewById(R.id.iv_quan_head_back);
        titleText = (TextView) findViewById(R.id.tv_title_recent);
        searchText = (TextView) findViewById(R.id.tv_search);
        filterButton = (ImageView) findViewById(R.id.iv_collection_head_del);
        // Dynamic mode hides the whole header, so the title animation runs on a view that is not
        // visible.
        if (!isDynamic) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
        filterButton.setVisibility(View.VISIBLE);
        // The status bar height is added only on API 21 and above. For example, a 72 px status bar
        // plus a 144 px title bar gives translateY = 216, the distance the title moves up.
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ScreenUtils.getStatusBarHeight(this) : 0;
        int translateY = statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top);
        // Both builders set the same pivot on searchText with identical values, so the order of
        // these calls does not change the result.
        buildShowAnimator(translateY);
        buildHideAnimator(translateY);
    }

    private void bindListeners() {
        filterButton.setImageResource(R.drawable.ic_action_filter_search_black);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(searchModel!=null){
            titleText.setText(searchModel.getName());
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dynamic branch writes into the shared pageParams, so its keys stay in the
                // Bundle for later clicks and for anything else that reads it.
                if (isDynamic) {
                    pageParams.putString("nextpage", "论坛搜索页面");
                    pageParams.putBoolean("is_dynamic_search", true);
                    // This expects "url_params" to be absent or to hold a HashMap<String, String>.
                    // When it is absent, a new map is created so that "youhuitype" is always
                    // present in what openSearchNext receives.
                    HashMap<String, String> params = (HashMap<String, String>) pageParams.getSerializable("url_params");
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("youhuitype", "19");
                    pageParams.putSerializable("url_params", params);
                    openSearchNext(pageParams);
                } else {
                    // The full pageParams, including "search_key" and the flags added in
                    // showContentFragment, is forwarded with request code 0.
                    openActivityWithBundle(TaoKaSearchActivity.class, pageParams, 0);
                }
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the search text goes through the filter button, so both take the same
                // dynamic or non-dynamic branch.
                filterButton.performClick();
            }
        });
    }

    private void showContentFragment() {
        contentFragment = new DiscoverFragment();
        // The flags are put into pageParams before setArguments, so the fragment sees
        // "is_recycler_bar" and, outside dynamic mode, the grid cell type.
        pageParams.putBoolean("is_recycler_bar", true);
        if (!isDynamic) {
            pageParams.putString("cellType", "taokaGride");
        }
        contentFragment.setArguments(pageParams);
        super.showFragment(R.id.f_content, contentFragment);
    }

    private void buildShowAnimator(int translateY) {
        // With a single target value, the title animates from its current translationY to
        // -translateY. The set's setDuration(1000) below is applied to every child animation.
        ObjectAnimator moveUpAnimator = ObjectAnimator.ofFloat(titleText, "translationY", -translateY).setDuration(500);
        ObjectAnimator searchScaleAnimator = ObjectAnimator.ofFloat(searchText, "scaleX", new float[]{0, 1.0f});
        showAnimator = new AnimatorSet();
        // The scale pivot sits two title-bar icon widths in from the right edge, so the field
        // grows leftward from there. For example, with a 1080 px screen and 120 px icons, the
        // pivot is at 840. The Y pivot is half the bar height.
        ViewHelper.setPivotX(searchText, screenWidth - getResources().getDimensionPixelOffset(R.dimen.title_bar_height_img) * 2);
        ViewHelper.setPivotY(searchText, getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) / 2);
        showAnimator.playTogether(moveUpAnimator, searchScaleAnimator);
        showAnimator.setDuration(1000);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The field is made visible at the start so it is drawn while scaling up from 0.
                searchText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void buildHideAnimator(int translateY) {
        // The hide animation uses explicit start and end values, so it always returns the title
        // from -translateY to 0, even if it starts after a cancelled show.
        ObjectAnimator moveDownAnimator = ObjectAnimator.ofFloat(titleText, "translationY", -translateY, 0).setDuration(500);
        ObjectAnimator searchScaleAnimator = ObjectAnimator.ofFloat(searchText, "scaleX", new float[]{1.0f, 0});
        hideAnimator = new AnimatorSet();
        ViewHelper.setPivotX(searchText, screenWidth - getResources().getDimensionPixelOffset(R.dimen.title_bar_height_img) * 2);
        ViewHelper.setPivotY(searchText, getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) / 2);
        hideAnimator.playTogether(moveDownAnimator, searchScaleAnimator);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The field is hidden only after it has shrunk to scale 0, so it does not vanish
                // mid-animation.
                searchText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        hideAnimator.setDuration(1000);
    }

    @Override
    public void onScrollDelta(int dx, int dy) {
        // dx and dy are ignored: any reported scroll while headerShown is true runs the show
        // animation once. A running hide animation is cancelled first so the two sets do not drive
        // the same properties at once.
        if (headerShown && showAnimator != null && hideAnimator != null) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            showAnimator.start();
            headerShown = false;
        }
    }

    @Override
    public void onScrollTop() {
        // This mirrors onScrollDelta: it runs only after a show has happened, and it cancels a
        // running show before hiding.
        if (!headerShown && showAnimator != null && hideAnimator != null) {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            hideAnimator.start();
            headerShown = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animators are cancelled and set to null, so a late scroll callback fails the null
        // checks instead of starting an animation.
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }
}
