package com.fentetix.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentetix.system.FenteTix;

/** The app's settings, kept in its shared preferences. */
public class SPTool {

	private static SharedPreferences sp() {
		return FenteTix.getInstance().getSharedPreferences("fentetix",
				Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	/** Stores a boolean, an int or a string. */
	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = sp().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	/** The key of a setting kept per signed-in user. */
	public static String getUserIdAppKey(String key) {
		return key + "_" + FenteTix.loginAccount.getUserId();
	}
}
