/*
 * Drives MainActivity's inbox against the StubServer and reads rows through the list's
 * BaseSimpleAdapter. The row count comes from counting items until the footer's null, a row's data
 * item is the tag of its ViewRuleSet, and a row view is built fresh with getView. The tests cover
 * the first page, reattaching, paging, pull to refresh, tapping rows, delete mode, unread counts,
 * banners, switch-dependent row kinds, highlighted text, grouped avatars and a stopped server.
 * Several tests change server data with call before or during the test.
 */
package com.fentetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentetix.activity.AnswerMailActivity;
import com.fentetix.activity.MailContentActivity;
import com.fentetix.activity.MainActivity;
import com.fentetix.activity.NsActivity;
import com.fentetix.activity.SayHiReplyNew2Activity;
import com.fentetix.ext.R;
import com.fentetix.fragment.MailFragment;
import com.fentetix.fragment.MailInboxFragment;
import com.fentetix.stub.SignIn;
import com.fentetix.task.bean.MailListBean.MailItem;
import com.fentetix.widget.listview.BaseSimpleAdapter;
import com.fentetix.widget.listview.ViewRuleSet;
import com.fentetix.widget.listview.library.PullToRefreshBase.State;
import com.fentetix.widget.listview.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The inbox in MailFragment in MainActivity; the user is a woman with all switches on. */
public class InboxTest extends AppTest {

	/**
	 * Member ids sent as one comma-separated objMemberIds parameter of the delete request in two
	 * tests.
	 */
	private static final String NO_MAIL = "3001,3002,3003,3004,3005,3006,3007,3008";

	private static MainActivity start() throws InterruptedException {
		return started(Robolectric.buildActivity(MainActivity.class).setup());
	}

	private static MainActivity started(ActivityController<MainActivity> c)
			throws InterruptedException {
		// Ends as soon as the list is in RESET. That is also the list's initial state, so the wait
		// passes at once unless the list is refreshing.
		waitFor(() -> list(c.get()).getState() == State.RESET);
		return c.get();
	}

	private static PullToRefreshListView list(Activity a) {
		return a.findViewById(R.id.list);
	}

	private static BaseSimpleAdapter adapter(Activity a) {
		return (BaseSimpleAdapter) list(a).getRefreshableView().getAdapter();
	}

	private static int rows(Activity a) {
		int n = 0;
		// Walks positions until getItem returns null, which happens at the footer or past the end.
		// With 10 rows and the footer on, it stops at 10.
		while (adapter(a).getItem(n) != null) {
			n++;
		}
		return n;
	}

	private static MailItem item(Activity a, int i) {
		return (MailItem) ((ViewRuleSet) adapter(a).getItem(i)).getTag();
	}

