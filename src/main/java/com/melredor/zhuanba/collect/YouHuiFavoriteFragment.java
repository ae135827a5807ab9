/*
 * Shows the user's favorited deals as a paged, pull-to-refresh list and lets a long press delete
 * one. The fragment argument youhuitype decides the mode: "21" turns on coupon mode with
 * YouHuiListAdapter2, and any other value uses YouHuiListAdapter3. Both loading and deleting go
 * through a FavoriteRequest. FavoriteResponseParser fills a Bundle, which reaches
 * onMessageReceived under the same message code. In coupon mode, rows that carry an
 * article_collect_date act as group heads that can't be opened or deleted on their own.
 */
package com.melredor.zhuanba.collect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.YouHuiListAdapter2;
import com.melredor.zhuanba.adapter.YouHuiListAdapter3;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.home.SwipeListFragment;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠收藏列表界面
 */
public class YouHuiFavoriteFragment extends SwipeListFragment
{

	/**
	 * Request message codes. Each one comes back as msg.what in onMessageReceived and as what in
	 * FavoriteResponseParser, so the two must stay distinct.
	 */
	private static final int MSG_LOAD_LIST = 1;
	private static final int MSG_DELETE = 2;


	private HttpHelper2 listRequest, deleteRequest;

	/**
	 * The rows now shown. After a successful page load it refers to adapter.items, so click and
	 * long-press positions index straight into it.
	 */
	protected List<YouHuiListModle> items;
	//选中准备做删除的对象
	private List<YouHuiListModle> selectedItems;

	private Dialog confirmDialog;

	/**
	 * Sent unchanged as the youhuitype query parameter. It stays an empty string when the fragment
	 * has no arguments.
	 */
	private String youhuiType; //优惠类型, 21 为优惠券


	/**
	 * Set only when youhuiType is "21". It changes the adapter, which id goes into the delete URL,
	 * the actiontype, and the click and long-press rules.
	 */
	private boolean couponMode = false;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		items = new LinkedList<YouHuiListModle>();
		selectedItems = new LinkedList<YouHuiListModle>();

		youhuiType = "";
		if (fragmentArgs != null)
		{
			youhuiType = fragmentArgs.getString("youhuitype", "");
			// In coupon mode the early return skips the YouHuiListAdapter3 assignment below.
			if ("21".equals(youhuiType))
			{
				couponMode = true;

				adapter = YouHuiListAdapter2.create(hostActivity);
				return;
			}
		}

