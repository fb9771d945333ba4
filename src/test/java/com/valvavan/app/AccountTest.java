/*
 * Robolectric UI tests of the account flows against a stub server: login, registration, password
 * retrieval and reset, profile editing with the district and department pickers, logout, messages
 * and feedback. Each test drives activities through the AppTest helpers and the private helpers
 * below. It waits for asynchronous responses with idleUntil, then checks field errors, toasts,
 * saved preferences or StubServer.state(). Finished activities are handed back with returnTo,
 * which delivers their result and a resume so the caller refreshes as on a device.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvavan.app.util.SharePreUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AccountTest extends AppTest {

	/**
	 * Logged out, the course tab opens login and falls back to news; after a wrong and then a
	 * correct password, the token and real name are saved and the course tab opens.
	 */
	@Test
	public void courseTabAsksForLoginThenOpensWithTheName() {
		MainActivity main = startMain();
		((RadioButton) main.findViewById(R.id.course)).setChecked(true);
		// The check is reverted at once because nobody is logged in.
		assertTrue(((RadioButton) main.findViewById(R.id.news)).isChecked());
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.login);
		// Fields are checked in order: an empty name is rejected before the password is looked at.
		assertEquals("用户名为4-12位小写字母或数字", error(login, R.id.login_name));
		type(login, R.id.login_name, "zhangwei");
		click(login, R.id.login);
		assertEquals("请输入密码", error(login, R.id.login_pass));
		type(login, R.id.login_pass, "wrong123");
		click(login, R.id.login);
		// A wrong password only toasts; the login screen stays open.
		idleUntil(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		type(login, R.id.login_pass, "abc12345");
		click(login, R.id.login);
		idleUntil(login::isFinishing);
		// Both values are read back through SharePreUtil, so they sit in the app's preferences
		// file.
		assertEquals("zhangwei", SharePreUtil.getInstance().getString("token"));
		assertEquals("张伟", SharePreUtil.getInstance().getString("key_real_name"));
		returnTo(login, main);
		assertEquals("业务", title(main));
		// The course tab shows CategoryFragment under the business title.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("CategoryFragment").isVisible());
		assertEquals("张伟", text(main, R.id.login_info));
		assertTrue(main.findViewById(R.id.menu_exit).getVisibility() == View.VISIBLE);
	}

	@Test
	public void registerPicksCompanyAndLogsIn() {
		MainActivity main = startMain();
		click(main, R.id.right);
		click(main, R.id.user_img);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.reg_immediately);
		RegActivity reg = next(login, RegActivity.class);
		click(reg, R.id.reg);
		assertEquals("用户名为4-12位小写字母或数字", error(reg, R.id.reg_name));
		type(reg, R.id.reg_name, "liuyang");
		click(reg, R.id.reg);
		assertEquals("请输入密码", error(reg, R.id.reg_pass));
		type(reg, R.id.reg_pass, "pass1234");
		click(reg, R.id.reg);
		assertEquals("请输入真实姓名", error(reg, R.id.reg_real_name));
		type(reg, R.id.reg_real_name, "刘洋");
		click(reg, R.id.reg);
		assertEquals("请输入证件号码", error(reg, R.id.certificate_num));
		type(reg, R.id.certificate_num, "440106199207150021");
		click(reg, R.id.reg);
		// The IDCard checksum rejects this number; the next one differs only in its last
		// character, an upper-case X that matches because the check ignores case.
		assertEquals("身份证号码校验位错误", error(reg, R.id.certificate_num));
		type(reg, R.id.certificate_num, "44010619920715002X");
		click(reg, R.id.reg);
		assertEquals("请选择单位和科室", error(reg, R.id.company));

		DistrictActivity district = openPicker(reg, "浙江省", "杭州市", "西湖区");
		ListView hospitals = (ListView) district.findViewById(R.id.district_search_result);
		// The county has three hospitals; typing filters them by name, leaving one.
		idleUntil(() -> hospitals.getAdapter().getCount() == 3);
		type(district, R.id.district_search_hospital, "中医");
		assertEquals("西湖区中医院", rows(hospitals));
		hospitals.performItemClick(null, 0, 0);
		returnTo(district, reg);
		// The company field joins province, city, county and hospital with commas.
		assertEquals("浙江省,杭州市,西湖区,西湖区中医院", text(reg, R.id.company));

		click(reg, R.id.reg);
		assertEquals("请输入正确的手机号码", error(reg, R.id.phone));
		type(reg, R.id.phone, "13857100001");
		click(reg, R.id.reg);
		assertEquals("请输入验证码", error(reg, R.id.message));
		type(reg, R.id.message, "x");
		// Asking for a code locks the phone field, keeping the code tied to that number.
		String code = verifyCode(reg, "13857100001");
		assertFalse(reg.findViewById(R.id.phone).isEnabled());
		click(reg, R.id.reg);
		// The server refuses the wrong code with a toast and the form stays open.
		idleUntil(() -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
		type(reg, R.id.message, code);
		click(reg, R.id.reg);
		idleUntil(reg::isFinishing);
		// A successful registration logs in and opens MainActivity straight from the registration
		// screen.
		MainActivity home = next(reg, MainActivity.class);
		click(home, R.id.right);
		assertEquals("刘洋", text(home, R.id.login_info));
		click(home, R.id.menu_persion);
		PersonActivity person = next(home, PersonActivity.class);
		idleUntil(() -> text(person, R.id.company).length() > 0);
		// The saved profile keeps the picked hospital and the accepted ID number.
		assertEquals("西湖区中医院", text(person, R.id.company));
		assertEquals("44010619920715002X", text(person, R.id.certificate_num));
	}

	@Test
	public void retrieveFillsLoginThenResetChangesThePassword() {
		MainActivity main = startMain();
		click(main, R.id.right);
		click(main, R.id.user_img);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.reg_forget);
		RetrieveActivity retrieve = next(login, RetrieveActivity.class);
		click(retrieve, R.id.retrieve);
		assertEquals("请输入真实姓名", error(retrieve, R.id.reg_real_name));
		type(retrieve, R.id.reg_real_name, "张伟");
		type(retrieve, R.id.certificate_num, "33010619850312");
		click(retrieve, R.id.retrieve);
		// 14 digits fail the length rule before any other check.
		assertEquals("身份证号码长度应为15位或18位", error(retrieve, R.id.certificate_num));
		type(retrieve, R.id.certificate_num, "330106198503121231");
		click(retrieve, R.id.retrieve);
		idleUntil(() -> shownDialog() != null);
		Dialog dialog = shownDialog();
		assertEquals("zhangwei", ((TextView) dialog.findViewById(R.id.user_name)).getText().toString());
		assertEquals("abc12345", ((TextView) dialog.findViewById(R.id.user_password)).getText().toString());
		// The login button finishes retrieval with a result that pre-fills the login name, which
		// returnTo delivers.
		dialog.findViewById(R.id.dialog_login).performClick();
		returnTo(retrieve, login);
		assertEquals("zhangwei", text(login, R.id.login_name));
		click(login, R.id.login);
		idleUntil(login::isFinishing);
		returnTo(login, main);
		assertEquals("张伟", text(main, R.id.login_info));

		click(main, R.id.menu_pass);
		ResetActivity reset = next(main, ResetActivity.class);
		click(reset, R.id.reset);
		assertEquals("请输入密码", error(reset, R.id.reset_old_pass));
		type(reset, R.id.reset_old_pass, "abc");
		click(reset, R.id.reset);
		// Too short for the 6-12 rule.
		assertEquals("密码为6-12位字母或数字", error(reset, R.id.reset_old_pass));
		type(reset, R.id.reset_old_pass, "abc99999");
		type(reset, R.id.reset_new_pass, "new-pass");
		click(reset, R.id.reset);
		// The hyphen breaks the letters-or-digits rule even though the length fits.
		assertEquals("密码为6-12位字母或数字", error(reset, R.id.reset_new_pass));
		type(reset, R.id.reset_new_pass, "newpass66");
		type(reset, R.id.reset_confirm_pass, "newpass67");
		click(reset, R.id.reset);
		assertEquals("两次输入的密码不一致", error(reset, R.id.reset_confirm_pass));
		type(reset, R.id.reset_confirm_pass, "newpass66");
		click(reset, R.id.reset);
		// All local rules pass, so the server is asked and rejects the old password.
		idleUntil(() -> "原密码错误".equals(toast()));
		assertFalse(reset.isFinishing());
		type(reset, R.id.reset_old_pass, "abc12345");
		click(reset, R.id.reset);
		idleUntil(reset::isFinishing);
		assertEquals("密码修改成功", toast());

		click(main, R.id.menu_exit);
		// loginAs returns false on the error toast, so the old password no longer works.
		assertFalse(loginAs(main, "zhangwei", "abc12345"));
		assertTrue(loginAs(main, "zhangwei", "newpass66"));
	}

	@Test
	public void personInfoPicksDepartmentAndSaves() {
		MainActivity main = startMain();
		assertTrue(loginAs(main, "chenjing", "cj654321"));
		click(main, R.id.menu_persion);
		PersonActivity person = next(main, PersonActivity.class);
		idleUntil(() -> text(person, R.id.company).length() > 0);
		assertEquals("身份证 440106199005120025 心血管内科 13922001234", text(person, R.id.certificate_type) + " "
				+ text(person, R.id.certificate_num) + " " + text(person, R.id.reg_keshi) + " " + text(person, R.id.phone));
		assertTrue(person.findViewById(R.id.reg_keshi).isEnabled());
		// a group none of whose departments bears the group's name
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("doctor.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Written straight into the app's database file before the picker opens, so KeshiActivity
		// lists it.
		db.execSQL("INSERT INTO USER_DEPT_DEFINE (DEPT_ID, DEPT_NAME, DEPT2_ID, DEPT2_NAME) VALUES (?, ?, ?, ?)",
				new Object[] { "0401", "眼底病科", "04", "眼科" });
		db.close();
		click(person, R.id.reg_keshi);
		KeshiActivity keshi = next(person, KeshiActivity.class);
		ListView list = (ListView) keshi.findViewById(R.id.keshi_search_result);
		// The top level lists groups only, including the one added above.
		assertEquals("儿科 | 内科 | 外科 | 眼科", rows(list));
		// Position 2 is the third group; its level lists the group name first, then its
		// departments.
		list.performItemClick(null, 2, 2);
		assertEquals("外科 | 普通外科 | 骨科", rows(list));
		// Position 2 at this level picks the second department, which becomes the field's text.
		list.performItemClick(null, 2, 2);
		returnTo(keshi, person);
		assertEquals("骨科", text(person, R.id.reg_keshi));
		// An empty address blocks saving with the address error.
		type(person, R.id.reg_address, "");
		click(person, R.id.right);
		assertEquals("请输入地址", error(person, R.id.reg_address));
		type(person, R.id.reg_address, "广州市天河区体育西路1号");
		click(person, R.id.right);
		idleUntil(() -> "个人信息修改成功".equals(toast()));

		click(main, R.id.menu_persion);
		PersonActivity again = next(main, PersonActivity.class);
		idleUntil(() -> text(again, R.id.company).length() > 0);
		// The profile is loaded again, and the saved department and address come back.
		assertEquals("骨科", text(again, R.id.reg_keshi));
		assertEquals("广州市天河区体育西路1号", text(again, R.id.reg_address));
	}

	@Test
	public void menuExitLogsOut() {
		login();
		MainActivity main = startMain();
		click(main, R.id.right);
		assertEquals("张伟", text(main, R.id.login_info));
		click(main, R.id.menu_exit);
		assertEquals("未登录，点击登录", text(main, R.id.login_info));
		assertTrue(main.findViewById(R.id.menu_exit).getVisibility() != View.VISIBLE);
		assertEquals("", SharePreUtil.getInstance().getString("token"));
		((RadioButton) main.findViewById(R.id.course)).setChecked(true);
		next(main, LoginActivity.class);
		assertTrue(((RadioButton) main.findViewById(R.id.news)).isChecked());
	}

	@Test
	public void messagesAndFeedback() {
		login();
		MainActivity main = startMain();
		click(main, R.id.left);
		MessageCenterActivity messages = next(main, MessageCenterActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list).startsWith("您购买的2015年度I类学分卡已到账，请在“我的学习卡”中查看。 | 2015-03-02 09:30"));

		click(main, R.id.right);
		click(main, R.id.menu_help);
		SettingsHelpActivity help = next(main, SettingsHelpActivity.class);
		click(help, R.id.settings_help_feed);
		FeedActivity feed = next(help, FeedActivity.class);
		click(feed, R.id.feed_submit);
		assertEquals("请输入反馈内容", toast());
		// 501 copies of one character, one over the limit.
		type(feed, R.id.feed_content, new String(new char[501]).replace('\0', '慢'));
		click(feed, R.id.feed_submit);
		assertEquals("反馈内容不能超过500字", toast());
		type(feed, R.id.feed_content, "视频课件希望支持倍速播放");
		click(feed, R.id.feed_submit);
		assertEquals("请输入联系方式", toast());
		type(feed, R.id.feed_contact, "13857112345");
		click(feed, R.id.feed_submit);
		idleUntil(() -> "感谢您的反馈，我们会尽快处理！".equals(toast()));
		// With one submission, index 0 is the feedback just sent.
		JsonObject item = StubServer.state().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		assertEquals("zhangwei", item.get("user").getAsString());
		assertEquals("视频课件希望支持倍速播放", item.get("content").getAsString());
	}

	@Test
	public void cartTabAndMessageButtonGoThroughLogin() {
		MainActivity main = startMain();
		((RadioButton) main.findViewById(R.id.cart)).setChecked(true);
		LoginActivity login = next(main, LoginActivity.class);
		// The title stays on news while login is pending.
		assertEquals("新闻", title(main));
		type(login, R.id.login_name, "zhangwei");
		type(login, R.id.login_pass, "abc12345");
		click(login, R.id.login);
		idleUntil(login::isFinishing);
		returnTo(login, main);
		assertEquals("购物车", title(main));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("CartFragment").isVisible());

		click(main, R.id.menu_exit);
		click(main, R.id.left);
		LoginActivity forward = next(main, LoginActivity.class);
		type(forward, R.id.login_name, "zhangwei");
		type(forward, R.id.login_pass, "abc12345");
		click(forward, R.id.login);
		idleUntil(forward::isFinishing);
		MessageCenterActivity messages = next(forward, MessageCenterActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		idleUntil(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void registerRulesAndATakenName() {
		MainActivity main = startMain();
		click(main, R.id.right);
		click(main, R.id.user_img);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.reg_immediately);
		RegActivity reg = next(login, RegActivity.class);
		type(reg, R.id.reg_name, "Zhangwei");
		click(reg, R.id.reg);
		assertEquals("用户名为4-12位小写字母或数字", error(reg, R.id.reg_name));
		type(reg, R.id.reg_name, "zhangwei");
		type(reg, R.id.reg_pass, "abc_1234");
		click(reg, R.id.reg);
		assertEquals("密码为6-12位字母或数字", error(reg, R.id.reg_pass));
		type(reg, R.id.reg_pass, "abc12345");
		type(reg, R.id.reg_real_name, "Zhang伟");
		click(reg, R.id.reg);
		assertEquals("真实姓名只能是中文", error(reg, R.id.reg_real_name));
		type(reg, R.id.reg_real_name, "张伟");
		((Spinner) reg.findViewById(R.id.certificate_type)).setSelection(1);
		type(reg, R.id.certificate_num, "G1234567#");
		click(reg, R.id.reg);
		assertEquals("请输入正确的证件号码", error(reg, R.id.certificate_num));
		type(reg, R.id.certificate_num, "G12345678");
		DistrictActivity district = openPicker(reg, "广东省", "广州市", "天河区");
		ListView hospitals = (ListView) district.findViewById(R.id.district_search_result);
		idleUntil(() -> hospitals.getAdapter().getCount() == 2);
		hospitals.performItemClick(null, 1, 1);
		returnTo(district, reg);
		type(reg, R.id.phone, "12057100002");
		// The code button checks the phone format too, so a number starting with 12 is refused
		// before any request.
		click(reg, R.id.message_tips);
		assertEquals("请输入正确的手机号码", error(reg, R.id.phone));
		type(reg, R.id.phone, "17757100002");
		type(reg, R.id.message, verifyCode(reg, "17757100002"));
		assertFalse(reg.findViewById(R.id.phone).isEnabled());
		// Advancing the main looper three minutes ends the code countdown and re-enables the phone
		// field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(reg.findViewById(R.id.phone).isEnabled());
		click(reg, R.id.reg);
		idleUntil(() -> "该用户名已被注册".equals(toast()));
		assertFalse(reg.isFinishing());
		// A refused registration leaves the application logged out.
		assertFalse(((DoctorApplication) reg.getApplication()).isLogin);
	}

	@Test
	public void retrieveRefusesAnUnknownPersonAndReturnKeepsLoginEmpty() {
		MainActivity main = startMain();
		click(main, R.id.right);
		click(main, R.id.user_img);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.reg_forget);
		RetrieveActivity retrieve = next(login, RetrieveActivity.class);
		type(retrieve, R.id.reg_real_name, "张伟");
		type(retrieve, R.id.certificate_num, "440106199005120025");
		click(retrieve, R.id.retrieve);
		idleUntil(() -> "没有找到与该身份信息匹配的用户".equals(toast()));
		assertNull(shownDialog());
		type(retrieve, R.id.reg_real_name, "陈静");
		click(retrieve, R.id.retrieve);
		idleUntil(() -> shownDialog() != null);
		shownDialog().findViewById(R.id.dialog_return).performClick();
		assertTrue(retrieve.isFinishing());
		// RESULT_CANCELED leaves LoginActivity nothing to fill.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(retrieve).getResultCode());
		assertEquals("", text(login, R.id.login_name));
	}

	@Test
	public void districtPickerStepsBackAndAddsAHospital() {
		MainActivity main = startMain();
		assertTrue(loginAs(main, "chenjing", "cj654321"));
		click(main, R.id.menu_persion);
		PersonActivity person = next(main, PersonActivity.class);
		idleUntil(() -> text(person, R.id.company).length() > 0);
		DistrictActivity district = openPicker(person, "浙江省", "杭州市");
		// Clicking a breadcrumb level returns to it and drops deeper levels, leaving only the root
		// and the province.
		clickText(district, R.id.district_nav, "浙江省");
		assertEquals("全国 | 浙江省", screen(district.findViewById(R.id.district_nav)));
		clickText(district, R.id.district_list, "宁波市");
		clickText(district, R.id.district_list, "海曙区");
		ListView hospitals = (ListView) district.findViewById(R.id.district_search_result);
		idleUntil(() -> hospitals.getAdapter().getCount() == 2);
		// Back from the hospital list returns to the county list of the same city.
		district.onBackPressed();
		clickText(district, R.id.district_list, "江北区");
		click(district, R.id.district_add_hospital);
		click(district, R.id.district_save_hospital_save);
		assertEquals("请输入单位名称", error(district, R.id.district_save_hospital_value));
		// Back from the add-hospital form returns to the hospital list rather than leaving the
		// picker.
		district.onBackPressed();
		assertTrue(hospitals.isShown());
		click(district, R.id.district_add_hospital);
		type(district, R.id.district_save_hospital_value, "江北区康复医院");
		click(district, R.id.district_save_hospital_save);
		returnTo(district, person);
		assertEquals("浙江省,宁波市,江北区,江北区康复医院", text(person, R.id.company));
		click(person, R.id.right);
		idleUntil(() -> "个人信息修改成功".equals(toast()));
		JsonObject user = StubServer.state().getAsJsonArray("users").get(1).getAsJsonObject();
		// users[1] is the profile just saved; the added hospital has a county ID and a name but an
		// empty hospital ID.
		assertEquals("330205|江北区康复医院|", user.get("county_id").getAsString() + "|"
				+ user.get("hsp_name").getAsString() + "|" + user.get("hsp_id").getAsString());
	}

	@Test
	public void boundCardLocksWorkplaceAndEmailIsChecked() {
		login();
		MainActivity main = startMain();
		click(main, R.id.menu_persion);
		PersonActivity person = next(main, PersonActivity.class);
		idleUntil(() -> text(person, R.id.company).length() > 0);
		for (int id : new int[] { R.id.company, R.id.phone, R.id.reg_address, R.id.reg_keshi }) {
			assertFalse(person.findViewById(id).isEnabled());
		}
		type(person, R.id.reg_email, "zhangwei@example");
		click(person, R.id.right);
		assertEquals("请输入正确的邮箱地址", error(person, R.id.reg_email));
	}

	@Test
	public void profileWithAnUnknownIdentityTypeShowsButSavesNoEmptyHospital() throws Exception {
		MainActivity main = startMain();
		JsonObject user = StubServer.state().getAsJsonArray("users").get(1).getAsJsonObject();
		user.addProperty("identity_type", "XXXX");
		user.addProperty("hsp_name", "");
		assertTrue(loginAs(main, "chenjing", "cj654321"));
		click(main, R.id.menu_persion);
		PersonActivity person = next(main, PersonActivity.class);
		idleUntil(() -> text(person, R.id.phone).length() > 0);
		assertEquals("", text(person, R.id.certificate_type));
		// Reset so a toast from logging in is not mistaken for a save response.
		ShadowToast.reset();
		click(person, R.id.right);
		assertEquals("请选择单位和科室", error(person, R.id.company));
		// Real time passes first, so an answer to any save request could arrive before the final
		// idle; none shows.
		Thread.sleep(300);
		idleUntil(() -> true);
		assertNull(toast());
	}

	/** RetrieveActivity's dialog with the found name and password, when one is shown. */
	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that has dialog_login counts, so other dialogs and dismissed ones
		// give null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_login) != null ? dialog : null;
	}

	/** Asks for a verify code and reads the one the server sent to that phone. */
	private static String verifyCode(RegActivity reg, String phone) {
		click(reg, R.id.message_tips);
		// The stub server records each code it sends under the phone number; waiting for that
		// entry stands in for reading the SMS.
		idleUntil(() -> StubServer.state().getAsJsonObject("verify_codes").has(phone));
		return StubServer.state().getAsJsonObject("verify_codes").get(phone).getAsString();
	}

	private static DistrictActivity openPicker(Activity from, String... districts) {
		// Each name is clicked in turn at the next level of district_list and must be shown at
		// that level.
		click(from, R.id.company);
		DistrictActivity district = next(from, DistrictActivity.class);
		for (String name : districts) {
			clickText(district, R.id.district_list, name);
		}
		return district;
	}

	/** Logs in from the side menu's avatar; true when the login screen closed. */
	private static boolean loginAs(MainActivity main, String name, String password) {
		click(main, R.id.right);
		click(main, R.id.user_img);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_name, name);
		type(login, R.id.login_pass, password);
		// Cleared so a toast from an earlier step cannot end the wait below as a failure.
		ShadowToast.reset();
		click(login, R.id.login);
		// Waits for either outcome; only the error toast means failure.
		idleUntil(() -> login.isFinishing() || "用户名或密码错误".equals(toast()));
		if (!login.isFinishing()) {
			return false;
		}
		returnTo(login, main);
		return true;
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		// null when the field has no error set.
		return error == null ? null : error.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return text(activity, R.id.title);
	}

	/** Hands the finished activity's result back to the one that started it. */
	private static void returnTo(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// Robolectric does not deliver the result itself; the caller receives it as
		// onActivityResult would, matched to the request by the child's starting intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pause then resume runs onResume, so screens that refresh there do so as on a device.
		instrumentation.callActivityOnPause(to);
		instrumentation.callActivityOnResume(to);
		idleUntil(() -> true);
	}

	private static void clickText(Activity activity, int id, String text) {
		ViewGroup group = (ViewGroup) activity.findViewById(id);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Matches the exact text among direct children only.
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		// The failure lists what the group shows, via screen.
		throw new AssertionError(text + " not in " + screen(group));
	}

	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView renders each row as the adapter would, including rows not laid out on
			// screen.
			out.append(i > 0 ? " | " : "").append(screen(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}
}
