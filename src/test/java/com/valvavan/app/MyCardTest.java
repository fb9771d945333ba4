/*
 * Walks the side menu's my-cards flow after a login. The list shows one card, whose detail gives
 * its number, password, consumed and remaining values. The buy and bind buttons open their
 * screens. Bind checks empty fields with an error on each input. It then tries a wrong password, a
 * card already bound and a valid card, after which the server's card list includes the new card.
 */
package com.valvavan.app;

import static com.valvavan.app.CardTest.row;
import static com.valvavan.app.CardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MyCardTest extends AppTest {

	@Test
	public void myCardsShowDetailBuyAndBind() throws Exception {
		MainActivity main = startMain();
		login();
		click(main, R.id.right);
		click(main, R.id.menu_card);
		MyCardActivity my = next(main, MyCardActivity.class);
		ListView list = (ListView) my.findViewById(R.id.card_list);
		// The card list is filled by a server reply, so the test waits for its single row.
		idleUntil(() -> list.getCount() == 1);
		assertEquals("2015年度I类学分卡（10学分）", text(row(list, 0), R.id.card_item_name));
		list.performItemClick(row(list, 0), 0, 0);
		MyCardDetailActivity detail = next(my, MyCardDetailActivity.class);
		// Joins four fields with spaces so one assert checks them in order: number, password,
		// consumed, remaining.
		assertEquals("880100000001 365721 2 8", text(detail.getWindow().getDecorView(), R.id.card_id) + " "
				+ text(detail.getWindow().getDecorView(), R.id.card_pass) + " "
				+ text(detail.getWindow().getDecorView(), R.id.card_consume) + " "
				+ text(detail.getWindow().getDecorView(), R.id.card_remain));
		click(my, R.id.card_buy_card);
		next(my, BuyCardActivity.class);

		click(my, R.id.card_bind_card);
		BindCardActivity bind = next(my, BindCardActivity.class);
		// An empty submit puts the error on the card number first; the password is checked only
		// once a number is present.
		click(bind, R.id.bind_submit);
		assertEquals("请输入学习卡卡号", String.valueOf(((TextView) bind.findViewById(R.id.bind_card_no)).getError()));
		type(bind, R.id.bind_card_no, "880100000002");
		click(bind, R.id.bind_submit);
		assertEquals("请输入学习卡密码", String.valueOf(((TextView) bind.findViewById(R.id.bind_card_pass)).getError()));
		String[][] tries = { { "880100000002", "000000", "学习卡卡号或密码错误" },
				{ "880100000001", "365721", "该学习卡已被绑定" }, { "880100000002", "482915", "学习卡绑定成功" } };
		// Each try sends a request, and the loop waits for the toast that holds the server's reply
		// before the next try.
		for (String[] t : tries) {
			type(bind, R.id.bind_card_no, t[0]);
			type(bind, R.id.bind_card_pass, t[1]);
			click(bind, R.id.bind_submit);
			idleUntil(() -> t[2].equals(toast()));
		}
		// The successful bind is confirmed by querying the server directly.
		assertTrue(CardTest.server("getMyStudyCards").contains("880100000002"));
		click(bind, R.id.right);
		next(bind, BuyCardActivity.class);
	}
}
