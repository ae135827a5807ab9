/*
 * Shows the items passed in through the intent as swipeable pages, with a horizontal thumbnail
 * strip that scrolls to centre the current page, and lets the user collect or uncollect each item.
 * onCreate reads the extras, finds the views, builds the thumbnail strip and then the pager, in
 * that order, because both rely on pageCount and the lists filled by initData. Thumbnail index is
 * always page index plus one, since the URL list has one empty entry in front and two behind.
 * Collect toggles change the shared models, and closing returns the whole list as the activity
 * result.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.ShowThumbnailAdapter;
import com.melredor.zhuanba.adapter.YouHuiPagerAdapter;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.db.CollectManager;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**图片展示
 * @ClassName: KdjShowActivity
 *
 */
public class KdjShowActivity extends SwipeBackActivity {
	private Bundle extras;
	//点击进去时，展示列表，保存上一次发生的动画时间
	private long lastAnimTime = -1;
	/**
	 * One item per page; collect toggles change these objects in place, and finishWithResult sends
	 * the list back.
	 */
	private LinkedList<YouHuiListModle> youHuiList;
	/**
	 * Page i is at index i + 1; index 0 and the last two entries are empty padding.
	 */
	private LinkedList<String> thumbnailUrls;
	
	private ViewPager pager;
	
	private RecyclerView thumbnailRecyclerView;
	private ShowThumbnailAdapter thumbnailAdapter;
	private View thumbnailContainer;
	
	//总的页数
	private LinkedList<View> pageViews;
	private int pageCount;

	private CollectManager collectManager;
	private ImageView collectAnimImage;
	
	private boolean fromMyCollections;
	private String site;

