/*
 * Base fragment that caches the host activity's LayoutInflater in onCreate for subclasses to use,
 * and offers an empty onCheck hook that they may override.
 */
package com.valvavan.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

public class BaseFragment extends Fragment {
	protected LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
	}

	public void onCheck() {

	}
}
