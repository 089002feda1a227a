package com.fentetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Texts shown as labels left to right, wrapping onto a new line when a line is full. The labels
 * are not clickable, so a tap reaches this view's own click listener.
 */
public class ProfileLabel extends ViewGroup {

	/** Gaps between labels, in pixels. */
	protected int mWidthPadding, mHeightPadding;

	public ProfileLabel(Context context) {
		super(context);
	}

	public ProfileLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ArrayList<String> labels) {
		removeAllViews();
		for (String label : labels) {
			addLabel(label);
		}
	}

	public void setPadding(int widthPadding, int heightPadding) {
		mWidthPadding = widthPadding;
		mHeightPadding = heightPadding;
		requestLayout();
	}

	protected TextView addLabel(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(13);
		tv.setTextColor(0xff555555);
		tv.setBackgroundColor(0xffe8edf3);
		tv.setPadding(16, 8, 16, 8);
		addView(tv);
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** Walks the labels line by line, laying them out if asked; returns the height used. */
	private int place(int width, boolean layout) {
		int left = getPaddingLeft(), right = width - getPaddingRight();
		int x = left, y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > left && x + w > right) {
				x = left;
				y += lineHeight + mHeightPadding;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + mWidthPadding;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight + getPaddingBottom();
	}
}
