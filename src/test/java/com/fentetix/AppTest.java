/*
 * Base for the Robolectric tests. Before each test it starts a fresh StubServer, stores its URL in
 * the app's settings, signs in and clears MainActivity's static unread count. After each test it
 * stops the server and signs out. The helpers wait on conditions by idling the main looper, send
 * requests through HttpTask and check which activity was started next.
 */
package com.fentetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentetix.activity.MainActivity;
import com.fentetix.stub.SignIn;
import com.fentetix.stub.StubServer;
import com.fentetix.task.HttpTask;
import com.fentetix.task.bean.BaseBean;
import com.fentetix.utility.SPTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Each test: the server stand-in on this machine and its user (a woman, all switches) signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		SPTool.put("server_url", server.url());
		SignIn.signInAs(server);
		// The static count outlives activities, so it is reset to keep one test's value from
		// reaching the next.
		MainActivity.unreadCountMail = 0;
	}

	@After
	public void stopServer() {
		server.stop();
		SignIn.signOut();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 20ms each, about ten seconds, idling the main looper so that
		// posted callbacks run. The final assertion fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Sends a request to the server through the app's network layer. */
	static BaseBean call(String path, String... keyValuePairs) throws InterruptedException {
		// A one-element array lets the lambda store the result, because locals captured by a
		// lambda must be effectively final.
		BaseBean[] result = new BaseBean[1];
		HttpTask.request(RuntimeEnvironment.getApplication(), 0, path, BaseBean.class,
				keyValuePairs, (code, bean) -> result[0] = bean);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** The screen that activity started last, checked to be of the class given. */
	static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
