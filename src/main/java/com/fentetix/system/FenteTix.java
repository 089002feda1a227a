package com.fentetix.system;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's global state: the signed-in account and the server's switches, both set by sign-in.
 */
public class FenteTix extends Application {

	/** Avatar sizes in pixels that UrlTool.transformUrl asks the server for. */
	public static final int avatarLargeType = 480;
	public static final int avatarSmallType = 120;

	/** Null while nobody is signed in. */
	public static Account loginAccount;

	private static SystemProperty systemProperty;
	private static FenteTix instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The loader is a process-wide singleton: a new start of the app takes a fresh one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static FenteTix getInstance() {
		return instance;
	}

	public static SystemProperty getSystemProperty() {
		return systemProperty;
	}

	public static void setSystemProperty(SystemProperty property) {
		systemProperty = property;
	}

	public static class Account {
		private final int userId;
		private final int gender;

		public Account(int userId, int gender) {
			this.userId = userId;
			this.gender = gender;
		}

		public int getUserId() { return userId; }
		public int getGender() { return gender; }
	}

	/** Switches of the server: goddess (ns), new say-hi and questions. */
	public static class SystemProperty {
		private final boolean ns, newSayHi, question;

		public SystemProperty(boolean ns, boolean newSayHi, boolean question) {
			this.ns = ns;
			this.newSayHi = newSayHi;
			this.question = question;
		}

		public boolean isNs() { return ns; }
		public boolean isNewSayHi() { return newSayHi; }
		public boolean isQuestion() { return question; }
	}
}
