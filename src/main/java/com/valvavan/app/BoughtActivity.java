/*
 * Lists the study cards bought under an order number passed in the launching intent's ORDER_NUM
 * extra. When that extra is empty or missing, no request is made and the list stays empty. The
 * "getBoughtCard" response replaces mCards, which CardAdapter reads directly, and it switches
 * between the empty view and the tips text. When cards do arrive, it also deletes local cards
 * whose ids appear in the "key_buying_card_id" preference for the current token.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.SharePreUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class BoughtActivity extends BaseActivity {

	/**
	 * Intent extra key that a launching screen uses to pass the order number.
	 */
	public static final String ORDER_NUM = "order_num";

	/**
	 * Shared by the response handler, which fills it, and CardAdapter, which reads it.
	 */
	private List<Card> mCards = new ArrayList<Card>();
	private CardAdapter mAdapter;
	private ListView mCardList;
	private TextView mEmpty, mTips;
	private LayoutInflater mInflater;
	private String mOrderNum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bought_card_main);
		setDefaultLeftListener();
		setTitle(R.string.bought_card_title);
		mCardList = (ListView) findViewById(R.id.bought_card_list);
		mEmpty = (TextView) findViewById(R.id.empty);
		mTips = (TextView) findViewById(R.id.bought_card_tips);
		mInflater = getLayoutInflater();
		mOrderNum = getIntent().getStringExtra(ORDER_NUM);
		mAdapter = new CardAdapter();
		mCardList.setAdapter(mAdapter);
		if (!TextUtils.isEmpty(mOrderNum)) {
			loadCards();
		}
	}

	private void loadCards() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int status, JsonObject result) {
				super.parseData(status, result);
				Gson gson = new Gson();
				// Clearing before parsing keeps a repeated load from appending the same cards
				// twice.
				mCards.clear();
				List<Card> temp = gson.fromJson(result.get("studyCards"),
						new TypeToken<List<Card>>() {
						}.getType());
				// A missing "studyCards" field makes Gson return null, which is treated the same
				// as an empty list and shows the empty view.
				if (temp == null || temp.isEmpty()) {
					mEmpty.setVisibility(View.VISIBLE);
					mTips.setVisibility(View.GONE);
				} else {
					mCards.addAll(temp);
					mAdapter.notifyDataSetChanged();
					mTips.setVisibility(View.VISIBLE);
					mEmpty.setVisibility(View.GONE);
					// The cards stored in key_buying_card_id (comma separated) are deleted for the
					// current token only after at least one card arrives.
					String key = SharePreUtil.getInstance().getString(
							"key_buying_card_id");
					if (!TextUtils.isEmpty(key)) {
						// For a stored value such as "12,34", card 12 and then card 34 are deleted
						// for mApplication.mToken.
						for (String id : key.split(",")) {
							DatabaseController.getInstance().deleteCard(id,
									mApplication.mToken);
						}
					}
				}
			}
		};
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		params.put("order_num", mOrderNum);
		client.getByMethod("getBoughtCard", params, handler);
	}

	public class CardAdapter extends BaseAdapter {

		/**
		 * A null argument leaves the current cards in place, but the list still redraws.
		 */
		public void setData(List<Card> data) {
			if (data != null) {
				mCards.clear();
				mCards.addAll(data);
			}
			notifyDataSetChanged();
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
			// Holder caches the three TextViews in the row's tag, so findViewById runs only when a
			// row is first inflated.
			Holder holder = null;
			if (cv == null) {
				holder = new Holder();
				cv = mInflater.inflate(R.layout.bought_card_item, parent,
						false);
				holder.card_id = (TextView) cv.findViewById(R.id.card_id);
				holder.card_name = (TextView) cv.findViewById(R.id.card_name);
				holder.card_pass = (TextView) cv.findViewById(R.id.card_pass);
				cv.setTag(holder);
			} else {
				holder = (Holder) cv.getTag();
			}
			holder.card_id.setText(getItem(position).cardID);
			holder.card_name.setText(getItem(position).cardName);
			holder.card_pass.setText(getItem(position).password);
			return cv;
		}

	}

	private class Holder {
		TextView card_id, card_name, card_pass;
	}

}
