package com.fentetix.activity;

import com.fentetix.task.HttpTask;
import com.fentetix.task.bean.BaseBean;

/** A screen that talks to the server: answers arrive in onTaskResult on the main thread. */
public class BaseTaskActivity extends BaseActivity {

	public void requestAsync(int code, String path,
			Class<? extends BaseBean> beanClass, String... keyValuePairs) {
		HttpTask.request(this, code, path, beanClass, keyValuePairs,
				new HttpTask.Callback() {
					@Override
					public void onTaskResult(int code, BaseBean bean) {
						if (!isDestroyed()) {
							BaseTaskActivity.this.onTaskResult(code, bean);
						}
					}
				});
	}

	/** Tells the user of a failed request. */
	public void onTaskResult(int code, BaseBean bean) {
		HttpTask.tellFailure(this, bean);
	}
}
