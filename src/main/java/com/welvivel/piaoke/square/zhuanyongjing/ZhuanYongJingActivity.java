/*
 * Lets the user pick a housing estate. The button starts BrandSelectActivity for a result, and
 * onActivityResult shows the returned estate's name and address. A pick counts only if the request
 * code matches, the result is OK and the MapEntity extra has a non-empty id. Any other result
 * leaves the labels unchanged.
 */
package com.welvivel.piaoke.square.zhuanyongjing;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.square.entity.MapEntity;

/**
 * 专用经: 选一个小区 (BrandSelectActivity 以 BACK_XIAOQU_MAPENTITY 带回, id 为空表示没有选), 显示选中的小区
 */
public class ZhuanYongJingActivity extends BaseActivity implements TitleNavView.TitleListener, View.OnClickListener {
	/**
	 * Must match the key BrandSelectActivity uses when it puts the chosen estate into its result.
	 */
	private static final String BACK_XIAOQU_MAPENTITY = "BACK_XIAOQU_MAPENTITY";
	/**
	 * Request code that ties the returned result back to this pick.
	 */
	private static final int PICK_XIAOQU = 1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_zhuanyongjing);
	}

	@Override
	protected void initializeViews() {
		new TitleNavView(findViewById(R.id.topLayout), "专用经", this, true);
		findViewById(R.id.pick_xiaoqu).setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, BrandSelectActivity.class), PICK_XIAOQU);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker closes without setting a result, for example after back, so
		// it is checked before the extra is read.
		MapEntity mapEntity = data == null ? null : (MapEntity) data.getSerializableExtra(BACK_XIAOQU_MAPENTITY);
		if (requestCode == PICK_XIAOQU && resultCode == RESULT_OK && mapEntity != null && mapEntity.getId() != null
				&& !mapEntity.getId().equals("")) {
			((TextView) findViewById(R.id.xiaoqu_name)).setText(mapEntity.getName());
			((TextView) findViewById(R.id.xiaoqu_address)).setText(mapEntity.getAddress());
		}
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}
}
