/*
 * Provides an abstract list screen with pull-to-refresh and load-more paging on top of the banner
 * fragment. The content view is inflated once and reused. Its setup wires the refresh layout, the
 * list's bottom listener and item clicks, then calls loadData. Refresh and load-more both adjust
 * the inherited page counter and the paging flags before calling requestData. Subclasses supply
 * requestData, loadData and onItemClick3, and the network-error retry button calls loadData again.
 */
package com.melredor.zhuanba.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.BaseListAdapter;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;

public abstract class SwipeListFragment extends BannerFragment implements
        SuperSwipeRefreshLayout.OnSwipeRefreshListener {


    /**
     * Inflated once and kept across view re-creation, together with the widgets found in it.
     */
    protected View contentView;

    protected SuperSwipeRefreshLayout swipeRefresh;

    protected SwipeListView listView;


    protected View progressView,noDataView,netErrorView;
    protected TextView noDataText;
    protected ImageView noDataImage;
    protected Button retryButton;
    protected FrameLayout listContainer;

    /**
     * Set before requestData runs: isRefreshing by onRefresh and isLoadingMore by the bottom
     * listener.
     */
    protected boolean isRefreshing = false;


    protected boolean isLoadingMore = false;
    /**
     * When true, load-more shows a toast and stops; only onRefresh clears it.
     */
    protected boolean noMoreData = false;
    protected BaseActivity hostActivity;
    protected BaseListAdapter adapter;
    protected String type;
    protected Bundle fragmentArgs;
    /**
     * When false, the bottom listener stops the load-more footer without a toast or request.
     */
    protected boolean canLoadMore = true;
    protected boolean autoLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            type = fragmentArgs.getString("type");
        }
        // Cached once in onCreate; the list listeners and SwipeRefreshManager use this reference.
        hostActivity =getBaseActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 视图只创建一次，复用前先从原父布局移除
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_main, container, false);
            initViews(contentView);
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before being returned.
        if(contentView.getParent()!=null){
            ((ViewGroup)contentView.getParent()).removeView(contentView);
        }

        return contentView;
    }

    private void initViews(View mView) {
        initNoDataViews(mView);
        progressView = mView.findViewById(R.id.in_progress);
        listContainer = (FrameLayout) mView.findViewById(R.id.fl_list);
        swipeRefresh = (SuperSwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefresh);
        listView = (SwipeListView)  mView.findViewById(R.id.listview);
        SwipeRefreshManager.getInstance().attach(listView,hostActivity);
        listView.setOnBottomListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: paging disabled, no more data, then no network. Each one
                // stops the load-more footer and returns. Otherwise the page advances, e.g. from 1
                // to 2, before requestData runs.
                if(!canLoadMore){
                    listView.stopLoadMore();
                    return;
                }
                if (noMoreData) {
                    hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
                    listView.stopLoadMore();
                    return;
                }
                if (!hostActivity.checkNetworkState()) {
                    hostActivity.showToast("亲，网络好像走丢了(T＿T)");
                    listView.stopLoadMore();
                    return;
                }
                isLoadingMore = true;
                page++;
                requestData();
            }
        });
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                    onItemClick3(arg0, v, position, id);


                }
            });

        }

        // Runs only on the first view creation, since initViews is called only while contentView
        // is null.
        loadData();
    }


    /**
     * Receives every list item click with its arguments unchanged.
     */
    protected abstract void onItemClick3(AdapterView<?> arg0, View v, int position, long id);


    @Override
    public void onPullEnable(boolean isSwiping) {
    }

    @Override
    public void onRefresh() {

        // After a 2-second delay on the calling thread's looper, paging restarts from page 1 and
        // noMoreData is cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                noMoreData = false;
                page = 1;
                isRefreshing = true;
                requestData();
            }
        },2000);
    }

    @Override
    public void onPullDistance(int top) {
    }
    protected abstract void loadData();

    private void initNoDataViews(View mView) {
        noDataView = mView.findViewById(R.id.in_no_data);
        noDataText = (TextView) mView.findViewById(R.id.tv_no_data);
        noDataImage = (ImageView) mView.findViewById(R.id.iv_no_data);

        netErrorView = mView.findViewById(R.id.in_net_error);
        retryButton = (Button) mView.findViewById(R.id.bt_try_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls loadData, the same entry point used on first view creation.
                loadData();
            }
        });
    }
    protected abstract void requestData();
}
