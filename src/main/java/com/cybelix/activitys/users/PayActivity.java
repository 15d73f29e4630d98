/*
 * Recharge screen: it lists fixed amounts, and tapping one starts a PayService payment with this
 * activity as listener. startMoneyTask refreshes the gold balance in tv_gold on every onResume and
 * again after a paid result.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.PayService;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;

/**
 * 充值：显示金币余额，选择金额后交给支付服务；支付完成后刷新余额。
 */
public class PayActivity extends BaseActivity implements PayService.PayListener {

	/** 可选的充值金额(元) */
	private static final int[] AMOUNTS = { 1, 5, 10, 30, 50 };
	/** 每元兑换的金币 */
	private static final int GOLD_PER_YUAN = 100;

	private TextView tv_gold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_gold = (TextView) findViewById(R.id.tv_gold);

		// Labels come from the same constants, so list positions match AMOUNTS indices. For
		// example, 30 gives "30元 = 3000金币".
		String[] items = new String[AMOUNTS.length];
		for (int i = 0; i < AMOUNTS.length; i++) {
			items[i] = String.format("%d元 = %d金币", AMOUNTS[i], AMOUNTS[i] * GOLD_PER_YUAN);
		}
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexing AMOUNTS by position is valid because the adapter holds exactly
				// AMOUNTS.length items.
				int yuan = AMOUNTS[position];
				// The order id is the user name, "_" and the current time in milliseconds.
				String orderId = ConnectionService.myInfo().getName() + "_" + System.currentTimeMillis();
				// The amount argument is yuan × 100, so 5 yuan passes 500, and the description is
				// the gold amount, "500金币".
				PayService.pay(PayActivity.this, orderId, yuan * 100,
						(yuan * GOLD_PER_YUAN) + "金币", PayActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including the return from a payment screen.
		startMoneyTask(tv_gold, false);
	}

	@Override
	public void onPayResult(String orderId, int result) {
		// Any result other than RESULT_PAID is reported as not completed and leaves the shown
		// balance as it is.
		if (result == PayService.RESULT_PAID) {
			Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
			startMoneyTask(tv_gold, false);
		} else {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
