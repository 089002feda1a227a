package com.fentetix.utility;

import android.util.Log;

/** The app's log. */
public class Print {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
