package com.fentetix.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fentetix.activity.AnswerMailActivity;
import com.fentetix.activity.BaseActivity.ActivityAnim;
import com.fentetix.activity.MailContentActivity;
import com.fentetix.activity.MainActivity;
import com.fentetix.activity.NsActivity;
import com.fentetix.activity.RecNewActivity;
import com.fentetix.activity.SayHiReplyNew2Activity;
import com.fentetix.activity.ThridDataActivity;
import com.fentetix.ext.R;
import com.fentetix.manager.ImageOptionsManager.ImageOptionsStyle;
import com.fentetix.system.FenteTix;
import com.fentetix.task.bean.BaseBean;
import com.fentetix.task.bean.EmailUnReadCount;
import com.fentetix.task.bean.MailListBean;
import com.fentetix.task.bean.MailListBean.MailItem;
import com.fentetix.task.bean.NsTsCharmBean;
import com.fentetix.utility.DialogTool;
import com.fentetix.utility.Print;
import com.fentetix.utility.SPTool;
import com.fentetix.utility.StringTool;
import com.fentetix.utility.UrlTool;
import com.fentetix.widget.listview.BaseSimpleAdapter;
import com.fentetix.widget.listview.BaseSimpleAdapter.LoadItemStyle;
import com.fentetix.widget.listview.ViewRule;
import com.fentetix.widget.listview.ViewRule.ImageLoadOption;
import com.fentetix.widget.listview.ViewRuleSet;
import com.fentetix.widget.listview.library.PullToRefreshBase;
import com.fentetix.widget.listview.library.PullToRefreshBase.Mode;
import com.fentetix.widget.listview.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.fentetix.widget.listview.library.PullToRefreshBase.OnPullEventListener;
import com.fentetix.widget.listview.library.PullToRefreshBase.OnRefreshListener;
import com.fentetix.widget.listview.library.PullToRefreshBase.State;
import com.fentetix.widget.listview.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 信息列表界面
 */

