package com.welvivel.piaoke.square.zhujinguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jack.lib.net.RequestInformation;
import com.pingplusplus.libone.PayActivity;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.views.viewpager.LoopViewPager;
import com.welvivel.piaoke.views.viewpager.MyPageAdapter;
import com.welvivel.piaoke.views.viewpager.entity.AdvListEntity;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends BackendTestCase {

	@Test
	public void bannersLoopInTheLoopViewPager() throws Exception {
		AdvListEntity banners = answer(new RequestInformation("http://phone.example/index/app_banner", "GET"), AdvListEntity.class);
		assertEquals(3, banners.getList().size());
		assertTrue(banners.getList().get(0).getImg().startsWith("http://img.placeholder.example/"));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LoopViewPager pager = new LoopViewPager(host);
		host.setContentView(pager);
		pager.setAdapter(new MyPageAdapter(host, banners.getList()));
		List<Integer> selected = new ArrayList<>();
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		for (int item = 1; item <= 4; item++)
			pager.setCurrentItem(item); // past the last page: round to the first
		pager.setCurrentItem(-1); // before the first: the last
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1, 2, 0, 1, 2), selected);
		assertTrue(pager.getChildCount() > 0);
	}

	private static final String[][] FORM = { { "owner", "赵房东" }, { "rent", "3000" }, { "style", "0,1" },
			{ "join_time", "2015-01-01" }, { "rent_time", "1" }, { "accout_type", "银联" }, { "accout_number", "6222001" },
			{ "rent_remind", "2" } };

	private static RentMoneyEntity post(String path, String field, String value) throws Exception {
		RequestInformation request = new RequestInformation("https://phone.service.example" + path, "POST");
		for (String[] f : FORM)
			request.addPostParams(f[0], f[0].equals(field) ? value : f[1]);
		return answer(request, RentMoneyEntity.class);
	}

	@Test
	public void rentFormIsCheckedAsAServerWouldAndOrdersTakeIt() throws Exception {
		signIn("13800000003");
		String[][] refused = { { "owner", " ", "请输入房东名字" }, { "rent", "0", "月租价格须为正整数" },
				{ "style", "0,2", "请选择交付方式" }, { "join_time", "2015-02-30", "入住时间不对" },
				{ "rent_time", "32", "交租日须在1到31日之间" }, { "accout_type", "现金", "请选择账户类型" },
				{ "accout_number", "a-b", "房东帐号不对" } };
		for (String[] r : refused)
			for (String path : new String[] { "/rentmanage/update", "/pingpay/create_order" }) {
				RentMoneyEntity answer = post(path, r[0], r[1]);
				assertEquals(path + " " + r[0], 400, answer.getStat());
				assertEquals(r[2], answer.getMsg());
			}
		RentMoneyEntity order = post("/pingpay/create_order", null, null);
		assertEquals(200, order.getStat());
		assertTrue(order.getOrder_no().startsWith("R10003"));
		RentMoneyEntity record = answer(new RequestInformation("https://phone.service.example/rentmanage/query", "GET"), RentMoneyEntity.class);
		assertEquals("", record.getData().getOwner()); // an order saves nothing
		assertEquals("0", record.getData().getRent_yue());
	}

	@Test
	public void payActivityOffersTheAllowedChannelsAndNeverPays() {
		PayActivity.SHOW_CHANNEL_ALIPAY = PayActivity.SHOW_CHANNEL_WECHAT = PayActivity.SHOW_CHANNEL_UPMP = false;
		PayActivity.SHOW_CHANNEL_BFB = true;
		Intent intent = new Intent().putExtra(PayActivity.EXTRA_BILL, "{\"order_no\":\"R1\",\"amount\":150}");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, screen.getChildCount()); // the bill, 百度钱包, cancel
		assertEquals("百度钱包", ((Button) screen.getChildAt(1)).getText().toString());
		pay.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals("cancel", shadowOf(pay).getResultIntent().getStringExtra("result"));
	}
}
