package com.fentetix.fragment;

import android.content.Intent;
import android.net.Uri;

import com.fentetix.activity.BaseActivity;
import com.fentetix.activity.BaseActivity.ActivityAnim;
import com.fentetix.ext.R;
import com.fentetix.task.HttpTask;

/** System messages; here only the tips pages it opens. */
public class MailSystemFragment extends BaseTaskFragment {

	public static void gotoJymjMale(BaseActivity activity) {
		gotoJymj(activity, R.string.url_jymj_male);
	}

	public static void gotoJymjFemale(BaseActivity activity) {
		gotoJymj(activity, R.string.url_jymj_female);
	}

	private static void gotoJymj(BaseActivity activity, int pathRes) {
		Uri page = Uri.parse(HttpTask.url(activity, activity.getString(pathRes)));
		activity.gotoActivity(new Intent(Intent.ACTION_VIEW, page), ActivityAnim.ENTER_LEFT);
	}
}
