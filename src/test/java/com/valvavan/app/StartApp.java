package com.valvavan.app;

import org.junit.Test;

/**
 * The README's start command: the stand-in server, then DoctorApplication and the launcher
 * activity under Robolectric; prints what the main screen and its side menu show.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		MainActivity main = startMain();
		idleUntil(() -> true);
		System.out.println("主界面: " + screen(main.getWindow().getDecorView()));
		main.findViewById(R.id.right).performClick();
		System.out.println("侧边菜单: " + screen(main.findViewById(R.id.menu_frame)));
	}
}