	/**
	 * Makes the enter animation play on the first onResume only, not after each return from pause.
	 */
	private boolean hasResumed = false;
	/**
	 * Page the pager opens on; stays 0 when the extra is absent.
	 */
	private int startPosition = 0;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_kdj_show);
		initData();
		initViews();
		initThumbnails();
		initPager();
	}
	
	/**初始化数据*/
	@SuppressWarnings("unchecked")
	private void initData(){
		extras = getIntent().getExtras();
		
		thumbnailUrls = new LinkedList<>();
		thumbnailUrls.add(""); //前面空出一个item,实现居中
		
		// Any failure here, such as missing extras, is swallowed: fields set before it keep their
		// values, pageCount stays 0 and initPager then builds no pages.
		try{
			collectManager = new CollectManager();
			startPosition = extras.getInt("position");
			//判断是哪个页面过来的
			fromMyCollections = extras.getBoolean("isKdjMyCollections",false);
			site = extras.getString("site");
            List<YouHuiListModle> list = (List<YouHuiListModle>) extras.getSerializable("list");
			// The LinkedList copy is Serializable, which lets finishWithResult put it back into a
			// Bundle.
			youHuiList = new LinkedList<>(list);

			for (YouHuiListModle youHuiListModle : youHuiList){
				thumbnailUrls.add(youHuiListModle.getArticle_thumbnail());
			}
			// Two trailing blanks let the last real thumbnail scroll to the centre; with 3 items
			// the list is blank, t0, t1, t2, blank, blank.
			thumbnailUrls.add("");
			thumbnailUrls.add("");//实现最后一个item居中
			//总的页数
			pageCount = youHuiList.size();
		}catch(Exception e){
		}
	}
	
	private void initViews(){
		collectAnimImage = (ImageView) findViewById(R.id.iv_collect_image_animator);
		pager = (ViewPager) findViewById(R.id.viewPager);
		thumbnailRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		thumbnailContainer = findViewById(R.id.fl_kdj_show_thumbnail);
	}
	
	private void initThumbnails(){
		// The strip is hidden for a single page but still fully set up, because onPageSelected
		// always uses thumbnailLayoutManager.
		if(1 == pageCount){
			thumbnailContainer.setVisibility(View.GONE);
		}
		
		thumbnailLayoutManager = new LinearLayoutManager(this);
	    thumbnailLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
	    thumbnailRecyclerView.setLayoutManager(thumbnailLayoutManager);
	    thumbnailAdapter = ShowThumbnailAdapter.create(this,fromMyCollections);
	    thumbnailAdapter.assignItems(thumbnailUrls);
	    thumbnailRecyclerView.setAdapter(thumbnailAdapter);
	    thumbnailAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<String>() {
			@Override
			public void onItemClick(View view, int position, String data) {
				// Maps a thumbnail back to its page by removing the front padding; with pageCount
				// 3, positions 1 to 3 select pages 0 to 2, while padding positions 0, 4 and 5 are
				// ignored.
				if(position > 0 &&  position <= pageCount){
					pager.setCurrentItem(position-1);
				}
			}
		});
	}
	
	private void initPager(){
		pager.setOnPageChangeListener(new PageChangeListener());
		
		pager.setOffscreenPageLimit(1);
		pageViews = new LinkedList<>();
		//将页面添加到pagerview
		for(int i = 0 ; i < pageCount ; i ++){
			pageViews.add(createPageView(i));
		}
		
		// With no pages no adapter is set, so the setCurrentItem call below has nothing to move
		// to.
		if(pageViews.size() > 0){
			YouHuiPagerAdapter adapter=new YouHuiPagerAdapter(this,pageViews,fromMyCollections);
			adapter.setData(youHuiList);
			pager.setAdapter(adapter);
		}
		// When startPosition differs from the current item, PageChangeListener runs and centres
		// the strip; for 0 no page change is reported.
		pager.setCurrentItem(startPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!hasResumed){
			playCollectEnterAnimation();
			hasResumed = true;
		}
		// The analytics page name comes from the "currentpage" extra, falling back to the class
		// name; onPause uses the same rule so start and end calls pair up.
		if(extras != null)
		    MobclickAgent.onPageStart(extras.getString("currentpage",getClass().getSimpleName()));
		else
			MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	/**切换"收藏"后的动画*/
	private void playCollectBounceAnimation(){
		// Uses the view's current height, so before layout the distance is 0 and nothing moves.
		// The bounce slides in from one height above, holds, then slides back, each stage started
		// from the previous one's onAnimationEnd, about 3 s in all, the same span as the throttle
		// in toggleCollect.
		int distance = collectAnimImage.getHeight();
		ObjectAnimator upAnim =  ObjectAnimator
				.ofFloat(collectAnimImage, "translationY", -distance, 0)
				.setDuration(1000L);
		
		final ObjectAnimator stayAnim = ObjectAnimator
				.ofFloat(collectAnimImage, "translationY", 0, 0)
				.setDuration(1000L);

		final ObjectAnimator downAnim = ObjectAnimator
				.ofFloat(collectAnimImage, "translationY", 0, -distance)
				.setDuration(1000L);
		
		upAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				stayAnim.start();
			}
		});
		
		stayAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				downAnim.start();
			}
		});
		upAnim.start();
	}
	//页面第一次进入时，从header下面动画过来的效果
	private void playCollectEnterAnimation(){
		// Raises the hidden image by 88 dp over 500 ms, then shows it and fades it in; it stays at
		// that raised translation.
		int height = CommonUtils.dpToPx(this, 88.0F);
		ObjectAnimator upAnim =  ObjectAnimator
				.ofFloat(collectAnimImage, "translationY",0, -height)
				.setDuration(500L);
		upAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				//弹出动画
				collectAnimImage.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(collectAnimImage, "alpha",0F,1F).start();
			}
		});
		upAnim.start();
	}
	
	/**为pagerview创建 单个页面的view*/
	private View createPageView(int position){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the finished view reaches the pager through pageViews.
		View pageView = mInflater.inflate(R.layout.item_kdj_show, null);
		
		// Final so each page's listeners act on that page's own item.
		final YouHuiListModle model = youHuiList.get(position);
		
		ImageView imageView = (ImageView) pageView.findViewById(R.id.iv_kdj_show);
		ImageView collectView = (ImageView) pageView.findViewById(R.id.iv_kdj_collect);
		TextView titleView = (TextView) pageView.findViewById(R.id.tv_kdj_title);
		TextView priceView = (TextView) pageView.findViewById(R.id.tv_kdj_price);
		TextView useTimeView = (TextView) pageView.findViewById(R.id.tv_kdj_time);
		TextView endTimeView = (TextView) pageView.findViewById(R.id.tv_kdj_end_time);
		
		//初始化"收藏"图标
		if ("0".equals(model.getCollect_flag())) {
			collectView.setImageResource(R.drawable.ic_star_normal);
		} else {
			collectView.setImageResource(R.drawable.ic_star_checked);
		}
		
		//查看大图
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageDialog(model.getArticle_pic());
			}
		});
		
		//关闭按钮
		pageView.findViewById(R.id.iv_kdj_show_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		
		//收藏按钮
		collectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollect((ImageView) v, model);
			}
		});
		
		titleView.setText(model.getArticle_simpletitle());
		priceView.setText(model.getArticle_price());
		// The usage period is set only when present, while the end time is always written.
		if(!StringUtils.isEmpty(model.getArticle_format_date())){
			useTimeView.setText("使用时段: \n" + model.getArticle_format_date());
		}
		endTimeView.setText("有效期至: \n" + model.getArticle_endtime());
		
		return pageView;
	}
	
	/**实现"收藏"的功能*/
	private void toggleCollect(ImageView collectView,YouHuiListModle model){
		// Collecting stores the item under site, sets the flag to "1" and saves both images;
		// uncollecting removes it by article id and deletes them. The flag lives on the shared
		// model, so the returned list carries the new state.
		if ("0".equals(model.getCollect_flag())) {
			collectManager.addCollect(this, model, site);
			model.setCollect_flag("1");
			collectView.setImageResource(R.drawable.ic_star_checked);
			ImageLoaderUtil.saveImage(model.getArticle_thumbnail());
			ImageLoaderUtil.saveImage(model.getArticle_pic());
			
			//3秒内只播放一次动画
			if(System.currentTimeMillis() - lastAnimTime > 3000L){
				playCollectBounceAnimation();
				lastAnimTime = System.currentTimeMillis();
			}
		} else {
			model.setCollect_flag("0");
			collectManager.removeCollect(this, model.getArticle_id());
			collectView.setImageResource(R.drawable.ic_star_normal);
			ImageLoaderUtil.deleteImage(model.getArticle_thumbnail());
			ImageLoaderUtil.deleteImage(model.getArticle_pic());
		}
	}
	
	private void showImageDialog(String articlePic) {
		final Dialog dialog = DialogUtils.createImageShowDialog(this, articlePic,fromMyCollections);
		// The dialog window is sized to the full screen width and height before it is shown.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ScreenUtils.getScreenWidth(this);
		params.height = ScreenUtils.getScreenHeight(this);
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	
	/**
	 * The close button and the Back key both end here, returning the list with any changed collect
	 * flags as RESULT_OK.
	 */
	private void finishWithResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", youHuiList);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent); 
		finish();
	}
	
	/**
	 * Pixel offset from the strip's left edge that centres a thumbnail; -1 means not yet computed,
	 * which happens on the first page selection.
	 */
	private int thumbnailOffset = -1;
	LinearLayoutManager thumbnailLayoutManager;
	//滑动时使缩略图移动
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if(thumbnailOffset < 0){
				computeThumbnailOffset();
			}
			// position + 1 skips the front padding entry.
			thumbnailLayoutManager.scrollToPositionWithOffset(position + 1, thumbnailOffset);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	}
	//确定图片当前居中的偏移量
	private void computeThumbnailOffset(){
		int width = ScreenUtils.getScreenWidth(this);
		int halfThumbWidth = CommonUtils.dpToPx(this, 50.0F);
		// Treats each thumbnail as 100 dp wide: on a 1080 px screen at density 3, half width is
		// 150 px and the offset is 540 - 150 = 390, so the thumbnail spans 390 to 690 around the
		// centre 540.
		int offset = (width/2 - halfThumbWidth);
		thumbnailOffset = offset;
	}
	
	/**手机键盘事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the result is set before finishing; the superclass never sees
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the same page name that onResume started.
		if(extras != null)
			MobclickAgent.onPageEnd(extras.getString("currentpage",getClass().getSimpleName()));
		else
			MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
