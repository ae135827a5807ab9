/*
 * Shows a splash ad inside a host container. create() arms a request timeout on a main-looper
 * Handler, then, once the container is laid out, requests ads sized to it and builds an image or
 * video layout from the first AdInfo returned. The same Handler drives the once-per-second skip
 * countdown and a delayed asset prefetch, while a worker pool checks Glide's disk cache and
 * downloads extra assets. Whichever of image load, video preparation or video cover load succeeds
 * first clears the timeout, reports onAdShow once and, 200 ms later, checks visibility, size and
 * overlap before reporting the impression. Window focus and detach listeners add up display time,
 * which is tracked when the container leaves its window.
 */
package com.bc.loader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.cache.ImageCacheReporter;
import com.bc.common.Device;
import com.bc.common.ThreadPoolProvider;
import com.bc.common.util.ActivityUtil;
import com.bc.common.util.AdLog;
import com.bc.loader.AdInfo;
import com.bc.loader.AdRequester;
import com.bc.loader.ClickInfo;
import com.bc.loader.CloverApi;
import com.bc.loader.R;
import com.bc.loader.code.DismissCode;
import com.bc.loader.code.ErrorCode;
import com.bc.loader.listener.SplashViewListener;
import com.bc.loader.policy.AdRequestPolicy;
import com.bc.report.AdShowStateManager;
import com.bc.event.EventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Instances come only from Builder. create() resets the per-request fields, so one instance can
 * run several loads, but every callback reads the shared fields (mAdInfo, mIsShow, isTimeout)
 * rather than per-request copies.
 */
public class SplashView extends AdView {
    /**
     * Message codes for mHandler: the request timeout, one tick of the skip countdown, and the
     * delayed asset prefetch. Each kind is removed by its what value, so pending messages of one
     * kind can be cancelled without touching the others.
     */
    private static final int MSG_EVENT_REQUEST_TIMEOUT = 1;
    private static final int MSG_WHAT_SKIP_TIME = 2;
    private static final int MSG_CAHCE_ASSET = 3;
    private static final String TAG = "SplashView";
    /**
     * Lower bound applied by Builder.setTimeout; a smaller value such as 1000 becomes 3000 ms.
     */
    public static final int MIN_REQUEST_TIME = 3000;  //3秒
    /**
     * Timeout in milliseconds used when setTimeout is never called.
     */
    public static final int DEFAULT_REQUEST_TIME = 5000; //5秒
    /**
     * Fallback countdown length in seconds, used when the ad supplies neither an ad duration nor a
     * video duration.
     */
    public static final int DEFAULT_SKIP_TIME = 5; //5秒

    /**
     * Seconds counted down by the skip timer, one per 1000 ms tick; overwritten in
     * createCloverSplashView from the ad's duration.
     */
    private int mSkipTime = DEFAULT_SKIP_TIME;
    /**
     * Milliseconds before MSG_EVENT_REQUEST_TIMEOUT fires; create() arms no timeout when this is
     * zero or less.
     */
    private long mTimeout = DEFAULT_REQUEST_TIME ;
    /**
     * When false, the skip text is hidden and no countdown message is sent, so the host ends the
     * ad through onCustomSkipClick and onCustomTimerOver.
     */
    private boolean mShowSkip = true;

    private ViewGroup mContainer;
    private Activity mActivity;
    private ClickInfo mClickInfo;
    private ClickInfo mRawClickInfo;
    private VideoView videoPlayer;
    private TextView adFlagView;
    private ImageView mMuteBtn;
    private ImageView mVideoImageView;
    private MediaPlayer mMediaPlayer;
    /**
     * Starts true, so the first tap on the mute button sets volume 1 and shows the ring icon.
     */
    private boolean isMute = true;
    private SplashViewListener mListener;
    /**
     * Set when the first visual is ready. It makes onAdShow fire once, and ad clicks are ignored
     * until it is set.
     */
    private boolean mIsShow;
    /**
     * Lets onAdClose fire at most once per create(), whether the skip comes from the SDK skip text
     * or from onCustomSkipClick.
     */
    private boolean mIsSkipClicked;
    /**
     * Lets only the first click after the ad shows reach the listener and the AdInfo.
     */
    private boolean mIsClicked;
    private TextView skipView;
    private ImageView adFlagImageView;
    /**
     * Time of the last accepted skip tap. Taps within MIN_CLICK_SKIP_TIME of it are dropped, e.g.
     * a second tap 1500 ms later is ignored and one 2500 ms later is accepted.
     */
    private long mLastClickSkipTime;
    private final long MIN_CLICK_SKIP_TIME = 2000L;
    /**
     * Runs the Glide calls that block on get(), which must stay off the main thread.
     */
    private ExecutorService mThreadPool  = ThreadPoolProvider.getExecutor();

    /**
     * Total milliseconds the window held focus, added on each focus loss.
     */
    private long mContainerShowTime = 0L;
    /**
     * Total milliseconds the ad was on screen while the window had focus.
     */
    private long mAdShowTime = 0L;
    /**
     * Start of the current focus period; 0 means no period has started.
     */
    private long mFocusStartTime = 0L;
    /**
     * Wall-clock time when create() started, the base for t1 and t5 in eventAdShowUseTime.
     */
    private long mRequetAdStarTime = 0L;
    /**
     * Time the requester's onSuccess arrived, recorded even after a timeout.
     */
    private long mRequetSucessTime = 0L;
    /**
     * Stamped when the ad first shows. While it is 0, focus loss adds nothing to mAdShowTime.
     */
    private long mShowStartTime = 0L;

