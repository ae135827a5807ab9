/*
 * Binds feed posts to rows that show an avatar, an optional sign badge, a title, text, a date, up
 * to three thumbnails, a reward marker and view, reply and like counters. Instances come from
 * create. The caller sets an image side length and optional click listeners beforehand.
 * createItemViewHolder inflates the row, and the holder constructor looks up views once through
 * bindViews. On each bind, bindItem fills text, attaches click handlers for the current item, then
 * delegates thumbnails to bindImages and counters to bindCounters.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class DynamicListAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

	private Context context;

	private OnAvatarClickListener onAvatarClickListener;

	private OnImageClickListener onImageClickListener;//图片点击

	private OnSignClickListener onSignClickListener;

	/**
	 * Side length used for the thumbnail strip's height and for each thumbnail's width and height.
	 * It stays 0 until setImageSize is called.
	 */
	private int imageSize;

	private RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);

	public RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public void setOnAvatarClickListener(
			OnAvatarClickListener onAvatarClickListener) {
		this.onAvatarClickListener = onAvatarClickListener;
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	public void setOnSignClickListener(OnSignClickListener onSignClickListener) {
		this.onSignClickListener = onSignClickListener;
	}

	public void setImageSize(int size) {
		this.imageSize = size;
	}

	private DynamicListAdapter(Context context) {
		this.context = context;
	}

	public static DynamicListAdapter create(Context context) {
		return new DynamicListAdapter(context);
	}

	private void bindViews(DynamicViewHolder holder, View parent) {
		holder.avatar = (ImageNetView) parent.findViewById(R.id.iv_userHeader);
		holder.signImage = (ImageNetView) parent.findViewById(R.id.iv_user_sign);
		holder.username = (TextView) parent.findViewById(R.id.tv_username);
		holder.title = (TextView) parent.findViewById(R.id.tv_title);
		holder.content = (TextView) parent.findViewById(R.id.tv_content);
		holder.thumb1 = (ImageNetView) parent.findViewById(R.id.iv_thumb1);
		holder.thumb2 = (ImageNetView) parent.findViewById(R.id.iv_thumb2);
		holder.thumb3 = (ImageNetView) parent.findViewById(R.id.iv_thumb3);
		holder.imageLayout = (RelativeLayout) parent.findViewById(R.id.ll_images);
		holder.time = (TextView) parent.findViewById(R.id.tv_time);
		holder.looked = (TextView) parent.findViewById(R.id.tv_looked);
		holder.reply = (TextView) parent.findViewById(R.id.tv_reply);
		holder.zan = (TextView) parent.findViewById(R.id.tv_zan);
		holder.itemImage = (ImageNetView) parent.findViewById(R.id.iv_item_image);
	}

	private void bindItem(DynamicViewHolder holder, final YouHuiListModle item) {
		holder.avatar.loadImage(item.getArticle_mall_icon2(), imageOptions);
		// New listeners are attached on every bind and capture the current item, so a recycled
		// holder reports the post it now shows. The null check runs at click time, so a listener
		// set after binding still takes effect.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAvatarClickListener != null) {
					onAvatarClickListener.onClick(v, item);
				}
			}
		});
		holder.signImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSignClickListener != null) {
					onSignClickListener.onClick(v, item);
				}
			}
		});
		// One listener is shared by the three thumbnails. The callback gets the tapped view to
		// tell them apart, but no thumbnail index.
		View.OnClickListener imageClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onImageClickListener != null) {
					onImageClickListener.onClick(v, item);
				}
			}
		};
		holder.thumb1.setOnClickListener(imageClick);
		holder.thumb2.setOnClickListener(imageClick);
		holder.thumb3.setOnClickListener(imageClick);
		// Visibility is set in both branches so a recycled holder does not keep the previous
		// post's badge.
		if (!StringUtils.isEmpty(item.getArticle_user_sign())) {
			holder.signImage.setVisibility(View.VISIBLE);
			holder.signImage.setImageNetUrl(item.getArticle_user_sign());
		} else {
			holder.signImage.setVisibility(View.GONE);
		}
		holder.username.setText(item.getArticle_mall());
		holder.title.setText(item.getArticle_title());
		holder.content.setText(item.getArticle_simpletitle());
		holder.time.setText(item.getArticle_format_date());
		// The reward marker shows only when the value is exactly "1". For example, "0", "" or null
		// all hide it.
		if (StringUtils.isEmpty(item.getArticle_dashang())|| !"1".equals(item.getArticle_dashang()))	{
			holder.itemImage.setVisibility(View.GONE);
		}	else	{
			holder.itemImage.setVisibility(View.VISIBLE);
		}
		bindImages(holder, item);
		bindCounters(holder, item);
	}

	public interface OnImageClickListener {
		void onClick(View v,YouHuiListModle item);
	}

	public interface OnAvatarClickListener {
		void onClick(View v, YouHuiListModle item);
	}

	public interface OnSignClickListener {
		void onClick(View v, YouHuiListModle item);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int dataType) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View modelView;
		modelView = mInflater.inflate(R.layout.item_dynamic, parent, false);
		return new DynamicViewHolder(modelView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,final int position, final YouHuiListModle data) {
		// Holders of any other class are left untouched.
		if (holder instanceof DynamicViewHolder) {
			bindItem((DynamicViewHolder) holder, data);
		}
	}

	class DynamicViewHolder extends RecyclerView.ViewHolder {

		ImageNetView avatar;
		ImageNetView signImage;
		TextView username;
		TextView title;
		TextView content;
		ImageNetView thumb1;
		ImageNetView thumb2;
		ImageNetView thumb3;
		RelativeLayout imageLayout;
		TextView  extraText;
		TextView time;
		TextView looked;
		TextView reply;
		TextView zan;
		ImageNetView itemImage;



		public DynamicViewHolder(View itemView) {
			super(itemView);
			bindViews(this, itemView);
		}

	}

	/**
	 * Fills at most three thumbnail slots from the item's image list. Any exception, for example a
	 * null array failing at thumbs.length, lands in the catch and hides the whole strip.
	 */
	private void bindImages(DynamicViewHolder holder, final YouHuiListModle model) {
		try{
			String[] thumbs = model.getImageList();
			int size = thumbs.length;
			// An empty list hides the strip and skips the loop, so the thumbnails keep whatever
			// they last showed while hidden.
			if (size <= 0) {
				holder.imageLayout.setVisibility(View.GONE);
			} else {
				holder.imageLayout.setVisibility(View.VISIBLE);
				ImageNetView[] imws = new ImageNetView[] { holder.thumb1,holder.thumb2,holder.thumb3 };
				// The strip's height is forced to imageSize before the thumbnails are filled.
				ViewGroup.LayoutParams parentParams = holder.imageLayout.getLayoutParams();
				parentParams.height = imageSize;
				holder.imageLayout.setLayoutParams(parentParams);

				// The bound is fixed at three. For size 2, slots 0 and 1 are loaded and slot 2 is
				// cleared. For size 5, only the first three images appear.
				for (int i = 0; i < 3; i++) {
					if (i >= size) {
						// Clearing unused slots stops a recycled holder from showing images from a
						// post it held before.
						imws[i].setImageBitmap(null);
						continue;
					}

					// An empty URL clears its slot but leaves that slot's earlier size in place.
					if (StringUtils.isEmpty(thumbs[i])) {
						imws[i].setImageBitmap(null);
					} else {
						ViewGroup.LayoutParams params = imws[i].getLayoutParams();
						params.height = imageSize;
						params.width = imageSize;
						imws[i].setLayoutParams(params);
						// imageSize is passed as both target dimensions, matching the square
						// layout params set just above.
						ImageLoaderManager.getInstance().loadImage(context, thumbs[i], imageSize, imageSize, imws[i]);
					}
				}
			}
		}catch (Exception e){
			holder.imageLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Each counter is hidden when its string is empty or exactly "0", and otherwise shows that
	 * string. For example, looked "12" shows "12", while reply "0" hides the reply view.
	 */
	private void bindCounters(DynamicViewHolder holder, YouHuiListModle model) {
		String looked = model.getArticle_read_count_str();
		if (StringUtils.isEmpty(looked) || "0".equals(looked)) {
			holder.looked.setVisibility(View.GONE);
		} else {
			holder.looked.setText(looked);
			holder.looked.setVisibility(View.VISIBLE);
		}

		String reply = model.getArticle_comment();
		if (StringUtils.isEmpty(reply) || "0".equals(reply)) {
			holder.reply.setVisibility(View.GONE);
		} else {
			holder.reply.setText(reply);
			holder.reply.setVisibility(View.VISIBLE);
		}

		String zan = model.getArticle_worthy();
		if (StringUtils.isEmpty(zan) || "0".equals(zan)) {
			holder.zan.setVisibility(View.GONE);
		} else {
			holder.zan.setText(zan);
			holder.zan.setVisibility(View.VISIBLE);
		}
	}

}
