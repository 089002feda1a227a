package com.fentetix.utility;

import android.text.TextUtils;

/** Builds the addresses of server images. */
public class UrlTool {

	/** The avatar of the given size in pixels; an empty address stays empty. */
	public static String transformUrl(String url, int type) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "size=" + type;
	}
}
