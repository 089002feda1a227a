package com.fentetix.activity;

import android.os.Bundle;

import com.fentetix.ext.R;
import com.fentetix.task.bean.MailListBean.MailItem;

/** The page of a question row: who asked and how many questions wait. */
public class AnswerMailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MailItem item = (MailItem) getIntent().getSerializableExtra("question");
		showHanded(R.string.title_answer_mail, item.getNickname() + "\n"
				+ item.getNotAnswerCount() + getString(R.string.txt_question_ask));
	}
}
