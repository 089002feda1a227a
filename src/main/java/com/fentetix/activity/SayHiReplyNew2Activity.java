/*
 * Shows incoming greetings one profile at a time and lets the user reject, accept, ask a preset
 * question or send a mail to the profile at the head of sayHiList. Each action posts a request
 * whose reply onTaskResult handles under the same code; on success, gotoNextMan drops the head and
 * refresh fills the next card. When the list runs out, refresh either fetches another page or,
 * once the end page is reached, opens the reply-rate screen and finishes. Two card layouts, Up and
 * Down, take turns: nextItem fills the card isUp points to and flips the flag, and animation
 * slides the old card out and the new one in.
 */
package com.fentetix.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.fentetix.ext.R;
import com.fentetix.fragment.MailInboxFragment;
import com.fentetix.manager.ImageOptionsManager;
import com.fentetix.system.FenteTix;
import com.fentetix.task.bean.AskQuestionTypeBean;
import com.fentetix.task.bean.BaseBean;
import com.fentetix.task.bean.EmailReceiveSayhiDetailBean;
import com.fentetix.utility.StringTool;
import com.fentetix.utility.UrlTool;
import com.fentetix.widget.AskQuestionType;
import com.fentetix.widget.ProfileLabel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 新招呼
 */
public class SayHiReplyNew2Activity extends BaseTaskActivity implements
		OnClickListener {

	/**
	 * Holds the activity through a weak reference so that a queued message does not keep a
	 * destroyed activity alive; if the activity is gone, the message is dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<SayHiReplyNew2Activity> mActivity;

		MyHandler(SayHiReplyNew2Activity activity) {
			mActivity = new WeakReference<SayHiReplyNew2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message code 998 is acted on, and its arg1 is passed on as the question type;
			// findViews gives this handler to layoutQuestionType.
			if (msg.what == 998) {
				SayHiReplyNew2Activity activity = mActivity.get();
				if (activity != null) {
					activity.askQuestion(msg.arg1);
				}
			}
		}
	}

	/**
	 * The two cards alternate: one shows the current profile while the other is filled with the
	 * next one.
	 */
	private RelativeLayout itemLayoutUp;
	private RelativeLayout itemLayoutDown;
	/**
	 * Tells nextItem which card to fill next; each fill flips it, and animation reads the flipped
	 * value.
	 */
	private boolean isUp = true;

	private RelativeLayout rootView;

	private ImageView imgAvatarUp, imgAvatarDown;
	private ProgressBar spinnerUp, spinnerDown;
	private TextView txtNicknameUp, txtNicknameDown;
	private TextView txtWorkcityUp, txtWorkcityDown;
	private TextView txtAgeUp, txtAgeDown;
	private TextView txtConstellationUp, txtConstellationDown;
	private ProfileLabel labelLayoutUp, labelLayoutDown;

	private Animation animCurrent;
	private Animation animNext;

	private TextView layoutReject;
	private TextView layoutAccept;
	private TextView layoutAskQuestion;
	private TextView layoutSendMessage;

	private PopupWindow popupWindowAskQuestion;
	private ImageView imgCloseAskQuestion;
	private TextView txtChangeAnotherGroup;
	private AskQuestionType layoutQuestionType;
	private RelativeLayout btnLayout;
	private View viewBg;

	private PopupWindow popupWindowSendMail;
	private ImageView imgCloseSendMail;
	private EditText edtSendMailContent;
	private Button btnSendMail;

	/**
	 * Position of the shown greeting in the title. It is raised once per page load in onTaskResult
	 * and once per advance in gotoNextMan, but only when the list is not empty.
	 */
	private int currentPosition = 0;

	/**
	 * Total shown in the title, read from the intent extra "extra_data", which defaults to 0.
	 */
	private int countPersion;

	private InputMethodManager inputMethodManager;

	/**
	 * Index 0 is always the profile on screen; every action targets get(0), and gotoNextMan
	 * removes it.
	 */
	private ArrayList<EmailReceiveSayhiDetailBean.SayHiDetailItem> sayHiList = new ArrayList<EmailReceiveSayhiDetailBean.SayHiDetailItem>();

	/**
	 * Cached question list, which stays null until the first non-empty reply to request 203; while
	 * it is null, the ask button fetches the list instead of opening the popup.
	 */
	private AskQuestionTypeBean mAskQuestionType;
	private int groupIndex;

	/**
	 * Set by an end-page status or by an empty page; it makes refresh finish instead of fetching
	 * again once the list is empty.
	 */
	private boolean isEndpage = false;

	/**
	 * Makes the first loaded page show its card without the slide animation, because no earlier
	 * card is on screen.
	 */
	private boolean isFirstTime = true;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the method returns before setContentView, so no views or listeners are
		// set up.
		if (!isAccountLogin()) {
			return;
		}
		setContentView(R.layout.sayhi_reply_activity_new_2);
		setContentViewVisible(false);
		visibleTitleBar();
		setLeftBackButton(true);
		// The count argument is empty until the first page arrives and refreshTitle fills it in.
		setTitleText(getString(R.string.txt_sayhi_reply_title_unit_new, ""));
		setRightImageView(R.drawable.bg_sayhi_percent_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SayHiReplyNew2Activity.this,
								MyReplyRateActivity.class);
						gotoActivity(intent, BaseActivity.ActivityAnim.ENTER_LEFT);
						MobclickAgent.onEvent(SayHiReplyNew2Activity.this,
								"v2MyReplyRateFromBtn");
					}
				});
		// initData must run before findViews, because findViews hands mHandler to
		// layoutQuestionType; if the order were reversed, setHandler would receive null.
		// setListeners needs the views that findViews finds, and findData comes last.
		initData();
		findViews();
		setListeners();
		findData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initData() {
		countPersion = getIntent().getIntExtra("extra_data", 0);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		groupIndex = 0;

		mHandler = new MyHandler(this);
	}

	private void findData() {
		// The progress dialog is dismissed and the content view shown in the case 78 branch of
		// onTaskResult.
		showProgressDialog();
		requestAsync(78, "email/receive-sayhi-detail-new.do",
				EmailReceiveSayhiDetailBean.class, "sayHiRule",
				"3");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void findViews() {
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		itemLayoutDown = (RelativeLayout) findViewById(R.id.itemLayoutDown);
		itemLayoutUp = (RelativeLayout) findViewById(R.id.itemLayoutUp);
		labelLayoutDown = (ProfileLabel) findViewById(R.id.labelLayoutDown);
		labelLayoutUp = (ProfileLabel) findViewById(R.id.labelLayoutUp);

		imgAvatarDown = (ImageView) findViewById(R.id.imgAvatarDown);
		imgAvatarUp = (ImageView) findViewById(R.id.imgAvatarUp);

		txtNicknameDown = (TextView) findViewById(R.id.txtNicknameDown);
		txtNicknameUp = (TextView) findViewById(R.id.txtNicknameUp);

		animCurrent = AnimationUtils.loadAnimation(this,
				R.anim.move_out_current);
		animNext = AnimationUtils.loadAnimation(this, R.anim.move_in_next);
		txtWorkcityDown = (TextView) findViewById(R.id.txtWorkcityDown);
		txtWorkcityUp = (TextView) findViewById(R.id.txtWorkcityUp);
		txtAgeDown = (TextView) findViewById(R.id.txtAgeDown);
		txtAgeUp = (TextView) findViewById(R.id.txtAgeUp);
		txtConstellationDown = (TextView) findViewById(R.id.txtConstellationDown);
		txtConstellationUp = (TextView) findViewById(R.id.txtConstellationUp);

		spinnerDown = (ProgressBar) findViewById(R.id.progressBarLoadingDown);
		spinnerUp = (ProgressBar) findViewById(R.id.progressBarLoadingUp);

		layoutReject = (TextView) findViewById(R.id.txtReject);
		layoutAccept = (TextView) findViewById(R.id.txtAccept);
		layoutAskQuestion = (TextView) findViewById(R.id.txtAskQuestion);
		layoutSendMessage = (TextView) findViewById(R.id.txtSendMessage);

		btnLayout = (RelativeLayout) findViewById(R.id.btnLayout);
		viewBg = findViewById(R.id.viewBg);

		View askQuestionView = LayoutInflater.from(this).inflate(
				R.layout.sayhi_new_ask_question_popup_window, null);
		// The transparent background drawable with outside touch enabled lets a tap outside the
		// popup dismiss it.
		popupWindowAskQuestion = new PopupWindow(askQuestionView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindowAskQuestion.setFocusable(true);
		popupWindowAskQuestion.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		popupWindowAskQuestion.setOutsideTouchable(true);
		popupWindowAskQuestion.setAnimationStyle(R.style.popwin_anim_style);
		popupWindowAskQuestion.update();
		imgCloseAskQuestion = (ImageView) askQuestionView
				.findViewById(R.id.imgCloseAskQuestion);
		txtChangeAnotherGroup = (TextView) askQuestionView
				.findViewById(R.id.txtChangeAnotherGroup);

		layoutQuestionType = (AskQuestionType) askQuestionView
				.findViewById(R.id.layoutQuestionType);
		layoutQuestionType
				.setPadding(
						getResources().getInteger(
								R.integer.say_hi_ask_question_type_width_padding),
						getResources()
								.getInteger(
										R.integer.say_hi_ask_question_type_height_padding));
		layoutQuestionType
				.setTextPadding(getResources()
						.getInteger(
								R.integer.say_hi_ask_question_type_text_padding));
		// Choices made in the question widget reach askQuestion through this handler, as message
		// 998.
		layoutQuestionType.setHandler(mHandler);

		// popupwindow发email
		View sendMailView = LayoutInflater.from(this).inflate(
				R.layout.sayhi_new_send_mail_popup_window, null);
		popupWindowSendMail = new PopupWindow(sendMailView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindowSendMail.setFocusable(true);
		popupWindowSendMail.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		popupWindowSendMail.setOutsideTouchable(true);
		popupWindowSendMail.setAnimationStyle(R.style.popwin_anim_style);
		// The keyboard is forced open and the window is resized, so the popup's text field stays
		// above the keyboard.
		popupWindowSendMail
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The send-mail popup hides the action buttons and background while it is open; this
		// listener restores them however the popup is closed, whether by the close icon, an
		// outside tap or a successful send.
		popupWindowSendMail.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 当buttonlayout不显示的时候才显示
				if (btnLayout.getVisibility() != View.VISIBLE) {
					btnLayout.setVisibility(View.VISIBLE);
					viewBg.setVisibility(View.VISIBLE);
				}
			}
		});
		popupWindowSendMail.update();

		imgCloseSendMail = (ImageView) sendMailView
				.findViewById(R.id.imgCloseSendMail);
		btnSendMail = (Button) sendMailView.findViewById(R.id.btnSendMail);

		edtSendMailContent = (EditText) sendMailView
				.findViewById(R.id.edtSendMailContent);
		edtSendMailContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only when the trimmed text is non-empty, so input
				// made only of spaces keeps it disabled.
				if (s.toString().trim().length() > 0) {
					btnSendMail.setEnabled(true);
				} else {
					btnSendMail.setEnabled(false);
				}
			}
		});

	}

	private void setListeners() {
		imgAvatarDown.setOnClickListener(this);
		imgAvatarUp.setOnClickListener(this);
		layoutReject.setOnClickListener(this);
		layoutAccept.setOnClickListener(this);
		layoutAskQuestion.setOnClickListener(this);
		layoutSendMessage.setOnClickListener(this);
		imgCloseAskQuestion.setOnClickListener(this);
		txtChangeAnotherGroup.setOnClickListener(this);
		imgCloseSendMail.setOnClickListener(this);
		btnSendMail.setOnClickListener(this);
		// The button starts disabled to match the empty field, since the watcher only runs after
		// the first edit.
		btnSendMail.setEnabled(false);
	}

	/**
	 * set result from server
	 */
	@Override
	public void onTaskResult(int requestCode, BaseBean baseBean) {
		super.onTaskResult(requestCode, baseBean);
		switch (requestCode) {
		// 拉去招呼列表
		case 78:
			dismissProgressDialog();
			setContentViewVisible(true);
			// Any status other than success or end page closes the screen. An end-page reply still
			// has its list added.
			if (baseBean.isStatusSuccess() || baseBean.isStatusEndPage()) {
				if (baseBean.isStatusEndPage()) {
					isEndpage = true;
				}
				EmailReceiveSayhiDetailBean mBean = (EmailReceiveSayhiDetailBean) baseBean;
				// A null data block or an empty list adds nothing and counts as the end page.
				// refresh() then sees whatever is left in sayHiList.
				if (mBean.getData() != null
						&& mBean.getData().getSayHiList().size() > 0) {
					sayHiList.addAll(mBean.getData().getSayHiList());
				} else {
					isEndpage = true;
				}

				// On later pages the card is animated only when refresh actually filled one. When
				// it instead fetched again or finished, there is nothing to slide in.
				if (isFirstTime) {
					refresh();
					isFirstTime = false;
				} else {
					if (refresh()) {
						animation();
					}
				}
				// This raises the position for the new head of the list. Example: gotoNextMan
				// empties the list, so refresh fetches page two and returns false, and the
				// position is left alone; when page two arrives, this line moves it from 3 to 4.
				currentPosition++;
				refreshTitle();
				// The broadcast is sent after every page load, including the first.
				sendBroadcast(new Intent("action_request_unread_count"));
			} else {
				finish();
			}
			break;
		case 77:
			dismissProgressDialog();
			// A failed reply only dismisses the dialog, and the same profile stays on screen.
			if (baseBean.isStatusSuccess()) {
				gotoNextMan();
				if (!TextUtils.isEmpty(baseBean.getMsg()))
					Toast.makeText(this, baseBean.getMsg(), Toast.LENGTH_SHORT)
							.show();
			}
			break;
		case 203:
			dismissProgressDialog();
			if (baseBean.isStatusSuccess()) {
				AskQuestionTypeBean typeBean = (AskQuestionTypeBean) baseBean;
				if (typeBean.getData() != null
						&& typeBean.getData().getList() != null
						&& typeBean.getData().getList().size() > 0) {
					mAskQuestionType = typeBean;
					layoutQuestionType.init(mAskQuestionType.getData()
							.getList());
					popupWindowAskQuestion.showAtLocation(rootView,
							Gravity.BOTTOM, 0, 0);
					// The server's group replaces the locally incremented groupIndex, so the next
					// "change group" click starts from it. A reply with an empty list is not kept,
					// so a later click asks again.
					groupIndex = mAskQuestionType.getData().getGroup();
				}
			}
			break;
		case 204:
			dismissProgressDialog();
			// 问问题提交成功
			if (baseBean.isStatusSuccess()) {
				// The next profile is shown before the popup closes. The cached question list is
				// kept for the next profile.
				gotoNextMan();
				popupWindowAskQuestion.dismiss();
				MobclickAgent.onEvent(SayHiReplyNew2Activity.this,
						"v2NewSayHiAskQuestionSuccessfullyCount");
				if (!TextUtils.isEmpty(baseBean.getMsg())) {
					Toast.makeText(this, baseBean.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case 205:
			dismissProgressDialog();
			// 发邮件提交成功
			if (baseBean.isStatusSuccess()) {
				// Dismissing triggers the listener that restores the buttons. Clearing the text
				// afterwards also disables the send button through the watcher.
				popupWindowSendMail.dismiss();
				closeInputMethod();
				edtSendMailContent.setText("");
				gotoNextMan();
				MobclickAgent.onEvent(SayHiReplyNew2Activity.this,
						"v2NewSayHiSendMailSuccessfullyCount");
				if (!TextUtils.isEmpty(baseBean.getMsg())) {
					Toast.makeText(this, baseBean.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSendMessage:
			MobclickAgent.onEvent(SayHiReplyNew2Activity.this,
					"v2NewSayHiClickSendMailCount");
			popupWindowSendMail.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			// 隐藏buttonlayout
			btnLayout.setVisibility(View.GONE);
			viewBg.setVisibility(View.GONE);
			edtSendMailContent.requestFocus();
			showInputMethod();
			break;
		case R.id.txtAskQuestion:
			MobclickAgent.onEvent(SayHiReplyNew2Activity.this,
					"v2NewSayHiClickAskQuestionCount");
			// After the first successful fetch, the cached list is reused and no request is made.
			if (mAskQuestionType == null) {
				getAskQuestionType();
			} else {
				popupWindowAskQuestion.showAtLocation(rootView, Gravity.BOTTOM,
						0, 0);
			}
			break;
		case R.id.txtReject:
			if (sayHiList.size() > 0) {
				// The server gets "0" for reject and "1" for accept. With an empty list, the
				// screen just closes.
				reply(sayHiList.get(0).getObjMemberId(), "0");
			} else {
				finish();
			}
			break;
		case R.id.txtAccept:
			if (sayHiList.size() > 0) {
				reply(sayHiList.get(0).getObjMemberId(), "1");
			} else {
				finish();
			}
			break;
		case R.id.imgCloseAskQuestion:
			popupWindowAskQuestion.dismiss();
			break;
		case R.id.txtChangeAnotherGroup:
			// The group is raised locally before the request; the server's reply in case 203 then
			// overwrites groupIndex.
			groupIndex++;
			getAskQuestionType();
			break;
		case R.id.btnSendMail:
			if (sayHiList.size() > 0) {
				sendEmail(sayHiList.get(0).getObjMemberId());
			} else {
				finish();
			}
			break;
		case R.id.imgCloseSendMail:
			popupWindowSendMail.dismiss();
			closeInputMethod();
			break;
		case R.id.imgAvatarDown:
		// The label layouts get this listener in nextItem, not in setListeners.
		case R.id.labelLayoutDown:
		case R.id.imgAvatarUp:
		case R.id.labelLayoutUp:
			if (sayHiList.size() > 0) {
				Intent intent = new Intent(SayHiReplyNew2Activity.this,
						ThridDataActivity.class);
				// Opens the detail screen for the head profile, whose id is passed as
				// extra_user_id.
				intent.putExtra("extra_user_id", sayHiList.get(0)
						.getObjMemberId());
				gotoActivity(intent, BaseActivity.ActivityAnim.ENTER_LEFT);
			}
			break;
		default:
			break;
		}

	}

	private void askQuestion(int newQuestionType) {
		// The progress dialog is shown even on the empty-list path, which finishes the screen
		// instead of sending a request.
		showProgressDialog();
		if (sayHiList.size() > 0) {
			// The type comes from the handler's arg1; the reply is handled in case 204.
			requestAsync(204, "email/reply-new-sayhi.do",
					BaseBean.class, "objMemberId",
					sayHiList.get(0).getObjMemberId(), "content",
					"3", "type",
					String.valueOf(newQuestionType));
		} else {
			finish();
		}
	}

	/**
	 * isPass is sent as the content value; onClick passes "0" for reject and "1" for accept.
	 */
	private void reply(String objMemberId, String isPass) {
		showProgressDialog();
		requestAsync(77, "email/reply-new-sayhi.do", BaseBean.class,
				"objMemberId", objMemberId, "content", isPass);
	}

	private void sendEmail(String objMemberId) {
		showProgressDialog();
		// The text is trimmed before sending; the send button is enabled only when that trimmed
		// text is non-empty.
		requestAsync(205, "email/reply-new-sayhi.do", BaseBean.class,
				"objMemberId", objMemberId, "content",
				"4", "emailContent", edtSendMailContent
						.getText().toString().trim());
	}

	/**
	 * Returns true only when a card was filled. If the list is empty, it returns false after
	 * either fetching another page or, at the end page, opening MyReplyRateActivity and finishing.
	 * Callers use this result to decide whether to animate.
	 */
	private boolean refresh() {
		boolean isNext = true;
		if (sayHiList.size() == 0) {
			if (isEndpage) {
				Intent intent = new Intent(SayHiReplyNew2Activity.this,
						MyReplyRateActivity.class);
				gotoActivity(intent, BaseActivity.ActivityAnim.ENTER_LEFT);
				MobclickAgent.onEvent(SayHiReplyNew2Activity.this,
						"v2MyReplyRateFromDealMsg");
				finish();
			} else {
				findData();
			}
			isNext = false;
		} else {
			nextItem();
		}
		return isNext;
	}

	private void gotoNextMan() {
		if (sayHiList.size() > 0) {
			// The head is removed first, so refresh fills the card from the next profile.
			sayHiList.remove(0);
			if (refresh()) {
				animation();
				// 第N个，N++
				if (sayHiList.size() > 0) {
					currentPosition++;
					refreshTitle();
				}

				if (btnLayout.getVisibility() != View.VISIBLE) {
					btnLayout.setVisibility(View.VISIBLE);
					viewBg.setVisibility(View.VISIBLE);
				}
			}
		}
		// These static inbox flags are cleared on every call, even when the list was already
		// empty.
		MailInboxFragment.mIsInitQuery = false;
		MailInboxFragment.isBannerShown = false;
	}

	private void getAskQuestionType() {
		showProgressDialog();
		// The reply is handled in case 203, which shows the popup only for a non-empty list.
		requestAsync(203, "email/replyhi-asktype-list.do",
				AskQuestionTypeBean.class, "group", String.valueOf(groupIndex));
	}

	private void nextItem() {
		EmailReceiveSayhiDetailBean.SayHiDetailItem item = sayHiList.get(0);

		ArrayList<String> label = new ArrayList<String>();
		// Each label is added only when its field is set. Height and salary go through format
		// strings. When both house and car are set, they are joined into one label. Example: if
		// height, education, house and car are all set, the labels are height, education and
		// house+car, followed by hometown and occupation if present.
		if (item.getHeight() > 0)
			label.add(getResources().getString(R.string.txt_height_unit,
					item.getHeight()));
		if (!TextUtils.isEmpty(item.getEducation()))
			label.add(item.getEducation());
		if (!TextUtils.isEmpty(item.getSalary()))
			label.add(getResources().getString(R.string.txt_salary_unit,
					item.getSalary()));
		if (!TextUtils.isEmpty(item.getHouse())) {
			if (!TextUtils.isEmpty(item.getCar())) {
				label.add(item.getHouse() + item.getCar());
			} else {
				label.add(item.getHouse());
			}
		} else if (!TextUtils.isEmpty(item.getCar())) {
			label.add(item.getCar());
		}
		if (!TextUtils.isEmpty(item.getHometown()) && label.size() < 9)
			label.add(item.getHometown());
		if (!TextUtils.isEmpty(item.getOccupation()) && label.size() < 9)
			label.add(item.getOccupation());
		if (isUp) {
			// The gender placeholder is drawn first with FIT_CENTER. When an avatar URL is
			// present, the loaded image replaces it; otherwise the placeholder stays.
			imgAvatarUp.setScaleType(ScaleType.FIT_CENTER);
			imgAvatarUp
					.setImageResource(StringTool.isMale(item.getGender()) ? R.drawable.ic_male_1
							: R.drawable.ic_female_1);
			if (!TextUtils.isEmpty(item.getObjAvatar()))
				loadImageView(imgAvatarUp, spinnerUp, item.getObjAvatar());
			txtNicknameUp.setText(item.getNickname());
			txtWorkcityUp
					.setText(!TextUtils.isEmpty(item.getWorkCity()) ? item
							.getWorkCity() : "");
			txtAgeUp.setText(item.getAge() > 0 ? getResources().getString(
					R.string.txt_age_unit, item.getAge()) : "");
			txtConstellationUp.setText(!TextUtils.isEmpty(item
					.getConstellation()) ? item.getConstellation() : "");
			labelLayoutUp.init(label);
			labelLayoutUp.setPadding(getResources().getInteger(R.integer.say_hi_reply_new_activity_label_width_padding), getResources().getInteger(R.integer.say_hi_reply_new_activity_label_height_padding));
			
			imgAvatarUp.setOnClickListener(this);
			labelLayoutUp.setOnClickListener(this);
			// Flipped after filling, so the next call fills Down and animation sees false, which
			// makes Up slide in.
			isUp = false;
		} else {
			imgAvatarDown.setScaleType(ScaleType.FIT_CENTER);
			imgAvatarDown
					.setImageResource(StringTool.isMale(item.getGender()) ? R.drawable.ic_male_1
							: R.drawable.ic_female_1);
			if (!TextUtils.isEmpty(item.getObjAvatar()))
				loadImageView(imgAvatarDown, spinnerDown, item.getObjAvatar());
			txtNicknameDown.setText(item.getNickname());
			txtWorkcityDown
					.setText(!TextUtils.isEmpty(item.getWorkCity()) ? item
							.getWorkCity() : "");
			txtAgeDown.setText(item.getAge() > 0 ? getResources().getString(
					R.string.txt_age_unit, item.getAge()) : "");
			txtConstellationDown.setText(!TextUtils.isEmpty(item
					.getConstellation()) ? item.getConstellation() : "");
			labelLayoutDown.init(label);
			labelLayoutDown.setPadding(getResources().getInteger(R.integer.say_hi_reply_new_activity_label_width_padding), getResources().getInteger(R.integer.say_hi_reply_new_activity_label_height_padding));
			
			imgAvatarDown.setOnClickListener(this);
			labelLayoutDown.setOnClickListener(this);
			isUp = true;
		}
	}

	private void animation() {
		// Here isUp is true just after Down was filled, so Up slides out and Down slides in. The
		// listener on the outgoing animation swaps visibility when it ends. The listener is
		// replaced on each call, so only the latest swap runs.
		if (isUp) {
			animCurrent.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					itemLayoutUp.setVisibility(View.INVISIBLE);
					itemLayoutDown.setVisibility(View.VISIBLE);
				}
			});
			itemLayoutUp.startAnimation(animCurrent);
			itemLayoutDown.startAnimation(animNext);
		} else {
			animCurrent.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					itemLayoutUp.setVisibility(View.VISIBLE);
					itemLayoutDown.setVisibility(View.INVISIBLE);
				}
			});
			itemLayoutUp.startAnimation(animNext);
			itemLayoutDown.startAnimation(animCurrent);

		}
	}

	/**
	 * refresh the title
	 */
	private void refreshTitle() {
		// 人数
		StringBuilder sb = new StringBuilder();
		// The denominator is the larger of currentPosition and countPersion. Example: at position
		// 7 with countPersion 5, the title reads "  7/7"; with the extra missing (0), it reads "
		// n/n".
		sb.append("  ").append(currentPosition).append('/')
				.append(currentPosition >= countPersion ? currentPosition : countPersion);
		setTitleText(getString(R.string.txt_sayhi_reply_title_unit_new,
				sb.toString()));
	}

	private void loadImageView(final ImageView imgAvatar,
			final ProgressBar spinner, String avatar) {
		// The avatar URL is converted to the large avatar type before loading. The spinner is
		// shown when loading starts and hidden when loading completes, or when it fails with a
		// reason.
		getImageLoader().displayImage(
				UrlTool.transformUrl(avatar, FenteTix.avatarLargeType),
				imgAvatar,
				getImageOptions(ImageOptionsManager.ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (failReason != null && spinner != null) {
							spinner.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});
	}

	private void closeInputMethod() {
		// HIDE_NOT_ALWAYS hides the keyboard unless it was forced open by the user.
		inputMethodManager.hideSoftInputFromWindow(
				edtSendMailContent.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showInputMethod() {
		// Called right after edtSendMailContent requests focus, so the keyboard attaches to that
		// field.
		inputMethodManager.showSoftInput(edtSendMailContent, 0);
	}
}
