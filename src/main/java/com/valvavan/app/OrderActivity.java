/*
 * Shows the user's purchased study cards and lets each unbound card be bound to the account or
 * shared by SMS. loadOrder fetches the cards into mCards, which the adapter renders. The activity
 * itself handles clicks for every row's bind and share buttons and finds the card through the
 * button's tag. A successful bind shows a toast and calls loadOrder again, so the list shows the
 * card's new bound state.
 */
package com.valvavan.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Card;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	private ListView mCardList;
	private List<Card> mCards = new ArrayList<Card>();
	private OrderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_main);
		setDefaultLeftListener();
		setTitle(R.string.menu_detail);
		mCardList = (ListView) findViewById(R.id.card_list);
		mAdapter = new OrderAdapter();
		mCardList.setAdapter(mAdapter);
		loadOrder();
	}

	/**
	 * 加载已购记录
	 */
	private void loadOrder() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler res = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// The list is cleared before parsing, so a reply with a missing or empty
				// "studyCards" field shows an empty list instead of the previous cards.
				mCards.clear();
				Gson gson = new Gson();
				List<Card> tems = gson.fromJson(data.get("studyCards"),
						new TypeToken<List<Card>>() {
						}.getType());
				if (tems != null && !tems.isEmpty()) {
					mCards.addAll(tems);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		res.showLoading(true);
		res.showMessageTips(false);
		RequestParams params = new RequestParams();
		client.getByMethod("getMyHistoryOrders", params, res);
	}

	private class Holder {
		TextView card_name;
		TextView card_time;
		TextView card_id;
		TextView card_pass;
		TextView card_buy_count;
		TextView card_bind;
		TextView card_share;
	}

	public class OrderAdapter extends BaseAdapter {

		/**
		 * A null argument keeps the current cards, but the view is still notified.
		 */
		public void setData(List<Card> data) {
			if (data != null) {
				mCards.clear();
				mCards.addAll(data);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCards.size();
		}

		@Override
		public Card getItem(int position) {
			return mCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			Holder holder;
			if (cv == null) {
				holder = new Holder();
				cv = getLayoutInflater().inflate(
						R.layout.card_order_list_item, parent, false);
				holder.card_name = (TextView) cv.findViewById(R.id.card_name);
				holder.card_time = (TextView) cv.findViewById(R.id.card_time);
				holder.card_id = (TextView) cv.findViewById(R.id.card_id);
				holder.card_pass = (TextView) cv.findViewById(R.id.card_pass);
				holder.card_buy_count = (TextView) cv
						.findViewById(R.id.card_buy_count);
				holder.card_bind = (TextView) cv.findViewById(R.id.card_bind);
				holder.card_share = (TextView) cv.findViewById(R.id.card_share);
				cv.setTag(holder);
			} else {
				holder = (Holder) cv.getTag();
			}
			Card card = getItem(position);
			holder.card_name.setText(card.cardName);
			holder.card_time.setText(card.expireDate);
			holder.card_id.setText(card.cardID);
			holder.card_pass.setText(card.password);
			holder.card_buy_count.setText(card.cardCount);
			// Both buttons are enabled only while the card is unbound, and a bound card keeps both
			// disabled.
			holder.card_bind.setEnabled(!card.isbind);
			// The tag carries the row's card, so onClick can act on it without knowing the row's
			// position.
			holder.card_bind.setTag(card);
			holder.card_share.setTag(card);
			holder.card_share.setEnabled(card.isbind?false:true);
			holder.card_bind.setOnClickListener(OrderActivity.this);
			holder.card_share.setOnClickListener(OrderActivity.this);
			return cv;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the bind and share buttons are given this listener, and both carry a Card tag.
		Card card = (Card) v.getTag();
		switch(v.getId()){
		case R.id.card_bind:
			bindCards(card.cardID, card.password);
			break;
		case R.id.card_share:
			// An "smsto:" URI with no number lets the user pick the recipient. The body holds the
			// card id and password, each after its localized label, in the form "label:ID", a
			// newline, then "label:password".
			Uri smsToUri = Uri.parse("smsto:"); 
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", getString(R.string.card_id)+":"+card.cardID+"\n"+getString(R.string.card_pass)+":"+card.password);  
			startActivity(intent);
			break;
		}
	}

	/**
	 * 绑定点卡
	 * @param cardId
	 * @param cardPass
	 */
	private void bindCards(String cardId, String cardPass) {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler res = new BaseAsyncHttpResponseHandler(
				this){
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// Only a success status triggers the toast and the reload; any other status leaves
				// the list unchanged here.
				if(getStatusCode()==CODE_SUCCESS) {
					Const.showToast(OrderActivity.this, OrderActivity.this.getString(R.string.bind_card_tips_success));
					loadOrder();
				}
			};
		};
		RequestParams params = new RequestParams();
		params.put("card_number", cardId);
		params.put("card_password", cardPass);
		client.getByMethod("bindStudyCard", params, res);
	}
}
