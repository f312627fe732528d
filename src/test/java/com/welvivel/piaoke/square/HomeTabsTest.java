/*
 * Drives the home activity's two tabs under Robolectric: the home feed and its banner, feed rows
 * opening their detail screens, the tiles that need sign-in, the square tab's estate search, and
 * the estate picker that returns a result. Each test starts from a home activity built after a
 * location fix has been handed to the application. Taps go through tap(), which first zeroes the
 * tabs' static last-tap times. The main looper is idled after clicks, so posted work and started
 * activities are in place before anything is asserted. Started activities are read one by one off
 * the activity's shadow, and each read consumes one.
 */
package com.welvivel.piaoke.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.jack.utils.JsonParser;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.qiuzu.QiuZuDetailActivity;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.linghongbao.LingHongBaoActivity;
import com.welvivel.piaoke.CityGeocoder;
import com.welvivel.piaoke.square.map.ZhaoFangActivity;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.square.zhuanyongjing.BrandSelectActivity;
import com.welvivel.piaoke.square.zhuanyongjing.ZhuanYongJingActivity;
import com.welvivel.piaoke.square.zhujinguanli.ZhuJinGuanLiActivity;
import com.welvivel.piaoke.views.viewpager.entity.ProductEntity;

/**
 * CityGeocoder is installed as a shadow class for every test here; waitFor, tapFooter,
 * tapFooterOffline and footerShown come from BackendTestCase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class HomeTabsTest extends BackendTestCase {
	/**
	 * Tiles that open their screen only for a signed-in user; GATED[i] must open GATED_SCREENS[i],
	 * so the two arrays keep the same order and length.
	 */
	static final int[] GATED = { R.id.zhujinggaunli_ly, R.id.zhuanyongjing_ly, R.id.linghongbao_ly };
	static final Class<?>[] GATED_SCREENS = { ZhuJinGuanLiActivity.class, ZhuanYongJingActivity.class, LingHongBaoActivity.class };

	/**
	 * Rebuilt before each test; setup() has already created, started, resumed and shown it.
	 */
	private PiaoKeHomeActivity home;

	/**
	 * The fix is given to the application before the activity is built, so the tabs' searches have
	 * a located city; SquareRulesTest shows that a search with no fix ends in a failure toast
	 * instead.
	 */
	@Before
	public void locateAtPeoplesSquare() {
		Location here = new Location("gps");
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		((PiaoKeApplication) RuntimeEnvironment.getApplication()).onLocationChanged(here);
		home = Robolectric.buildActivity(PiaoKeHomeActivity.class).setup().get();
	}

	/** The view of the tab shown last. */
	private View tab() {
		// Fragment currently in R.id.home_content, whichever tab put it there; with no fragment
		// this throws a NullPointerException.
		return home.getSupportFragmentManager().findFragmentById(R.id.home_content).getView();
	}

	/** Taps v as a user who waited: the two tabs keep their last tap (1.5 s of wall time) in statics. */
	static void tap(View v) throws Exception {
		// The field is static per fragment class, so both are reset whichever tab v belongs to;
		// setLong with a null receiver works only because the field is static.
		for (Class<?> tab : new Class<?>[] { SquareFragment.class, SpecialSellFragment.class }) {
			Field f = tab.getDeclaredField("firstTime");
			f.setAccessible(true);
			f.setLong(null, 0);
		}
		v.performClick();
		// Runs what the click posted, so a started activity or a changed view is in place for the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getDeclaredField looks only at o's own class, not its superclasses, so the field must be
	 * declared there or NoSuchFieldException is thrown.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private String next(Activity from) {
		// The shadow removes the intent it returns, so two calls see two different starts; null
		// means nothing further was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Also works for EditText, which is a TextView; a view of any other type throws
	 * ClassCastException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The dots are children of R.id.layout_dotView in page order; the tests expect 0xFFFFFFFF for
	 * the current page's dot and 0xFF757575 for the others.
	 */
	private static int dotColour(View tab, int i) {
		View dot = ((ViewGroup) tab.findViewById(R.id.layout_dotView)).getChildAt(i);
		return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void homeTabShowsTheBannerAndPagesTheFeed() throws Exception {
		View tab = tab();
		assertEquals("飘客", text(tab, R.id.title));
		PullToRefreshView feed = (PullToRefreshView) tab.findViewById(R.id.pull_to_refresh_listview);
		ViewPager banner = (ViewPager) tab.findViewById(R.id.vp_guide);
		waitFor(() -> feed.getAdapter().getCount() == 12 && banner.getAdapter() != null); // header + 10 + footer
		// The loading dialog shown for the first load has closed once both the feed and the banner
		// are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Three banner pages with page 0 current, so dot 0 is lit and dot 1 is grey.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(0xFFFFFFFF, dotColour(tab, 0));
		assertEquals(0xFF757575, dotColour(tab, 1));

		// each tick of the banner's timer (stopped here; ticks sent by hand) moves it on a page, the
		// dots with it, round to the first
		Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
		((Timer) field(fragment, "timer")).cancel();
		// With the timer cancelled, only these hand-sent messages move the pager, so each expected
		// page is exact.
		Handler tick = (Handler) field(fragment, "handler");
		for (int page : new int[] { 1, 2, 0 }) {
			tick.sendEmptyMessage(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, banner.getCurrentItem());
			assertEquals(0xFFFFFFFF, dotColour(tab, page));
		}

		// Position 0 is the header, so position 1 is the first feed row: a rent request whose
		// distance_tv holds a time and whose price_tv holds a rent.
		View request = feed.getAdapter().getView(1, null, feed);
		assertEquals("小张", text(request, R.id.name_tv));
		assertEquals("2015-04-13 16:45:00", text(request, R.id.distance_tv));
		assertEquals("6000", text(request, R.id.price_tv));
		// Position 9 is an estate row; INVISIBLE hides its price but keeps the space in the row.
		View estate = feed.getAdapter().getView(9, null, feed);
		assertEquals("人民广场公寓", text(estate, R.id.name_tv));
		assertEquals(View.INVISIBLE, estate.findViewById(R.id.price_tv).getVisibility());

		for (int rows : new int[] { 20, 30, 35 }) { // the footer loads page after page, 35 in all
			tapFooter(feed);
			// Pages of 10, 10 and 5 rows bring the feed to 20, 30 and 35 rows; the header and
			// footer add 2 to each count.
			waitFor(() -> feed.getAdapter().getCount() == rows + 2);
		}
		// Position 12 is the twelfth row, the second one on page 2, because position 0 is the
		// header.
		assertEquals("大沽路公寓", ((ProductEntity) feed.getAdapter().getItem(12)).getEstate_name());
		tapFooterOffline(feed, tab.findViewById(R.id.msgInfoTv)); // the loaded rows stay
		assertEquals(37, feed.getAdapter().getCount());
		tapFooter(feed); // page 5 is empty: the footer hides
		waitFor(() -> !footerShown(feed));
		// Hiding the footer leaves the count at 37: 35 rows plus the header and footer.
		assertEquals(37, feed.getAdapter().getCount());
		// A refresh replaces the 35 rows with the first 10 and brings the footer back.
		feed.initRefresh(0);
		waitFor(() -> feed.getAdapter().getCount() == 12 && footerShown(feed));
	}

	@Test
	public void feedRowsOpenTheRentRequestOrTheEstate() throws Exception {
		PullToRefreshView feed = (PullToRefreshView) tab().findViewById(R.id.pull_to_refresh_listview);
		waitFor(() -> feed.getAdapter().getCount() == 12);
		tap(tab()); // clears the taps' clock
		feed.performItemClick(null, 1, 0);
		Intent request = shadowOf(home).getNextStartedActivity();
		assertEquals(QiuZuDetailActivity.class.getName(), request.getComponent().getClassName());
		// The detail screen is built from the very intent the feed started, so the name reaches it
		// through that intent.
		Activity detail = Robolectric.buildActivity(QiuZuDetailActivity.class, request).setup().get();
		assertEquals("小张", text(detail, R.id.name_tv));

		// Cleared again because the first row click set the tab's last-tap time anew.
		tap(tab());
		feed.performItemClick(null, 9, 0);
		Intent estate = shadowOf(home).getNextStartedActivity();
		assertEquals(XiaoQuDetailActivity.class.getName(), estate.getComponent().getClassName());
		// The estate travels as a Serializable MapEntity carrying its id, name and coordinates as
		// strings.
		MapEntity m = (MapEntity) estate.getSerializableExtra(XiaoQuDetailActivity.LOCATION_KEY);
		assertEquals("1", m.getId());
		assertEquals("人民广场公寓", m.getName());
		assertEquals("31.2308", m.getLat());
		assertEquals("121.4741", m.getLng());
	}

	@Test
	public void tilesOpenTheirScreensAndAskForSignIn() throws Exception {
		// Round 0 checks the home tab shown on start and round 1 the square tab; both carry the
		// same tile ids.
		for (int t = 0; t < 2; t++) {
			if (t == 1)
				home.findViewById(R.id.tab_square).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View tab = tab();
			// The map tile opens without a signed-in user.
			tap(tab.findViewById(R.id.zhaofang_ly));
			assertEquals(ZhaoFangActivity.class.getName(), next(home));
			// While signed out, each gated tile opens LoginActivity with back_home_key set to
			// true.
			PiaoKeApplication.setUserInfo(null);
			for (int id : GATED) {
				tap(tab.findViewById(id));
				Intent login = shadowOf(home).getNextStartedActivity();
				assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
				assertTrue(login.getBooleanExtra(LoginActivity.back_home_key, false));
			}
			// A user with only a uid counts as signed in, and each tile then opens its own screen,
			// in GATED order.
			PiaoKeApplication.setUserInfo(JsonParser.deserializeByJson("{\"uid\":\"10001\"}", LoginUserEntity.class));
			for (int i = 0; i < GATED.length; i++) {
				tap(tab.findViewById(GATED[i]));
				assertEquals(GATED_SCREENS[i].getName(), next(home));
			}
		}
		// After the loop the square tab is showing, so this is the square tab's tile.
		tap(tab().findViewById(R.id.zhaoshiyou_ly)); // 找室友 leads nowhere
		assertNull(next(home));
		// LingHongBaoActivity is built on its own to check its title and that its back button
		// finishes it.
		Activity hongbao = Robolectric.buildActivity(LingHongBaoActivity.class).setup().get();
		assertEquals("领红包", text(hongbao, R.id.title));
		hongbao.findViewById(R.id.back).performClick();
		assertTrue(hongbao.isFinishing());
	}

	@Test
	public void squareSearchListsMatchingEstatesNearestFirstAndOpensTheDetail() throws Exception {
		home.findViewById(R.id.tab_square).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = tab();
		// The result layout stays hidden until text is typed; setting the text alone starts the
		// search, with no button pressed.
		assertEquals(View.GONE, tab.findViewById(R.id.search_layout).getVisibility());
		((EditText) tab.findViewById(R.id.tv_serach)).setText("花园");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.city_close).getVisibility());
		PullToRefreshView list = (PullToRefreshView) tab.findViewById(R.id.brand_listView);
		// Eight entries: the header, six matching estates and the footer, nearest to the fix
		// first.
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("世茂滨江花园", ((MapEntity) list.getAdapter().getItem(1)).getName());
		assertEquals("陆家嘴花园", ((MapEntity) list.getAdapter().getItem(2)).getName());
		assertEquals("碧云花园", ((MapEntity) list.getAdapter().getItem(6)).getName());
		tapFooterOffline(list, tab.findViewById(R.id.msgInfoTv)); // the loaded rows stay
		assertEquals(8, list.getAdapter().getCount());

		// Position 2 is the second estate, 陆家嘴花园, whose address reaches the detail screen in its
		// MapEntity.
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(XiaoQuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("浦东新区陆家嘴环路1300弄",
				((MapEntity) detail.getSerializableExtra(XiaoQuDetailActivity.LOCATION_KEY)).getAddress());

		// The close button empties the box and hides both the result layout and itself.
		tap(tab.findViewById(R.id.city_close));
		assertEquals("", text(tab, R.id.tv_serach));
		assertEquals(View.GONE, tab.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.city_close).getVisibility());
	}

	@Test
	public void estatePickerReturnsTheChosenEstateAndBackAnEmptyOne() throws Exception {
		ZhuanYongJingActivity zhuan = Robolectric.buildActivity(ZhuanYongJingActivity.class).setup().get();
		assertEquals("专用经", text(zhuan, R.id.title));
		// Round one types a name and picks row 1; round two leaves the picker with back, which
		// must keep the estate picked in round one.
		for (String typed : new String[] { "张江", null }) {
			zhuan.findViewById(R.id.pick_xiaoqu).performClick();
			// The picker is started for a result; its intent is reused both to build the picker
			// and to hand the result back.
			ShadowActivity.IntentForResult pick = shadowOf(zhuan).getNextStartedActivityForResult();
			assertEquals(BrandSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
			BrandSelectActivity picker = Robolectric.buildActivity(BrandSelectActivity.class, pick.intent).setup().get();
			if (typed != null) {
				((EditText) picker.findViewById(R.id.tv_serach)).setText(typed);
				PullToRefreshView list = (PullToRefreshView) picker.findViewById(R.id.brand_listView);
				// Four entries: the header, two matches and the footer.
				waitFor(() -> list.getAdapter().getCount() == 4);
				tapFooterOffline(list, picker.findViewById(R.id.msgInfoTv)); // the loaded rows stay
				assertEquals(4, list.getAdapter().getCount());
				list.performItemClick(null, 1, 0);
			} else {
				picker.onBackPressed();
			}
			assertTrue(picker.isFinishing());
			// Back also answers RESULT_OK, so the result code alone does not tell the two rounds
			// apart.
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			// Robolectric does not route a result between activities built separately, so it is
			// delivered by hand with the picker's own result intent.
			shadowOf(zhuan).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
			// back hands an estate without id: the one chosen before stays
			assertEquals("张江汤臣豪园", text(zhuan, R.id.xiaoqu_name));
			assertEquals("浦东新区张江路1000弄", text(zhuan, R.id.xiaoqu_address));
		}
	}
}
