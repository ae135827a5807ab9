/*
 * Shows the signed-in user's browse history as a paged list grouped under date headers.
 * loadHistoryItems queries the local taoke table through ActionTracker in blocks of 100 _id
 * values. It inserts a header row before each run of equal dates, then appends the page both to
 * the adapter and to historyItems, which the click handlers index by position. Both loadData and
 * requestData route to it, and page 1 clears all lists first. Long-pressing a real item asks for
 * confirmation, deletes it by article id and reloads from page 1; pull-to-refresh does the same
 * reload after a 2-second delay.
 */
package com.melredor.zhuanba.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.YouHuiListAdapter2;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.home.SwipeListFragment;
import com.melredor.zhuanba.tracking.ActionTracker;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrowseHistoryFragment extends SwipeListFragment
{
	private Dialog deleteConfirmDialog;
	private ActionTracker historyDao;// 产品item历史Dao对象
	/**
	 * Mirror of the rows handed to the adapter, date headers included, so list positions from
	 * click callbacks can be looked up here.
	 */
	private List<YouHuiListModle> historyItems = new ArrayList<YouHuiListModle>();
	/**
	 * Scratch list of date headers for the page being built; it is cleared at the start of each
	 * non-empty page.
	 */
	private List<YouHuiListModle> dateHeaderItems = new ArrayList<YouHuiListModle>();
	private Bundle arguments;// 外部传入参数

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		arguments = getArguments();

		// 历史页面
		historyDao = new ActionTracker();
		historyDao.init(hostActivity);

		adapter = YouHuiListAdapter2.create(hostActivity);
		((YouHuiListAdapter2)adapter).setHistoryMode(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	@Override
	protected void loadData()
	{
		// Loads the current page; SwipeListFragment moves page on before a load-more.
		loadHistoryItems();
	}
	
	@Override
    protected void requestData()
    {
        loadHistoryItems();
    }

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id)
	{

		if(arguments == null){
			arguments = new Bundle();
		}
		
		// Date headers carry a history_position of 0 or a page index, so only rows with a negative
		// value open the detail screen; the size check guards against a position past the loaded
		// rows.
		if (historyItems.size() > position && historyItems.get(position).getHistory_position() < 0)
		{
			hostActivity.openYouHuiDetailBundle(historyItems.get(position),arguments);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadHistoryItems()
	{
		///如果列表刷新
		if (1 == page && adapter != null)
		{
			adapter.clearItems();
			historyItems.clear();
			dateHeaderItems.clear();
		}
		// 组装分页sql：每页100条
		String querySql = "  select * FROM taoke  where _id <= (select (max(_id)-100*(" + (page - 1) + ")) as maxvalue  FROM taoke where userMid='"
				+ PrefUtils.getString(hostActivity, "login_mid") + "')    and  _id > (select (max(_id) -100*(" + page + "))  as maxvalue  FROM taoke "
				+ "   where userMid='" + PrefUtils.getString(hostActivity, "login_mid")+"') "
				+ "  and userMid='" + PrefUtils.getString(hostActivity, "login_mid")+"'" + "  " + " order by _id desc";

		// The query keeps this user's rows whose _id lies in (max-100*page, max-100*(page-1)],
		// newest first: with max _id 350, page 2 covers 151 to 250. Pages are _id ranges, so gaps
		// left by deleted rows make a page shorter than 100.
		LinkedList<YouHuiListModle> historyItemsPage = historyDao.query(hostActivity, querySql, null);

		if (historyItemsPage != null && historyItemsPage.size() > 0)
		{
			///有新数据之后设置为false
			noMoreData = false;
			dateHeaderItems.clear();
			
			// 外层重新组装列表
			for (int i = 0; i < historyItemsPage.size(); i++)
			{
				// The first row of a page always opens a header at index 0; later rows add a
				// header at their own index i only when their date differs from the last header's
				// date.
				if (dateHeaderItems.size() == 0)
				{
					YouHuiListModle dateItem = new YouHuiListModle();
					dateItem.setHistory_position(0);
					dateItem.setArticle_history_date(historyItemsPage.get(i).getArticle_history_date());
					dateHeaderItems.add(dateItem);
				}else{
					if(!dateHeaderItems.get(dateHeaderItems.size()-1).getArticle_history_date().equals(historyItemsPage.get(i).getArticle_history_date())){
						YouHuiListModle dateItem = new YouHuiListModle();
						dateItem.setHistory_position(i);
						dateItem.setArticle_history_date(historyItemsPage.get(i).getArticle_history_date());
						dateHeaderItems.add(dateItem);
					}
				}
			}
			if (dateHeaderItems.size() > 0)
			{
				// Headers are inserted from last to first so earlier target indices stay valid:
				// dates A,A,B give headers at 0 and 2; inserting at 2 yields A,A,hB,B, then
				// inserting at 0 yields hA,A,A,hB,B.
				for (int i = dateHeaderItems.size() - 1; i >= 0; i--)
				{
					// 将外层日期header和内层组装在一起
					if(dateHeaderItems.get(i).getHistory_position() <= historyItemsPage.size()){
						historyItemsPage.add(dateHeaderItems.get(i).getHistory_position(), dateHeaderItems.get(i));
					}
				}
			}
			
			adapter.addUniqueItems(historyItemsPage);
			
			// The page is appended to the mirror unless every one of its rows is already there.
			if (!historyItems.containsAll(historyItemsPage))
			{
				historyItems.addAll(historyItemsPage);
			}
			
		} else
		{
			/**
			 * 非首次分页加载时隐藏空页面并提示，首次加载时显示空页面
			 */
			if (1 < page)
			{
				noDataView.setVisibility(View.GONE);
				hostActivity.showToast(hostActivity.getString(R.string.E_MSG_04));
			} else
			{
				noDataView.setVisibility(View.VISIBLE);
			}
			///加载不出数据来之后设置为true
			noMoreData = true;
		}

		// 自定义列表设置
		if (autoLoad)
		{
			// The adapter and the long-press handler are attached only on the first load, after
			// which autoLoad is cleared.
			listView.setAdapter(adapter);
			autoLoad = false;
			listView.setOnItemLongClickListener(new OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
				{
					// As with clicks, only non-header rows can be deleted; returning true consumes
					// the long press either way.
					if(historyItems.get(position).getHistory_position() < 0){
						// 长按删除历史单个item
						showDeleteConfirm(historyItems.get(position), position);
					}
					return true;
				}
			});
		}
		// Ends the load-more indicator whether or not the page had rows.
		listView.stopLoadMore();
	}

	/**
	 * 删除单个历史item
	 * @param item
	 * @param position
	 */
	private void showDeleteConfirm(final YouHuiListModle item, int position)
	{

		OnClickListener left = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogUtils.cancelDialogSafely(deleteConfirmDialog);
			}
		};
		OnClickListener right = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The history row is removed by article id, then resetAndLoad rebuilds the list
				// from page 1 before the dialog closes.
				historyDao.delete(hostActivity, item.getArticle_id());
				resetAndLoad();
				DialogUtils.cancelDialogSafely(deleteConfirmDialog);
			}
		};

		deleteConfirmDialog = DialogUtils.createConfirmDialog(hostActivity, "确定要删除该浏览历史吗？", "否", "是", left, right);
		deleteConfirmDialog.show();

	}

	@Override
	public void onRefresh()
	{
		// The refresh indicator stays for 2000 ms, then is dismissed and the list reloads from
		// page 1.
		swipeRefresh.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				swipeRefresh.setRefreshing(false);
				resetAndLoad();
			}
		}, 2000);
	}
	
	// 重置分页，重新从第一页加载数据
	private void resetAndLoad()
	{
		noMoreData = false;
		page = 1;
		isRefreshing = true;
		 // With page set to 1, the load clears the adapter and both lists before querying.
		 requestData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DialogUtils.cancelDialogSafely(deleteConfirmDialog);
	}
}
