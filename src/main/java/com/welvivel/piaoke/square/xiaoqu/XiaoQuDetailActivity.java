/*
 * Shows one housing estate, passed in as a serialized MapEntity under LOCATION_KEY: its name,
 * address, district-town line, average price and picture. All fields are filled in
 * initializeViews. The extra must be present, because it is dereferenced without a null check.
 */
package com.welvivel.piaoke.square.xiaoqu;

import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.square.entity.MapEntity;

/**
 * 小区详情: 显示传进来的小区(LOCATION_KEY)
 */
public class XiaoQuDetailActivity extends BaseActivity implements TitleNavView.TitleListener {
	public static final String LOCATION_KEY = "LOCATION_KEY";

	@Override
	protected void setContentView() {
		setContentView(R.layout.xiaoqu_detail_layout);
	}

	@Override
	protected void initializeViews() {
		MapEntity mapEntity = (MapEntity) getIntent().getSerializableExtra(LOCATION_KEY);
		new TitleNavView(findViewById(R.id.topLayout), "小区详情", this, true);
		((TextView) findViewById(R.id.xiaoqu_name)).setText(text(mapEntity.getName()));
		((TextView) findViewById(R.id.xiaoqu_address)).setText(text(mapEntity.getAddress()));
		// The area line is written only when qu exists. A missing town still gives a trailing
		// dash: qu "A" with no town shows "A-".
		if (mapEntity.getQu() != null) {
			((TextView) findViewById(R.id.xiaoqu_area)).setText(mapEntity.getQu() + "-" + text(mapEntity.getTown()));
		}
		// The price is shown only when present; otherwise the layout's own text stays. For
		// example, avgprice "3500" shows as "3500元/月".
		if (mapEntity.getAvgprice() != null) {
			((TextView) findViewById(R.id.xiaoqu_price)).setText(mapEntity.getAvgprice() + "元/月");
		}
		ImageLoader.getInstance().displayImage(mapEntity.getPic(), (ImageView) findViewById(R.id.xiaoqu_image),
				PiaoKeApplication.getGlobalImgOptions());
	}

	/**
	 * Maps null to an empty string. In the area line this keeps a missing town from being printed
	 * as "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}
}
