/*
 * Shows a coupon list screen titled with the store name from the intent extras, hosting one of two
 * fragments that both receive the same extras bundle as arguments. The is_push extra decides
 * whether back returns home or just closes.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.home.BannerBarFragment;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.home.ShopListFragment;
import com.melredor.zhuanba.utils.StringUtils;

public class KdjListActivity extends SwipeBackActivity {

	private Bundle bundle;
	private boolean isPush = false;
	private TextView titleView;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.a_common);

		applyStatusBarLayoutViews(findViewById(R.id.include_head), // 头部Layout
				findViewById(R.id.rl_head_content)); // 页面内容Layout
		bundle = getIntent().getExtras();
		// Extras must be present here; any non-empty is_push value marks the screen as opened from
		// a push.
		parsePushFlag(bundle.getString("is_push"));
		initTitle();
	}

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title_recent);
		titleView.setText(bundle.getString("storeName")+"优惠券");
		showContentFragment();
	}
	
	@Override
	public void doBack(View view) {
		// A screen opened from a push may have nothing beneath it, so back goes home.
		if(isPush){
			goHome(null);
		}else{
			finish();
		}
	}

	private void showContentFragment() {
		BannerFragment contentFragment;
		// A missing isKdjMyCollections flag counts as false and selects BannerBarFragment.
		if(bundle.getBoolean("isKdjMyCollections",false)){
			contentFragment = new ShopListFragment();
		}else{
			contentFragment = new BannerBarFragment();
		}
		contentFragment.setArguments(bundle);
		replaceFragment(R.id.f_content, contentFragment);
	}
	
	/**
	 * 设置是否来自推送的标识
	 * @param param 推送参数
	 */
	private void parsePushFlag(String param){		
		if(StringUtils.isEmpty(param)){
			isPush = false;
		}else{
			isPush = true;
		}
	}
}
