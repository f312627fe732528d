/*
 * Drives MyVideoActivity's SwipeListView with synthetic touch events, against a backend restarted
 * before every test because deletes change its data. Row counts leave out the pull header and the
 * load-more footer, and list positions include the header, so position 1 is the first listing.
 * Touches go through dispatchTouchEvent with the main looper idled after each one, so posted work
 * runs before the next step; a swipe sends down, two moves, then up. The tests cover opening a
 * listing, deleting by swipe and by button, the swipe direction and distance rules, paging, and
 * the server's owner and session checks, called directly through RequestInformation.
 */
package com.welvivel.piaoke.userinfo.myvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.video.WebViewActivity;

/**
 * 我的视频: the signed-in user 10001 has listings 1..6 (the latest first, 5 a page); 7 is 10002's. MyVideoFragment's
 * 1.5 s tap debounce is static and reads the wall clock, so only one test taps a row's front.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest extends BackendTestCase {
	/**
	 * Set by open and read by every helper below.
	 */
	private MyVideoActivity activity;
	private SwipeListView list;

	@Before
	public void freshBackendAndSignIn() throws Exception {
		stopBackend(); // deletes change the data: a fresh backend for each test
		startBackend();
		signIn("13800000001");
	}

	private void open(int rows) throws Exception {
		activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
		list = (SwipeListView) activity.findViewById(R.id.pull_to_refresh_listview);
		// Waiting for the exact count marks that the first page has loaded.
		waitFor(() -> rows() == rows);
	}

	private int rows() {
		// Before the adapter is set the count is 0; after that, header and footer are subtracted,
		// so 7 adapter items mean 5 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2; // pull header and load-more footer
	}

	private String id(int position) {
		// getItemAtPosition counts the header, so position 1 is the first listing.
		return ((QiuZuEntity) list.getItemAtPosition(position)).getId();
	}

	/** The row at a list position, laid out. */
	private ViewGroup row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among laid-out children, so the first visible position is
		// subtracted; idling first makes sure layout has run.
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private View front(int position) {
		// Child 1 is the front view that slides; its translationX shows whether the row is open.
		return row(position).getChildAt(1);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger from x to x + dx across the middle of the row. */
	private void swipe(int position, float x, float dx) {
		View r = row(position);
		// getTop is relative to the list, so y is the row's vertical middle in the coordinates the
		// list dispatches with.
		float y = r.getTop() + r.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The move is split into two steps so the list sees motion before the final point.
		touch(MotionEvent.ACTION_MOVE, x + dx / 2, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y);
		touch(MotionEvent.ACTION_UP, x + dx, y);
	}

	private void tap(int position, float x) {
		View r = row(position);
		float y = r.getTop() + r.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listOpenAndSwipeDelete() throws Exception {
		open(5);
		assertEquals("6", id(1));
		TextView des = (TextView) front(1).findViewById(R.id.house_des_tv);
		assertEquals("仁恒河滨城 一室一厅", des.getText().toString());

		// A tap at x 100 on the front opens listing 6 in WebViewActivity.
		tap(1, 100);
		// Just inside the top of row 1.
		float y = list.getChildAt(1).getTop() + 5;
		touch(MotionEvent.ACTION_DOWN, 100, y); // a second tap within 1.5 s is ignored
		touch(MotionEvent.ACTION_UP, 100, y);
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("6", ((QiuZuEntity) web.getSerializableExtra(MyVideoFragment.QIUZHU_ENTITY)).getId());
		assertNull(nextStarted());

		int width = row(1).getWidth();
		// Starting 20 px from the right edge and moving left by half the width leaves the row
		// open.
		swipe(1, width - 20, -width / 2f);
		assertTrue(front(1).getTranslationX() < 0);
		tap(1, width - 10); // on the uncovered back
		// The tap near the right edge hits the uncovered back, which deletes the row: the count
		// drops to 4 and listing 5 moves up.
		waitFor(() -> rows() == 4);
		assertEquals("5", id(1));
		// Reloading page 1 gives 5 rows with listing 5 first, since 6 is gone on the server too.
		list.initRefresh(0); // the server has it gone too
		waitFor(() -> rows() == 5 && id(1).equals("5"));
	}

	@Test
	public void deleteButtonAsksFirst() throws Exception {
		open(5);
		front(1).findViewById(R.id.delete_bt).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认要删除吗?", ((TextView) ask.findViewById(R.id.msgTv)).getText().toString());
		ask.findViewById(R.id.button_no).performClick();
		assertFalse(ask.isShowing());
		assertEquals(5, rows());

		// Position 2 is listing 5; after deleting it, the order is 6, then 4.
		front(2).findViewById(R.id.delete_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		waitFor(() -> rows() == 4);
		assertEquals("6", id(1));
		assertEquals("4", id(2));
	}

	@Test
	public void swipeRules() throws Exception {
		open(5);
		int width = row(1).getWidth();
		swipe(1, 20, width / 2f); // mode 3 swipes to the left only
		assertEquals(0f, front(1).getTranslationX(), 0);
		swipe(1, width - 20, -10); // too short: slides back
		assertEquals(0f, front(1).getTranslationX(), 0);

		// Half the width to the left opens the row, as in the first test.
		swipe(1, width - 20, -width / 2f);
		tap(1, 100); // a tap on an open row's front closes it
		assertEquals(0f, front(1).getTranslationX(), 0);
		assertNull(nextStarted());
	}

	@Test
	public void listsPagedToTheOwnerWhoAloneDeletes() throws Exception {
		open(5);
		tapFooterOffline(list, activity.findViewById(R.id.msgInfoTv)); // the loaded rows stay
		assertEquals(5, rows());
		list.initRefresh(0); // a refresh brings the footer back
		waitFor(() -> footerShown(list));
		// Page 2 adds only listing 1, the sixth row.
		tapFooter(list);
		waitFor(() -> rows() == 6);
		assertEquals("1", id(6));
		tapFooter(list); // page 3 is empty: the footer hides
		waitFor(() -> !footerShown(list));
		assertEquals(6, rows());

		// Deleting listing 7, which belongs to another user, answers stat 400; without cookies,
		// deleting listing 1 answers 500.
		assertEquals(400, call("http://api.service.example/index/my_charges_del?charges_id=7").getStat());
		PiaoKeApplication.removeAllCookie();
		assertEquals(500, call("http://api.service.example/index/my_charges_del?charges_id=1").getStat());

		// without a session the list asks for sign-in, once
		open(0);
		// open(0) is used because nothing loads without a session.
		waitFor(() -> "请先登录".equals(((TextView) activity.findViewById(R.id.msgInfoTv)).getText().toString()));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		list.initRefresh(0);
		// Advancing the looper by one second gives any repeated load time to start a second
		// sign-in; none does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted());
	}

	private BaseEntity call(String url) throws Exception {
		// A one-element array lets the anonymous callback store the answer, since it can only
		// capture effectively final locals.
		BaseEntity[] answer = new BaseEntity[1];
		RequestInformation request = new RequestInformation(url, "GET");
		request.setCallback(new JsonCallback<BaseEntity>() {
			@Override
			public void onCallback(BaseEntity callback) {
				answer[0] = callback;
			}

			@Override
			public void onFailure(AppException exception) {
			}
		}.setReturnType(BaseEntity.class));
		request.execute();
		waitFor(() -> answer[0] != null);
		return answer[0];
	}
}
