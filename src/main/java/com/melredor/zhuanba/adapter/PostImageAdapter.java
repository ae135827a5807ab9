/*
 * Shows the images picked for a post as square thumbnails, each sized to a fifth of the screen
 * width when the context is a BaseActivity. Instances come from create. A remove button appears
 * only for items that have a file path. Tapping it reports the view, the bind-time position and
 * the item to the listener set through setOnImageRemoveListener.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.DynamicAddImagesModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.StringUtils;

public class PostImageAdapter extends BaseRecyclerAdapter<DynamicAddImagesModle> {

	private Context context;

	private OnImageRemoveListener onRemoveListener;

	public void setOnImageRemoveListener(OnImageRemoveListener l) {
		this.onRemoveListener = l;
	}

	private PostImageAdapter(Context context) {
		this.context = context;
	}

	public static PostImageAdapter create(Context context) {
		return new PostImageAdapter(context);
	}

	private void bindViews(PostImageViewHolder holder, View parent) {
		holder.image = (ImageView) parent.findViewById(R.id.iv_post_img);
		holder.cancelButton = (ImageView) parent.findViewById(R.id.iv_cancel);
	}

	private void bindItem(PostImageViewHolder holder, final int position,
			final DynamicAddImagesModle item) {
		// An item with a null bitmap leaves the holder as it was, including any image and click
		// handler from an earlier bind.
		if (item.getBitmap() != null) {
			// Resizing happens only when the context is a BaseActivity, since the screen width is
			// read through it. Any other context keeps the layout's own size.
			if (context instanceof BaseActivity) {
				BaseActivity activity = (BaseActivity) context;
				int width = CommonUtils.getScreenWidth(activity);
				// For example, a screen width of 1080 gives 216, so each thumbnail is 216 by 216.
				width = width / 5;
				ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				params.width = width;
				params.height = width;
				holder.image.setLayoutParams(params);

			}
			// Both branches show the bitmap. Only items with a path get a visible remove button,
			// so an entry without a path cannot be removed from here.
			if (StringUtils.isEmpty(item.getPath())) {
				holder.image.setImageBitmap(item.getBitmap());
				holder.cancelButton.setVisibility(View.GONE);
			} else {
				holder.image.setImageBitmap(item.getBitmap());
				holder.cancelButton.setVisibility(View.VISIBLE);
			}
			// The click reports the position captured at bind time. setOnImageRemoveListener must
			// have been called before the button is tapped, since the listener is invoked
			// directly.
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRemoveListener.onRemove(v, position, item);
				}
			});
		}
	}

	public interface OnImageRemoveListener {
		void onRemove(View view, int position, DynamicAddImagesModle item);
	}

	class PostImageViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		ImageView cancelButton;

		public PostImageViewHolder(View itemView) {
			super(itemView);
			bindViews(this, itemView);
		}

	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int dataType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_post_image, null);
		return new PostImageViewHolder(view);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
								  int position, DynamicAddImagesModle data) {
		// Holders of any other class are left untouched.
		if (holder instanceof PostImageViewHolder) {
			bindItem((PostImageViewHolder) holder, position, data);
		}
	}
}
