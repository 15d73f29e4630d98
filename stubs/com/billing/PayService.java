/*
 * Stand-in for the payment provider's billing SDK, which can't be had here. It takes the order
 * and answers unpaid at once; only a test's own call to setAnswer makes it answer otherwise.
 * Nothing is charged and nothing leaves the device.
 */
package com.billing;

import android.app.Activity;

public class PayService {

	public static final int RESULT_UNPAID = 0;
	public static final int RESULT_PAID = 1;

	public interface PayListener {
		void onPayResult(String orderId, int result);
	}

	private static int answer = RESULT_UNPAID;

	/** For tests only. */
	public static void setAnswer(int result) {
		answer = result;
	}

	/**
	 * @param amount
	 *            price in fen
	 */
	public static void pay(Activity activity, String orderId, int amount, String subject,
			PayListener listener) {
		listener.onPayResult(orderId, answer);
	}
}
