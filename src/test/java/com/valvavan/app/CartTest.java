/*
 * Drives the cart tab: filling it from the buy screen, totals as rows are chosen, counted and
 * given an invoice, deleting through a confirmation dialog, select-all, and buying with PayStub
 * set unpaid or paid. MainActivity is kept as an ActivityController in mMain, so pause().resume()
 * can be replayed; the tests use this to make the cart reload after another screen. A paid
 * purchase leads to BoughtActivity, then the order history screen, where a card is shared by SMS
 * and bound. The paid flag is reset after each test so it does not carry into the next one.
 */
package com.valvavan.app;

import static com.valvavan.app.CardTest.clickRow;
import static com.valvavan.app.CardTest.row;
import static com.valvavan.app.CardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.paystub.PayStub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTest {

	/**
	 * Set by startLoggedIn and used by fillCart and the tests for pause().resume(), so
	 * startLoggedIn must run first.
	 */
	private ActivityController<MainActivity> mMain;

	@After
	public void unpaid() {
		// Runs after each test, so a test that set paid to true does not leave it for the next.
		PayStub.setPaidForTest(false);
	}

	/** startMain() and login(); MainActivity then resumes as when the login screen closes. */
	private MainActivity startLoggedIn() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		login();
		mMain.pause().resume();
		return mMain.get();
	}

	/** Cart tab, its empty view opens the buy screen, the given rows go to the cart, back to the cart. */
	private ListView fillCart(MainActivity main, int... rows) {
		((RadioButton) main.findViewById(R.id.cart)).setChecked(true);
		assertEquals("购物车", ((TextView) main.findViewById(R.id.title)).getText().toString());
		// fillCart expects an empty cart, since it reaches the buy screen through the empty view;
		// the second test therefore refills only after every card was bought.
		assertTrue(main.findViewById(R.id.cart_empty).isShown());
		click(main, R.id.cart_empty);
		BuyCardActivity buy = next(main, BuyCardActivity.class);
		ListView cards = (ListView) buy.findViewById(R.id.card_list);
		idleUntil(() -> cards.getCount() == 3);
		// Each row is chosen and added on its own, so the badge ends at the number of rows: rows 0
		// and 2 give "2".
		for (int pos : rows) {
			clickRow(cards, pos, R.id.choose);
			click(buy, R.id.card_add_to_cart);
		}
		assertEquals("" + rows.length, ((TextView) buy.findViewById(R.id.cart_count)).getText().toString());
		// Resuming MainActivity reloads the cart list with the added rows.
		mMain.pause().resume();
		ListView list = (ListView) main.findViewById(R.id.cart_list);
		assertEquals(rows.length, list.getCount());
		return list;
	}

	@Test
	public void cartCountsInvoicesDeletesAndBuysUnpaid() {
		MainActivity main = startLoggedIn();
		ListView list = fillCart(main, 0, 2);
		TextView total = (TextView) main.findViewById(R.id.cart_total_price_value);
		// Delete with nothing chosen shows the choose-a-card toast instead of a dialog.
		click(main, R.id.cart_delete);
		assertEquals("请选择学习卡", toast());

		clickRow(list, 0, R.id.choose);
		// Worked totals for row 0: chosen at count 1 gives 100, add makes count 2 and 200, two
		// subtracts stop at count 1 and give 100 again, and an invoice raises it to 110.
		assertEquals("￥100", total.getText().toString());
		clickRow(list, 0, R.id.card_buy_add);
		assertEquals("￥200", total.getText().toString());
		clickRow(list, 0, R.id.card_buy_sub);
		clickRow(list, 0, R.id.card_buy_sub);
		assertEquals("￥100", total.getText().toString());
		CardTest.invoice(main, list, 0, "仁和医院");
		assertEquals("￥110", total.getText().toString());
		assertEquals("仁和医院", text(row(list, 0), R.id.card_invoice));

		click(main, R.id.cart_delete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除选中的学习卡吗？", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
		dialog.findViewById(R.id.dialog_ok).performClick();
		// Confirming the dialog removes the chosen row, so only the other card is left.
		assertEquals(1, list.getCount());
		assertEquals("继续教育学时卡（40学时）", text(row(list, 0), R.id.card_title));

		clickRow(list, 0, R.id.choose);
		// The remaining card alone totals 80; with both chosen, 100 plus 80 gives the 180 expected
		// under select-all.
		assertEquals("￥80", total.getText().toString());
		click(main, R.id.cart_buy);
		idleUntil(() -> "支付失败".equals(toast()));
		// An unpaid purchase shows the failure toast and starts no screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void selectAllTotalsBuysAndDeletesEveryCard() {
		MainActivity main = startLoggedIn();
		ListView list = fillCart(main, 0, 2);
		CheckBox all = (CheckBox) main.findViewById(R.id.cart_all_choose);
		// Checking select-all must check every row's choose box and total both cards.
		all.setChecked(true);
		assertEquals("￥180", ((TextView) main.findViewById(R.id.cart_total_price_value)).getText().toString());
		assertTrue(((Checkable) row(list, 0).findViewById(R.id.choose)).isChecked());
		assertTrue(((Checkable) row(list, 1).findViewById(R.id.choose)).isChecked());
		PayStub.setPaidForTest(true);
		click(main, R.id.cart_buy);
		// peekNextStartedActivity waits without taking the intent, so next() can still take it.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		ListView cards = (ListView) next(main, BoughtActivity.class).findViewById(R.id.bought_card_list);
		idleUntil(() -> cards.getCount() == 2);
		mMain.pause().resume();
		// After a paid purchase the resumed cart is empty.
		assertEquals(0, list.getCount());

		// CompoundButton calls its listener only when the checked state changes, so select-all is
		// cleared first for the later check to take effect.
		all.setChecked(false);
		fillCart(main, 0, 1);
		all.setChecked(true);
		click(main, R.id.cart_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(0, list.getCount());
	}

	@Test
	public void paidOrderListsBoughtCardsThenOrderHistoryBindsAndShares() {
		MainActivity main = startLoggedIn();
		ListView list = fillCart(main, 1);
		clickRow(list, 0, R.id.choose);
		PayStub.setPaidForTest(true);
		click(main, R.id.cart_buy);
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		BoughtActivity bought = next(main, BoughtActivity.class);
		ListView cards = (ListView) bought.findViewById(R.id.bought_card_list);
		idleUntil(() -> cards.getCount() == 1);
		View card = row(cards, 0);
		String number = text(card, R.id.card_id);
		String pass = text(card, R.id.card_pass);
		assertEquals("2015年度II类学分卡（25学分）", text(card, R.id.card_name));
		// The card number is 8801 followed by eight digits, and the password is six digits.
		assertTrue(number.matches("8801\\d{8}") && pass.matches("\\d{6}"));
		assertTrue(bought.findViewById(R.id.bought_card_tips).isShown());
		mMain.pause().resume();
		assertEquals(0, list.getCount());

		click(main, R.id.right);
		click(main, R.id.menu_detail);
		OrderActivity orders = next(main, OrderActivity.class);
		ListView history = (ListView) orders.findViewById(R.id.card_list);
		// The history must hold two cards; the new one is at row 1 and row 0's bind button is
		// disabled.
		idleUntil(() -> history.getCount() == 2);
		assertFalse(row(history, 0).findViewById(R.id.card_bind).isEnabled());
		assertEquals(number, text(row(history, 1), R.id.card_id));
		row(history, 1).findViewById(R.id.card_share).performClick();
		Intent sms = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// Sharing starts an SMS intent with an empty recipient and the card number and password on
		// two lines.
		assertEquals("卡号:" + number + "\n密码:" + pass, sms.getStringExtra("sms_body"));
		row(history, 1).findViewById(R.id.card_bind).performClick();
		// The bind reply is asynchronous; the test waits for both the toast and the row's bind
		// button turning disabled.
		idleUntil(() -> "学习卡绑定成功".equals(toast()) && !row(history, 1).findViewById(R.id.card_bind).isEnabled());
	}
}
