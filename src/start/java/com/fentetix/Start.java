/*
 * Runs the app under Robolectric as a program. It starts a StubServer, signs in, stores the server
 * URL in the app's settings, opens MainActivity and waits for the list to fill. It then prints
 * every visible, non-empty text on the screen and saves the drawn window as a PNG under target.
 * The server is stopped in the finally block whatever happens.
 */
package com.fentetix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetix.activity.MainActivity;
import com.fentetix.ext.R;
import com.fentetix.stub.SignIn;
import com.fentetix.stub.StubServer;
import com.fentetix.utility.SPTool;
import com.fentetix.widget.listview.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start, hosted by Robolectric (not part of the test run): starts the server
 * stand-in, signs in its user, opens MainActivity, waits for the inbox, then prints the texts on
 * the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Integer.getInteger reads the system property port; when it is unset or not a number, 0
		// is passed to StubServer.start.
		StubServer server = StubServer.start(Integer.getInteger("port", 0));
		try {
			SignIn.signInAs(server);
			SPTool.put("server_url", server.url());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list))
					.getRefreshableView();
			// Waits up to about ten seconds for at least two list children, idling the main looper
			// after each sleep so that results posted there are delivered. It carries on even if
			// the rows never appear.
			for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Gives callbacks posted after the first rows another second of sleeping and idling
			// before the screen is read.
			for (int i = 0; i < 10; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View screen = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(screen, texts);
			System.out.println("=== screen texts ===\n" + texts);
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The target directory must already exist, since FileOutputStream does not create it.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("=== screenshot: target/start.png ===");
		} finally {
			server.stop();
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Invisible or gone subtrees are skipped whole, so only texts a user could see are
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
