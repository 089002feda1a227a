package com.fentetix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentetix.ext.R;
import com.fentetix.fragment.MailFragment;
import com.fentetix.task.bean.BaseBean;
import com.fentetix.task.bean.EmailUnReadCount;

/** The app's start: the mail screen, with the unread counts. */
public class MainActivity extends BaseTaskActivity {

	public static int unreadCountMail;
	public static int unreadCountAdmin;

	/** Screens that change what is unread ask for the counts again. */
	private final BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestAsync(40, "email/unread-count.do", EmailUnReadCount.class);
		}
	};
	private boolean mReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isAccountLogin()) {
			return;
		}
		setContentView(R.layout.main_activity);
		visibleTitleBar();
		setTitleText(getString(R.string.title_mail));
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.layoutMainContent, new MailFragment()).commit();
		}
		registerReceiver(mUnreadReceiver, new IntentFilter(
				"action_request_unread_count"), RECEIVER_NOT_EXPORTED);
		mReceiverRegistered = true;
		refreshUnReadCount();
	}

	@Override
	protected void onDestroy() {
		if (mReceiverRegistered) {
			unregisterReceiver(mUnreadReceiver);
		}
		super.onDestroy();
	}

	public void refreshUnReadCount() {
		((TextView) findViewById(R.id.txtMainUnread)).setText(getString(
				R.string.txt_unread_count, unreadCountMail, unreadCountAdmin));
	}

	@Override
	public void onTaskResult(int code, BaseBean bean) {
		super.onTaskResult(code, bean);
		if (code == 40 && bean.isStatusSuccess()) {
			EmailUnReadCount result = (EmailUnReadCount) bean;
			unreadCountAdmin = result.getData().getAdminCount();
			unreadCountMail = result.getData().getReceiveCount();
			refreshUnReadCount();
			MailFragment mail = getMailFragment();
			if (mail != null) {
				mail.refreshUnReadCount();
			}
		}
	}

	/** The back key goes to the mail screen first, which may use it. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MailFragment mail = getMailFragment();
		if (mail != null && mail.onKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private MailFragment getMailFragment() {
		return (MailFragment) getFragmentManager().findFragmentById(R.id.layoutMainContent);
	}
}
