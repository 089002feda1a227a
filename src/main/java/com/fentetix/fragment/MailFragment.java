package com.fentetix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentetix.activity.MainActivity;
import com.fentetix.ext.R;

/** The mail screen: the unread count above the inbox. */
public class MailFragment extends BaseTaskFragment implements
		BaseTaskFragment.OnDeleteModeChangeListener {

	private TextView txtUnread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mail_fragment, container, false);
		txtUnread = (TextView) v.findViewById(R.id.txtMailUnread);
		if (getInbox() == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.layoutMailContent, new MailInboxFragment()).commit();
		}
		refreshUnReadCount();
		return v;
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		if (childFragment instanceof MailInboxFragment) {
			((MailInboxFragment) childFragment).mDeleteModeChangeListener = this;
		}
	}

	/** The unread line makes room for the delete-mode bar. */
	@Override
	public void onDeleteModeChange(boolean isDeleteMode) {
		txtUnread.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
	}

	public void refreshUnReadCount() {
		if (txtUnread != null) {
			txtUnread.setText(getString(R.string.txt_inbox_unread,
					MainActivity.unreadCountMail));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		MailInboxFragment inbox = getInbox();
		return inbox != null && inbox.onKeyDown(keyCode);
	}

	private MailInboxFragment getInbox() {
		return (MailInboxFragment) getChildFragmentManager().findFragmentById(
				R.id.layoutMailContent);
	}
}
