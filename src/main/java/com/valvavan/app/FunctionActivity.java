/*
 * Shows a static function screen with the default back action and its title, and nothing else.
 */
package com.valvavan.app;

import android.os.Bundle;

public class FunctionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_main);
		setDefaultLeftListener();
		setTitle(R.string.menu_function);

	}

}
