/*
 * Shows the user's messages in a list. getMyMessages asks the server method getMyMessages for
 * them. Its handler replaces the contents of mMessages, the same list the adapter reads, and then
 * refreshes the view. A new intent sent to the running activity fetches again.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Message;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {
	private ListView mMsgList;
	private MessageAdapter mAdapter;
	/**
	 * Shared between the response handler, which fills it, and MessageAdapter, which draws from
	 * it.
	 */
	List<Message> mMessages = new ArrayList<Message>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessages.clear();
		setContentView(R.layout.message_main);
		setDefaultLeftListener();
		setTitle(R.string.menu_msg);
		mMsgList = (ListView)findViewById(R.id.message_list);
		mAdapter = new MessageAdapter();
		mMsgList.setAdapter(mAdapter);
		getMyMessages();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		getMyMessages();
	}

	private void getMyMessages(){
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler  = new BaseAsyncHttpResponseHandler(this){
			@Override
			public void parseData(int code, JsonObject data) {
				super.parseData(code, data);
				// The list is cleared first so a refetch replaces the old messages. If the
				// messages key is missing or null, Gson returns null, the list stays empty, and
				// the view still refreshes to show nothing.
				mMessages.clear();
				Gson gson = new Gson();
				List<Message> messages = gson.fromJson(data.get("messages"), 
						new TypeToken<List<Message>>(){}.getType());
				if (messages != null) {
					mMessages.addAll(messages);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		client.getByMethod("getMyMessages", params, handler);
	}

	private class MessageAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Message getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			Holder holer;
			if (cv == null) {
				cv = getLayoutInflater().inflate(R.layout.message_item, parent, false);
				holer = new Holder();
				holer.content = (TextView)cv.findViewById(R.id.message_item_content);
				holer.time = (TextView)cv.findViewById(R.id.message_item_time);
				cv.setTag(holer);
			}else {
				holer = (Holder)cv.getTag();
			}
			holer.content.setText(getItem(position).content);
			holer.time.setText(getItem(position).time);
			return cv;
		}
		
	}
	private class Holder{
		public TextView content;
		public TextView time;
	}
}
