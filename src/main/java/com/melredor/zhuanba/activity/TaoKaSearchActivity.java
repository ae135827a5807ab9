/*
 * Search screen for coupon items. Text typed into the field drives live suggestions, an empty
 * field brings back the result fragment, and a submit saves the keyword to history, opens the
 * result page through handleBannerClick and finishes. loadSearchTips either starts a background
 * thread against an external suggestion service, when tipsEnabled is set, or sends an HttpHelper2
 * request to the app's own suggest API. Both paths post MSG_SEARCH_TIP to messageHandler, and
 * onMessageHook checks the reply against the current text before showing SearchTipFragment. A
 * failure on the external path stores a flag through HistoryUtils and clears tipsEnabled, and
 * checkTipsEnabled reads that flag at startup.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.adapter.SearchHistoryAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.NetUtil;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.home.SearchTipFragment;
import com.melredor.zhuanba.search.TaoKaSearchFragment;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaoKaSearchActivity extends SwipeBackActivity {

    /**
     * The single message code used by both suggestion paths and matched in onMessageHook and
     * SearchTipCallback.
     */
    private final static int MSG_SEARCH_TIP = 1;
    private EditText searchInput;
    private TextView searchButton;
    public SearchHistoryAdapter searchHistory;
    private ImageView clearButton;
    private SearchUrlModle searchModel;
    private TaoKaSearchFragment searchResultFragment;
    private SearchTipFragment searchTipFragment;
    /**
     * Chooses the external suggestion path in loadSearchTips. It is set once in checkTipsEnabled
     * and cleared by onTipsFailed.
     */
    private boolean tipsEnabled = false;
    private static final String TIP_ERROR_KEY = "taobaosearchtiperror";
    /**
     * Holds only the most recently started suggestion thread; each keystroke with tips enabled
     * replaces it.
     */
    private Thread suggestThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tao_ka_search);
        applyStatusBarLayoutViews(findViewById(R.id.include_search_head),findViewById(R.id.rl_head_content));
        pageParams = getIntent().getExtras();
        // "search_key" is optional here. When it is absent, searchModel stays null and the field
        // starts empty.
        if (pageParams != null && pageParams.containsKey("search_key")) {
            searchModel = (SearchUrlModle) pageParams.getSerializable("search_key");
        }
        // initViews must run before bindListeners, because the listeners use the views it looks
        // up. showResultFragment also runs checkTipsEnabled before any typing can reach
        // loadSearchTips.
        initViews();
        bindListeners();
        showResultFragment();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        initHintText();
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchButton = (TextView) findViewById(R.id.tv_search);
        clearButton.setVisibility(View.INVISIBLE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
    }

    private void initHintText() {
        SpannableString span = new SpannableString(getResources().getString(R.string.tao_ka_search_tip));
        // The second argument marks the size as dip, so the hint renders at 13 dip across its
        // whole length.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        span.setSpan(ass, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString sps = new SpannedString(span);
        searchInput.setHint(sps);
    }

    private void bindListeners() {
        searchHistory = new SearchHistoryAdapter(this);
        searchHistory.setTaokaMode(true);
        // The name is prefilled only when the model's value is non-empty. Because the watcher is
        // added after this, prefilling does not trigger a suggestion lookup.
        if (searchModel != null && searchModel.getValue() != null && searchModel.getValue().length() > 0) {
            searchInput.setText(searchModel.getName());
            searchInput.setSelection(searchModel.getName().length());
        }
        if (searchInput.getText() != null && searchInput.getText().toString().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        }
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sInput = s.toString();
                // Commas are removed by setting the text again, which re-enters this watcher with
                // comma-free text, so the recursion stops after one level. For example, "a,b"
                // becomes "ab" with the cursor at 2.
                if (sInput.contains(",")) {
                    String reSetText = sInput.replaceAll(",", "");
                    searchInput.setText(reSetText);
                    searchInput.setSelection(reSetText.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: it hides the clear button and puts the
                // result fragment back in place of the tips.
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    loadSearchTips(s.toString());
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    showFragment(R.id.f_content, searchResultFragment);
                }


            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A search starts here when a KeyEvent comes with the action or the keyboard
                    // sends its search action. Returning false leaves the default editor handling
                    // in place.
                    if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch();
                    }
                }
                // Returning false in every case leaves the keyboard's own handling of the action
                // in place.
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The isShown check means a tap on the invisible button does nothing.
                if (clearButton.isShown()) {
                    searchInput.setText("");
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

    }

    private void performSearch() {
        // Without a network connection, only a toast is shown: nothing is tracked, saved or
        // opened.
        if (CommonUtils.isNetworkAvailable(this)) {
            trackSearchClick();
            submitSearch();
        } else {
            showToast("网络异常");
        }
    }


    private void showResultFragment() {
        // Tips are enabled or disabled once per activity creation, before any input is possible.
        checkTipsEnabled();
        searchResultFragment = new TaoKaSearchFragment();
        searchResultFragment.setArguments(pageParams);
        super.showFragment(R.id.f_content, searchResultFragment);
    }


    private void trackSearchClick() {
        BannerModle tracker = new BannerModle();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("eventName", "点击");
        params.put("searchkeyword", searchInput.getText().toString());
        params.put("searchaction", "点击搜索");
        params.put("行为", "点击搜索");
        // The event fields are serialized to JSON and sent through the shared click-track
        // mechanism together with pageParams.
        tracker.setClick_track(JsonUtils.toJson(params));
        trackBundle(tracker, pageParams, true);
    }

    private void submitSearch() {
        String keyword = searchInput.getText().toString();
        // A blank or whitespace-only keyword does nothing, and the screen stays open.
        if (keyword.trim().length() > 0) {
            // The history is saved and reloaded, and the result fragment's history list is
            // refreshed, before this screen finishes.
            searchHistory.saveHistory(keyword);
            searchHistory.reload();
            if (searchResultFragment != null) {
                searchResultFragment.loadHistory();
            }
            BannerModle model = new BannerModle();
            model.setSub_type("taoKeSearchResult");
            model.setSub_value(keyword);
            model.setSub_name(keyword);
            Bundle extras = new Bundle();
            if (pageParams != null) {
                // Page tracking values are added only when pageParams exists; otherwise the extras
                // stay empty.
                setPageParams("淘宝券搜索", pageParams.getString("currentpage"), extras);
            }
            handleBannerClick(model, extras);
            // finish follows the navigation, so going back from the results skips this screen.
            finish();
        }
    }


    @Override
    public void onDestroy() {
        // Queued suggestion messages are removed so none are handled after destroy.
        messageHandler.removeMessages(MSG_SEARCH_TIP);
        if (suggestThread != null) {
            suggestThread = null;
        }
        super.onDestroy();
    }

    /**
     * 拼接搜索提示语API地址
     */
    private String buildSearchTipsUrl(String q) {
        // Any encoding or URL-building error returns "", which loadSearchTips treats as "no
        // request".
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("searchType", "2");
            // The keyword is URL-encoded as UTF-8, and the LinkedHashMap keeps searchType ahead of
            // keyword in the built query.
            params.put("keyword", URLEncoder.encode(q, "UTF-8"));
            return ApiUrls.buildRequestUrl(this, ApiUrls.searchSuggestUrl, params);
        } catch (Exception e) {

        }
        return "";
    }

    private void loadSearchTips(String q) {
        try {
            // Messages queued from earlier keystrokes are cleared, so only replies for the latest
            // input can still be handled.
            messageHandler.removeMessages(MSG_SEARCH_TIP);
            if (tipsEnabled) {
                // The external path returns false only if setting up the thread throws. In that
                // case the code falls through to the app API.
                if (fetchSuggestFromNetwork(q)) {
                    return;
                }
            }
            String url = buildSearchTipsUrl(q);
            if (!StringUtils.isEmpty(url)) {
                HttpHelper2 task = new SearchTipTask(this, url, messageHandler, MSG_SEARCH_TIP);
                task.setCacheKey(url);
                task.setCacheVersion(300);
                task.setNeedCache(false);
                task.setListener(new SearchTipCallback());
                task.start2();
            }
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                showToast(e.getMessage());
            }
        }
    }

    private boolean fetchSuggestFromNetwork(String q) {
        try {
            final StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://suggest.taobao.com/sug?area=wireless&q=").append(URLEncoder.encode(q, "UTF-8")).append("&code=utf-8");
            // The keyword is captured with the reply so onMessageHook can drop replies for text
            // the user has since changed.
            final String suggestKeyword = q;
            // An older thread that is still alive is not stopped. A reply it sends later is
            // filtered out by the keyword check in onMessageHook.
            if (suggestThread != null && suggestThread.isAlive()) {
                suggestThread = null;
            }
            suggestThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String body = NetUtil.fetch(urlBuilder.toString(), null, false);
                        LinkedList<SearchUrlModle> tips = parseSuggestions(body);
                        // A null from parseSuggestions, meaning an empty body, bad JSON or no
                        // "result" key, counts as a failure. An empty list does not.
                        if (tips == null) {
                            onTipsFailed();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // onMessageHook requires "requset_ok" true and "error_code" equal to "0",
                        // spelled exactly as here.
                        bundle.putBoolean("requset_ok", true);
                        bundle.putString("error_code", "0");
                        bundle.putString("suggest_keyword", suggestKeyword);
                        Message msg = new Message();
                        bundle.putSerializable("tips", tips);
                        msg.setData(bundle);
                        msg.what = MSG_SEARCH_TIP;
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        onTipsFailed();
                    }
                }
            });
            suggestThread.start();
            // This returns true as soon as the thread starts, so loadSearchTips skips the API path
            // whatever the fetch later returns.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs on the background thread. The message it posts has "requset_ok" false, so it shows
     * nothing. The stored flag makes checkTipsEnabled disable tips when this screen is next
     * created.
     */
    private void onTipsFailed() {
        Bundle data = new Bundle();
        data.putBoolean("requset_ok", false);
        HistoryUtils.saveClosed(this, "data_save_for_one_day", TIP_ERROR_KEY, "24");
        tipsEnabled = false;
        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_SEARCH_TIP;
        messageHandler.sendMessage(msg);
    }

    /**
     * Expects a "result" array of arrays whose first element is the suggestion text. Optional
     * "magic" objects of type "tag" attach a tag list to the suggestion at a 1-based "index". For
     * example, index 2 with data ["a","b"] gives tips.get(1) two tags. Index 0 becomes -1 and is
     * skipped, and an index above tips.size() is skipped.
     */
    private LinkedList<SearchUrlModle> parseSuggestions(String response) {
        try {
            if (StringUtils.isEmpty(response)) {
                return null;
            }
            LinkedList<SearchUrlModle> tips = new LinkedList<SearchUrlModle>();
            JSONObject resultObject = new JSONObject(response);
            if (resultObject.has("result")) {
                JSONArray dataArray = resultObject.getJSONArray("result");
                int count = dataArray.length();
                // An empty "result" array returns an empty list, not null, and "magic" is read
                // only when results exist.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONArray item = dataArray.getJSONArray(i);
                        if (item.length() > 0) {
                            SearchUrlModle searchUrlModle = new SearchUrlModle();
                            searchUrlModle.setValue(item.getString(0));
                            tips.add(searchUrlModle);
                        }
                    }
                    // 处理搜索标签
                    if (resultObject.has("magic")) {
                        JSONArray magicArray = resultObject.getJSONArray("magic");
                        int magicCount = magicArray.length();
                        if (magicCount > 0) {
                            for (int j = 0; j < magicCount; j++) {
                                JSONObject magicObj = magicArray.getJSONObject(j);
                                if (magicObj.has("type")) {
                                    if ("tag".equals(magicObj.getString("type"))) {
                                        if (magicObj.has("index")) {
                                            int removeIndex = magicObj.getInt("index");
                                            if (removeIndex <= tips.size()) {
                                                if (magicObj.has("data")) {
                                                    JSONArray dataTagArray = magicObj.getJSONArray("data");
                                                    if (dataTagArray != null && dataTagArray.length() > 0) {
                                                        LinkedList<SearchTagModle> tags = new LinkedList<SearchTagModle>();
                                                        for (int k = 0; k < dataTagArray.length(); k++) {
                                                            SearchTagModle tagModle = new SearchTagModle();
                                                            tagModle.setDisplay_title(dataTagArray.getString(k));
                                                            tags.add(tagModle);
                                                        }
                                                        removeIndex--;
                                                        if (removeIndex >= 0) {
                                                            tips.get(removeIndex).setTags(tags);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return tips;
            }
        } catch (Exception e) {
        }
        // Any JSON error, or a missing "result" key, lands here and returns null.
        return null;
    }


    /**
     * 验证是否开启关键词提示功能
     */
    private void checkTipsEnabled() {
        try {
            // A stored failure flag takes priority. Otherwise tips are on when the app's version
            // code is at least the number saved under "app_search_tip_type". For example, "120"
            // with version code 125 enables them. A missing or non-numeric value makes parseInt
            // throw, and the catch disables tips.
            if (HistoryUtils.isClosed(this, "data_save_for_one_day", TIP_ERROR_KEY, "24")) {
                tipsEnabled = false;
            } else {
                String version = PrefUtils.getString(this, "app_search_tip_type", "");
                if (CommonUtils.getVersionCode(this) >= Integer.parseInt(version)) {
                    tipsEnabled = true;
                } else {
                    tipsEnabled = false;
                }
            }
        } catch (Exception e) {
            tipsEnabled = false;
        }
    }

    /**
     * This adds no behavior and passes messageHandler and MSG_SEARCH_TIP through to HttpHelper2.
     */
    class SearchTipTask extends HttpHelper2 {

        public SearchTipTask(BaseActivity activity, String url, Handler handler, int what) {
            super(activity, url, handler, what);
        }

    }

    class SearchTipCallback extends ResponseParser {

        @Override
        public void parseResponse(JSONObject resultObject, Bundle bundle, int msgWhat) {
            try {
                if (msgWhat != MSG_SEARCH_TIP) {
                    return;
                }
                if (!resultObject.has("tips") || !resultObject.has("keyword")) {
                    return;
                }
                String tips = resultObject.getString("tips");
                if (tips != null) {
                    bundle.putSerializable("tips", JsonUtils.parseList(new JSONArray(tips), SearchUrlModle.class));
                    bundle.putBoolean("requset_ok", true);
                }
                String keyword = resultObject.getString("keyword");
                // This last write decides "requset_ok": it is true only when the reply's keyword
                // still equals the field text, overriding the true set above. onMessageHook
                // additionally requires "error_code" to be "0".
                if (searchInput.getText().toString().equals(keyword)) {
                    bundle.putBoolean("requset_ok", true);
                } else {
                    bundle.putBoolean("requset_ok", false);
                }
            } catch (Exception e) {
                bundle.putString("error_msg", "数据解析异常");
            }
        }
    }

    private void showTips(LinkedList<SearchUrlModle> tips) {
        // A null list is ignored. The first reply creates the fragment with its arguments, and
        // later replies update the same instance and re-show it.
        if (tips != null) {
            if (searchTipFragment == null) {
                createTipFragment(tips);
            } else {
                searchTipFragment.updateData(tips, searchInput.getText().toString());
            }
            super.showFragment(R.id.f_content, searchTipFragment);
        }
    }

    private void createTipFragment(LinkedList<SearchUrlModle> tips) {
        searchTipFragment = new SearchTipFragment();
        Bundle bundle = new Bundle();
        // The argument keys are passed exactly as spelled, including the initial keyword from the
        // field.
        bundle.putString("shwo_type", "1");
        bundle.putSerializable("modle", tips);
        bundle.putSerializable("keyword", searchInput.getText().toString());
        searchTipFragment.setArguments(bundle);
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle mBundle = msg.getData();
        if (msg.what == MSG_SEARCH_TIP) {
            // A reply is dropped when it failed or lacks error_code "0". Only the external path
            // sets "suggest_keyword", so this second check applies only to those replies.
            if (!mBundle.getBoolean("requset_ok") || !"0".equals(mBundle.getString("error_code"))) {
                return;
            }
            if (mBundle.containsKey("suggest_keyword")
                    && !searchInput.getText().toString().equals(mBundle.getString("suggest_keyword"))) {
                return;
            }
        }
        if (msg.what == MSG_SEARCH_TIP) {
            // This is reached for MSG_SEARCH_TIP only after both filters above have passed.
            showTips((LinkedList<SearchUrlModle>) mBundle.getSerializable("tips"));
        }
    }

    public void setKeywordAndSearch(String keyword, boolean isSearch) {
        // Setting the text runs the watcher, which loads tips or restores the result fragment. The
        // cursor is moved to the end, and performSearch runs only when isSearch is true.
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        if (isSearch) {
            performSearch();
        }
    }
}