	private static View row(Activity a, int i) {
		// A null convertView makes the adapter inflate and bind a new row on each call. Assertions
		// therefore read freshly bound rule values, not the view the ListView shows.
		return adapter(a).getView(i, null, list(a).getRefreshableView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static MailInboxFragment inbox(Activity a) {
		// The inbox is a child fragment of MailFragment: first the fragment in the main content
		// container, then its child in the mail content container.
		return (MailInboxFragment) ((MailFragment) a.getFragmentManager()
				.findFragmentById(R.id.layoutMainContent)).getChildFragmentManager()
				.findFragmentById(R.id.layoutMailContent);
	}

	private static String kinds(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(a); i++) {
			// Appends each distinct getSayHi value once, in order of first appearance. For
			// example, rows of kinds 4, 0, 1, 0, 3 give "4013".
			if (sb.indexOf("" + item(a, i).getSayHi()) < 0) {
				sb.append(item(a, i).getSayHi());
			}
		}
		return sb.toString();
	}

	@Test
	public void firstPageShowsRowsOrEmptyView() throws Exception {
		MainActivity a = start();
		// First page: 10 data rows. Row 0 is the grouped say-hi row with count 7, row 1 is a mail
		// whose nickname has a right compound drawable, and row 4 is a question row.
		assertEquals(10, rows(a));
		assertEquals("有7个人向你打招呼", text(row(a, 0), R.id.txtSayHi));
		assertEquals("7", text(row(a, 0), R.id.txtUnReadCount));
		View vip = row(a, 1);
		assertEquals("明轩", text(vip, R.id.txtNickname));
		assertTrue(((TextView) vip.findViewById(R.id.txtNickname)).getCompoundDrawables()[2] != null);
		assertEquals("30岁 176cm 北京 12-14 20:31 2", text(vip, R.id.txtAge) + " "
				+ text(vip, R.id.txtHeight) + " " + text(vip, R.id.txtCity) + " "
				+ text(vip, R.id.txtTime) + " " + text(vip, R.id.txtUnReadCount));
		assertEquals("3个问题待回答", text(row(a, 4), R.id.txtSayHi));
		assertEquals(View.GONE, a.findViewById(R.id.layoutEmpty).getVisibility());

		// Deletes the listed mails on the server and signs in with other arguments. A new
		// MainActivity then shows the empty layout.
		call("email/delete-email-by-id.do", "objMemberIds", NO_MAIL, "templateIds", "");
		SignIn.signIn(1001, 1, false, false, false);
		assertEquals(View.VISIBLE, start().findViewById(R.id.layoutEmpty).getVisibility());
	}

	@Test
	public void inboxViewComesBackAfterDetach() throws Exception {
		MainActivity a = start();
		MailInboxFragment inbox = inbox(a);
		// Detaching and attaching again rebuilds the fragment's view, and the adapter found
		// afterwards must still have the 10 rows.
		inbox.getFragmentManager().beginTransaction().detach(inbox).commitNow();
		inbox.getFragmentManager().beginTransaction().attach(inbox).commitNow();
		assertEquals(10, rows(a));
	}

	@Test
	public void lastRowLoadsNextPageUntilEndPage() throws Exception {
		MainActivity a = start();
		// 10 rows plus the footer make 11. Selecting position 10 brings the footer into view, and
		// the test expects 5 more rows to load. A count of 15 with 15 rows means the footer is
		// then off.
		assertEquals(11, adapter(a).getCount());
		list(a).getRefreshableView().setSelection(10);
		waitFor(() -> rows(a) == 15);
		assertEquals(15, adapter(a).getCount());
	}

	@Test
	public void pullDownReloads() throws Exception {
		MainActivity a = start();
		// Replies to member 2001 on the server first, so the reload is expected to bring the
		// grouped count from 7 to 6.
		call("email/reply-new-sayhi.do", "objMemberId", "2001", "content", "0");
		PullToRefreshListView list = list(a);
		long t = SystemClock.uptimeMillis();
		// The first move from y 10 to y 100 gives dy 90, which must exceed touch slop to start the
		// drag. At y 600, dy is 590, so the header is 295px high. Release then sets REFRESHING at
		// once, before any reply arrives.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 600; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		assertEquals(State.REFRESHING, list.getState());
		waitFor(() -> "有6个人向你打招呼".equals(text(row(a, 0), R.id.txtSayHi)));
		waitFor(() -> list.getState() == State.RESET);
	}

	@Test
	public void tappingRowsOpensTheirScreens() throws Exception {
		MainActivity a = start();
		// Row 1 opens MailContentActivity with member id 3001 and asks it to request unread
		// counts. Row 4 opens the answer screen with question q1. Row 0 opens the say-hi screen
		// with its count, 7.
		row(a, 1).performClick();
		Intent mail = next(a, MailContentActivity.class);
		assertEquals("3001", mail.getStringExtra("extra_obj_member_id"));
		assertTrue(mail.getBooleanExtra("extra_request_unread_count", false));
		Activity content = Robolectric.buildActivity(MailContentActivity.class, mail).setup().get();
		assertTrue(((TextView) content.findViewById(R.id.txtHanded)).getText().toString()
				.contains("extra_obj_member_id: 3001"));
		row(a, 4).performClick();
		assertEquals("q1", ((MailItem) next(a, AnswerMailActivity.class)
				.getSerializableExtra("question")).getQid());
		row(a, 0).performClick();
		assertEquals(7, next(a, SayHiReplyNew2Activity.class).getIntExtra("extra_data", 0));
	}

	@Test
	public void deleteModeSelectsAndDeletes() throws Exception {
		MainActivity a = start();
		View bar = a.findViewById(R.id.txtSecondTitle);
		// A long click enters delete mode with one row selected, and later clicks toggle rows.
		// Deselecting both rows closes the bar, and Back also leaves delete mode and clears the
		// selection.
		row(a, 1).performLongClick();
		assertEquals("已选择1项", text(a, R.id.txtSecondTitle));
		row(a, 2).performClick();
		assertEquals("已选择2项", text(a, R.id.txtSecondTitle));
		row(a, 1).performClick();
		row(a, 2).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		row(a, 1).performLongClick();
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(item(a, 1).isSelected());

		row(a, 1).performLongClick();
		row(a, 2).performClick();
		// Selects rows 1 and 2, taps delete and confirms the dialog. The inbox then drops from 10
		// to 8 rows, the row at position 1 is member 3002, and the delete button is hidden.
		a.findViewById(R.id.btnBaseDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> text(a, R.id.txtMainUnread).startsWith("未读信件 13"));
		assertEquals(8, rows(a));
		assertEquals("3002", item(a, 1).getObjMemberId());
		assertEquals(View.GONE, a.findViewById(R.id.btnBaseDelete).getVisibility());
	}

	@Test
	public void unreadCountsReachBothScreensAndReloadOnReturn() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = started(c);
		// After startup the unread count appears both in the main header text and in the mail tab
		// title.
		waitFor(() -> text(a, R.id.txtMainUnread).equals("未读信件 16　系统消息 2"));
		assertEquals("收件箱（未读 16）", text(a, R.id.txtMailUnread));
		call("email/reply-new-sayhi.do", "objMemberId", "2001", "content", "0");
		// The say-hi screen asks for the counts when it has loaded.
		row(a, 0).performClick();
		SayHiReplyNew2Activity s = Robolectric.buildActivity(SayHiReplyNew2Activity.class,
				next(a, SayHiReplyNew2Activity.class)).setup().get();
		waitFor(() -> text(a, R.id.txtMailUnread).equals("收件箱（未读 15）"));
		s.findViewById(R.id.txtReject).performClick();
		waitFor(() -> text(s, R.id.txtTitle).endsWith("2/7"));
		// Pausing and resuming makes the inbox reload. After one reply and one reject, the grouped
		// count reads 5 and the main unread count 14.
		c.pause().resume();
		waitFor(() -> "有5个人向你打招呼".equals(text(row(a, 0), R.id.txtSayHi)));
		waitFor(() -> text(a, R.id.txtMainUnread).startsWith("未读信件 14"));
	}

