/*
 * Lets the user search estates by keyword near the current location and returns the chosen
 * MapEntity to the caller as the activity result. Typing updates search_key and asks the
 * pull-to-refresh list for a fresh load. onRefresh builds a paged GET request from the
 * application's coordinates and city, then fills the shared entities list that the adapter
 * displays. Picking a row returns that entity, while back returns an entity with an empty id and
 * name, both with RESULT_OK.
 */
package com.welvivel.piaoke.square.zhuanyongjing;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.square.search.BrandSelectAdapter;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.entity.MapListEntity;
import com.welvivel.piaoke.views.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BrandSelectActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnRefreshListener {

	private TextView msgInfoTv, search_cancel;
	private EditText search_input, tv_serach;
	private PullToRefreshView brand_listView;
	private ImageView city_close;
	private int currPage = 1;
	private String search_key = "";
	/**
	 * Set the first time the server answers with status 500, so the login screen opens at most
	 * once per activity instance.
	 */
	private boolean has_ask_login = false;
	private ArrayList<MapEntity> entities;
	private BrandSelectAdapter brandSelectAdapter;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_brandselect_layout);
	}

	@Override
	protected void initializeViews() {
		msgInfoTv = (TextView) findViewById(R.id.msgInfoTv);
		// 输入搜索关键字
		city_close = (ImageView) findViewById(R.id.city_close);
		city_close.setOnClickListener(this);

		tv_serach = (EditText) findViewById(R.id.tv_serach);
		tv_serach.clearFocus();
		tv_serach.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
			}
		});
		tv_serach.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// 设置更新
				search_key = arg0 + "";
				// 基于关键字重新加载
				brand_listView.initRefresh(0);
				if (arg0.length() > 0) {
					city_close.setVisibility(View.VISIBLE);
					View sv = findViewById(R.id.search_layout);
					if (sv.getVisibility() == View.GONE) {
						sv.setVisibility(View.VISIBLE);
					}
				} else {
					city_close.setVisibility(View.GONE);
					// An empty field hides the clear icon and closes the keyboard.
					closeKeyBoard();
				}
			}
		});

		entities = new ArrayList<MapEntity>();
		brand_listView = (PullToRefreshView) findViewById(R.id.brand_listView);
		brand_listView.setOnItemClickListener(this);
		brand_listView.setOnRefreshListener(this);
		brandSelectAdapter = new BrandSelectAdapter(this);
		brand_listView.setAdapter(brandSelectAdapter);
	}

	/**
	 * 关闭键盘
	 */
	public void closeKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onBackPressed() {
		setActivityResult();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MapEntity mapEntity = (MapEntity) parent.getAdapter()
				.getItem(position);
		// The name is cut at its first space, so "Garden Court 2" becomes "Garden". This is the
		// same object the adapter holds, so the list keeps the shortened name as well.
		if (mapEntity.getName().contains(" ")) {
			String name = mapEntity.getName();
			name = name.substring(0, name.indexOf(" "));
			mapEntity.setName(name);
		}
		Intent intent = new Intent(BrandSelectActivity.this,
				ZhuanYongJingActivity.class);
		intent.putExtra("BACK_XIAOQU_MAPENTITY", mapEntity);
		setResult(RESULT_OK, intent);
		finish();

	}

	private void setActivityResult() {
		Intent intent = new Intent(BrandSelectActivity.this,
				ZhuanYongJingActivity.class);
		// Back returns a result with an empty id and name instead of cancelling, so the caller
		// receives RESULT_OK on both exit paths.
		MapEntity mapEntity = new MapEntity();
		mapEntity.setId("");
		mapEntity.setName("");
		intent.putExtra("BACK_XIAOQU_MAPENTITY", mapEntity);
		setResult(RESULT_OK, intent);
		Trace.d("setResult:empty");
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_close:
			tv_serach.setText("");
			city_close.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh(final int mode) {
		PiaoKeApplication application = (PiaoKeApplication) getApplication();
		String city = application.getCity();
		String target_city = "上海";
		// Without a located city no request is sent, and the refresh is ended as failed.
		if (city == null || city.equals("")) {
			Utils.showMessage("定位失败,请打开定位权限后再尝试 ");
			brand_listView.onRefreshComplete(mode, false);
			return;
		}
		ArrayList<String> cites = application.getCities();
		// 获取城市中的city信息
		for (String cityStr : cites) {
			if (city.contains(cityStr)) {
				target_city = cityStr;
			}
		}
		// Mode 0 restarts at page 1, and any other mode moves to the next page, for example from 1
		// to 2.
		if (mode == 0) {
			currPage = 1;
		} else {
			currPage++;
		}
		StringBuilder sb = null;
		try {
			sb = new StringBuilder("http://phone.example/index/estate_search?lat=" + application.getLatitude() + "&lng="
					+ application.getLongitude() + "&page=" + currPage + "&city="
					+ target_city + "&search_name=" + URLEncoder.encode(search_key,"utf-8"));
			Trace.d(sb.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		RequestInformation request = new RequestInformation(sb.toString(),
				"GET");
		request.setCallback(new JsonCallback<MapListEntity>() {

			@Override
			public void onCallback(MapListEntity mapeListEntity) {
				stopProgressDialog();
				if (mapeListEntity == null) {
					// Undo the page advance so the same page is requested again on the next
					// load-more.
					currPage--;
					msgInfoTv.setText(R.string.get_info_fail);
					msgInfoTv.setVisibility(View.VISIBLE);
					brand_listView.setVisibility(View.VISIBLE);
					brand_listView.onRefreshComplete(mode, false);
					brand_listView.enableFooter(false);
				} else {
					if (mapeListEntity.getStat() == 200) {
						msgInfoTv.setVisibility(View.GONE);
						if (mode == 0) {
							// A fresh load replaces the list, while a load-more appends to it.
							entities.clear();
						}
						if (mapeListEntity.getList() != null) {
							entities.addAll(mapeListEntity.getList());
						}
						brandSelectAdapter.setEntities(entities);
						brandSelectAdapter.notifyDataSetChanged();
						brand_listView.onRefreshComplete(mode, true);
						if (mode == 0) {
							brand_listView.enableFooter(true);
						} else {
							// After a load-more, the footer stays enabled only if that page
							// returned at least one item, so paging stops at the first empty or
							// missing page.
							if (mapeListEntity.getList() == null) {
								brand_listView.enableFooter(false);
							} else if (mapeListEntity.getList().size() > 0) {
								brand_listView.enableFooter(true);
							} else {
								brand_listView.enableFooter(false);
							}
						}
					} else {
						// Status 500 opens the login screen once per activity instance. Every
						// non-200 status shows the server's message and rolls back the page.
						if (mapeListEntity.getStat() == 500
								&& has_ask_login == false) {
							has_ask_login = true;
							Intent login_intent = new Intent(
									BrandSelectActivity.this,
									LoginActivity.class);
							startActivity(login_intent);
						}
						stopProgressDialog();
						currPage--;
						msgInfoTv.setText(mapeListEntity.getMsg());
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
				if (mode == 0) {
					// A failed fresh load clears the old results so they do not stay listed under
					// the error text.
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

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * The reference is dropped after dismissing, so startProgressDialog builds a new dialog next
	 * time.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