public class MailInboxFragment extends BaseTaskFragment implements
		OnClickListener, OnPullEventListener<ListView>, OnRefreshListener<ListView>, OnLastItemVisibleListener {

	private static final String TAG = "MailInboxFragment";
	private static final boolean DEBUG = false;
	public static boolean mIsInitQuery = false;
	public static boolean isShowHelpBanner = true;
	public static boolean isBannerShown = false;

	private PullToRefreshListView list;
	private ArrayList<ViewRuleSet> mItemRules = new ArrayList<ViewRuleSet>();
	private BaseSimpleAdapter mAdapter;
	private boolean mIsRefreshComplete = false; // 是否下拉刷新完毕
	private int mCurrentPageIndex = 1; // 当前页
	private int mStartIndex = 0; // 开始的索引
	private boolean mIsPullRefresh = false; // 是否是下拉刷新
	private boolean mIsLastPage = false; // 是否是最后一页
	// 空布局
	private View layoutEmpty;
	private ImageView imgEmtpyLogo;
	private TextView txtEmtpyTitle;
	private TextView txtEmtpyMsg;
	private Button btnEmtpy;
	View rootView;
	

	private boolean mIsDeleteMode = false;
	private int mUnreadCount = 0;

	private HashSet<String> mDeleteSet = new HashSet<String>();
	private final String mSayhiDeletePrefix = "sayhi_";
	private boolean isSayHiEnable = false;
	private boolean isQuestionEnable = false;
	private View btnNs;
	private TextView txtCharm;
	private View viewNs;

	private TextView txtJymj;
	private View layoutBannerJymj;
	private View imgClose;

	/**
	 * Builds one ViewRuleSet per mail item and appends it to mItemRules, which the adapter
	 * renders; null input adds nothing. Also adds each new item's unread count to mUnreadCount.
	 */
	private void converListRule(ArrayList<MailItem> list) {
		if (list == null) {
			return;
		}
		ViewRuleSet vrs = null;
		for (int i = 0, size = list.size(); i < size; i++) {
			MailItem item = list.get(i);

			// Row key: question items (sayHi 3) use qid, sayHi 4 uses the template id, sayHi 1 uses
			// the template id when isSayHiEnable is set, and others the member id. Case 39 of
			// onTaskResult rebuilds these keys to remove deleted rows.
			if (3 == item.getSayHi()) {
				vrs = ViewRuleSet.buildViewRuleSet(item.getQid());
			} else if (4 == item.getSayHi()) {
				vrs = ViewRuleSet.buildViewRuleSet(item.getEmailTemplateId());
			} else if (isSayHiEnable && 1 == item.getSayHi()) {
				vrs = ViewRuleSet.buildViewRuleSet(item.getEmailTemplateId());
			} else {
				vrs = ViewRuleSet.buildViewRuleSet(item.getObjMemberId());
			}

			// Items whose rule set equals one already in mItemRules are skipped, so a row repeated
			// across pages is not added twice and does not add to mUnreadCount.
			if (!mItemRules.contains(vrs)) {
				ViewRule vr = ViewRule.instance();
				vrs.addRule(R.id.txtContent, vr);
				vr.setTextSmallFace(TextUtils.isEmpty(item.getContent()) ? ""
						: item.getContent());

				// 打招呼的头像
				vr = ViewRule.instance();
				vrs.addRule(R.id.imgSayHiAvatar, vr);

				ViewRule vr_merge = ViewRule.instance();
				vrs.addRule(R.id.layoutSayHiAvatar, vr_merge);

				ViewRule vr_merge1 = ViewRule.instance();
				vrs.addRule(R.id.imgSayHiAvatarMerge1, vr_merge1);

				ViewRule vr_merge2 = ViewRule.instance();
				vrs.addRule(R.id.imgSayHiAvatarMerge2, vr_merge2);

				ViewRule vr_merge3 = ViewRule.instance();
				vrs.addRule(R.id.imgSayHiAvatarMerge3, vr_merge3);

				ViewRule vr_merge4 = ViewRule.instance();
				vrs.addRule(R.id.imgSayHiAvatarMerge4, vr_merge4);

				// Only sayHi 4 rows show the grouped say-hi avatar; every other type hides all
				// five avatar views.
				if (item.getSayHi() == 4) {
					String[] oAvatars = item.getAvatars();
					if (oAvatars == null || oAvatars.length <= 0) {
						vr.setAvatar(R.drawable.ic_say_hi_avatar);
						vr.setVisible(View.VISIBLE);
						vr_merge.setVisible(View.GONE);
						vr_merge1.setVisible(View.GONE);
						vr_merge2.setVisible(View.GONE);
						vr_merge3.setVisible(View.GONE);
						vr_merge4.setVisible(View.GONE);
					} else {
						// 2 avatars fill merge slots 1 and 2, 3 avatars fill slots 1, 3 and 4, and
						// 4 fill all four. More than 4 falls back to the default icon, like an
						// empty list.
						switch (oAvatars.length) {
						case 1:
							// With a single avatar no group view is shown; copying it into the
							// item makes the imgPhoto rule below load it.
							item.setAvatar(oAvatars[0]);
							vr.setVisible(View.GONE);
							vr_merge.setVisible(View.GONE);
							vr_merge1.setVisible(View.GONE);
							vr_merge2.setVisible(View.GONE);
							vr_merge3.setVisible(View.GONE);
							vr_merge4.setVisible(View.GONE);
							break;

						case 2:
							vr.setVisible(View.GONE);
							vr_merge.setVisible(View.VISIBLE);
							vr_merge1.setVisible(View.VISIBLE);
							vr_merge1.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[0], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge2.setVisible(View.VISIBLE);
							vr_merge2.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[1], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge3.setVisible(View.GONE);
							vr_merge4.setVisible(View.GONE);
							break;

						case 3:
							vr.setVisible(View.GONE);
							vr_merge.setVisible(View.VISIBLE);
							vr_merge1.setVisible(View.VISIBLE);
							vr_merge1.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[0], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge2.setVisible(View.GONE);
							vr_merge3.setVisible(View.VISIBLE);
							vr_merge3.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[1], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge4.setVisible(View.VISIBLE);
							vr_merge4.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[2], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							break;

						case 4:
							vr.setVisible(View.GONE);
							vr_merge.setVisible(View.VISIBLE);
							vr_merge1.setVisible(View.VISIBLE);
							vr_merge1.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[0], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge2.setVisible(View.VISIBLE);
							vr_merge2.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[1], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge3.setVisible(View.VISIBLE);
							vr_merge3.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[2], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							vr_merge4.setVisible(View.VISIBLE);
							vr_merge4.setAvatar(new ImageLoadOption(getBaseActivity().getImageLoader(),UrlTool.transformUrl(oAvatars[3], FenteTix.avatarSmallType),
									getBaseActivity().getImageOptions(ImageOptionsStyle.AVATAR_RECOMMEND_NEW_SAY_HI)));
							break;

						default:
							vr.setAvatar(R.drawable.ic_say_hi_avatar);
							vr.setVisible(View.VISIBLE);
							vr_merge.setVisible(View.GONE);
							vr_merge1.setVisible(View.GONE);
							vr_merge2.setVisible(View.GONE);
							vr_merge3.setVisible(View.GONE);
							vr_merge4.setVisible(View.GONE);
							break;
						}
					}
				} else {
					vr.setVisible(View.GONE);
					vr_merge.setVisible(View.GONE);
					vr_merge1.setVisible(View.GONE);
					vr_merge2.setVisible(View.GONE);
					vr_merge3.setVisible(View.GONE);
					vr_merge4.setVisible(View.GONE);
				}

				ViewRule vrPhoto = ViewRule.instance();
				vrs.addRule(R.id.imgPhoto, vrPhoto);
				// Only the first entry of a comma-separated avatar string is loaded, e.g.
				// "a.jpg,b.jpg" loads a.jpg.
				String avatar = UrlTool.transformUrl(item.getAvatar().split(",")[0], FenteTix.avatarSmallType);
				if (StringTool.isMale(item.getGender())) {
					vrPhoto.setAvatar(new ImageLoadOption(getBaseActivity()
							.getImageLoader(), avatar, getBaseActivity()
							.getImageOptions(
									ImageOptionsStyle.ROUND_AVATAR_MALE)));
				} else {
					vrPhoto.setAvatar(new ImageLoadOption(getBaseActivity()
							.getImageLoader(), avatar, getBaseActivity()
							.getImageOptions(
									ImageOptionsStyle.ROUND_AVATAR_FEMALE)));
				}

				ViewRule vrNickname = ViewRule.instance();
				vrs.addRule(R.id.txtNickname, vrNickname);
				if (item.getIsVipUser() == 0) {
					vrNickname.setRightCompoundDrawableResId(0);
				} else {
					vrNickname.setRightCompoundDrawableResId(R.drawable.vip_small_icon);
				}
				vrNickname.setText(TextUtils.isEmpty(item.getNickname()) ? "" : item
						.getNickname());

				vr = ViewRule.instance();
				vrs.addRule(R.id.txtSayHi, vr);
				ViewRule vrAge = ViewRule.instance();
				vrs.addRule(R.id.txtAge, vrAge);
				ViewRule vrHeight = ViewRule.instance();
				vrs.addRule(R.id.txtHeight, vrHeight);
				ViewRule vrCity = ViewRule.instance();
				vrs.addRule(R.id.txtCity, vrCity);

				if (item.getSayHi() == 0) {

					if (item.getIsVipUser() == 0) {
						vrNickname.setTextColor(getResources().getColor(
								R.color.item_firstTextColor));
					} else {
						vrNickname.setTextColor(getResources().getColor(
								R.color.item_firstTextColor_vip));
					}

					vrAge.setVisible(View.VISIBLE);
					vrHeight.setVisible(View.VISIBLE);
					vrCity.setVisible(View.VISIBLE);
					vr.setVisible(View.GONE);

					vrAge.setText(item.getAge() > 0 ? getResources().getString(
							R.string.txt_age_unit, item.getAge()) : "");
					vrHeight.setText(item.getHeight() > 0 ? getResources()
							.getString(R.string.txt_height_unit,
									item.getHeight()) : "");
					vrCity.setText(TextUtils.isEmpty(item.getWorkCity()) ? ""
							: item.getWorkCity());
				} else {
					vrNickname.setTextColor(getResources().getColor(
							R.color.item_firstTextColor));
					vrAge.setVisible(View.GONE);
					vrHeight.setVisible(View.GONE);
					vrCity.setVisible(View.GONE);
					vr.setVisible(View.VISIBLE);

					if (3 == item.getSayHi()) {
						vr.setText(item.getNotAnswerCount()
								+ getString(R.string.txt_question_ask));
					} else if ((item.getSayHi() == 1) || (item.getSayHi() == 4)) {
						String content = item.getEmailTemplateContent();
						if (content != null) {
							int start = item.getStartIndex();
							int end = item.getEndIndex();
							int len = content.length();
							// The highlight is applied only when 0 <= start < end <= length; any
							// other range shows the template text without colour, and null text
							// leaves the line unset.
							if (end > start && end <= len && start >= 0) {
								SpannableStringBuilder style = new SpannableStringBuilder(
										content);
								ForegroundColorSpan span = new ForegroundColorSpan(0xffe64652);
								ForegroundColorSpan spanOther = new ForegroundColorSpan(
										0xff666666);

								if (start != 0) {
									style.setSpan(spanOther, 0, start,
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								style.setSpan(span, start, end,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								if (end != len) {
									style.setSpan(new ForegroundColorSpan(0xff666666), end, len,
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								vr.setText(style);
							} else {
								vr.setText(content);
							}
						}
					}

				}

				vr = ViewRule.instance();
				vrs.addRule(R.id.txtPhopoCount, vr);
				vr.setVisible(View.GONE);

				vr = ViewRule.instance();
				vrs.addRule(R.id.txtTime, vr);
				vr.setText(TextUtils.isEmpty(item.getSendTime()) ? "" : item
						.getSendTime());

				vr = ViewRule.instance();
				vrs.addRule(R.id.txtUnReadCount, vr);
				if (item.getNotReadCount() > 0) {
					vr.setVisible(View.VISIBLE);
					vr.setText(StringTool.getUnReadCount(item.getNotReadCount()));
				} else {
					vr.setVisible(View.INVISIBLE);
				}
				// Counts all converted rows, so after a full reload it sums the unread counts of
				// every row held. onResume compares it with MainActivity.unreadCountMail to decide
				// on a refresh.
				mUnreadCount += item.getNotReadCount();

				vr = ViewRule.instance();
				vrs.addRule(R.id.layoutItem, vr);
				// In delete mode a long press is consumed and does nothing, and a tap toggles
				// selection instead of opening the mail.
				if (mIsDeleteMode) {
					vr.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
					vr.setOnClickListener(new ItemChoiceOnClickListener(item));
					vr.setBackground(item.isSelected() ? R.drawable.bg_list_right_angle_press
							: R.drawable.drawable_transparent);
					vrs.setTag(item);
				} else {
					vr.setOnClickListener(new ItemOnClickListener(item));
					vr.setBackground(R.drawable.background_list_right_angle_selector);
					vr.setOnLongClickListener(new ItemOnLongClickListener(item));
					vrs.setTag(item);
				}

				mItemRules.add(vrs);
			}
		}
	}

	/**
	 * Notifies the listener before mIsDeleteMode changes. Entering the mode wires the second title
	 * bar and delete button; refreshSecondTitleBar then leaves the mode again if nothing is
	 * selected.
	 */
	private void convertDeleteMode(boolean isDeleteMode) {
		if (mDeleteModeChangeListener != null) {
			mDeleteModeChangeListener.onDeleteModeChange(isDeleteMode);
		}
		mIsDeleteMode = isDeleteMode;
		convertDeleteModeData();
		if (isDeleteMode) {
			getBaseActivity().visibleSecondTitleBar();
			getBaseActivity().visibleBottomButton();
			getBaseActivity().setSecondTitleBarOnClick(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mIsDeleteMode) {
								convertDeleteMode(false);
							}
						}
					});
			getBaseActivity().setDeleteButtonOnClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delete();
				}
			});
			refreshSecondTitleBar();
		} else {
			getBaseActivity().invisibleBottomButton();
			getBaseActivity().invisibleSecondTitleBar();
		}
	}

	/**
	 * Rewires every existing row for the current mode, because rules built by converListRule keep
	 * the listeners of the mode they were built in.
	 */
	private void convertDeleteModeData() {
		for (int i = 0; i < mItemRules.size(); i++) {
			ViewRuleSet vrs = mItemRules.get(i);
			final MailItem item = (MailItem) vrs.getTag();
			ViewRule vr = vrs.get(R.id.layoutItem);
			if (mIsDeleteMode) {
				vr.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				vr.setOnClickListener(new ItemChoiceOnClickListener(item));
				vr.setBackground(item.isSelected() ? R.drawable.bg_list_right_angle_press
						: R.drawable.drawable_transparent);
			} else {
				// Leaving delete mode clears every row's selection, so rows start unselected next
				// time.
				item.setSelected(false);
				vr.setOnLongClickListener(new ItemOnLongClickListener(item));
				vr.setOnClickListener(new ItemOnClickListener(item));
				vr.setBackground(R.drawable.background_list_right_angle_selector);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void delete() {
		DialogTool.buildAlertDialog(getActivity(),
				R.drawable.ic_dialog_info, getString(R.string.alert_alert),
				getString(R.string.txt_delete_count_unit,
						String.valueOf(mDeleteSet.size())),
				getString(R.string.btn_delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteData();
					}
				}, getString(R.string.btn_cancel), null).show();
	}

	/**
	 * Splits the selected ids: "sayhi_"-prefixed ones go to templateIds without the prefix, others
	 * to objMemberIds. E.g. {"123", "sayhi_45", "sayhi_67"} sends objMemberIds "123" and
	 * templateIds "45,67" or "67,45", since HashSet order is not fixed.
	 */
	private void deleteData() {
		StringBuilder sidsBuilder = new StringBuilder();
		StringBuilder tidsBuilder = new StringBuilder();
		for (String itemStr : mDeleteSet) {
			if (!TextUtils.isEmpty(itemStr)) {
				if (itemStr.startsWith(mSayhiDeletePrefix)) {
					String tidStr = itemStr.substring(mSayhiDeletePrefix
							.length());
					tidsBuilder.append(tidStr + ",");
				} else {
					sidsBuilder.append(itemStr + ",");
				}
			}
		}
		// Nothing is sent when no non-empty id was selected.
		if (TextUtils.isEmpty(sidsBuilder.toString())
				&& TextUtils.isEmpty(tidsBuilder.toString())) {
			return;
		}
		// Drops the trailing comma; a list with no ids is sent as an empty string.
		String sids = sidsBuilder.toString().length() > 0 ? sidsBuilder
				.toString().substring(0, sidsBuilder.length() - 1) : "";
		String tids = tidsBuilder.toString().length() > 0 ? tidsBuilder
				.toString().substring(0, tidsBuilder.length() - 1) : "";
		getBaseActivity().showProgressDialog();
		requestAsync(
				39,
				"email/delete-email-by-id.do",
				BaseBean.class,
				new String[] { "objMemberIds", sids, "templateIds", tids });
	}

	/**
	 * Requests the page starting at mStartIndex; the unread count is also refreshed when loading
	 * the first page.
	 */
	private void findData() {
		if (mCurrentPageIndex == 1 || mStartIndex == 0) {
			getUnReadCount();
		}
		if (isSayHiEnable || isQuestionEnable) {
			// The leading comma is cut off by substring(1): both flags give "sayhi,question", only
			// say-hi gives "sayhi," and only question gives "question".
			String templateType = ",";
			if (isSayHiEnable) {
				templateType += "sayhi,";
			}
			if (isQuestionEnable) {
				templateType += "question";
			}
			boolean open = (mStartIndex == 0);
			requestAsync(31, "email/receive-email-list.do", MailListBean.class,
					open, new String[] { "startIndex",
							String.valueOf(mStartIndex), "templateType",
							templateType.substring(1) });
		} else {
			boolean open = (mStartIndex == 0);
			requestAsync(31, "email/receive-email-list.do", MailListBean.class,
					open, new String[] { "startIndex",
							String.valueOf(mStartIndex) });
		}
	}

	private void findViews(View v) {
		list = (PullToRefreshListView) v.findViewById(R.id.list);
		layoutEmpty = v.findViewById(R.id.layoutEmpty);
		imgEmtpyLogo = (ImageView) v.findViewById(R.id.imgEmtpyLogo);
		txtEmtpyTitle = (TextView) v.findViewById(R.id.txtEmtpyTitle);
		txtEmtpyMsg = (TextView) v.findViewById(R.id.txtEmtpyMsg);
		btnEmtpy = (Button) v.findViewById(R.id.btnEmtpy);
		btnNs = v.findViewById(R.id.btnMsg);
		txtCharm = (TextView) v.findViewById(R.id.txtCharm);
		imgClose = v.findViewById(R.id.imgClose);
		viewNs = v.findViewById(R.id.layoutBanner1);
		if(FenteTix.loginAccount.getGender() != 1 && FenteTix.getSystemProperty().isNs()) {		
			viewNs.setVisibility(View.VISIBLE);			
		}
		layoutBannerJymj = v.findViewById(R.id.layoutBannerJymj);
        txtJymj = (TextView) v.findViewById(R.id.txtJymj);
        if(!SPTool.getBoolean(SPTool.getUserIdAppKey("jymj_banner_show"), false)) {
            layoutBannerJymj.setVisibility(View.VISIBLE);
            if(StringTool.isMale(FenteTix.loginAccount.getGender())) {
        txtJymj.setText("你为什么收信这么少？缘来教你技巧>>");
      } else {
        txtJymj.setText("学点自拍技巧，每个人都是女神！快来看看>>");
    }
        }
	}

	/**
	 * Delete-set id for an item: plain member id for sayHi 0, "sayhi_" plus template id for 1 and
	 * 4, "sayhi_" plus qid otherwise.
	 */
	private String getID(MailItem item) {
		int sayHi = item.getSayHi();
		if (sayHi == 0) {
			return item.getObjMemberId();
		} else if ((1 == sayHi) || (4 == sayHi)) {
			return mSayhiDeletePrefix + item.getEmailTemplateId();
		} else {
			return mSayhiDeletePrefix + item.getQid();
		}
	}

	private void getUnReadCount() {
		requestAsync(40, "email/unread-count.do", EmailUnReadCount.class);
	}

	private void invisibleEmptyLayout() {
		layoutEmpty.setVisibility(View.GONE);
	}

	/**
	 * Shows the selected count; an empty selection ends delete mode.
	 */
	private void refreshSecondTitleBar() {
		int count = mDeleteSet.size();
		getBaseActivity().setSecondTitleText(
				getString(R.string.txt_choice_count_unit, String.valueOf(count)));
		if (count == 0) {
			convertDeleteMode(false);
		}
	}

	/**
	 * Unlike autoRefresh this also clears mIsInitQuery, which makes onResume reload from the first
	 * page.
	 */
	private void resetState() {
		mIsInitQuery = false;
		mIsLastPage = false;
		mIsRefreshComplete = false;
		mCurrentPageIndex = 1;
		mStartIndex = 0;
	}

	private void setListeners() {
		list.setAdapter(mAdapter);
		list.setMode(Mode.PULL_FROM_START);
		list.setOnRefreshListener(this);
		list.setOnPullEventListener(this);
		list.setOnLastItemVisibleListener(this);
		imgClose.setOnClickListener(this);
		btnNs.setOnClickListener(this);
		viewNs.setOnClickListener(this);
		layoutBannerJymj.setOnClickListener(this);
	}

	private void visibleEmptyLayout() {
		layoutEmpty.setVisibility(View.VISIBLE);
		imgEmtpyLogo.setImageResource(R.drawable.ic_content_empty_vip);
		txtEmtpyTitle.setText(R.string.txt_mail_inbox_empty);
		txtEmtpyMsg.setText(R.string.txt_say_hi_reception_more);
		btnEmtpy.setVisibility(View.GONE);
		btnEmtpy.setText(R.string.txt_find_fate);
		btnEmtpy.setOnClickListener(this);
	}

	/**
	 * Reloads from the first page; the old rows stay until the result arrives and case 31 clears
	 * them because mStartIndex is 0.
	 */
	public void autoRefresh() {
		mCurrentPageIndex = 1;
		mStartIndex = 0;
		mIsLastPage = false;
		findData();
		if(FenteTix.loginAccount.getGender() != 1 && FenteTix.getSystemProperty().isNs()) {
			requestAsync(307,
					"/app/nvshen/tswk-charm.do", NsTsCharmBean.class);
		}
	}

	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEmtpy: {
			Intent intent = new Intent(getActivity(), RecNewActivity.class);
			intent.putExtra("extra_new_rec_type",
					"new_rec_type_normal");
			getBaseActivity().gotoActivity(intent, ActivityAnim.ENTER_LEFT);
		}
			break;
		case R.id.btnMsg:
		case R.id.layoutBanner1: {
			Intent intent = new Intent(getActivity(), NsActivity.class);
			getBaseActivity().gotoActivity(intent, ActivityAnim.ENTER_LEFT);
			MobclickAgent.onEvent(getActivity(), "ns_inbox");
		}
			break;
		case R.id.layoutBannerJymj:{
		    // The banner stays hidden for this user once tapped.
		    SPTool.put(SPTool.getUserIdAppKey("jymj_banner_show"), true);
            layoutBannerJymj.setVisibility(View.GONE);
		    if(StringTool.isMale(FenteTix.loginAccount.getGender())) {
		        MailSystemFragment.gotoJymjMale(getBaseActivity());
		    } else {
		        MailSystemFragment.gotoJymjFemale(getBaseActivity());
		    }
		}break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsInitQuery = false;
		isSayHiEnable = FenteTix.getSystemProperty().isNewSayHi()
				&& !StringTool.isMale(FenteTix.loginAccount.getGender());
		isQuestionEnable = FenteTix.getSystemProperty().isQuestion()
				&& !StringTool.isMale(FenteTix.loginAccount.getGender());
		mAdapter = new BaseSimpleAdapter(getActivity(),
				R.layout.mail_list_item_inbox, mItemRules);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused on later calls; the else branch detaches it from its old
		// parent, if it still has one, because a view can only be added to one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mail_list_fragment, null);
			findViews(rootView);
			setListeners();

			if (mIsInitQuery && mItemRules.size() == 0) {
				visibleEmptyLayout();
			} else {
				invisibleEmptyLayout();
			}

		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		if(FenteTix.loginAccount.getGender() != 1 && FenteTix.getSystemProperty().isNs()) {
			requestAsync(307,
					"/app/nvshen/tswk-charm.do", NsTsCharmBean.class);
		}
		return rootView;
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		boolean ret = false;
		// Back in delete mode only leaves the mode and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsDeleteMode) {
			convertDeleteMode(false);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode);
		}
		return ret;
	}

	@Override
	public void onLastItemVisible() {
		// Once the end page has been received, reaching the list end loads nothing more.
		if (!mIsLastPage) {
			findData();
			mAdapter.setLoadItemStyle(LoadItemStyle.Loading, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MailInboxFragment");
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			State state, Mode direction) {
		Print.d(TAG,
				"onPullEvent-->state =" + state + ", direction="
						+ direction);
		// Marks a refresh as user-started only when released while pulling from the top.
		if (Mode.PULL_FROM_START == direction
				&& State.RELEASE_TO_REFRESH == state) {
			mIsPullRefresh = true;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Print.d(TAG, "onRefresh-->" + list.getState()
				+ ", mIsPullRefresh=" + mIsPullRefresh);
		// A refresh event not preceded by such a pull does not reload; the flag is cleared either
		// way.
		if (mIsPullRefresh) {
			autoRefresh();
		}
		mIsPullRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsRefreshComplete) {
			mIsRefreshComplete = false;
			list.onRefreshComplete();
		}
		// First display, or return after resetState, starts a full reload unless a refresh is
		// already running. Otherwise a changed global unread count triggers autoRefresh.
		if (list.getState() != State.REFRESHING && !mIsInitQuery) {
			list.startRefresh();
			resetState();
			findData();
		} else if (mUnreadCount != MainActivity.unreadCountMail) {
			autoRefresh();
		}
		MobclickAgent.onPageStart("MailInboxFragment"); // 统计页面
	}

	@Override
	public void onTaskResult(int what, BaseBean bean) {
		// The base handler is skipped only for unread-count results that arrive while on the first
		// page.
		if (what != 40 || mStartIndex != 0) {
			super.onTaskResult(what, bean);
		}
		switch (what) {
		case 31:
			list.onRefreshComplete();
			mIsRefreshComplete = true;
			if (bean.isFailed()) {
				mAdapter.setLoadItemStyle(LoadItemStyle.Failed, false);
			}
			if (bean.isStatusSuccess() || bean.isStatusEndPage()) {
				// A first-page result replaces the list and restarts the unread sum.
				if (mCurrentPageIndex == 1 || mStartIndex == 0) {
					mItemRules.clear();
					mUnreadCount = 0;
				}
				mIsInitQuery = true;
				MailListBean result = (MailListBean) bean;
				if (result.getData() != null) {
					converListRule(result.getData());
					mCurrentPageIndex++;
					// The next page starts after the rows actually held, e.g. 20 rows gives
					// startIndex 20. Skipped duplicates are therefore not counted.
					mStartIndex = mItemRules.size();
					// An end-page status stops further paging and hides the loading footer.
					if (bean.isStatusEndPage()) {
						mIsLastPage = true;
						mAdapter.invisibleRefreshItem();
						list.setFooterDividersEnabled(true);
					} else {
						mAdapter.visibleRefreshItem();
						mAdapter.setLoadItemStyle(LoadItemStyle.Loading, false);
						list.setFooterDividersEnabled(false);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
			if (mItemRules.size() == 0) {
				visibleEmptyLayout();
			} else {
				invisibleEmptyLayout();
			}
			break;
		case 39:
			if (bean.isStatusSuccess()) {
				// Rebuilds each row key from the delete id by stripping "sayhi_", matching the
				// keys chosen in converListRule.
				for (String objId : mDeleteSet) {
					if (objId.startsWith(mSayhiDeletePrefix)) {
						objId = objId.substring(mSayhiDeletePrefix.length());
					}
					ViewRuleSet vrs = ViewRuleSet.buildViewRuleSet(objId);
					mItemRules.remove(vrs);
				}
				mAdapter.notifyDataSetChanged();
				mDeleteSet.clear();
				// If the delete emptied the list but more pages exist, the list reloads from the
				// first page.
				if (!mIsLastPage && mItemRules.size() == 0) {
					resetState();
					findData();
				}
				getUnReadCount();
			}
			// Delete mode ends even when the request fails; the selected ids then stay in
			// mDeleteSet until the next long press clears it.
			convertDeleteMode(false);
			getBaseActivity().dismissProgressDialog();
			break;
		case 40:
			if (bean.isStatusSuccess()) {
				EmailUnReadCount result = (EmailUnReadCount) bean;
				MainActivity.unreadCountAdmin = result.getData().getAdminCount();
				MainActivity.unreadCountMail = result.getData().getReceiveCount();
				if (getBaseActivity() != null
						&& getBaseActivity() instanceof MainActivity) {
					((MainActivity) getBaseActivity()).refreshUnReadCount();
				}
				if (getBaseFragment() != null && getBaseFragment() instanceof MailFragment) {
					((MailFragment) getBaseFragment()).refreshUnReadCount();
				}
				// The help banner is decided only on the first successful count after
				// isShowHelpBanner is set: shown when it was closed fewer than 3 times and there
				// is no unread mail.
				if (isShowHelpBanner
						&& SPTool.getInt("key_mail_less_close_count_"
								+ FenteTix.loginAccount.getUserId(), 0) < 3
						&& MainActivity.unreadCountMail == 0) {
					isBannerShown = true;
				}
				isShowHelpBanner = false;
			}
			break;

			case 307:
				if(bean.isStatusSuccess() || bean.isStatusEndPage()) {
					NsTsCharmBean charmBean = (NsTsCharmBean)bean;
					txtCharm.setText("本周魅力值：" + charmBean.getData().getScoreTswk());
					viewNs.setVisibility(View.VISIBLE);			
				}
			break;
		default:
			break;
		}
	}

	private class ItemOnClickListener implements OnClickListener {
		private MailItem item;

		ItemOnClickListener(MailItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if(v instanceof ImageView) {
				Intent intent = new Intent(getActivity(), ThridDataActivity.class);
				intent.putExtra("extra_user_id", item.getObjMemberId());							
				getBaseActivity().gotoActivity(intent, ActivityAnim.ENTER_LEFT);
			} else {
				boolean isRequestCount = false;
				// Opening an unread mail resets the paging state, so the inbox reloads from the
				// first page on return.
				if(item.getNotReadCount() > 0) {
					resetState();
					isBannerShown = false;
                    isRequestCount = true;
                    MobclickAgent.onEvent(getActivity(), "v2ShowUnreadMail");
                }
				if(item.getSayHi() == 0) {					
					Intent intent = new Intent(getActivity(), MailContentActivity.class);
					intent.putExtra("extra_obj_member_id",
							item.getObjMemberId());
					intent.putExtra("extra_request_unread_count",
							isRequestCount);
					intent.putExtra("extra_is_write_letter", false);
					getBaseActivity()
							.gotoActivity(intent, ActivityAnim.ENTER_LEFT);					
				} else if (item.getSayHi() == 3 ) {
					Intent intent = new Intent(getActivity(), AnswerMailActivity.class);
					intent.putExtra("question", item);
					getBaseActivity().gotoActivity(intent, ActivityAnim.ENTER_LEFT);				
				} else if (item.getSayHi() == 4 ) {
					Intent intent = new Intent(getActivity(), SayHiReplyNew2Activity.class);
					intent.putExtra("extra_data", item.getCountPersion());
					getBaseActivity().gotoActivity(intent, ActivityAnim.ENTER_LEFT);
				}				
			}
		}
	}

	private class ItemOnLongClickListener implements OnLongClickListener {
		private MailItem item;

		ItemOnLongClickListener(MailItem item) {
			this.item = item;
		}

		@Override
		public boolean onLongClick(View v) {
			item.setSelected(true);
			// A long press starts a new selection holding only this item.
			mDeleteSet.clear();
			mDeleteSet.add(getID(item));

			convertDeleteMode(true);
			return true;
		}
	}

	private class ItemChoiceOnClickListener implements OnClickListener {
		private MailItem item;

		ItemChoiceOnClickListener(MailItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			// Sets the background now for immediate feedback; convertDeleteModeData then rebuilds
			// the rules so the state survives rebinding.
			item.setSelected(!item.isSelected());
			view.setBackgroundResource(item.isSelected() ? R.drawable.bg_list_right_angle_press
					: R.drawable.drawable_transparent);
			if (item.isSelected()) {
				mDeleteSet.add(getID(item));
			} else {
				mDeleteSet.remove(getID(item));
			}
			refreshSecondTitleBar();
			convertDeleteModeData();
		}
	}
}
