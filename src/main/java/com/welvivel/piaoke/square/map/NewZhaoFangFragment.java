/*
 * Shows housing estates on a map and in a paged list, loading markers for the visible area and
 * optionally filtering them by commute time to the user's company, by a hand-drawn polygon, or by
 * a chosen metro line. Map callbacks (load finished, status change finished) feed refleshDate,
 * which checks the cached bounds and zoom, refreshes the lb/rt corners and picks one of three area
 * requests. Their JSON callbacks draw markers through the overlay manager. The top switcher flips
 * between nearby mode and company mode by changing globle_lat/globle_lon, which the commute and
 * list requests read as their origin. EventBus delivers drawn-polygon and radius events to
 * subscribers registered in onCreateView and unregistered in onDestroyView.
 */
package com.welvivel.piaoke.square.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.home.listener.NavigationListener;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.entity.MapListEntity;
import com.welvivel.piaoke.square.entity.ShiJianCountEntity;
import com.welvivel.piaoke.square.entity.ShiJianCountListEntity;
import com.welvivel.piaoke.square.entity.ShiJianElementEntity;
import com.welvivel.piaoke.square.entity.SubWayLineEntity;
import com.welvivel.piaoke.square.entity.XiaoZhuShouEntity;
import com.welvivel.piaoke.square.entity.XiaoZhuShouListEntity;
import com.welvivel.piaoke.square.map.adapter.ZhaoFangFragmentAdapter;
import com.welvivel.piaoke.square.map.event.AddMyCircleEvent;
import com.welvivel.piaoke.square.map.event.HuaQuanEvent;
import com.welvivel.piaoke.square.map.surfaceview.DrawingBoardView;
import com.welvivel.piaoke.square.map.view.SubWayDialogListener;
import com.welvivel.piaoke.square.map.view.SubWayLineDialog;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;
import com.welvivel.piaoke.views.CustomDialog;
import com.welvivel.piaoke.views.CustomDialogListener;
import com.welvivel.piaoke.views.CustomProgressDialog;
import com.welvivel.piaoke.xiaozhushou.MyWindowManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 找房的Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class NewZhaoFangFragment extends SupportMapFragment implements
		TitleNavView.TitleListener, BaiduMap.OnMapStatusChangeListener,
		BaiduMap.OnMapLoadedCallback, View.OnClickListener,
		OnGetRoutePlanResultListener, BaiduMap.OnMarkerClickListener,
		PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener {
	public NewZhaoFangFragment() {
	}

	private NavigationListener listener;

	/**
	 * Keeps the navigation listener passed in; the no-argument constructor leaves it null.
	 */
	public NewZhaoFangFragment(NavigationListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * Static, so it is shared by every instance. It holds the time of the last marker or list tap,
	 * and both handlers ignore a tap within 1500 ms of the previous one. Ignored taps still update
	 * it.
	 */
	private static long firstTime = 0;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * isShowMetro turns on metro mode, and is set only when a line is picked in the dialog.
	 * isAimToMetro makes the next metro result recenter the map once. currentLevel is the zoom at
	 * the last refresh and is compared in is_need_reflesh.
	 */
	private boolean isShowMetro = false;
	private boolean isAimToMetro = false;
	private float currentLevel = 0;
	/**
	 * Map corners written by getCircle_R and read by all three area requests as their from/to
	 * coordinates; they stay null until the first bounds update.
	 */
	LatLng lb = null;
	LatLng rt = null;
	private PiaoKeApplication application;
	private TextView msgInfoTv;
	/**
	 * Set by huaQuan. While it is true, polygon-filtered results open the help dialog instead of
	 * only drawing markers. Either dialog button that proceeds clears it.
	 */
	private boolean is_do_show_qiuzhu_dialog = false;
	/**
	 * Generation counter: each company request increments it and remembers its own value. Its
	 * callback stops issuing commute lookups once a newer request has moved the counter on.
	 */
	private int get_company_num = 0;
	/**
	 * Commute limit in minutes; results are kept when their duration is at most limit × 60
	 * seconds, so the default of 30 allows 1800 s. A company-mode AddMyCircleEvent overwrites it.
	 */
	private int global_time_limit = 30;
	private int current_line = 1;
	private MyOverlayManager overlayManager;

	private ArrayList<MapEntity> entities;
	private PullToRefreshView home_listview;
	private ZhaoFangFragmentAdapter groupFragmentAdapter;
	private CheckBox right_menu;

	private CheckBox metro_button;
	/**
	 * Debounce time for the metro checkbox: a toggle within 1500 ms of the last handled one is
	 * ignored.
	 */
	private static long metro_Time = 0;

	/**
	 * Set by onMapLoaded; huaQuan refuses to project drawn points before it is true.
	 */
	private boolean loaded = false;

	/**
	 * Box from getLatLngBound that decides whether a pan needs a new request; setting it to null
	 * forces the next refleshDate to load.
	 */
	private LatLngBounds currentBounds;

	private Button quankuai_button;

	private DrawingBoardView surfaceview;

	private OverlayOptions overlay_op;

	private CustomProgressDialog progressDialog;

	private View root_view;
	/**
	 * Static origin for commute queries and the distance list. A value of 0 means unset, and
	 * readers then fall back to the application's location. In company mode it holds the company
	 * coordinates.
	 */
	public static double globle_lat = 0;
	public static double globle_lon = 0;
	private TextView tv_change_left;
	private TextView tv_change_right;
	/**
	 * True in nearby mode and false in company mode; refleshDate, onResume and onRefresh branch on
	 * it.
	 */
	private boolean top_bar_left = true;
	private Marker location_Marker;
	/**
	 * Zoom recorded when a gesture starts; onMapStatusChangeFinish compares against it to choose
	 * the snap direction.
	 */
	float start_zoom = 0;
	private CustomDialog userBlackDialog;
	/** The estates of the circle just drawn, which the help dialog sends. */
	private ArrayList<MapEntity> qiuZhuEntities;
	private boolean isfloatinit = true;
	RoutePlanSearch mSearch = null; // 路线搜索模块
	/** The city whose metro lines were listed last. */
	private String metroCity;

	/**
	 * nodeIndex and route are reset or replaced on each route result. routeOverlay keeps the last
	 * drawn route so that turning metro mode off can remove it.
	 */
	int nodeIndex = -1; // 节点索引
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	private Marker pressed_Marker = null;// 点击的图标

	boolean is_marker_click = false;
	/**
	 * The radius circle; each nearby-mode AddMyCircleEvent removes the old one before adding a new
	 * one.
	 */
	private Overlay circle_overlay;
	/**
	 * Bus-stop prompt built by getBusStation. While it is null or empty, onResume in nearby mode
	 * and switching back to nearby mode request it again.
	 */
	private String tips = null;
	/**
	 * A non-null polygonOverlay means a drawn area is active. The three result handlers then keep
	 * only estates whose point lies inside latLngs.
	 */
	private Polygon polygonOverlay = null;
	private ArrayList<LatLng> latLngs;

	/**
	 * 当前页码
	 */
	private int currPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called first so the map view exists when initMapView fetches it with getMapView; the
		// inflated layout, not the parent's view, is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		root_view = inflater.inflate(R.layout.piaoke_square_layout_new, null);
		Button rl_back = (Button) root_view.findViewById(R.id.back);
		rl_back.setOnClickListener(this);
		rl_back.setVisibility(View.VISIBLE);
		// Registration by method name: AddMyCircleEvent is delivered to addMyCircle and
		// HuaQuanEvent to huaQuan. onDestroyView undoes both registrations.
		EventBus.getDefault().register(this, "addMyCircle",
				AddMyCircleEvent.class);
		EventBus.getDefault().register(this, "huaQuan", HuaQuanEvent.class);
		initTopSwitcher(root_view.findViewById(R.id.topLayout));
		application = (PiaoKeApplication) getActivity().getApplication();
		Button jump_button = (Button) root_view.findViewById(R.id.jump_button);
		jump_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		Button mylocation_button = (Button) root_view
				.findViewById(R.id.mylocation_button);
		mylocation_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aimToMyLocation();

			}
		});
		surfaceview = (DrawingBoardView) root_view
				.findViewById(R.id.surfaceview);
		quankuai_button = (Button) root_view.findViewById(R.id.quankuai_button);
		quankuai_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first press, with the board hidden, clears old strokes and shows the drawing
				// board. Any other press removes the polygon and hides the board. huaQuan leaves
				// the button selected after drawing, so the next press takes the clearing path.
				if (!quankuai_button.isSelected()
						&& surfaceview.getVisibility() == View.GONE) {

					surfaceview.doPointClean();
					surfaceview.setVisibility(View.VISIBLE);
					Utils.showCenterMessage("画一个圈试试");
					quankuai_button.setSelected(true);
				} else {
					doCleanPolygon();

					surfaceview.setVisibility(View.GONE);
					quankuai_button.setSelected(false);
				}

			}
		});
		initMapView(root_view);
		initDaoHang();
		initSubwayCheckBox(root_view);
		msgInfoTv = (TextView) root_view.findViewById(R.id.msgInfoTv);
		// The adapter is handed this same list instance, and onRefresh appends to it, so list
		// updates only need notifyDataSetChanged.
		entities = new ArrayList<MapEntity>();
		home_listview = (PullToRefreshView) root_view
				.findViewById(R.id.pull_to_refresh_listview);
		home_listview.setOnRefreshListener(this);
		home_listview.setOnItemClickListener(this);
		groupFragmentAdapter = new ZhaoFangFragmentAdapter(getActivity());
		home_listview.setAdapter(groupFragmentAdapter);
		groupFragmentAdapter.setEntities(entities);
		right_menu = (CheckBox) root_view.findViewById(R.id.right_menu);
		right_menu
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Unchecked shows the map and checked shows the list. Switching to the
						// list starts a mode-0 refresh, which reloads from the first page.
						if (!isChecked) {
							root_view.findViewById(R.id.map_container)
									.setVisibility(View.VISIBLE);
							root_view.findViewById(R.id.list_layout)
									.setVisibility(View.GONE);
						} else {
							root_view.findViewById(R.id.map_container)
									.setVisibility(View.GONE);
							root_view.findViewById(R.id.list_layout)
									.setVisibility(View.VISIBLE);
							home_listview.initRefresh(0);
						}
					}
				});
		// globle_lat/globle_lon are static and outlive a previous view, so they are reset here for
		// the new one.
		polygonOverlay = null;
		globle_lat = 0;
		globle_lon = 0;
		return root_view;
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onTopRightEvent() {

	}

	private void initSubwayCheckBox(View view) {
		metro_button = (CheckBox) view.findViewById(R.id.metro_button);
		metro_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checked state passed in is ignored; isShowMetro decides whether this
						// toggle turns metro mode on or off. Turning it on needs a located city.
						// Each supported city name contained in it gets a line request, and metro
						// mode starts only after a line is chosen in the dialog. Turning it off
						// nulls the bounds so refleshDate reloads normal data, and removes the
						// drawn route.
						if ((metro_Time + 1500) < System.currentTimeMillis()) {
							if (!isShowMetro) {
								String city = application.getCity();
								if (city == null || city.equals("")) {
									Utils.showMessage("定位失败,请打开定位权限后再尝试 ");
								} else {
									ArrayList<String> cites = application
											.getCities();
									for (String city_name : cites) {
										if (city.contains(city_name)) {
											getMetroLine(city_name);
										}
									}
								}

							} else {
								isShowMetro = false;
								metro_button
										.setBackgroundResource(R.drawable.subway_btn_bg_selector);
								currentBounds = null;
								if (routeOverlay != null) {
									routeOverlay.removeFromMap();
								}
								refleshDate();
							}
							metro_Time = System.currentTimeMillis();
						}
					}
				});

	}

	private void initMapView(View view) {
		mMapView = this.getMapView();
		mBaiduMap = mMapView.getMap();

		// Zoom is limited to 12–19, which matches the lowest snap level in
		// onMapStatusChangeFinish. The initial animation to 18 starts the first status-change
		// cycle.
		mMapView.showZoomControls(false);
		overlayManager = new MyOverlayManager(mBaiduMap, getActivity(), this);
		LinearLayout map_layout = (LinearLayout) view
				.findViewById(R.id.map_layout);
		map_layout.addView(mMapView);
		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.setMaxAndMinZoomLevel(19f, 12f);
		MapStatusUpdate u1 = MapStatusUpdateFactory.zoomTo(18f);

		mBaiduMap.animateMapStatus(u1);

	}

	@Override
	public void onResume() {
		mMapView.onResume();
		MyWindowManager.useble = true;
		Trace.d("zhaofangfragement resume");

		// The bus-stop prompt is fetched only in nearby mode and only until one has been built.
		if ((tips == null || tips.equals("")) && top_bar_left) {
			getBusStation("500");
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// Also dismisses the dialog that onMarkerClick shows before it opens the detail screen.
		stopProgressDialog();
		super.onPause();

	}

	/**
	 * Falls back to the application's location when either coordinate is 0. In company mode
	 * globle_lat/globle_lon hold the company, so the location dot is drawn there. The direction is
	 * fixed at 100 and the accuracy comes from the application radius. Exceptions are printed and
	 * otherwise ignored.
	 */
	public void addMyLocationMarker() {
		try {
			if (globle_lat == 0 || globle_lon == 0) {
				globle_lat = application.getLatitude();
				globle_lon = application.getLongitude();

			}
			mBaiduMap.setMyLocationEnabled(true);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(application.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(globle_lat).longitude(globle_lon)
					.build();
			mBaiduMap.setMyLocationData(locData);
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 移动到自己当前位置
	 */
	private void aimToMyLocation() {
		try {
			if (globle_lat == 0 || globle_lon == 0) {
				globle_lat = application.getLatitude();
				globle_lon = application.getLongitude();

			}
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(new LatLng(globle_lat, globle_lon));
			mBaiduMap.animateMapStatus(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Route searches started by mSearch report back to the onGet*RouteResult methods below.
	 */
	private void initDaoHang() {

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
	}

	/**
	 * 求半径
	 * 
	 * @return
	 */
	public int getCircle_R() {
		// Besides the radius, this stores the projected screen corners: rt gets the top-right
		// point and lb the bottom-left one. The area queries read lb and rt as their from and to
		// corners, so this must run before any of them. The returned value is half the
		// corner-to-corner distance in meters.
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Projection projection = mBaiduMap.getProjection();
		// Uses the full display size rather than the map view's own size when projecting the
		// corners.
		LatLng rtPoint = projection.fromScreenLocation(new Point(width, 0));
		rt = rtPoint;
		LatLng lbPoint = projection.fromScreenLocation(new Point(0, height));
		lb = lbPoint;

		double radias = DistanceUtil.getDistance(rtPoint, lbPoint) / 2;

		return (int) radias;
	}

	/**
	 * 获取当前地图的矩形，用来判断数据是否要重新刷新
	 * 
	 * @return
	 */
	public LatLngBounds getLatLngBound() {
		// Builds a square box in degrees around the map center, not the visible rectangle. Its
		// half-width is the longitude distance from the center to the left screen edge, divided by
		// 1.5. With the center at 121.500 and the left edge at 121.470, gap is 0.020: the box
		// spans 121.480 to 121.520, and 0.020 either side of the center latitude. The builder
		// takes the extent of both included points. The box only decides whether a later pan
		// needs a new request.
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int height = dm.heightPixels;
		Point point = new Point();
		point.x = 0;
		point.y = height / 2;
		Projection projection = mBaiduMap.getProjection();
		LatLng ltPoint = projection.fromScreenLocation(point);
		LatLng c_p = mBaiduMap.getMapStatus().target;
		double gap = (c_p.longitude - ltPoint.longitude) / 1.5;
		LatLng southeast = new LatLng(c_p.latitude - gap, c_p.longitude + gap);
		LatLng northwest = new LatLng(c_p.latitude + gap, c_p.longitude - gap);
		LatLngBounds bounds = new LatLngBounds.Builder().include(northwest)
				.include(southeast).build();
		return bounds;
	}

	/**
	 * Returns false only when a bounds box exists, contains the new center, and the zoom equals
	 * the zoom of the last refresh. Every other case records the current zoom and returns true. A
	 * small pan inside the box at the same zoom therefore sends no request, while any zoom change
	 * does. huaQuan shifts currentLevel by 0.1 to force a true.
	 */
	public boolean is_need_reflesh(LatLng point) {

		boolean needReflesh;
		if ((currentBounds != null && currentBounds.contains(point))
				&& currentLevel == mBaiduMap.getMapStatus().zoom) {
			needReflesh = false;
		} else {
			currentLevel = mBaiduMap.getMapStatus().zoom;
			needReflesh = true;
		}
		return needReflesh;
	}

	/**
	 * Only level reaches the query; the area comes from lb/rt, so doUpdateAreaBound must have run.
	 * Overlays are cleared before drawing, so a 200 reply with an empty list leaves the map
	 * without estate markers. With a polygon active, only estates inside it are drawn, or handed
	 * to the help dialog when the flag is set. If none fall inside, nothing is drawn. The location
	 * dot is redrawn for every non-null reply, and the progress dialog is dismissed on every
	 * outcome.
	 */
	private void getData(String lat, String lng, String level) {
		startProgressDialog();
		RequestInformation request = new RequestInformation(
				"http://api.backend.example/index/nearby?lngF=" + lb.longitude
						+ "&latF=" + lb.latitude + "&lngT=" + rt.longitude
						+ "&latT=" + rt.latitude + "&level=" + level,
				"GET");
		request.setCallback(new JsonCallback<MapListEntity>() {
			@Override
			public void onCallback(MapListEntity callback) {
				if (callback != null) {
					if (callback.getStat() == 200) {
						overlayManager.removeAllOverlay();
						ArrayList<MapEntity> entities = callback.getList();
						if (entities != null && entities.size() > 0) {
							ArrayList<LatLng> locList = new ArrayList<LatLng>();
							for (MapEntity mapEntity : entities) {
								double lat = Double.parseDouble(mapEntity
										.getLat());
								double lng = Double.parseDouble(mapEntity
										.getLng());
								LatLng station_point = new LatLng(lat, lng);
								locList.add(station_point);
							}
							if (polygonOverlay != null) {
								ArrayList<MapEntity> tem_entities = new ArrayList<MapEntity>();
								for (MapEntity mapEntity : entities) {
									double lat = Double.parseDouble(mapEntity
											.getLat());
									double lng = Double.parseDouble(mapEntity
											.getLng());
									LatLng point = new LatLng(lat, lng);
									if (IsPointInPolygon(latLngs, point)) {
										tem_entities.add(mapEntity);
									}
								}
								if (tem_entities.size() > 0) {
									if (is_do_show_qiuzhu_dialog) {
										doQiuZhu(tem_entities);
									} else {
										overlayManager.drawMarker(tem_entities);
									}
								}

							} else {
								overlayManager.drawMarker(entities);
							}
						}

					} else {
						Utils.showMessage(callback.getMsg());
					}
					addMyLocationMarker();
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(AppException e) {
				stopProgressDialog();
				Utils.showMessage("获取网络数据失败");

			}
		}.setReturnType(MapListEntity.class));
		request.execute();
	}

	/**
	 * Stores the estates in a field because the dialog and its listener are built once and reused.
	 * The listener reads qiuZhuEntities when a button is pressed, so it sends the set from the
	 * most recent call, not the first.
	 */
	private void doQiuZhu(final ArrayList<MapEntity> tem_entities) {
		overlayManager.drawMarker(tem_entities);
		// tem_entities是在区域范围内的小区
		qiuZhuEntities = tem_entities;
		if (userBlackDialog == null) {
			userBlackDialog = new CustomDialog(getActivity(),
					new CustomDialogListener() {

						@Override
						public void onDialogClosed(int closeType) {
							// BUTTON_POSITIVE goes on to the help request only for a logged-in user
							// whose uid is neither empty nor "0". BUTTON_NEUTRAL just clears the
							// flag, so later results only draw markers.
							switch (closeType) {
							case CustomDialogListener.BUTTON_POSITIVE:
								String uid = PiaoKeApplication.getUserInfo()
										.getUid();
								if (PiaoKeApplication.getUserInfo() == null
										|| uid == null || uid.equals("")
										|| uid.equals("0")) {
									Intent login_intent = new Intent(
											getActivity(), LoginActivity.class);
									login_intent
											.putExtra(
													LoginActivity.back_home_key,
													false);
									startActivity(login_intent);
								} else {
									is_do_show_qiuzhu_dialog = false;
									qiuZhuHelper(qiuZhuEntities);
								}
								break;
							case CustomDialogListener.BUTTON_NEUTRAL:
								is_do_show_qiuzhu_dialog = false;
								break;
							default:
								break;
							}
						}
					});
			userBlackDialog.setCustomMessage("是否要求助所圈的小区?");
			userBlackDialog.setCancelable(true);
			userBlackDialog.setType(CustomDialog.DOUBLE_BTN);
		}
		if (userBlackDialog != null) {
			userBlackDialog.show();
		}
	}

	// 执行求助的操作
	private void qiuZhuHelper(ArrayList<MapEntity> tem_entities) {
		// Joins the estate ids with "|", drops the leading separator and encodes it as %7C: ids 12
		// and 15 become "12%7C15". The request origin is the application's own location, not
		// globle_lat/globle_lon.
		String id = "";
		for (MapEntity mapEntity : tem_entities) {

			id += "|" + mapEntity.getId();
		}

		if (id.startsWith("|")) {
			id = id.substring(1);
		}
		id = id.replace("|", "%7C");
		RequestInformation request = new RequestInformation(
				"http://api.backend.example/index/seek?id=" + id + "&lat="
						+ application.getLatitude() + "&lon="
						+ application.getLongitude(),
				"GET");
		request.setCallback(new JsonCallback<MapListEntity>() {
			@Override
			public void onCallback(MapListEntity callback) {
				if (callback != null) {
					if (callback.getStat() == 200) {
						// On success this opens the home activity, asks the registered home
						// activity to jump to "1", and finishes the current activity.
						Utils.showMessage("求助成功");
						PiaoKeApplication application = (PiaoKeApplication) getActivity()
								.getApplication();
						Intent acountIntent = new Intent(getActivity(),
								PiaoKeHomeActivity.class);
						startActivity(acountIntent);
						if (application.piaoKeHomeActivity != null) {
							application.piaoKeHomeActivity
									.doPushJump("1");
						}
						getActivity().finish();
					}
					else {
						Utils.showMessage(callback.getMsg());
					}
				}
			}


			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");

			}
		}.setReturnType(MapListEntity.class));
		request.execute();
	}

	private void getDataByCompany(String lat, String lng, String level) {
		startProgressDialog();
		// Each call takes a new generation number; the callback compares it with the counter
		// before each commute group.
		get_company_num++;
		final int my_company_num = get_company_num;

		RequestInformation request = new RequestInformation(
				"http://api.backend.example/index/nearby?lngF=" + lb.longitude
						+ "&latF=" + lb.latitude + "&lngT=" + rt.longitude
						+ "&latT=" + rt.latitude + "&level=" + level
						+ "&type=company",
				"GET");
		request.setCallback(new JsonCallback<MapListEntity>() {
			@Override
			public void onCallback(MapListEntity callback) {
				if (callback != null) {
					if (callback.getStat() == 200) {
						// Overlays are cleared once here. Each commute group then draws its own
						// markers as its reply arrives.
						overlayManager.removeAllOverlay();
						ArrayList<MapEntity> entities = callback.getList();
						final HashMap<String, ArrayList<MapEntity>> time_hashmap = new HashMap<String, ArrayList<MapEntity>>();
						time_hashmap.clear();
						if ((entities != null && entities.size() > 0)) {
							int index = 0;
							String destination = "";
							ArrayList<MapEntity> tem_list = new ArrayList<MapEntity>();
							// 每5个小区为一组查询通勤时间
							for (MapEntity mapEntity : entities) {
								if (index != 5) {
									tem_list.add(mapEntity);
									index++;
									String lat = mapEntity.getLat();
									if (lat.length() > 10) {
										lat = lat.substring(0,
												lat.indexOf(".") + 6 + 1);
									}
									String lon = mapEntity.getLng();
									if (lon.length() > 10) {
										lon = lon.substring(0,
												lon.indexOf(".") + 6 + 1);
									}
									destination += "|" + lat + "," + lon;

								}
								if (index == 5) {
									if (destination.startsWith("|")) {
										destination = destination.substring(1);
									}
									time_hashmap.put(destination, tem_list);
									tem_list = new ArrayList<MapEntity>();
									index = 0;
									destination = "";
								}
							}

							if (index != 0) {
								if (destination.startsWith("|")) {
									destination = destination.substring(1);
								}
								time_hashmap.put(destination, tem_list);
							}
							// Stops sending groups once a newer company request has changed the
							// counter. Otherwise it sends one group at a time, with a 100 ms sleep
							// on the callback's thread between them. HashMap iteration order
							// decides the group order.
							Set<String> keys = time_hashmap.keySet();
							Iterator<String> iterator = keys.iterator();
							while (iterator.hasNext()) {
								if (my_company_num != get_company_num) {
									Trace.d("已经换了刷新位置");
									return;
								}

								String key = iterator.next();
								final ArrayList<MapEntity> mapEntities = time_hashmap
										.get(key);
								getDistanceTime(mapEntities, key,
										global_time_limit);
								try {
									Thread.currentThread().sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						Utils.showMessage(callback.getMsg());
					}
					addMyLocationMarker();
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");
				stopProgressDialog();

			}
		}.setReturnType(MapListEntity.class));
		request.execute();
	}

	/**
	 * Asks the backend for commute times from globle_lat/globle_lon to one group of at most five
	 * estates, sending the company id and the estate ids. "|" separators in the URL are encoded as
	 * %7C. Any status other than 0 repeats the same query through getDistanceTimeByBaidu. Kept
	 * estates go through the same polygon filter and help-dialog choice as getData.
	 */
	private void getDistanceTime(final ArrayList<MapEntity> mapEntities,
			final String destination, final int time) {

		String xiaoQu_ids = "";
		for (MapEntity mapEntity : mapEntities) {

			xiaoQu_ids += "|" + mapEntity.getId();
		}
		if (xiaoQu_ids.startsWith("|")) {
			xiaoQu_ids = xiaoQu_ids.substring(1);
		}

		String url = "http://api.backend.example/"
				+ "company/company_to_estate?output=json&origins=" + globle_lat
				+ "," + globle_lon + "&destinations=" + destination
				+ "&c_id="
				+ PiaoKeApplication.getUserInfo().getCompany().getId()
				+ "&e_id=" + xiaoQu_ids;
		url = url.replace("|", "%7C");
		Trace.d(url);
		RequestInformation request = new RequestInformation(url,
				"GET");
		request.setCallback(new JsonCallback<ShiJianCountListEntity>() {
			@Override
			public void onCallback(ShiJianCountListEntity callback) {
				if (callback != null) {
					if (callback.getStatus() == 0) {
						ArrayList<ShiJianCountEntity> entities = callback
								.getResult().getElements();
						ArrayList<MapEntity> list = new ArrayList<MapEntity>();
						// Response elements are matched to mapEntities by index, so durations must
						// come back in the order the destinations were sent. Both branches append
						// the same text: the duration plus 900 seconds, formatted, then "内". A
						// 1200 second trip becomes 2100 seconds, and the name gains " 35分钟内".
						// Only trips within the time limit are kept for drawing.
						for (int i = 0; i < entities.size(); i++) {
							ShiJianElementEntity elementEntity = entities
									.get(i).getDuration();
							if (elementEntity.getValue() <= (time * 60)) {
								MapEntity mapEntity = mapEntities.get(i);
								mapEntity.setName(mapEntity.getName() + " "
										+ formatSecond(elementEntity.getValue() + 900f) + "内");
								list.add(mapEntity);
							} else {
								MapEntity mapEntity = mapEntities.get(i);
								mapEntity.setName(mapEntity.getName() + " "
										+ formatSecond(elementEntity.getValue() + 900f) + "内");
							}

						}
						// Note that names were already extended for every estate, including those
						// over the limit, because the MapEntity objects are changed in place.
						if (polygonOverlay != null) {
							ArrayList<MapEntity> tem_entities = new ArrayList<MapEntity>();
							for (MapEntity mapEntity : list) {
								double lat = Double.parseDouble(mapEntity
										.getLat());
								double lng = Double.parseDouble(mapEntity
										.getLng());
								LatLng point = new LatLng(lat, lng);
								if (IsPointInPolygon(latLngs, point)) {
									tem_entities.add(mapEntity);
								}
							}
							if (tem_entities.size() > 0) {
								if (is_do_show_qiuzhu_dialog) {
									doQiuZhu(tem_entities);
								} else {
									overlayManager.drawMarker(tem_entities);
								}
							}

						} else {
							if (list.size() > 0) {
								overlayManager.drawMarker(list);
							}
						}

					} else {
						getDistanceTimeByBaidu(mapEntities, destination, time);
					}
				}
			}


			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");

			}
		}.setReturnType(ShiJianCountListEntity.class));
		request.execute();
	}


	/**
	 * Fallback for getDistanceTime: it sends the same origin and destinations to the Baidu
	 * route-matrix service. The key is read from the manifest meta-data com.baidu.lbsapi.API_KEY
	 * and masked in the log line. Its reply is matched to mapEntities by index, filtered by time
	 * and drawn the same way. A non-zero status only shows the message.
	 */
	private void getDistanceTimeByBaidu(final ArrayList<MapEntity> mapEntities,
			String destination, final int time) {
		String key = Utils.getMetaValue(getActivity(),
				"com.baidu.lbsapi.API_KEY");
		String url = "http://api.map.baidu.com/direction/v1/routematrix?output=json&origins="
				+ globle_lat
				+ ","
				+ globle_lon
				+ "&destinations="
				+ destination
				+ "&ak="
				+ key
				+ "&mcode=YOUR_BAIDU_MCODE";
		url = url.replace("|", "%7C");
		Trace.d(url.replace("&ak=" + key, "&ak=***"));
		RequestInformation request = new RequestInformation(url,
				"GET");
		request.setCallback(new JsonCallback<ShiJianCountListEntity>() {
			@Override
			public void onCallback(ShiJianCountListEntity callback) {
				if (callback != null) {
					if (callback.getStatus() == 0) {
						ArrayList<ShiJianCountEntity> entities = callback
								.getResult().getElements();
						ArrayList<MapEntity> list = new ArrayList<MapEntity>();
						for (int i = 0; i < entities.size(); i++) {
							ShiJianElementEntity elementEntity = entities
									.get(i).getDuration();
							if (elementEntity.getValue() <= (time * 60)) {
								MapEntity mapEntity = mapEntities.get(i);
								mapEntity.setName(mapEntity.getName() + " "
										+ formatSecond(elementEntity.getValue() + 900f) + "内");
								list.add(mapEntity);
							} else {
								MapEntity mapEntity = mapEntities.get(i);
								mapEntity.setName(mapEntity.getName() + " "
										+ formatSecond(elementEntity.getValue() + 900f) + "内");
							}

						}
						if (polygonOverlay != null) {
							ArrayList<MapEntity> tem_entities = new ArrayList<MapEntity>();
							for (MapEntity mapEntity : list) {
								double lat = Double.parseDouble(mapEntity
										.getLat());
								double lng = Double.parseDouble(mapEntity
										.getLng());
								LatLng point = new LatLng(lat, lng);
								if (IsPointInPolygon(latLngs, point)) {
									tem_entities.add(mapEntity);
								}
							}
							if (tem_entities.size() > 0) {
								if (is_do_show_qiuzhu_dialog) {
									doQiuZhu(tem_entities);
								} else {
									overlayManager.drawMarker(tem_entities);
								}
							}

						} else {
							if (list.size() > 0) {
								overlayManager.drawMarker(list);
							}
						}

					} else {
						Utils.showMessage(callback.getMessage());
					}
				}
			}


			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");

			}
		}.setReturnType(ShiJianCountListEntity.class));
		request.execute();
	}

	/**
	 * Unlike the other area requests, this one shows no progress dialog. It sends the chosen line
	 * and the city that getMetroLine stored.
	 */
	private void getDataMetro(String lat, String lng, String level) {
		RequestInformation request = new RequestInformation(
				"http://api.backend.example/index/metro?lngF=" + lb.longitude
						+ "&latF=" + lb.latitude + "&lngT=" + rt.longitude
						+ "&latT=" + rt.latitude + "&level=" + level + "&line="
						+ current_line + "&city=" + metroCity,
				"GET");
		request.setCallback(new JsonCallback<MapListEntity>() {
			@Override
			public void onCallback(MapListEntity callback) {
				if (callback != null) {
					if (callback.getStat() == 200) {
						ArrayList<MapEntity> entities = callback.getList();
						if (entities != null && entities.size() > 0) {
							// Existing overlays are cleared only when stations came back, so an
							// empty reply leaves the previous markers in place.
							overlayManager.clearAll();
						}
						if (entities != null) {
							ArrayList<LatLng> locList = new ArrayList<LatLng>();
							for (MapEntity mapEntity : entities) {
								// Forcing grade "2" makes a tap on a station zoom in rather than
								// open a detail screen, since onMarkerClick opens details only for
								// grade "3".
								mapEntity.setGrade("2");
								double lat = Double.parseDouble(mapEntity
										.getLat());
								double lng = Double.parseDouble(mapEntity
										.getLng());
								LatLng station_point = new LatLng(lat, lng);
								locList.add(station_point);
							}
							int size = locList.size();
							// With more than two stations, a transit search runs from the first
							// station to the last. Its result is drawn by onGetTransitRouteResult.
							if (size > 2) {

								PlanNode stNode = PlanNode
										.withLocation(new LatLng(locList.get(0).latitude,
												locList.get(0).longitude));
								PlanNode enNode = PlanNode.withLocation(new LatLng(
										locList.get(size - 1).latitude,
										locList.get(size - 1).longitude));
								mSearch.transitSearch(new TransitRoutePlanOption().from(
										stNode).to(enNode).city(metroCity));
							}
							overlayManager.drawMarker(entities);
							if (locList != null && locList.size() > 2) {
								// Recenters once on the middle station after a line is chosen:
								// seven stations give index 3.
								int index = locList.size() / 2;
								if (isAimToMetro) {
									MapStatusUpdate u = MapStatusUpdateFactory
											.newLatLng(locList.get(index));
									mBaiduMap.animateMapStatus(u);
									isAimToMetro = false;
								}
							}
						}
						addMyLocationMarker();
					} else {
						Utils.showMessage(callback.getMsg());
					}
				}
			}

			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(MapListEntity.class));

		request.execute();
	}


	/**
	 * Stores the city for later metro requests only when it has at least one line, then lets the
	 * user pick one.
	 */
	private void getMetroLine(final String city) {
		RequestInformation request = new RequestInformation(
				"http://api.backend.example/index/lines?city=" + city,
				"GET");
		request.setCallback(new JsonCallback<SubWayLineEntity>() {
			@Override
			public void onCallback(SubWayLineEntity callback) {
				if (callback != null) {
					if (callback.getStat() == 200) {
						ArrayList<Integer> lines = callback.getLines();
						if (lines != null && lines.size() > 0) {
							metroCity = city;
							showPromptDialog(lines);
						}
					} else {
						Utils.showMessage(callback.getMsg());
					}
				}
			}

			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");

			}
		}.setReturnType(SubWayLineEntity.class));
		request.execute();
	}

	// 地铁弹出框
	SubWayLineDialog customDialog;

	/**
	 * Picking a line turns metro mode on, zooms to 12 so that refleshDate's metro branch applies,
	 * and nulls the bounds so the reload is not skipped.
	 */
	private void showPromptDialog(ArrayList<Integer> lines) {
		customDialog = new SubWayLineDialog(getActivity(),
				new SubWayDialogListener() {
					@Override
					public void onItemClick(int line) {
						current_line = line;
						isAimToMetro = true;
						isShowMetro = true;
						metro_button
								.setBackgroundResource(R.drawable.subway_map_close_pressed);
						MapStatusUpdate u1 = MapStatusUpdateFactory.zoomTo(12f);
						mBaiduMap.animateMapStatus(u1);
						currentBounds = null;
						refleshDate();
						customDialog.dismiss();
					}

				}, lines);

		customDialog.setCancelable(true);
		customDialog.show();
	}

	@Override
	public void onMapLoaded() {
		// Enables huaQuan, centers on the user and triggers the first data load.
		loaded = true;
		aimToMyLocation();
		refleshDate();
	}

	private void doUpdateAreaBound() {
		Projection projection = mBaiduMap.getProjection();
		// Without a projection, lb, rt and the bounds keep their previous values.
		if (projection != null) {
			// 同时更新 lb / rt 两个角点
			getCircle_R();
			currentBounds = getLatLngBound();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.tv_change_boy:
			onTopBarChange(true);
			break;
		case R.id.tv_change_girl:
			// The right tab needs a logged-in user with a uid other than empty or "0", and a
			// company whose latitude is non-zero. Otherwise the login or add-company screen opens
			// and the mode stays as it was.
			String uid = PiaoKeApplication.getUserInfo().getUid();
			if (PiaoKeApplication.getUserInfo() == null || uid == null
					|| uid.equals("") || uid.equals("0")) {
				Intent login_intent = new Intent(getActivity(),
						LoginActivity.class);
				login_intent.putExtra(LoginActivity.back_home_key, false);
				startActivity(login_intent);
			} else {
				if (PiaoKeApplication.getUserInfo().getCompany() == null
						|| PiaoKeApplication.getUserInfo().getCompany()
								.getLat() == 0.0) {
					Utils.showMessage("你还没有添加公司");
					Intent company_intent = new Intent(getActivity(),
							AddCompanyActivity.class);
					company_intent.putExtra(LoginActivity.back_home_key, false);
					startActivity(company_intent);
				} else {
					onTopBarChange(false);
				}

			}
			break;

		}
	}

	private void initTopSwitcher(View top_view) {
		ImageView iv_setting = (ImageView) top_view
				.findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(this);
		View fl_setting = top_view.findViewById(R.id.fl_setting);
		fl_setting.setOnClickListener(this);
		// 找房页面隐藏设置按钮
		fl_setting.setVisibility(View.GONE);
		tv_change_left = (TextView) top_view.findViewById(R.id.tv_change_boy);
		tv_change_left.setOnClickListener(this);
		tv_change_right = (TextView) top_view.findViewById(R.id.tv_change_girl);
		tv_change_right.setOnClickListener(this);

	}

	/**
	 * Nearby mode clears globle_lat/globle_lon so that the fallback below picks the device
	 * location, and rebuilds the bus prompt if it is missing. Company mode uses the company
	 * coordinates. Both modes drop any drawn polygon and recenter the map, at zoom 18 for nearby
	 * and 14 for company, then reload either the map data or the list, whichever is showing.
	 */
	private void onTopBarChange(boolean left) {
		if (left) {
			top_bar_left = true;
			tv_change_right.setBackgroundResource(R.drawable.top_tab_left2);
			tv_change_left.setBackgroundResource(R.drawable.top_tab_left);
			tv_change_left.setTextColor(getResources().getColor(
					R.color.global_main_bg));
			tv_change_right.setTextColor(getResources().getColor(R.color.white));
			globle_lat = 0;
			globle_lon = 0;
			if ((tips == null || tips.equals(""))) {
				getBusStation("500");
			}
			isfloatinit = true;

		} else {
			top_bar_left = false;
			tv_change_left.setBackgroundResource(R.drawable.top_tab_right1);
			tv_change_right.setBackgroundResource(R.drawable.top_tab_right);
			tv_change_left.setTextColor(getResources().getColor(R.color.white));
			tv_change_right.setTextColor(getResources().getColor(
					R.color.global_main_bg));
			CompanyEntity companyEntity = PiaoKeApplication.getUserInfo()
					.getCompany();
			globle_lat = companyEntity.getLat();
			globle_lon = companyEntity.getLng();
			isfloatinit = true;

		}

		if (entities != null && entities.size() > 0) {
			home_listview.setSelection(0);
		}
		doCleanPolygon();
		if (globle_lat == 0 || globle_lon == 0) {
			globle_lat = application.getLatitude();
			globle_lon = application.getLongitude();
		}
		if (left) {
			MapStatus mapStatus = new MapStatus.Builder()
					.target(new LatLng(globle_lat, globle_lon)).zoom(18)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			mBaiduMap.animateMapStatus(u);
		} else {
			MapStatus mapStatus = new MapStatus.Builder()
					.target(new LatLng(globle_lat, globle_lon)).zoom(14)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			mBaiduMap.animateMapStatus(u);
		}
		if (!right_menu.isChecked()) {
			refleshDate();
		} else {
			home_listview.initRefresh(0);
		}

	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		if (isfloatinit) {

			isfloatinit = false;
		}

		TextView textView = (TextView) root_view.findViewById(R.id.test_tv);
		textView.setText("当前地图缩放级别:" + mBaiduMap.getMapStatus().zoom);
		Trace.d(" mBaiduMap.getMapStatus().zoom finish:"
				+ mBaiduMap.getMapStatus().zoom);
		// 缩放级别吸附到 12 / 14 / 17 / 18
		float zoom = mBaiduMap.getMapStatus().zoom;
		float new_zoom = 0f;
		boolean do_zoom = false;
		if (zoom > 12f && zoom < 14f) {
			if (zoom > start_zoom) {
				new_zoom = 14f;
			} else {
				new_zoom = 12f;
			}
			do_zoom = true;
		}
		if (zoom > 14f && zoom < 17f) {
			if (zoom > start_zoom) {
				new_zoom = 17f;
			} else {
				new_zoom = 14f;
			}
			do_zoom = true;
		}
		if (zoom > 17f && zoom < 18f) {
			if (zoom > start_zoom) {
				new_zoom = 18f;
			} else {
				new_zoom = 17f;
			}
			do_zoom = true;
		}
		if (do_zoom) {
			MapStatusUpdate u1 = MapStatusUpdateFactory.zoomTo(new_zoom);
			mBaiduMap.animateMapStatus(u1);
		} else {
			refleshDate();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
		Trace.d(" mBaiduMap.getMapStatus().zoom start:"
				+ mBaiduMap.getMapStatus().zoom);
		// Read by onMapStatusChangeFinish to decide the snap direction.
		start_zoom = mBaiduMap.getMapStatus().zoom;

	}

	private void refleshDate() {
		// All map data loads pass through here. The bounds and the lb / rt corners are updated
		// first, then one of the three area requests uses them.
		if (is_need_reflesh(mBaiduMap.getMapStatus().target)) {

			doUpdateAreaBound();
			// Metro data is loaded only below zoom 14.1, which after snapping means levels 12 and
			// 14. Closer zooms use the normal or company request even in metro mode.
			if (isShowMetro && mBaiduMap.getMapStatus().zoom < 14.1) {

				getDataMetro(mBaiduMap.getMapStatus().target.latitude + "",
						mBaiduMap.getMapStatus().target.longitude + "",
						mBaiduMap.getMapStatus().zoom + "");
			} else {
				if (top_bar_left) {
					getData(mBaiduMap.getMapStatus().target.latitude + "",
							mBaiduMap.getMapStatus().target.longitude + "",
							mBaiduMap.getMapStatus().zoom + "");
				} else {
					getDataByCompany(mBaiduMap.getMapStatus().target.latitude
							+ "", mBaiduMap.getMapStatus().target.longitude
							+ "", mBaiduMap.getMapStatus().zoom + "");
				}
			}
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		Trace.d("onGetDrivingRouteResult:" + result.toString());
		// With NO_ERROR, the first route line is drawn and kept in routeOverlay; other error codes
		// draw nothing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 出发地和目的地不唯一
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();

		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		Trace.d("onGetTransitRouteResult");
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			route = result.getRouteLines().get(0);
			// 只保留地铁段
			List<TransitRouteLine.TransitStep> steps = route.getAllStep();
			List<TransitRouteLine.TransitStep> nonSubwaySteps = new ArrayList<TransitRouteLine.TransitStep>();
			for (TransitRouteLine.TransitStep transitStep : steps) {
				if (transitStep.getStepType() != TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY) {
					nonSubwaySteps.add(transitStep);
				}
			}
			steps.removeAll(nonSubwaySteps);
			MySubWayRouteOverlay overlay = new MySubWayRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();

		}

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	/**
	 * Markers carry their MapEntity in extra info under "MarkAdditionInfo". A grade "3" marker is
	 * redrawn in its pressed state and opens the detail screen, subject to the 1500 ms debounce.
	 * Other grades center on the marker two levels closer: 14 becomes 16, which then snaps to 17.
	 * Returning true consumes the tap; markers without the entity return false.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Trace.d("onMarkerClick");
		if (marker != null && marker.getExtraInfo() != null
				&& marker.getExtraInfo().getSerializable("MarkAdditionInfo") != null) {
			MapEntity mapEntity = (MapEntity) marker.getExtraInfo()
					.getSerializable("MarkAdditionInfo");
			is_marker_click = true;
			if (mapEntity.getGrade().equals("3")) {
				if ((firstTime + 1500) < System.currentTimeMillis()) {
					// The dialog shown here is dismissed in onPause when the detail screen opens.
					startProgressDialog();
					mapEntity.setIs_press(true);
					marker.remove();
					pressed_Marker = overlayManager
							.drawSimgleMarker(mapEntity);
					Intent intent = new Intent(getActivity(),
							XiaoQuDetailFirstActivity.class);
					intent.putExtra(XiaoQuDetailActivity.LOCATION_KEY,
							mapEntity);
					startActivity(intent);
				}
				firstTime = System.currentTimeMillis();
			} else {
				float zoom = mBaiduMap.getMapStatus().zoom;
				LatLng latLng = new LatLng(Double.parseDouble(mapEntity
						.getLat()), Double.parseDouble(mapEntity.getLng()));
				MapStatus mapStatus = new MapStatus.Builder()
						.target(latLng).zoom(zoom + 2).build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(mapStatus);
				mBaiduMap.animateMapStatus(u);
			}
			return true;
		}
		return false;
	}

	/**
	 * Searches for bus stops within the given radius in meters around the device location. The
	 * prompt is built only when results come back; otherwise tips stays unset and a later onResume
	 * tries again.
	 */
	private void getBusStation(String meters) {
		String key = Utils.getMetaValue(getActivity(),
				"com.baidu.lbsapi.API_KEY");
		String jing_wei = application.getLatitude() + "," + application.getLongitude();
		String url = "http://api.map.baidu.com/place/v2/search?query=公交站&location="
				+ jing_wei
				+ "&radius="
				+ meters
				+ "&output=json&ak="
				+ key
				+ "&mcode=YOUR_BAIDU_MCODE";
		RequestInformation request = new RequestInformation(url,
				"GET");
		request.setCallback(new JsonCallback<XiaoZhuShouListEntity>() {
			@Override
			public void onCallback(XiaoZhuShouListEntity callback) {
				if (callback != null) {
					if (callback.getStatus() == 0) {
						ArrayList<XiaoZhuShouEntity> entities = callback.getResults();
						if (entities != null && entities.size() > 0) {
							String tips_start = "HI,你当前位于"
									+ application.getAddress() + "附近，附近有";
							String bus_name = "";
							String tips_end = "等公交车，您要住在附近么?";
							// Each address is followed by a comma, and semicolons inside addresses
							// also become commas: "A;B" and "C" give "A,B,C,".
							for (XiaoZhuShouEntity xiaoZhuShouEntity : entities) {
								bus_name += xiaoZhuShouEntity.getAddress() + ",";
							}

							bus_name = bus_name.replace(";", ",");
							tips = tips_start + bus_name + tips_end;
						}
					} else {
						Utils.showMessage(callback.getMessage());
					}
				}
			}


			@Override
			public void onFailure(AppException e) {

				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(XiaoZhuShouListEntity.class));
		request.execute();
	}

	/**
	 * Replaces both route end icons with R.drawable.touming instead of the library defaults; the
	 * driving overlay below does the same.
	 */
	private class MySubWayRouteOverlay extends TransitRouteOverlay {

		public MySubWayRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.touming);

		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.touming);

		}

	}

	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.touming);

		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.touming);

		}

	}

	/**
	 * In nearby mode, the event value is the circle radius in meters around the device location,
	 * and the old circle is replaced. In company mode, the same value becomes the commute limit in
	 * minutes, so 20 allows 1200 s; no circle is drawn, and the map recenters and reloads.
	 */
	public void addMyCircle(AddMyCircleEvent event) {
		if (!event.isIs_company()) {
			if (circle_overlay != null) {
				circle_overlay.remove();
			}
			LatLng llCircle = new LatLng(application.getLatitude(),
					application.getLongitude());
			OverlayOptions ooCircle = new CircleOptions()
					.fillColor(0x666495ED).center(llCircle)
					.stroke(new Stroke(4, 0x666495ED)).radius(event.getRadirs());
			circle_overlay = mBaiduMap.addOverlay(ooCircle);
		} else {
			global_time_limit = event.getRadirs();
			aimToMyLocation();
			refleshDate();
		}

	}

	@Override
	public void onDestroyView() {
		// Pairs with the register calls in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Trace.d("NewZhaoFang onDestroy");

		// Dropping the polygon turns off the polygon filter in every result handler.
		polygonOverlay = null;
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		Trace.d("NewZhaoFang onStop");
	}

	/**
	 * Only this method, onCreateView and onDestroy clear polygonOverlay. Removal exceptions are
	 * logged and not rethrown.
	 */
	private void doCleanPolygon() {
		if (polygonOverlay != null) {
			try {
				polygonOverlay.remove();
				polygonOverlay = null;
			} catch (Exception e) {
				Trace.d("polygonOverlay.remove()  " + e.getMessage());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Converts the drawn screen points to map coordinates with the current projection, which needs
	 * the map to be loaded, then draws the polygon and hides the board. The button stays selected,
	 * so its next press clears the polygon. With more than three points, the map centers on the
	 * shape at zoom 17. Lowering currentLevel by 0.1 (17 becomes 16.9) makes is_need_reflesh
	 * return true even when the center stays inside the bounds box.
	 */
	public void huaQuan(HuaQuanEvent event) {

		doCleanPolygon();
		if (event.points != null && event.points.size() > 0) {
			if (loaded) {
				latLngs = new ArrayList<LatLng>();
				mMapView.onResume();
				mBaiduMap = mMapView.getMap();
				Projection projection = mBaiduMap.getProjection();
				for (Point point : event.points) {
					Trace.d("projection:" + projection);
					LatLng llPoint = projection.fromScreenLocation(point);
					latLngs.add(llPoint);
				}
				// 构建用户绘制多边形的Option对象
				OverlayOptions polygonOption = new PolygonOptions()
						.points(latLngs).stroke(new Stroke(5, 0xFF51D597))
						.fillColor(0x3300FFFF);

				// 在地图上添加多边形Option，用于显示
				polygonOverlay = (Polygon) mBaiduMap.addOverlay(polygonOption);
				surfaceview.setVisibility(View.GONE);
				quankuai_button.setSelected(true);
				if (latLngs != null && latLngs.size() > 3) {
					final LatLng center = getCentroid(event.points);
					MapStatus mapStatus = new MapStatus.Builder().target(center)
							.zoom(17).build();
					MapStatusUpdate u = MapStatusUpdateFactory
							.newMapStatus(mapStatus);
					mBaiduMap.animateMapStatus(u);
				}
				is_do_show_qiuzhu_dialog = true;
				// 改变级别以强制刷新
				currentLevel = (float) (currentLevel - 0.1);
				refleshDate();
			} else {
				Utils.showCenterMessage("请在地图加载完之后再试");
			}
		}
	}

	/**
	 * Returns the center of the points' bounding box, not a true centroid. Screen y grows
	 * downward, so lb takes the smallest x and largest y, and rt the largest x and smallest y. The
	 * points (100,300), (300,100) and (200,400) give lb (100,400) and rt (300,100). The list must
	 * not be empty.
	 */
	private LatLng getCentroid(ArrayList<Point> points) {
		Point lb = new Point();
		Point rt = new Point();
		;

		lb.x = points.get(0).x;
		lb.y = points.get(0).y;
		rt.x = points.get(0).x;
		rt.y = points.get(0).y;
		for (Point point : points) {
			if (point.x < lb.x) {
				lb.x = point.x;
			}
			if (point.y > lb.y) {
				lb.y = point.y;
			}
			if (point.x > rt.x) {
				rt.x = point.x;
			}
			if (point.y < rt.y) {
				rt.y = point.y;
			}
		}
		Projection projection = mBaiduMap.getProjection();
		LatLng lb_ll = projection.fromScreenLocation(lb);
		LatLng rt_ll = projection.fromScreenLocation(rt);
		LatLngBounds bounds = new LatLngBounds.Builder().include(lb_ll)
				.include(rt_ll).build();
		return bounds.getCenter();

	}

	/**
	 * 判断一个点是否在多边形区域内
	 * 
	 * @param points 多边形顶点数组
	 * @param geo 待判定的点
	 * @return 是否在多边形内（true：在多边形内；false：在多边形外）
	 */
	public static boolean IsPointInPolygon(ArrayList<LatLng> points,
			LatLng geo) {
		// Ray casting with longitude as x and latitude as y. Each edge that straddles the point's
		// longitude with the point below it flips the result, so an odd count means inside. j
		// starts at the last vertex, which includes the closing edge. The straddle test guarantees
		// the divisor is non-zero, and an empty list gives false. Example: square (0,0), (2,0),
		// (2,2), (0,2) and point (1,1): only the top edge counts, so the point is inside.
		int j = points.size() - 1;
		boolean b = false;

		for (int i = 0; i < points.size(); j = i++) {
			if ((points.get(i).longitude > geo.longitude) != (points.get(j).longitude > geo.longitude)) {
				if (geo.latitude < (points.get(j).latitude - points.get(i).latitude)
						* (geo.longitude - points.get(i).longitude)
						/ (points.get(j).longitude - points.get(i).longitude)
						+ points.get(i).latitude) {
					b = !b;
				}
			}
		}
		return b;
	}

	/**
	 * The argument is cast to Float, so callers pass a float expression, and null gives "0秒". 2100
	 * s gives 35 minutes, formatted as "35分钟". 4500 s gives "1时15分钟". Under 60 s the format is
	 * empty, so the result is an empty string. The extra array values are ignored by the formats,
	 * and the "," flag only groups values of 1000 and more.
	 */
	public static String formatSecond(Object second) {
		String html = "0秒";
		if(second != null){
			Float s = (Float) second;
			Integer hours = (int) (s / 3600);
			Integer minutes = (int) (s/60 - hours * 60);
			Integer seconds = (int) (s - minutes * 60 - hours * 60 * 60);

			String format = "";
			Object[] array = null;

			// 时
			if (hours > 0) {
				format = "%1$,d时%2$,d分钟";
				array = new Object[] { hours, minutes, seconds };
			// 分
			} else if (minutes > 0) {
				format = "%1$,d分钟";
				array = new Object[] { minutes, seconds };
			// 秒
			} else {
				format = "";	//只显示分钟
				array = new Object[] { seconds };
			}
			html = String.format(format, array);
		}
		return html;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shares the 1500 ms debounce with marker taps. Text after the first space, such as the
		// commute suffix that getDistanceTime appends, is cut from the shared entity before the
		// detail screen opens: "Name 35分钟内" becomes "Name". A name that already contains a space
		// is shortened too.
		if ((firstTime + 1500) < System.currentTimeMillis()) {
			MapEntity mapEntity = (MapEntity) parent.getAdapter().getItem(
					position);
			if (mapEntity.getName().contains(" ")) {
				String name = mapEntity.getName();
				name = name.substring(0, name.indexOf(" "));
				mapEntity.setName(name);
			}
			Intent intent = new Intent(getActivity(), XiaoQuDetailActivity.class);
			intent.putExtra(XiaoQuDetailActivity.LOCATION_KEY, mapEntity);
			startActivity(intent);
		}
		firstTime = System.currentTimeMillis();

	}
	
	
	/**
	 * 下拉刷新 / 上拉加载更多
	 */
	@Override
	public void onRefresh(final int mode) {
		PiaoKeApplication application = (PiaoKeApplication) getActivity()
				.getApplication();
		// The city sent is the last supported city name contained in the located city, or the
		// default target_city when none match.
		String city = application.getCity();
		String target_city = "上海";
		if (city == null || city.equals("")) {
			Utils.showMessage("定位失败,请打开定位权限后再尝试 ");
			home_listview.onRefreshComplete(mode, false);
		} else {
			ArrayList<String> cites = application.getCities();
			for (String city_name : cites) {
				if (city.contains(city_name)) {
					target_city = city_name;
				}
			}

			if (globle_lat == 0 || globle_lon == 0) {
				globle_lat = application.getLatitude();
				globle_lon = application.getLongitude();
			}
			
			// Mode 0 is a pull-down reload of the first page; any other mode loads the next page.
			if (mode == 0){
				currPage = 1;}
			else {
				
				currPage++;
			}
			StringBuilder sb = new StringBuilder("http://api.backend.example/"
					+ "index/distance?lat=" + globle_lat + "&lng=" + globle_lon
					+ "&page=" + currPage + "&city=" + target_city);
			Trace.d(sb.toString());
			RequestInformation request = new RequestInformation(sb.toString(),
					"GET");
			request.setCallback(new JsonCallback<MapListEntity>() {
				@Override
				public void onCallback(MapListEntity callback) {
					stopProgressDialog();
					if (callback == null) {
						currPage--;
						msgInfoTv.setText(R.string.get_info_fail);
						msgInfoTv.setVisibility(View.VISIBLE);
						home_listview.setVisibility(View.VISIBLE);
						home_listview.onRefreshComplete(mode, false);
						home_listview.enableFooter(false);
					} else if (callback.getStat() == 200) {
						msgInfoTv.setVisibility(View.GONE);
						if (mode == 0) {
							entities.clear();
						}
						if (callback.getList() != null) {
							ArrayList<MapEntity> mapList = callback.getList();
							// In company mode, list entries are flagged as company entries before
							// being appended.
							if (!top_bar_left) {
								for (MapEntity mapEntity : mapList) {
									mapEntity.setIs_company(true);
								}
							}
							entities.addAll(mapList);
						}
						groupFragmentAdapter.setEntities(entities);
						groupFragmentAdapter.notifyDataSetChanged();
						home_listview.onRefreshComplete(mode, true);
						// A load-more that returns nothing disables the footer; a first-page
						// reload keeps it enabled even when empty.
						if (mode != 0
								&& (callback.getList() == null || callback
										.getList().size() <= 0)) {
							home_listview.enableFooter(false);
						} else {
							home_listview.enableFooter(true);
						}
					} else {
						// Status 500 also opens the login screen; every non-200 status rolls the
						// page back and shows the server message.
						if (callback != null && callback.getStat() == 500) {
							Intent login_intent = new Intent(getActivity(),
									LoginActivity.class);
							login_intent.putExtra(
									LoginActivity.back_home_key, false);
							startActivity(login_intent);
						}
						stopProgressDialog();
						currPage--;
						msgInfoTv.setText(callback.getMsg());
						msgInfoTv.setVisibility(View.VISIBLE);
						home_listview.onRefreshComplete(mode, false);
						home_listview.enableFooter(false);
					}

				}

				@Override
				public void onFailure(AppException e) {
					stopProgressDialog();
					// Rolls back the page number and empties the list on a failed first-page
					// reload, so the adapter shows nothing stale.
					currPage--;
					if (mode == 0) {
						entities.clear();
					}
					groupFragmentAdapter.notifyDataSetChanged();
					home_listview.onRefreshComplete(mode, false);
					home_listview.enableFooter(false);
					msgInfoTv.setText(R.string.get_info_fail);
					msgInfoTv.setVisibility(View.VISIBLE);
				}
			}.setReturnType(MapListEntity.class));
			request.execute();
		
		}

	}


	/**
	 * 开始弹出加载进度条
	 */
	private void startProgressDialog() {
		// Created once and reused; stopProgressDialog only dismisses it, so later calls show the
		// same dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 停止加载进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
