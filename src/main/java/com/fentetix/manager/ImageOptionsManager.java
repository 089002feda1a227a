package com.fentetix.manager;

import com.fentetix.ext.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** How each kind of image is shown while it loads, when it fails and once loaded. */
public class ImageOptionsManager {

	public enum ImageOptionsStyle {
		AVATAR_RECOMMEND_NEW_SAY_HI, ROUND_AVATAR_MALE, ROUND_AVATAR_FEMALE
	}

	public static DisplayImageOptions getImageOptions(ImageOptionsStyle style) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true);
		switch (style) {
		case ROUND_AVATAR_MALE:
			return round(builder, R.drawable.ic_male_1);
		case ROUND_AVATAR_FEMALE:
			return round(builder, R.drawable.ic_female_1);
		default:
			return builder.build();
		}
	}

	private static DisplayImageOptions round(DisplayImageOptions.Builder builder,
			int defaultImage) {
		return builder.showStubImage(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.displayer(new RoundedBitmapDisplayer(60)).build();
	}
}
