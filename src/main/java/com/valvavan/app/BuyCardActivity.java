/*
 * Shows the study cards fetched from the server's "getAllStudyCards" method in an expandable list
 * and lets the user pick one card, change its quantity and attach invoice details through
 * InvoiceActivity. From there the user either saves the checked cards to the local cart through
 * DatabaseController, or totals them and submits an order through PayCenter, whose reply starts
 * payment. mCards backs the adapter and is changed by loading, the plus and minus buttons and
 * invoice results. mExpanded holds each row's expanded state, and the ListView's checked state is
 * the selection. Row buttons find their card through the position stored in their view tag.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Card;
import com.valvavan.app.beans.OrderContent;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.Const;
import com.valvavan.app.wdiget.ClickableCheckedTextView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class BuyCardActivity extends BaseActivity {

	/**
	 * Backing list for CardAdapter; its indexes are the positions used as keys in mExpanded, in
	 * the ListView's checked state, in row view tags and in the "pos" extra sent to
	 * InvoiceActivity.
	 */
	private List<Card> mCards = new ArrayList<Card>();
	private LayoutInflater mInflater;
	private ListView mCardList;
	private CardAdapter mAdapter;
	private TextView mBuy;
	private TextView mAddToCart;
	private boolean isVisiable = true;
	/**
	 * Maps a row position to whether its detail section is shown; getView fills it lazily the
	 * first time each position is drawn.
	 */
	private SparseBooleanArray mExpanded = new SparseBooleanArray();
	private TextView mCardCountText;
	private PayCenter mPayCenter;
	/**
	 * Rebuilt on each buy click before submitOrder; mResponseHandler reads it when the reply
	 * arrives, so payment uses the most recently submitted order.
	 */
	private OrderContent mOrderContent;
	private TextView mEmpty;
	private RelativeLayout mNavBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayCenter = PayCenter.getInstance(this);
		setContentView(R.layout.card_main);
		mEmpty = (TextView) findViewById(R.id.empty);
		mNavBottom = (RelativeLayout) findViewById(R.id.buy_card_bottom);
		mAddToCart = (TextView) findViewById(R.id.card_add_to_cart);
		mAddToCart.setOnClickListener(mBuyListener);
		setDefaultLeftListener();
		setTitle(R.string.card);
		mExpanded.clear();
		mInflater = getLayoutInflater();
		mCards.clear();

		mBuy = (TextView) findViewById(R.id.card_buy);
		mBuy.setOnClickListener(mBuyListener);
		mCardList = (ListView) findViewById(R.id.card_list);
		// Single choice lets at most one card be checked at a time; CardCheck pushes the row
		// checkbox state into this list state.
		mCardList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCardCountText = (TextView) findViewById(R.id.cart_count);
		mAdapter = new CardAdapter();
		mCardList.setAdapter(mAdapter);
		// Called after the adapter is attached because the success callback calls
		// mAdapter.notifyDataSetChanged.
		loadCards();

	}

	/**
	 * Requests the card catalogue and appends the parsed cards to mCards; with an empty or missing
	 * list it shows the empty placeholder instead of the list.
	 */
	private void loadCards() {
		BaseAsyncHttpClient request = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {

			@Override
			public void parseData(final int statusCode, final JsonObject data) {
				super.parseData(statusCode, data);
				Gson gson = new Gson();
				// The TypeToken carries the generic List<Card> type that erasure would otherwise
				// lose, so Gson builds Card objects and not generic maps.
				List<Card> cards = gson.fromJson(data.get("studyCards"),
						(new TypeToken<List<Card>>() {
						}).getType());
				if (cards != null && !cards.isEmpty()) {
					mCards.addAll(cards);
					mAdapter.notifyDataSetChanged();
					mEmpty.setVisibility(View.GONE);
					mCardList.setVisibility(View.VISIBLE);
					mNavBottom.setVisibility(View.VISIBLE);
				} else {
					mCardList.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);
					// INVISIBLE keeps the bottom bar's layout space while hiding the buy and cart
					// buttons, so nothing can be bought from an empty list.
					mNavBottom.setVisibility(View.INVISIBLE);
				}
			}
		};
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		request.getByMethod("getAllStudyCards", params, handler);
	}

	/**
	 * Handles the reply to submitOrder. A status of 0 with a non-empty orderNum and a pending
	 * mOrderContent starts payment with the first card's name and the order total. Every other
	 * outcome falls through to the failure toast.
	 */
	private BaseAsyncHttpResponseHandler mResponseHandler = new BaseAsyncHttpResponseHandler(
			this) {

		@Override
		public void parseData(int key, final JsonObject data) {
			super.parseData(key, data);
			if (getStatusCode() == 0) {
				// 获取订单号
				String orderNum = data.get("orderNum").getAsString();
				// 下单成功
				if (!TextUtils.isEmpty(orderNum) && mOrderContent != null) {
					mPayCenter.payOrder(orderNum,
							mOrderContent.studyCards.get(0).cardName,
							mOrderContent.studyCards.get(0).cardName.toString(),
							mOrderContent.totalPrice);
					return;
				}
			}
			// 下单失败
			Const.showToast(BuyCardActivity.this,
					BuyCardActivity.this.getString(R.string.order_submit_fail));
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is tested. The "pos" extra picks the card and defaults to 0,
		// matching the position that mInvoiceClickListener put in the request.
		if (resultCode == RESULT_OK) {
			int pos = data.getIntExtra("pos", 0);
			boolean isNeed = data.getBooleanExtra("invoice_is_need", false);
			if (mCards.get(pos) != null) {
				mCards.get(pos).isNeedInvoice = isNeed;
				// When no invoice is needed only the flag is cleared; the invoice fields stored
				// earlier stay on the card.
				if (isNeed) {
					String invoice_title = data
							.getStringExtra("invoice_title");
					String invoice_name = data
							.getStringExtra("invoice_content");
					String invoice_recipient = data
							.getStringExtra("invoice_recipient");
					String invoice_phone = data.getStringExtra("invoice_phone");
					String invoice_address = data
							.getStringExtra("invoice_address");
					mCards.get(pos).invoiceTitle = invoice_title;
					mCards.get(pos).invoiceName = invoice_name;
					mCards.get(pos).recipient = invoice_recipient;
					mCards.get(pos).phoneNum = invoice_phone;
					mCards.get(pos).mailingAddress = invoice_address;
				}
				// The stored cart copy is updated only while this card is the checked row, so an
				// unchecked card's invoice edit stays in memory only.
				if (mCardList.isItemChecked(pos)) {
					DatabaseController.getInstance().updateCard(
							mCards.get(pos),
							mApplication.mToken);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Saves each checked card to the cart through saveOrUpdateCard, then shows the badge using the
	 * cart count read back from the database. That count can include cards saved by earlier calls.
	 */
	public void refreshCart() {
		int count = 0;
		SparseBooleanArray postios = mCardList.getCheckedItemPositions();
		int size = postios.size();
		for (int i = 0; i < size; i++) {
			if (postios.get(postios.keyAt(i))) {
				Card card = mAdapter.getItem(postios.keyAt(i));
				count += 1;
				DatabaseController.getInstance().saveOrUpdateCard(card,
						mApplication.mToken);
			}
		}
		count = DatabaseController.getInstance().getCartCount(mApplication.mToken);
		if (count > 0) {
			mCardCountText.setVisibility(View.VISIBLE);
			mCardCountText.setText(count + "");
		} else {
			mCardCountText.setVisibility(View.INVISIBLE);
			mCardCountText.setText("");
			// A zero count hides the badge text and tells the user the cart is empty.
			Toast.makeText(this, R.string.card_empty, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shared by the buy and add-to-cart buttons and dispatched on the clicked view's id.
	 */
	private OnClickListener mBuyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.card_buy:
				int count = 0;
				int totalPrice = 0;
				SparseBooleanArray postios = mCardList
						.getCheckedItemPositions();
				int size = postios.size();
				for (int i = 0; i < size; i++) {
					if (postios.get(postios.keyAt(i))) {
						Card card = mAdapter.getItem(postios.keyAt(i));
						count += Integer.parseInt(card.cardCount);
						// Each checked card adds quantity times unit price. For example, cardCount
						// "2" and price "50" give 100, and the invoice surcharge below makes it
						// 110. Both fields must parse as integers or parseInt throws
						// NumberFormatException.
						totalPrice += Integer.parseInt(card.cardCount)
								* Integer.parseInt(card.price);
						// invoice surcharge
						if (card.isNeedInvoice) {
							totalPrice += 10;
						}
					}
				}
				// count sums card quantities, so an order is submitted only when a checked card
				// exists and the quantities add up to more than zero.
				if (count > 0) {
					mOrderContent = new OrderContent();
					mOrderContent.totalPrice = String.valueOf(totalPrice);
					// In single-choice mode getCheckedItemPosition returns the one checked row, so
					// the order carries that single card.
					mOrderContent.studyCards.add(mAdapter
							.getItem(mCardList.getCheckedItemPosition()));
					mPayCenter
							.submitOrder(mOrderContent, mResponseHandler);
				} else {
					Toast.makeText(BuyCardActivity.this, R.string.card_empty,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.card_add_to_cart:
				refreshCart();
				break;
			}
		}

	};

	/**
	 * Decreases the row's quantity but never below 1; for example, a quantity of 1 stays 1.
	 */
	private OnClickListener mSubClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			int count = Integer.parseInt(mAdapter.getItem(pos).cardCount);
			if (count > 1) {
				count -= 1;
				mCards.get(pos).cardCount = count + "";
			}
			mAdapter.notifyDataSetChanged();
		}

	};
	/**
	 * Opens InvoiceActivity prefilled with the card's non-empty invoice fields and its flag. The
	 * result comes back to onActivityResult with the same "pos".
	 */
	private OnClickListener mInvoiceClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			Card card = mCards.get(pos);
			Intent intent = new Intent();
			intent.putExtra("pos", pos);
			if (!TextUtils.isEmpty(card.invoiceTitle)) {
				intent.putExtra("invoice_title", card.invoiceTitle);
			}
			if (!TextUtils.isEmpty(card.recipient)) {
				intent.putExtra("invoice_recipient", card.recipient);
			}
			if (!TextUtils.isEmpty(card.mailingAddress)) {
				intent.putExtra("invoice_address", card.mailingAddress);
			}
			if (!TextUtils.isEmpty(card.phoneNum)) {
				intent.putExtra("invoice_phone", card.phoneNum);
			}
			intent.putExtra("invoice_is_need", card.isNeedInvoice);
			intent.setClass(BuyCardActivity.this, InvoiceActivity.class);
			startActivityForResult(intent, 1002);
		}

	};
	private OnClickListener mAddClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the tag that getView sets on each bind, so recycled rows act
			// on the card they currently show.
			int pos = (Integer) v.getTag();
			int count = Integer.parseInt(mAdapter.getItem(pos).cardCount);
			// No upper limit is applied; each click adds one.
			count += 1;
			mCards.get(pos).cardCount = count + "";
			mAdapter.notifyDataSetChanged();
		}

	};
	private OnClickListener mOpClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView opt = (CheckedTextView) v;
			int pos = (Integer) opt.getTag();
			// CheckedTextView does not toggle itself on click. The new expanded state is therefore
			// the opposite of what the view shows, and getView then redraws it from mExpanded.
			isVisiable = !opt.isChecked();
			mExpanded.put(pos, isVisiable);
			mAdapter.notifyDataSetChanged();

		}

	};

	/**
	 * Adapter over the activity's mCards. setData replaces the contents only for a non-null list
	 * but always asks for a redraw.
	 */
	public class CardAdapter extends BaseAdapter {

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
			Holder holder;

			// first item is expanded by default, the rest collapsed
			if (mExpanded.indexOfKey(position) < 0) {
				// An entry is written only for a position seen for the first time, so a user's
				// later toggles in mOpClickListener are not overwritten on redraw.
				mExpanded.put(position, false);
				if (position == 0) {
					mExpanded.put(position, true);
				}
			}
			// A recycled row keeps its Holder in its tag. The tags, listeners and texts below are
			// reset on every call because the view may last have shown another position.
			if (cv == null) {
				holder = new Holder();
				cv = mInflater.inflate(R.layout.card_list_item, parent, false);
				holder.card_title = (TextView) cv.findViewById(R.id.card_title);
				holder.card_content = (LinearLayout) cv
						.findViewById(R.id.card_content);
				holder.choose = (ClickableCheckedTextView) cv
						.findViewById(R.id.choose);
				holder.operate = (CheckedTextView) cv.findViewById(R.id.operate);
				holder.card_name = (TextView) cv.findViewById(R.id.card_name);
				holder.card_time = (TextView) cv.findViewById(R.id.card_time);
				holder.card_credit = (TextView) cv
						.findViewById(R.id.card_credit);
				holder.card_credit_type = (TextView) cv
						.findViewById(R.id.card_credit_type);
				holder.card_course_range = (TextView) cv
						.findViewById(R.id.card_course_range);
				holder.card_buy_sub = (TextView) cv
						.findViewById(R.id.card_buy_sub);
				holder.card_buy_add = (TextView) cv
						.findViewById(R.id.card_buy_add);
				holder.card_buy_count = (TextView) cv
						.findViewById(R.id.card_buy_count);
				holder.card_invoice = (TextView) cv
						.findViewById(R.id.card_invoice);
				holder.card_money = (TextView) cv.findViewById(R.id.card_money);
				cv.setTag(holder);
			} else {
				holder = (Holder) cv.getTag();
			}
			holder.operate.setTag(Integer.valueOf(position));
			holder.operate.setOnClickListener(mOpClickListener);

			holder.card_buy_add.setTag(Integer.valueOf(position));
			holder.card_buy_sub.setTag(Integer.valueOf(position));
			((View) holder.card_invoice.getParent()).setTag(Integer
					.valueOf(position));

			holder.card_buy_add.setOnClickListener(mAddClickListener);
			holder.card_buy_sub.setOnClickListener(mSubClickListener);
			((View) holder.card_invoice.getParent())
					.setOnClickListener(mInvoiceClickListener);

			Card card = getItem(position);
			holder.choose.setChecked(mCardList.isItemChecked(position));
			// A new CardCheck is bound on every call so the checkbox always acts on the position
			// this row now shows.
			holder.choose.setOnClickListener(new CardCheck(position));

			holder.card_course_range.setText(card.courseRange);
			holder.card_credit.setText(card.totalPoints);
			holder.card_credit_type.setText(card.payRange);
			holder.card_money.setText(card.price);
			holder.card_name.setText(card.cardName);
			holder.card_title.setText(card.cardName);
			holder.card_time.setText(card.expireDate);
			holder.card_buy_count.setText(card.cardCount);

			// Shows the invoice title when an invoice is needed and a title exists, an empty text
			// when an invoice is needed without a title, and the "no invoice" string otherwise.
			if (card.isNeedInvoice) {
				if (!TextUtils.isEmpty(card.invoiceTitle)) {
					holder.card_invoice.setText(card.invoiceTitle);
				} else {
					holder.card_invoice.setText("");
				}
			} else {
				holder.card_invoice.setText(R.string.invoice_no);
			}

			// The entry is always present here because the block at the top of getView created it.
			holder.operate.setChecked(mExpanded.get(position));
			holder.card_content.setVisibility(mExpanded.get(position) ? View.VISIBLE
					: View.GONE);

			return cv;
		}

	}

	/**
	 * Copies the clicked checkbox's checked state into the ListView's checked state for the bound
	 * position.
	 */
	private class CardCheck implements OnClickListener {

		private int pos;

		public CardCheck(int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			ClickableCheckedTextView view = (ClickableCheckedTextView) v;
			mCardList.setItemChecked(pos, view.isChecked());
		}
	}

	private class Holder {
		TextView card_title;
		LinearLayout card_content;
		ClickableCheckedTextView choose;
		CheckedTextView operate;
		TextView card_name;
		TextView card_time;
		TextView card_credit;
		TextView card_credit_type;
		TextView card_course_range;
		TextView card_buy_sub;
		TextView card_buy_add;
		TextView card_buy_count;
		TextView card_invoice;
		TextView card_money;
	}
}
