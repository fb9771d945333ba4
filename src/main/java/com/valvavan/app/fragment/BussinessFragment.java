/*
 * Shows the bussiness_main layout and starts EduMainActivity when the keep_edu text is tapped.
 * Instances come from newIntance, the view is inflated in onCreateView, and the click listener is
 * wired up in onViewCreated once that view exists.
 */
package com.valvavan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavan.app.EduMainActivity;
import com.valvavan.app.R;

public class BussinessFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "BussinessFragment";

	public static BussinessFragment newIntance() {
		return new BussinessFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.bussiness_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mKeepEdu = (TextView) view.findViewById(R.id.keep_edu);
		mKeepEdu.setOnClickListener(this);
	}

	private TextView mKeepEdu;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keep_edu:
			Intent intent = new Intent(getActivity(), EduMainActivity.class);
			// Asks Android to start the activity as a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