    /**
     * The ad being shown. It is set only for a non-null first AdInfo and reset to null by
     * create().
     */
    private AdInfo mAdInfo = null;

    /**
     * Pixel sizes of 200 dp and 360 dp, computed on first use in isShowSpaceSmall and cached here.
     */
    private int DP_200 = 0;
    private int DP_360 = 0;

    /**
     * Results of getViewCoveredType. Any value other than NOT_COVERED blocks the impression and is
     * tracked as covered_type.
     */
    private int NOT_COVERED = 0;
    private int COVERED_NOT_TOAL_VIEW_VISIBLE = 1;
    private int COVERED_PARENT_NOT_VISIBLE = 2;
    private int COVERED_OVER_20_PERCENT = 3;

    /**
     * Runs on the main looper, so the handlers below can touch views directly. When the timeout
     * fires it sets isTimeout, which makes a late request success, image load or video preparation
     * return early.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SKIP_TIME:
                    handleSkipTime(msg);
                    break;
                case MSG_EVENT_REQUEST_TIMEOUT:
                    if (mListener != null) {
                        // Marks the show flow finished before the listener hears the failure.
                        AdShowStateManager.getInstance().setFinished(true);
                        mListener.onAdFailed(ErrorCode.CODE_REQUEST_TIMEOUT, ErrorCode.getErrorMsg(ErrorCode.CODE_REQUEST_TIMEOUT));
                        EventTracker.getInstance().track(mContext, 101021, (HashMap) null);
                        isTimeout = true;
                    }
                    break;
                case MSG_CAHCE_ASSET:
                    // Only AdInfo payloads, as queued by cacheAssetDelayed, are prefetched.
                    if(msg.obj instanceof AdInfo) {
                        cacheAsset((AdInfo) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Makes the detach event tracked once per addWindowListener call.
     */
    private boolean mIsDotAdShowTime = false;
    /**
     * Set by the timeout handler. Request success, image-ready and video-prepared callbacks check
     * it and do nothing once it is true.
     */
    private boolean isTimeout = false;

    /**
     * Private so that instances are created only through Builder.build().
     */
    private SplashView(Context context) {
        super(context);
    }

