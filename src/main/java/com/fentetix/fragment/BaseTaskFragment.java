package com.fentetix.fragment;

import android.app.Fragment;

import com.fentetix.activity.BaseActivity;
import com.fentetix.task.HttpTask;
import com.fentetix.task.bean.BaseBean;

/** A part of a screen that talks to the server: answers arrive in onTaskResult. */
public class BaseTaskFragment extends Fragment {

	/** Told when the fragment enters or leaves delete mode. */
	public interface OnDeleteModeChangeListener {
		void onDeleteModeChange(boolean isDeleteMode);
	}

	protected OnDeleteModeChangeListener mDeleteModeChangeListener;

	public void requestAsync(int code, String path,
			Class<? extends BaseBean> beanClass, String... keyValuePairs) {
		HttpTask.request(getActivity(), code, path, beanClass, keyValuePairs,
				new HttpTask.Callback() {
					@Override
					public void onTaskResult(int code, BaseBean bean) {
						if (getActivity() != null) {
							BaseTaskFragment.this.onTaskResult(code, bean);
						}
					}
				});
	}

	/** open: the request opens the list from its first page. */
	public void requestAsync(int code, String path,
			Class<? extends BaseBean> beanClass, boolean open, String[] keyValuePairs) {
		requestAsync(code, path, beanClass, keyValuePairs);
	}

	/** Tells the user of a failed request. */
	public void onTaskResult(int code, BaseBean bean) {
		HttpTask.tellFailure(getActivity(), bean);
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/** The fragment this one is held in, if any. */
	public Fragment getBaseFragment() {
		return getParentFragment();
	}

	/** Returns whether the key was used. */
	public boolean onKeyDown(int keyCode) {
		return false;
	}
}
