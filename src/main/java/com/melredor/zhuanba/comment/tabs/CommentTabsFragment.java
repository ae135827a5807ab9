/*
 * Builds the "my comments" tabs from the my_comment string array. For each tab name it creates a
 * CommentListFragment whose arguments are a copy of this fragment's arguments plus the isMyReceive
 * and isMySend flags.
 */
package com.melredor.zhuanba.comment.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.ChannelItem;
import com.melredor.zhuanba.home.CommentListFragment;
import com.melredor.zhuanba.search.HomeChannelFragment;

import java.util.ArrayList;

/**
 * 我的评论标签页
 */
public class CommentTabsFragment extends HomeChannelFragment {

	private CommentListFragment currentFragment;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void loadChannels() {

		channels = new ArrayList<ChannelItem>();
		
		
		String[] arrayChannels = getResources().getStringArray(R.array.my_comment);
		// Ids, order ids and selected values are 1-based, so three names get 1, 2 and 3 in array
		// order.
		for(int i = 1;i<= arrayChannels.length;i++){
			ChannelItem channelItem = new ChannelItem();
			channelItem.setName(arrayChannels[i-1]);
			channelItem.setId(i);
			channelItem.setOrderId(i);
			channelItem.setSelected(i);
			channels.add(channelItem);
		}
	}


	@Override
	public Fragment createFragment(String name) {

		Bundle bundle = null;
		if(bundle == null){
			// Cloning keeps the flags added below out of the shared arguments bundle.
			bundle = (Bundle) arguments.clone();
		}
		// Tab names are compared with localized string resources, so an array entry must equal one
		// of them to get a list.
		if(name.equals(getString(R.string.comment_my_received))){
			currentFragment = new CommentListFragment();
			bundle.putBoolean("isMyReceive", true);
			bundle.putBoolean("isMySend", false);
		
		}else if(name.equals(getString(R.string.comment_my_sent))){
			currentFragment = new CommentListFragment();
			bundle.putBoolean("isMyReceive", false);
			bundle.putBoolean("isMySend", true);
		}
		
		if(currentFragment != null)currentFragment.setArguments(bundle);
		return currentFragment;
	}


}
