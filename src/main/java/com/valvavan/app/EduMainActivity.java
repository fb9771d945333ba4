/*
 * Hosts a two-tab screen whose radio bar shows or hides a single CategoryFragment added under the
 * tag "CategoryFragment". The left title button opens MainActivity and closes this screen. The
 * check listener looks the fragment up by tag and casts it without a null check, so the fragment
 * must exist before any tab change. For that reason the listener is attached first, and the course
 * tab is checked only after the fragment is added, which fires the listener and shows it.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvavan.app.fragment.CategoryFragment;

public class EduMainActivity extends BaseActivity {
	private RadioGroup mNav;
	private RadioButton mCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_main);
		setLeftBg(R.drawable.home);
		setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EduMainActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mNav = (RadioGroup) findViewById(R.id.main_nav);
		mCourse = (RadioButton) findViewById(R.id.course);
		mNav.setOnCheckedChangeListener(mCheckListener);
		initMenuFragment();
	}

	private void initMenuFragment() {
		// A recreated activity gets its fragment back from the fragment manager.
		if (mManager.findFragmentByTag("CategoryFragment") == null) {
			mTransaction = mManager.beginTransaction();
			mTransaction.add(R.id.edu_base_content, CategoryFragment.newIntance(),
					"CategoryFragment");
			mTransaction.commit();
			// Runs the add at once, so the tag lookups in the check listener find the fragment
			// straight afterwards.
			mManager.executePendingTransactions();
		}
		// Fires mCheckListener, which shows the fragment and calls its onCheck.
		mCourse.setChecked(true);
	}

	private RadioGroup.OnCheckedChangeListener mCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.course:
				mTransaction = mManager.beginTransaction();
				mTransaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				mTransaction.show((CategoryFragment) mManager
						.findFragmentByTag("CategoryFragment"));
				mTransaction.commit();
				mManager.executePendingTransactions();
				((CategoryFragment) mManager
						.findFragmentByTag("CategoryFragment")).onCheck();
				break;
			// The card tab only hides the category fragment; nothing else is shown in its place
			// here.
			case R.id.card:
				mTransaction = mManager.beginTransaction();
				mTransaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				mTransaction.hide((CategoryFragment) mManager
						.findFragmentByTag("CategoryFragment"));
				mTransaction.commit();
				mManager.executePendingTransactions();
				break;
			default:
				break;
			}

		}
	};

}
