/*
 * Shows the user's saved favorites as a paged, pull-to-refresh list and lets the user multi-select
 * entries and delete them. requestList and deleteSelected both start a CollectListRequest whose
 * JSON is turned into Bundle data by CollectResponseHandler, and onMessageReceived then applies
 * that data to the adapter. If a list request fails with code 404 while not loading more, the list
 * is read from a cache stored under type. Long-pressing an item enters selection mode, which is
 * tracked through each model's collect tag, selectedItems and hasSelection. Every selection change
 * reports its count to the hosting CollectActivity, so the host must be that activity.
 */
package com.melredor.zhuanba.collect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.YouHuiListAdapter3;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.CollectActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.home.SwipeListFragment;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectFragment extends SwipeListFragment {

    /**
     * The what values 1 and 2 that onMessageReceived and CollectResponseHandler switch on are the
     * values of REQUEST_LIST and REQUEST_DELETE.
     */
    private static int REQUEST_LIST = 0x0001;
    private static int REQUEST_DELETE = 0x0002;
    private HttpHelper2 listRequest;
    /**
     * Starts as its own list, but after any non-empty page it refers to the adapter's item list,
     * so clicks index into the rows shown on screen.
     */
    protected List<YouHuiListModle> items;
    /**
     * Holds the models whose collect tag is "1". It supplies the ids for the delete request and is
     * emptied after a delete or when selection is cleared.
     */
    private ArrayList<YouHuiListModle> selectedItems;
    private HttpHelper2 deleteRequest;
    /**
     * True while at least one item is selected. It makes a plain click toggle selection instead of
     * opening the detail screen.
     */
    private boolean hasSelection = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identifier = fragmentArgs.getString("identifier");
        if (StringUtils.isEmpty(identifier)) {
            identifier = "";
        }
        // Cache key shared by the list request and the 404 fallback. With a missing identifier it
        // is "CacheCollect", and with identifier "abc" it is "abcCacheCollect".
        this.type = identifier + "CacheCollect";
        items = new LinkedList<>();
        selectedItems = new ArrayList<>();
        adapter = YouHuiListAdapter3.create(getActivity());
    }


    /**
     * Succeeds only when requset_ok is true and error_code is "0". If the parser failed,
     * requset_ok is never put in the Bundle, and getBoolean's default of false sends the message
     * to the error branch.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        Bundle b = msg.getData();
        if (b.getBoolean("requset_ok") && b.getString("error_code").equals("0")) {
            // A refresh drops the old rows before the new page is merged in, so page 1 replaces
            // the list instead of adding to it.
            if (isRefreshing) {
                adapter.clearItems();
                items.clear();
            }
            switch (msg.what) {
                case 1:
                    // The parser stores the parsed list under "rows".
                    List<YouHuiListModle> itemsNew = (List<YouHuiListModle>) b.getSerializable("rows");

                    if (itemsNew.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        adapter.addUniqueItems(itemsNew);
                        // Points items at the adapter's list so that positions and removals match
                        // the rows the adapter shows.
                        items = ((YouHuiListAdapter3) adapter).items;
                    } else {


                        // An empty page after the first one only means the end of the list has
                        // been reached, so a toast is shown and the empty view is kept hidden. An
                        // empty first page shows the empty view.
                        if (page > 1) {
                            noDataView.setVisibility(View.GONE);
                            hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }

                        noMoreData = true;
                    }
                    // On the first automatic load the adapter is attached to the list view only
                    // after data has arrived.
                    if (autoLoad) {
                        listView.setAdapter(adapter);
                        autoLoad = false;
                    }
                    if (isRefreshing) {
                        isRefreshing = false;
                    }
                    listView.stopLoadMore();
                    break;

                case 2:
                    String msgDelete = b.getString("msg");
                    if (!StringUtils.isEmpty(msgDelete)) {
                        hostActivity.showToast(msgDelete);
                    }
                    removeSelected();
                    break;
            }
            progressView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else {
            // On failure, msg.arg1 carries the status code that decides whether the cached list is
            // used.
            hostActivity.showToast(b.getString("error_msg"));
            handleRequestError(msg.arg1);
        }
    }


    /**
     * Loads the first page and installs the long-press handler that starts selection mode.
     */
    @Override
    protected void loadData() {
        requestList();
        setupLongClick();
    }


    /**
     * setCacheKey(type) must be set before start2 so that the list response is stored under the
     * same key the 404 fallback reads.
     */
    private void requestList() {
        listRequest = new CollectListRequest(hostActivity, buildListUrl(), handler, REQUEST_LIST);
        listRequest.setListener(new CollectResponseHandler());
        listRequest.setCacheKey(type);
        listRequest.start2();
    }

    /**
     * Requests 20 items per page, with pageindex set to the current page and type taken from the
     * youhuitype argument.
     */
    private String buildListUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", String.valueOf(fragmentArgs.getInt("youhuitype")));
        params.put("pagesize", "20");
        params.put("pageindex", String.valueOf(page));
        return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.favoritesUrl, params);
    }


    /**
     * Stops every loading indicator. Only when the status is 404 and this is not a load-more is
     * the last list saved under type sent through the same parser and handler.
     */
    private void handleRequestError(int code) {
        listView.stopLoadMore();
        progressView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        // 404 时从缓存读取列表
        if (code == 404 && !isLoadingMore) {
            RequestHelper.loadFallbackCache(REQUEST_LIST, new CollectResponseHandler(), hostActivity, type, handler);
        }
    }


    /**
     * Converts the raw JSON into the Bundle keys that onMessageReceived reads. Any parse exception
     * leaves only error_msg in the Bundle.
     */
    class CollectResponseHandler extends ResponseParser {

        @Override
        public void parseResponse(JSONObject json, Bundle b, int what) {
            switch (what) {
                case 1:
                    try {

                        // The rows field is read as a string and then parsed as a JSON array of
                        // YouHuiListModle.
                        String cacheHtml = json.getString("rows");
                        if (cacheHtml != null) {
                            List<YouHuiListModle> list = new LinkedList<>();
                            list = JsonUtils.parseList(new JSONArray(cacheHtml), list, YouHuiListModle.class);
                            b.putSerializable("rows", (Serializable) list);
                            b.putBoolean("requset_ok", true);
                        } else {
                            b.putString("error_msg", "数据解析异常");
                        }

                    } catch (Exception e) {
                        b.putString("error_msg", "数据解析异常");
                    }
                    break;
                case 2:
                    try {
                        if (json.has("msg")) {
                            b.putString("msg", json.getString("msg"));
                        } else {
                            // A response without msg stores null, so no toast is shown after the
                            // delete.
                            b.putString("msg", null);
                        }

                        b.putBoolean("requset_ok", true);
                    } catch (Exception e) {
                        b.putString("error_msg", "数据解析异常");
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Sends no cache key, so delete responses are never stored as list cache. On success, case 2
     * of onMessageReceived calls removeSelected.
     */
    public void deleteSelected() {
        deleteRequest = new CollectListRequest(hostActivity, buildDeleteUrl(), handler, REQUEST_DELETE);
        deleteRequest.setListener(new CollectResponseHandler());
        deleteRequest.start2();
    }

    /**
     * Joins the article ids of the selected items into postSysNo and sends actiontype 101.
     */
    private String buildDeleteUrl() {
        StringBuilder articleIds = new StringBuilder();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (YouHuiListModle model : selectedItems) {
            articleIds.append(model.getArticle_id()).append(",");
        }

        // Removes the trailing comma, so ids 12 and 34 become "12,34". At least one item must be
        // selected, because with none the call is substring(0, -1), which throws
        // StringIndexOutOfBoundsException.
        params.put("postSysNo", articleIds.substring(0, articleIds.length() - 1));
        params.put("actiontype", "101");
        return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.userActionUrl, params);
    }

    /**
     * Returns true so that a long press does not also count as a normal click.
     */
    private void setupLongClick() {

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(view, items.get(position));
                return true;
            }
        });
    }


    /**
     * While selection mode is on, a click toggles the item; otherwise it opens the item's detail
     * screen.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {

        if (hasSelection) {
            toggleSelection(view, items.get(position));
        } else {
            openDetail(items.get(position).getArticle_id());
        }
    }

    /**
     * Any collect tag other than "0" counts as selected, so the toggle sets it to "0" and removes
     * the model from selectedItems.
     */
    private void toggleSelection(View view, YouHuiListModle model) {
        if ("0".equals(model.getCollect_tag())) {
            model.setCollect_tag("1");
            selectedItems.add(model);
        } else {
            model.setCollect_tag("0");
            selectedItems.remove(model);
        }


        // Selection mode ends by itself when the last selected item is toggled off.
        int count = selectedItems.size();
        if (count > 0) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }

        // Repaints only the clicked row's background. Rows that are not visible pick up the tag
        // when the adapter next binds them.
        if (view != null) {
            View layout = view.findViewById(R.id.item_layout);
            if (layout != null) {
                if ("1".equals(model.getCollect_tag())) {
                    layout.setBackgroundResource(R.drawable.list_item_selected_bg);
                } else {
                    layout.setBackgroundResource(R.drawable.list_item_selector);
                }
            }
        }


        ((CollectActivity) hostActivity).updateSelectedCount(count);

    }

    private void openDetail(String articleId) {
        hostActivity.openYouHuiDetail(articleId, null);
    }

    /**
     * When items is the same list as the adapter's, the second removeAll finds nothing left to
     * remove. Resetting the count makes the host leave its selection state.
     */
    private void removeSelected() {
        ((YouHuiListAdapter3) adapter).items.removeAll(selectedItems);
        items.removeAll(selectedItems);
        adapter.notifyDataSetChanged();
        selectedItems.clear();
        hasSelection = false;
        ((CollectActivity) hostActivity).updateSelectedCount(0);
    }

    /**
     * Resets the tags and redraws the rows, but leaves hasSelection unchanged;
     * exitSelectionIfNeeded resets it.
     */
    public void clearSelection() {
        for (YouHuiListModle model : selectedItems) {
            model.setCollect_tag("0");
        }
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * A plain subclass of HttpHelper2 that passes through the activity, URL, handler and request
     * code.
     */
    class CollectListRequest extends HttpHelper2 {


        public CollectListRequest(BaseActivity activity, String url, Handler handler, int what) {
            super(activity, url, handler, what);
        }
    }

    @Override
    protected void requestData() {
        requestList();

    }

    /**
     * Any visibility change, whether shown or hidden, ends a selection that is in progress.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        exitSelectionIfNeeded();
    }

    private void exitSelectionIfNeeded() {
        if (hasSelection) {
            ((CollectActivity) hostActivity).updateSelectedCount(0);
            clearSelection();
            hasSelection = false;
        }
    }
}
