/*
 * Drives ZhaoFangActivity and its NewZhaoFangFragment map under Robolectric, reading the map's
 * markers through MapProbe and counting or recording backend requests through Hits. The tests
 * cover loading the visible box and when it reloads, marker taps and the estate popup, the list
 * sorted by distance, the drawn circle and the help request that follows it, subway lines, commute
 * times round a signed-in user's company, and zoom snapping. Every test must call open() first,
 * which fills activity, fragment and map. Before that, the setup method has already simulated a
 * GPS fix at HOME and zeroed the fragment's static tap guards. The signed-in user is held in
 * PiaoKeApplication, and the fragment's statics outlive a test, so tests set or reset them
 * themselves.
 */
package com.welvivel.piaoke.square.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jack.utils.JsonParser;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.map.surfaceview.DrawingBoardView;
import com.welvivel.piaoke.square.map.view.SubWayLineDialog;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.views.CustomDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.welvivel.piaoke.CityGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Hits;

/**
 * CityGeocoder is installed as a shadow class; backend, waitFor and the footer helpers come from
 * BackendTestCase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class MapSearchTest extends BackendTestCase {
	static final LatLng HOME = new LatLng(31.2304, 121.4737); // 人民广场
	/**
	 * Estates 1 and 2 lie a few dozen metres from HOME; estate 3 lies far enough north-east that
	 * centring on it leaves the loaded box.
	 */
	static final LatLng ESTATE_1 = new LatLng(31.2308, 121.4741), ESTATE_2 = new LatLng(31.2299, 121.4732), ESTATE_3 = new LatLng(31.2335, 121.4760);
	/**
	 * The seven estate names expected round the company with id 1.
	 */
	static final Set<String> ZHANGJIANG = set("张江汤臣豪园", "张江家园", "玉兰香苑", "长江小区", "晨晖公寓", "盛夏家园", "孙桥小区");

	/**
	 * Set by open(); a second open() replaces all three, so later checks see the newest screen.
	 */
	private ZhaoFangActivity activity;
	private NewZhaoFangFragment fragment;
	private BaiduMap map;

	@Before
	public void locate() throws Exception {
		// A fresh, accurate GPS fix at HOME; the looper is idled afterwards so the location
		// listeners have run before a test opens the map.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(HOME.latitude);
		here.setLongitude(HOME.longitude);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		clearTapGuards();
	}

	/** Taps as a user who waited: the map keeps its last marker and subway taps in statics. */
	private static void clearTapGuards() throws Exception {
		// Both guards are statics of the fragment class, so setLong with a null receiver works and
		// the reset holds for any fragment instance.
		for (String tapGuard : new String[] { "firstTime", "metro_Time" }) {
			Field f = NewZhaoFangFragment.class.getDeclaredField(tapGuard);
			f.setAccessible(true);
			f.setLong(null, 0);
		}
	}

	/**
	 * The fragment is registered on the process-wide default EventBus; unregistering stops it
	 * receiving events posted by later tests. Only the fragment opened last is unregistered here.
	 */
	@After
	public void unsubscribe() {
		if (fragment != null)
			EventBus.getDefault().unregister(fragment);
	}

	static Set<String> set(String... s) {
		return new HashSet<>(Arrays.asList(s));
	}

	/**
	 * Names of the markers whose extra info under the key MarkAdditionInfo is a MapEntity; a set,
	 * so marker order and repeats do not matter.
	 */
	private Set<String> names() {
		Set<String> names = new HashSet<>();
		for (Object o : MapProbe.markers(map, "MarkAdditionInfo"))
			names.add(((MapEntity) o).getName());
		return names;
	}

	private ActivityController<ZhaoFangActivity> open() throws Exception {
		// Not made visible yet, so the map is not laid out when the first load goes out.
		ActivityController<ZhaoFangActivity> c = Robolectric.buildActivity(ZhaoFangActivity.class).create().start().resume();
		activity = c.get();
		fragment = (NewZhaoFangFragment) activity.getSupportFragmentManager().findFragmentById(R.id.zhaofang_container);
		map = fragment.getMapView().getMap();
		// the first load goes out before the map is laid out, at the stand-in's start (Beijing); it
		// is answered before the map shows, so that it can't come last and wipe the markers
		shadowOf(Looper.getMainLooper()).idle();
		// The loading dialog closes once that first load has been answered.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// Once visible, the map lays out and loads the box round HOME, which holds these two
		// estates.
		c.visible();
		waitFor(() -> names().equals(set("人民广场公寓", "福州路花苑")));
		return c;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Consumes the next started intent and fails unless it targets the given screen.
	 */
	private Intent started(Class<?> screen) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Stores a user with the given uid and, when company is not null, a company with that id at a
	 * fixed point; a null company means the user has none.
	 */
	private static void signIn(String uid, String company) {
		PiaoKeApplication.setUserInfo(JsonParser.deserializeByJson("{\"uid\":\"" + uid + "\",\"nickname\":\"小王\""
				+ (company == null ? "" : ",\"company\":{\"id\":\"" + company + "\",\"lat\":31.2035,\"lng\":121.5912}") + "}",
				LoginUserEntity.class));
	}

	/**
	 * Returns the first CustomDialog still showing, or null; this is how the help dialog that
	 * follows a drawn circle is found.
	 */
	private static CustomDialog helpDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CustomDialog && d.isShowing())
				return (CustomDialog) d;
		return null;
	}

	@Test
	public void mapLoadsTheVisibleBoxReloadsOnlyWhenLeavingItAndRecentres() throws Exception {
		AtomicInteger nearby = Hits.count(backend, "/index/nearby");
		open();
		int loads = nearby.get();
		// A shift of 0.0001 degrees stays inside the loaded box.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(HOME.latitude, HOME.longitude + 0.0001)));
		shadowOf(Looper.getMainLooper()).idle();
		// Real time passes and the looper runs again, giving any late reload its chance before the
		// count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(loads, nearby.get());
		assertEquals(set("人民广场公寓", "福州路花苑"), names());

		// Centring on ESTATE_3 leaves the box, so there is one more load, and its markers replace
		// the old ones.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(ESTATE_3));
		waitFor(() -> names().contains("南京东路小区") && !names().contains("福州路花苑"));
		assertEquals(loads + 1, nearby.get());
		// A change of zoom reloads even at the same centre, as boxAndReloadRules also shows.
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
		waitFor(() -> nearby.get() == loads + 2);

		// The location button recentres exactly on the fix.
		click(R.id.mylocation_button);
		assertEquals(HOME.latitude, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(HOME.longitude, map.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void markerTapZoomsInOrOpensThePopupWithBusStopsWhoseLinkOpensTheDetail() throws Exception {
		open();
		// At zoom 14 estates are grouped into area markers whose names give the count.
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(14));
		waitFor(() -> names().contains("人民广场 4个小区"));
		MapEntity town = null;
		for (Object o : MapProbe.markers(map, "MarkAdditionInfo"))
			town = "人民广场 4个小区".equals(((MapEntity) o).getName()) ? (MapEntity) o : town;
		MapProbe.tap(fragment.getMapView(), new LatLng(Double.parseDouble(town.getLat()), Double.parseDouble(town.getLng())));
		// 14 + 2 = 16 snaps on to 17, where the estates show
		waitFor(() -> map.getMapStatus().zoom == 17f && names().contains("人民广场公寓"));

		// At zoom 17 an estate tap opens the popup screen with that estate's MapEntity instead of
		// zooming.
		MapProbe.tap(fragment.getMapView(), ESTATE_1);
		Intent popup = started(XiaoQuDetailFirstActivity.class);
		assertEquals("人民广场公寓", ((MapEntity) popup.getSerializableExtra(XiaoQuDetailActivity.LOCATION_KEY)).getName());
		Activity first = Robolectric.buildActivity(XiaoQuDetailFirstActivity.class, popup).setup().get();
		// The popup shows the rent as a starting price.
		assertEquals("9800起", ((TextView) first.findViewById(R.id.house_des_tv)).getText().toString());
		// The bus lines arrive later, so the text is awaited before the whole sentence is
		// compared.
		waitFor(() -> ((TextView) first.findViewById(R.id.bus_detail)).getText().toString().contains("17路"));
		assertEquals("HI,小区附近有17路,123路,929路,18路,46路,20路,37路,等公交，您要住在附近么?",
				((TextView) first.findViewById(R.id.bus_detail)).getText().toString());

		// Tapping the distance text starts the full detail screen and closes the popup.
		first.findViewById(R.id.distance_tv).performClick();
		Intent detail = shadowOf(first).getNextStartedActivity();
		assertTrue(first.isFinishing());
		Activity shown = Robolectric.buildActivity(XiaoQuDetailActivity.class, detail).setup().get();
		assertEquals("人民广场公寓", ((TextView) shown.findViewById(R.id.xiaoqu_name)).getText().toString());
		assertEquals("黄浦区福州路666号", ((TextView) shown.findViewById(R.id.xiaoqu_address)).getText().toString());
		assertEquals("9800元/月", ((TextView) shown.findViewById(R.id.xiaoqu_price)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap after the double-tap guard
		first.findViewById(R.id.bt_detail).performClick(); // the button opens the detail too
		assertEquals(XiaoQuDetailActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listLoadsAndPagesByDistanceAndOpensTheDetail() throws Exception {
		open();
		// The right menu switches to list mode and hides the map.
		click(R.id.right_menu);
		assertEquals(View.GONE, activity.findViewById(R.id.map_container).getVisibility());
		PullToRefreshView list = (PullToRefreshView) activity.findViewById(R.id.pull_to_refresh_listview);
		waitFor(() -> list.getAdapter().getCount() == 12); // header + 10 rows + footer
		MapEntity nearest = (MapEntity) list.getAdapter().getItem(1);
		assertEquals("人民广场公寓", nearest.getName());
		// Rows run nearest first.
		assertEquals("福州路花苑", ((MapEntity) list.getAdapter().getItem(2)).getName());
		TextView distance = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.distance_tv);
		// 58 m from the fix, written in metres.
		assertEquals("58米", distance.getText().toString());

		// A second page adds 10 rows, making 22 entries.
		tapFooter(list);
		waitFor(() -> list.getAdapter().getCount() == 22);
		tapFooterOffline(list, activity.findViewById(R.id.msgInfoTv)); // the loaded rows stay
		assertEquals(22, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		Intent detail = started(XiaoQuDetailActivity.class);
		assertEquals("人民广场公寓", ((MapEntity) detail.getSerializableExtra(XiaoQuDetailActivity.LOCATION_KEY)).getName());
	}

	/** Draws a square of 40 px round the point (the board records each point 40 px above the finger); the help dialog shows. */
	private void drawRound(LatLng inside) throws Exception {
		// Entering drawing mode shows the board and a hint toast.
		click(R.id.quankuai_button);
		View board = activity.findViewById(R.id.surfaceview);
		assertEquals(View.VISIBLE, board.getVisibility());
		assertEquals("画一个圈试试", ShadowToast.getTextOfLatestToast());
		Field lift = DrawingBoardView.class.getDeclaredField("firstTime"); // a lift within 1 s of the last is let go
		lift.setAccessible(true);
		lift.setLong(null, 0);
		// Each event point is the map's screen point for the target plus the board's position on
		// screen.
		Point p = map.getProjection().toScreenLocation(inside);
		int[] at = new int[2];
		board.getLocationOnScreen(at);
		// Four corners 20 px out on each axis; the last corner repeats, so the lift lands where
		// the last move ended.
		int[][] corners = { { -20, -20 }, { 20, -20 }, { 20, 20 }, { -20, 20 }, { -20, 20 } };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < corners.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == corners.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The extra 40 on y offsets the board's 40 px lift, so the recorded square is centred
			// on the point; the events are 1 ms apart.
			board.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, at[0] + p.x + corners[i][0], at[1] + p.y + corners[i][1] + 40, 0));
		}
		waitFor(() -> helpDialog() != null);
	}

	@Test
	public void drawnCircleKeepsTheEstatesInsideAndAsksForHelpWhichNeedsSignIn() throws Exception {
		open();
		drawRound(ESTATE_1);
		// Leaving the drawing hides the board, leaves one polygon and keeps only the markers
		// inside it.
		assertEquals(View.GONE, activity.findViewById(R.id.surfaceview).getVisibility());
		assertEquals(1, MapProbe.count(map, PolygonOptions.class));
		assertEquals(set("人民广场公寓"), names());

		// Asking for help while signed out goes to LoginActivity with back_home_key false, unlike
		// the home tiles.
		helpDialog().findViewById(R.id.button_yes).performClick();
		Intent login = started(LoginActivity.class);
		assertFalse(login.getBooleanExtra(LoginActivity.back_home_key, true));
		LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) signIn.findViewById(R.id.phone_et)).setText("13800000001");
		((EditText) signIn.findViewById(R.id.password_et)).setText("123456");
		signIn.findViewById(R.id.login_bt).performClick();
		// Signing in finishes the login screen and leaves the circle on the map.
		waitFor(signIn::isFinishing);

		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(18)); // any reload inside the circle asks again
		waitFor(() -> helpDialog() != null);
		helpDialog().findViewById(R.id.button_yes).performClick();
		// Asking with a signed-in user finishes the map screen, shows a success toast and returns
		// home.
		waitFor(activity::isFinishing);
		assertEquals("求助成功", ShadowToast.getTextOfLatestToast());
		started(PiaoKeHomeActivity.class);
	}

	@Test
	public void mapOpenedAgainAsksForHelpWithTheLastCirclesEstates() throws Exception {
		// Records the id parameter of each /index/seek request.
		List<String> sought = Hits.params(backend, "/index/seek", "id");
		signIn("13800000001");
		// Opened and destroyed once, so the test runs on a map opened a second time.
		open().pause().stop().destroy(); // back
		open();
		drawRound(ESTATE_1);
		// Declining leaves the first circle's estate unrequested.
		helpDialog().findViewById(R.id.button_no).performClick();
		click(R.id.quankuai_button); // out of drawing, and in again
		drawRound(ESTATE_2);
		// The second circle keeps only 福州路花苑.
		assertEquals(set("福州路花苑"), names());
		helpDialog().findViewById(R.id.button_yes).performClick();
		waitFor(activity::isFinishing);
		// Exactly one request goes out, carrying only the last circle's estate id.
		assertEquals(List.of("2"), sought);
	}

	@Test
	public void subwayButtonListsTheLinesAndShowsOneLinesStationsAndRoute() throws Exception {
		AtomicInteger nearby = Hits.count(backend, "/index/nearby");
		open();
		click(R.id.metro_button);
		// The metro button opens a SubWayLineDialog listing the lines.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubWayLineDialog);
		LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.item_container);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++)
			lines.add(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
		assertEquals(Arrays.asList("1号线", "2号线", "10号线"), lines);

		// choosing a line first reloads the current box, then zooms out to the stations: that
		// reload is let through before the zoom, so that it can't answer last and wipe the stations
		int loads = nearby.get();
		// Row index 1 is 2号线.
		rows.getChildAt(1).performClick();
		for (long end = System.currentTimeMillis() + 5000; nearby.get() == loads && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		// Its stations appear as markers, with one polyline for the route, at zoom 12.
		waitFor(() -> names().containsAll(set("人民广场站", "南京东路站", "陆家嘴站")) && MapProbe.count(map, PolylineOptions.class) == 1);
		assertEquals(12f, map.getMapStatus().zoom, 0);
		assertFalse(names().contains("徐家汇站")); // line 1 only

		// located in 北京 since: its lines are listed, and a line's stations are asked for in 北京
		List<String> cities = Hits.params(backend, "/index/metro", "city");
		Location beijing = new Location(LocationManager.GPS_PROVIDER);
		beijing.setLatitude(39.9087);
		beijing.setLongitude(116.4585);
		((PiaoKeApplication) activity.getApplication()).onLocationChanged(beijing);
		// Kept so the old dialog can be told apart from the one opened after the move.
		Dialog shanghai = ShadowDialog.getLatestDialog();
		// Cleared before each metro tap, because a tap records its time in these guards.
		clearTapGuards();
		click(R.id.metro_button); // off: the estates load
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		clearTapGuards();
		click(R.id.metro_button); // on again
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubWayLineDialog && ShadowDialog.getLatestDialog() != shanghai);
		NewZhaoFangFragment.globle_lat = 0; // the stations' answer sets it again, so no answer outlives the test
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.item_container)).getChildAt(0).performClick();
		// The city sent and the stations' answer together show the request was made for the new
		// location.
		waitFor(() -> cities.contains("北京") && NewZhaoFangFragment.globle_lat == beijing.getLatitude());
	}

	@Test
	public void companyTabNeedsSignInAndACompanyThenShowsCommuteTimesOfEveryEstate() throws Exception {
		AtomicInteger baidu = Hits.count(backend, "/direction/v1/routematrix");
		open();
		// The company tab asks for sign-in first.
		click(R.id.tv_change_girl);
		started(LoginActivity.class);
		// A user without a company is told so and sent to add one.
		signIn("10002", null);
		click(R.id.tv_change_girl);
		assertEquals("你还没有添加公司", ShadowToast.getTextOfLatestToast());
		assertEquals("com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// 7 estates round the company: a group of five and one of two, none left out
		signIn("10001", "1");
		click(R.id.tv_change_girl);
		waitFor(() -> names().size() == 7);
		Set<String> estates = new HashSet<>();
		for (String name : names()) {
			// Each marker reads "name N分钟内"; the part before the space is the estate name.
			assertTrue(name, name.matches("\\S+ \\d+分钟内"));
			estates.add(name.substring(0, name.indexOf(' ')));
		}
		assertEquals(ZHANGJIANG, estates);
		// The commute service answered, so the Baidu route matrix was not asked.
		assertEquals(0, baidu.get());

		click(R.id.right_menu); // the list rows fetch their times by groups too
		PullToRefreshView list = (PullToRefreshView) activity.findViewById(R.id.pull_to_refresh_listview);
		// The rows are awaited until the first one carries its commute time.
		waitFor(() -> list.getAdapter().getCount() > 2
				&& ((MapEntity) list.getAdapter().getItem(1)).getDistance_time() != null);
		assertTrue(ZHANGJIANG.contains(((MapEntity) list.getAdapter().getItem(1)).getName()));
		assertTrue(((MapEntity) list.getAdapter().getItem(5)).getDistance_time().endsWith("分钟"));
		View timed = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) timed.findViewById(R.id.distance_tv)).getText().toString().endsWith("分钟"));

		// a company the commute service doesn't know: the times come from the Baidu route matrix
		click(R.id.right_menu);
		// The other tab brings back the nearby estates round HOME before the company changes.
		click(R.id.tv_change_boy);
		waitFor(() -> names().equals(set("人民广场公寓", "福州路花苑")));
		// Company 99 is unknown to the commute service.
		signIn("10001", "99");
		click(R.id.tv_change_girl);
		waitFor(() -> baidu.get() > 0 && names().size() == 7 && names().iterator().next().endsWith("分钟内"));
		// its list rows get no time from the commute service: a recycled row shows none, not the old one
		click(R.id.right_menu);
		waitFor(() -> list.getAdapter().getCount() > 2 && ((MapEntity) list.getAdapter().getItem(1)).getDistance_time() == null);
		// Binding into the recycled row that showed a time must clear that time.
		assertEquals("", ((TextView) list.getAdapter().getView(1, timed, list).findViewById(R.id.distance_tv)).getText().toString());
	}

	@Test
	public void boxAndReloadRules() throws Exception {
		open();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LatLng c = map.getMapStatus().target;
		// gap is the longitude from the screen's left edge to the centre, divided by 1.5; for
		// example, 0.003 degrees to the edge gives a gap of 0.002.
		double gap = (c.longitude - map.getProjection().fromScreenLocation(new Point(0, dm.heightPixels / 2)).longitude) / 1.5;
		LatLngBounds box = fragment.getLatLngBound();
		// The box reaches gap from the centre on both axes, latitude included: 0.99 of a gap is
		// inside and 1.01 of a gap is outside.
		assertTrue(box.contains(new LatLng(c.latitude + gap * 0.99, c.longitude - gap * 0.99)));
		assertFalse(box.contains(new LatLng(c.latitude + gap * 1.01, c.longitude)));
		assertFalse(box.contains(new LatLng(c.latitude, c.longitude - gap * 1.01)));

		// Half a gap from the centre needs no reload, while two gaps out does.
		assertFalse(fragment.is_need_reflesh(new LatLng(c.latitude + gap * 0.5, c.longitude)));
		assertTrue(fragment.is_need_reflesh(new LatLng(c.latitude + gap * 2, c.longitude)));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(17)); // applied at once, callbacks not run yet
		// A zoom that differs from the last one seen asks for a reload once and records the new
		// zoom, so the same call then answers no.
		assertTrue(fragment.is_need_reflesh(c));
		assertFalse(fragment.is_need_reflesh(c)); // the new zoom is kept
	}

	@Test
	public void zoomSnapsToTheNextLevelInTheGesturesDirection() throws Exception {
		open();
		// Each pair is the zoom asked for and the level it snaps to from the previous one: from
		// 14, 15.3 goes up to 17; from 17, 17.5 goes up to 18; from 18, 17.5 goes down to 17; from
		// 17, 13.5 goes down to 12; from 12, 13 goes up to 14.
		float[][] steps = { { 14, 14 }, { 15.3f, 17 }, { 17.5f, 18 }, { 17.5f, 17 }, { 13.5f, 12 }, { 13f, 14 } };
		for (float[] s : steps) {
			map.animateMapStatus(MapStatusUpdateFactory.zoomTo(s[0]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("to " + s[0], s[1], map.getMapStatus().zoom, 0);
		}
	}
}
