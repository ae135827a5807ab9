/*
 * Shows a paged list of comments in one of three modes chosen from the fragment arguments:
 * comments received by the user, comments the user sent, or the comments on one article. Each
 * request is an HttpHelper2 task whose JSON reply CommentCallback parses into a Bundle, which
 * onMessageReceived then handles by its what code for loading rows, voting or replying. Tapping a
 * row stores it as selectedComment and opens a menu that depends on the mode; its actions vote,
 * copy, or open the host RefreshListActivity's comment dialog. Paging and refresh state, the list
 * view and the handler are inherited from the SwipeListFragment side.
 */
package com.melredor.zhuanba.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.melredor.zhuanba.adapter.CommentAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.CommentModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListFragment extends SwipeListFragment {
	/**
	 * After rows load, this points to the adapter's own item list, so a clicked position indexes
	 * the same comment the adapter shows.
	 */
	protected List<CommentModle> comments; //评论列表
	/**
	 * Each request builds a new task, so these fields hold only the latest one of each kind.
	 */
	private HttpHelper2 listTask, voteTask, replyTask; //列表请求任务,点赞（踩）任务, 回复任务

	private static final int MSG_LIST = 1; // 消息类型：请求列表
	private static final int MSG_VOTE = 2; // 消息类型：点赞（踩）
	private static final int MSG_REPLY = 3; // 消息类型：回复

	private CommentModle selectedComment; //选中的评论
	private String articleId; //文章id

	/**
	 * isReceive and isSend select the user's own comment list and the row menu; when neither is
	 * set, the fragment lists one article's comments.
	 */
	private boolean isReceive; //是否是收到的评论
	private boolean isSend; // 是否是发表的评论
	private boolean isDynamic; //是否是动态评论

	private Dialog dialog; //弹出窗口

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		comments = new LinkedList<CommentModle>();
		adapter = com.melredor.zhuanba.adapter.CommentAdapter.create(hostActivity);

		isReceive = fragmentArgs.getBoolean("isMyReceive", false);
		isSend = fragmentArgs.getBoolean("isMySend", false);
		isDynamic = fragmentArgs.getBoolean("isMyDynamic", false);
		// Only the user's own lists set the adapter flags and skip postSysNo, so articleId stays
		// null there until a reply is started from a received comment.
		if (isReceive || isSend) {
			((CommentAdapter)adapter).showTitle = isReceive;
			((CommentAdapter)adapter).showFlag = isSend;
			((CommentAdapter)adapter).replyMode = isDynamic;
		} else {
			articleId = fragmentArgs.getString("postSysNo");
		}

		contentView = super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	class CommentCallback extends ResponseParser {
		@Override
		public void parseResponse(JSONObject jo, Bundle result, int what) {
			switch (what) {
			case MSG_LIST:
				try {
					// The rows string is parsed as a JSON array of CommentModle. If the key is
					// missing, getString throws and requset_ok stays unset, which
					// onMessageReceived treats as failure.
					String co = jo.getString("rows");
					if (co != null) {
						List<CommentModle> rows = new LinkedList<CommentModle>();
						// 解析列表
						rows = (List<CommentModle>) JsonUtils.parseList(new JSONArray(co), rows, CommentModle.class);
						result.putSerializable("rows", (Serializable) rows);
						result.putBoolean("requset_ok", true);
					} else {
						result.putString("error_msg", "数据解析异常");
					}
				} catch (Exception e) {
					result.putString("error_msg", "数据解析异常");
				}
				break;
			case MSG_VOTE:
				String msg;
				try {
					// A vote reply that has msg also carries the new ding and cai counts. One
					// without msg still succeeds but shows nothing.
					if (jo.has("msg")) {
						msg = jo.getString("msg");
						result.putString("msg", msg);
						result.putString("ding", jo.getString("ding"));
						result.putString("cai", jo.getString("cai"));
					} else {
						result.putString("msg", null);
					}

					result.putBoolean("requset_ok", true);
				} catch (Exception e) {
					result.putString("error_msg", "数据解析异常");
				}
				break;
			case MSG_REPLY:
				try {
					// The reply body is not read; success always uses this fixed message.
					msg = "评价成功，等候审核";
					result.putString("msg", msg);
					result.putBoolean("requset_ok", true);
				} catch (Exception e) {
					result.putString("error_msg", "数据解析异常");
				}
				break;
			}
		}
		
	}

	/**
	 * Adds nothing to HttpHelper2 beyond passing its constructor arguments through.
	 */
	class CommentTask extends HttpHelper2 {

		public CommentTask(BaseActivity activity, String requestUrl, Handler handler, int requestCode) {
			super(activity, requestUrl, handler, requestCode);
		}
	}

	// 设置无数据提示并加载列表
	@Override
	protected void loadData() {
		// Sets the empty-list text and image before the first page loads.
		noDataText.setText(R.string.comment_no_list);
		noDataImage.setImageResource(R.drawable.nopinglun_logo);
		listView.setDividerHeight(3);

		loadList();
	}
	
	@Override
	protected void onMessageReceived(Message msg) {
		super.onMessageReceived(msg);
		Bundle data = msg.getData();
		// A reply is handled only when parsing set requset_ok and error_code is "0". Anything else
		// shows error_msg and goes to onRequestFailed.
		if (data.getBoolean("requset_ok")) {
			String code = data.getString("error_code");
			if (code.equals("0")) {
				// During a pull-to-refresh, the old rows are cleared before the new page is added.
				if (isRefreshing) {
					adapter.clearItems();
					comments.clear();
				}
				
				switch(msg.what) {
				case MSG_LIST:
					List<CommentModle> rows = (List<CommentModle>)data.getSerializable("rows");
					if (rows.size() > 0) { 
						noDataView.setVisibility(View.GONE);
						// addUniqueItems appends the page, and comments then aliases
						// adapter.items.
						adapter.addUniqueItems(rows);
						comments = adapter.items;
					} else {
						// An empty page after the first keeps the loaded rows and only shows a
						// toast. An empty first page shows the no-data view. Either way, paging
						// stops.
						if (page > 1) {
							noDataView.setVisibility(View.GONE);
							hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
						} else {
							noDataView.setVisibility(View.VISIBLE);
						}
						
						noMoreData = true;
					}
					
					// The adapter is attached to the list only on the first automatic load.
					if (autoLoad) {
						listView.setAdapter(adapter);
						autoLoad = false;
					}
					
					if (isRefreshing) {
						isRefreshing = false;
					}
					
					listView.stopLoadMore();
					break;
				case MSG_VOTE:
					String resultInfo = data.getString("msg");
					if (!StringUtils.isEmpty(resultInfo)) {
						hostActivity.showToast(resultInfo);
						// The new counts are written into selectedComment, the comment the menu
						// was opened on.
						this.updateVotes(data.getString("ding"), data.getString("cai"));
					}
					
					break;
				case MSG_REPLY:
					resultInfo = data.getString("msg");
					if (!StringUtils.isEmpty(resultInfo)){
						DialogUtils.cancelDialogSafely(((RefreshListActivity) hostActivity).commentDialog);
						hostActivity.showToast(resultInfo);
						// A reply to a received comment resets the host's comment state; other
						// replies clear it.
						if (isReceive) {
							((RefreshListActivity) hostActivity).resetComment();
						} else {
							((RefreshListActivity) hostActivity).clearComment();
						}
					}
					
					break;
				}
				
				progressView.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
			} else {
				hostActivity.showToast(data.getString("error_msg"));
				// msg.arg1 is passed on as the status code that onRequestFailed compares with 404.
				this.onRequestFailed(msg.arg1);
			}
		} else {
			hostActivity.showToast(data.getString("error_msg"));
			this.onRequestFailed(msg.arg1);
		}
	}

	// 加载更多
	@Override
	protected void requestData() {
		loadList();
	}

	// 列表项点击事件
	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {
		selectedComment = comments.get(position);
		showMenu();
	}

	// 构建列表请求URL
	private String buildListUrl() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String url;
		// Example: the user's sent list on page 2 sends type=send, pagesize=20 and pageindex=2 to
		// myCommentsUrl. An article list sends postSysNo to commentListUrl instead. youhuitype is
		// added only for dynamic comments, and is empty if that argument is absent.
		if (isReceive || isSend) {
			String commentType;
			if (isReceive) {
				commentType = "receive";
			} else {
				commentType = "send";
			}

			params.put("type", commentType);
			url = ApiUrls.myCommentsUrl;
		} else {
			params.put("postSysNo", articleId);
			url = ApiUrls.commentListUrl;
		}
		
		if (isDynamic) {
			params.put("youhuitype", fragmentArgs.getString("youhuitype", ""));
		}
		
		params.put("pagesize", "20");
		params.put("pageindex", String.valueOf(page));
		
		return ApiUrls.buildRequestUrl(hostActivity, url, params);
	}

	// 构建点赞（踩）URL
	private String buildRatingUrl(String commentId, boolean isSupport) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		// ratingtype 1 is an up-vote (顶) and 0 is a down-vote (踩).
		if (isSupport) {
			params.put("ratingtype", "1");
		} else {
			params.put("ratingtype", "0");
		}
		
		params.put("commentid", commentId);
		
		return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.commentRatingUrl, params);
	}

	// 构建回复提交URL
	private String buildReplyUrl(String content, String parentId) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		try {
			// The content is URL-encoded as UTF-8 before it goes into the URL; an encoding failure
			// shows a toast and returns null.
			params.put("content", URLEncoder.encode(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			hostActivity.showToast("参数解析异常");
			return null;
		}
		
		params.put("parentid", parentId);
		
		return ApiUrls.buildRequestUrl(hostActivity, ApiUrls.commentSubmitUrl, params);
	}

	// 请求失败处理
	private void onRequestFailed(int requestCode) {
		this.listView.stopLoadMore();
		progressView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);

		// Only a 404 on a first or refreshed page falls back to the cached list, read under the
		// same type key that loadList caches under. When loading more, the indicators just stop.
		if (requestCode == 404 && !isLoadingMore) {
			RequestHelper.loadFallbackCache(MSG_LIST, new CommentCallback(), hostActivity, this.type, this.handler);
		}
	}

	// 请求列表
	private void loadList() {
		listTask = new CommentTask(hostActivity, this.buildListUrl(), this.handler,
				MSG_LIST);
		listTask.setListener(new CommentCallback());
        // Cached under type so that onRequestFailed can fall back to the same entry.
        listTask.setCacheKey(type);
        listTask.start2();
	}

	// 评论点赞（踩）请求
	private void requestRating(String commentId, boolean isSupport) {
		voteTask = new CommentTask(hostActivity, this.buildRatingUrl(commentId,
				isSupport), this.handler, MSG_VOTE);
		voteTask.setListener(new CommentCallback());
		voteTask.start2();
	}

	// 发送回复
	public void sendReply(String content, String parentId) {
		// The URL is built once to check that encoding worked and again for the task; a null or
		// empty URL sends nothing.
		if (!StringUtils.isEmpty(this.buildReplyUrl(content, parentId))) {
			replyTask = new CommentTask(hostActivity, this.buildReplyUrl(content, parentId), this.handler,
					MSG_REPLY);
			replyTask.setListener(new CommentCallback());
			replyTask.start2();
		}
	}

	// 菜单（顶、踩、回复）
	private void showActionMenu() {
		// The option order must match onActionMenuClick: 0 reply, 1 up-vote, 2 down-vote. The
		// labels show the current counts.
		String[] menus = new String[]{"回复",
				"顶(" + selectedComment.getSupport_count() + ")",
				"踩(" + selectedComment.getOppose_count() + ")"};
		dialog = new AlertDialog.Builder(hostActivity)
				.setItems(menus, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommentListFragment.this.onActionMenuClick(which);
					}

				}).create();

		dialog.setCanceledOnTouchOutside(true);
	}

	// 菜单（复制、回复）
	private void showCopyReplyMenu() {
		// The option order must match onCopyMenuClick: 0 copy, 1 reply.
		String[] menus = new String[]{"复制", "回复"};
		dialog = new AlertDialog.Builder(hostActivity)
				.setItems(menus, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommentListFragment.this.onCopyMenuClick(which);
					}
				}).create();

		dialog.setCanceledOnTouchOutside(true);
	}

	// 菜单（复制）
	private void showCopyMenu() {
		// Has a single copy item, so onCopyMenuClick only ever receives 0 from this menu.
		String[] menus = new String[]{"复制"};
		dialog = new AlertDialog.Builder(hostActivity)
				.setItems(menus, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommentListFragment.this.onCopyMenuClick(which);
					}

				}).create();

		dialog.setCanceledOnTouchOutside(true);
	}

	// 菜单项响应（顶、踩、回复）
	private void onActionMenuClick(int which) {
		switch (which) {
		case 0:
			// the reply is typed in the host's comment dialog, which the copy/reply menu opens the same way
			((RefreshListActivity) hostActivity).commentDialog = ((RefreshListActivity) hostActivity).createCommentDialog(hostActivity);
			((RefreshListActivity) hostActivity).commentDialog.show();
			((RefreshListActivity) hostActivity).setReplyTarget(selectedComment.getComment_author(), selectedComment.getComment_id());
			break;
		case 1:
			this.requestRating(selectedComment.getComment_id(), true);
			break;
		case 2:
			this.requestRating(selectedComment.getComment_id(), false);
			break;
		}
	}

	// 菜单项响应（复制回复）
	private void onCopyMenuClick(int which) {
		switch (which) {
		case 0:
			CommonUtils.copyToClipboard(hostActivity, selectedComment.getComment_content(),
					"已复制");
			break;
		case 1:
			((RefreshListActivity) hostActivity).commentDialog = ((RefreshListActivity) hostActivity).createCommentDialog(hostActivity);
			((RefreshListActivity) hostActivity).commentDialog.show();
			// The soft keyboard is toggled 500 ms later, after the comment dialog has been shown.
			contentView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	CommonUtils.toggleSoftInput2(hostActivity);
	            }

            }, 500);

			// In received mode articleId was never set from the arguments, so the reply takes the
			// article from the selected comment before buildReplyUrl uses it.
			articleId = selectedComment.getArticle_id();
			((RefreshListActivity) hostActivity).setReplyTarget(selectedComment.getComment_author(), selectedComment.getComment_id());
			break;
		}
	}

	// 刷新顶、踩数目（点赞，踩）
	private void updateVotes(String ding, String cai) {
		selectedComment.setSupport_count(ding);
		selectedComment.setOppose_count(cai);
		adapter.notifyDataSetChanged();
	}

	// 显示菜单
	private void showMenu() {
		// Sent comments get copy only, received comments get copy or reply, and article comments
		// get reply or vote.
		if (isSend) {
			this.showCopyMenu();
		} else {
			if (isReceive) {
				this.showCopyReplyMenu();
			} else {
				this.showActionMenu();
			}
		}
		
		// The dialog was just created by one of the menu builders above, so in practice it is
		// shown here.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}
}
