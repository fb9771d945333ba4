/*
 * Runs the app's main screen. A bottom RadioGroup switches among four fragments that stay added in
 * one container and are only shown or hidden. A right-side sliding menu holds a
 * SlidingMenuFragment, and the title bar's left button opens the message center. The course and
 * cart tabs need the application's isLogin flag. Without it, the wanted and previous tab ids go to
 * Const.transferForResult, the bar snaps back to the last tab, and onActivityResult switches tabs
 * later. onCreate also starts a version check that may launch an APK update, and back must be
 * pressed twice within two seconds to leave.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valvavan.app.fragment.CartFragment;
import com.valvavan.app.fragment.CategoryFragment;
import com.valvavan.app.fragment.HelpFragment;
import com.valvavan.app.fragment.NewsFragment;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.SharePreUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;

public class MainActivity extends BaseActivity {
	public static final int REQUEST_INVOICE_CODE = 1003;
	private RadioGroup mNav;
	private RadioButton mNews,mCourse,mCart,mHelp;
	/**
	 * Id of the tab last actually shown. It starts at news, so a refused first switch falls back
	 * there, and it is sent as pre_radio_id.
	 */
	private int mPreRadioId = R.id.news;
	
	private SlidingMenu mSlidingMenu;
	private SlidingMenuFragment mSlidingMenuFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(R.string.app_title);
		setRightBg(R.drawable.user_normal);
		setLeftBg(R.drawable.left_menu_msg);
		setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent msg = new Intent(MainActivity.this,MessageCenterActivity.class);
				Const.transfer(MainActivity.this, msg, "login");
			}
		});
		setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlidingMenu.showMenu();
			}
		});
		// initNav must run before initMenuFragment, because that method checks mNews and needs the
		// listener attached to show the news fragment.
		initNav();
		initMenuFragment();
		// When the launching intent carries is_message set to true, the message center is opened
		// on top right away.
		if (getIntent().getBooleanExtra("is_message",false)) {
			Intent msg = new Intent(this,MessageCenterActivity.class);
			Const.transfer(this, msg, "login");
		}
		initSlidingMenu();
		checkUpdate();
	}
	
	private void initSlidingMenu(){
		mSlidingMenu = new SlidingMenu(this);
		// The menu sits on the right and opens from the title bar's right button. With
		// TOUCHMODE_MARGIN a drag only starts near the screen edge.
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.dimen_100);
		mSlidingMenu.setShadowWidthRes(R.dimen.dimen_10);
		mSlidingMenu.setBehindScrollScale(0.25f);
		mSlidingMenu.setFadeDegree(0.25f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.menu_frame);
		mSlidingMenuFragment = new SlidingMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, 
				mSlidingMenuFragment).commit();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to this running instance with is_message starts the message center
		// directly with startActivity, not through Const.transfer.
		if (intent.getBooleanExtra("is_message",false)) {
			Intent msg = new Intent(this,MessageCenterActivity.class);
			startActivity(msg);
		}
	}

	private void initNav(){
		mNav = (RadioGroup)findViewById(R.id.main_nav);
		mNav.setOnCheckedChangeListener(mCheckListener);
		mNews = (RadioButton)findViewById(R.id.news);
		mCourse =(RadioButton)findViewById(R.id.course);
		mCart = (RadioButton)findViewById(R.id.cart);
		mHelp = (RadioButton)findViewById(R.id.help);
	}
	
	private void initMenuFragment(){
		// All four fragments go in under fixed tags that the check listener looks up by name, so
		// the tags must match. The transaction runs at once so the first setChecked can show and
		// hide them. A recreated activity gets them back from the fragment manager instead.
		if (mManager.findFragmentByTag("NewsFragment") == null) {
			mTransaction = mManager.beginTransaction();
			mTransaction.add(R.id.base_content, NewsFragment.newIntance(), "NewsFragment");
			mTransaction.add(R.id.base_content, CategoryFragment.newIntance(), "CategoryFragment");
			mTransaction.add(R.id.base_content, CartFragment.newIntance(), "CartFragment");
			mTransaction.add(R.id.base_content, HelpFragment.newIntance(), "HelpFragment");
			mTransaction.commit();
			mManager.executePendingTransactions();
		}
		mNews.setChecked(true);
	}
	
	/**
	 * Maps a tab id to its button. Checking it fires mCheckListener when the group's selection
	 * changes. Ids other than the four tabs do nothing.
	 */
	private void checkRadio(int id){
		switch (id) {
		case R.id.news:
			mNews.setChecked(true);
			break;
		case R.id.course:
			mCourse.setChecked(true);
			break;
		case R.id.cart:
			mCart.setChecked(true);
			break;
		case R.id.help:
			mHelp.setChecked(true);
			break;
		}
	}
	
	private RadioGroup.OnCheckedChangeListener mCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each branch shows one fragment and hides the other three in one transaction, runs it
			// at once, then records mPreRadioId and the title. The fragments are found by the tags
			// set in initMenuFragment.
			switch (checkedId) {
			case R.id.news:
				mTransaction = mManager.beginTransaction();
				mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
				mTransaction.show(mManager.findFragmentByTag("NewsFragment"));
				mTransaction.hide(mManager.findFragmentByTag("CategoryFragment"));
				mTransaction.hide(mManager.findFragmentByTag("CartFragment"));
				mTransaction.hide(mManager.findFragmentByTag("HelpFragment"));
				mTransaction.commit();
				mManager.executePendingTransactions();
				mPreRadioId = R.id.news;
				setTitle(R.string.news);
				break;
			case R.id.course:
				// Course and cart only switch when the application object reports a login.
				if (((DoctorApplication)getApplication()).isLogin) {
					mTransaction = mManager.beginTransaction();
					mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					mTransaction.hide(mManager.findFragmentByTag("NewsFragment"));
					mTransaction.show(mManager.findFragmentByTag("CategoryFragment"));
					mTransaction.hide(mManager.findFragmentByTag("CartFragment"));
					mTransaction.hide(mManager.findFragmentByTag("HelpFragment"));
					mTransaction.commit();
					mManager.executePendingTransactions();
					((CategoryFragment)mManager.findFragmentByTag("CategoryFragment")).onCheck();
					mPreRadioId = R.id.course;
					setTitle(R.string.bussiness);
				}else {
					Intent intent = new Intent();
					intent.putExtra("radio_id", R.id.course);
					intent.putExtra("pre_radio_id", mPreRadioId);
					Const.transferForResult(MainActivity.this,intent,"login");
					// Example: on news, tapping course while logged out sends radio_id as course
					// and pre_radio_id as news. checkRadio(news) then runs the news branch again,
					// so the news tab stays shown and mPreRadioId is unchanged.
					checkRadio(mPreRadioId);
				}
				break;
			case R.id.cart:
				if (((DoctorApplication)getApplication()).isLogin) {
					mTransaction = mManager.beginTransaction();
					mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					mTransaction.hide(mManager.findFragmentByTag("NewsFragment"));
					mTransaction.hide(mManager.findFragmentByTag("CategoryFragment"));
					mTransaction.show(mManager.findFragmentByTag("CartFragment"));
					mTransaction.hide(mManager.findFragmentByTag("HelpFragment"));
					mTransaction.commit();
					mManager.executePendingTransactions();
					mPreRadioId = R.id.cart;
					setTitle(R.string.cart);
				}else {
					Intent intent = new Intent();
					intent.putExtra("radio_id", R.id.cart);
					intent.putExtra("pre_radio_id", mPreRadioId);
					Const.transferForResult(MainActivity.this,intent,"login");
					checkRadio(mPreRadioId);
				}
				break;
			case R.id.help:
				mTransaction = mManager.beginTransaction();
				mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
				mTransaction.hide(mManager.findFragmentByTag("NewsFragment"));
				mTransaction.hide(mManager.findFragmentByTag("CategoryFragment"));
				mTransaction.hide(mManager.findFragmentByTag("CartFragment"));
				mTransaction.show(mManager.findFragmentByTag("HelpFragment"));
				mTransaction.commit();
				mManager.executePendingTransactions();
				mPreRadioId = R.id.help;
				setTitle(R.string.help);
				break;
			}
		}
	}; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request with RESULT_OK is handled. The returned radio_id picks the tab and
		// defaults to news.
		if (resultCode == RESULT_OK && requestCode == Const.REQUEST_LOGIN_CODE) {
			int checkedId = data.getIntExtra("radio_id", R.id.news);
			checkRadio(checkedId);
		}
	}
	
	private static final int MSG_EXIT = 1000;
	private static final int MSG_EXIT_REAL = 1001;
	/**
	 * Works as a flag: the code only compares it with -1, which means no back press is pending.
	 */
	private long mExitTime = -1;
	private long mExitDelayedTime = 2000;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so exit
	 * messages are handled there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXIT:
				// Fires 2000 ms after a first back press and re-arms the two-press exit.
				mExitTime = -1;
				break;
			case MSG_EXIT_REAL:
				// A real exit clears the values held by SharePreUtil before finishing.
				SharePreUtil.getInstance().clear();
				finish();
				break;
			}
		}
		
	};
	@Override
	public void onBackPressed() {
		// Example: a first press shows the toast and queues MSG_EXIT for 2000 ms later. A second
		// press before then sends MSG_EXIT_REAL. After the delay passes, the next press counts as
		// a first press again.
		if (mExitTime == -1) {
			mExitTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.msg_exit, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(MSG_EXIT,mExitDelayedTime);
		}else {
			mExitTime = -1;
			mHandler.sendEmptyMessage(MSG_EXIT_REAL);
		}
	}
	
	/**
	 * Asks the server method getLatestVersion for the newest version.
	 */
	private void checkUpdate(){
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this) {
			@Override
			public void parseData(int code, JsonObject data) {
				super.parseData(code, data);
				// versionNum is compared as a float with the app's own version. For example with
				// 1.0 installed "1.1" starts an update, while "1.0" or "0.9" does not. A JSON null
				// is skipped.
				if (getStatusCode() == CODE_SUCCESS && !data.get("versionNum").isJsonNull()) {
					String versionNum = data.get("versionNum").getAsString();
					if (Float.parseFloat(Const.getVersionName(MainActivity.this)) < Float.parseFloat(versionNum)) {
						//更新
						ApkUpdate update = new ApkUpdate(MainActivity.this, versionNum);
						update.updateSoft();
					}
				}
			}
		};
		handler.showLoading(false);
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		client.getByMethod("getLatestVersion", params, handler);
	}
}
