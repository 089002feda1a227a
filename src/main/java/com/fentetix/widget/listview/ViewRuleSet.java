/*
 * Maps view ids to ViewRule objects for one row and carries a tag chosen by the caller. Two sets
 * are equal when their keys are equal, and two null keys also count as equal. So lookups such as
 * indexOf or remove match by key alone, whatever the rules.
 */
package com.fentetix.widget.listview;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * The rules of one list row by view id; equal by key.
 */
public class ViewRuleSet {
	private final String mKey;
	private final SparseArray<ViewRule> mRules = new SparseArray<ViewRule>();
	private Object mTag;

	private ViewRuleSet(String key) {
		mKey = key;
	}

	public static ViewRuleSet buildViewRuleSet(String key) {
		return new ViewRuleSet(key);
	}

	public void addRule(int viewId, ViewRule rule) {
		mRules.put(viewId, rule);
	}

	public ViewRule get(int viewId) {
		return mRules.get(viewId);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	SparseArray<ViewRule> getRules() {
		return mRules;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ViewRuleSet && TextUtils.equals(mKey, ((ViewRuleSet) o).mKey);
	}

	@Override
	public int hashCode() {
		return mKey == null ? 0 : mKey.hashCode();
	}
}
