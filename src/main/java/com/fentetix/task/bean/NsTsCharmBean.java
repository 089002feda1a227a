package com.fentetix.task.bean;

/** This week's charm score of the signed-in goddess. */
public class NsTsCharmBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int scoreTswk;

		public int getScoreTswk() { return scoreTswk; }
	}
}
