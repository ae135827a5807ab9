/*
 * Shows a vertical list of stores fetched from a single endpoint and opens a store when it is
 * tapped. The first onCreateView inflates the layout, wires the views, builds one HttpHelper2
 * bound to the fragment's handler under MSG_DATA, and starts the request. ShopParser turns the
 * response's "rows" array into the shared malls field and marks the result bundle.
 * onMessageReceived then either swaps malls into the adapter or shows the error. The retry button
 * re-runs the same request only when the network is available.
 */
package com.melredor.zhuanba.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.StoreAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class KdjFragment extends BannerFragment implements View.OnClickListener, SuperSwipeRefreshLayout.OnSwipeRefreshListener {

    /**
     * Message id given to HttpHelper2 and checked by both ShopParser and onMessageReceived, so
     * parsed data and the handler branch stay paired.
     */
    private static final int MSG_DATA = 1;

    private BaseActivity activity;
    /**
     * Kept across view re-creation so the layout is inflated, and the request sent, only once per
     * fragment instance.
     */
    private View rootView;
    private String keyword;
    private HttpHelper2 httpHelper;

    private SuperSwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;
    private StoreAdapter adapter;
    /**
     * Written by ShopParser when a response parses and read by onMessageReceived, which copies it
     * into the adapter.
     */
    private LinkedList<SearchMallModle> malls;
    private View progressView;

    private View noNetView;
    private Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getBaseActivity();
        // An empty keyword is also the cache key, and loadCache skips the fallback cache while it
        // is empty.
        this.keyword = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews must run before loadCache and requestData, which touch
        // noNetView and progressView, and initRequest must run before requestData, which calls
        // httpHelper.start2().
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_kdj, container, false);
            initViews(rootView);

            loadCache();
            initRequest();
            requestData();
        }

        // A reused rootView may still be attached to the previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again.
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);

        Bundle data = msg.getData();
        boolean isOk = data.getBoolean("requset_ok");
        String code = data.getString("error_code");

        // Success needs both the parser's "requset_ok" flag and an error_code of "0"; anything
        // else hides the spinner and toasts error_msg.
        if (isOk && code.equals("0")) {
            switch (msg.what){
                case MSG_DATA:
                    // Clearing first makes each response replace the list instead of appending
                    // duplicates.
                    adapter.clearItems();
                    adapter.appendItems(malls);
                    break;
            }

            progressView.setVisibility(View.GONE);
            noNetView.setVisibility(View.GONE);
        } else {
            hideLoading();
            activity.showToast(data.getString("error_msg"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initViews(View view) {
        //swipeRefresh
        swipeRefresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefresh);
        // Pull-to-refresh stays disabled, so onRefresh and the pull callbacks below are never
        // driven by a gesture.
        swipeRefresh.setEnabled(false);
        //recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //noNetViews
        initNoNetViews(view);
        //convenienceStoreAdapter
        adapter = StoreAdapter.newInstance(activity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (recyclerView != null) {
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<SearchMallModle>() {
                @Override
                public void onItemClick(View view, int position, SearchMallModle shop) {
                    // The tap is recorded with the shop's name before the store is opened.
                    activity.trackAnalytics(activity, "kdj_shops", "", "shop", shop.getName());
                    openShop(shop.getName(), shop.getSite(), shop.getEname());
                }
            });
        }
    }

    private void initNoNetViews(View view) {
        progressView = view.findViewById(R.id.in_progress);
        noNetView = view.findViewById(R.id.in_no_net);

        retryButton = (Button) view.findViewById(R.id.bt_try_again);
        retryButton.setOnClickListener(this);
    }

    private void initRequest() {
        httpHelper = new HttpHelper2(activity, buildUrl(), handler, MSG_DATA);
        // Responses are keyed by the keyword and tagged with today's date as yyyy-MM-dd, but
        // setNeedCache(false) asks the helper not to use the cache.
        httpHelper.setCacheKey(keyword);
        httpHelper.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
        httpHelper.setNeedCache(false);
        httpHelper.setListener(new ShopParser());
    }

    private String buildUrl() {
        // No query parameters are added; the URL is built from the base store URL alone.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        return ApiUrls.buildRequestUrl(activity, ApiUrls.kfcStoreUrl, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_try_again:
                // Without a network the request is not sent; the spinner is hidden and the
                // no-network view offers another retry.
                if (activity.checkNetworkState()) {
                    requestData();
                } else {
                    activity.showToast(activity.getString(R.string.not_network));
                    progressView.setVisibility(View.GONE);
                    noNetView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void openShop(String name, String site, String ename) {
        // Note the argument order: name, ename, then site.
        activity.openKfcStore(name, ename, site, null);
    }

    private void loadCache() {
        // Fallback cache is tried only with a non-empty keyword; if nothing is loaded from it, the
        // no-network view is shown.
        if (!StringUtils.isEmpty(keyword)) {
            ShopParser parser = new ShopParser();

            if (!RequestHelper.loadFallbackCache(MSG_DATA, parser, activity, keyword, handler)) {
                noNetView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestData() {
        progressView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);

        httpHelper.start2();
    }

    private void hideLoading() {
        progressView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onPullDistance(int top) {

    }

    @Override
    public void onPullEnable(boolean swipe) {

    }

    @Override
    public void onRefresh() {

    }

    class ShopParser extends ResponseParser {

        @Override
        public void parseResponse(JSONObject jsonObj, Bundle bundle, int when) {
            if (when == MSG_DATA) {
                try {
                    // getString throws when "rows" is missing, which the catch below turns into an
                    // empty error_msg; "requset_ok" then stays unset, so the handler takes the
                    // error branch.
                    String rows = jsonObj.getString("rows");
                    if (rows != null) {
                        malls = new LinkedList<>();
                        // parseList fills the fresh list with SearchMallModle objects built from
                        // the JSON array, and its result is cast back to LinkedList.
                        malls = (LinkedList<SearchMallModle>) JsonUtils.parseList(new JSONArray(rows), malls, SearchMallModle.class);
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
