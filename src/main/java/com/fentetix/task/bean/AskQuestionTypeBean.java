package com.fentetix.task.bean;

import java.util.ArrayList;

/** One group of the question types a say-hi can be answered with. */
public class AskQuestionTypeBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private ArrayList<QuestionType> list;
		private int group;

		public ArrayList<QuestionType> getList() {
			return list;
		}

		public int getGroup() {
			return group;
		}
	}

	public static class QuestionType {
		private int type;
		private String name;

		public int getType() { return type; }
		public String getName() { return name; }
	}
}
