/*
 * Tests the side menu's study screens. The menu helper starts MainActivity, logs in and clicks one
 * menu item. My courses shows two base courses and one recommended course, opens a course's wares
 * and applies for points on the finished course. Favourites lists one stored course. My exams
 * groups exams by category and starts one, whose failure has no ware to replay. A second apply
 * from a row kept from before is refused by the server.
 */
package com.valvavan.app;

import static com.valvavan.app.CourseTest.row;
import static com.valvavan.app.CourseTest.rows;
import static com.valvavan.app.CourseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

/** The side menu's my courses, favourites and my exams. */
public class MyStudyTest extends AppTest {

	/**
	 * login runs before the click, so menu items that need a login open their screen directly.
	 */
	private static MainActivity menu(int id) {
		MainActivity main = startMain();
		login();
		click(main, id);
		return main;
	}

	@Test
	public void myCoursesSwitchTabsOpenWaresAndApplyForPoints() {
		MainActivity main = menu(R.id.menu_course);
		MyCourseActivity my = next(main, MyCourseActivity.class);
		idleUntil(() -> rows(my, R.id.course_list) == 2);
		assertEquals("学习中", text(row(my, R.id.course_list, 0), R.id.course_study_status));
		// A course still 学习中 has its apply button disabled.
		assertFalse(row(my, R.id.course_list, 0).findViewById(R.id.course_apply).isEnabled());
		((RadioButton) my.findViewById(R.id.course_recommand)).setChecked(true);
		idleUntil(() -> rows(my, R.id.course_list) == 1);
		assertEquals("新发呼吸道传染病的防控", text(row(my, R.id.course_list, 0), R.id.course_name));
		((RadioButton) my.findViewById(R.id.course_base)).setChecked(true);
		idleUntil(() -> rows(my, R.id.course_list) == 2);

		((ListView) my.findViewById(R.id.course_list)).performItemClick(null, 0, 0);
		// Tapping the first base course opens its three wares.
		CourseWareActivity wares = next(my, CourseWareActivity.class);
		idleUntil(() -> rows(wares, R.id.ware_list) == 3);

		// The second base course is 已学完, so its apply button opens the apply screen with that
		// course's details.
		assertEquals("已学完", text(row(my, R.id.course_list, 1), R.id.course_study_status));
		row(my, R.id.course_list, 1).findViewById(R.id.course_apply).performClick();
		ApplyPointActivity apply = next(my, ApplyPointActivity.class);
		assertTrue(screen(apply.getWindow().getDecorView()).contains("课程名称： | 慢性阻塞性肺疾病的规范化管理 | 学分： | 2 | 课程类型： | 初级 | 申请人： | 张伟"));
		click(apply, R.id.apply_confirm);
		idleUntil(apply::isFinishing);
		assertEquals("学分申请已提交", toast());
		((RadioButton) my.findViewById(R.id.course_recommand)).setChecked(true);
		idleUntil(() -> rows(my, R.id.course_list) == 1);
		((RadioButton) my.findViewById(R.id.course_base)).setChecked(true);
		idleUntil(() -> rows(my, R.id.course_list) == 2
				&& text(row(my, R.id.course_list, 1), R.id.course_study_status).equals("学分申请中"));
	}

	@Test
	public void favouritesListStoredCourses() {
		StoreActivity store = next(menu(R.id.menu_store), StoreActivity.class);
		idleUntil(() -> rows(store, R.id.store_list) == 1);
		assertEquals("慢性阻塞性肺疾病的规范化管理", text(row(store, R.id.store_list, 0), R.id.course_name));
	}

	@Test
	public void myExamsListByCategoryStartTheExamAndAFailureHasNoWareToStudy() {
		MyExamActivity exams = next(menu(R.id.menu_exam), MyExamActivity.class);
		ExpandableListView list = (ExpandableListView) exams.findViewById(R.id.course_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The exam list loads three category groups; group 0's first child is the hypertension
		// final exam.
		idleUntil(() -> adapter.getGroupCount() == 3);
		assertEquals("心血管内科", text(adapter.getGroupView(0, false, null, list), R.id.exam_category));
		View child = adapter.getChildView(0, 0, false, null, list);
		assertEquals("高血压的规范化诊治结业考试", text(child, R.id.exam_child_name));
		child.findViewById(R.id.exam_child_exam).performClick();
		ExamTestActivity exam = next(exams, ExamTestActivity.class);
		LinearLayout questions = (LinearLayout) exam.findViewById(R.id.exam_list);
		idleUntil(() -> questions.getChildCount() == 2);
		assertEquals("1、诊断高血压时，血压测量应", text(questions.getChildAt(0), R.id.question_title));

		// failed, with no courseware to study again
		CourseTest.wifi();
		// Wrong answers to both questions fail the exam. On Wi-Fi, 重新学习 then finds no ware to
		// play, toasts, and starts nothing.
		CoursewareTest.answer(exam, 0, 0);
		CoursewareTest.answer(exam, 1, 1);
		click(exam, R.id.right);
		click(exam, R.id.answer_exam_keep);
		assertEquals("暂无可用的课件资源", toast());
		assertEquals(null, shadowOf(exam).getNextStartedActivity());
	}

	@Test
	public void applyRefusedByServerStaysOpenWithItsMessage() {
		MyCourseActivity my = next(menu(R.id.menu_course), MyCourseActivity.class);
		idleUntil(() -> rows(my, R.id.course_list) == 2);
		// The row view is kept from before the first apply succeeded, so the second apply reaches
		// the server. The server refuses it with a toast, and the apply screen stays open.
		View stale = row(my, R.id.course_list, 1);
		stale.findViewById(R.id.course_apply).performClick();
		ApplyPointActivity first = next(my, ApplyPointActivity.class);
		click(first, R.id.apply_confirm);
		idleUntil(first::isFinishing);
		stale.findViewById(R.id.course_apply).performClick();
		ApplyPointActivity again = next(my, ApplyPointActivity.class);
		click(again, R.id.apply_confirm);
		idleUntil(() -> "该课程尚未完成学习，不能申请学分".equals(toast()));
		assertFalse(again.isFinishing());
	}
}
