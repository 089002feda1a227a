package com.fentetix.utility;

/** Small rules on the values the server hands out. */
public class StringTool {

	/** Gender 1 is a man. */
	public static boolean isMale(int gender) {
		return gender == 1;
	}

	/** The unread badge's text: more than 99 shows as "99+". */
	public static String getUnReadCount(int count) {
		return count > 99 ? "99+" : String.valueOf(count);
	}
}
