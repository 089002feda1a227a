package com.fentetix.task.bean;

/** Unread counts: system messages (admin) and received mail. */
public class EmailUnReadCount extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int adminCount, receiveCount;

		public int getAdminCount() { return adminCount; }
		public int getReceiveCount() { return receiveCount; }
	}
}
