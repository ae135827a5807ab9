/*
 * Lets the user pick a forum section. It requests the section list with the launch parameters and
 * shows it in a list; tapping a section that has children replaces the list with those children,
 * and tapping a leaf returns it to the caller as the "selectedModle" result. A single shared list
 * backs the adapter, so drilling down and going back only swap its contents, while rootCategories
 * keeps the top level and inSubCategory records whether a child level is showing. A failed load
 * shows a toast and, for a 404, tries cached data before showing a retry page. Page start and end
 * are reported to analytics under the same name.
 */
package com.melredor.zhuanba.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.DynamicCategoryModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*点击发表动态选择版块界面*/
public class ChooseDynamicModelActivity extends SwipeBackActivity {
    private RelativeLayout progressBar;
    private ListView listView;
    private static final int MSG_LOAD_CATEGORIES = 0x00;
    private HttpHelper2 requestTask;
    private View networkErrorView;
    private CategoryAdapter categoryAdapter;
    private List<DynamicCategoryModle> categories;
    /**
     * Separate copy of the top-level sections, used by onBackPressed to restore the list after a
     * drill-down.
     */
    private List<DynamicCategoryModle> rootCategories;
    /**
     * Only one level is tracked, so going back from any child level returns straight to the top
     * level.
     */
    private boolean inSubCategory = false;
    Intent resultIntent;
    Bundle extras;
    String requestUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_choose_model);
        applyStatusBarLayoutViews(findViewById(R.id.head_lyout), findViewById(R.id.rl_head_content));
        extras = getIntent().getExtras();
        resultIntent = new Intent();
        initViews();
        // Without launch extras, nothing is requested and the list stays empty.
        if (extras != null) {
            progressBar.setVisibility(View.VISIBLE);
            loadCategories();
        }
    }

    // -------------------------------------------------------------------
    // 初始化部分界面
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_recent)).setText("选择版块");
        listView = (ListView) findViewById(R.id.lv_choose_modle);
        progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
        networkErrorView = findViewById(R.id.include_net_error_page);
        findViewById(R.id.bt_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error page and sends the same request again.
                networkErrorView.setVisibility(View.GONE);
                loadCategories();
            }
        });
    }

    // 加载数据，填充ListView
    private void loadCategories() {
        // A missing "url_params" extra becomes an empty map, so the request still goes out without
        // extra parameters.
        HashMap<String, String> params = (HashMap<String, String>) extras.getSerializable("url_params");
        if (params == null) {
            params = new HashMap<String, String>();
        }
        requestUrl = ApiUrls.buildRequestUrl(this, ApiUrls.forumComplaintUrl, params);
        // The parsed rows return through messageHandler as MSG_LOAD_CATEGORIES; the cache key is
        // the same URL that handleError passes to the fallback loader.
        requestTask = new HttpHelper2(this, requestUrl, messageHandler, MSG_LOAD_CATEGORIES);
        requestTask.setListener(new CategoryDataCallback());
        requestTask.setNeedCache(false);
        requestTask.setCacheKey(requestUrl);
        requestTask.setCacheVersion(300);
        requestTask.start2();
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle b = msg.getData();
        // Every message is checked: success needs requset_ok and an error code of "0". Anything
        // else shows the error text and passes msg.arg1 to handleError as the error code.
        if (b.getBoolean("requset_ok") && b.getString("error_code").equals("0")) {
            switch (msg.what) {
                case MSG_LOAD_CATEGORIES:
                    progressBar.setVisibility(View.GONE);
                    // A new list is created on each load, and it is the same object the adapter
                    // built in showCategories holds.
                    categories = new LinkedList<DynamicCategoryModle>();
                    if (b.getSerializable("categoryModle") != null) {
                        categories.addAll((List<DynamicCategoryModle>) b.getSerializable("categoryModle"));
                        showCategories(categories);
                    }
                    break;
                default:
                    break;
            }
        } else {
            showToast(b.getString("error_msg"));
            handleError(msg.arg1);
        }
    }

    // -------------------------------------------------------------------
    // 将版块放到listView里，点击有下一级的版块时展示下一级，否则返回选中的版块
    private void showCategories(List<DynamicCategoryModle> categories) {
        if (categories.size() > 0) {
            // rootCategories is a separate copy because the shown list is cleared and refilled on
            // each drill-down.
            rootCategories = new ArrayList<>();
            rootCategories.addAll(categories);
            // The adapter keeps a reference to this list rather than a copy, so clearing and
            // refilling categories and then calling notifyDataSetChanged changes what is shown.
            categoryAdapter = new CategoryAdapter(categories);
            listView.setAdapter(categoryAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //找到条目所在的版块
                    DynamicCategoryModle selectedCategory = ChooseDynamicModelActivity.this.categories.get(position);
                    // A section with children replaces the list with them; a section with a null
                    // or empty child list is returned to the caller with RESULT_OK.
                    if (selectedCategory.getChild() != null && selectedCategory.getChild().size() > 0) {
                        ChooseDynamicModelActivity.this.categories.clear();
                        ChooseDynamicModelActivity.this.categories.addAll(selectedCategory.getChild());
                        categoryAdapter.notifyDataSetChanged();
                        inSubCategory = true;
                    } else {
                        //返回选中的版块
                        resultIntent.putExtra("selectedModle", selectedCategory);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }
            });
        } else {
            showToast("暂无版本数据");
        }
    }

    // 处理错误
    private void handleError(int errorCode) {
        // Only a 404 tries cached data for the same URL, and the error page appears only when that
        // finds nothing. Other codes just hide the progress view.
        if (errorCode == 404 && !RequestHelper.loadFallbackCache(MSG_LOAD_CATEGORIES, new CategoryDataCallback(), this, requestUrl, messageHandler)) {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // On a child level, back restores the top-level sections instead of closing the screen.
        if (inSubCategory) {
            inSubCategory = false;
            categories.clear();
            categories.addAll(rootCategories);
            categoryAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (extras != null) {
            // The page name comes from the "currentpage" extra and defaults to the class name;
            // onPause uses the same rule, so each start is paired with a matching end.
            MobclickAgent.onPageStart(extras.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (extras != null) {
            MobclickAgent.onPageEnd(extras.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    private class CategoryAdapter extends BaseAdapter {
        List<DynamicCategoryModle> items = new ArrayList<>();

        public CategoryAdapter(List<DynamicCategoryModle> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holdr;
            // A row is inflated only when no recycled view is given; its child views are stored in
            // a holder tag, so recycled rows skip the lookups.
            if (view == null) {
                view = LayoutInflater.from(ChooseDynamicModelActivity.this).inflate(R.layout.item_choose_bankuai, null);
                holdr = new ViewHolder();
                holdr.iconView = ((ImageNetView) view.findViewById(R.id.inv_dynamic_intro_img));
                holdr.titleView = (TextView) view.findViewById(R.id.tv_dynamic_title);
                holdr.descriptionView = (TextView) view.findViewById(R.id.tv_dynamic_introduce);
                view.setTag(holdr);
            } else {
                holdr = (ViewHolder) view.getTag();
            }
            DynamicCategoryModle modle = items.get(i);
            holdr.iconView.setImageNetUrlWithDefaultHold(modle.getIcon());
            holdr.titleView.setText(modle.getName());
            holdr.descriptionView.setText(modle.getDescription());
            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView descriptionView;
            ImageNetView iconView;
        }
    }

    protected class CategoryDataCallback extends ResponseParser {
        public CategoryDataCallback() {
        }

        @Override
        public void parseResponse(JSONObject json, Bundle b, int msg) {
            try {
                switch (msg) {
                    case MSG_LOAD_CATEGORIES:
                        // Rows are parsed only when the "rows" key is present and non-empty;
                        // otherwise nothing is written to the bundle here.
                        if (json.has("rows")) {
                            String rowsStr = json.getString("rows");
                            if (!StringUtils.isEmpty(rowsStr)) {
                                JSONArray jsonArray = new JSONArray(rowsStr);
                                List<DynamicCategoryModle> categoryModle = JsonUtils.parseList(jsonArray, DynamicCategoryModle.class);
                                b.putSerializable("categoryModle", (LinkedList<DynamicCategoryModle>) categoryModle);
                                b.putBoolean("requset_ok", true);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A parse error marks the request as failed, which sends onMessageHook to
                // handleError.
                b.putBoolean("requset_ok", false);
                b.putString("error_msg", "数据解析异常");
            }
        }
    }
}
