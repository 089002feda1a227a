package com.fentetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetix.ext.R;
import com.fentetix.manager.ImageOptionsManager;
import com.fentetix.manager.ImageOptionsManager.ImageOptionsStyle;
import com.fentetix.system.FenteTix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The frame of every screen: a title bar, a second title bar and a delete button for delete
 * mode, and the content frame that setContentView fills.
 */
public class BaseActivity extends Activity {

	public enum ActivityAnim {
		ENTER_LEFT
	}

	private ProgressDialog mProgressDialog;

	/** Starts a screen; ENTER_LEFT slides it in from the right. */
	public void gotoActivity(Intent intent, ActivityAnim anim) {
		startActivity(intent);
		if (anim == ActivityAnim.ENTER_LEFT) {
			overridePendingTransition(R.anim.move_in_next, R.anim.move_out_current);
		}
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.txt_loading));
		}
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/** False when nobody is signed in; the screen then closes. */
	public boolean isAccountLogin() {
		if (FenteTix.loginAccount == null) {
			finish();
			return false;
		}
		return true;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.base_activity);
		getLayoutInflater().inflate(layoutResID,
				(ViewGroup) findViewById(R.id.layoutBaseContent), true);
	}

	public void setContentViewVisible(boolean visible) {
		findViewById(R.id.layoutBaseContent).setVisibility(
				visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void visibleTitleBar() {
		findViewById(R.id.layoutTitleBar).setVisibility(View.VISIBLE);
	}

	/** Shows or hides the back button, which closes the screen. */
	public void setLeftBackButton(boolean visible) {
		View back = findViewById(R.id.txtTitleBack);
		back.setVisibility(visible ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.txtTitle)).setText(title);
	}

	public void setRightImageView(int resId, OnClickListener listener) {
		ImageView image = (ImageView) findViewById(R.id.imgTitleRight);
		image.setImageResource(resId);
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(listener);
	}

	public void visibleSecondTitleBar() {
		findViewById(R.id.txtSecondTitle).setVisibility(View.VISIBLE);
	}

	public void invisibleSecondTitleBar() {
		findViewById(R.id.txtSecondTitle).setVisibility(View.GONE);
	}

	public void setSecondTitleText(String text) {
		((TextView) findViewById(R.id.txtSecondTitle)).setText(text);
	}

	public void setSecondTitleBarOnClick(OnClickListener listener) {
		findViewById(R.id.txtSecondTitle).setOnClickListener(listener);
	}

	public void visibleBottomButton() {
		findViewById(R.id.btnBaseDelete).setVisibility(View.VISIBLE);
	}

	public void invisibleBottomButton() {
		findViewById(R.id.btnBaseDelete).setVisibility(View.GONE);
	}

	public void setDeleteButtonOnClick(OnClickListener listener) {
		findViewById(R.id.btnBaseDelete).setOnClickListener(listener);
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public DisplayImageOptions getImageOptions(ImageOptionsStyle style) {
		return ImageOptionsManager.getImageOptions(style);
	}

	/**
	 * The screen of a simple page: titled, showing what it was handed in its extras.
	 */
	protected void showHanded(int titleRes, String handed) {
		setContentView(R.layout.handed_activity);
		visibleTitleBar();
		setLeftBackButton(true);
		setTitleText(getString(titleRes));
		if (handed == null) {
			StringBuilder sb = new StringBuilder();
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					sb.append(key).append(": ").append(extras.get(key)).append('\n');
				}
			}
			handed = sb.toString();
		}
		((TextView) findViewById(R.id.txtHanded)).setText(handed);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
}
