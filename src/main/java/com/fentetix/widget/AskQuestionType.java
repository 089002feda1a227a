package com.fentetix.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentetix.task.bean.AskQuestionTypeBean;

import java.util.List;

/** Question types as tappable labels; a tap sends what 998 with the type in arg1 to the handler. */
public class AskQuestionType extends ProfileLabel {

	private int mTextPadding = -1;
	private Handler mHandler;

	public AskQuestionType(Context context) {
		super(context);
	}

	public AskQuestionType(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(List<AskQuestionTypeBean.QuestionType> list) {
		removeAllViews();
		for (final AskQuestionTypeBean.QuestionType type : list) {
			TextView tv = addLabel(type.getName());
			tv.setTextColor(0xff2f6fb5);
			if (mTextPadding >= 0) {
				tv.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
			}
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.obtainMessage(998, type.getType(), 0).sendToTarget();
					}
				}
			});
		}
	}

	/** Padding inside each label, now and for later ones. */
	public void setTextPadding(int padding) {
		mTextPadding = padding;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setPadding(padding, padding, padding, padding);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
