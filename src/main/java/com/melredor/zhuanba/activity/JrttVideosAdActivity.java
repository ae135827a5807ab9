/*
 * Plays one rewarded video ad from a network chosen out of a comma-separated list in the intent's
 * url_params, preferring a network not yet played and using toutiao when the list yields nothing
 * usable or talnobex fails. onCreate picks the network through getUnplayedVideoTypes and starts
 * its loader. Each network's show callback records the type in history and may float an exit
 * button over the screen through the window manager. On completion, saveRewardCountdown stores a
 * countdown keyed by article id for logged-in users. The lifecycle methods hide and detach that
 * overlay.
 */
package com.melredor.zhuanba.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.talnobex.allmodules.pot.reward.WMRewardVideoAd;
import com.talnobex.allmodules.pot.reward.WmRewardListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

public class JrttVideosAdActivity extends BaseActivity {
	private static final String logTag = "JrttVideosAdActivity";

	private TTAdNative ttAdNative;

	private Bundle extras;
	private String articleId;
	/**
	 * Raw countdown string from the extras, stored unparsed after a timestamp by
	 * saveRewardCountdown.
	 */
	private String countDownTime;
	/**
	 * Holds the whole comma-separated list at first, then onCreate replaces it with the single
	 * chosen network.
	 */
	private String videoAdType;//默认是头条
	/**
	 * Set by a talnobex completion, an exit-button tap or a oneway close. It makes onResume finish
	 * and stops oneway from showing again.
	 */
	private boolean rewardDone = false;
	/**
	 * Lets onDownloadActive react only once per active download; onIdle resets it.
	 */
	private boolean downloading = false;
	/** The OneWay SDK is initialised once per process; a restarted app needs it again. */
	private static boolean onewayInitialised = false;
	/**
	 * Added to the application's window manager rather than this layout, so it must be detached
	 * explicitly in the click handler or onDestroy.
	 */
	private TextView exitButton;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_jrtt_videos_ad);
		extras = getIntent().getExtras();
		// With no extras videoAdType stays null, getUnplayedVideoTypes turns that into "0", and
		// the switch's default case loads toutiao.
		if(extras!=null) {
			articleId = extras.getString("article_id");
			countDownTime = extras.getString("countDownTime");
			HashMap<String, String> urlParms = (HashMap<String, String>) extras.getSerializable("url_params");
			if(urlParms!=null && urlParms.containsKey("videoAdType")){
				videoAdType = urlParms.get("videoAdType");
			}else {
				videoAdType = "toutiao";
			}
		}
		if (UserInfoModle.isLogin(this)) {
			showToast("观看完视频，自动领取奖励,每天可领取多次");
		} else {
			showToast("登录后观看才有奖励");
		}
		// Example: "talnobex,oneway" with talnobex already in history gives [oneway], so oneway
		// plays; with both in history the history is cleared and talnobex, the first, plays.
		List<String> videoTypeList = getUnplayedVideoTypes(videoAdType);
		if(videoTypeList.size()>0){
			videoAdType = videoTypeList.get(0);
		}else {
			videoAdType = "toutiao";
		}
		switch (videoAdType){
			case "talnobex":
				loadTalnobexRewardVideo();
				break;
			case "oneway":
				OnewaySdk.setDebugMode(false);
				OnewaySdk.configure(JrttVideosAdActivity.this, "YOUR_ONEWAY_PUBLISH_ID");
				// OneWay init runs only on the first launch in this process, and its listener shows
				// the ad once ready. Later launches show at once if an ad is ready, else fall back
				// to toutiao.
				if(!onewayInitialised){
					OWRewardedAd.init(oneWayListener);
					onewayInitialised = true;
				}else{
					if (OWRewardedAd.isReady()){
						OWRewardedAd.show(JrttVideosAdActivity.this,"tag");
					}else {
						loadToutiaoRewardVideo();
					}
				}
				break;
			case "toutiao":
				loadToutiaoRewardVideo();
				break;
			default:
				loadToutiaoRewardVideo();
				break;

		}
		// The caller always gets RESULT_CANCELED with article_id; the reward itself is kept in
		// preferences by saveRewardCountdown.
		Intent data = new Intent();
		data.putExtra("article_id", articleId);
		setResult(Activity.RESULT_CANCELED, data);

		// Tapping the background closes the screen at any time.
		findViewById(R.id.rl_base).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JrttVideosAdActivity.this.finish();
			}
		});
	}

	private void loadToutiaoRewardVideo() {
		// A new loader is built on every call, so the talnobex error path and the oneway not-ready
		// path each start fresh.
		ttAdNative = TTAdSdk.getAdManager().createAdNative(this);
		loadTtRewardVideo("YOUR_TOUTIAO_CODE_ID", 1);
	}

	private void loadTtRewardVideo(String codeId, int orientation) {
		AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId) //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setRewardName("金币") //奖励的名称
            .setRewardAmount(3)  //奖励的数量
            .setUserID("")//用户id
            .setMediaExtra("media_extra") //附加参数
            .setOrientation(orientation) //期望视频的播放方向
            .build();

		// The ad is shown as soon as it loads; a load error finishes the activity.
		ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				Toast.makeText(JrttVideosAdActivity.this, message, Toast.LENGTH_LONG);
				finish();
			}

			//视频资源缓存到本地的回调
			@Override
			public void onRewardVideoCached() {
				Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd video cached", Toast.LENGTH_LONG);
			}

			//视频广告的素材加载完毕
			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd loaded", Toast.LENGTH_LONG);
				// Listeners are attached before showRewardVideoAd so that show, completion and
				// close events are not missed.
				if(ad!=null) {
					ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

						@Override
						public void onAdShow() {
							showExitButton();
							Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd show", Toast.LENGTH_LONG);
							// Marks this network as played, so getUnplayedVideoTypes skips it on
							// the next launch.
							HistoryUtils.add(JrttVideosAdActivity.this, "save_video_type", videoAdType);

						}

						@Override
						public void onAdVideoBarClick() {
							Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd bar click", Toast.LENGTH_LONG);
						}

						@Override
						public void onAdClose() {
							Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd close", Toast.LENGTH_LONG);
							// Closing the ad closes the screen whether or not the video completed.
							finish();
						}

						@Override
						public void onVideoComplete() {
							// The reward is stored on completion, not on onRewardVerify.
							saveRewardCountdown();
							Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd complete", Toast.LENGTH_LONG);
						}

						@Override
						public void onVideoError() {
							Toast.makeText(JrttVideosAdActivity.this, "rewardVideoAd error", Toast.LENGTH_LONG);
						}

						@Override
						public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
							Toast.makeText(JrttVideosAdActivity.this, "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName, Toast.LENGTH_LONG);
						}

						@Override
						public void onSkippedVideo() {
						}
					});
					ad.setDownloadListener(new TTAppDownloadListener() {
						@Override
						public void onIdle() {
							downloading = false;
						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							if (!downloading) {
								downloading = true;
								Toast.makeText(JrttVideosAdActivity.this, "下载中，点击下载区域暂停", Toast.LENGTH_LONG);
							}
						}

						@Override
						public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
							Toast.makeText(JrttVideosAdActivity.this, "下载暂停，点击下载区域继续", Toast.LENGTH_LONG);
						}

						@Override
						public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
							Toast.makeText(JrttVideosAdActivity.this, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
						}

						@Override
						public void onDownloadFinished(long totalBytes, String fileName, String appName) {
							Toast.makeText(JrttVideosAdActivity.this, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
						}

						@Override
						public void onInstalled(String fileName, String appName) {
							Toast.makeText(JrttVideosAdActivity.this, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
						}
					});
					ad.showRewardVideoAd(JrttVideosAdActivity.this);
				}else {
					Toast.makeText(JrttVideosAdActivity.this, "请先加载广告", Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void loadTalnobexRewardVideo() {
		// A black background sits behind the talnobex player.
		findViewById(R.id.rl_base).setBackgroundColor(getResources().getColor(R.color.black));

		List<String> adIds = new ArrayList<>();
		adIds.add("YOUR_TALNOBEX_APP_KEY");
		adIds.add("YOUR_TALNOBEX_AD_ID");

		// The built object is not kept; load, show and completion results arrive only through
		// rewardListener, and the user's mid is passed along.
		new WMRewardVideoAd(this, "YOUR_TALNOBEX_AD_ID", CommonUtils.md5Hex(adIds), "YOUR_TALNOBEX_APP_ID", 1, UserInfoModle.getMid(JrttVideosAdActivity.this), rewardListener);
	}

	WmRewardListener rewardListener = new WmRewardListener() {
		@Override
		public void onRewardVideoAdLoad() {
			Log.d(logTag, "onRewardVideoAdLoad: ");
		}

		@Override
		public void onAdShow() {
			showExitButton();
			Log.d(logTag, "onAdShow: ");
			HistoryUtils.add(JrttVideosAdActivity.this, "save_video_type", videoAdType);
		}

		@Override
		public void onAdBarClick() {
			Log.d(logTag, "onAdBarClick: ");
		}

		@Override
		public void onAdClose() {
			Log.d(logTag, "onAdClose: ");
			finish();
		}

		@Override
		public void onVideoCompleted() {
			Log.d(logTag, "onVideoCompleted: ");
			// Lets onResume finish the screen once the user comes back.
			rewardDone = true;
			saveRewardCountdown();
		}

		@Override
		public void onRewardVertify(String s) {
			Log.d(logTag, "onRewardVertify: "+s);
		}

		@Override
		public void onAdError(String s) {
			Log.d(logTag, "onAdError: "+s);
			// Any talnobex error falls back to toutiao in the same activity.
			loadToutiaoRewardVideo();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.e(logTag, "onResume");
        // Only talnobex finishes on resume: after completion or an exit tap the user returns here
        // and the screen closes.
        if("talnobex".equals(videoAdType) && rewardDone){
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The overlay lives in a separate window, so it is hidden when this activity leaves the
		// foreground instead of lingering over other screens.
		if(exitButton!=null && exitButton.isShown()){
			exitButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		if(exitButton!=null && exitButton.isShown()){
			exitButton.setVisibility(View.GONE);
		}
		// A non-null parent means the view is still attached; the click handler detaches it first,
		// and this check stops a second removeView.
		if(exitButton!=null && exitButton.getParent()!=null){
			((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(exitButton);
		}
		super.onDestroy();
	}

	private void showExitButton(){
		showExitOverlay(Gravity.RIGHT);
	}

	private void showExitOverlay(int gravity){
		// A stored "1" turns the overlay off; the default "0" allows it.
		if ("1".equals(PrefUtils.getString(this, "needHideExitBtn", "0")))
			return;
		try {
			// Without overlay permission no button appears, and any exception while building or
			// adding it is dropped so the ad keeps playing.
			if(AppUsageUtils.canDrawOverlays(this)) {
				WindowManager windowManager;
				windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				exitButton = new TextView(getApplicationContext());
				exitButton.setText("退出视频播放");
				exitButton.setTextSize(12);
				exitButton.setTextColor(getResources().getColor(R.color.white));
				exitButton.setBackground(getResources().getDrawable(R.drawable.shape_back_jrtt_btn_bg));
				exitButton.setPadding(CommonUtils.dpToPx(this, 10), CommonUtils.dpToPx(this, 8), CommonUtils.dpToPx(this, 10), CommonUtils.dpToPx(this, 8));
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rewardDone = true;
						exitButton.setVisibility(View.GONE);
						// Sets rewardDone so a talnobex screen finishes on its next onResume, then
						// opens MainActivity.
						windowManager.removeView(exitButton);
						openActivity(MainActivity.class);
					}
				});
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older
				// releases use TYPE_SYSTEM_ALERT.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else {
					layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				}
				layoutParams.format = PixelFormat.RGBA_8888;
				// FLAG_NOT_TOUCH_MODAL sends touches outside the button to the windows beneath, so
				// the ad stays usable.
				layoutParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// With Gravity.RIGHT from showExitButton this pins the button to the top-right
				// corner.
				layoutParams.gravity = gravity | Gravity.TOP;

				windowManager.addView(exitButton, layoutParams);
			}
		}catch (Exception e){return;}

	}

	/**
	 * Example: articleId "42", countDownTime "30" at time T writes countDownTime42 = "T,30", adds
	 * "0" under countDownTime42click and sets countDownTime42success to "0". If either value is
	 * empty or the user is logged out, it only hides the button.
	 */
	private void saveRewardCountdown() {
		if (exitButton != null) {
			exitButton.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(articleId)
				&& !StringUtils.isEmpty(countDownTime)) {
			//登录保存领取
			if (UserInfoModle.isLogin(this)) {
				PrefUtils.putString(this, "countDownTime" + articleId, System.currentTimeMillis() + "," + countDownTime);
				HistoryUtils.add(this, "countDownTime" + articleId + "click", "0");
				PrefUtils.putString(this, "countDownTime" + articleId + "success", "0");
			}
		}
	}


	/**
	 * 取出尚未播放过的视频类型，全部播放过时清空记录并返回全部类型
	 *
	 * @param videoTypeStr 逗号分隔的视频类型
	 * @return 视频类型列表
	 */
	private List<String> getUnplayedVideoTypes(String videoTypeStr) {
		List<String> videoTypes = new ArrayList<>();
		if (StringUtils.isEmpty(videoTypeStr)) {
			videoTypeStr = "0";
		}
		String[] videoType = videoTypeStr.split(",");
		// A string made only of commas splits into zero elements and yields an empty list, which
		// onCreate maps to toutiao.
		if(videoType.length>0){
			for (String type : videoType) {
				if (!HistoryUtils.contains(this, "save_video_type", type)) {
					videoTypes.add(type);
				}
			}
			// Once every listed type has been played, the history is cleared so the rotation
			// restarts from the first type.
			if (videoTypes.size() == 0) {
				HistoryUtils.clear(this, "save_video_type");
				for (String s : videoType) {
					videoTypes.add(s);
				}
			}
		}

		return videoTypes;
	}

	OWRewardedAdListener oneWayListener = new OWRewardedAdListener() {
		@Override
		public void onAdReady() {
			// If the user already left through the exit button or a close, a late ready event
			// backs out instead of showing.
			if (OWRewardedAd.isReady() && !rewardDone){
				OWRewardedAd.show(JrttVideosAdActivity.this, "tag");
			}else {
				try {
					onBackPressed();
				}catch (Exception e){}
			}
		}

		@Override
		public void onAdShow(String s) {
			showExitButton();
			HistoryUtils.add(JrttVideosAdActivity.this, "save_video_type", videoAdType);
		}

		@Override
		public void onAdClick(String s) {
		}

		@Override
		public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
			// Setting rewardDone keeps any later onAdReady from showing the ad again.
			rewardDone = true;
			try {
				onBackPressed();
			}catch (Exception e){}
		}

		@Override
		public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType) {
			// Only a COMPLETED finish records the reward; a skipped or closed video does not.
			if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
				saveRewardCountdown();
			}
		}

		@Override
		public void onSdkError(OnewaySdkError onewaySdkError, String s) {
			Log.e("OnewayAd", s);
			showToast("视频数据出错，请稍后重试");
			// An SDK error ends the screen without trying another network.
			finish();
		}
	};
}
