// Stand-in for the payment provider's SDK (the real SDK is not rebuilt here): a plain stand-in that
// answers unpaid. Only a test's own call to setPaidForTest(true) makes it answer paid; it then first
// posts the payment notice to the order's notify_url, as the provider would.
package com.paystub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayStub {

	private static volatile boolean mPaid = false;

	/** Called by tests only. */
	public static void setPaidForTest(boolean paid) {
		mPaid = paid;
	}

	/**
	 * Blocks while it posts the notice, so call it off the main thread. Returns true when paid.
	 */
	public static boolean pay(String orderNum, String price, String notifyUrl) {
		if (!mPaid) {
			return false;
		}
		try {
			String form = "out_trade_no=" + URLEncoder.encode(orderNum, "UTF-8")
					+ "&trade_status=TRADE_SUCCESS&total_fee="
					+ URLEncoder.encode(price, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}
}
