/*
 * Lists message categories in a single unpaged request whose URL has no parameters and is also its
 * cache key. Tapping a category stores the current time under msg_look_time_prefix plus its type
 * and hides the row's new flag. It then opens RefreshListActivity with skip_to, title,
 * msg_show_type and type. Those last two are the keys MessageDetailListFragment reads from its
 * arguments. Failures with code 404 reload the cached list through the same parser.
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
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.adapter.msg.MsgAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.home.SwipeListFragment;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息类型列表界面
 */
public class MessageTypeListFragment extends SwipeListFragment
{
	private static final int REQUEST_MSG_LIST = 5;

	private static final int REQUEST_LOGIN = 1;

	private HttpHelper2 listRequest;

	private int loginFlag = 0; // 是否登陆

	private MsgTypeModle pendingType;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		adapter = MsgAdapter.newInstance(hostActivity);

		// Load-more is off because one request returns every category.
		canLoadMore = false; // 消息列表不设分页
		// type holds the request URL and is used as both the cache key and the fallback-cache key.
		type = buildTypeUrl();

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
			//刷新则清空已加载的列表
			if (isRefreshing)
			{
				((MsgAdapter)adapter).clearItems();
			}

			switch (msg.what) {
				case REQUEST_MSG_LIST:
					
					List<MsgTypeModle> list = (List<MsgTypeModle>) data.getSerializable("rows");
					
					// rows is missing when the server sent an empty object, which falls into the
					// no-data branch.
					if (list != null && list.size() > 0)
					{
						noDataView.setVisibility(View.GONE);
						((MsgAdapter)adapter).addUniqueItems(list);
					}
					else
					{
						if (page > 1)
						{
							noDataView.setVisibility(View.GONE);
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

			// 消息列表的错误处理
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
		// Refresh waits 2 seconds, then resets page and sets isRefreshing so the response replaces
		// the rows.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				page = 1;
				isRefreshing = true;
				
				requestList(); //刷新数据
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
		if (adapter instanceof MsgAdapter)
		{
			MsgTypeModle modle = (MsgTypeModle) adapter.getItem(position);
			openMsgType(modle);
			
			// The new flag is hidden at once, while openMsgType records the time this type was
			// opened.
			view.findViewById(R.id.v_new_flag).setVisibility(View.GONE);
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


	private void openMsgType(MsgTypeModle modle)
	{
		if (modle == null)
		{
			return;
		}

		// The time is stored as yyyy-MM-dd HH:mm:ss under a key made of the fixed prefix plus the
		// category's type.
		PrefUtils.putString(hostActivity, "msg_look_time_prefix" + modle.getType(),
				DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));


		Bundle msgListData = new Bundle();
		msgListData.putString("skip_to", "my_msg_list");
		msgListData.putString("skip_title", modle.getName());
		// Passed as an int. The detail list accepts msg_show_type as either an int or a string.
		msgListData.putInt("msg_show_type", modle.getShowType());
		msgListData.putString("type", modle.getType());

		// Request code 0 differs from REQUEST_LOGIN, so onActivityResult doesn't reopen anything
		// for this launch.
		hostActivity.openActivityWithBundle(RefreshListActivity.class, msgListData, 0);

		hostActivity.trackAnalytics(hostActivity, "user_msg_type", "用户消息类别", "type", modle.getName());
	}


	private String buildTypeUrl()
	{
		// No parameters are added, so the URL comes only from ApiUrls.buildRequestUrl.
		HashMap<String, String> params = new HashMap<String, String>();

		return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.messageTypeListUrl, params);
	}


	private void requestList()
	{
		// The request is built once, or again if type is null. Later calls, including refreshes,
		// restart it, and setNeedCache keeps the isRefreshing value from creation time.
		if (listRequest == null || type == null)
		{
			type = buildTypeUrl();

			listRequest = new MsgTypeRequest(hostActivity, type, handler, REQUEST_MSG_LIST);
			listRequest.setListener(new MsgTypeResponseParser());
			listRequest.setCacheKey(type);
			listRequest.setCacheVersion(300);
			
			listRequest.setNeedCache(isRefreshing);
		}

		listRequest.start2();
	}


	private void showLoadError(int errorType)
	{
		progressView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);

		// Only code 404 outside load-more loads the cached copy. Other failures just stop the
		// spinners.
		if (errorType == 404)
		{
			if (!isLoadingMore)
			{
				RequestHelper.loadFallbackCache(REQUEST_MSG_LIST, new MsgTypeResponseParser(),
						hostActivity, type, handler);
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reopens pendingType when the REQUEST_LOGIN activity returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN)
		{
			openMsgType(pendingType);
		}
	}


	class MsgTypeResponseParser extends ResponseParser
	{
		@Override
		public void parseResponse(JSONObject response, Bundle data, int what)
		{
			// An empty or "{}" body counts as success with no rows. A non-empty body without
			// "rows" sets neither flag, so onMessageReceived treats it as a failure.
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

						if ( !StringUtils.isEmpty(temp))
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
	class MsgTypeRequest extends HttpHelper2
	{
		public MsgTypeRequest(BaseActivity activity, String url, Handler handler, int msgType)
		{
			super(activity, url, handler, msgType);
		}

	}
}
