// Stands in for Ping++'s payment screen (com.pingplusplus.libone.PayActivity of the libone SDK), which
// can't be had here. Billing: it never pays. It shows the bill and the channels that the static flags
// allow; choosing one answers "fail" (no payment channel is reachable here), backing out answers "cancel",
// both with result code 0 (RESULT_CANCELED) and the "result" extra that the caller toasts.
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

	/** The request code of the answer (the caller's onActivityResult). */
	public static final int REQUEST_CODE = 100;
	public static final String EXTRA_BILL = "bill";
	public static final String EXTRA_CHARGE_URL = "charge_url";

	public static boolean SHOW_CHANNEL_WECHAT = false;
	public static boolean SHOW_CHANNEL_UPMP = false;
	public static boolean SHOW_CHANNEL_BFB = false;
	public static boolean SHOW_CHANNEL_ALIPAY = false;

	/** Opens the payment screen for the bill (JSON: order_no, amount in fen, display); the answer comes to activity's onActivityResult. */
	public static void CallPayActivity(Activity activity, String bill, String chargeUrl) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(EXTRA_BILL, bill);
		intent.putExtra(EXTRA_CHARGE_URL, chargeUrl);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView bill = new TextView(this);
		bill.setText(describe(getIntent().getStringExtra(EXTRA_BILL)));
		root.addView(bill);
		addChannel(root, SHOW_CHANNEL_ALIPAY, "支付宝");
		addChannel(root, SHOW_CHANNEL_WECHAT, "微信支付");
		addChannel(root, SHOW_CHANNEL_UPMP, "银联");
		addChannel(root, SHOW_CHANNEL_BFB, "百度钱包");
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("cancel");
			}
		});
		root.addView(cancel);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		answer("cancel");
	}

	private void addChannel(LinearLayout root, boolean shown, String name) {
		if (!shown) {
			return;
		}
		Button channel = new Button(this);
		channel.setText(name);
		channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("fail");
			}
		});
		root.addView(channel);
	}

	/** Ends unpaid: result code 0 with the outcome in the extra "result". */
	private void answer(String result) {
		setResult(RESULT_CANCELED, new Intent().putExtra("result", result));
		finish();
	}

	/** The order number, the amount in yuan and the display lines of the bill. */
	private static String describe(String billJson) {
		if (billJson == null) {
			return "账单有误";
		}
		try {
			JSONObject bill = new JSONObject(billJson);
			StringBuilder text = new StringBuilder("订单 " + bill.optString("order_no") + "\n");
			text.append(String.format("金额 %.2f 元", bill.optLong("amount") / 100.0));
			JSONArray display = bill.optJSONArray("display");
			for (int i = 0; display != null && i < display.length(); i++) {
				JSONObject item = display.getJSONObject(i);
				JSONArray contents = item.optJSONArray("contents");
				for (int j = 0; contents != null && j < contents.length(); j++) {
					text.append("\n").append(item.optString("name")).append(": ").append(contents.getString(j));
				}
			}
			return text.toString();
		} catch (JSONException e) {
			return "账单有误";
		}
	}
}