		adapter = YouHuiListAdapter3.create(hostActivity);
	}


	@Override
	protected void onMessageReceived(Message msg)
	{
		super.onMessageReceived(msg);

		Bundle data = msg.getData();
		// Success needs both the parser's requset_ok flag and an error_code of "0". Anything else
		// takes the error branch.
		if (data.getBoolean("requset_ok") && data.getString("error_code").equals("0"))
		{
			//刷新则清空已加载的列表
			if (isRefreshing)
			{
				adapter.clearItems();
				items.clear();
			}

			switch (msg.what) {
				case MSG_LOAD_LIST:

					// The parser stores "rows" only for MSG_LOAD_LIST, so this cast is reached
					// only for list responses.
					List<YouHuiListModle> mlist = (List<YouHuiListModle>) data.getSerializable("rows");

					if (mlist.size() > 0)
					{
						noDataView.setVisibility(View.GONE);

						// The new page is appended without duplicates, and items is pointed back
						// at the adapter's list so positions match what is displayed.
						adapter.addUniqueItems(mlist);
						items = adapter.items;
					}
					else
					{
						// An empty page after the first means the end of the data: the rows stay
						// and a toast is shown. An empty first page shows the empty-favorites
						// image instead. Either way noMoreData stops further paging.
						if (page > 1)
						{
							noDataView.setVisibility(View.GONE);
							hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
						}
						else
						{
							noDataView.setVisibility(View.VISIBLE);
							noDataImage.setImageResource(R.drawable.icon_no_fav);
						}
						noMoreData = true;
					}

					// The adapter is attached to the list view only on the first successful load,
					// after which autoLoad is false.
					if (autoLoad)
					{
						listView.setAdapter(adapter);
						autoLoad = false;
					}

					if (isRefreshing) {
						isRefreshing = false;
					}

					listView.stopLoadMore();
					break;

				case MSG_DELETE:
					String msg2 = data.getString("msg");
					if (!StringUtils.isEmpty(msg2))
					{
						hostActivity.showToast(msg2);
					}

					// Selected rows are dropped only after the server accepted the delete.
					removeDeletedItems();
					break;
			}

			progressView.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
		}
		else
		{

			if (MSG_DELETE == msg.what)
			{
				// A failed delete discards the pending selection, so the next confirmed delete
				// doesn't resend old ids.
				selectedItems.clear();
			}

			hostActivity.showToast(data.getString("error_msg"));
			// Any failure, including a failed delete, stops the spinners and shows netErrorView.
			showLoadError();
		}
	}

	@Override
	protected void loadData()
	{
		// Hides an earlier error view before loading again.
		netErrorView.setVisibility(View.GONE);
		requestList();

		// The long-press listener is installed here, so deleting is possible only after loadData
		// has run.
		setupLongClick();
	}


	private void requestList()
	{
		// A new request is built on each call, with the URL for the current page.
		listRequest = new FavoriteRequest(hostActivity, buildListUrl(), handler, MSG_LOAD_LIST);
		listRequest.setListener(new FavoriteResponseParser());
		listRequest.start2();
	}

	private String buildListUrl()
	{
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The page size is fixed at 20, and pageindex follows the inherited page counter.
		params.put("pagesize", "20");
		params.put("pageindex", String.valueOf(page));
		params.put("youhuitype", youhuiType);

		return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.favoritesUrl, params);
	}


	private void showLoadError()
	{
		listView.stopLoadMore();

		progressView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);

		netErrorView.setVisibility(View.VISIBLE);
	}


	/**
	 * Sends one delete for everything in selectedItems. It does nothing when buildDeleteUrl found
	 * no usable id.
	 */
	public void deleteSelected()
	{
		String url = buildDeleteUrl();
		if (StringUtils.isEmpty(url))
		{
			return;
		}

		deleteRequest = new FavoriteRequest(hostActivity, url, handler, MSG_DELETE);
		deleteRequest.setListener(new FavoriteResponseParser());
		deleteRequest.start2();
	}

	/**
	 * Joins the ids with commas: article ids normally, and coupon_detail_sysno in coupon mode,
	 * where empty ones are skipped. For example, ids 12 and 34 build "12,34,", and the trailing
	 * comma is cut to give postSysNo=12,34.
	 */
	private String buildDeleteUrl()
	{
		StringBuilder id_Sb = new StringBuilder();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		for (YouHuiListModle item : selectedItems)
		{
			if (!couponMode)
			{
				id_Sb.append(item.getArticle_id()).append(",");
			}
			else
			{
				if (StringUtils.isEmpty(item.getCoupon_detail_sysno()))
				{
					continue;
				}

				id_Sb.append(item.getCoupon_detail_sysno()).append(",");
			}
		}

		// Null also covers coupon mode when no selected row had a coupon_detail_sysno.
		if (StringUtils.isEmpty(id_Sb.toString()))
		{
			return null;
		}

		params.put("postSysNo", id_Sb.substring(0, id_Sb.length() - 1));

		if (couponMode)
		{
			// The actiontype value differs between coupon deletions and other deletions.
			params.put("actiontype", "201");
		}
		else
		{
			params.put("actiontype", "101");
		}


		String url = ApiUrls.buildRequestUrl(hostActivity, ApiUrls.userActionUrl, params);

		return url;
	}


	private void setupLongClick()
	{
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				YouHuiListModle mySelected = items.get(position);

				YouHuiListModle mergedSelected = null;
				
				if (couponMode)
				{
					//带收藏日期的条目不可删除
					if (!StringUtils.isEmpty(mySelected.getArticle_collect_date()))
					{
						return true;
					}


					//前一条带收藏日期、且后面没有同组条目时，一起删除前一条
					YouHuiListModle preItem = null; 
					if (position > 0)
					{
						preItem = items.get(position - 1);
					}

					YouHuiListModle nextItem = null; 
					// This guard keeps the last row from reading past the end. There, nextItem
					// stays null, which counts as no following group member.
					if (position < items.size() - 1)
					{
						nextItem = items.get(position + 1);
					}


					// Example: for [A dated, B, C dated], long-pressing B finds both neighbours
					// dated, so A is deleted along with B. For [A dated, B, D undated], only B is
					// deleted, because D still belongs to A's group.
					if (preItem != null && !StringUtils.isEmpty(preItem.getArticle_collect_date())
						&& (nextItem == null || !StringUtils.isEmpty(nextItem.getArticle_collect_date())))
					{
						mergedSelected = preItem;
					}
				}
				
				confirmDelete(mySelected, mergedSelected);
				// Returning true consumes the long press, including for dated rows that are
				// ignored.
				return true;
			}
		});
	}
	
	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id)
	{
		BannerModle bannerModle = new BannerModle();
		
		Bundle itemData = new Bundle();
		
		// In coupon mode, dated rows are ignored. Other rows get a taoke detail_type JSON as
		// banner params and pass their article_trackno in the bundle.
		if (couponMode)
		{
			//带收藏日期的条目不可打开
			if (!StringUtils.isEmpty(items.get(position).getArticle_collect_date()))
			{
				return;
			}
			
			//优惠券，使用淘客跳转
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("detail_type", "taoke");
			String params2 = JsonUtils.toJson(params);
			bannerModle.setBanner_params(params2);

			itemData.putString("article_trackno", items.get(position).getArticle_trackno());
		}		
		
		// Both modes open the detail through a banner whose sub_value is the article id.
		bannerModle.setSub_value(items.get(position).getArticle_id());
		bannerModle.setSub_type("detail");
		
		hostActivity.setPageParams("详细", "收藏", itemData);
		hostActivity.handleBannerClick(bannerModle, itemData);
	}
	
	/**
	 * selectedItems is filled only when the user confirms. Cancelling just closes the dialog and
	 * leaves the selection empty.
	 */
	private void confirmDelete(final YouHuiListModle mySelected, final YouHuiListModle mergedSelected)
	{
		View.OnClickListener cancelListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogUtils.cancelDialogSafely(confirmDialog);
			}
		};

		View.OnClickListener okListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The pressed row goes in first, then any merged group head, so both are sent in
				// one delete.
				selectedItems.add(mySelected);
				
				if (mergedSelected != null)
				{
					selectedItems.add(mergedSelected);
				}

				deleteSelected();
				DialogUtils.cancelDialogSafely(confirmDialog);
			}
		};

		// The dialog is kept in a field so that onDestroy can dismiss it if it is still showing.
		confirmDialog = DialogUtils.createConfirmDialog((Context) hostActivity, "确定要删除该收藏吗？",
				"否","是", cancelListener, okListener);
		confirmDialog.show();		
	}


	@Override
	public void onDestroy()
	{
		DialogUtils.cancelDialogSafely(confirmDialog);
		super.onDestroy();
	}


	private void removeDeletedItems()
	{
		// removeAll matches rows by equals, and the adapter is then told to redraw. Clearing the
		// selection afterwards lets the next delete start empty.
		adapter.items.removeAll(selectedItems);
		items.removeAll(selectedItems);

		adapter.notifyDataSetChanged();

		selectedItems.clear();
	}


	@Override
	protected void requestData()
	{
		// Paging and refresh requests from the base class reuse the same URL building.
		requestList();
	}



	/**
	 * Turns the response JSON into Bundle entries for onMessageReceived. It sets requset_ok only
	 * on success and otherwise puts an error_msg.
	 */
	class FavoriteResponseParser extends ResponseParser
	{
		@Override
		public void parseResponse(JSONObject response, Bundle data, int what)
		{
			switch ( what )
			{
				case MSG_LOAD_LIST:
					try
					{
						// If "rows" is missing, getString throws, and the catch below reports a
						// parse error.
						String temp = response.getString( "rows" );

						if ( temp != null )
						{
							JSONArray jsonArray = new JSONArray( temp );

							List<YouHuiListModle> mlist = new LinkedList<YouHuiListModle>();
							// Json数组解析成多条记录
							mlist = (List<YouHuiListModle>) JsonUtils.parseList( jsonArray, mlist, YouHuiListModle.class );
							// 返回解析成功
							data.putSerializable( "rows", (Serializable) mlist );
							data.putBoolean( "requset_ok", true );
						}
						else
						{
							data.putString( "error_msg", "数据解析异常" );
						}

					}
					catch (Exception e)
					{
						data.putString( "error_msg", "数据解析异常" );
					}
					break;

				case MSG_DELETE:
				{
					try
					{
						// An optional server message is copied for the toast. When it is absent,
						// null is stored.
						if (response.has("msg"))
						{
							data.putString("msg", response.getString("msg"));
						}
						else
						{
							data.putString("msg", null);
						}

						// 返回解析成功
						data.putBoolean("requset_ok", true);
					}
					catch (Exception e)
					{
						data.putString("error_msg", "数据解析异常");
					}
				}
				break;
			}
		}
	}


	/**
	 * A thin HttpHelper2 subclass that passes every argument to super.
	 */
	class FavoriteRequest extends HttpHelper2
	{
		public FavoriteRequest(BaseActivity activity, String url, Handler handler, int msgType)
		{
			super(activity, url, handler, msgType);
		}
	}

}
