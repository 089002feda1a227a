package com.fentetix.activity;

import android.os.Bundle;

import com.fentetix.ext.R;

/** A page that opens titled and shows what it was handed. */
public class MailContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showHanded(R.string.title_mail_content, null);
	}
}
