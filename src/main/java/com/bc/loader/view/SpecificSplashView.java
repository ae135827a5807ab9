/*
 * Requests a splash ad for one position, builds an image or video view for the first returned
 * AdInfo, and hands it to the host through the listener's onAdShow handle. A main-looper Handler
 * drives three delayed messages: the request timeout, the one-second skip countdown, and a
 * deferred pre-download of extra images. create() starts the timeout and the request. A successful
 * response flows through createCloverSplashView, then loadImage on a pool thread, then
 * showImageView/showVideoImageView or the video's onPrepared. That reaches onAdShow, whose
 * setContainer callback inserts the view and calls checkAdShowDelayed, which decides after 200 ms
 * whether to report the impression. The shared isTimeout flag makes every later load callback
 * return early once the timeout has fired, and window listeners on the container add up focus time
 * and report it when the container is detached.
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
import com.bc.loader.CloverApi;
import com.bc.loader.R;
import com.bc.loader.code.DismissCode;
import com.bc.loader.code.ErrorCode;
import com.bc.loader.listener.SpecificSplashViewListener;
import com.bc.loader.policy.AdRequestPolicy;
import com.bc.report.AdShowStateManager;
import com.bc.event.EventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SpecificSplashView extends AdView {

    private static final String TAG = "SplashView";

    /**
     * What-codes for mHandler; each kind is cancelled and rescheduled independently with
     * removeMessages.
     */
    private static final int MSG_EVENT_REQUEST_TIMEOUT = 1;

    private static final int MSG_WHAT_SKIP_TIME = 2;

    private static final int MSG_CAHCE_ASSET = 3;

    /**
     * Counted in seconds: the countdown message subtracts one per 1000 ms delay, so 5 means about
     * five seconds before TIME_OVER.
     */
    public static final int DEFAULT_SKIP_TIME = 5;

    /**
     * Milliseconds; used when the Builder's timeout is left at 0.
     */
    public static final int DEFAULT_REQUEST_TIME = 5 * 1000;

    /**
     * Floor applied by Builder.setTimeout, so a smaller requested timeout is raised to 3000 ms.
     */
    public static final int MIN_REQUEST_TIME = 3 * 1000;


    private SpecificSplashViewListener mListener;

    /**
     * Replaced in createCloverSplashView by the ad's duration, then the video duration, then
     * DEFAULT_SKIP_TIME, and copied into the first countdown message.
     */
    private int mSkipTime = DEFAULT_SKIP_TIME;

    /**
     * Milliseconds until MSG_EVENT_REQUEST_TIMEOUT fires; create() posts the message only when
     * this is positive.
     */
    private long mTimeout = DEFAULT_REQUEST_TIME;

    private boolean mShowSkip = true;

    private ViewGroup mContainer;

    private TextView skipView;
    private TextView adFlagView;
    private ImageView adFlagImageView;

    private View adView;

    /**
     * Filled by the touch listener on ACTION_DOWN and ACTION_UP and passed to AdInfo.onAdClicked
     * with the click.
     */
    public int downX, downY;
    public int upX, upY;

    private Activity mActivity;

    private boolean isMute = true;
    private ImageView mMuteBtn;

    private VideoView videoPlayer;
    private ImageView mVideoImageView;
    private MediaPlayer mMediaPlayer;

    /**
     * Also reported as is_click_ad when the container is detached.
     */
    private boolean mIsClicked;

    /**
     * Guards the single onAdClose report, and when true stops onCustomTimerOver from reporting
     * onAdShowEnd.
     */
    private boolean mIsSkipClicked;

    /**
     * Set just before the first onAdShow call; clicks on the ad are ignored until then, and a
     * second load callback cannot call onAdShow again.
     */
    private boolean mIsShow;
    private long mLastClickSkipTime;

    /**
     * Debounce window in ms shared by the SDK skip view and onCustomSkipClick through
     * mLastClickSkipTime.
     */
    private final long MIN_CLICK_SKIP_TIME = 2000;

    /**
     * Requested creative size; create() replaces both with the screen size if either is 0, and
     * they size the image views.
     */
    private int width, height;

    private ExecutorService mThreadPool = ThreadPoolProvider.getExecutor();



    /**
     * Accumulated by the window focus listener and sent with the detach event; reset whenever
     * addWindowListener runs.
     */
    private long mContainerShowTime = 0;

    private long mAdShowTime = 0;

    /**
     * Time of the last focus gain; each focus loss measures from here.
     */
    private long mFocusStartTime = 0;

    /**
     * Timestamps for the load-time breakdown in eventAdShowUseTime: request start (create),
     * response arrival (onSuccess) and show start (eventAdShowUseTime).
     */
    private long mRequetAdStarTime = 0;

    private long mRequetSucessTime = 0;

    private long mShowStartTime = 0;


    private AdInfo mAdInfo = null;

    /**
     * Pixel values of 200 dp and 360 dp, computed lazily on first use in isShowSpaceSmall.
     */
    private int DP_200 = 0;
    private int DP_360 = 0;

    /**
     * Results of getViewCoveredType; any value other than NOT_COVERED is sent as covered_type and
     * blocks the impression.
     */
    private int NOT_COVERED = 0;
    private int  COVERED_NOT_TOAL_VIEW_VISIBLE = 1;
    private int  COVERED_PARENT_NOT_VISIBLE = 2;
    private int  COVERED_OVER_20_PERCENT = 3;

    /**
     * Set when the timeout message fires; from then the request, video-prepared and image
     * callbacks return without showing or failing again.
     */
    private boolean isTimeout  = false;
    /**
     * Written by the loadImage worker thread and read on the main thread when eventAdShowUseTime
     * reports img_is_cache.
     */
    private boolean mImageIsCache = false;

    /**
     * Private, so instances come only from Builder.build, which sets the activity, container,
     * listener, timeout and skip flag.
     */
    private SpecificSplashView(Context context) {
        super(context);
    }

    /**
     * Starting point of a load; call it once per built view. It marks the shared show state
     * unfinished, schedules the timeout before requesting so a request that never answers still
     * ends in onAdFailed, and resets the per-request fields.
     */
    public void create(int width, int height) {
        AdShowStateManager.getInstance().setFinished(false);
        // With mTimeout 5000 the timeout message fires 5 s after this line unless onFailed,
        // onPrepared or an image callback removes it first.
        if (mTimeout > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_EVENT_REQUEST_TIMEOUT, mTimeout);
        }
        mShowStartTime = 0;
        mRequetSucessTime = 0;
        mRequetAdStarTime = System.currentTimeMillis();
        mAdInfo = null;
        mIsShow = false;
        mImageIsCache = false;
        this.width = width;
        this.height = height;
        AdLog.d(TAG, "width = " + this.width + ", height = " + this.height);
        // Either zero dimension replaces both: 1080x0 becomes the full screen width and height.
        if (this.width == 0 || this.height == 0) {
            this.width = Device.getScreenWidth(mContext);
            this.height = Device.getScreenHeight(mContext);
        }
        AdRequester adRequester = CloverApi.getInstance().getAdRequester(mPosId, new AdRequester.AdRequestCallback() {
            @Override
            public void onSuccess(String requestId, List<AdInfo> adInfos) {
                // Stamped even after a timeout so the value reflects the real arrival time.
                mRequetSucessTime = System.currentTimeMillis();
                // The timeout message is left pending here; it is removed only once the image or
                // video actually loads or fails.
                if (isTimeout) return;
                createCloverSplashView(adInfos);
            }

            @Override
            public void onFailed(String requestId, String msg) {
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout) return;
                // create() sets the finished state to false. Every terminal path (failure, timeout,
                // or the delayed show check) sets it back to true.
                AdShowStateManager.getInstance().setFinished(true);
                if (null != mListener) {
                    mListener.onAdFailed(ErrorCode.CODE_UNKONWN, msg);
                }
            }
        }, false, this.width, this.height);
        adRequester.setAdRequestPolicy(new AdRequestPolicy() {
            @Override
            public int getType() {
                return 2;
            }
        });
        adRequester.requestAd();
    }

    /**
     * Uses only the first AdInfo. When the activity is null or the list empty it returns without
     * telling the listener, so the pending timeout message ends up reporting the failure.
     */
    private void createCloverSplashView(List<AdInfo> adInfos) {
        if (null == mActivity) {
            AdLog.d(TAG, "createCloverSplashView. mActivity is null");
            return;
        }
        if (null == adInfos || adInfos.isEmpty()) {
            AdLog.d(TAG, "createCloverSplashView. adInfo is empty");
            return;
        }
        final AdInfo adInfo = adInfos.get(0);
        // A null first element is reported as no fill at once; the timeout is only cancelled when
        // a listener exists, and the timeout handler does nothing without one.
        if (null == adInfo) {
            if (null != mListener) {
                mListener.onAdFailed(ErrorCode.CODE_NO_AD_FILL, ErrorCode.getErrorMsg(ErrorCode.CODE_NO_AD_FILL));
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
            }
            AdShowStateManager.getInstance().setFinished(true);
            return;
        }
        mAdInfo = adInfo;
        String videoUrl = adInfo.getVideoUrl();
        // A non-empty video URL chooses the video layout and path; otherwise the image layout is
        // used.
        boolean isVideo = !TextUtils.isEmpty(videoUrl);
        if (isVideo) {
            adView = LayoutInflater.from(mActivity).inflate(R.layout.bcad_layout_splash_view_video, null, false);
        } else {
            adView = LayoutInflater.from(mActivity).inflate(R.layout.bcad_layout_splash_view_image, null, false);
        }
        // Returns false so the touch is not consumed and the click listener below still fires with
        // these coordinates.
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                }
                return false;
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsShow) return;
                // 只处理第一次点击
                if (!mIsClicked) {
                    mIsClicked = true;
                    if (null != mListener) {
                        mListener.onAdClick();
                    }
                    adInfo.onAdClicked(mActivity, adView, downX, downY, upX, upY);
                }
            }
        });
        // With the SDK skip hidden no skip listener is attached and the countdown never runs; the
        // host then calls onCustomSkipClick and onCustomTimerOver.
        if (mShowSkip) {
            skipView = adView.findViewById(R.id.id_skip_text);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long thisTime = System.currentTimeMillis();
                    // Example: an accepted click at t, then clicks at t+1500 is ignored and at
                    // t+2500 accepted. Math.abs also rejects clicks if the clock moved backwards
                    // within 2 s.
                    if (Math.abs(thisTime - mLastClickSkipTime) < MIN_CLICK_SKIP_TIME) {
                        // click skip time too fast
                        AdLog.d(TAG, "click bcad_skip too fast");
                        return;
                    }
                    mLastClickSkipTime = thisTime;
                    // Stops the countdown so a TIME_OVER dismiss does not follow the skip dismiss.
                    mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                    if (null != mListener) {
                        // onAdDismiss is sent for every accepted skip click, unlike onAdClose
                        // below.
                        mListener.onAdDismiss(DismissCode.CLICK_SKIP);
                    }

                    // 只上报一次关闭
                    if (!mIsSkipClicked) {
                        mIsSkipClicked = true;
                        adInfo.onAdClose();
                    }
                }
            });
        }
        String adFlag = adInfo.getAdFlag();
        if (!TextUtils.isEmpty(adFlag)) {
            AdLog.d(TAG, "adFlag: " + adFlag);
            adFlagView = adView.findViewById(R.id.id_ad_flag_text);
            adFlagView.setText(adFlag);
        }
        // The sponsor image is only looked up here; it becomes visible when the creative finishes
        // loading.
        if (adInfo.getBoolenExtra("show_ad_sponsor", false)) {
            adFlagImageView = adView.findViewById(R.id.id_ad_flag_img);
        }
        // Example: adDuration 0 with a 15 s video gives 15; an image ad with adDuration 0 gives
        // DEFAULT_SKIP_TIME 5; a positive adDuration is used as is.
        int adDuration = adInfo.getAdDuration();
        int videoDuration = isVideo ? adInfo.getVideoDuration() : 0;
        if (adDuration <= 0) {
            if (videoDuration > 0) {
                adDuration = videoDuration;
            } else {
                adDuration = DEFAULT_SKIP_TIME;
            }
        }
        mSkipTime = adDuration;
        // The video path shows the cover image first and keeps the player transparent; onPrepared
        // later makes the player opaque and hides the cover.
        if (isVideo) {
            View videoLayout = adView.findViewById(R.id.id_video_layout);
            if (null != videoLayout) {
                videoPlayer = videoLayout.findViewById(R.id.id_video_player);
                mVideoImageView = videoLayout.findViewById(R.id.id_image_view);
                String videoImgUrl = adInfo.getVideoImgUrl();
                AdLog.d(TAG, "videoImgUrl = " + videoImgUrl);
                if (null != mVideoImageView && !TextUtils.isEmpty(videoImgUrl)) {
                    mVideoImageView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = mVideoImageView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    mVideoImageView.setLayoutParams(layoutParams);
                    loadImage(adInfo, mVideoImageView, videoImgUrl, true);
                }
                if (null != videoPlayer) {
                    // Alpha 0 keeps the player in the layout but invisible until onPrepared sets
                    // it to 1.
                    videoPlayer.setAlpha(0);
                }
                videoLayout.setVisibility(View.VISIBLE);
                showVideoPlayer(adInfo, adView, videoUrl);
            }
        } else {
            ImageView imageView = adView.findViewById(R.id.id_splash_image);
            if (null != imageView) {
                imageView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imageView.setLayoutParams(layoutParams);
                loadImage(adInfo, imageView, adInfo.getImgUrl(), false);
            }
        }
    }

    /**
     * Blocks on a pool thread for Glide to fetch the URL as a file, then posts to the main thread
     * to display it. When no file exists the image ad falls back to adInfo.getImgFile() and the
     * video cover to its URL. Afterwards it records the cache result with ImageCacheReporter and
     * tracks event 10104 on a cached file or 10105 otherwise.
     */
    private void loadImage(final AdInfo adInfo, final ImageView imageView, final String imgUrl, final boolean isVideo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File imageFile = null;
                boolean fileExists = false;
                try {
                    // submit().get() blocks until the download or cache lookup completes, which is
                    // why this runs on mThreadPool; any failure leaves imageFile null and counts
                    // as not cached.
                    Future<File> imageFuture = Glide.with(mContext).asFile().load(imgUrl)
                            .apply(new RequestOptions().skipMemoryCache(true)).submit();
                    imageFile = imageFuture.get();
                } catch (Exception e) {
                    AdLog.d(TAG, "get img from cache failed:  " + e);
                }
                if (null != imageFile && imageFile.exists()) {
                    fileExists = true;
                }
                mImageIsCache = fileExists;
                final File file = imageFile;
                final boolean exists = fileExists;
                // Glide's into() and all view changes must run on the main thread, so the result
                // is handed back through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exists) {
                            AdLog.d(TAG, "cacheAsset local image exists ");
                            if (isVideo) {
                                showVideoImageView(adInfo, imageView, file);
                            } else {
                                showImageView(adInfo, imageView, file);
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
                HashMap<String, Object> map = new HashMap<>();
                Object adsenseUniId = adInfo.getExtra("adsense_uni_id");
                if (null != adsenseUniId && adsenseUniId instanceof String) {
                    map.put("ad_id", (String) adsenseUniId);
                }
                map.put("adsense_posid", mPosId);
                map.put("app_pkg", mContext.getPackageName());
                map.put("ad_request_id", adInfo.getRequestId());
                map.put("trans_data", null == adInfo ? "" : adInfo.getExtra("trans_data"));
                if (fileExists) {
                    EventTracker.getInstance().track(mContext, 10104, map);
                } else {
                    EventTracker.getInstance().track(mContext, 10105, map);
                }
            }
        });
    }

    /**
     * Wires the mute button and player callbacks; returns without effect when there is no view,
     * URL or player. For video, whichever of the cover image or onPrepared arrives first calls
     * onAdShow; mIsShow keeps the other from repeating it.
     */
    private void showVideoPlayer(final AdInfo adInfo, final View adView, String videoUrl) {
        if (null == adView || TextUtils.isEmpty(videoUrl) || null == videoPlayer) return;
        mMuteBtn = adView.findViewById(R.id.id_mute_btn);
        if (null != mMuteBtn) {
            mMuteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isMute starts true, matching the zero volume set when playback starts, so
                    // the first tap turns sound on.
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
            public void onPrepared(MediaPlayer mediaPlayer) {
                // A prepared video cancels the timeout; if the timeout already fired, nothing is
                // shown.
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout) return;
                if (!mIsShow && null != mListener) {
                    mIsShow = true;
                    // The host receives a handle and the ad view is inserted only when it calls
                    // setContainer; a null container skips insertion and the show check.
                    mListener.onAdShow(new SpecificSplashViewListener.AdShowHandle() {
                        @Override
                        public void setContainer(ViewGroup container) {
                            mContainer = container;
                            if (null != mContainer) {
                                addWindowListener(mContainer);
                                // Clears the container so the ad view is its only child before the
                                // impression check.
                                mContainer.removeAllViews();
                                mContainer.addView(adView);
                                checkAdShowDelayed(adInfo, 200);
                            }
                        }
                    }, null != adInfo ? adInfo.getTitle() : "");
                }
                videoPlayer.setAlpha(1.0f);
                videoPlayer.setVisibility(View.VISIBLE);
                mMediaPlayer = mediaPlayer;
                mMediaPlayer.setVolume(0f, 0f);
                mMediaPlayer.start();
                if (adFlagView != null) {
                    adFlagView.setVisibility(View.VISIBLE);
                }
                if (adFlagImageView != null) {
                    adFlagImageView.setVisibility(View.VISIBLE);
                }
                if (skipView != null) {
                    if (mShowSkip) {
                        skipView.setVisibility(View.VISIBLE);
                        // Removing first prevents two countdown chains when both the cover image
                        // and onPrepared start one, which would make the count drop two per
                        // second.
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        Message msg = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                        msg.arg1 = mSkipTime;
                        msg.sendToTarget();
                    } else {
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        skipView.setVisibility(View.GONE);
                    }
                }
                if (mMuteBtn != null) {
                    mMuteBtn.setVisibility(View.VISIBLE);
                }
                // The cover stays over the player for 300 ms after start() and is then hidden.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoImageView != null) {
                            mVideoImageView.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            }
        });
        // After playback ends the cover image is shown again until the ad is dismissed.
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mVideoImageView != null) {
                    mVideoImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads the creative from the cached file when it exists, otherwise from getImgUrl().
     * Readiness cancels the timeout, triggers onAdShow, reveals the flag and skip views, starts
     * the countdown, and schedules pre-caching; a load failure reports CODE_LOAD_IMAGE_FAILED
     * unless the timeout already fired.
     */
    private void showImageView(final AdInfo adInfo, ImageView imageView, File imgFile) {
        final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AdLog.d(TAG, "load image failed when show image view.");
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                // Returning false lets Glide continue its normal handling of the target.
                if (isTimeout) return false;
                if (null != mListener) {
                    mListener.onAdFailed(ErrorCode.CODE_LOAD_IMAGE_FAILED, ErrorCode.getErrorMsg(ErrorCode.CODE_LOAD_IMAGE_FAILED));
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout) return false;
                AdLog.d(TAG, "load image success when show image view.");
                if (!mIsShow && null != mListener) {
                    mIsShow = true;
                    mListener.onAdShow(new SpecificSplashViewListener.AdShowHandle() {
                        @Override
                        public void setContainer(ViewGroup container) {
                            mContainer = container;
                            if (null != mContainer) {
                                addWindowListener(mContainer);
                                mContainer.removeAllViews();
                                mContainer.addView(adView);
                                checkAdShowDelayed(adInfo, 200);
                            }
                        }
                    }, null != adInfo ? adInfo.getTitle() : "");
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
                        // arg1 carries the remaining seconds; the handler decrements it once per
                        // second.
                        Message msg = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                        msg.arg1 = mSkipTime;
                        msg.sendToTarget();
                    } else {
                        skipView.setVisibility(View.GONE);
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                    }
                }
                if (null != adInfo.getExtra("cache_image_list")) {
                    // 7000 * 4 is a 28000 ms delay before extra images are downloaded.
                    cacheAssetDelayed(adInfo, 7000 * 4);
                }
                return false;
            }
        };
        RequestBuilder<Drawable> requestBuilder;
        if (null != imgFile && imgFile.exists()) {
            requestBuilder = Glide.with(mContext).load(imgFile);
        } else {
            String imgUrl = adInfo.getImgUrl();
            requestBuilder = Glide.with(mContext).load(imgUrl);
        }
        requestBuilder.listener(listener).into(imageView);
    }

    /**
     * Same show sequence as showImageView but for the video cover. A cover failure is only logged
     * and the timeout stays pending for the player; on success pre-caching is scheduled, and
     * cacheAssetDelayed itself skips ads without a cache list.
     */
    private void showVideoImageView(final AdInfo adInfo, ImageView imageView, final File imgFile) {
        final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AdLog.d(TAG, "load image failed when show image view.");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                AdLog.d(TAG, "load image success when show image view.");
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (isTimeout) return false;
                if (!mIsShow && null != mListener) {
                    mIsShow = true;
                    mListener.onAdShow(new SpecificSplashViewListener.AdShowHandle() {
                        @Override
                        public void setContainer(ViewGroup container) {
                            mContainer = container;
                            if (null != mContainer) {
                                addWindowListener(mContainer);
                                mContainer.removeAllViews();
                                mContainer.addView(adView);
                                checkAdShowDelayed(adInfo, 200);
                            }
                        }
                    }, null != adInfo ? adInfo.getTitle() : "");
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
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        Message msg = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                        msg.arg1 = mSkipTime;
                        msg.sendToTarget();
                    } else {
                        skipView.setVisibility(View.GONE);
                        mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                    }
                }
                cacheAssetDelayed(adInfo, 7000 * 4);
                return false;
            }
        };
        RequestBuilder<Drawable> requestBuilder;
        if (null != imgFile && imgFile.exists()) {
            requestBuilder = Glide.with(mContext).load(imgFile);
        } else {
            String videoImgUrl = adInfo.getVideoImgUrl();
            requestBuilder = Glide.with(mContext).load(videoImgUrl);
        }
        requestBuilder.listener(listener).into(imageView);
    }

    /**
     * Collects settings and copies them into a new view in build(); create() must still be called
     * on the result to request an ad.
     */
    public static class Builder extends AdView.Builder {

        private Activity activity;
        private ViewGroup container;
        private SpecificSplashViewListener listener;
        private boolean showSkip = true;
        private long timeout;

        protected Builder(Context context) {
            super(context);
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setContainer(ViewGroup container) {
            this.container = container;
        }

        public void setListener(SpecificSplashViewListener listener) {
            this.listener = listener;
        }

        public void showSDKSkip(boolean showSkip) {
            this.showSkip = showSkip;
        }

        public void setTimeout(long timeout) {
            // Example: setTimeout(1000) stores 3000, setTimeout(8000) stores 8000.
            this.timeout = timeout < MIN_REQUEST_TIME ? MIN_REQUEST_TIME : timeout;
        }

        public SpecificSplashView build() {
            SpecificSplashView view = new SpecificSplashView(context);
            super.build(view);
            view.mActivity = activity;
            view.mContainer = container;
            view.mListener = listener;
            // The builder's timeout defaults to 0. Unless setTimeout was called, mTimeout keeps
            // DEFAULT_REQUEST_TIME.
            view.mTimeout = timeout > 0 ? timeout : DEFAULT_REQUEST_TIME;
            view.mShowSkip = showSkip;
            return view;
        }

    }

    // 开发者自定义跳过按钮被点击时调用，上报一次广告关闭
    public void onCustomSkipClick() {
        // Only used when the SDK skip is hidden; it shares the 2 s debounce and reports onAdClose
        // at most once. Nothing happens before an ad has been received because mAdInfo is null.
        if (!mShowSkip) {
            long thisTime = System.currentTimeMillis();
            if (Math.abs(thisTime - mLastClickSkipTime) < MIN_CLICK_SKIP_TIME) {
                // click skip time too fast
                AdLog.d(TAG, "click bcad_skip too fast");
                return;
            }
            mLastClickSkipTime = thisTime;
            if (!mIsSkipClicked) {
                mIsSkipClicked = true;
                if (null != mAdInfo) {
                    mAdInfo.onAdClose();
                }
            }
        }
    }

    // 开发者自定义计时结束时调用，上报广告展示结束
    public void onCustomTimerOver() {
        // Reports the end of display unless the host already reported a skip, and only once an ad
        // exists.
        if (!mShowSkip) {
            if (!mIsSkipClicked && null != mAdInfo) {
                mAdInfo.onAdShowEnd();
            }
        }
    }

    /**
     * Schedules one cacheAsset run carrying the AdInfo in msg.obj; removing earlier messages keeps
     * only the latest schedule, and ads without a List extra schedule nothing.
     */
    private void cacheAssetDelayed(final AdInfo adInfo, long delayMillis) {
        Object cacheImgListObj = adInfo.getExtra("cache_image_list");
        if (null != cacheImgListObj && cacheImgListObj instanceof List) {
            mHandler.removeMessages(MSG_CAHCE_ASSET);
            Message msg = new Message();
            msg.what = MSG_CAHCE_ASSET;
            msg.obj = adInfo;
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Downloads each URL in the list on a pool thread at original size so later ads can load from
     * Glide's disk cache. Each URL is fetched one after another, and an exception for one URL is
     * swallowed so the rest still run.
     */
    private void cacheAsset(final AdInfo adInfo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Object cacheImgListObj = adInfo.getExtra("cache_image_list");
                if (null != cacheImgListObj && cacheImgListObj instanceof List) {
                    List<String> cacheImgList = (List<String>) cacheImgListObj;
                    if (null != cacheImgList && cacheImgList.size() > 0) {
                        for (String url : cacheImgList) {
                            try {
                                File file = Glide.with(mContext).asFile().load(url)
                                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                if (null != file) {
                                    AdLog.d(TAG, "cacheAsset success");
                                } else {
                                    AdLog.d(TAG, "cacheAsset failed");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Bound to the main looper, so countdown, timeout and caching messages are handled on the UI
     * thread whichever thread posted them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SKIP_TIME:
                    if (!mShowSkip) return;
                    int skiptime = msg.arg1;
                    // Countdown trace: arg1 5 reposts 4 after 1 s, then 3, 2, 1, 0; the message
                    // with 0 dismisses with TIME_OVER about five seconds after the first.
                    if (skiptime > 0) {
                        // A destroyed activity ends the chain without dismissing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && null != mActivity
                                && mActivity.isDestroyed()) {
                            removeMessages(MSG_WHAT_SKIP_TIME);
                            return;
                        }
                        Message msgTemp = obtainMessage(MSG_WHAT_SKIP_TIME);
                        msgTemp.arg1 = skiptime - 1;
                        sendMessageDelayed(msgTemp, 1000);
                    } else {
                        // Below API 17 Activity.isDestroyed is unavailable, so only null checks
                        // gate the dismiss.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (null != mListener && null != mActivity && !mActivity.isDestroyed()) {
                                mListener.onAdDismiss(DismissCode.TIME_OVER);
                                // Exceptions from onAdShowEnd are caught so they cannot escape the
                                // handler after the dismiss was delivered.
                                try {
                                    if (null != mAdInfo) {
                                        mAdInfo.onAdShowEnd();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (null != mListener && null != mActivity) {
                                mListener.onAdDismiss(DismissCode.TIME_OVER);
                                try {
                                    if (null != mAdInfo) {
                                        mAdInfo.onAdShowEnd();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                case MSG_EVENT_REQUEST_TIMEOUT:
                    // Without a listener the timeout does nothing, including leaving isTimeout
                    // false.
                    if (null != mListener) {
                        AdShowStateManager.getInstance().setFinished(true);
                        mListener.onAdFailed(ErrorCode.CODE_REQUEST_TIMEOUT, ErrorCode.getErrorMsg(ErrorCode.CODE_REQUEST_TIMEOUT));
                        EventTracker.getInstance().track(mContext, 101021, null);
                        isTimeout = true;
                    }
                    break;
                case MSG_CAHCE_ASSET:
                    if (msg.obj instanceof AdInfo) {
                        cacheAsset((AdInfo) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the load-time event at once, then after delayMillis checks in order: container
     * missing or activity destroyed (event 20011), container not fully visible or not fully opaque
     * (20010), container too small (20012), covered (20013 from isViewCovered). Only when all pass
     * is adInfo.onAdShow reported; every branch then marks the shared show state finished.
     */
    private void checkAdShowDelayed(final AdInfo adInfo, long delayMillis) {
        try {
            eventAdShowUseTime(adInfo);
            if (null != mHandler) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == mContainer || isActivityDestroyed()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("ad_posid", mPosId);
                            map.put("app_pkg", mContext.getPackageName());
                            if (null != adInfo) {
                                map.put("ad_id", adInfo.getAdsenseUniId());
                                map.put("ad_request_id", adInfo.getRequestId());
                                map.put("trans_data", adInfo.getExtra("trans_data"));
                            }
                            EventTracker.getInstance().track(mContext, 20011, map);
                            AdLog.d(TAG, "activity is destroyed");

                        } else {
                            // Alpha must be exactly 1.0, so a container still fading in at 0.5
                            // counts as not visible.
                            if (mContainer.getVisibility() != View.VISIBLE || mContainer.getAlpha() != 1.0f) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("ad_posid", mPosId);
                                map.put("app_pkg", mContext.getPackageName());
                                map.put("ad_id", null == adInfo ? "" : adInfo.getAdsenseUniId());
                                map.put("ad_request_id", null == adInfo ? "" : adInfo.getRequestId());
                                map.put("trans_data", null == adInfo ? "" : adInfo.getExtra("trans_data"));
                                EventTracker.getInstance().track(mContext, 20010, map);
                                AdLog.d(TAG, "container not visibility");

                            } else {
                                if (isShowSpaceSmall()) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("ad_posid", mPosId);
                                    map.put("app_pkg", mContext.getPackageName());
                                    if (null != adInfo) {
                                        map.put("ad_id", adInfo.getAdsenseUniId());
                                        map.put("ad_request_id", adInfo.getRequestId());
                                        map.put("trans_data", adInfo.getExtra("trans_data"));
                                    }
                                    map.put("container_w", mContainer.getWidth());
                                    map.put("container_h", mContainer.getHeight());
                                    map.put("screen_density", Device.getScreenDensity(mContext));
                                    EventTracker.getInstance().track(mContext, 20012, map);
                                    AdLog.d(TAG, "container width or height invalid");

                                } else {
                                    if (isViewCovered(adInfo)) {
                                        AdLog.d(TAG, "isViewCovered");

                                    } else {
                                        adInfo.onAdShow(mContainer);
                                    }
                                }
                            }
                        }
                        // Runs after every branch, closing the unfinished state set in create().
                        AdShowStateManager.getInstance().setFinished(true);
                    }
                }, delayMillis);
            }
        } catch (Exception e) {
            AdLog.d(TAG, "checkIfNeedShowAd Exception : " + e);
        }
    }

    // 统计容器的展示时长和广告的展示时长，容器从窗口移除时上报
    private void addWindowListener(View view) {
        // Requires API 18 for the window attach listener; on older devices no durations are
        // collected. Counters are reset so durations start at zero for this container.
        try {
            if (null == view) return;
            if (Build.VERSION.SDK_INT >= 18) {
                mContainerShowTime = 0;
                mAdShowTime = 0;
                mFocusStartTime = 0;
                view.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        AdLog.d(TAG, "onWindowAttached ");

                    }

                    @Override
                    public void onWindowDetached() {
                        // Detach sends the accumulated durations together with the click and skip
                        // flags as event 10135.
                        AdLog.d(TAG, "onWindowDetached  mContainerShowTime = " + mContainerShowTime + ", mAdShowTime = " + mAdShowTime);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("ad_posid", mPosId);
                        map.put("app_pkg", mContext.getPackageName());
                        if (null != mAdInfo) {
                            map.put("ad_id", mAdInfo.getAdsenseUniId());
                            map.put("ad_request_id", mAdInfo.getRequestId());
                            map.put("trans_data", mAdInfo.getExtra("trans_data"));
                        }
                        map.put("container_show_time", mContainerShowTime);
                        map.put("ad_show_time", mAdShowTime);
                        map.put("is_click_ad", mIsClicked);
                        map.put("is_click_skip", mIsSkipClicked);
                        if (null != mContainer) {
                            map.put("container_w", mContainer.getWidth());
                            map.put("container_h", mContainer.getHeight());
                        }
                        EventTracker.getInstance().track(mContext, 10135, map);
                    }
                });
                view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        AdLog.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
                        if (hasFocus) {
                            mFocusStartTime = System.currentTimeMillis();
                        } else {
                            long thisTime = System.currentTimeMillis();
                            long showTime = thisTime - mFocusStartTime;
                            if (mShowStartTime > 0) {
                                // Trace: focus at 1000, show starts at 1300, focus lost at 6000.
                                // The first loss adds 4700 to the ad time and 5000 to the
                                // container time. A later focus period from 7000 to 9000 adds 2000
                                // to both. No ad time is added while mShowStartTime is 0.
                                if (mAdShowTime == 0 && mShowStartTime > mFocusStartTime) {
                                    long adShowTime = System.currentTimeMillis() - mShowStartTime;
                                    if (adShowTime > 0) {
                                        mAdShowTime += adShowTime;
                                    }
                                } else {
                                    if (showTime > 0 ) {
                                        mAdShowTime += showTime;
                                    }
                                }
                            }

                            if (showTime > 0) {
                                mContainerShowTime += showTime;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            AdLog.d(TAG, "addWindowListener Exception : " + e);
        }
    }

    /**
     * Returns true when there is no container or the covered type is not NOT_COVERED, tracking
     * event 20013 for the latter; an exception while checking counts as not covered.
     */
    private boolean isViewCovered(AdInfo adInfo) {
        if (null != mContainer) {
            try {
                int coveredType = getViewCoveredType(mContainer);
                AdLog.d(TAG, "coveredType = " + coveredType);
                if (coveredType != NOT_COVERED) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ad_posid", mPosId);
                    map.put("app_pkg", mContext.getPackageName());
                    if (null != adInfo) {
                        map.put("ad_id", adInfo.getAdsenseUniId());
                        map.put("ad_request_id", adInfo.getRequestId());
                        map.put("trans_data", adInfo.getExtra("trans_data"));
                    }
                    map.put("covered_type", coveredType);
                    EventTracker.getInstance().track(mContext, 20013, map);
                    return true;
                }
            } catch (Exception e) {
                AdLog.d(TAG, "getViewCoveredType Exception = " + e);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * First requires the whole measured view to be on screen, then walks up the parents: an
     * invisible parent, or a visible later sibling overlapping more than 20% of the view's visible
     * rect, makes the view covered.
     */
    private int getViewCoveredType(View view) {
        Rect rect = new Rect();
        boolean partVisible = view.getGlobalVisibleRect(rect);
        // Example: measured 1080x1920 but visible 1080x1700 fails the height test and returns
        // COVERED_NOT_TOAL_VIEW_VISIBLE.
        boolean totalHeightVisible = ((rect.bottom - rect.top) >= view.getMeasuredHeight());
        boolean totalWidthVisible = ((rect.right - rect.left) >= view.getMeasuredWidth());
        boolean totalViewVisible = partVisible && totalHeightVisible && totalWidthVisible;
        AdLog.d(TAG, "isViewCovered partVisible = " + partVisible + ", totalWidthVisible = " + totalWidthVisible + ", totalWidthVisible = " + totalWidthVisible);
        if (!totalViewVisible) {
            return COVERED_NOT_TOAL_VIEW_VISIBLE;
        }
        // 逐级向上检查父容器是否可见，以及后绘制的兄弟视图是否遮挡
        while (null != view) {
            // The walk ends at the top of the hierarchy, where the parent is no longer a
            // ViewGroup.
            if (!(view.getParent() instanceof ViewGroup)) {
                break;
            }
            ViewGroup group = (ViewGroup) view.getParent();
            if (null == group) {
                break;
            }
            if (group.getVisibility() != View.VISIBLE) {
                AdLog.d(TAG, "parent of view is not visible");
                return COVERED_PARENT_NOT_VISIBLE;
            }
            int index = indexOfViewInParent(view, group);
            // Only siblings after the view's index are checked, since those are drawn on top in
            // default child order.
            for (int i = index + 1; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (null != child && child.getVisibility() == View.VISIBLE) {
                    Rect coverRect = new Rect();
                    child.getGlobalVisibleRect(coverRect);
                    if (isIntersect(rect, coverRect)) {
                        AdLog.w(TAG, "isViewCovered intersects ");
                        return COVERED_OVER_20_PERCENT;
                    }
                }
            }
            view = group;
        }
        return NOT_COVERED;
    }

    /**
     * Returns the parent's child count when the view is not found, which makes the sibling loop
     * check nothing.
     */
    private int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view)
                break;
        }
        return index;
    }

    /**
     * Example: visible rect 1000x1000 = 1000000 px; an overlap of 200001 px counts as covered,
     * 200000 px does not.
     */
    private boolean isIntersect(Rect rect1, Rect rect2) {
        long allPixels = getIntersectSpace(rect1, rect2);
        long totalPixels = rect1.width() * (long) rect1.height();
        return allPixels > 0 && allPixels > totalPixels / 5;
    }

    /**
     * Overlap height times overlap width; the second factor is widened to long so the product is
     * computed in long.
     */
    private long getIntersectSpace(Rect rect1, Rect rect2) {
        return (Math.min(rect1.bottom, rect2.bottom) - Math.max(rect1.top, rect2.top)) *
                (long) (Math.min(rect1.right, rect2.right) - Math.max(rect1.left, rect2.left));
    }

    /**
     * Stamps mShowStartTime, which the focus listener uses for ad time, and tracks event 10131
     * with the load breakdown t1 to t5. Example: request at 1000, response at 1800, show at 2100
     * gives t4 = 300 and t5 = 1100.
     */
    private void eventAdShowUseTime(AdInfo adInfo) {
        mShowStartTime = System.currentTimeMillis();
        if (mShowStartTime > mRequetAdStarTime) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ad_posid", mPosId);
            map.put("app_pkg", mContext.getPackageName());
            if (null != adInfo) {
                map.put("ad_id", adInfo.getAdsenseUniId());
                map.put("ad_request_id", adInfo.getRequestId());
                map.put("trans_data", adInfo.getExtra("trans_data"));
            }
            // These two timestamps come from the ad's extras and default to 0 when absent.
            long adServerReceivedRequestTime = adInfo.getLongExtra("req_start_time", 0);
            long buyServerSentRequestTime = adInfo.getLongExtra("req_success_time", 0);
            long timeReqStart = adServerReceivedRequestTime - mRequetAdStarTime;
            long timeAdServerProcess = buyServerSentRequestTime - adServerReceivedRequestTime;
            long timeOtherSpend = mRequetSucessTime - buyServerSentRequestTime;
            long timeAdReqProcess = mShowStartTime - mRequetSucessTime;
            long timeSum = mShowStartTime - mRequetAdStarTime;
            map.put("img_is_cache", mImageIsCache);
            map.put("t1", timeReqStart);
            map.put("t2", timeAdServerProcess);
            map.put("t3", timeOtherSpend);
            map.put("t4", timeAdReqProcess);
            map.put("t5", timeSum);
            EventTracker.getInstance().track(mContext, 10131, map);
        }
    }

    private boolean isActivityDestroyed() {
        // Older devices or a missing activity are treated as not destroyed.
        if (Build.VERSION.SDK_INT >= 17 && null != mActivity) {
            return mActivity.isDestroyed();
        }
        return false;
    }

    // 如果Container小于一定范围，则SDK认为是容器过小，不进行创意投放
    private boolean isShowSpaceSmall() {
        // Example at density 3: the thresholds are 600 px wide and 1080 px tall, so a 1080x1000
        // container is too small because of its height.
        if (null != mContainer) {
            if (DP_200 <= 0) {
                DP_200 = ActivityUtil.dpToPx(mContext, 200.0F);
            }

            if (DP_360 <= 0) {
                DP_360 = ActivityUtil.dpToPx(mContext, 360.0F);
            }

            int width = mContainer.getWidth();
            int height = mContainer.getHeight();
            if (width < DP_200 || height < DP_360) {
                return true;
            }
        }
        return false;
    }

}
