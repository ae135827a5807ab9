/*
 * Runs the search input screen. Typed text goes to loadSearchTips, whose request reports back
 * through messageHandler as MSG_SEARCH_TIP, and onMessageHook then shows the suggestions in one
 * reused SearchTipFragment. Clearing the input swaps back to the single SearchHomeFragment made in
 * onCreate. submitSearch saves the keyword to history, hands a "keyword" banner and a copy of the
 * page extras to handleBannerClick, and closes the screen. A reply is kept only while it matches
 * the current input, which both the parser and onMessageHook check.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.adapter.SearchHistoryAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.home.SearchTipFragment;
import com.melredor.zhuanba.search.SearchHomeFragment;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索输入页: 空输入时显示热词与历史(SearchHomeFragment), 输入时显示联想词(SearchTipFragment),
 * 提交后记入历史, 以 "keyword" 横幅转去搜索结果并关闭本页. 附加参数(is_dynamic_search,
 * url_params, search_key)原样交给 SearchHomeFragment 与结果页.
 */
public class QuanSearchActivity extends SwipeBackActivity {
    /**
     * Message code of suggestion replies; it is also the key used to drop queued replies with
     * removeMessages.
     */
    private static final int MSG_SEARCH_TIP = 1;

    private EditText searchInput;
    private View clearButton;
    private SearchHomeFragment homeFragment;
    private SearchTipFragment tipFragment;
    private SearchHistoryAdapter searchHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_quan_search);
        // From here on pageParams is never null: the home fragment gets it as its arguments and
        // submitSearch copies it.
        pageParams = getIntent().getExtras();
        if (pageParams == null) {
            pageParams = new Bundle();
        }
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_delete);
        searchHistory = new SearchHistoryAdapter(this);
        searchHistory.setDynamicMode(pageParams.getBoolean("is_dynamic_search", false));
        SearchUrlModle searchKey = (SearchUrlModle) pageParams.getSerializable("search_key");
        if (searchKey != null && !StringUtils.isEmpty(searchKey.getValue())) {
            // Prefilling happens before bindListeners runs, so this setText starts no suggestion
            // request, and the clear button's state has to be set by hand just below.
            setKeyword(searchKey.getValue());
        }
        clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        bindListeners();
        homeFragment = new SearchHomeFragment();
        homeFragment.setArguments(pageParams);
        showFragment(R.id.f_content, homeFragment);
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and brings back the home fragment;
                // non-blank text is sent untrimmed, spaces included.
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    loadSearchTips(s.toString());
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // This drops replies that are already queued; a reply that arrives later is
                    // still refused by the blank-input check in onMessageHook.
                    messageHandler.removeMessages(MSG_SEARCH_TIP);
                    showFragment(R.id.f_content, homeFragment);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
    }

    /** 空白关键词不处理; 否则记历史, 转结果页(带上本页参数), 关闭本页. */
    private void submitSearch() {
        String keyword = searchInput.getText().toString();
        if (keyword.trim().length() == 0) {
            return;
        }
        // The keyword is saved and sent as typed, untrimmed; only the blank check above uses trim.
        searchHistory.saveHistory(keyword);
        BannerModle banner = new BannerModle();
        banner.setSub_type("keyword");
        banner.setSub_value(keyword);
        banner.setSub_name(keyword);
        HashMap<String, Object> track = new HashMap<String, Object>();
        track.put("eventName", "点击");
        track.put("searchkeyword", keyword);
        track.put("searchaction", "点击搜索");
        banner.setClick_track(JsonUtils.toJson(track));
        // A copy, so whatever setPageParams and handleBannerClick add goes into args and
        // pageParams stays as it was received.
        Bundle args = new Bundle(pageParams);
        setPageParams("搜索页面", pageParams.getString("currentpage"), args);
        handleBannerClick(banner, args);
        finish();
    }

    private void loadSearchTips(String keyword) {
        // Each keystroke starts a new request; dropping queued replies first keeps an earlier
        // keyword's reply from being shown after a newer one has been typed.
        messageHandler.removeMessages(MSG_SEARCH_TIP);
        // Any exception, such as an encoding failure, is swallowed, and no suggestions appear for
        // that keystroke.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("searchType", "0");
            // Encoded here because buildRequestUrl appends values as given; for example "a b" goes
            // out as "a+b".
            params.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
            HttpHelper2 task = new HttpHelper2(this, ApiUrls.buildRequestUrl(this, ApiUrls.searchSuggestUrl, params),
                    messageHandler, MSG_SEARCH_TIP);
            task.setListener(new SearchTipParser());
            task.start2();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        // A reply is shown only when it is a suggestion reply, its parser set requset_ok (the
        // echoed keyword matched the input), error_code is "0" and the input is not blank when the
        // reply arrives.
        Bundle data = msg.getData();
        // 失败或已过时(关键词与输入框不符)的联想结果不显示
        if (msg.what != MSG_SEARCH_TIP || !data.getBoolean("requset_ok") || !"0".equals(data.getString("error_code"))
                || searchInput.getText().toString().trim().length() == 0) {
            return;
        }
        LinkedList<SearchUrlModle> tips = (LinkedList<SearchUrlModle>) data.getSerializable("tips");
        String keyword = searchInput.getText().toString();
        // The tip fragment is built once, with the first reply as its arguments; later replies
        // update it in place through updateData.
        if (tipFragment == null) {
            tipFragment = new SearchTipFragment();
            Bundle args = new Bundle();
            args.putString("shwo_type", "0");
            args.putSerializable("modle", tips);
            args.putString("keyword", keyword);
            tipFragment.setArguments(args);
        } else {
            tipFragment.updateData(tips, keyword);
        }
        showFragment(R.id.f_content, tipFragment);
    }

    /** 联想词或历史中点选的词填入输入框, 不提交. */
    public void setKeyword(String keyword) {
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
    }

    @Override
    public void onDestroy() {
        messageHandler.removeMessages(MSG_SEARCH_TIP);
        super.onDestroy();
    }

    /**
     * Turns the suggestion response into the Bundle that onMessageHook reads.
     */
    class SearchTipParser extends ResponseParser {
        @Override
        public void parseResponse(JSONObject root, Bundle out, int what) {
            try {
                LinkedList<SearchUrlModle> tips = JsonUtils.parseList(new JSONArray(root.getString("tips")), SearchUrlModle.class);
                out.putSerializable("tips", tips);
                // requset_ok is true only when the current input equals the keyword echoed back;
                // for example, a reply for "ab" that arrives after "abc" was typed compares "ab"
                // with "abc" and is dropped.
                out.putBoolean("requset_ok", searchInput.getText().toString().equals(root.optString("keyword")));
            } catch (Exception e) {
                // On a parse failure requset_ok is never set, so onMessageHook reads false and
                // ignores the reply.
                out.putString("error_msg", "数据解析异常");
            }
        }
    }
}
