/*
 * Drives the course ware screens under Robolectric. A senior course's slide ware is played with
 * its audio tracks given fixed lengths by ShadowMediaPlayer, and the slide player is stepped,
 * paused and closed. A ware's exam is answered, failed, retaken and passed. Each test ends by
 * polling the ware list until a row's study status text changes, because the status only shows
 * after a resume and the work it posts. The slide helpers must run in order: seniorWares first, so
 * the list row exists, then slides, which clicks that row's play button. answer is also used by
 * MyStudyTest.
 */
package com.valvavan.app;

import static com.valvavan.app.CourseTest.courses;
import static com.valvavan.app.CourseTest.idleFor;
import static com.valvavan.app.CourseTest.resume;
import static com.valvavan.app.CourseTest.row;
import static com.valvavan.app.CourseTest.text;
import static com.valvavan.app.CourseTest.wares;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvavan.app.media.activity.VideoPlayerActivity;
import com.valvavan.app.util.MediaPlayerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playing slide courseware and taking a ware's exam. */
public class CoursewareTest extends AppTest {

	/** Resumes the courseware list until row position shows the status. */
	static void waitForStatus(CourseWareActivity wares, int position, String status) {
		// Each poll resumes the activity so it reloads its list, then idles 50 ms so the reload's
		// posted work finishes before row position's status text is compared.
		idleUntil(() -> {
			resume(wares);
			idleFor(50);
			return status.equals(text(row(wares, R.id.ware_list, position), R.id.ware_study_status));
		});
	}

	/**
	 * Checks the option-th radio button of the question-th question block, both counted from 0, so
	 * answer(exam, 0, 2) picks the third option of the first question. It only selects the option;
	 * submitting is a separate click on R.id.right.
	 */
	static void answer(Activity exam, int question, int option) {
		LinearLayout list = (LinearLayout) exam.findViewById(R.id.exam_list);
		RadioGroup group = (RadioGroup) list.getChildAt(question).findViewById(R.id.question_group);
		((RadioButton) group.getChildAt(option)).setChecked(true);
	}

	@Test
	public void slidesStepShowQuizAndMarkWareStudied() {
		// A fresh senior ware list shows the first ware as not yet studied, which the last step of
		// this test then sees change.
		CourseWareActivity wares = seniorWares();
		assertEquals("未学习", text(row(wares, R.id.ware_list, 0), R.id.ware_study_status));
		SlideActivity slide = slides(wares, 60000, 1000).get();
		TextView progress = (TextView) slide.findViewById(R.id.slide_progress);
		String seen = "";
		// Starting from 1/5, the clicks read 2/5, 3/5, then 1/5 after prev, then 2/5 and 3/5
		// again. The expected string records that prev from 3/5 lands on 1/5, not 2/5.
		for (int id : new int[] { R.id.slide_next, R.id.slide_next, R.id.slide_prev, R.id.slide_next, R.id.slide_next }) {
			click(slide, id);
			// The 200 ms idle lets the slide change posted by each click take effect before the
			// progress text is read.
			idleFor(200);
			seen += progress.getText() + " ";
		}
		assertEquals("2/5 3/5 1/5 2/5 3/5 ", seen);

		// The first track lasts 60 s, so the quiz that shows after a further 1.5 s comes while
		// that track is still playing, not at its end.
		idleFor(1500);
		Dialog quiz = ShadowDialog.getLatestDialog();
		assertTrue(quiz.isShowing());
		assertEquals("成人高血压的诊断标准是", ((TextView) quiz.findViewById(R.id.question_title)).getText().toString());
		RadioGroup choices = (RadioGroup) quiz.findViewById(R.id.question_group);
		// The first option is wrong and only toasts while the dialog stays open. The second is
		// right: it closes the dialog, and the ware then turns to 学习中.
		choices.getChildAt(0).performClick();
		assertEquals("回答错误，请再想一想。", toast());
		assertTrue(quiz.isShowing());
		choices.getChildAt(1).performClick();
		assertFalse(quiz.isShowing());
		waitForStatus(wares, 0, "学习中");
	}

