/*
 * Shows a full-screen summary of one MapEntity passed in the intent: name, average price, picture,
 * and district and town. It then asks Baidu's place search for bus stops within 1000 m to build a
 * tip line. The detail button and the distance text open XiaoQuDetailActivity with the same entity
 * and close this screen. Any touch that reaches the activity also closes it. A progress dialog
 * covers the request and is dismissed in both callbacks.
 */
package com.welvivel.piaoke.square.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.BtnClickUtils;
import com.jack.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.entity.XiaoZhuShouEntity;
import com.welvivel.piaoke.square.entity.XiaoZhuShouListEntity;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.views.CustomProgressDialog;

import java.util.ArrayList;

public class XiaoQuDetailFirstActivity extends Activity implements View.OnClickListener{
	public static final String USER_ID_KEY = "mapEntity";
	private MapEntity mapEntity=null;
	private PiaoKeApplication application;
	private CustomProgressDialog progressDialog;
	private TextView bus_detail;
	private String tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a MapEntity under this key, since the lines below dereference it
		// without a check.
		mapEntity = (MapEntity) this.getIntent().getSerializableExtra(XiaoQuDetailActivity.LOCATION_KEY);
		setContentView(R.layout.xiaoqu_detail_first_layout);
		// Forces the window to fill the screen whatever the theme's size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		application = (PiaoKeApplication)getApplication();

		LinearLayout root_layout=(LinearLayout)findViewById(R.id.root_layout);
		root_layout.setOnClickListener(this);
		
		Button bt_detail = (Button) findViewById(R.id.bt_detail);
		bt_detail.setOnClickListener(this);
		
		bus_detail = (TextView) findViewById(R.id.bus_detail);
		
		TextView name_tv=(TextView)findViewById(R.id.name_tv);
		name_tv.setText(mapEntity.getName());

		TextView distance_tv=(TextView)findViewById(R.id.distance_tv);
		distance_tv.setOnClickListener(this);
		
		TextView house_des_tv = (TextView) findViewById(R.id.house_des_tv);
		// The start-price suffix is appended directly, e.g. "3000" shows as "3000起".
		house_des_tv.setText(mapEntity.getAvgprice()+"起");

		ImageView left_image=(ImageView)findViewById(R.id.left_image);
		ImageLoader.getInstance().displayImage(mapEntity.getPic(), left_image, PiaoKeApplication.getGlobalImgOptions());
		
		TextView address_tv = (TextView) findViewById(R.id.address_tv);
		address_tv.setText(mapEntity.getQu()+"-"+mapEntity.getTown());
		
		// The radius is passed as meters in string form and goes straight into the query URL.
		getBusStation("1000");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch no child view consumes closes the screen.
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// A second click within the utility's fast-click window is ignored.
		if (!BtnClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.exit_layout:
					finish();
					break;
				
				case R.id.bt_detail:
				case R.id.distance_tv:{
					// The same entity is forwarded under the same key, then this screen finishes
					// so Back skips it.
					Intent intent = new Intent(this, XiaoQuDetailActivity.class);
					intent.putExtra(XiaoQuDetailActivity.LOCATION_KEY, mapEntity);
					startActivity(intent);
					finish();
					break;
				}
				
				default:
					break;
			}
		}
	}

	//*****************************************************挂起应用*********************************
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/***
	 * 获取周围的公交站
	 * @param meters
	 */
	private void getBusStation(String meters){
		startProgressDialog();
		// The API key is read from the manifest meta-data.
		String key = Utils.getMetaValue(this, "com.baidu.lbsapi.API_KEY");
		String jing_wei = mapEntity.getLat()+","+mapEntity.getLng();
		String url = "http://api.map.baidu.com/place/v2/search?query=公交&location="+jing_wei+"&radius="+meters+"&output=json&ak="+key+"&mcode=YOUR_MCODE";
		RequestInformation request = new RequestInformation(url, "GET");
		request.setCallback(new JsonCallback<XiaoZhuShouListEntity>() {

			@Override
			public void onFailure(AppException exception) {
				Utils.showMessage("获取网络数据失败");
				stopProgressDialog();
			}

			@Override
			public void onCallback(XiaoZhuShouListEntity callback) {
				if (callback != null) {
					// Status 0 is the only success case; any other status shows the server message
					// and leaves the tip text unchanged.
					if (callback.getStatus() == 0) {
						ArrayList<XiaoZhuShouEntity> entities = callback.getResults();
						if (entities != null && entities.size() > 0) {
							String tips_start = "HI,小区附近有";
							String bus_name = "";
							String tips_end = "等公交，您要住在附近么?";
							for (XiaoZhuShouEntity xiaoZhuShouEntity : entities) {
								// Each address lists stop names separated by ';'. A name gets
								// appended with a trailing comma unless the text so far already
								// holds it as a whole name. "L1;L2" then "L2" gives "L1,L2,".
								String[] names = xiaoZhuShouEntity.getAddress().split(";");
								for (String name : names) {
									if (!("," + bus_name).contains("," + name + ",")) {
										bus_name = bus_name+name+",";
									}
								}
							}
							bus_name = bus_name.replace(";", ",");
							
							// E.g. bus_name "L1,L2," gives "HI,小区附近有L1,L2,等公交，您要住在附近么?".
							tips=tips_start+bus_name+tips_end;
							bus_detail.setText(tips);
						}
					}else {
						Utils.showMessage(callback.getMessage());
					}
				}
				// The dialog is dismissed whatever the response, also when it can't be parsed.
				stopProgressDialog();
			}
		}.setReturnType(XiaoZhuShouListEntity.class));
		
		request.execute();
	} 
	
	private void startProgressDialog() {
		// stopProgressDialog nulls the field, so each request builds a new dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		// The null check makes extra calls harmless once the dialog has been dismissed.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	
}
