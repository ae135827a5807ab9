/*
 * Shows results for the search_key in the extras. The keyword sits in a non-focusable text view
 * that reopens the input screen when tapped. The result fragment is picked once from
 * is_dynamic_search and gets a copy of the extras as its arguments.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.home.SearchResultFragment;
import com.melredor.zhuanba.home.SearchTabFragment;

/**
 * 搜索结果页. 附加参数: search_key (SearchUrlModle), is_dynamic_search, url_params.
 * 论坛搜索(is_dynamic_search)用 SearchResultFragment, 其他用按标签分页的 SearchTabFragment.
 * 点搜索框回到搜索输入页.
 */
public class QuanSearchResultActivity extends SwipeBackActivity {

    private TextView searchText;
    private BannerFragment resultFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_quan_search_result);
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        searchText = (TextView) findViewById(R.id.edit_search);
        SearchUrlModle searchKey = (SearchUrlModle) extras.getSerializable("search_key");
        if (searchKey != null) {
            searchText.setText(searchKey.getValue());
        }
        // Not focusable, so a tap runs the click listener instead of starting an edit here.
        searchText.setFocusable(false);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        loadResultFragment();
    }

    private void openSearch() {
        String text = searchText.getText().toString();
        Bundle b = new Bundle(extras);
        // The current text, not the original search_key, goes back as the key, so a keyword
        // changed through setKeyword is the one prefilled on the input screen; every other extra
        // is copied unchanged.
        b.putSerializable("search_key", new SearchUrlModle("keyword", text, text));
        openActivityWithBundle(QuanSearchActivity.class, b, 0);
    }

    private void loadResultFragment() {
        Bundle args = new Bundle(extras);
        // A missing flag reads as false and gives the tabbed results.
        if (extras.getBoolean("is_dynamic_search", false)) {
            resultFragment = new SearchResultFragment();
        } else {
            resultFragment = new SearchTabFragment();
        }
        resultFragment.setArguments(args);
        replaceFragment(R.id.f_content, resultFragment);
    }

    /** 推荐搜索词换了关键词时同步搜索框(列表由 DiscoverFragment 自行重载). */
    public void setKeyword(String keyword) {
        searchText.setText(keyword);
    }

    /** 结果中"更多"按钮: 切到对应标签页. */
    public void setResultScroll(int index) {
        // When the fragment is a SearchResultFragment, the index is ignored.
        if (resultFragment instanceof SearchTabFragment) {
            ((SearchTabFragment) resultFragment).selectBanner(index);
        }
    }
}
