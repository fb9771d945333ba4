/*
 * Drives card buying from the course tab: a base category, its buy screen, choosing cards,
 * changing counts and filling in the invoice screen, checked through the screen, toasts and the
 * stub server's reply. Lists are read through row(), which lays the ListView out at a fixed size
 * first, so each lookup sees the current row views. The static helpers row, clickRow, text,
 * invoice and server are also imported by CartTest. Activities are built one by one with next(),
 * so results are handed back with receiveResult.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CardTest extends AppTest {

	/** Lays the list out and returns the view of row pos. */
	static View row(ListView list, int pos) {
		// A ListView creates its child views only during layout, so it is measured and laid out on
		// every call; without this, getChildAt finds no rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// getChildAt counts only laid-out children, so the first visible position is subtracted;
		// with first visible 0, pos 2 is child 2. A row that was not laid out gives null.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, int pos, int id) {
		row(list, pos).findViewById(id).performClick();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Course tab, its first row (base categories), then its buy button. */
	static BuyCardActivity openBuyCard(MainActivity main) {
		((RadioButton) main.findViewById(R.id.course)).setChecked(true);
		ListView index = (ListView) main.findViewById(R.id.index_list);
		index.performItemClick(row(index, 0), 0, 0);
		BaseCategoryActivity category = next(main, BaseCategoryActivity.class);
		click(category, R.id.category_buy);
		BuyCardActivity buy = next(category, BuyCardActivity.class);
		ListView list = (ListView) buy.findViewById(R.id.card_list);
		// The buy screen loads its cards asynchronously; the caller gets it only once three rows
		// are in the adapter.
		idleUntil(() -> list.getCount() == 3);
		return buy;
	}

	@Test
	public void buyCardWithInvoiceUnpaidShowsFailureAndBuysNothing() throws Exception {
		MainActivity main = startMain();
		login();
		BuyCardActivity buy = openBuyCard(main);
		ListView list = (ListView) buy.findViewById(R.id.card_list);
		assertEquals("2015年度I类学分卡（10学分）", text(row(list, 0), R.id.card_title));
		// With no card chosen, both add-to-cart and buy must show the same toast.
		click(buy, R.id.card_add_to_cart);
		assertEquals("请选择学习卡", toast());
		click(buy, R.id.card_buy);
		assertEquals("请选择学习卡", toast());

		clickRow(list, 0, R.id.choose);
		clickRow(list, 0, R.id.card_buy_add);
		// One press of add on a chosen row must show 2.
		assertEquals("2", text(row(list, 0), R.id.card_buy_count));
		invoice(buy, list, 0, "仁和医院");
		assertEquals("仁和医院", text(row(list, 0), R.id.card_invoice));
		click(buy, R.id.card_add_to_cart);
		// The cart badge counts added rows, not copies: one row added at a count of 2 still shows
		// 1.
		assertEquals("1", ((TextView) buy.findViewById(R.id.cart_count)).getText().toString());

		click(buy, R.id.card_buy);
		// The payment reply arrives through the main looper, so the test waits for the failure
		// toast before checking anything.
		idleUntil(() -> "支付失败".equals(toast()));
		assertNull(shadowOf(buy).getNextStartedActivity());
		String orders = server("getMyHistoryOrders");
		// One card number must be in the order history and the other must not, so the failed
		// payment added no order.
		assertTrue(orders.contains("880100000001") && !orders.contains("880100000004"));
	}

	@Test
	public void invoiceChecksFieldsInOrderAndCountStaysAboveZero() {
		MainActivity main = startMain();
		login();
		BuyCardActivity buy = openBuyCard(main);
		ListView list = (ListView) buy.findViewById(R.id.card_list);
		clickRow(list, 1, R.id.operate);
		clickRow(list, 1, R.id.card_buy_sub);
		// Subtract on a count of 1 leaves it at 1.
		assertEquals("1", text(row(list, 1), R.id.card_buy_count));

		((View) row(list, 1).findViewById(R.id.card_invoice).getParent()).performClick();
		InvoiceActivity inv = next(buy, InvoiceActivity.class);
		click(inv, R.id.invoice_need);
		// Each step is a view id as text, the error expected after pressing confirm, and the value
		// typed next, so the errors must come in this field order. The phone appears twice: after
		// 12345 the same phone error must come back, and only the second number moves on to the
		// address.
		String[][] steps = { { "" + R.id.invoice_title, "请输入发票抬头", "仁和医院" },
				{ "" + R.id.invoice_recipient, "请输入收件人", "李四" },
				{ "" + R.id.invoice_phone, "请输入正确的手机号码", "12345" },
				{ "" + R.id.invoice_phone, "请输入正确的手机号码", "17800138000" },
				{ "" + R.id.invoice_address, "请输入邮寄地址", "北京市东城区1号" } };
		for (String[] step : steps) {
			click(inv, R.id.invoice_confirm);
			// A missing error becomes "null" through String.valueOf, which fails the comparison
			// instead of throwing.
			assertEquals(step[1], String.valueOf(((TextView) inv.findViewById(Integer.parseInt(step[0]))).getError()));
			assertTrue(!inv.isFinishing());
			type(inv, Integer.parseInt(step[0]), step[2]);
		}
		// With no invoice chosen, confirm must finish the screen even though fields are filled in.
		click(inv, R.id.invoice_no_need);
		click(inv, R.id.invoice_confirm);
		assertTrue(inv.isFinishing());
		// Separately built activities pass no result to each other, so the invoice result is fed
		// to the buy screen by hand; the row then shows the no-invoice text.
		shadowOf(buy).receiveResult(inv.getIntent(), shadowOf(inv).getResultCode(), shadowOf(inv).getResultIntent());
		assertEquals("不开发票", text(row(list, 1), R.id.card_invoice));
	}

	/** Opens the invoice screen of row pos, fills it in as needed and hands its result back. */
	static void invoice(Activity from, ListView list, int pos, String title) {
		((View) row(list, pos).findViewById(R.id.card_invoice).getParent()).performClick();
		InvoiceActivity inv = next(from, InvoiceActivity.class);
		click(inv, R.id.invoice_need);
		type(inv, R.id.invoice_title, title);
		type(inv, R.id.invoice_recipient, "李四");
		type(inv, R.id.invoice_phone, "13800138000");
		type(inv, R.id.invoice_address, "北京市东城区1号");
		click(inv, R.id.invoice_confirm);
		assertTrue(inv.isFinishing());
		shadowOf(from).receiveResult(inv.getIntent(), shadowOf(inv).getResultCode(), shadowOf(inv).getResultIntent());
	}

	static String server(String method) throws Exception {
		// Reads a method's raw reply from the stub server as the logged-in user;
		// try-with-resources closes the stream.
		try (InputStream in = new URL("https://api.example/wx/" + method + "?token=zhangwei").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
