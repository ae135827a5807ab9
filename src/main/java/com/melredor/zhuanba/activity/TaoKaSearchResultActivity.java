/*
 * Shows Taobao coupon search results for a keyword passed in as a SearchUrlModle under
 * "search_key", hosting a DiscoverFragment inside a HeaderViewPager. onCreate reads the model,
 * builds the views, wires the listeners and then loads the fragment. onNewIntent replaces the
 * model, refreshes the box, saves the keyword to taoka-mode history and loads a fresh fragment.
 * The box takes no focus here: tapping it sends its text to TaoKaSearchActivity for editing.
 * `extras` is shared by these methods and carries the search model and page name onward.
 */
package com.melredor.zhuanba.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.SearchHistoryAdapter;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.discover.DiscoverFragment;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.wedget.headerviewpager.HeaderViewPager;

import java.util.HashMap;

/**
 * 淘宝领券页搜索
 *
 */
public class TaoKaSearchResultActivity extends SwipeBackActivity {

    /**
     * 搜索框
     */
    private EditText searchEdit;

    /**
     * 搜索按钮
     */
    public TextView searchButton;

    /**
     * 清空按钮
     */
    private ImageView clearButton;

    /**
     * 容器
     */
    private DiscoverFragment resultFragment;

    /**
     * 搜索记录Adapter
     */
    public SearchHistoryAdapter searchAdapter;

    /**
     * 待处理model
     */
    private SearchUrlModle searchUrlModel;

    /**
     * 优惠容器
     */
    private HeaderViewPager headerPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tao_ka_search_result);
        applyStatusBarLayoutViews(findViewById(R.id.include_search_head), findViewById(R.id.rl_head_content));
        extras = getIntent().getExtras();
        // Falls back to an empty Bundle so that openSearch and loadResultFragment can write into
        // extras without null checks.
        if (extras == null)
            extras = new Bundle();
        if (extras != null && extras.containsKey("search_key")) {
            searchUrlModel = (SearchUrlModle) extras.getSerializable("search_key");
        }
        initViews();
        setupListeners();
        loadResultFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying a "search_key" model replaces the current search; any other
        // intent leaves the shown results as they are.
        if (intent.getExtras() == null || intent.getExtras().getSerializable("search_key") == null)
            return;
        extras = intent.getExtras();
        searchUrlModel = (SearchUrlModle) extras.getSerializable("search_key");
        // The name is shown here, whereas setupListeners shows the value; a null name leaves the
        // screen unchanged even though the model was replaced.
        String value = searchUrlModel.getName();
        if (value != null) {
            final int length = value.length();
            searchAdapter = new SearchHistoryAdapter(this);
            searchAdapter.setTaokaMode(true);
            searchEdit.setText(value);
            searchEdit.setSelection(length);
            // An empty keyword is still shown in the box but is not saved to history.
            if (length > 0)
                searchAdapter.saveHistory(value);
            searchAdapter.reload();
            // Focus is dropped again so that the next tap still goes through openSearch instead of
            // editing in place.
            searchEdit.setFocusable(false);
            loadResultFragment();
        }
    }

    private void initViews() {
        headerPager = (HeaderViewPager) findViewById(R.id.hvp_search);
        // On Lollipop and later the pager's top offset is the status bar height; on earlier
        // versions it is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerPager.setTopOffset(ScreenUtils.getStatusBarHeight(this));
            setStatusBarColor(this, R.color.white);
        } else
            headerPager.setTopOffset(0);
        searchEdit = (EditText) findViewById(R.id.et_search);
        initHint();
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchButton = (TextView) findViewById(R.id.tv_search);
        // The search button starts hidden and the clear button invisible, and the box takes no
        // focus, because editing happens in TaoKaSearchActivity.
        searchButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.INVISIBLE);
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
    }

    private void initHint() {
        SpannableString ss = new SpannableString(getResources().getString(R.string.tao_ka_search_tip));
        // The hint is set to 13dp (dip flag true) over its whole length, separately from the size
        // of typed text.
        AbsoluteSizeSpan ab = new AbsoluteSizeSpan(13, true);
        ss.setSpan(ab, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchEdit.setHint(new SpannedString(ss));
    }

    private void setupListeners() {
        searchAdapter = new SearchHistoryAdapter(this);
        searchAdapter.setTaokaMode(true);
        // Prefills the box only when the model has a non-empty value, with the cursor placed after
        // its last character.
        if (searchUrlModel != null && null != searchUrlModel.getValue() && searchUrlModel.getValue().length() > 0) {
            searchEdit.setText(searchUrlModel.getValue());
            searchEdit.setSelection(searchUrlModel.getValue().length());
        }
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openSearch();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkAvailable(TaoKaSearchResultActivity.this)) {
                    if (resultFragment != null && resultFragment instanceof DiscoverFragment) {
                        // Blocks further taps, stops any running pull-to-refresh indicator, then
                        // asks the current fragment to reload its data.
                        searchButton.setClickable(false);
                        resultFragment.swipeRefreshLayout.setRefreshing(false);
                        resultFragment.reloadData();
                    }
                } else {
                    showToast("网络异常");
                }
            }
        });
    }

    private void openSearch() {
        String text = searchEdit.getText().toString();
        // Whitespace-only text opens nothing; otherwise the typed text is wrapped, twice over, in
        // a "keyword" model under "search_key" and passed on.
        if (text.trim().length() > 0) {
            extras.putSerializable("search_key", new SearchUrlModle("keyword", text, text));
            openActivityWithBundle(TaoKaSearchActivity.class, extras, 0);
        }
    }

    private void loadResultFragment() {
        // A new fragment is built on every call, so each load replaces the previous results rather
        // than reusing them.
        resultFragment = new DiscoverFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_taoka_search", true);
        bundle.putBoolean("is_taoka_search_page", true);
        bundle.putSerializable("search_key", searchUrlModel);
        bundle.putBoolean("is_recycler_bar", true);
        bundle.putString("cellType", "taokaGride");
        if (null != searchUrlModel) {
            // url_params start from the model's extendParams JSON, then taoketype and identifier
            // are set, overriding any same-named keys; without a model no url_params are sent.
            HashMap<String, String> urlParams = JsonUtils.toMap(searchUrlModel.getExtendParams());
            urlParams.put("taoketype", "keyword");
            urlParams.put("identifier", "taokesearchresultpage");
            bundle.putSerializable("url_params", urlParams);
        }
        // The page name is put into extras before copyBannerParams(extras, bundle) runs, so it is
        // already there for that call.
        extras.putString("currentpage", "淘宝券搜索");
        copyBannerParams(extras, bundle);
        resultFragment.setArguments(bundle);
        replaceFragment(R.id.f_content, resultFragment);
        // The pager is pointed at the new fragment so that header scrolling follows the new list.
        headerPager.setCurrentScrollableContainer(resultFragment);
    }

    public void setSearchText(String text) {
        searchEdit.setText(text);
    }

    /**
     * Each call flips the v_tran_bg overlay between visible and gone.
     */
    public void toggleTranBg() {
        View vTranBg = findViewById(R.id.v_tran_bg);
        if (vTranBg.getVisibility() == View.VISIBLE) {
            vTranBg.setVisibility(View.GONE);
        } else {
            vTranBg.setVisibility(View.VISIBLE);
        }
    }
}
