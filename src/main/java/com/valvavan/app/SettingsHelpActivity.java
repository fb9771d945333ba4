/*
 * Help screen that routes taps on a feedback entry, a contact entry and four question categories.
 * Feedback opens FeedActivity. Each category opens QuestionActivity with that category's title
 * string and a cat number from 1 to 4. Contact opens the phone dialer through call().
 */
package com.valvavan.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsHelpActivity extends BaseActivity implements View.OnClickListener {

    private TextView mFeed, mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_main);
        setDefaultLeftListener();
        setTitle(R.string.menu_help);
        mFeed = (TextView) findViewById(R.id.settings_help_feed);
        mContact = (TextView) findViewById(R.id.settings_help_contact);
        RelativeLayout question_cate_1 = (RelativeLayout) findViewById(R.id.question_cate_1);
        RelativeLayout question_cate_2 = (RelativeLayout) findViewById(R.id.question_cate_2);
        RelativeLayout question_cate_3 = (RelativeLayout) findViewById(R.id.question_cate_3);
        RelativeLayout question_cate_4 = (RelativeLayout) findViewById(R.id.question_cate_4);

        question_cate_1.setOnClickListener(this);
        question_cate_2.setOnClickListener(this);
        question_cate_3.setOnClickListener(this);
        question_cate_4.setOnClickListener(this);
        mFeed.setOnClickListener(this);
        mContact.setOnClickListener(this);

    }

    /**
     * One listener serves all six views: it builds a single Intent whose target depends on the
     * view id and starts it after the switch.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();

        switch (v.getId()) {
        case R.id.settings_help_feed:

            intent.setClass(this, FeedActivity.class);

            break;

        case R.id.settings_help_contact:
            // Returns early because call() starts its own Intent, so the empty Intent here is
            // never started.
            call();
            return;

        // The cat number matches the category, e.g. question_cate_1 sends cat 1 with the title
        // from string question_cate_1.
        case R.id.question_cate_1:

            intent.setClass(this, QuestionActivity.class);
            intent.putExtra("title", getString(R.string.question_cate_1));
            intent.putExtra("cat", 1);

            break;

        case R.id.question_cate_2:

            intent.setClass(this, QuestionActivity.class);
            intent.putExtra("title", getString(R.string.question_cate_2));
            intent.putExtra("cat", 2);

            break;

        case R.id.question_cate_3:

            intent.setClass(this, QuestionActivity.class);
            intent.putExtra("title", getString(R.string.question_cate_3));
            intent.putExtra("cat", 3);

            break;

        case R.id.question_cate_4:

            intent.setClass(this, QuestionActivity.class);
            intent.putExtra("title", getString(R.string.question_cate_4));
            intent.putExtra("cat", 4);

            break;

        default:
            break;
        }

        startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
     * call.
     */
    private void call() {
        // 用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
        startActivity(intent);
    }
}
