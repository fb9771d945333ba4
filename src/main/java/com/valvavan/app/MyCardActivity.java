/*
 * Lists the user's study cards from the server method getMyStudyCards. When the response holds no
 * cards, an empty view is shown instead of the list. Tapping a row passes that Card to
 * MyCardDetailActivity as the card extra. The two buttons open the bind-card and buy-card screens.
 * Both the adapter and the click listener index the same mCards list, so list positions match
 * cards.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Card;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyCardActivity extends BaseActivity implements View.OnClickListener {
	private ListView mCardList;
	private View mEmpty;
	private CardAdapter mAdapter;
	private TextView mBind,mGoBuy;
	
	/**
	 * Backing list for CardAdapter and the item click listener.
	 */
	private List<Card> mCards = new ArrayList<Card>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_card_main);
		setTitle(R.string.menu_card);
		setDefaultLeftListener();
		
		mCardList = (ListView)findViewById(R.id.card_list);
		mBind = (TextView)findViewById(R.id.card_bind_card);
		mGoBuy = (TextView)findViewById(R.id.card_buy_card);
		mGoBuy.setOnClickListener(this);
		mBind.setOnClickListener(this);
		mEmpty = findViewById(R.id.empty);
		mAdapter = new CardAdapter();
		mCardList.setAdapter(mAdapter);
		mCardList.setOnItemClickListener(onItemClickListener);
		loadCards();
	}
	
	private void loadCards(){
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this){
			@Override
			public void parseData(int code, JsonObject data) {
				super.parseData(code, data);
				Gson gson = new Gson();
				// A missing or null studyCards key makes Gson return null, which is handled like
				// an empty list.
				List<Card> cards = gson.fromJson(data.get("studyCards"), 
						new TypeToken<List<Card>>(){}.getType());
				if (cards != null && !cards.isEmpty()) {
					mEmpty.setVisibility(View.GONE);
					mCardList.setVisibility(View.VISIBLE);
					// Cards are added to mCards and the adapter is told to redraw. The list
					// becomes visible only in this branch.
					mCards.addAll(cards);
					mAdapter.notifyDataSetChanged();
				}else {
					// For a null or empty result the list is hidden and the empty view shown.
					mEmpty.setVisibility(View.VISIBLE);
					mCardList.setVisibility(View.GONE);
				}
			}
		};
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		client.getByMethod("getMyStudyCards", params, handler);
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyCardActivity.this,MyCardDetailActivity.class);
			// The position indexes mCards directly, the list the adapter draws, so the tapped
			// row's Card is the one sent.
			intent.putExtra("card", mCards.get(position));
			startActivity(intent);
		}
	};
	
	@Override
	public void onClick(View v) {
		Intent  intent = new Intent();
		switch (v.getId()) {
		case R.id.card_bind_card:
			intent.setClass(this, BindCardActivity.class);
			break;
		case R.id.card_buy_card:
			intent.setClass(this, BuyCardActivity.class);
			break;
		}
		startActivity(intent);
	}
	
	public class CardAdapter extends BaseAdapter{
		/**
		 * A null argument leaves the current cards in place but still asks the list to redraw.
		 */
		public void setData(List<Card> data){
			if (data != null ) {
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
			Holder holder ;
			if (cv == null) {
				holder = new Holder();
				cv = getLayoutInflater().inflate(R.layout.my_card_list_item, parent, false);
				holder.card_name = (TextView)cv.findViewById(R.id.card_item_name);
				cv.setTag(holder);
			}else {
				holder = (Holder)cv.getTag();
			}
			holder.card_name.setText(getItem(position).cardName);
			return cv;
		}
		
	}
	
	private class Holder {
		TextView card_name;
	}
	
}
