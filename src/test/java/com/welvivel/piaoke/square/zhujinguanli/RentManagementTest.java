/*
 * Drives the rent-management screen (ZhuJinGuanLiActivity) under Robolectric against the test
 * backend. Each test signs in, builds the activity, and then waits for a toast or a visible
 * layout, because loading is asynchronous. The dialog helpers tap a field to open its dialog and
 * then confirm it through dialog_right, so every edit follows the same order: open, change,
 * confirm. One test pays from a record already on file through PayActivity and hands the result
 * back. Another fills an empty record field by field, saves it, and reloads it in a fresh
 * activity. A third covers the signed-out case.
 */
package com.welvivel.piaoke.square.zhujinguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pingplusplus.libone.PayActivity;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.views.EditTextDialog;

@RunWith(RobolectricTestRunner.class)
public class RentManagementTest extends BackendTestCase {


	/**
	 * Polls through the base class's waitFor until the latest toast equals text exactly; if an
	 * earlier toast had the same text, the wait would pass at once.
	 */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(ZhuJinGuanLiActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(ZhuJinGuanLiActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the field and returns the dialog it opens. */
	private static Dialog open(ZhuJinGuanLiActivity a, int id) {
		a.findViewById(id).performClick();
		// getLatestDialog returns the most recently shown dialog, so this relies on the click
		// showing its dialog synchronously.
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm(Dialog d) {
		d.findViewById(R.id.dialog_right).performClick();
	}

	private static void type(ZhuJinGuanLiActivity a, int id, String text) {
		// The cast relies on the field opening an EditTextDialog; the text goes straight into its
		// mEtEnter input instead of being typed key by key.
		EditTextDialog d = (EditTextDialog) open(a, id);
		d.mEtEnter.setText(text);
		confirm(d);
	}

	private static void pick(Dialog d, int row) {
		ListView list = (ListView) d.findViewById(R.id.dialog_list);
		// The row view comes from the adapter and is clicked directly, so it does not have to be
		// laid out on screen; the choice is then confirmed.
		list.getAdapter().getView(row, null, list).performClick();
		confirm(d);
	}

	private static void set(Dialog d, int picker, int value) {
		NumberPicker p = (NumberPicker) d.findViewById(picker);
		// setValue does not notify the listener, so the old value is kept and the dialog, cast to
		// its listener, is called by hand with old and new values, as a user scroll would report
		// them.
		int old = p.getValue();
		p.setValue(value);
		((NumberPicker.OnValueChangeListener) d).onValueChange(p, old, value);
	}

	@Test
	public void recordOnFileShowsThePayAreaAndPaymentComesBackUnpaid() throws Exception {
		signIn("13800000001");
		ZhuJinGuanLiActivity a = Robolectric.buildActivity(ZhuJinGuanLiActivity.class).setup().get();
		// The pay layout appearing marks that the stored record has arrived; the edit layout is
		// hidden at that point.
		waitFor(() -> shows(a, R.id.pay_layout));
		assertFalse(shows(a, R.id.modify_layout));
		assertEquals("120", text(a, R.id.zhujingbao_yu_e));
		assertEquals("陈先生", text(a, R.id.house_owner_name2));
		assertEquals("10500", text(a, R.id.money2_tv));
		assertEquals("付三", text(a, R.id.pay_type_tv));
		assertEquals("每月5日", text(a, R.id.pay_date_tv));
		assertTrue(((CompoundButton) a.findViewById(R.id.notice_me_payrent)).isChecked());

		a.findViewById(R.id.bt_pay).performClick();
		// PayActivity is started for a result asynchronously, so the test polls the queue before
		// taking the entry; the request code is checked so the result can be routed back with the
		// same intent.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		// The first child of content is the layout PayActivity builds; its child 0 is the bill
		// text, followed by the channel buttons and then cancel.
		ViewGroup screen = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		String bill = ((TextView) screen.getChildAt(0)).getText().toString();
		assertTrue(bill, bill.contains("金额 10500.00 元") && bill.contains("房租 x 3个月"));
		assertEquals(6, screen.getChildCount()); // the bill, the four channels the app allows, cancel
		// Tapping the first channel leaves result code 0 with the extra result set to fail.
		screen.getChildAt(1).performClick();
		assertEquals(0, shadowOf(pay).getResultCode());
		assertEquals("fail", shadowOf(pay).getResultIntent().getStringExtra("result"));
		// Robolectric does not pass results between separately built activities, so the result is
		// delivered by hand; the screen then toasts the result string.
		shadowOf(a).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		toast("fail");
	}

	@Test
	public void emptyRecordIsFilledInTheDialogsCheckedAndSaved() throws Exception {
		signIn("13800000002");
		ZhuJinGuanLiActivity a = Robolectric.buildActivity(ZhuJinGuanLiActivity.class).setup().get();
		// A user with no record on file gets this toast and the edit layout instead of the pay
		// layout.
		toast("数据为空，请先填写");
		assertTrue(shows(a, R.id.modify_layout));
		// Saving with empty fields is refused on the device, with a toast.
		a.findViewById(R.id.bt_ok).performClick();
		toast("请填写完整后再尝试");

		type(a, R.id.house_owner_name, "王房东");
		EditTextDialog rent = (EditTextDialog) open(a, R.id.rent_price_tv);
		// The rent dialog checks only length: this seven-character value keeps it open, while the
		// four-character value below passes even with a letter in it.
		rent.mEtEnter.setText("1234567");
		confirm(rent);
		assertTrue(rent.isShowing()); // more than 6 characters
		rent.mEtEnter.setText("28O0");
		confirm(rent);
		assertFalse(rent.isShowing());

		Dialog payType = open(a, R.id.pay_type_tv);
		// Confirming before any row is picked keeps the dialog open.
		confirm(payType);
		assertTrue(payType.isShowing()); // nothing chosen
		// Row 2, the third option, is 付六.
		pick(payType, 2);
		assertEquals("付六", text(a, R.id.pay_type_tv));

		// The pickers are set in the order year, month, day; moving the month back after choosing
		// day 31 has to clamp the day, which the field then shows as 2015-02-28.
		Dialog moveIn = open(a, R.id.move_in_time_tv);
		set(moveIn, R.id.year_picker, 2015);
		set(moveIn, R.id.month_picker, 3);
		set(moveIn, R.id.day_picker, 31);
		set(moveIn, R.id.month_picker, 2); // February 2015 has 28 days
		confirm(moveIn);
		assertEquals("2015-02-28", text(a, R.id.move_in_time_tv));

		Dialog payDay = open(a, R.id.pay_date_tv);
		// The pay-date dialog uses the date pickers with the year picker gone, so only the day
		// counts: day 8 becomes 每月8日.
		assertEquals(View.GONE, payDay.findViewById(R.id.year_picker).getVisibility());
		set(payDay, R.id.day_picker, 8);
		confirm(payDay);
		assertEquals("每月8日", text(a, R.id.pay_date_tv));

		// Row 1 of the payment-method list is 微信.
		pick(open(a, R.id.pay_type), 1);
		assertEquals("微信", text(a, R.id.pay_type));
		type(a, R.id.account_tv, "wx2800");
		// Two clicks leave the reminder off; the reloaded screen later shows the unchecked state
		// was saved.
		a.findViewById(R.id.notice_me_payrent).performClick();
		a.findViewById(R.id.notice_me_payrent).performClick(); // the reminder on, and off again

		a.findViewById(R.id.bt_ok).performClick();
		toast("月租价格须为正整数"); // the letter O: the server refuses
		assertTrue(shows(a, R.id.modify_layout));
		// Only the rent is retyped; the other fields keep their values after the refused save.
		type(a, R.id.rent_price_tv, "2800");
		a.findViewById(R.id.bt_ok).performClick();
		toast("更新成功");
		assertTrue(shows(a, R.id.pay_layout));
		// money2_tv shows the monthly rent times the months of the pay type: 2800 × 6 (付六) =
		// 16800.
		assertEquals("16800", text(a, R.id.money2_tv));
		assertEquals("wx2800", text(a, R.id.pay_account));

		// A fresh activity loads from the server, which shows the values were stored and not only
		// displayed.
		ZhuJinGuanLiActivity again = Robolectric.buildActivity(ZhuJinGuanLiActivity.class).setup().get();
		waitFor(() -> shows(again, R.id.pay_layout));
		assertEquals("王房东", text(again, R.id.house_owner_name2));
		assertEquals("每月8日", text(again, R.id.pay_date_tv));
		assertFalse(((CompoundButton) again.findViewById(R.id.notice_me_payrent)).isChecked());
	}

	@Test
	public void signedOutTheScreenAsksForSignIn() throws Exception {
		// Clearing the cookies drops the session, so loading toasts a sign-in request and the edit
		// layout stays.
		PiaoKeApplication.removeAllCookie();
		ZhuJinGuanLiActivity a = Robolectric.buildActivity(ZhuJinGuanLiActivity.class).setup().get();
		toast("请先登录");
		assertTrue(shows(a, R.id.modify_layout));
		assertFalse(shows(a, R.id.pay_layout));
	}
}
