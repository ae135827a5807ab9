/*
 * Shows the messages of one type in a paged, pull-to-refresh list. The arguments choose the row
 * adapter through msg_show_type and give the "type" query parameter. One MsgRequest is kept. Each
 * requestList call rebuilds the URL for the current page and uses it as the cache key.
 * MsgResponseParser fills the Bundle read in onMessageReceived. An error code of 404 outside
 * load-more reloads the fallback cache through the same parser. Tapping a row turns its action
 * JSON into a banner for the host to open.
 */
package com.melredor.zhuanba.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.BaseListAdapter;
import com.melredor.zhuanba.adapter.msg.MsgBaseAdapter;
import com.melredor.zhuanba.adapter.msg.MsgShow1Adapter;
import com.melredor.zhuanba.adapter.msg.MsgShow2Adapter;
import com.melredor.zhuanba.adapter.msg.MsgShow3Adapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.home.SwipeListFragment;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息详细列表页
 */
public class MessageDetailListFragment extends SwipeListFragment
{
	private static final int REQUEST_MSG_LIST = 5;

	private static final int REQUEST_LOGIN = 1;

	private HttpHelper2 listRequest;

	private int loginFlag = 0; // 是否登陆

	private MsgTypeModle pendingModle;


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The adapter and the first-page URL are set before super.onCreateView runs.
		adapter = createAdapter();

		// type holds the full request URL, which serves as both the request cache key and the
		// fallback-cache key.
		type = buildUrl();

		loginFlag = PrefUtils.getInt(hostActivity, "uer_login_flaSg", 0);
		contentView = super.onCreateView(inflater, container, savedInstanceState);

		listView.setBackgroundColor(hostActivity.getResources().getColor(R.color.main_light_gray));

