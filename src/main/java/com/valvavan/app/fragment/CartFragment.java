/*
 * Shows the signed-in user's cart of cards, loaded from the local database under the stored token,
 * as an expandable list with multiple choice. The ListView's checked positions are the one
 * selection state: the select-all box, each row's check view and refreshData write them, and the
 * total price, the buy order and the delete dialog read them. Changes to quantity and invoice are
 * written to the card objects in mCards and saved with updateCard. Buying builds an OrderContent
 * from the checked cards and submits it through PayCenter, and a successful response passes the
 * returned order number back to PayCenter for payment.
 */
package com.valvavan.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valvavan.app.BuyCardActivity;
import com.valvavan.app.DoctorApplication;
import com.valvavan.app.InvoiceActivity;
import com.valvavan.app.PayCenter;
import com.valvavan.app.R;
import com.valvavan.app.beans.Card;
import com.valvavan.app.beans.OrderContent;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.SharePreUtil;
import com.valvavan.app.wdiget.ClickableCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends BaseFragment {

	public static final String TAG = "CartFragment";

	private RelativeLayout mBottom;
	private ListView mCartList;
	private CardAdapter mAdapter;
	private TextView mCartTotalPrice;
	private TextView mCartTotalPriceMark;
	private TextView mEmpty;
	/**
	 * Session token, read again from shared preferences on every resume; when it is empty no cards
	 * are loaded and the empty view shows.
	 */
	private String token;
	private PayCenter mPayCenter;
	/**
	 * Request code given to startActivityForResult when the invoice screen is opened for one card.
	 */
	public static final int REQUEST_INVOICE_CODE = 1003;

	/**
	 * Backing list shared by the adapter and all listeners; row positions, view tags and the
	 * list's checked positions all index into it, and refreshData clears the choices whenever it
	 * reloads the list so they stay aligned.
	 */
	private List<Card> mCards = new ArrayList<Card>();
	/**
	 * Expanded state keyed by row position; getView gives a row its default the first time it sees
	 * it, and refreshData clears it so the defaults apply again after a reload.
	 */
	private SparseBooleanArray mExpanded = new SparseBooleanArray();
	/**
	 * Holds the last value written by the expand toggle; only mOpClickListener reads or writes it.
	 */
	private boolean isVisiable = true;

	public static CartFragment newIntance() {
		return new CartFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cart_main, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The token is read on each resume, so the cards reload for whichever user is signed in
		// when the fragment comes back.
		token = SharePreUtil.getInstance().getString("token");
		refreshData();
	}

	/**
	 * Rebuilds the cart from the database. Selection and expansion are cleared first because both
	 * are keyed by position and the reloaded list may differ in order or length. setData refills
	 * mCards, so the emptiness check that follows picks between the bottom bar and the empty view;
	 * with no token mCards stays empty and the empty view shows.
	 */
	private void refreshData() {
		mExpanded.clear();
		mCartList.clearChoices();
		mCards.clear();
		if (!TextUtils.isEmpty(token)) {
			List<Card> cards = DatabaseController.getInstance()
					.getCards(token);
			mAdapter.setData(cards);
		}
		if (mCards == null || mCards.isEmpty()) {
			mBottom.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mBottom.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
		// With the choices cleared the total comes to 0, which hides the price labels.
		refreshCartTotalPrice();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBottom = (RelativeLayout) view.findViewById(R.id.cart_bottom);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cart_all_choose);
		TextView buy = (TextView) view.findViewById(R.id.cart_buy);
		mCartTotalPrice = (TextView) view
				.findViewById(R.id.cart_total_price_value);
		mCartTotalPriceMark = (TextView) view
				.findViewById(R.id.cart_total_price_mark);
		buy.setOnClickListener(mOperateListener);
		TextView delete = (TextView) view.findViewById(R.id.cart_delete);
		delete.setOnClickListener(mOperateListener);
		checkBox.setOnCheckedChangeListener(mListener);
		mCartList = (ListView) view.findViewById(R.id.cart_list);
		// In multiple choice mode each card is checked on its own, and the select-all box can check
		// them all.
		mCartList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		mEmpty = (TextView) view.findViewById(R.id.cart_empty);
		mAdapter = new CardAdapter();
		mCartList.setAdapter(mAdapter);
		// Tapping the empty text opens BuyCardActivity to add cards.
		mEmpty.setOnClickListener(mEmptyClickListener);
		mPayCenter = PayCenter.getInstance(getActivity());
	}

	private OnClickListener mEmptyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), BuyCardActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Opens InvoiceActivity for the row whose position is in the clicked view's tag. It passes the
	 * card's invoice fields, only those that are non-empty, and its flag, plus pos so the result
	 * can find the same card again.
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
			intent.setClass(getActivity(), InvoiceActivity.class);
			startActivityForResult(intent, REQUEST_INVOICE_CODE);
		}
	};

	/**
	 * Applies an invoice result to the card at the returned pos, 0 if none is given. The invoice
	 * fields are only overwritten when an invoice is needed; turning it off keeps the old fields
	 * but clears the flag, so the row shows the no-invoice text and the 10 surcharge drops out of
	 * totals. The card is saved before the list and the total are refreshed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			int pos = data.getIntExtra("pos", 0);
			boolean isNeed = data.getBooleanExtra("invoice_is_need", false);
			if (mCards.get(pos) != null) {
				mCards.get(pos).isNeedInvoice = isNeed;
				if (isNeed) {
					String invoice_title = data.getStringExtra("invoice_title");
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
				DatabaseController.getInstance().updateCard(mCards.get(pos),
						token);
				mAdapter.notifyDataSetChanged();
				refreshCartTotalPrice();
			}
		}
	}

	/**
	 * Select-all sets every row's checked state to match the box, then redraws so that each row's
	 * check view, which getView binds from isItemChecked, follows.
	 */
	private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			for (int i = 0; i < mCards.size(); i++) {
				mCartList.setItemChecked(i, isChecked);
			}
			mAdapter.notifyDataSetChanged();
			refreshCartTotalPrice();
		}
	};

	/**
	 * Handles both buy and delete. It first totals the checked cards the same way
	 * refreshCartTotalPrice does; if their summed quantity is 0 neither action runs and a toast
	 * shows. E.g. checked cards with quantities 2 and 1 at prices 30 and 50, the second needing an
	 * invoice, give count 3 and total 2*30 + 1*50 + 10 = 120.
	 */
	private View.OnClickListener mOperateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SparseBooleanArray postios = mCartList.getCheckedItemPositions();
			int size = postios.size();
			int totalPrice = 0;
			int count = 0;
			for (int i = 0; i < size; i++) {
				// The checked-positions array can hold false entries for rows that were unchecked,
				// so each value is tested and not only the key.
				if (postios.get(postios.keyAt(i))) {
					Card card = mAdapter.getItem(postios.keyAt(i));
					// cardCount and price are strings parsed here; a non-numeric value throws
					// NumberFormatException.
					count = count + Integer.parseInt(card.cardCount);
					totalPrice = totalPrice
							+ Integer.parseInt(card.cardCount)
							* Integer.parseInt(card.price);
					if (card.isNeedInvoice) {
						totalPrice = totalPrice + 10;
					}
				}
			}
			if (count == 0) {
				Toast.makeText(getActivity(), R.string.card_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {
			case R.id.cart_buy:
				// The order holds the cards at the checked positions. It is kept in a field so the
				// response handler can read the first card's name and the total.
				mOrderContent = new OrderContent();
				mOrderContent.totalPrice = String.valueOf(totalPrice);
				for (int i = 0; i < size; i++) {
					if (postios.get(postios.keyAt(i))) {
						mOrderContent.studyCards.add(mAdapter.getItem(postios.keyAt(i)));
					}
				}
				// Since count was above 0, studyCards holds at least one card, which the response
				// handler reads at index 0.
				mPayCenter.submitOrder(mOrderContent,
						new SubmitOrderResponseHandler(getActivity()));

				break;
			case R.id.cart_delete:
				showDialog();
				break;
			}
		}
	};

	/**
	 * Lowers a row's quantity but never below 1: at 1 the click does nothing and nothing is saved.
	 * E.g. 3 becomes 2, the row's count field is updated in place without a full redraw, and the
	 * total refreshes only if the row is checked, since unchecked rows don't count toward it.
	 */
	private OnClickListener mSubClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			int count = Integer.parseInt(mAdapter.getItem(pos).cardCount);
			if (count > 1) {
				count--;
				mAdapter.getItem(pos).cardCount = String.valueOf(count);
				// The count field is found through the button's parent, so it must sit in the same
				// layout group as the button.
				EditText text = (EditText) ((View) v.getParent())
						.findViewById(R.id.card_buy_count);
				text.setText(String.valueOf(count));
				if (mCartList.isItemChecked(pos)) {
					refreshCartTotalPrice();
				}
				DatabaseController.getInstance().updateCard(
						mAdapter.getItem(pos), token);
			}
		}
	};

	/**
	 * Raises the quantity with no upper bound, then updates the field, the total and the database
	 * in the same way as the decrease handler.
	 */
	private OnClickListener mAddClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			int count = Integer.parseInt(mAdapter.getItem(pos).cardCount);
			count++;
			mAdapter.getItem(pos).cardCount = String.valueOf(count);
			EditText text = (EditText) ((View) v.getParent())
					.findViewById(R.id.card_buy_count);
			text.setText(String.valueOf(count));
			if (mCartList.isItemChecked(pos)) {
				refreshCartTotalPrice();
			}
			DatabaseController.getInstance().updateCard(mAdapter.getItem(pos),
					token);
		}
	};

	/**
	 * Toggles a row's expansion: the new state is the inverse of the toggle's shown checked state,
	 * stored in mExpanded and applied by getView on the redraw.
	 */
	private OnClickListener mOpClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView opt = (CheckedTextView) v;
			int pos = (Integer) opt.getTag();
			isVisiable = !opt.isChecked();
			mExpanded.put(pos, isVisiable);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Adapter over the fragment's mCards, so its positions match those used by the listeners and
	 * by the ListView's checked positions.
	 */
	public class CardAdapter extends BaseAdapter {

		/**
		 * A null list leaves mCards as it is; any other list replaces its contents.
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
			// The first time a position is seen it gets its default: only position 0 starts
			// expanded.
			if (mExpanded.indexOfKey(position) < 0) {
				mExpanded.put(position, false);
				if (position == 0) {
					mExpanded.put(position, true);
				}
			}
			Holder holder;
			// Row views are recycled; the holder caches the lookups so only new views call
			// findViewById.
			if (cv == null) {
				holder = new Holder();
				cv = mInflater.inflate(R.layout.card_list_item, parent, false);
				holder.card_title = (TextView) cv.findViewById(R.id.card_title);
				holder.card_content = (LinearLayout) cv
						.findViewById(R.id.card_content);
				holder.choose = (ClickableCheckedTextView) cv
						.findViewById(R.id.choose);
				holder.operate = (CheckedTextView) cv
						.findViewById(R.id.operate);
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
			// Tags and listeners are set on every bind, recycled or new, because a recycled view
			// may have shown another position.
			holder.operate.setTag(position);
			holder.operate.setOnClickListener(mOpClickListener);
			holder.card_buy_add.setTag(position);
			holder.card_buy_sub.setTag(position);
			((View) holder.card_invoice.getParent()).setTag(position);
			holder.card_buy_add.setOnClickListener(mAddClickListener);
			holder.card_buy_sub.setOnClickListener(mSubClickListener);
			((View) holder.card_invoice.getParent())
					.setOnClickListener(mInvoiceClickListener);
			Card card = getItem(position);
			// Check state comes from the ListView rather than the card, so it survives view
			// recycling.
			holder.choose.setChecked(mCartList.isItemChecked(position));
			// A new CardCheck on each bind captures this row's position.
			holder.choose.setOnClickListener(new CardCheck(position));
			holder.card_course_range.setText(card.courseRange);
			holder.card_credit.setText(card.totalPoints);
			holder.card_credit_type.setText(card.payRange);
			holder.card_money.setText(card.price);
			holder.card_name.setText(card.cardName);
			holder.card_title.setText(card.cardName);
			holder.card_time.setText(card.expireDate);
			holder.card_buy_count.setText(card.cardCount);
			// Needing an invoice with no title shows empty text; not needing one shows the
			// no-invoice string.
			if (card.isNeedInvoice) {
				if (!TextUtils.isEmpty(card.invoiceTitle)) {
					holder.card_invoice.setText(card.invoiceTitle);
				} else {
					holder.card_invoice.setText("");
				}
			} else {
				holder.card_invoice.setText(R.string.invoice_no);
			}
			holder.operate.setChecked(mExpanded.get(position));
			holder.card_content
					.setVisibility(mExpanded.get(position) ? View.VISIBLE
							: View.GONE);
			return cv;
		}
	}

	/**
	 * After a click, copies the row's check view state into the list's checked positions, then
	 * recomputes the total.
	 */
	private class CardCheck implements OnClickListener {

		private int pos;

		public CardCheck(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			ClickableCheckedTextView view = (ClickableCheckedTextView) v;
			mCartList.setItemChecked(pos, view.isChecked());
			refreshCartTotalPrice();
		}

	}

	/**
	 * Views of one row, kept in the row view's tag.
	 */
	private class Holder {
		TextView card_title;
		LinearLayout card_content;
		TextView card_name;
		TextView card_time;
		TextView card_credit;
		ClickableCheckedTextView choose;
		CheckedTextView operate;
		TextView card_credit_type;
		TextView card_course_range;
		TextView card_buy_sub;
		TextView card_buy_count;
		TextView card_buy_add;
		TextView card_invoice;
		TextView card_money;
	}

	/**
	 * Sums quantity × price over the checked rows, plus a flat 10 for each that needs an invoice;
	 * e.g. one card with quantity 2 and price 25 that needs an invoice shows ￥60. A total of 0,
	 * including when nothing is checked, hides both labels with INVISIBLE so they keep their
	 * space.
	 */
	private void refreshCartTotalPrice() {
		SparseBooleanArray postios = mCartList.getCheckedItemPositions();
		int size = postios.size();
		int totalPrice = 0;
		int count = 0;
		for (int i = 0; i < size; i++) {
			if (postios.get(postios.keyAt(i))) {
				Card card = mAdapter.getItem(postios.keyAt(i));
				count = count + Integer.parseInt(card.cardCount);
				totalPrice = totalPrice + Integer.parseInt(card.cardCount)
						* Integer.parseInt(card.price);
				if (card.isNeedInvoice) {
					totalPrice = totalPrice + 10;
				}
			}
		}
		if (totalPrice > 0) {
			mCartTotalPriceMark.setVisibility(View.VISIBLE);
			mCartTotalPrice.setVisibility(View.VISIBLE);
			mCartTotalPrice.setText("￥" + totalPrice);
		} else {
			mCartTotalPriceMark.setVisibility(View.INVISIBLE);
			mCartTotalPrice.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks for confirmation before deleting; the dialog can't be cancelled with back, so only its
	 * two buttons close it.
	 */
	protected void showDialog() {
		// 全局弹出框
		final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_dailog);
		Window dialogWindow = dialog.getWindow();
		dialog.setContentView(R.layout.global_dialog_layout);
		dialog.setCancelable(false);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		// 获得窗口宽度
		lp.width = (int) (((DoctorApplication) getActivity()
				.getApplicationContext()).mWidth * Const.DIALOG_WIDTH_FACTOR); // 宽度

		dialogWindow.setAttributes(lp);
		TextView content = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.dialog_message);
		content.setText(R.string.confirm_delete);
		TextView cancle = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.dialog_cancel);
		TextView ok = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.dialog_ok);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deletes the cards at the checked positions. refreshData then reloads from the
				// database and clears the selection.
				SparseBooleanArray checked = mCartList.getCheckedItemPositions();
				// Cards are deleted only from the database here; mCards is not changed inside the
				// loop, so each checked position still points at the card it was meant to.
				for (int i = 0; i < checked.size(); i++) {
					if (checked.valueAt(i)) {
						DatabaseController.getInstance().deleteCard(
								mCards.get(checked.keyAt(i)).cardID, token);
					}
				}
				refreshData();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Last order submitted; the buy action sets it and the response handler reads it.
	 */
	private OrderContent mOrderContent;

	/**
	 * Handles the submit-order response: with status 0 and a non-empty order number it starts
	 * payment, passing the first card's name twice along with the order total; in every other case
	 * it shows the failure toast.
	 */
	private class SubmitOrderResponseHandler extends
			BaseAsyncHttpResponseHandler {

		public SubmitOrderResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void parseData(int confirm, JsonObject array) {
			super.parseData(confirm, array);
			if (getStatusCode() == 0) {
				String orderNum = array.get("orderNum").getAsString();
				if (!TextUtils.isEmpty(orderNum) && mOrderContent != null) {
					mPayCenter
							.payOrder(orderNum, mOrderContent.studyCards
									.get(0).cardName,
									mOrderContent.studyCards.get(0).cardName
											.toString(),
									mOrderContent.totalPrice);
				} else {
					Const.showToast(getActivity(),
							getString(R.string.order_submit_fail));
				}

			} else {
				Const.showToast(getActivity(),
						getString(R.string.order_submit_fail));
			}
		}
	}
}
