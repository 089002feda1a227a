/*
 * Adapts a list of ViewRuleSet objects to ListView rows. Each row is inflated from one layout, and
 * every rule in its set is applied to the child view with that rule's id. When the footer is
 * switched on, one extra row at the end shows a loading or a failure text. The adapter holds the
 * caller's list itself rather than a copy, so the caller changes that list and then calls
 * notifyDataSetChanged. visibleRefreshItem and invisibleRefreshItem do not notify on their own.
 */
package com.fentetix.widget.listview;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per ViewRuleSet from one layout, plus an optional paging footer.
 */
public class BaseSimpleAdapter extends BaseAdapter {
	public enum LoadItemStyle {
		Loading, Failed
	}

	private final Context mContext;
	private final int mLayoutId;
	private final ArrayList<ViewRuleSet> mRuleSets;
	private boolean mRefreshVisible;
	private LoadItemStyle mLoadStyle = LoadItemStyle.Loading;

	public BaseSimpleAdapter(Context context, int layoutId, ArrayList<ViewRuleSet> ruleSets) {
		mContext = context;
		mLayoutId = layoutId;
		mRuleSets = ruleSets;
	}

	public void visibleRefreshItem() {
		mRefreshVisible = true;
	}

	public void invisibleRefreshItem() {
		mRefreshVisible = false;
	}

	public void setLoadItemStyle(LoadItemStyle style, boolean notify) {
		mLoadStyle = style;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The footer adds one to the count. With 10 sets and the footer on, getCount is 11 and
		// position 10 is the footer.
		return mRuleSets.size() + (mRefreshVisible ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the footer position, so callers can walk positions until null to find
		// where the data rows end.
		return position < mRuleSets.size() ? mRuleSets.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled footer TextViews and inflated rows apart, so the casts of
		// convertView in getView hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < mRuleSets.size() ? 0 : 1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mContext);
				int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad, pad, pad);
				tv.setGravity(Gravity.CENTER);
			}
			tv.setText(mLoadStyle == LoadItemStyle.Loading ? "正在加载..." : "加载失败");
			return tv;
		}
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			// The tag caches this row's child views by id, so findViewById runs once per id for
			// the life of a recycled row.
			row.setTag(new SparseArray<View>());
		}
		SparseArray<View> views = (SparseArray<View>) row.getTag();
		SparseArray<ViewRule> rules = mRuleSets.get(position).getRules();
		for (int i = 0; i < rules.size(); i++) {
			int id = rules.keyAt(i);
			// An id missing from the layout is cached as null, and its rule is skipped on every
			// later bind.
			if (views.indexOfKey(id) < 0) {
				views.put(id, row.findViewById(id));
			}
			View v = views.get(id);
			if (v != null) {
				rules.valueAt(i).apply(v);
			}
		}
		return row;
	}
}
