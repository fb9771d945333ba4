/*
 * Hosts fragments in a bare FragmentActivity to test where they navigate. The business fragment's
 * edu button opens EduMainActivity. There, the course tab shows the category fragment, the card
 * tab hides it, and the left title button returns to MainActivity. The backup category grid opens
 * a screen only for its second item.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.RadioButton;

import com.valvavan.app.fragment.BussinessFragment;
import com.valvavan.app.fragment.CategoryFragmentBackUp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HostedPartsTest extends AppTest {

	/**
	 * executePendingTransactions runs the commit at once, so the fragment's views exist as soon as
	 * the host is returned.
	 */
	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void bussinessOpensEduWhoseHomeOpensMain() {
		FragmentActivity host = host(BussinessFragment.newIntance());
		click(host, R.id.keep_edu);
		EduMainActivity edu = next(host, EduMainActivity.class);
		// EduMainActivity opens on its course tab, with the category fragment already added under
		// that tag.
		Fragment course = edu.getSupportFragmentManager().findFragmentByTag("CategoryFragment");
		RadioButton courseTab = (RadioButton) edu.findViewById(R.id.main_nav).findViewById(R.id.course);
		assertTrue(courseTab.isChecked());
		assertTrue(course.isVisible());
		((RadioButton) edu.findViewById(R.id.card)).setChecked(true);
		assertFalse(course.isVisible());
		courseTab.setChecked(true);
		assertTrue(course.isVisible());

		// The left button starts MainActivity and finishes the edu screen.
		click(edu, R.id.left);
		next(edu, MainActivity.class);
		assertTrue(edu.isFinishing());
	}

	@Test
	public void backupCategoryGridOpensByType() {
		CategoryFragmentBackUp fragment = new CategoryFragmentBackUp();
		FragmentActivity host = host(fragment);
		// onCheck starts the grid's load; the grid then fills with three items.
		fragment.onCheck();
		GridView grid = (GridView) host.findViewById(R.id.index_list);
		idleUntil(() -> grid.getAdapter().getCount() == 3);

		// Item 0 starts nothing and shows no toast. Item 1 opens BaseCategoryActivity. Item 2 only
		// toasts 该功能正在开发中.
		grid.performItemClick(null, 0, 0);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertNull(toast());
		grid.performItemClick(null, 1, 1);
		next(host, BaseCategoryActivity.class);
		grid.performItemClick(null, 2, 2);
		assertEquals("该功能正在开发中", toast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
