/*
 * Supplies a ListView as the refreshable child. A pull may start only when the list sits at its
 * very top. Each time the end of the list comes into view, the last-item listener is called once.
 */
package com.fentetix.widget.listview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; reports once each time the list end comes into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private boolean mEndNotified;
	private int mLastTotal;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				boolean atEnd = total > 0 && first + visible >= total;
				// The flag clears when the end leaves view or the item count changes, so the end
				// is reported again after a page is appended. For example, total 11 at the end
				// reports once, then total 15 at the end reports once more.
				if (!atEnd || total != mLastTotal) {
					mEndNotified = false;
				}
				mLastTotal = total;
				if (atEnd && !mEndNotified) {
					mEndNotified = true;
					notifyLastItemVisible();
				}
			}
		});
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		View first = lv.getChildAt(0);
		// An empty list is always ready. Otherwise position 0 must be first visible, with its top
		// not above the list's top padding.
		return lv.getCount() == 0 || lv.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= lv.getPaddingTop());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setFooterDividersEnabled(boolean enabled) {
		getRefreshableView().setFooterDividersEnabled(enabled);
	}
}
