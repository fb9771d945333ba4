/*
 * Checks MainActivity's tab and side menu behaviour without a login. The news tab shows first.
 * Checking the help tab swaps both the title and the visible fragment, and checking news swaps
 * them back. The right title button opens the side menu, which lists 我的课程.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startsOnNewsAndSwitchesToHelpAndBack() {
		MainActivity main = startMain();
		// The title text follows the checked tab, so one view is read across all three checks.
		TextView title = (TextView) main.findViewById(R.id.title);
		assertEquals("新闻", title.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("NewsFragment").isVisible());

		((RadioButton) main.findViewById(R.id.help)).setChecked(true);
		assertEquals("帮助", title.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("HelpFragment").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("NewsFragment").isVisible());

		((RadioButton) main.findViewById(R.id.news)).setChecked(true);
		assertEquals("新闻", title.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("NewsFragment").isVisible());
	}

	@Test
	public void rightButtonShowsSideMenu() {
		MainActivity main = startMain();
		// isShown is false while the menu frame or any of its ancestors is hidden.
		assertFalse(main.findViewById(R.id.menu_frame).isShown());
		click(main, R.id.right);
		assertTrue(main.findViewById(R.id.menu_frame).isShown());
		assertTrue(screen(main.findViewById(R.id.menu_frame)).contains("我的课程"));
	}
}