		return contentView;
	}


	@Override
	protected void onMessageReceived(Message msg)
	{
		super.onMessageReceived(msg);

		Bundle data = msg.getData();
		if (data.getBoolean("requset_ok") && data.getString("error_code").equals("0"))
		{
			if (isRefreshing && (adapter instanceof MsgBaseAdapter))
			{
				((MsgBaseAdapter)adapter).clearItems();
			}

			switch (msg.what) {
				case REQUEST_MSG_LIST:

					// rows is missing when the server sent an empty object, and the null check
					// then treats the response as no data.
					List<?> list = (List<?>) data.getSerializable("rows");
					
					if (list != null && list.size() > 0)
					{
						noDataView.setVisibility(View.GONE);
						adapter.addUniqueItems(list);
					}
					else
					{
						if (page > 1)
						{
							noDataView.setVisibility(View.GONE);
							// The toast is skipped while the host activity is finishing.
							if (!hostActivity.isFinishing())
							{
								hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
							}
						}
						else
						{
							noDataView.setVisibility(View.VISIBLE);
						}
						
						noMoreData = true;
					}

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
			}

			progressView.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
		}
		else
		{
			hostActivity.showToast(data.getString("error_msg"));
			// msg.arg1 carries the error code that showLoadError checks.
			showLoadError(msg.arg1);
		}
	}


	@Override
	public void onStart()
	{	
		super.onStart();
		if (listView != null)
		{
			listView.setDivider(null);
		}
	}


	@Override
	public void onRefresh()
	{
		// Refresh waits 2 seconds, then resets page to 1 and sets isRefreshing so the response
		// clears the old rows.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 刷新数据
				page = 1;
				isRefreshing = true;
				
				requestList();
			}
		}, 2 * 1000);
	}


	@Override
	protected void loadData()
	{
		requestList();
	}


	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id)
	{
		if (adapter instanceof MsgBaseAdapter)
		{
			MsgTypeModle modle = (MsgTypeModle) adapter.getItem(position);
			openDetail(modle);
		}
		else
		{
			hostActivity.showToast("数据解析异常");
		}
	}


	@Override
	protected void requestData()
	{
		requestList();
	}


	private void openDetail(MsgTypeModle modle)
	{
		if (modle == null)
		{
			return;
		}

		BannerModle banner;
		try
		{
			// action holds JSON that maps onto BannerModle. Any parse failure is swallowed, so the
			// tap does nothing.
			JSONObject jsonObj = new JSONObject(modle.getAction());
			banner = JsonUtils.parseObject(jsonObj, BannerModle.class);
			if (banner != null)
			{
				// Analytics are recorded only when isPublish is "1".
				if ("1".equals(modle.getIsPublish()))
				{
					hostActivity.trackAnalytics(hostActivity, "user_msg_detail", "用户浏览的消息详情", "msg_detail", modle.getName());
				}
				
				hostActivity.handleBanner(banner);
			}
		}
		catch (Exception e)
		{
		}
	}


	private String buildUrl()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// fragmentArgs must be non-null here.
		params.put("type", fragmentArgs.getString("type"));

		params.put("pagesize", "20");
		params.put("pageindex", String.valueOf(page));

		return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.baseMessageListUrl, params);
	}


	private void requestList()
	{
		if (listRequest == null)
		{
			// The request, its parser and its cache version are set up once. setNeedCache takes
			// the value isRefreshing had at that moment.
			listRequest = new MsgRequest(hostActivity, type, handler, REQUEST_MSG_LIST);
			listRequest.setListener(new MsgResponseParser());
			listRequest.setCacheVersion(300);
			listRequest.setNeedCache(isRefreshing);
		}

		// Rebuilt on every call so that pageindex follows page. For example, page 3 gives
		// pageindex=3 and its own cache key.
		type = buildUrl();
		listRequest.setUrl2(type);
		listRequest.setCacheKey(type);
		listRequest.start2();
	}


	/**
	 * msg_show_type is read as a string first. A string that doesn't parse leaves 0, and a missing
	 * string falls back to the int value with a default of 3. The mapping is 1 to MsgShow3Adapter
	 * and 2 to MsgShow2Adapter, and anything else gives MsgShow1Adapter. With no arguments the
	 * result is null.
	 */
	private BaseListAdapter createAdapter()
	{
		BaseListAdapter adapterRetVal = null;

		if (fragmentArgs != null)
		{
			// msg_show_type 可能以字符串或整数传入
			int showType = 0;
			String showTypeString = fragmentArgs.getString("msg_show_type", "");
			if (!StringUtils.isEmpty(showTypeString))
			{
				try
				{
					showType = Integer.parseInt(showTypeString);
				}
				catch (Exception ex)
				{
				}
			}
			else
			{
				showType = fragmentArgs.getInt("msg_show_type", 3); // 默认展示类型一
			}

			switch (showType)
			{
				case 1:
					adapterRetVal = MsgShow3Adapter.newInstance(hostActivity);
					break;

				case 2:
					adapterRetVal = MsgShow2Adapter.newInstance(hostActivity);
					break;

				case 3:
					adapterRetVal = MsgShow1Adapter.newInstance(hostActivity);
					break;

				default:
					adapterRetVal = MsgShow1Adapter.newInstance(hostActivity);
					break;
			}
		}

		return adapterRetVal;
	}


	private void showLoadError(int errorType)
	{
		progressView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);

		// Only code 404 outside load-more loads the cached copy of the current URL. Other failures
		// just stop the spinners.
		if ( errorType == 404 )
		{
			if (!isLoadingMore)
			{
				RequestHelper.loadFallbackCache( REQUEST_MSG_LIST, new MsgResponseParser(),
						hostActivity, type, handler );
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reopens pendingModle when the REQUEST_LOGIN activity returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN)
		{
			openDetail(pendingModle);
		}
	}


	class MsgResponseParser extends ResponseParser
	{
		@Override
		public void parseResponse( JSONObject response, Bundle data, int what )
		{
			// An empty or "{}" body counts as success with no rows. A "rows" string is parsed into
			// a list. A non-empty body without "rows" sets neither flag, so onMessageReceived
			// takes its failure branch.
			switch ( what )
			{
			case REQUEST_MSG_LIST:
				try
				{
					if (StringUtils.isEmpty(response.toString()) || "{}".equals(response.toString()))
					{
						data.putBoolean( "requset_ok", true );
					}
					else if ( response.has( "rows" ) )
					{
						String temp = response.getString( "rows" );

						if ( !StringUtils.isEmpty(temp) )
						{
							JSONArray jsonArray = new JSONArray( temp );
							// Json数组解析成多条记录
							List<MsgTypeModle> mlist = JsonUtils.parseList( jsonArray, MsgTypeModle.class );
							// 返回解析成功
							data.putSerializable( "rows", (LinkedList<MsgTypeModle>) mlist );
							data.putBoolean( "requset_ok", true );
						}
						else
						{
							data.putString( "error_msg", "数据解析异常" );
						}
					}
				}
				catch ( Exception e )
				{
					data.putString( "error_msg", "数据解析异常" );
				}
				break;
			}
		}
	}


	/**
	 * A thin HttpHelper2 subclass that passes every argument to super.
	 */
	class MsgRequest extends HttpHelper2
	{
		public MsgRequest(BaseActivity activity, String url, Handler handler, int msgType)
		{
			super(activity, url, handler, msgType);
		}

	}
}