	/** The senior course's slide ware on Wi-Fi, its two tracks lasting the given times. */
	private static ActivityController<SlideActivity> slides(CourseWareActivity wares, int first, int second) {
		// Registers media info for exactly these two data sources, so the shadow player reports
		// the given durations (first and second, in ms) for tracks 1.mp3 and 2.mp3.
		String flv = "http://app.medstudy.example/courseware/s1/flv/";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(flv + "1.mp3"), new ShadowMediaPlayer.MediaInfo(first, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(flv + "2.mp3"), new ShadowMediaPlayer.MediaInfo(second, 0));
		// Wi-Fi is switched on before play is pressed.
		CourseTest.wifi();
		row(wares, R.id.ware_list, 0).findViewById(R.id.ware_play).performClick();
		// The started intent is built into a real SlideActivity, which setup takes through create,
		// start and resume.
		ActivityController<SlideActivity> slide = Robolectric.buildActivity(SlideActivity.class,
				shadowOf(wares).getNextStartedActivity()).setup();
		// Returns only once the first of five slides shows and the player shared through
		// MediaPlayerUtil is playing.
		idleUntil(() -> progress(slide.get()).equals("1/5") && MediaPlayerUtil.getInstance(slide.get()).isPlaying());
		return slide;
	}

	private static String progress(SlideActivity slide) {
		return ((TextView) slide.findViewById(R.id.slide_progress)).getText().toString();
	}

	/**
	 * Opens the course query, switches it to the senior type, and waits until that type's first
	 * course has loaded before opening its wares.
	 */
	private static CourseWareActivity seniorWares() {
		CourseQueryActivity query = courses(0, 0);
		((RadioButton) query.findViewById(R.id.course_type_senior)).setChecked(true);
		idleUntil(() -> text(row(query, R.id.course_list, 0), R.id.course_name).equals("心力衰竭的药物治疗"));
		return wares(query, R.id.course_list, 0);
	}

	@Test
	public void finishedTrackGoesToTheNextFlvWhoseSlidesAllShow() {
		CourseWareActivity wares = seniorWares();
		// The first track lasts 500 ms, so after 700 ms it has ended and the player has moved on
		// to slide 3/5 of the second track.
		SlideActivity slide = slides(wares, 500, 1000).get();
		idleFor(700);
		assertEquals("3/5", progress(slide));
		// The second track can still step forward through 4/5 and 5/5 by hand.
		for (String shown : new String[] { "4/5", "5/5" }) {
			click(slide, R.id.slide_next);
			idleFor(200);
			assertEquals(shown, progress(slide));
		}
		// the last track ends on a slide the first Flv does not have: no quiz, the ware is studied
		idleFor(1000);
		waitForStatus(wares, 0, "学习中");
	}

	@Test
	public void slideAudioPausesWhileHiddenAndNothingStepsOnceClosed() {
		// Both tracks last 60 s, so nothing ends on its own during the test.
		ActivityController<SlideActivity> slide = slides(seniorWares(), 60000, 60000);
		// Hiding the activity must pause the shared player. Restarting must resume it and leave
		// the play toggle checked.
		slide.pause().stop();
		assertFalse(MediaPlayerUtil.getInstance(slide.get()).isPlaying());
		slide.restart().resume();
		assertTrue(MediaPlayerUtil.getInstance(slide.get()).isPlaying());
		assertTrue(((Checkable) slide.get().findViewById(R.id.slide_play)).isChecked());

		// After next and back are clicked and the activity is destroyed, the 300 ms of idling must
		// leave the progress text at 1/5.
		click(slide.get(), R.id.slide_next);
		click(slide.get(), R.id.slide_back);
		slide.pause().stop().destroy();
		idleFor(300);
		assertEquals("1/5", progress(slide.get()));
	}

