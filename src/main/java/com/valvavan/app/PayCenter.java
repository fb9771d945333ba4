/*
 * Submits an order and pays for it in two server calls. submitOrder stores the comma-joined card
 * IDs in preferences and posts the cards as JSON with the total price. payOrder requests payment
 * data, runs PayStub.pay on a new thread and hands the result to mHandler, which opens
 * BoughtActivity on success or toasts on failure.
 */
package com.valvavan.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.paystub.PayStub;
import com.valvavan.app.beans.Card;
import com.valvavan.app.beans.OrderContent;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.SharePreUtil;

/**
 * 提交订单并支付。支付结果以 what=Const.RQF_PAY 的消息回到主线程。
 */
public class PayCenter {

	private Context mContext;

	/**
	 * Bound to the main Looper, so the result is handled on the UI thread even though it is posted
	 * from the payment thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Const.RQF_PAY) {
				if (msg.arg1 == 1) {
					Intent intent = new Intent(mContext, BoughtActivity.class);
					intent.putExtra(BoughtActivity.ORDER_NUM, (String) msg.obj);
					mContext.startActivity(intent);
				} else {
					Const.showToast(mContext, "支付失败");
				}
			}
		}
	};

	private PayCenter(Context context) {
		mContext = context;
	}

	public static PayCenter getInstance(Context context) {
		// Each call builds a new instance, so no state is shared between callers.
		return new PayCenter(context);
	}

	public void submitOrder(OrderContent order, BaseAsyncHttpResponseHandler handler) {
		// 订单中每张卡的编号（逗号分隔），付款后从购物车移除
		StringBuilder ids = new StringBuilder();
		for (Card card : order.studyCards) {
			// The comma goes in only after the first ID, e.g. cards 7, 9 and 12 give "7,9,12"; an
			// empty order stores an empty string.
			ids.append(ids.length() > 0 ? "," : "").append(card.cardID);
		}
		SharePreUtil.getInstance().putString(Const.KEY_BUYING_CARD_ID, ids.toString());
		RequestParams params = new RequestParams();
		params.put("cards", new Gson().toJson(order.studyCards));
		params.put("total_price", order.totalPrice);
		new BaseAsyncHttpClient(mContext).getByMethod(Const.METHOD_SUBMITORDER, params, handler);
	}

	public void payOrder(final String orderNum, String subject, String body, String price) {
		RequestParams params = new RequestParams();
		params.put("order_num", orderNum);
		params.put("subject", subject);
		params.put("body", body);
		params.put("price", price);
		new BaseAsyncHttpClient(mContext).getByMethod(Const.METHOD_PAYORDER, params,
				new BaseAsyncHttpResponseHandler(mContext) {

					@Override
					public void parseData(int statusCode, final JsonObject data) {
						super.parseData(statusCode, data);
						// Any non-zero code skips payment.
						if (getStatusCode() != 0) {
							return;
						}
						new Thread() {
							@Override
							public void run() {
								boolean paid = PayStub.pay(data.get("order_num").getAsString(),
										data.get("price").getAsString(),
										data.get("notify_url").getAsString());
								// obj carries the caller's orderNum, not the one in the response;
								// arg1 is 1 only when pay returned true.
								mHandler.obtainMessage(Const.RQF_PAY, paid ? 1 : 0, 0, orderNum)
										.sendToTarget();
							}
						}.start();
					}
				});
	}
}
