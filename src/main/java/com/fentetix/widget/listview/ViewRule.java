/*
 * Holds what one view of a row should show and writes it onto that view in apply. Visibility is
 * always written. Each listener is written when one is set here or when the view already has one,
 * or is long-clickable in the long-click case, so a recycled view does not keep a listener left by
 * another row. Text, color, right drawable, background and image are written only when set here,
 * so an unset field leaves whatever the previous row put on that view.
 */
package com.fentetix.widget.listview;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * What one view of a list row shows; visibility and listeners always apply, the rest if set.
 */
public class ViewRule {
	private CharSequence mText;
	private Integer mTextColor;
	private int mVisible = View.VISIBLE;
	/**
	 * Holds either an Integer resource id or an ImageLoadOption; apply tells them apart with
	 * instanceof.
	 */
	private Object mAvatar;
	private Integer mRightDrawable;
	private Integer mBackground;
	private OnClickListener mOnClick;
	private OnLongClickListener mOnLongClick;

	public static ViewRule instance() {
		return new ViewRule();
	}

	public void setText(CharSequence text) {
		mText = text;
	}

	/**
	 * Stores the text exactly as setText does.
	 */
	public void setTextSmallFace(String text) {
		setText(text);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setVisible(int visibility) {
		mVisible = visibility;
	}

	public void setAvatar(int resId) {
		mAvatar = resId;
	}

	public void setAvatar(ImageLoadOption option) {
		mAvatar = option;
	}

	public void setRightCompoundDrawableResId(int resId) {
		mRightDrawable = resId;
	}

	public void setBackground(int resId) {
		mBackground = resId;
	}

	public void setOnClickListener(OnClickListener l) {
		mOnClick = l;
	}

	public void setOnLongClickListener(OnLongClickListener l) {
		mOnLongClick = l;
	}

	public void apply(View v) {
		v.setVisibility(mVisible);
		// Passing a null listener here removes the one left from an earlier bind.
		if (mOnClick != null || v.hasOnClickListeners()) {
			v.setOnClickListener(mOnClick);
		}
		if (mOnLongClick != null || v.isLongClickable()) {
			v.setOnLongClickListener(mOnLongClick);
		}
		if (mBackground != null) {
			v.setBackgroundResource(mBackground);
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			if (mText != null) {
				tv.setText(mText);
			}
			if (mTextColor != null) {
				tv.setTextColor(mTextColor);
			}
			if (mRightDrawable != null) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, mRightDrawable, 0);
			}
		}
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (mAvatar instanceof ImageLoadOption) {
				ImageLoadOption o = (ImageLoadOption) mAvatar;
				o.mLoader.displayImage(o.mUrl, iv, o.mOptions);
			} else if (mAvatar != null) {
				// Any non-null value that is not an ImageLoadOption was stored by setAvatar(int),
				// so the cast to Integer holds.
				iv.setImageResource((Integer) mAvatar);
			}
		}
	}

	/** An image for Universal Image Loader. */
	public static class ImageLoadOption {
		private final ImageLoader mLoader;
		private final String mUrl;
		private final DisplayImageOptions mOptions;

		public ImageLoadOption(ImageLoader loader, String url, DisplayImageOptions options) {
			mLoader = loader;
			mUrl = url;
			mOptions = options;
		}
	}
}