	@Test
	public void examMarksWrongAnswersRetriesAndPassSyncsWare() {
		CourseWareActivity wares = wares(courses(0, 0), R.id.course_list, 0);
		// Row 1's exam button opens that ware's two-question exam.
		row(wares, R.id.ware_list, 1).findViewById(R.id.ware_exam).performClick();
		ExamTestActivity exam = next(wares, ExamTestActivity.class);
		LinearLayout list = (LinearLayout) exam.findViewById(R.id.exam_list);
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("1、诊断高血压时，血压测量应", text(list.getChildAt(0), R.id.question_title));
		// Only the second question is answered, so submit is refused with a toast naming question
		// 1.
		answer(exam, 1, 0);
		click(exam, R.id.right);
		assertEquals("第1题尚未作答", toast());

		// The first option of question 1 is wrong, so the result screen shows the fail tip. Result
		// row 0 has its mark visible and row 2 has it hidden.
		answer(exam, 0, 0);
		click(exam, R.id.right);
		LinearLayout results = (LinearLayout) exam.findViewById(R.id.exam_answer_list);
		assertEquals("很遗憾，考试未通过", ((TextView) exam.findViewById(R.id.answer_tips)).getText().toString());
		assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(R.id.answer_mark).getVisibility());
		assertEquals(View.GONE, results.getChildAt(2).findViewById(R.id.answer_mark).getVisibility());
		// The correct answer is C, index 2, which is why the retake answers question 1 with
		// answer(exam, 0, 2).
		assertEquals("正确答案：C", text(results.getChildAt(0), R.id.answer_value));

		// Retaking shows the question list again, keeping the same question views.
		click(exam, R.id.answer_exam_re);
		assertEquals(View.VISIBLE, list.getVisibility());
		answer(exam, 0, 2);
		answer(exam, 1, 0);
		click(exam, R.id.right);
		assertEquals("恭喜您，考试通过！", ((TextView) exam.findViewById(R.id.answer_tips)).getText().toString());
		waitForStatus(wares, 1, "已完成");
	}

	@Test
	public void failedExamReplaysTheWareOnlyOnWifiAndKeepsItsStatus() {
		CourseWareActivity wares = wares(courses(0, 0), R.id.course_list, 0);
		// The first pass is off Wi-Fi. 重新学习 finishes the exam, starts nothing and toasts the Wi-Fi
		// notice. The second pass, after Wi-Fi is switched on, starts VideoPlayerActivity.
		for (boolean wifi : new boolean[] { false, true }) {
			row(wares, R.id.ware_list, 1).findViewById(R.id.ware_exam).performClick();
			ExamTestActivity exam = next(wares, ExamTestActivity.class);
			idleUntil(() -> ((LinearLayout) exam.findViewById(R.id.exam_list)).getChildCount() == 2);
			answer(exam, 0, 0);
			answer(exam, 1, 1);
			click(exam, R.id.right);
			assertEquals("重新学习", ((TextView) exam.findViewById(R.id.answer_exam_keep)).getText().toString());
			click(exam, R.id.answer_exam_keep);
			assertTrue(exam.isFinishing());
			if (wifi) {
				next(exam, VideoPlayerActivity.class);
			} else {
				assertEquals("请在Wi-Fi网络下观看", toast());
				assertEquals(null, shadowOf(exam).getNextStartedActivity());
				CourseTest.wifi();
			}
		}
		// Failing and replaying leaves the ware at 学习中 rather than 已完成.
		waitForStatus(wares, 1, "学习中");
	}

	@Test
	public void htmlWareCountsAsStudiedOnceItsPageLoaded() {
		CourseWareActivity wares = wares(courses(0, 0), R.id.course_list, 0);
		assertEquals("未学习", text(row(wares, R.id.ware_list, 2), R.id.ware_study_status));
		CourseTest.wifi();
		// Row 2 is the HTML ware, played on Wi-Fi through HtmlActivity.
		row(wares, R.id.ware_list, 2).findViewById(R.id.ware_play).performClick();
		WebView page = (WebView) next(wares, HtmlActivity.class).findViewById(R.id.webview);
		// Fires the web client's page-finished callback directly with the last loaded URL. That
		// callback is what moves the ware to 学习中.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		waitForStatus(wares, 2, "学习中");
	}
}