    /**
     * Each tick reposts itself after 1000 ms with arg1 lowered by one. A start of 5 runs ticks 5,
     * 4, 3, 2, 1 and 0, then dismisses with TIME_OVER about 5 seconds after the first tick.
     * Ticking stops once the activity is destroyed (API 17 and up), and at zero no dismissal is
     * sent for a null or destroyed activity.
     */
    private void handleSkipTime(Message msg) {
        // With the SDK skip hidden the host owns the timer, so countdown messages do nothing here.
        if (!mShowSkip) {
            return;
        }
        if (msg.arg1 > 0) {
            // Activity.isDestroyed exists only from API 17, hence the version check.
            if (Build.VERSION.SDK_INT >= 17 && mActivity != null && mActivity.isDestroyed()) {
                mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
            } else {
                Message message = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                message.arg1 = msg.arg1 - 1;
                mHandler.sendMessageDelayed(message, 1000);
            }
        } else {
            // Below API 17 the destroyed state cannot be read, so only a non-null activity is
            // required.
            if (Build.VERSION.SDK_INT >= 17) {
                if (mListener != null && mActivity != null && !mActivity.isDestroyed()) {
                    mListener.onAdDismiss(DismissCode.TIME_OVER);
                    // Failures in onAdShowEnd are printed and swallowed; the TIME_OVER dismissal
                    // has already been sent.
                    try {
                        if (mAdInfo != null) {
                            mAdInfo.onAdShowEnd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (mListener != null && mActivity != null) {
                    mListener.onAdDismiss(DismissCode.TIME_OVER);
                    try {
                        if (mAdInfo != null) {
                            mAdInfo.onAdShowEnd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts one load. It arms the timeout first, resets per-request state, then posts sizing and
     * the request to the container so its laid-out size is known. With a null container it fails
     * at once with "container is null" and marks the flow finished.
     */
    public void create() {
        // Marks the show flow as running; failure, timeout and the delayed show check set it back
        // to finished.
        AdShowStateManager.getInstance().setFinished(false);
        if (mTimeout > 0L) {
            mHandler.sendEmptyMessageDelayed(MSG_EVENT_REQUEST_TIMEOUT, mTimeout);
        }
        if (mContainer != null) {
            // Resets timing, show, click and skip guards so nothing from an earlier create()
            // carries over to this request.
            mShowStartTime = 0L;
            mRequetSucessTime = 0L;
            mRequetAdStarTime = System.currentTimeMillis();
            mAdInfo = null;
            mIsShow = false;
            isTimeout = false;
            mIsClicked = false;
            mIsSkipClicked = false;
            mImageIsCache = false;
            mClickInfo = new ClickInfo();
            mRawClickInfo = new ClickInfo();
            // The post runs after layout; before that, getWidth and getHeight can still be 0.
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    addWindowListener(mContainer);
                    int width = mContainer.getWidth();
                    int height = mContainer.getHeight();
                    AdLog.d(TAG, "width = " + width + ", height = " + height);
                    // A zero-size container falls back to the screen size, so a 0x0 container on a
                    // 1080x1920 screen requests 1080x1920.
                    if (width == 0 || height == 0){
                        width = Device.getScreenWidth(mContext);
                        height = Device.getScreenHeight(mContext);
                    }
                    // On success the arrival time is stored even after a timeout, so t3 and t4
                    // stay measurable, but nothing is built once timed out.
                    AdRequester adRequester = CloverApi.getInstance().getAdRequester(mPosId, new AdRequester.AdRequestCallback() {
                        @Override
                        public void onSuccess(String posId, List<AdInfo> list) {
                            mRequetSucessTime = System.currentTimeMillis();
                            if (isTimeout){
                                return;
                            }
                            createCloverSplashView(list);
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMesg) {
                            // Cancels the pending timeout so the listener is not told of failure
                            // twice.
                            mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                            if (isTimeout){
                                return;
                            }
                            AdShowStateManager.getInstance().setFinished(true);
                            if (mListener != null) {
                                mListener.onAdFailed(ErrorCode.CODE_UNKONWN, errorMesg);
                            }
                        }
                    }, false,width, height);
                    adRequester.setAdRequestPolicy(new AdRequestPolicy() {
                        @Override
                        public int getType() {
                            return 2;
                        }
                    });
                    adRequester.requestAd();
                }
            });

        } else {
            if (mListener != null) {
                mListener.onAdFailed(ErrorCode.CODE_UNKONWN, "container is null");
            }
            AdShowStateManager.getInstance().setFinished(true);
        }
    }

    /**
     * Builds the ad view from the first AdInfo only. It picks the video layout when a video URL is
     * present, wires touch capture, click and skip, puts the view in as the container's only
     * child, works out the countdown, then starts the image or video load. A null activity or an
     * empty list returns without a callback, leaving the timeout to report failure; a null first
     * element fails with CODE_NO_AD_FILL.
     */
    private void createCloverSplashView(List<AdInfo> list) {
        if (mActivity == null) {
            AdLog.d(TAG, "createCloverSplashView. mActivity is null");
            return;
        }
        if (list == null || list.isEmpty()) {
            AdLog.d(TAG, "createCloverSplashView. adInfo is empty");
            return;
        }
        final AdInfo adinfo = list.get(0);
        if (adinfo == null) {
            if (mListener != null) {
                mListener.onAdFailed(ErrorCode.CODE_NO_AD_FILL, ErrorCode.getErrorMsg(ErrorCode.CODE_NO_AD_FILL));
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
            }
            AdShowStateManager.getInstance().setFinished(true);
            return;
        }
        // Stored for the window listeners and for onCustomSkipClick and onCustomTimerOver.
        mAdInfo = adinfo;
        String videoUrl = adinfo.getVideoUrl();
        boolean isVideo = !TextUtils.isEmpty(videoUrl);
        View view;
        if (isVideo) {
            // Inflated without attaching, so the view can be added after removeAllViews below.
            view = LayoutInflater.from(mActivity).inflate(R.layout.bcad_layout_splash_view_video, mContainer, false);
        } else {
            view = LayoutInflater.from(mActivity).inflate(R.layout.bcad_layout_splash_view_image, mContainer, false);
        }
        // Records local and screen coordinates of the last down and up on the ad. Returning false
        // leaves the event unconsumed, so the click listener still fires.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mClickInfo.setDownX((int) event.getX());
                    mClickInfo.setDownY((int) event.getY());
                    mRawClickInfo.setDownX((int) event.getRawX());
                    mRawClickInfo.setDownY((int) event.getRawY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mClickInfo.setUpX((int) event.getX());
                    mClickInfo.setUpY((int) event.getY());
                    mRawClickInfo.setUpX((int) event.getRawX());
                    mRawClickInfo.setUpY((int) event.getRawY());
                }
                return false;
            }
        });
        final View adView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the first visual is ready, and any repeat click, are ignored.
                if (mIsShow && !mIsClicked) {
                    mIsClicked = true;
                    if (mListener != null) {
                        mListener.onAdClick();
                    }
                    // Hands over both coordinate sets captured by the touch listener.
                    adinfo.onAdClicked(mActivity, adView, mClickInfo, mRawClickInfo);
                }
            }
        });

        if (mShowSkip) {
            // The layout must contain id_skip_text whenever the SDK skip is shown; it is hidden
            // until the ad shows.
            skipView = view.findViewById(R.id.id_skip_text);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final long curTime = System.currentTimeMillis();
                    // Because of abs, a tap is also dropped when the clock has moved back by less
                    // than 2 s.
                    if (Math.abs(curTime - mLastClickSkipTime) < MIN_CLICK_SKIP_TIME) {
                        AdLog.d(TAG, "click bcad_skip too fast");
                        return;
                    }
                    mLastClickSkipTime = curTime;

                    // Stops the countdown so a TIME_OVER dismissal cannot follow CLICK_SKIP.
                    mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                    // The listener hears every accepted tap, while onAdClose is sent only for the
                    // first.
                    if (mListener != null) {
                        mListener.onAdDismiss(DismissCode.CLICK_SKIP);
                    }
                    if (!mIsSkipClicked) {
                        mIsSkipClicked = true;
                        adinfo.onAdClose();
                    }
                }
            });
        }
        String adFlag = adinfo.getAdFlag();
        if (!TextUtils.isEmpty(adFlag)) {
            AdLog.d(TAG, "adFlag: " + adFlag);
            // The text is set now and made visible only when the ad shows.
            adFlagView = view.findViewById(R.id.id_ad_flag_text);
            adFlagView.setText(adFlag);
        }
        boolean showAdSponsor = adinfo.getBoolenExtra("show_ad_sponsor", false);
        if (showAdSponsor) {
            // Looked up only when the extra is true, and revealed on show like the flag text.
            adFlagImageView = view.findViewById(R.id.id_ad_flag_img);
        }

        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);

            // Countdown seconds: the ad duration if positive, else the video duration for a video
            // ad, else DEFAULT_SKIP_TIME. So adDuration 0 with videoDuration 15 gives 15, and an
            // image ad with 0 gives 5.
            int adDuration = adinfo.getAdDuration();
            int videoDuration = isVideo ? adinfo.getVideoDuration() : 0;
            if (adDuration <= 0) {
                if (videoDuration > 0) {
                    adDuration = videoDuration;
                } else {
                    adDuration = DEFAULT_SKIP_TIME;
                }
            }
            mSkipTime = adDuration;
            if (isVideo) {
                View videoView = view.findViewById(R.id.id_video_layout);
                if (videoView != null) {
                    videoPlayer = videoView.findViewById(R.id.id_video_player);
                    mVideoImageView = videoView.findViewById(R.id.id_image_view);
                    String videoImgUrl = adinfo.getVideoImgUrl();
                    AdLog.d(TAG, "videoImgUrl = " + videoImgUrl);
                    // The cover image is shown while the video prepares; the player is made
                    // transparent so only onPrepared reveals it.
                    if (mVideoImageView != null && !TextUtils.isEmpty(videoImgUrl)) {
                        mVideoImageView.setVisibility(View.VISIBLE);
                        loadImage(adinfo, mVideoImageView, videoImgUrl, true);
                    }
                    if (videoPlayer != null) {
                        videoPlayer.setAlpha(0f);
                    }

                    videoView.setVisibility(View.VISIBLE);
                    // showVideoPlayer does nothing without a player view, leaving the cover image
                    // or the timeout to end the wait.
                    showVideoPlayer(adinfo, view, videoUrl);
                }
            } else {
                // Image ads need id_splash_image; without it nothing shows and only the timeout
                // ends the flow.
                ImageView imageView = view.findViewById(R.id.id_splash_image);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    loadImage(adinfo, imageView, adinfo.getImgUrl(), false);
                }
            }
        } else {
            AdLog.d(TAG, "createCloverSplashView. mContainer is null");
        }
    }

    /**
     * On a worker thread, asks Glide for the image file only if it is already in its disk cache,
     * then posts back to the main thread to show it. On a miss or error a video cover is loaded
     * from its URL, and an image ad uses the AdInfo's own file, or the image URL when that file is
     * absent. The cache result goes to ImageCacheReporter and is tracked as event 10104 on a hit
     * or 10105 on a miss.
     */
    private void loadImage(final AdInfo adInfo, final ImageView imageView, final String imgUrl, final boolean isVideo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File finalImageFile = null;
                boolean fileExists = false;
                try{
                    // get() blocks until Glide answers, which is why this runs on the pool. Any
                    // exception counts as a miss.
                    finalImageFile = (File) Glide.with(mContext).downloadOnly().load(imgUrl).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
                    fileExists = finalImageFile != null && finalImageFile.exists();
                } catch (Exception e) {
                    AdLog.d(TAG, "get img from cache failed:  " +e);
                }
                // Written from the worker thread and read later by eventAdShowUseTime as
                // img_is_cache.
                mImageIsCache = fileExists;
                final boolean finalFileExists = fileExists;
                final File finalFile = finalImageFile;
                // Glide's into() must be called on the main thread, hence the post back to
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalFileExists) {
                            AdLog.d(TAG, "cacheAsset local image exists ");
                            if (isVideo) {
                                showVideoImageView(adInfo, imageView, finalFile);
                            } else {
                                showImageView(adInfo, imageView, finalFile);
                            }
                        } else {
                            AdLog.d(TAG, "cacheAsset local image not exists");
                            if (isVideo) {
                                showVideoImageView(adInfo, imageView, null);
                            } else {
                                showImageView(adInfo, imageView, adInfo.getImgFile());
                            }
                        }
                    }
                });

                ImageCacheReporter.recordRequest(mContext);
                ImageCacheReporter.recordCacheResult(mContext, fileExists);

                HashMap<String, Object> params = new HashMap<String, Object>();
                // ad_id is added only when the extra is a String.
                Object o = adInfo.getExtra("adsense_uni_id");
                if (o != null && o instanceof String) {
                    params.put("ad_id", (String)o);
                }
                params.put("adsense_posid", mPosId);
                params.put("app_pkg", mContext.getPackageName());
                params.put("ad_request_id", adInfo.getRequestId());
                params.put("trans_data", adInfo == null ? "" : adInfo.getExtra("trans_data"));
                if (fileExists) {
                    EventTracker.getInstance().track(mContext, 10104, params);
                } else {
                    EventTracker.getInstance().track(mContext, 10105, params);
                }
            }
        });
    }

    /**
     * Sets the video URI and the mute toggle. Playback starts in onPrepared, which is also a show
     * trigger: it cancels the timeout, reports onAdShow once, starts the video at volume 0,
     * reveals flag, skip and mute controls, restarts the countdown and hides the cover image 300
     * ms later. On completion the cover image is shown again over the last frame.
     */
    private void showVideoPlayer(final AdInfo adInfo, View containerView, String videoUrl) {
        if (containerView == null || TextUtils.isEmpty(videoUrl) || videoPlayer == null) {
            return;
        }
        mMuteBtn = containerView.findViewById(R.id.id_mute_btn);
        if (mMuteBtn != null) {
            mMuteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips even before preparation. Until onPrepared sets mMediaPlayer,
                    // only the icon changes.
                    isMute = !isMute;
                    if (isMute) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setVolume(0, 0);
                        }
                        mMuteBtn.setImageResource(R.drawable.bcad_ic_qs_mute_mode);
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setVolume(1, 1);
                        }
                        mMuteBtn.setImageResource(R.drawable.bcad_ic_qs_ring_mode);
                    }
                }
            });
        }
        videoPlayer.setVideoURI(Uri.parse(videoUrl));
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Removed before the isTimeout check, so a late prepare never leaves a timeout
                // pending.
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout){
                    return;
                }
                if (!mIsShow && mListener != null) {
                    mIsShow = true;
                    mListener.onAdShow();
                    checkAdShowDelayed(adInfo, 200L);
                }
                // The player is revealed even when the cover image already reported onAdShow.
                videoPlayer.setAlpha(1f);
                videoPlayer.setVisibility(View.VISIBLE);
                mMediaPlayer = mp;
                mp.setVolume(0,0);
                mp.start();
                if (adFlagView != null) {
                    adFlagView.setVisibility(View.VISIBLE);
                }
                if (adFlagImageView != null) {
                    adFlagImageView.setVisibility(View.VISIBLE);
                }
                if (skipView != null) {
                    if (mShowSkip) {
                        skipView.setVisibility(View.VISIBLE);
                        // Drops any countdown started by the cover image, so the count restarts
                        // from mSkipTime when the video actually plays.
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        Message message = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                        message.arg1 = mSkipTime;
                        message.sendToTarget();
                    } else {
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        skipView.setVisibility(View.GONE);
                    }
                }
                if (mMuteBtn != null) {
                    mMuteBtn.setVisibility(View.VISIBLE);
                }
                // Hides the cover image 300 ms after playback starts, not at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoImageView != null) {
                            mVideoImageView.setVisibility(View.GONE);
                        }
                    }
                }, 300L);
            }
        });
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mVideoImageView != null) {
                    mVideoImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads the splash image from the local file when it exists, otherwise from the URL, and uses
     * the Glide listener as the show trigger. Success cancels the timeout, reports onAdShow once,
     * reveals flag and skip views, starts the countdown and schedules the asset prefetch for 28 s
     * later; failure cancels the timeout and reports CODE_LOAD_IMAGE_FAILED. Both callbacks return
     * false, so Glide still applies the result to the view itself.
     */
    private void showImageView(final AdInfo adInfo, ImageView imageView, File localFile) {
        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AdLog.d(TAG, "load image failed when show image view.");
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout){
                    return false;
                }
                if (mListener != null) {
                    mListener.onAdFailed(ErrorCode.CODE_LOAD_IMAGE_FAILED, ErrorCode.getErrorMsg(ErrorCode.CODE_LOAD_IMAGE_FAILED));
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout){
                    return false;
                }
                AdLog.d(TAG, "load image success when show image view.");
                if (!mIsShow && mListener != null) {
                    mIsShow = true;
                    mListener.onAdShow();
                    checkAdShowDelayed(adInfo, 200L);
                }
                if (adFlagView != null) {
                    adFlagView.setVisibility(View.VISIBLE);
                }
                if (adFlagImageView != null) {
                    adFlagImageView.setVisibility(View.VISIBLE);
                }
                if (skipView != null) {
                    if (mShowSkip) {
                        skipView.setVisibility(View.VISIBLE);
                        Message message = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                        message.arg1 = mSkipTime;
                        // The first tick is sent at once with the full count and then repeats
                        // every second.
                        message.sendToTarget();
                    } else {
                        skipView.setVisibility(View.GONE);
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                    }
                }
                // Prefetch is scheduled only when the ad lists extra assets; cacheAssetDelayed
                // also checks that the extra is a List.
                if (adInfo.getExtra("cache_image_list") != null) {
                    cacheAssetDelayed(adInfo, 28000L);
                }
                return false;
            }
        };
        if (localFile != null && localFile.exists()) {
            Glide.with(mContext).load(localFile).listener(requestListener).into(imageView);
        } else {
            String imgUrl = adInfo.getImgUrl();
            Glide.with(mContext).load(imgUrl).listener(requestListener).into(imageView);
        }
    }

    /**
     * Works like showImageView but for the video cover. A load failure is only logged, leaving the
     * video or the timeout to decide. The prefetch is scheduled on every success, and
     * cacheAssetDelayed ignores ads without a list.
     */
    private void showVideoImageView(final AdInfo adInfo, ImageView imageView, File localFile) {
        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AdLog.d(TAG, "load image failed when show image view.");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                AdLog.d(TAG, "load image success when show image view.");
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout){
                    return false;
                }
                if (!mIsShow && mListener != null) {
                    mIsShow = true;
                    mListener.onAdShow();
                    checkAdShowDelayed(adInfo, 200L);
                }
                if (adFlagView != null) {
                    adFlagView.setVisibility(View.VISIBLE);
                }
                if (adFlagImageView != null) {
                    adFlagImageView.setVisibility(View.VISIBLE);
                }
                if (skipView != null) {
                    if (mShowSkip) {
                        skipView.setVisibility(View.VISIBLE);
                        // Clears any pending tick so only one countdown chain runs.
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        Message message = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                        message.arg1 = mSkipTime;
                        message.sendToTarget();
                    } else {
                        skipView.setVisibility(View.GONE);
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                    }
                }
                cacheAssetDelayed(adInfo, 28000L);
                return false;
            }
        };
        if (localFile != null && localFile.exists()) {
            Glide.with(mContext).load(localFile).listener(requestListener).into(imageView);
        } else {
            String imgUrl = adInfo.getVideoImgUrl();
            Glide.with(mContext).load(imgUrl).listener(requestListener).into(imageView);
        }
    }

    /**
     * For hosts that hide the SDK skip. It applies the same 2 s tap debounce and sends onAdClose
     * once, but does not notify the listener or touch the countdown. It does nothing while the SDK
     * skip is shown.
     */
    public void onCustomSkipClick() {
        if (!mShowSkip) {
            final long curTime = System.currentTimeMillis();
            if (Math.abs(curTime - mLastClickSkipTime) < MIN_CLICK_SKIP_TIME) {
                AdLog.d(TAG, "click bcad_skip too fast");
                return;
            }
            mLastClickSkipTime = curTime;

            if (!mIsSkipClicked) {
                mIsSkipClicked = true;
                if (mAdInfo != null) {
                    mAdInfo.onAdClose();
                }
            }
        }
    }

    /**
     * Host-driven end of display when the SDK skip is hidden. onAdShowEnd is sent only if an ad
     * exists and the host has not skipped it.
     */
    public void onCustomTimerOver() {
        if (!mShowSkip && !mIsSkipClicked  && mAdInfo != null) {
            mAdInfo.onAdShowEnd();
        }
    }

    /**
     * Schedules one prefetch. Pending MSG_CAHCE_ASSET messages are removed first, so repeated
     * calls keep only the latest, timed from that call.
     */
    private void cacheAssetDelayed(AdInfo adInfo, long delay) {
        Object o  = adInfo.getExtra("cache_image_list");
        if (o == null || !(o instanceof List)) {
            return;
        }
        mHandler.removeMessages(MSG_CAHCE_ASSET);
        Message message = new Message();
        message.what = MSG_CAHCE_ASSET;
        message.obj  = adInfo;
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * On the pool, downloads each URL in the ad's cache_image_list into Glide's cache, one after
     * another. A failed download is caught and ignored, so the remaining URLs are still tried.
     */
    private void cacheAsset(final AdInfo adInfo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Object o = adInfo.getExtra("cache_image_list");
                if (o == null || !(o instanceof List)) {
                    return;
                }
                List<String> urls = (List<String>) o;
                if(urls != null && urls.size() > 0) {
                    for (String url : urls) {
                        try {
                            File file = (File) Glide.with(mContext).downloadOnly().load(url).submit().get();
                            if (file != null) {
                                AdLog.d(TAG, "cacheAsset success");
                            } else {
                                AdLog.d(TAG, "cacheAsset failed");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Records load timing now, then after the delay (200 ms from every caller) decides whether the
     * show counts. A null container or destroyed activity tracks 20011. A visible, fully opaque
     * container under 200x360 dp tracks 20012, and a covered one is tracked by isViewCovered;
     * otherwise adInfo.onAdShow reports the impression. A hidden or translucent container tracks
     * 20010. Each branch then marks the flow finished.
     */
    private void checkAdShowDelayed(final AdInfo adInfo, final long delay) {
        try {
            eventAdShowUseTime(adInfo);
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == null || isActivityDestroyed()) {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("ad_posid", mPosId);
                            params.put("app_pkg", mContext.getPackageName());
                            if (adInfo != null) {
                                params.put("ad_id", adInfo.getAdsenseUniId());
                                params.put("ad_request_id", adInfo.getRequestId());
                                params.put("trans_data", adInfo.getExtra("trans_data"));
                            }
                            EventTracker.getInstance().track(mContext, 20011, params);
                            AdLog.d(TAG, "activity is destroyed");
                        } else if (mContainer.getVisibility() == View.VISIBLE && mContainer.getAlpha() == 1) {
                            if (isShowSpaceSmall()) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("ad_posid", mPosId);
                                params.put("app_pkg", mContext.getPackageName());
                                if (adInfo != null) {
                                    params.put("ad_id", adInfo.getAdsenseUniId());
                                    params.put("ad_request_id", adInfo.getRequestId());
                                    params.put("trans_data", adInfo.getExtra("trans_data"));
                                }
                                params.put("container_w", mContainer.getWidth());
                                params.put("container_h", mContainer.getHeight());
                                params.put("screen_density", Device.getScreenDensity(mContext));
                                EventTracker.getInstance().track(mContext, 20012, params);
                                AdLog.d(TAG, "container width or height invalid");
                            } else {
                                // The impression is reported only when the container is neither
                                // too small nor covered.
                                if (isViewCovered(adInfo)) {
                                    AdLog.d(TAG, "isViewCovered");
                                } else {
                                    adInfo.onAdShow(mContainer);
                                }
                            }
                        } else {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("ad_posid", mPosId);
                            params.put("app_pkg", mContext.getPackageName());
                            params.put("ad_id", adInfo == null ? "" : adInfo.getAdsenseUniId());
                            params.put("ad_request_id", adInfo == null ? "" : adInfo.getRequestId());
                            params.put("trans_data", adInfo == null ? "" :adInfo.getExtra("trans_data"));
                            EventTracker.getInstance().track(mContext, 20010, params);
                            AdLog.d(TAG, "container not visibility");
                        }
                        AdShowStateManager.getInstance().setFinished(true);
                    }
                }, delay);
            }
        } catch (Exception e) {
            AdLog.d(TAG, "checkIfNeedShowAd Exception : " + e);
        }
    }

    /**
     * Needs API 18 for window attach listeners. A focus gain opens a period; each focus loss adds
     * its length to mContainerShowTime, and to mAdShowTime once the ad has shown. The first detach
     * tracks both totals with the click and skip flags as event 10135.
     */
    private void addWindowListener(View container) {
        try {
            if (container == null || Build.VERSION.SDK_INT < 18) {
                return;
            }
            mContainerShowTime = 0L;
            mAdShowTime = 0L;
            mFocusStartTime = 0L;
            mIsDotAdShowTime = false;
            // Focus is assumed at setup, so a loss before any gain is measured from here.
            mFocusStartTime = System.currentTimeMillis();
            container.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    AdLog.d(TAG, "onWindowAttached ");
                }

                @Override
                public void onWindowDetached() {
                    if (mIsDotAdShowTime) {
                        return;
                    }
                    mIsDotAdShowTime = true;
                    AdLog.d(TAG, "onWindowDetached  mContainerShowTime = " + mContainerShowTime + ", mAdShowTime = " + mAdShowTime);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("ad_posid", mPosId);
                    params.put("app_pkg", mContext.getPackageName());
                    if (mAdInfo != null) {
                        params.put("ad_id", mAdInfo.getAdsenseUniId());
                        params.put("ad_request_id", mAdInfo.getRequestId());
                        params.put("trans_data", mAdInfo.getExtra("trans_data"));
                    }
                    params.put("container_show_time", mContainerShowTime);
                    params.put("ad_show_time", mAdShowTime);
                    params.put("is_click_ad", mIsClicked);
                    params.put("is_click_skip", mIsSkipClicked);
                    if (mContainer != null) {
                        params.put("container_w", mContainer.getWidth());
                        params.put("container_h", mContainer.getHeight());
                    }
                    EventTracker.getInstance().track(mContext, 10135, params);
                }
            });

            container.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    AdLog.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
                    if (hasFocus) {
                        mFocusStartTime = System.currentTimeMillis();
                    } else {
                        if (mFocusStartTime > 0L) {
                            long duration = System.currentTimeMillis() - mFocusStartTime;
                            if (mShowStartTime > 0L) {
                                // In the first counted period, if the ad appeared after focus
                                // began, only the part since the show counts. Focus at 1000, show
                                // at 3000 and loss at 8000 add 5000 to mAdShowTime but 7000 to
                                // mContainerShowTime.
                                if (mAdShowTime == 0L && mShowStartTime > mFocusStartTime) {
                                    long showTime = System.currentTimeMillis() - mShowStartTime;
                                    if (showTime > 0L) {
                                        mAdShowTime += showTime;
                                    }
                                } else {
                                    // Later periods, or a show that came before focus began, add
                                    // the whole focus duration.
                                    if (duration > 0L) {
                                        mAdShowTime += duration;
                                    }
                                }
                            }
                            if (duration > 0L) {
                                mContainerShowTime += duration;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            AdLog.d(TAG, "addWindowListener Exception : " + e);
        }
    }

    /**
     * True when the displayed image came from Glide's disk cache; reset by create().
     */
    private boolean mImageIsCache = false;

    /**
     * Returns true when the container is null, or when getViewCoveredType reports any cover; a
     * reported cover is tracked as 20013 with its type. An exception during the check counts as
     * not covered, so the impression goes ahead.
     */
    private boolean isViewCovered(AdInfo adInfo) {
        if (mContainer != null) {
            try {
                int coveredType = getViewCoveredType(mContainer);
                AdLog.d(TAG, "coveredType = " + coveredType);
                if (coveredType != NOT_COVERED) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("ad_posid", mPosId);
                    params.put("app_pkg", mContext.getPackageName());
                    if (adInfo != null) {
                        params.put("ad_id", adInfo.getAdsenseUniId());
                        params.put("ad_request_id", adInfo.getRequestId());
                        params.put("trans_data", adInfo.getExtra("trans_data"));
                    }
                    params.put("covered_type", coveredType);
                    EventTracker.getInstance().track(mContext, 20013, params);
                    return true;
                }
            } catch (Exception e) {
                AdLog.d(TAG, "getViewCoveredType Exception = " + e);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns COVERED_NOT_TOAL_VIEW_VISIBLE when the on-screen rect is smaller than the measured
     * size on either axis. It returns COVERED_PARENT_NOT_VISIBLE when an ancestor is not VISIBLE,
     * and COVERED_OVER_20_PERCENT when a visible later sibling at any level overlaps more than a
     * fifth of the view's visible rect. Only later children are checked because, in default
     * drawing order, they are drawn on top.
     */
    private int getViewCoveredType(View view) {
        Rect rect = new Rect();
        boolean partVisible = view.getGlobalVisibleRect(rect);
        // A view clipped by a single pixel fails here, e.g. 1079 px visible of 1080 measured.
        boolean totalWidthVisible = (rect.right - rect.left) >= view.getMeasuredWidth();
        boolean totalHeightVisible = (rect.bottom - rect.top) >= view.getMeasuredHeight();
        boolean totalViewVisible = partVisible && totalWidthVisible && totalHeightVisible;
        AdLog.d(TAG, "isViewCovered partVisible = " + partVisible + ", totalWidthVisible = " + totalWidthVisible + ", totalWidthVisible = " + totalWidthVisible);
        if (!totalViewVisible) {
            return COVERED_NOT_TOAL_VIEW_VISIBLE;
        }
        // walk up the hierarchy, checking visible siblings drawn above each level
        while (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup == null) {
                break;
            }
            if (parentViewGroup.getVisibility() != View.VISIBLE) {
                AdLog.d(TAG, "parent of view is not visible");
                return COVERED_PARENT_NOT_VISIBLE;
            }
            // If the view is not found, this equals the child count and the sibling loop does not
            // run.
            int index = indexOfViewInParent(view, parentViewGroup);
            for (int i = index + 1; i < parentViewGroup.getChildCount(); i++) {
                View viewBelow = parentViewGroup.getChildAt(i);
                if (viewBelow == null || viewBelow.getVisibility() != View.VISIBLE) {
                    continue;
                }
                final Rect belowRect = new Rect();
                viewBelow.getGlobalVisibleRect(belowRect);
                // Overlap is always measured against rect, the original view's visible area, at
                // every level of the walk.
                if (isIntersect(rect, belowRect)) {
                    AdLog.i(TAG, "isViewCovered intersects ");
                    return COVERED_OVER_20_PERCENT;
                }
            }
            view = parentViewGroup;
        }
        return NOT_COVERED;
    }

    /**
     * Returns the child count when view is not a direct child of parent.
     */
    private int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view) {
                break;
            }
        }
        return index;
    }

    /**
     * Overlap must exceed one fifth of rect1's area. For a 100x100 view the limit is 10000 / 5 =
     * 2000, so a 40x50 overlap of exactly 2000 is not covered and 41x50 is. Integer division
     * truncates the limit.
     */
    private boolean isIntersect(Rect rect1, Rect rect2) {
        long intersetctSpace = getIntersectSpace(rect1, rect2);
        long space = (long) rect1.width() * rect1.height();
        return intersetctSpace > 0 && (intersetctSpace > (space / 5));
    }

    /**
     * Width and height of the overlap. A non-positive value means the rects are disjoint or only
     * touch at an edge, giving 0. The product is computed in long, so w * h cannot overflow int.
     */
    private long getIntersectSpace(Rect rect1, Rect rect2) {
        long w = Math.min(rect1.right, rect2.right) - Math.max(rect1.left, rect2.left);
        long h = Math.min(rect1.bottom, rect2.bottom) - Math.max(rect1.top, rect2.top);
        if (w <= 0 || h <= 0) {
            return 0;
        }
        return w * h;
    }

    /**
     * Stamps mShowStartTime and tracks 10131 with load phases. t1 runs from create() to the
     * AdInfo's req_start_time, t2 from req_start_time to req_success_time, t3 from
     * req_success_time to onSuccess here, t4 from onSuccess to show, and t5 is the total. With
     * create at 1000, request start 1100, request success 1600, onSuccess 1650 and show 2000, they
     * are 100, 500, 50, 350 and 1000.
     */
    private void eventAdShowUseTime(AdInfo adInfo) {
        mShowStartTime = System.currentTimeMillis();
        // Not tracked when the clock reads no later than the start of create().
        if (mShowStartTime > mRequetAdStarTime) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ad_posid", mPosId);
            params.put("app_pkg", mContext.getPackageName());
            if (adInfo != null) {
                params.put("ad_id", adInfo.getAdsenseUniId());
                params.put("ad_request_id", adInfo.getRequestId());
                params.put("trans_data", adInfo.getExtra("trans_data"));
            }

            // Missing extras read as 0 and enter the differences as 0.
            long reqStartTime = adInfo.getLongExtra("req_start_time", 0);
            long reqSuccessTime = adInfo.getLongExtra("req_success_time", 0);
            long t1 = reqStartTime - mRequetAdStarTime;
            long t2 = reqSuccessTime - reqStartTime;
            long t3 = mRequetSucessTime - reqSuccessTime;
            long t4 = mShowStartTime - mRequetSucessTime;
            long t5 = mShowStartTime- mRequetAdStarTime;

            params.put("img_is_cache", mImageIsCache);
            params.put("t1", t1);
            params.put("t2", t2);
            params.put("t3", t3);
            params.put("t4", t4);
            params.put("t5", t5);
            EventTracker.getInstance().track(mContext, 10131, params);
        }
    }

    /**
     * Activity.isDestroyed needs API 17, so on older devices this always returns false.
     */
    private boolean isActivityDestroyed() {
        return Build.VERSION.SDK_INT >= 17
                && mActivity != null && mActivity.isDestroyed();
    }

    /**
     * True when the laid-out container is under 200 dp wide or 360 dp tall. If dpToPx turns 200 dp
     * into 600 px, a container 540 px wide counts as small whatever its height.
     */
    private boolean isShowSpaceSmall() {
        if (mContainer != null) {
            if(DP_200 <= 0) {
                DP_200 = ActivityUtil.dpToPx(mContext, 200.0F);
            }
            if(DP_360 <= 0) {
                DP_360 = ActivityUtil.dpToPx(mContext, 360.0F);
            }
            int w =  mContainer.getWidth();
            int h =  mContainer.getHeight();
            if (w < DP_200 || h < DP_360) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects settings for build(). A container and an activity are needed for anything to show:
     * create() fails on a null container, and createCloverSplashView returns on a null activity.
     */
    public static class Builder extends AdView.Builder {
        private Activity activity;
        private ViewGroup container;
        private SplashViewListener listener;
        private long timeout = DEFAULT_REQUEST_TIME;
        private boolean showSkip = true;

        protected Builder(Context context) {
            super(context);
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }
        public void setContainer(ViewGroup container) {
            this.container = container;
        }

        public void setListener(SplashViewListener listener) {
            this.listener = listener;
        }

        /**
         * SDK内是否显示跳过占位
         */
        public void showSDKSkip(boolean show) {
            // false hands skipping to the host via onCustomSkipClick and onCustomTimerOver.
            showSkip = show;
        }


        /**
         * 超时时间
         */
        public void setTimeout(long timeout) {
            // Values under 3000 ms are raised to 3000, e.g. 1000 becomes 3000, so a timeout set
            // here is never zero.
            if(timeout < MIN_REQUEST_TIME) {
                timeout = MIN_REQUEST_TIME;
            }
            this.timeout = timeout;
        }

        public SplashView build() {
            SplashView splashView = new SplashView(context);
            super.build(splashView);
            splashView.mActivity = this.activity;
            splashView.mContainer = this.container;
            splashView.mListener = this.listener;
            // build always copies this value, so without setTimeout it is DEFAULT_REQUEST_TIME.
            splashView.mTimeout = this.timeout;
            // build copies the current settings, so setter calls made afterwards do not change
            // this SplashView.
            splashView.mShowSkip = this.showSkip;

            return splashView;
        }
    }
}
