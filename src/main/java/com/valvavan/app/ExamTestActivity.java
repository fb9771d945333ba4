/*
 * Runs a multiple-choice quiz for the courseware item passed in the intent, either as the exam or
 * as the after-course test. Questions come from the offline database, or from the server's
 * getTests method when none are stored. Each question becomes a radio group, and the right title
 * button then submits the quiz. viewExamResult reads the chosen options, builds an answer sheet
 * that marks wrong answers and, on a pass, syncs study progress. ClickListener then either
 * rebuilds the quiz for another try or leaves the screen. mExamTests, mWare, isExam and
 * mAnswerTimes carry state across these steps.
 */
package com.valvavan.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valvavan.app.beans.ExamTest;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.callback.MyExamCallback;
import com.valvavan.app.media.activity.VideoPlayerActivity;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.CommonMethodHelper;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.SharePreUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ExamTestActivity extends BaseActivity {

    /**
     * Intent extra keys. The Ware under WARE is required, because onCreate reads its fields
     * straight away.
     */
    public static final String WARE = "ware";
    public static final String IS_EXAM = "is_exam";
    public static final String IS_PRE_TEST = "is_pre_test";

    private LinearLayout exam_list, exam_answer_list;
    private LinearLayout exam_answer_container;

    private TextView re, keep;
    private List<ExamTest> mExamTests = new ArrayList<ExamTest>();
    private Ware mWare;
    private String mExamId;

    private Context mContext;
    /**
     * Exam attempt count for this exam id, sent to the server when an exam is passed.
     */
    private int mAnswerTimes;
    private boolean isExam = false;
    private TextView answer_tips;
    private LayoutInflater mInflater;
    private MyExamCallback mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExamTests.clear();
        mContext = this;
        setContentView(R.layout.exam_test_main);
        setDefaultLeftListener();
        setTitle(R.string.exam);
        mInflater = getLayoutInflater();
        re = (TextView) findViewById(R.id.answer_exam_re);
        keep = (TextView) findViewById(R.id.answer_exam_keep);
        exam_list = (LinearLayout) findViewById(R.id.exam_list);
        exam_answer_list = (LinearLayout) findViewById(R.id.exam_answer_list);
        exam_answer_container = (LinearLayout) findViewById(R.id.exam_answer_container);
        answer_tips = (TextView) findViewById(R.id.answer_tips);
        mWare = (Ware) getIntent().getSerializableExtra(WARE);
        isExam = getIntent().getBooleanExtra(IS_EXAM, false);
        // In exam mode every opening counts as an attempt: a stored count of 2 becomes 3, is saved
        // under the exam id, and is kept for the sync.
        if (isExam) {
            mExamId = mWare.exam;
            //获取并累加考试次数
            mAnswerTimes = SharePreUtil.getInstance().getInt(mExamId);
            mAnswerTimes++;
            SharePreUtil.getInstance().putInt(mExamId, mAnswerTimes);
        } else {
            // Outside exam mode the questions come from the ware's after-test id.
            mExamId = mWare.after_test.test_id;
        }
        getExamText(mExamId);
        // The submit listener is attached now, but the right text is made visible only once
        // questions have been shown by addExam.
        setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewExamResult();
            }
        });

    }

    private void getExamText(String testId) {

        mExamTests = DatabaseController.getInstance().getOfflineExamTest(
                testId);
        // Stored questions take priority; the network is used only when none are stored.
        if (mExamTests == null || mExamTests.isEmpty()) {
            mCallBack = new MyExamCallback(this) {
                @Override
                public void parseData(int code, JsonObject data) {
                    super.parseData(code, data);
                    // A failed or empty reply leaves the screen without questions and the submit
                    // text unset.
                    if (getStatusCode() == CODE_SUCCESS && mCallBack.mExams != null
                            && !mCallBack.mExams.isEmpty()) {
                        mExamTests = mCallBack.mExams;
                        addExam(mExamTests);
                        setRightString(R.string.tip_submit);
                    }

                }
            };
            BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
            RequestParams params = new RequestParams();
            params.put("test_id", testId);
            mCallBack.showMessageTips(true);
            client.getByMethod("getTests", params, mCallBack);
        } else {
            addExam(mExamTests);
            setRightString(R.string.tip_submit);
        }

    }

    /**
     * Rebuilds the question list from scratch, so a retry after a result shows fresh, unchecked
     * groups without duplicating views. Each group's tag holds its ExamTest, and each button's tag
     * holds the option value, which viewExamResult reads back as the user's answer.
     */
    private void addExam(List<ExamTest> exams) {
        exam_list.removeAllViews();
        exam_list.setVisibility(View.VISIBLE);
        exam_answer_container.setVisibility(View.GONE);
        getRightTextTextView().setVisibility(View.VISIBLE);
        int len = exams.size();
        for (int i = 0; i < len; i++) {
            ExamTest test = exams.get(i);
            LinearLayout testLayout = (LinearLayout) mInflater.inflate(
                    R.layout.exam_test_question_item, null, false);
            TextView name = (TextView) testLayout
                    .findViewById(R.id.question_title);
            name.setText((i + 1) + "、" + test.questionTitle);
            int childLen = test.options.length;
            RadioGroup group = (RadioGroup) testLayout
                    .findViewById(R.id.question_group);
            group.setTag(test);
            for (int j = 0; j < childLen; j++) {
                ExamTest.Option options = test.options[j];
                RadioButton button = (RadioButton) mInflater.inflate(
                        R.layout.exam_test_question_item_radio, group, false);
                // An option with value "B" and content "x" is labelled "B. x".
                button.setText(options.optionValue + ". "
                        + options.optionContent);
                button.setTag(options.optionValue);
                group.addView(button);
            }

            exam_list.addView(testLayout);
        }

    }

    /**
     * Walks the question layouts in display order and records the checked button's tag on each
     * ExamTest. If a question is unanswered, a toast names its number and the method returns
     * before any result is shown.
     */
    private void viewExamResult() {
        keep.setEnabled(true);
        re.setEnabled(true);
        exam_answer_list.removeAllViews();
        List<ExamTest> tests = new ArrayList<ExamTest>();
        int len = exam_list.getChildCount();
        for (int i = 0; i < len; i++) {
            RadioGroup group = (RadioGroup) exam_list.getChildAt(i)
                    .findViewById(R.id.question_group);
            ExamTest test = (ExamTest) group.getTag();
            int gCount = group.getChildCount();
            boolean isAnswer = false;
            for (int j = 0; j < gCount; j++) {
                RadioButton button = (RadioButton) group.getChildAt(j);
                if (button.isChecked()) {
                    test.user_answer = (String) button.getTag();
                    isAnswer = true;
                }
            }

            // For example, if the third group has nothing checked, the toast names question 3, and
            // earlier questions keep the answers just recorded.
            if (!isAnswer) {
                Toast.makeText(this,
                        getString(R.string.question_number, (i + 1)),
                        Toast.LENGTH_LONG).show();
                return;
            }

            tests.add(test);

        }

        // Stays true unless some answer differs. With no questions the loop adds nothing and the
        // quiz counts as passed.
        boolean isExamPass = true;
        int tLen = tests.size();
        for (int i = 0; i < tLen; i++) {
            ExamTest exam = tests.get(i);
            LinearLayout answerLayout = (LinearLayout) mInflater.inflate(
                    R.layout.exam_test_answer_item, exam_answer_list, false);
            TextView user_answer = (TextView) answerLayout
                    .findViewById(R.id.answer_user_value);
            user_answer.setText((i + 1) + "、" + exam.user_answer);
            TextView answer_value = (TextView) answerLayout
                    .findViewById(R.id.answer_value);
            answer_value.setText(getString(R.string.answer_value, exam.answer));

            TextView mark = (TextView) answerLayout
                    .findViewById(R.id.answer_mark);
            TextView answer_reason = (TextView) answerLayout
                    .findViewById(R.id.answer_reason);
            answer_reason.setText(exam.reason);

            // The match is an exact string comparison of the stored answer with the chosen option
            // value.
            if (!exam.answer.equals(exam.user_answer)) {
                mark.setVisibility(View.VISIBLE);
                isExamPass = false;
            }
            exam_answer_list.addView(answerLayout);
            // 添加分割线
            addDivider();
        }

        answer_tips = (TextView) findViewById(R.id.answer_tips);
        if (isExamPass) {
            answer_tips.setText(R.string.answer_tip_success);
            keep.setText(R.string.answer_exam_keep);
            // A passed exam is synced with the attempt count only when the study status is 1. A
            // passed after-test is synced as studying with "0" only when the status is 0.
            if (isExam) {
                // 考试通过且学习状态为1时，同步学习记录状态
                if (mWare.study_status == 1) {
                    CommonMethodHelper.getInstance().syncStudyedCourseToServer(
                            mWare.course_id, mWare.id,
                            String.valueOf(mAnswerTimes), Const.SYNC_TYPE_EXAM, true);

                }
            } else {

                if (mWare.study_status== 0) {
                    CommonMethodHelper.getInstance().syncStudyedCourseToServer(
                            mWare.course_id, mWare.id, "0", Const.SYNC_TYPE_STUDYING, true);
                }
            }
        } else {
            answer_tips.setText(R.string.answer_tip_fail);
            keep.setText(R.string.answer_exam_study);
        }

        // The listener keeps the pass state, so the keep button acts on this submission's outcome.
        ClickListener listener = new ClickListener(isExamPass);
        re.setOnClickListener(listener);
        keep.setOnClickListener(listener);
        getRightTextTextView().setVisibility(View.INVISIBLE);
        exam_list.setVisibility(View.GONE);
        exam_answer_container.setVisibility(View.VISIBLE);
    }

    private void addDivider() {
        if (exam_answer_list != null) {
            View v = new View(this);
            v.setBackgroundColor(getResources().getColor(R.color.base_border));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The fixed dimension overrides WRAP_CONTENT, because a childless view would otherwise
            // have no height.
            params.height = getResources().getDimensionPixelSize(R.dimen.dimen_3);
            exam_answer_list.addView(v, params);
        }
    }

    /**
     * 处理考试提交后的结果
     */
    public class ClickListener implements View.OnClickListener {
        /**
         * Whether the submission behind this listener passed.
         */
        private boolean isPassed;


        public ClickListener(boolean isPassed) {
            this.isPassed = isPassed;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.answer_exam_re:
                    // Retry reuses the same questions; addExam hides the result sheet and shows
                    // the quiz again.
                    addExam(mExamTests);
                    break;
                case R.id.answer_exam_keep:
                    // 若考试未通过则执行下面操作，否则直接执行finish()
                    if (!isPassed) {
                        if (((DoctorApplication) mContext
                                .getApplicationContext()).isWifi) {
                            // A type of -1 breaks out before the finish below, so the screen stays
                            // open after the toast.
                            if (mWare.type == -1) {
                                Const.showToast(
                                        mContext,
                                        mContext.getString(R.string.download_no_service));
                                break;
                            } else if (mWare.type == Const.TYPE_SLIDE) {
                                Intent intent = new Intent(mContext,
                                        SlideActivity.class);
                                intent.putExtra(ExamTestActivity.WARE, mWare);
                                mContext.startActivity(intent);
                            } else if (mWare.type == Const.TYPE_MP4) {
                                Intent intent = new Intent(mContext,
                                        VideoPlayerActivity.class);
                                intent.putExtra(ExamTestActivity.WARE, mWare);
                                mContext.startActivity(intent);

                            } else if (mWare.type == Const.TYPE_HTML) {
                                Intent intent = new Intent(mContext,
                                        HtmlActivity.class);
                                intent.putExtra(ExamTestActivity.WARE, mWare);
                                mContext.startActivity(intent);
                            }
                            finish();
                        } else {
                            Const.showToast(mContext,
                                    mContext.getString(R.string.download_no_wifi));

                        }
                    }
                    // A passed submission reaches this directly and just closes the screen.
                    finish();
                    break;

                default:
                    break;
            }
        }

    }

}
