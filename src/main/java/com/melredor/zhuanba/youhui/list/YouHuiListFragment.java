/*
 * Shows a paged list of coupons for one couponId, requesting 20 rows per page. fetchPage starts a
 * ListRequest that posts its result to the fragment's handler. YouHuiRowsCallback turns the "rows"
 * JSON array into YouHuiListModle objects. onMessageReceived then appends them to the adapter,
 * shows the no-data view or a toast, and sets noMoreData. On failure, handleError may load a
 * cached page for a 404. Tapping a row opens QuanGetActivity unless its end time is before today.
 */
package com.melredor.zhuanba.youhui.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.CouponAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.QuanGetActivity;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.home.SwipeListFragment;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouHuiListFragment extends SwipeListFragment {

	/**
	 * The value of msg.what and of the parser id, used to match responses to this list request.
	 */
	private static final int REQUEST_ID = 1;

	private HttpHelper2 httpTask;

	private String couponId;
	
	/**
	 * Replaced by the adapter's own list after each append, so click positions index the same rows
	 * the list shows.
	 */
	protected List<YouHuiListModle> items;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = new LinkedList<YouHuiListModle>();

		adapter = CouponAdapter.newInstance(this.hostActivity);
		// Falls back to "10" when the arguments carry no couponId.
		couponId = fragmentArgs.getString("couponId", String.valueOf(10));

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}
	
	
	@Override
	protected void onMessageReceived(Message msg) {
		super.onMessageReceived(msg);

		Bundle bundle = msg.getData();

		Boolean success = bundle.getBoolean("requset_ok");
		// Success needs both the parser's requset_ok flag and an error_code of "0"; anything else
		// goes to the error branch.
		if (success && bundle.getString("error_code").equals("0")) {
			
			// 清理过期数据
			if (this.isRefreshing) {
				// A refresh starts again at page 1, so old rows are dropped before the new page is
				// added.
				adapter.clearItems();
				items.clear();
			}

			if (msg.what == REQUEST_ID) {
				List<YouHuiListModle> rows = (List<YouHuiListModle>) bundle.getSerializable("rows");

				if (rows.size() > 0) {
					noDataView.setVisibility(View.GONE);

					adapter.appendItems(rows);
					
					items = ((CouponAdapter) adapter).items;
					
				} else {
					// An empty page after the first means the end of the list and shows a toast;
					// an empty first page shows the no-data view.
					if (this.page > 1) {

						noDataView.setVisibility(View.GONE);

						if (!hostActivity.isFinishing()) {
							hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
						}

					} else {
						noDataView.setVisibility(View.VISIBLE);
					}

					// 没有数据了
					this.noMoreData = true;
				}

				// The adapter is attached only on the first successful load; autoLoad is then
				// cleared.
				if (this.autoLoad) {
					listView.setAdapter(adapter);
					this.autoLoad = false;
				}

				if (this.isRefreshing) {
					this.isRefreshing = false;
				}

				listView.stopLoadMore();
			}

			progressView.setVisibility(View.GONE);

			// 刷新完成
			swipeRefresh.setRefreshing(false);
		} else {
			// msg.arg1 carries the status code; handleError checks it for 404.
			hostActivity.showToast(bundle.getString("error_msg"));

			// 处理错误信息
			handleError(msg.arg1);
		}
	}

	/**
	 * 当刷新时
	 */
	@Override
	public void onRefresh() {
		// The Handler is bound to the calling thread's looper; loadData runs 2000 ms later.
		Handler handler = new Handler();

		// 延时2秒
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 2000);
	}
	
	@Override
	protected void loadData() {
		// Page resets to 1 and isRefreshing is set, so the next response clears the current rows.
		this.page = 1;// 从第一页开始加载
		this.isRefreshing = true;// 刷新
		this.netErrorView.setVisibility(View.GONE);
		
		// 请求数据
		fetchPage();
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {
		
		// The bounds check ignores positions beyond the loaded rows; tapping an expired coupon
		// does nothing.
		if (items != null && items.size() > position) {
			if (!DateUtils.isBeforeToday(items.get(position).getArticle_endtime())) {

				openCoupon(items.get(position));
			}
		}
	}

	@Override
	protected void requestData() {
		// 请求数据
		fetchPage();
	}
	
	/**
	 * The LinkedHashMap keeps the parameters in insertion order (pagesize, pageindex, couponId)
	 * when ApiUrls builds the URL.
	 */
	private String buildRequestUrl() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("pagesize", "20");
		params.put("pageindex", String.valueOf(page));
		params.put("couponId", couponId);

		return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.quanMyQuansUrl, params);
	}
	
	/**
	 * These keys are written into the fragment's own fragmentArgs bundle, so they remain there
	 * after the activity opens.
	 */
	private void openCoupon(YouHuiListModle modle) {
		this.fragmentArgs.putInt("skip_from", 1);
		this.fragmentArgs.putSerializable("quanMode", modle);

		this.fragmentArgs.putString("couponId", couponId);
		((BaseActivity) getActivity()).openActivityWithBundle(QuanGetActivity.class, this.fragmentArgs, 0);
	}
	
	
	// 分页获取产品列表
	private void fetchPage() {
		// The cache key type + page is the same expression handleError uses, so the fallback reads
		// what this request cached.
		httpTask = new ListRequest(this.hostActivity, buildRequestUrl(), this.handler, REQUEST_ID);
		httpTask.setListener(new YouHuiRowsCallback());
		httpTask.setCacheKey(type + page);
		httpTask.start2();
	}

	/**
	 * 处理错误信息
	 */
	private void handleError(int id) {

		this.progressView.setVisibility(View.GONE);
		// 刷新完成
		this.swipeRefresh.setRefreshing(false);

		// Cached data is used only for a 404 during a refresh or first load, not while loading
		// more.
		if (id == 404 && !this.isLoadingMore) {
			RequestHelper.loadFallbackCache(REQUEST_ID, new YouHuiRowsCallback(), this.hostActivity, type + page, this.handler);
		}

		netErrorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 业务处理
	 * 
	 */
	class YouHuiRowsCallback extends ResponseParser {
		@Override
		public void parseResponse(JSONObject json, Bundle result, int id) {

			if (id == REQUEST_ID) {
				try {
					// A missing "rows" key throws JSONException; the catch then stores the parse
					// error message, and requset_ok stays unset, which reads as false.
					String jObject = json.getString("rows");

					if (jObject != null) {
						List<YouHuiListModle> rows = new LinkedList<YouHuiListModle>();
						JSONArray jArray = new JSONArray(jObject);
						rows = JsonUtils.parseList(jArray, rows, YouHuiListModle.class);
						result.putSerializable("rows", (Serializable) rows);
						result.putBoolean("requset_ok", true);
					} else {
						result.putString("error_msg", "数据解析异常");
					}
				} catch (Exception ex) {
					result.putString("error_msg", "数据解析异常");
				}
			}
		}
	}
	
	/**
	 * Adds nothing to HttpHelper2; it only forwards the constructor arguments.
	 */
	class ListRequest extends HttpHelper2 {

		public ListRequest(BaseActivity activity, String url, Handler handler, int requestID) {
			super(activity, url, handler, requestID);
		}

	}
}
