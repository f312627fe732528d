/*
 * Exercises the company screens against the test backend, with CityGeocoder installed as a shadow
 * to answer the app's city lookups. AddCompanyActivity lists the user's companies and starts
 * CompanySelectActivity for a result. The picker searches companies in the located city and
 * returns the chosen CompanyEntity under the BACK_XIAOQU_MAPENTITY extra. The test hands that
 * result back to the adder by hand with receiveResult. Clicks go through UserTestSupport.click so
 * a stored last-click time never swallows one, and locate must run before a search can reach the
 * server. The tests cover the add-and-delete round trip, checks made before and at the server, the
 * picker's paging and back behaviour, and the signed-out path.
 */
package com.welvivel.piaoke.userinfo;

import static com.welvivel.piaoke.userinfo.UserTestSupport.click;
import static com.welvivel.piaoke.userinfo.UserTestSupport.locate;
import static com.welvivel.piaoke.userinfo.UserTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivel.piaoke.CityGeocoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity;
import com.welvivel.piaoke.userinfo.addcompany.CompanySelectActivity;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class CompanyTest extends BackendTestCase {

	/**
	 * A latitude and longitude pair handed to locate; the searches below expect it to resolve to
	 * the city whose companies they list.
	 */
	private static final double[] PEOPLES_SQUARE = { 31.2304, 121.4737 };

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String name(ListView list, int row) {
		// rows unwraps the header and footer adapter, so row indices here count data rows only,
		// while performItemClick positions include the header.
		return ((CompanyEntity) rows(list).getItem(row)).getName();
	}

	/** Types the search text and waits for that many rows. */
	private static ListView search(CompanySelectActivity pick, String text, int rows) throws Exception {
		ListView list = list(pick, R.id.brand_listView);
		((EditText) pick.findViewById(R.id.tv_serach)).setText(text);
		// Waiting for an exact count, not merely a non-empty list, keeps a partial or earlier
		// result list from passing.
		waitFor(() -> rows(list).getCount() == rows);
		return list;
	}

	private static CompanyEntity picked(CompanySelectActivity pick) {
		// Picking a row and pressing back both end with RESULT_OK and a finishing activity,
		// checked before the entity is read.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertTrue(pick.isFinishing());
		return (CompanyEntity) shadowOf(pick).getResultIntent().getSerializableExtra("BACK_XIAOQU_MAPENTITY");
	}

	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void companyIsSearchedPickedAddedListedAndDeleted() throws Exception {
		signIn("13800000001");
		// Locating before the screen opens gives the list and the picker a city to search in.
		locate(PEOPLES_SQUARE[0], PEOPLES_SQUARE[1]);
		AddCompanyActivity add = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
		ListView mine = list(add, R.id.pull_to_refresh_listview);
		waitFor(() -> rows(mine).getCount() > 0); // 漂客科技有限公司 at least
		// had is the count before adding; later checks expect had + 1 after the add and had again
		// after the delete.
		int had = rows(mine).getCount();
		tapFooterOffline((PullToRefreshView) mine, add.findViewById(R.id.msgInfoTv)); // the loaded rows stay
		assertEquals(had, rows(mine).getCount());

		// Tapping add shows the input layout and starts the picker for a result under
		// MAPENTITY_REQUEST_INT.
		click(add.findViewById(R.id.add_bt));
		assertEquals(View.VISIBLE, add.findViewById(R.id.input_layout).getVisibility());
		ShadowActivity.IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(AddCompanyActivity.MAPENTITY_REQUEST_INT, opened.requestCode);
		// The picker is built from the intent the adder started, so it sees the same extras.
		CompanySelectActivity pick = Robolectric.buildActivity(CompanySelectActivity.class, opened.intent).setup().get();
		// 科技 in 上海, nearest first, after the typed name as a custom entry
		ListView found = search(pick, "科技", 7);
		// The typed text is the first row as a custom entry; real matches follow it.
		assertEquals("科技", name(found, 0));
		assertEquals("静安嘉里网络科技有限公司", name(found, 1));
		assertEquals("徐家汇数码科技有限公司", name(found, 2));
		assertEquals("漂客科技有限公司", name(found, 6));
		found.performItemClick(null, 2, 0); // row 1 under the list's header
		CompanyEntity jingan = picked(pick);
		assertEquals("上海市静安区南京西路1515号", jingan.getAddress());

		// The picker's result intent is delivered under the original request, so the adder fills
		// its name and address fields from the entity.
		shadowOf(add).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("静安嘉里网络科技有限公司", ((EditText) add.findViewById(R.id.company_et)).getText().toString());
		assertEquals(jingan.getAddress(), ((EditText) add.findViewById(R.id.address_et)).getText().toString());
		// Saving toasts success, closes the input layout, and reloads the list.
		click(add.findViewById(R.id.bt_ok));
		toast("添加成功");
		assertEquals(View.GONE, add.findViewById(R.id.input_layout).getVisibility());
		waitFor(() -> rows(mine).getCount() == had + 1);
		assertEquals("静安嘉里网络科技有限公司", name(mine, 0)); // the latest first
		// The signed-in user's company becomes the added one, with the id and stored latitude of
		// the picked entity.
		CompanyEntity company = PiaoKeApplication.getUserInfo().getCompany();
		assertEquals(jingan.getId(), company.getId());
		assertEquals(31.224, company.getLat(), 1e-9);

		// long press, confirm: off the list
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 1, 0);
		// The long press at position 1 is the first data row after the header, the company just
		// added; after yes, the earlier last row is still in place.
		assertEquals("确认要删除此公司吗?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgTv)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		toast("删除成功");
		assertEquals(had, rows(mine).getCount());
		assertEquals("漂客科技有限公司", name(mine, had - 1));
	}

	@Test
	public void addIsCheckedBeforeAndAtTheServer() throws Exception {
		signIn("13800000001");
		AddCompanyActivity add = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
		EditText address = (EditText) add.findViewById(R.id.address_et);
		EditText company = (EditText) add.findViewById(R.id.company_et);
		View ok = add.findViewById(R.id.bt_ok);
		// Each row pairs an address and a name with the expected toast, and each refused row
		// breaks one rule.
		String[][] refused = { { "", "漂客科技有限公司", "地址不能为空" }, { "上海静安", "漂客科技有限公司", "地址字数太短" },
				{ "上海市浦东新区", "", "公司名不能为空" }, { "上海市浦东新区", "漂客", "公司名称太短" },
				// checked, but no city is located
				{ "上海市浦东新区", "漂客科技", "定位失败,请打开定位权限后再尝试 " } };
		for (String[] r : refused) {
			address.setText(r[0]);
			company.setText(r[1]);
			click(ok);
			// The toast is read without waiting because these refusals happen before any request.
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		// the server refuses a company the user has already
		locate(PEOPLES_SQUARE[0], PEOPLES_SQUARE[1]);
		// The picker's answer is built by hand with id 1, a company this user already has, so the
		// server refuses it.
		Intent result = new Intent().putExtra("BACK_XIAOQU_MAPENTITY", company("1", "漂客科技有限公司", "上海市浦东新区郭守敬路498号"));
		// add_bt opens the input and starts the picker; the started intent is taken and answered
		// with the hand-made result.
		click(add.findViewById(R.id.add_bt));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		click(ok);
		toast("已经添加过该公司");

		// a typed name (the picker's custom entry, no id) is a new company without coordinates
		click(add.findViewById(R.id.add_bt)); // closes the input
		click(add.findViewById(R.id.add_bt));
		// An empty id marks the picker's custom entry; putExtra replaces the earlier entity under
		// the same key.
		result.putExtra("BACK_XIAOQU_MAPENTITY", company("", "飘飘&工作室", ""));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		address.setText("上海市黄浦区人民大道100号");
		click(ok);
		toast("添加成功");
		assertEquals("飘飘&工作室", PiaoKeApplication.getUserInfo().getCompany().getName());
		// A company added without coordinates keeps latitude 0.0.
		assertEquals(0.0, PiaoKeApplication.getUserInfo().getCompany().getLat(), 0);
	}

	private static CompanyEntity company(String id, String name, String address) {
		CompanyEntity e = new CompanyEntity();
		e.setId(id);
		e.setName(name);
		e.setAddress(address);
		return e;
	}

	@Test
	public void pickerFollowsTheCityPagesAndAnswersOnBack() throws Exception {
		signIn("13800000001");
		// Built without an intent, as when the picker is opened on its own.
		CompanySelectActivity pick = Robolectric.buildActivity(CompanySelectActivity.class).setup().get();
		// no located city: no request
		((EditText) pick.findViewById(R.id.tv_serach)).setText("科技");
		// Read at once: with no located city, the search is refused on the device before any
		// request.
		assertEquals("定位失败,请打开定位权限后再尝试 ", ShadowToast.getTextOfLatestToast());

		locate(39.9087, 116.4585); // 国贸, 北京市 -> 北京
		// Three rows are the typed entry plus two matches in the newly located city.
		ListView found = search(pick, "科技", 3);
		assertEquals("望京网络科技有限公司", name(found, 1));
		assertEquals("中关村软件园科技有限公司", name(found, 2));

		// 12 of 上海's companies are 有限公司: page 1 has ten of them, the footer loads the rest
		locate(PEOPLES_SQUARE[0], PEOPLES_SQUARE[1]);
		// Eleven rows are the custom entry plus a first page of ten; the footer adds the other
		// two, making 13.
		ListView all = search(pick, "有限公司", 11);
		tapFooter((PullToRefreshView) all);
		waitFor(() -> rows(all).getCount() == 13);
		tapFooterOffline((PullToRefreshView) all, pick.findViewById(R.id.msgInfoTv)); // the loaded rows stay
		assertEquals(13, rows(all).getCount());

		// the picked name ends at its first space
		ListView sap = search(pick, "SAP", 2);
		// Position 2 is data row 1 after the header, the first real match.
		sap.performItemClick(null, 2, 0);
		assertEquals("SAP", picked(pick).getName());

		// A fresh picker left with back still finishes with RESULT_OK, carrying an entity whose id
		// and name are empty strings.
		CompanySelectActivity back = Robolectric.buildActivity(CompanySelectActivity.class).setup().get();
		back.onBackPressed();
		CompanyEntity none = picked(back);
		assertEquals("", none.getId());
		assertEquals("", none.getName());
	}

	@Test
	public void signedOutListAndSearchOpenSignIn() throws Exception {
		PiaoKeApplication.removeAllCookie();
		// With no session, the list load starts LoginActivity with back_home_key false and shows
		// the sign-in message in msgInfoTv.
		AddCompanyActivity add = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent login = shadowOf(add).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra(LoginActivity.back_home_key, true));
		assertEquals("请先登录", ((TextView) add.findViewById(R.id.msgInfoTv)).getText().toString());

		// the picker asks once
		locate(PEOPLES_SQUARE[0], PEOPLES_SQUARE[1]);
		CompanySelectActivity pick = Robolectric.buildActivity(CompanySelectActivity.class).setup().get();
		EditText text = (EditText) pick.findViewById(R.id.tv_serach);
		text.setText("科技");
		// The first search starts sign-in; that intent is taken so the queue is empty for the
		// check at the end.
		waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
		shadowOf(pick).getNextStartedActivity();
		TextView msg = (TextView) pick.findViewById(R.id.msgInfoTv);
		// Clearing the message lets the wait see when the second search has answered.
		msg.setText("");
		text.setText("科技有限");
		waitFor(() -> "请先登录".equals(msg.getText().toString()));
		// The second refused search shows the message again but starts no further sign-in.
		assertNull(shadowOf(pick).getNextStartedActivity());
	}
}
