/*
 * Shows a fixed question layout, reveals the single section chosen by the intent's integer "cat"
 * extra, and uses the "title" extra as the screen title when one is present.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

public class QuestionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_main);
		String title = getIntent().getStringExtra("title");
		int cat = getIntent().getIntExtra("cat", 1);
		if (!TextUtils.isEmpty(title))
			setTitle(title);

		// A missing cat defaults to 1, and any value outside 1 to 4 reveals no section.
		switch (cat) {
		case 1:
			findViewById(R.id.cat1).setVisibility(View.VISIBLE);
			break;
		case 2:
			findViewById(R.id.cat2).setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.cat3).setVisibility(View.VISIBLE);
			break;
		case 4:
			findViewById(R.id.cat4).setVisibility(View.VISIBLE);
			break;
		}
		setDefaultLeftListener();

	}

}
