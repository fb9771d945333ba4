/*
 * Shows every field of the Card passed in the card extra. The card's name is also used as the
 * screen title.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.widget.TextView;

import com.valvavan.app.beans.Card;

public class MyCardDetailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail);
		setDefaultLeftListener();
		// The extra is placed by MyCardActivity and read back through Serializable.
		Card card = (Card)getIntent().getSerializableExtra("card");
		// Without a card, the title and fields keep what the layout defines.
		if (card != null) {
			setTitle(card.cardName);
			((TextView)findViewById(R.id.card_name)).setText(card.cardName); //卡名称
			((TextView)findViewById(R.id.card_id)).setText(card.cardID);//超级账号
			((TextView)findViewById(R.id.card_pass)).setText(card.password);//密码
			((TextView)findViewById(R.id.card_time)).setText(card.expireDate);//有效期
			((TextView)findViewById(R.id.card_credit)).setText(card.totalPoints);//绑定的目标学分或课时
			((TextView)findViewById(R.id.card_credit_type)).setText(card.studyPointType);//领取的学分或课时
			((TextView)findViewById(R.id.card_consume)).setText(card.consume);//已使用
			((TextView)findViewById(R.id.card_remain)).setText(card.remain);//剩余
		}
	}
	
}