	@Test
	public void goddessSeesCharmAndOpensNs() throws Exception {
		MainActivity a = start();
		// For this signed-in user, the charm text and the first banner show, and both the message
		// button and that banner open NsActivity.
		assertEquals("本周魅力值：86", text(a, R.id.txtCharm));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBanner1).getVisibility());
		a.findViewById(R.id.btnMsg).performClick();
		next(a, NsActivity.class);
		a.findViewById(R.id.layoutBanner1).performClick();
		next(a, NsActivity.class);
	}

	@Test
	public void tipsBannerShowsUntilTapped() throws Exception {
		MainActivity a = start();
		View banner = a.findViewById(R.id.layoutBannerJymj);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("学点自拍技巧，每个人都是女神！快来看看>>", text(a, R.id.txtJymj));
		// Tapping hides the banner and opens the server's help page. A second MainActivity also
		// keeps it hidden, so the tap is remembered beyond the activity.
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(server.url() + "help/jymj-female.html",
				shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, start().findViewById(R.id.layoutBannerJymj).getVisibility());
	}

	@Test
	public void switchesChooseRowKindsAndBanners() throws Exception {
		// The switches passed to each sign-in decide which row kinds appear. The first user gives
		// 4, 0, 1 and 3. The last sign-in gives 8 rows, all of kind 0, no first banner and a
		// different tips text.
		assertEquals("4013", kinds(start()));
		SignIn.signIn(1001, 2, false, true, false);
		assertEquals("401", kinds(start()));
		SignIn.signIn(1001, 2, false, false, true);
		assertEquals("03", kinds(start()));
		SignIn.signIn(1001, 1, true, true, true);
		MainActivity man = start();
		assertEquals(8, rows(man));
		assertEquals("0", kinds(man));
		assertEquals(View.GONE, man.findViewById(R.id.layoutBanner1).getVisibility());
		assertEquals("你为什么收信这么少？缘来教你技巧>>", text(man, R.id.txtJymj));
	}

	@Test
	public void highlightOnlyWithinTheText() throws Exception {
		call("email/delete-email-by-id.do", "objMemberIds", NO_MAIL, "templateIds", "");
		// After the listed mails are deleted, row 4 uses template t3 and its text carries one red
		// span from index 2 to 4. Row 6 uses template t4 and gets plain text with no spans.
		MainActivity a = start();
		assertEquals("t3", item(a, 4).getEmailTemplateId());
		Spanned t3 = (Spanned) ((TextView) row(a, 4).findViewById(R.id.txtSayHi)).getText();
		ForegroundColorSpan[] red = t3.getSpans(2, 3, ForegroundColorSpan.class);
		assertEquals(0xffe64652, red[0].getForegroundColor());
		assertEquals(2, t3.getSpanStart(red[0]));
		assertEquals(4, t3.getSpanEnd(red[0]));
		assertEquals("t4", item(a, 6).getEmailTemplateId());
		assertFalse(((TextView) row(a, 6).findViewById(R.id.txtSayHi)).getText() instanceof Spanned);
	}

	@Test
	public void groupedRowShowsOneToFourAvatars() throws Exception {
		MainActivity a = start();
		MailInboxFragment inbox = inbox(a);
		// Each pattern marks which of the six avatar views below is VISIBLE. The loop waits for a
		// pattern, sends say-hi replies and auto-refreshes before expecting the next pattern.
		String[] shown = { "V-----", "-VVVVV", "-VV-VV", "-VVV--", "------" };
		int answered = 2001;
		for (String expected : shown) {
			waitFor(() -> expected.equals(avatars(row(a, 0))));
			// The do-while sends replies for 2001, 2002 and 2003 on the first pass, because it
			// repeats while answered is below 2004. Each later pass sends one id, 2004 to 2007.
			do {
				call("email/reply-new-sayhi.do", "objMemberId", "" + answered++, "content", "1");
			} while (answered < 2004);
			inbox.autoRefresh();
		}
		assertTrue(item(a, 0).getAvatar().endsWith("/avatar/2007.png"));
	}

	private static String avatars(View row) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.imgSayHiAvatar, R.id.layoutSayHiAvatar,
				R.id.imgSayHiAvatarMerge1, R.id.imgSayHiAvatarMerge2,
				R.id.imgSayHiAvatarMerge3, R.id.imgSayHiAvatarMerge4 }) {
			sb.append(row.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
		}
		return sb.toString();
	}

	@Test
	public void serverDownShowsFailureAndClosesSayHi() throws Exception {
		// With the server stopped before start, the load fails: a failure toast shows, the empty
		// layout shows, and the say-hi screen finishes on its own.
		server.stop();
		MainActivity a = start();
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEmpty).getVisibility());
		SayHiReplyNew2Activity s = Robolectric.buildActivity(SayHiReplyNew2Activity.class)
				.setup().get();
		waitFor(s::isFinishing);
	}
}
