/*
 * Shows the square home screen: a row of entry tiles that open other activities, a search box, and
 * a pull-to-refresh list of estates loaded page by page from a server. Each edit to the search box
 * stores the text as the search key and starts a mode-0 refresh. onRefresh then builds a GET
 * request from the application's stored location and city, and the JSON callback fills or extends
 * the shared entities list before handing it to the adapter. currPage moves forward before each
 * load-more request and steps back on any failure, so it stays on the last page that loaded. Three
 * tiles require a user id that is neither empty nor "0"; otherwise they open the login screen.
 */
package com.welvivel.piaoke.square;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseFragment;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.home.listener.NavigationListener;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.entity.MapListEntity;
import com.welvivel.piaoke.square.linghongbao.LingHongBaoActivity;
import com.welvivel.piaoke.square.map.ZhaoFangActivity;
import com.welvivel.piaoke.square.search.BrandSelectAdapter;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.square.zhuanyongjing.ZhuanYongJingActivity;
import com.welvivel.piaoke.square.zhujinguanli.ZhuJinGuanLiActivity;
import com.welvivel.piaoke.views.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The fragment has a constructor that takes an argument, which the ValidFragment lint check flags;
 * this annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class SquareFragment extends BaseFragment implements TitleNavView.TitleListener, View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener {

	private View root_view;
	/**
	 * Reports item clicks to onItemClick and pull or load-more events to onRefresh on this
	 * fragment.
	 */
	private PullToRefreshView brand_listView;
	private BrandSelectAdapter brandSelectAdapter;
	/**
	 * Holds every loaded page. It is cleared on a successful mode-0 load or a failed one, and
	 * appended to on load-more. The same list instance is passed to the adapter each time.
	 */
	private ArrayList<MapEntity> entities;
	private TextView msgInfoTv;

	/**
	 * One-based page number sent as the page parameter.
	 */
	private int currPage = 1;

	private EditText tv_serach;
	/**
	 * The search box text, URL-encoded into search_name. An empty key still sends the parameter,
	 * with no value.
	 */
	private String search_key = "";
	/**
	 * Set the first time the server answers with status 500, so that status opens the login screen
	 * only once per fragment instance.
	 */
	private boolean has_ask_login = false;

	private ImageView city_close;
	// progress
	private CustomProgressDialog progressDialog = null;

	private NavigationListener listener;

	public SquareFragment() {
		super();
	}

	public SquareFragment(NavigationListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because the view is inflated with a null parent, the root element's XML layout params
		// are not applied.
		root_view = inflater.inflate(R.layout.piaoke_square_home_layout, null);
		LinearLayout zhaofang_ly = (LinearLayout) root_view.findViewById(R.id.zhaofang_ly);
		zhaofang_ly.setOnClickListener(this);
		LinearLayout zhujinggaunli_ly = (LinearLayout) root_view.findViewById(R.id.zhujinggaunli_ly);
		zhujinggaunli_ly.setOnClickListener(this);
		LinearLayout zhaoshiyou_ly = (LinearLayout) root_view.findViewById(R.id.zhaoshiyou_ly);
		zhaoshiyou_ly.setOnClickListener(this);
		LinearLayout linghongbao_ly = (LinearLayout) root_view.findViewById(R.id.linghongbao_ly);
		linghongbao_ly.setOnClickListener(this);
		LinearLayout zhuanyongjing_ly = (LinearLayout) root_view.findViewById(R.id.zhuanyongjing_ly);
		zhuanyongjing_ly.setOnClickListener(this);
		msgInfoTv = (TextView) root_view.findViewById(R.id.msgInfoTv);

		city_close = (ImageView) root_view.findViewById(R.id.city_close);
		city_close.setOnClickListener(this);

		tv_serach = (EditText) root_view.findViewById(R.id.tv_serach);
		tv_serach.clearFocus();
		tv_serach.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {

			}
		});

		tv_serach.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Concatenating with "" turns the Editable into a String snapshot of the current
				// text.
				search_key = "" + editable;
				// Every edit, including a clear, starts a mode-0 refresh, so each keystroke
				// requests page 1 again.
				brand_listView.initRefresh(0);
				if (editable.length() > 0) {
					city_close.setVisibility(View.VISIBLE);
					View sv = root_view.findViewById(R.id.search_layout);
					// The slide-in runs only when the panel is hidden, so typing further
					// characters does not restart it.
					if (sv.getVisibility() == View.GONE) {
						sv.setVisibility(View.VISIBLE);

						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.search_bottom_in);
						anim.setFillAfter(true);
						sv.startAnimation(anim);
					}
				} else {
					city_close.setVisibility(View.GONE);
					View sv = root_view.findViewById(R.id.search_layout);
					// The panel is set to GONE right after the slide-out starts, and fill-after is
					// false, so the view does not stay in its animated end state.
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.search_bottom_out);
					anim.setFillAfter(false);
					sv.startAnimation(anim);

					sv.setVisibility(View.GONE);
					closeKeyBoard();
				}
			}
		});
		entities = new ArrayList<MapEntity>();
		brand_listView = (PullToRefreshView) root_view.findViewById(R.id.brand_listView);
		brand_listView.setOnItemClickListener(this);
		brand_listView.setOnRefreshListener(this);
		brandSelectAdapter = new BrandSelectAdapter(getActivity());
		brand_listView.setAdapter(brandSelectAdapter);
		return root_view;
	}

	/**
	 * Static, so the click throttle is shared by every SquareFragment instance. It holds the time
	 * of the last click that was handled.
	 */
	private static long firstTime = 0;

	public void closeKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Using the decor view's token hides the keyboard whichever view in the window has
			// focus.
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MapEntity mapEntity = (MapEntity) parent.getAdapter().getItem(position);
		// The name is cut at its first space, so "Garden Court 12" becomes "Garden". The entity is
		// changed in place, so the list item keeps the shortened name.
		if (mapEntity.getName().contains(" ")) {
			String name = mapEntity.getName();
			name = name.substring(0, name.indexOf(" "));
			mapEntity.setName(name);
		}
		Intent intent = new Intent(getActivity(), XiaoQuDetailActivity.class);
		intent.putExtra(XiaoQuDetailActivity.LOCATION_KEY, mapEntity);
		startActivity(intent);
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onTopRightEvent() {

	}

	@Override
	public void onClick(View v) {
		// ignore clicks within 1.5 s of the last handled one
		if (firstTime + 1500 < System.currentTimeMillis()) {
			switch (v.getId()) {
				case R.id.city_close:
					tv_serach.setText("");
					city_close.setVisibility(View.GONE);
					break;

				case R.id.zhaofang_ly:
					Intent intent = new Intent(getActivity(), ZhaoFangActivity.class);
					startActivity(intent);
					break;
				case R.id.zhujinggaunli_ly:
					String uid2 = PiaoKeApplication.getUserInfo().getUid();
					// A logged-in user needs a non-null id that is neither "" nor "0".
					if (PiaoKeApplication.getUserInfo() != null && uid2 != null && !uid2.equals("") && !uid2.equals("0")) {
						Intent intent1 = new Intent(getActivity(), ZhuJinGuanLiActivity.class);
						startActivity(intent1);
					} else {
						// 打开登录页面
						Intent login_intent = new Intent(getActivity(), LoginActivity.class);
						login_intent.putExtra(LoginActivity.back_home_key, true);
						startActivity(login_intent);
						// Returning here skips the timestamp update, so a login redirect does not
						// start the 1.5 s block.
						return;
					}

					break;

				case R.id.zhuanyongjing_ly:
					// 专用经
					String uid = PiaoKeApplication.getUserInfo().getUid();
					if (PiaoKeApplication.getUserInfo() != null && uid != null && !uid.equals("") && !uid.equals("0")) {
						Intent intent_zhuan = new Intent(getActivity(), ZhuanYongJingActivity.class);
						startActivity(intent_zhuan);
					} else {
						// 打开登录页面
						Intent login_intent = new Intent(getActivity(), LoginActivity.class);
						login_intent.putExtra(LoginActivity.back_home_key, true);
						startActivity(login_intent);
						return;
					}
					break;
				case R.id.linghongbao_ly:
					// 领qian
					String uid1 = PiaoKeApplication.getUserInfo().getUid();
					if (PiaoKeApplication.getUserInfo() != null && uid1 != null && !uid1.equals("") && !uid1.equals("0")) {
						Intent intent2 = new Intent(getActivity(), LingHongBaoActivity.class);
						startActivity(intent2);
					} else {
						// 打开登录页面
						Intent login_intent = new Intent(getActivity(), LoginActivity.class);
						login_intent.putExtra(LoginActivity.back_home_key, true);
						startActivity(login_intent);
						return;
					}
					break;
				default:
					break;
			}
			// Only handled clicks reach this line, including ids that fall to the default case.
			firstTime = System.currentTimeMillis();
		}

	}

	@Override
	public void onRefresh(final int mode) {

		PiaoKeApplication application = (PiaoKeApplication) getActivity().getApplication();
		String city = application.getCity();
		String target_city = "上海";
		if (city != null && !city.equals("")) {
			ArrayList<String> cites = application.getCities();
			// The loop never breaks, so the last listed city contained in the located city wins.
			// Example: located "Y District" with list [X, Y] gives Y.
			for (String city1 : cites) {
				if (city.contains(city1)) {
					target_city = city1;
				}
			}
		} else {
			// Without a located city, the refresh ends as failed before currPage changes, so no
			// page step needs undoing.
			Utils.showMessage("定位失败,请打开定位权限后再尝试 ");
			brand_listView.onRefreshComplete(mode, false);
			return;
		}

		// Mode 0 restarts at page 1. Any other mode asks for the next page, for example 1 to 2.
		if (mode == 0)
			currPage = 1;
		else
			currPage++;

		StringBuilder sb = null;
		try {
			// Only search_key is URL-encoded. Latitude, longitude and target_city are inserted as
			// they are.
			sb = new StringBuilder("http://phone.example/index/estate_search?lat=" + application.getLatitude() + "&lng="
					+ application.getLongitude() + "&page=" + currPage + "&city=" + target_city + "&search_name="
					+ URLEncoder.encode(search_key, "utf-8"));

			Trace.d(sb.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		RequestInformation request = new RequestInformation(sb.toString(), "GET");
		request.setCallback(new JsonCallback<MapListEntity>() {

			@Override
			public void onCallback(MapListEntity callback) {
				stopProgressDialog();
				// A null result is handled like a failure: the page step is undone, but the
				// existing entries stay shown.
				if (callback == null) {
					currPage--;
					msgInfoTv.setText(R.string.get_info_fail);
					msgInfoTv.setVisibility(View.VISIBLE);
					brand_listView.setVisibility(View.VISIBLE);
					brand_listView.onRefreshComplete(mode, false);
					brand_listView.enableFooter(false);
				} else {
					if (callback.getStat() == 200) {
						msgInfoTv.setVisibility(View.GONE);

						// A mode-0 success replaces the list. A load-more success appends to it.
						if (mode == 0)
							entities.clear();

						if (callback.getList() != null)

						{
							entities.addAll(callback.getList());
						}

						brandSelectAdapter.setEntities(entities);
						brandSelectAdapter.notifyDataSetChanged();

						brand_listView.onRefreshComplete(mode, true);

						// Disabling the footer after an empty load-more marks the end of the data.
						// A mode-0 refresh keeps the footer enabled even when it returns nothing.
						if (mode != 0 && (callback.getList() == null || callback.getList().size() <= 0)) {
							brand_listView.enableFooter(false);
						} else
							brand_listView.enableFooter(true);
					} else {

						// Status 500 opens login without the back_home_key extra the tile
						// redirects pass.
						if (callback.getStat() == 500 && !has_ask_login) {
							has_ask_login = true;
							// 打开登录页面
							Intent login_intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(login_intent);
						}

						stopProgressDialog();
						// Undoes this request's page step, for example from 3 back to 2 after a
						// failed load-more.
						currPage--;
						msgInfoTv.setText(callback.getMsg());
						msgInfoTv.setVisibility(View.VISIBLE);
						brand_listView.onRefreshComplete(mode, false);
						brand_listView.enableFooter(false);
					}
				}

			}

			@Override
			public void onFailure(AppException e) {
				stopProgressDialog();
				currPage--;
				// Unlike the null-result branch, a transport failure on mode 0 empties the list
				// before the adapter is notified.
				if (mode == 0) {
					entities.clear();
				}
				brandSelectAdapter.notifyDataSetChanged();
				brand_listView.onRefreshComplete(mode, false);
				brand_listView.enableFooter(false);
				msgInfoTv.setText(R.string.get_info_fail);
				msgInfoTv.setVisibility(View.VISIBLE);
			}
		}.setReturnType(MapListEntity.class));
		request.execute();

	}

	/**
	 * Creates the dialog lazily and reuses it until stopProgressDialog clears it.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes repeated stops harmless and makes the next start build
			// a new dialog.
			progressDialog = null;
		}

	}

}
