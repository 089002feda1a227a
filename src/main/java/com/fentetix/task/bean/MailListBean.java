package com.fentetix.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of inbox rows. sayHi tells the row: 0 a mail, 1 a say-hi template, 3 a question,
 * 4 the grouped say-hi's of countPersion people.
 */
public class MailListBean extends BaseBean {

	private ArrayList<MailItem> data;

	public ArrayList<MailItem> getData() {
		return data;
	}

	public static class MailItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String objMemberId, nickname, avatar = "", workCity, content, sendTime;
		private String qid, emailTemplateId, emailTemplateContent;
		private String[] avatars;
		private int sayHi, gender, age, height, isVipUser, notReadCount, notAnswerCount;
		private int startIndex, endIndex, countPersion;
		private boolean selected;

		public String getObjMemberId() { return objMemberId; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public void setAvatar(String avatar) { this.avatar = avatar; }
		public String getWorkCity() { return workCity; }
		public String getContent() { return content; }
		public String getSendTime() { return sendTime; }
		public String getQid() { return qid; }
		public String getEmailTemplateId() { return emailTemplateId; }
		public String getEmailTemplateContent() { return emailTemplateContent; }
		public String[] getAvatars() { return avatars; }
		public int getSayHi() { return sayHi; }
		public int getGender() { return gender; }
		public int getAge() { return age; }
		public int getHeight() { return height; }
		public int getIsVipUser() { return isVipUser; }
		public int getNotReadCount() { return notReadCount; }
		public int getNotAnswerCount() { return notAnswerCount; }
		public int getStartIndex() { return startIndex; }
		public int getEndIndex() { return endIndex; }
		public int getCountPersion() { return countPersion; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean selected) { this.selected = selected; }
	}
}
