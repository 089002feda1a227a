package com.fentetix.task.bean;

import java.util.ArrayList;

/** One page of the people who said hi and are not answered yet. */
public class EmailReceiveSayhiDetailBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private ArrayList<SayHiDetailItem> sayHiList = new ArrayList<SayHiDetailItem>();

		public ArrayList<SayHiDetailItem> getSayHiList() {
			return sayHiList;
		}
	}

	public static class SayHiDetailItem {
		private String objMemberId, nickname, objAvatar, workCity, constellation;
		private String education, salary, house, car, hometown, occupation;
		private int gender, age, height;

		public String getObjMemberId() { return objMemberId; }
		public String getNickname() { return nickname; }
		public String getObjAvatar() { return objAvatar; }
		public String getWorkCity() { return workCity; }
		public String getConstellation() { return constellation; }
		public String getEducation() { return education; }
		public String getSalary() { return salary; }
		public String getHouse() { return house; }
		public String getCar() { return car; }
		public String getHometown() { return hometown; }
		public String getOccupation() { return occupation; }
		public int getGender() { return gender; }
		public int getAge() { return age; }
		public int getHeight() { return height; }
	}
}
