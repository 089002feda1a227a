/*
 * Tests SayHiReplyNew2Activity against the StubServer, started with extra_data 7 like the inbox's
 * grouped row. open waits until the title shows 1/7. Reject, accept, question and mail are each
 * checked through the title counting on and through the latest toast. Going past the last person,
 * or loading an empty page, finishes the screen and opens MyReplyRateActivity.
 */
package com.fentetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetix.activity.MyReplyRateActivity;
import com.fentetix.activity.SayHiReplyNew2Activity;
import com.fentetix.activity.ThridDataActivity;
import com.fentetix.ext.R;
import com.fentetix.fragment.MailInboxFragment;
import com.fentetix.stub.SignIn;
import com.fentetix.task.bean.EmailReceiveSayhiDetailBean;
import com.fentetix.utility.SPTool;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The new say-hi screen, opened with the 7 people of the grouped row. */
public class SayHiTest extends AppTest {

	private SayHiReplyNew2Activity open() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SayHiReplyNew2Activity.class)
				.putExtra("extra_data", 7);
		SayHiReplyNew2Activity a = Robolectric.buildActivity(SayHiReplyNew2Activity.class, intent)
				.setup().get();
		// A title ending in 1/7 marks the first person as loaded.
		waitFor(() -> text(a, R.id.txtTitle).endsWith("1/7"));
		return a;
	}

	private static String labels(SayHiReplyNew2Activity a, int id) {
		ViewGroup labels = a.findViewById(id);
		StringBuilder sb = new StringBuilder();
		// Joins each child label's text with a trailing bar, so labels a, b and c read "a|b|c|".
		for (int i = 0; i < labels.getChildCount(); i++) {
			sb.append(((TextView) labels.getChildAt(i)).getText()).append('|');
		}
		return sb.toString();
	}

	/** Rejects and waits for the title to count on to n. */
	private static void reject(SayHiReplyNew2Activity a, int n) throws InterruptedException {
		a.findViewById(R.id.txtReject).performClick();
		waitFor(() -> text(a, R.id.txtTitle).endsWith(n + "/7"));
	}

	@Test
	public void showsFirstPersonWithLoadedAvatar() throws Exception {
		SayHiReplyNew2Activity a = open();
		assertEquals("阿杰", text(a, R.id.txtNicknameUp));
		assertEquals("北京", text(a, R.id.txtWorkcityUp));
		assertEquals("31岁", text(a, R.id.txtAgeUp));
		assertEquals("天蝎座", text(a, R.id.txtConstellationUp));
		// House and car share one label.
		assertEquals("178cm|本科|月薪1-2万|已购房已购车|河北|工程师|", labels(a, R.id.labelLayoutUp));
		ImageView avatar = a.findViewById(R.id.imgAvatarUp);
		// Waits until the avatar view holds a BitmapDrawable more than 100px wide.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() > 100);
	}

	@Test
	public void rejectShowsNextPersonAndTellsInbox() throws Exception {
		SayHiReplyNew2Activity a = open();
		// Set to true before the reject so the assertion afterwards shows that the reject cleared
		// it.
		MailInboxFragment.mIsInitQuery = true;
		reject(a, 2);
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		assertFalse(MailInboxFragment.mIsInitQuery);
		// No house, car or hometown: those labels are left out.
		assertEquals("小林", text(a, R.id.txtNicknameDown));
		assertEquals("175cm|硕士|月薪2-5万|设计师|", labels(a, R.id.labelLayoutDown));
		reject(a, 3);
		assertEquals("172cm|大专|已购车|湖南|销售|", labels(a, R.id.labelLayoutUp));
	}

	@Test
	public void acceptShowsNextPerson() throws Exception {
		SayHiReplyNew2Activity a = open();
		a.findViewById(R.id.txtAccept).performClick();
		waitFor(() -> text(a, R.id.txtTitle).endsWith("2/7"));
		assertEquals("已接受", ShadowToast.getTextOfLatestToast());
		assertEquals("小林", text(a, R.id.txtNicknameDown));
	}

	@Test
	public void asksQuestionFromChosenGroup() throws Exception {
		SayHiReplyNew2Activity a = open();
		a.findViewById(R.id.txtAskQuestion).performClick();
		// The popup appears and its four question types fill in later, so both are waited for.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		ViewGroup types = popup.findViewById(R.id.layoutQuestionType);
		waitFor(() -> types.getChildCount() == 4);
		assertEquals("理想型", ((TextView) types.getChildAt(0)).getText());
		// Changing group replaces the type labels, and tapping the first one sends that question
		// and moves on to person 2.
		popup.findViewById(R.id.txtChangeAnotherGroup).performClick();
		waitFor(() -> "异地恋".equals(((TextView) types.getChildAt(0)).getText().toString()));
		types.getChildAt(0).performClick();
		waitFor(() -> text(a, R.id.txtTitle).endsWith("2/7"));
		assertEquals("问题已发送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsMailOnlyWithText() throws Exception {
		SayHiReplyNew2Activity a = open();
		a.findViewById(R.id.txtSendMessage).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		EditText box = popup.findViewById(R.id.edtSendMailContent);
		View send = popup.findViewById(R.id.btnSendMail);
		assertFalse(send.isEnabled());
		// Whitespace alone leaves send disabled, and text with spaces around it enables it. After
		// sending, the box is emptied and the button layout shows again.
		box.setText("   ");
		assertFalse(send.isEnabled());
		box.setText(" 你好 ");
		assertTrue(send.isEnabled());
		send.performClick();
		waitFor(() -> text(a, R.id.txtTitle).endsWith("2/7"));
		assertEquals("信件已发送", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnLayout).getVisibility());
	}

	@Test
	public void avatarOpensProfile() throws Exception {
		SayHiReplyNew2Activity a = open();
		a.findViewById(R.id.imgAvatarUp).performClick();
		assertEquals("2001", next(a, ThridDataActivity.class).getStringExtra("extra_user_id"));
	}

	@Test
	public void pagesOnThenEndsInReplyRate() throws Exception {
		SayHiReplyNew2Activity a = open();
		// The title's right image opens the reply-rate screen before any paging. Six rejects then
		// go from 2/7 to 7/7, and one more on the last person finishes the screen.
		a.findViewById(R.id.imgTitleRight).performClick();
		next(a, MyReplyRateActivity.class);
		for (int n = 2; n <= 7; n++) {
			reject(a, n);
		}
		assertEquals("思思", text(a, R.id.txtNicknameUp));
		a.findViewById(R.id.txtReject).performClick();
		waitFor(a::isFinishing);
		next(a, MyReplyRateActivity.class);
	}

	@Test
	public void emptyPageEndsInReplyRate() throws Exception {
		// A server that takes the request and never answers, so only the reply below arrives.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Points the app at a port that accepts but never answers, so the screen's own request
			// never completes.
			SPTool.put("server_url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			SayHiReplyNew2Activity a = Robolectric.buildActivity(SayHiReplyNew2Activity.class)
					.setup().get();
			// Delivers a parsed result with status 1 and an empty sayHiList straight to
			// onTaskResult; the screen must finish and open MyReplyRateActivity.
			a.onTaskResult(78, new Gson().fromJson("{\"status\":1,\"data\":{\"sayHiList\":[]}}",
					EmailReceiveSayhiDetailBean.class));
			assertTrue(a.isFinishing());
			next(a, MyReplyRateActivity.class);
		}
	}

	@Test
	public void closesWhenNobodySignedIn() {
		// With nobody signed in, the screen is already finishing when setup returns.
		SignIn.signOut();
		assertTrue(Robolectric.buildActivity(SayHiReplyNew2Activity.class).setup().get()
				.isFinishing());
	}
}
