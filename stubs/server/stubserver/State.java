// 代替业务服务器的数据库：状态从 stubs/seed.json 载入内存，/wx/ 各接口、支付通知和学分查询的回答
// 都由这里按状态和请求算出，接口的改动也记在这里。
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class State {

	private static final String[] COURSE_TYPES = { "初级", "中级", "高级" };
	private static final String[] USER_FIELDS = { "user_name", "real_name", "identity_type", "identity_value", "phone",
			"county_id", "hsp_id", "hsp_name", "address", "department_id", "department_name", "email", "ic_card_id" };
	private static final String NOTIFY_URL = "https://weixin.medstudy.example/wx/zfb_notify.jsp";

	private final File mSeed;
	private final Random mRandom = new Random();
	private JsonObject mData;

	State(File seed) {
		mSeed = seed;
		load();
	}

	synchronized void load() {
		try {
			mData = JsonParser.parseString(new String(Files.readAllBytes(mSeed.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mData.add("verify_codes", new JsonObject());
		mData.add("feedbacks", new JsonArray());
	}

	synchronized JsonObject data() {
		return mData;
	}

	synchronized void setVersion(String versionNum) {
		mData.addProperty("versionNum", versionNum);
	}

	synchronized JsonObject call(String method, Map<String, String> p) {
		JsonObject user = find("users", "user_name", p.get("token"));
		switch (method) {
		case "getLatestVersion":
			return with(ok("成功"), "versionNum", mData.get("versionNum"));
		case "clientLogin":
			return login(p);
		case "getVerifyCode":
			return verifyCode(p.get("phone"));
		case "clientRegister":
			return register(p);
		case "retrivePassword":
			return retrieve(p);
		case "getHospital":
			JsonElement hospitals = mData.getAsJsonObject("hospitals").get(str(p, "county_id"));
			return with(ok("成功"), "hospital", hospitals == null ? new JsonArray() : hospitals);
		case "getIndexCmsInfo":
			return with(ok("成功"), "categories", mData.get("index_categories"));
		case "getBaseCategory":
			return with(ok("成功"), "categories", mData.get("categories"));
		case "getCourses":
			return courses(p, user);
		case "getCourseware":
			return courseware(p.get("course_id"), user);
		case "getTests":
			JsonElement tests = mData.getAsJsonObject("tests").get(str(p, "test_id"));
			return tests == null ? fail(1, "试题不存在") : with(ok("成功"), "tests", tests);
		case "getAllStudyCards":
			return with(ok("成功"), "studyCards", mData.get("study_cards"));
		case "postFeedback":
			return feedback(p, user);
		}
		if (user == null) {
			return fail(9, "请先登录");
		}
		switch (method) {
		case "resetPassword":
			if (!str(user, "password").equals(p.get("oldPassword"))) {
				return fail(1, "原密码错误");
			}
			if (str(p, "newPassword").isEmpty()) {
				return fail(2, "新密码不能为空");
			}
			user.addProperty("password", p.get("newPassword"));
			return ok("密码修改成功");
		case "getUserInfo":
			return with(ok("成功"), "user", userJson(user));
		case "updateUserInfo":
			return updateUser(p, user);
		case "prise":
			return prise(p.get("course_id"), user);
		case "store":
			return store(p, user);
		case "syncStudyedCourseToServer":
			return sync(p, user);
		case "getMyCourses":
			return myCourses(p, user);
		case "getMyFavouriteCouses":
			return favourites(user);
		case "applyStudyPoints":
			return applyPoints(p.get("course_id"), user);
		case "getMyExam":
			return myExam(user);
		case "submitOrder":
			return submitOrder(p, user);
		case "payOrder":
			return payOrder(p.get("order_num"), user);
		case "getBoughtCard":
			return boughtCards(p.get("order_num"), user);
		case "getMyHistoryOrders":
			return myCards(user, "owner");
		case "bindStudyCard":
			return bind(p, user);
		case "getMyStudyCards":
			return myCards(user, "boundTo");
		case "getMyMessages":
			return with(ok("成功"), "messages", user.get("messages"));
		}
		return fail(1, "未知的接口：" + method);
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject user = find("users", "user_name", p.get("user_name"));
		if (user == null || !str(user, "password").equals(p.get("password"))) {
			return fail(1, "用户名或密码错误");
		}
		JsonObject r = ok("登录成功");
		r.addProperty("token", str(user, "user_name"));
		r.addProperty("real_name", str(user, "real_name"));
		return r;
	}

	private JsonObject verifyCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail(1, "手机号码格式不正确");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		// 验证码只发到手机（这里记在状态里），不随回复返回，注册时由服务器核对
		mData.getAsJsonObject("verify_codes").addProperty(phone, code);
		return ok("验证码已发送");
	}

	private JsonObject register(Map<String, String> p) {
		String name = str(p, "user_name");
		if (name.isEmpty() || str(p, "password").isEmpty() || str(p, "real_name").isEmpty()
				|| str(p, "identity_value").isEmpty() || str(p, "county_id").isEmpty() || str(p, "phone").isEmpty()) {
			return fail(1, "注册信息不完整");
		}
		if (find("users", "user_name", name) != null) {
			return fail(2, "该用户名已被注册");
		}
		JsonObject codes = mData.getAsJsonObject("verify_codes");
		if (!codes.has(p.get("phone")) || !codes.get(p.get("phone")).getAsString().equals(p.get("verify_code"))) {
			return fail(3, "验证码错误");
		}
		codes.remove(p.get("phone"));
		JsonObject user = new JsonObject();
		for (String key : USER_FIELDS) {
			user.addProperty(key, str(p, key));
		}
		user.addProperty("password", p.get("password"));
		user.add("favourites", new JsonArray());
		user.add("prised", new JsonArray());
		user.add("courses", new JsonObject());
		user.add("wares", new JsonObject());
		user.add("messages", new JsonArray());
		mData.getAsJsonArray("users").add(user);
		JsonObject r = ok("注册成功");
		r.addProperty("token", name);
		return r;
	}

	private JsonObject retrieve(Map<String, String> p) {
		for (JsonElement e : mData.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			if (str(user, "real_name").equals(p.get("real_name"))
					&& str(user, "identity_type").equals(p.get("identity_type"))
					&& str(user, "identity_value").equalsIgnoreCase(str(p, "identity_value"))) {
				JsonObject r = ok("已找回密码");
				r.addProperty("user_name", str(user, "user_name"));
				r.addProperty("password", str(user, "password"));
				return r;
			}
		}
		return fail(1, "没有找到与该身份信息匹配的用户");
	}

	private JsonObject userJson(JsonObject user) {
		JsonObject u = new JsonObject();
		for (String key : USER_FIELDS) {
			u.addProperty(key, str(user, key));
		}
		boolean bound = false;
		for (JsonElement e : mData.getAsJsonArray("cards")) {
			bound |= str(e.getAsJsonObject(), "boundTo").equals(str(user, "user_name"));
		}
		u.addProperty("is_bind_card", bound);
		return u;
	}

	private JsonObject updateUser(Map<String, String> p, JsonObject user) {
		for (String key : new String[] { "address", "county_id", "department_id", "email", "ic_card_id", "phone",
				"identity_value", "real_name" }) {
			if (p.containsKey(key)) {
				user.addProperty(key, p.get(key));
			}
		}
		if (p.containsKey("dept_name")) {
			user.addProperty("department_name", p.get("dept_name"));
		}
		// 手填的医院没有编号，原来的编号随之清掉
		if (p.containsKey("hsp_name")) {
			user.addProperty("hsp_name", p.get("hsp_name"));
			user.addProperty("hsp_id", str(p, "hsp_id"));
		}
		return ok("资料修改成功");
	}

	private JsonObject courses(Map<String, String> p, JsonObject user) {
		String category = p.get("category_id");
		String keyword = p.get("keyword");
		JsonArray list = new JsonArray();
		boolean[] types = new boolean[COURSE_TYPES.length];
		for (JsonElement e : mData.getAsJsonArray("courses")) {
			JsonObject course = e.getAsJsonObject();
			if (category != null && !category.equals(str(course, "category_id"))) {
				continue;
			}
			if (keyword != null && !str(course, "name").contains(keyword) && !str(course, "lecturer").contains(keyword)) {
				continue;
			}
			int type = course.get("type").getAsInt();
			types[type] = true;
			if (String.valueOf(type).equals(p.getOrDefault("course_type", String.valueOf(type)))) {
				list.add(courseJson(course, user));
			}
		}
		JsonArray typeList = new JsonArray();
		for (int i = 0; i < types.length; i++) {
			if (types[i]) {
				JsonObject t = new JsonObject();
				t.addProperty("name", COURSE_TYPES[i]);
				t.addProperty("value", String.valueOf(i));
				typeList.add(t);
			}
		}
		return with(with(ok("成功"), "courses", list), "courses_type", typeList);
	}

	private JsonObject courseJson(JsonObject course, JsonObject user) {
		JsonObject c = course.deepCopy();
		c.addProperty("type", COURSE_TYPES[course.get("type").getAsInt()]);
		c.addProperty("study_status", courseStatus(course, user));
		c.addProperty("is_stored", user != null && user.getAsJsonArray("favourites").contains(course.get("id")));
		return c;
	}

	private int courseStatus(JsonObject course, JsonObject user) {
		JsonElement s = user == null ? null : user.getAsJsonObject("courses").get(str(course, "id"));
		return (s == null ? course.get("study_status") : s).getAsInt();
	}

	private int wareStatus(JsonObject ware, JsonObject user) {
		JsonElement s = user == null ? null : user.getAsJsonObject("wares").get(str(ware, "id"));
		return (s == null ? ware.get("study_status") : s).getAsInt();
	}

	private JsonObject courseware(String courseId, JsonObject user) {
		JsonArray list = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("wares")) {
			JsonObject ware = e.getAsJsonObject();
			if (str(ware, "course_id").equals(courseId)) {
				JsonObject w = ware.deepCopy();
				w.addProperty("study_status", wareStatus(ware, user));
				list.add(w);
			}
		}
		return with(find("courses", "id", courseId) == null ? fail(1, "课程不存在") : ok("成功"), "wares", list);
	}

	private JsonObject prise(String courseId, JsonObject user) {
		JsonObject course = find("courses", "id", courseId);
		if (course == null) {
			return fail(1, "课程不存在");
		}
		JsonArray prised = user.getAsJsonArray("prised");
		if (prised.contains(course.get("id"))) {
			return fail(2, "您已经赞过这门课程了");
		}
		prised.add(courseId);
		course.addProperty("prise", String.valueOf(course.get("prise").getAsInt() + 1));
		return with(ok("点赞成功"), "prise", course.get("prise"));
	}

	private JsonObject store(Map<String, String> p, JsonObject user) {
		JsonObject course = find("courses", "id", p.get("course_id"));
		if (course == null) {
			return fail(1, "课程不存在");
		}
		JsonArray favourites = user.getAsJsonArray("favourites");
		boolean on = p.containsKey("store") ? Boolean.parseBoolean(p.get("store")) : !favourites.contains(course.get("id"));
		favourites.remove(course.get("id"));
		if (on) {
			favourites.add(course.get("id"));
		}
		return ok(on ? "收藏成功" : "已取消收藏");
	}

	/** type 1：在学；type 2：已参加考试。全部课件考完后课程变为 2（可申请学分）。 */
	private JsonObject sync(Map<String, String> p, JsonObject user) {
		JsonObject ware = find("wares", "id", p.get("ware_id"));
		if (ware == null || !str(ware, "course_id").equals(p.get("course_id"))) {
			return fail(1, "课件不存在");
		}
		if (!"1".equals(p.get("type")) && !"2".equals(p.get("type"))) {
			return fail(2, "学习状态不正确");
		}
		if (wareStatus(ware, user) == -1) {
			return fail(3, "该课件暂不能学习");
		}
		int type = Integer.parseInt(p.get("type"));
		if (type > wareStatus(ware, user)) {
			user.getAsJsonObject("wares").addProperty(str(ware, "id"), type);
		}
		boolean allDone = true;
		for (JsonElement e : mData.getAsJsonArray("wares")) {
			if (str(e.getAsJsonObject(), "course_id").equals(str(ware, "course_id"))) {
				allDone &= wareStatus(e.getAsJsonObject(), user) == 2;
			}
		}
		JsonObject course = find("courses", "id", str(ware, "course_id"));
		if (courseStatus(course, user) <= 1) {
			user.getAsJsonObject("courses").addProperty(str(course, "id"), allDone ? 2 : 1);
		}
		return ok("学习记录已同步");
	}

	private JsonObject myCourses(Map<String, String> p, JsonObject user) {
		boolean recommand = "1".equals(p.get("category_type"));
		JsonArray list = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("courses")) {
			JsonObject course = e.getAsJsonObject();
			if (user.getAsJsonObject("courses").has(str(course, "id"))
					&& course.get("is_recommand").getAsBoolean() == recommand) {
				list.add(courseJson(course, user));
			}
		}
		return with(ok("成功"), "courses", list);
	}

	private JsonObject favourites(JsonObject user) {
		JsonArray list = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("courses")) {
			if (user.getAsJsonArray("favourites").contains(e.getAsJsonObject().get("id"))) {
				list.add(courseJson(e.getAsJsonObject(), user));
			}
		}
		return with(ok("成功"), "courses", list);
	}

	/** 学完（状态 2）的课程申请学分：从已绑定且余额够的学习卡扣除课程学分，课程变为 3。 */
	private JsonObject applyPoints(String courseId, JsonObject user) {
		JsonObject course = find("courses", "id", courseId);
		if (course == null) {
			return fail(1, "课程不存在");
		}
		if (courseStatus(course, user) != 2) {
			return fail(2, "该课程尚未完成学习，不能申请学分");
		}
		int credit = course.get("credit").getAsInt();
		for (JsonElement e : mData.getAsJsonArray("cards")) {
			JsonObject card = e.getAsJsonObject();
			if (str(card, "boundTo").equals(str(user, "user_name")) && card.get("remain").getAsInt() >= credit) {
				card.addProperty("consume", String.valueOf(card.get("consume").getAsInt() + credit));
				card.addProperty("remain", String.valueOf(card.get("remain").getAsInt() - credit));
				user.getAsJsonObject("courses").addProperty(courseId, 3);
				return ok("学分申请成功");
			}
		}
		return fail(3, "学习卡余额不足，请先绑定学习卡");
	}

	/** 按课程所属分类分组，每门在学课程的考试一项。 */
	private JsonObject myExam(JsonObject user) {
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : mData.getAsJsonArray("courses")) {
			JsonObject course = e.getAsJsonObject();
			int status = user.getAsJsonObject("courses").has(str(course, "id")) ? courseStatus(course, user) : -1;
			String exam = "";
			for (JsonElement w : mData.getAsJsonArray("wares")) {
				if (str(w.getAsJsonObject(), "course_id").equals(str(course, "id"))) {
					exam = str(w.getAsJsonObject(), "exam");
				}
			}
			if (status == -1 || exam.isEmpty()) {
				continue;
			}
			String categoryId = str(course, "category_id");
			if (!groups.containsKey(categoryId)) {
				JsonObject group = new JsonObject();
				group.addProperty("category_id", categoryId);
				group.addProperty("category_name", categoryName(categoryId));
				group.add("exams", new JsonArray());
				groups.put(categoryId, group);
			}
			JsonObject item = new JsonObject();
			item.addProperty("exam_id", exam);
			item.addProperty("exam_name", str(course, "name") + "结业考试");
			groups.get(categoryId).getAsJsonArray("exams").add(item);
		}
		JsonArray list = new JsonArray();
		for (JsonObject group : groups.values()) {
			list.add(group);
		}
		return with(ok("成功"), "categories", list);
	}

	private String categoryName(String id) {
		for (JsonElement e : mData.getAsJsonArray("categories")) {
			for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("sub_category")) {
				if (str(sub.getAsJsonObject(), "category_id").equals(id)) {
					return str(sub.getAsJsonObject(), "category_name");
				}
			}
		}
		return "";
	}

	private JsonObject submitOrder(Map<String, String> p, JsonObject user) {
		JsonArray cards;
		try {
			cards = JsonParser.parseString(str(p, "cards")).getAsJsonArray();
		} catch (RuntimeException e) {
			return fail(1, "订单中没有学习卡");
		}
		if (cards.size() == 0 || str(p, "total_price").isEmpty()) {
			return fail(1, "订单中没有学习卡");
		}
		JsonArray items = new JsonArray();
		for (JsonElement e : cards) {
			JsonObject card = e.getAsJsonObject();
			JsonObject product = find("study_cards", "cardID", str(card, "cardID"));
			if (product == null || !str(card, "cardCount").matches("[1-9]\\d*")) {
				return fail(2, "学习卡不存在或数量有误");
			}
			JsonObject item = card.deepCopy();
			item.addProperty("cardName", str(product, "cardName"));
			items.add(item);
		}
		JsonArray orders = mData.getAsJsonArray("orders");
		String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%03d", orders.size() + 1);
		JsonObject order = new JsonObject();
		order.addProperty("order_num", orderNum);
		order.addProperty("user", str(user, "user_name"));
		order.add("cards", items);
		order.addProperty("total_price", p.get("total_price"));
		order.addProperty("paid", false);
		orders.add(order);
		JsonObject r = ok("下单成功");
		r.addProperty("orderNum", orderNum);
		return r;
	}

	private JsonObject payOrder(String orderNum, JsonObject user) {
		JsonObject order = find("orders", "order_num", orderNum);
		if (order == null || !str(order, "user").equals(str(user, "user_name"))) {
			return fail(1, "订单不存在");
		}
		if (order.get("paid").getAsBoolean()) {
			return fail(2, "该订单已支付");
		}
		JsonObject r = ok("成功");
		r.addProperty("order_num", orderNum);
		r.addProperty("price", str(order, "total_price"));
		r.addProperty("notify_url", NOTIFY_URL);
		return r;
	}

	/** 支付通知：金额相符的未付订单记为已付，并为买下的每一张卡生成新卡号和密码。 */
	synchronized boolean notifyPaid(Map<String, String> p) {
		JsonObject order = find("orders", "order_num", p.get("out_trade_no"));
		if (order == null || !"TRADE_SUCCESS".equals(p.get("trade_status"))) {
			return false;
		}
		try {
			if (new BigDecimal(str(order, "total_price")).compareTo(new BigDecimal(str(p, "total_fee"))) != 0) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		if (order.get("paid").getAsBoolean()) {
			return true;
		}
		order.addProperty("paid", true);
		JsonArray cards = mData.getAsJsonArray("cards");
		for (JsonElement e : order.getAsJsonArray("cards")) {
			JsonObject product = find("study_cards", "cardID", str(e.getAsJsonObject(), "cardID"));
			for (int i = Integer.parseInt(str(e.getAsJsonObject(), "cardCount")); i > 0; i--) {
				String number;
				int n = cards.size() + 1;
				do {
					number = String.format("8801%08d", n++);
				} while (find("cards", "cardID", number) != null);
				JsonObject card = new JsonObject();
				card.addProperty("cardID", number);
				card.addProperty("password", String.format("%06d", mRandom.nextInt(1000000)));
				card.addProperty("type", str(product, "cardID"));
				card.addProperty("consume", "0");
				card.addProperty("remain", str(product, "totalPoints"));
				card.addProperty("owner", str(order, "user"));
				card.addProperty("boundTo", "");
				card.addProperty("order_num", str(order, "order_num"));
				cards.add(card);
			}
		}
		return true;
	}

	private JsonObject boughtCards(String orderNum, JsonObject user) {
		JsonObject order = find("orders", "order_num", orderNum);
		if (order == null || !str(order, "user").equals(str(user, "user_name"))) {
			return fail(1, "订单不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("cards")) {
			if (str(e.getAsJsonObject(), "order_num").equals(orderNum)) {
				list.add(cardJson(e.getAsJsonObject()));
			}
		}
		return with(ok("成功"), "studyCards", list);
	}

	/** owner：买下的卡（历史订单）；boundTo：绑定到自己的卡。 */
	private JsonObject myCards(JsonObject user, String field) {
		JsonArray list = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("cards")) {
			if (str(e.getAsJsonObject(), field).equals(str(user, "user_name"))) {
				list.add(cardJson(e.getAsJsonObject()));
			}
		}
		return with(ok("成功"), "studyCards", list);
	}

	private JsonObject cardJson(JsonObject card) {
		JsonObject c = find("study_cards", "cardID", str(card, "type")).deepCopy();
		c.addProperty("cardID", str(card, "cardID"));
		c.addProperty("password", str(card, "password"));
		c.addProperty("cardCount", "1");
		c.addProperty("consume", str(card, "consume"));
		c.addProperty("remain", str(card, "remain"));
		c.addProperty("isbind", !str(card, "boundTo").isEmpty());
		return c;
	}

	private JsonObject bind(Map<String, String> p, JsonObject user) {
		JsonObject card = find("cards", "cardID", p.get("card_number"));
		if (card == null || !str(card, "password").equals(p.get("card_password"))) {
			return fail(1, "学习卡卡号或密码错误");
		}
		if (!str(card, "boundTo").isEmpty()) {
			return fail(2, "该学习卡已被绑定");
		}
		card.addProperty("boundTo", str(user, "user_name"));
		return ok("绑定成功");
	}

	private JsonObject feedback(Map<String, String> p, JsonObject user) {
		if (str(p, "content").isEmpty()) {
			return fail(1, "反馈内容不能为空");
		}
		JsonObject item = new JsonObject();
		item.addProperty("user", user == null ? "" : str(user, "user_name"));
		item.addProperty("content", p.get("content"));
		item.addProperty("contact", str(p, "contact"));
		item.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		mData.getAsJsonArray("feedbacks").add(item);
		return ok("感谢您的反馈，我们会尽快处理！");
	}

	/**
	 * 学分查询 SOAP 方法的 out 文本。getScoreRecordByYearNew：最近一个年度的汇总（<return>）；
	 * getScoreListByIcCodeAndYearNameNew：in1 年度的明细（<returns><return>…）。查无此卡时没有 <return>。
	 * 未知方法为 null。
	 */
	synchronized String scoreXml(String method, String icCode, String year) {
		JsonElement card = icCode == null ? null : mData.getAsJsonObject("scores").get(icCode);
		if (method.equals("getScoreRecordByYearNew")) {
			if (card == null) {
				return "<returns></returns>";
			}
			String last = "";
			for (JsonElement e : card.getAsJsonObject().getAsJsonArray("records")) {
				last = str(e.getAsJsonObject(), "year").compareTo(last) > 0 ? str(e.getAsJsonObject(), "year") : last;
			}
			BigDecimal hours = BigDecimal.ZERO, total = BigDecimal.ZERO, one = BigDecimal.ZERO, two = BigDecimal.ZERO,
					three = BigDecimal.ZERO, other = BigDecimal.ZERO;
			for (JsonElement e : card.getAsJsonObject().getAsJsonArray("records")) {
				JsonObject r = e.getAsJsonObject();
				if (!str(r, "year").equals(last)) {
					continue;
				}
				BigDecimal score = new BigDecimal(str(r, "score"));
				hours = hours.add(new BigDecimal(str(r, "hour")));
				total = total.add(score);
				String type = str(r, "type");
				if (type.equals("I类学分")) {
					one = one.add(score);
				} else if (type.equals("II类学分")) {
					two = two.add(score);
				} else if (type.equals("III类学分")) {
					three = three.add(score);
				} else {
					other = other.add(score);
				}
			}
			return "<return>" + tag("IC_CODE", icCode) + tag("STU_NAME", str(card.getAsJsonObject(), "name"))
					+ tag("YEAR_NAME", last) + tag("TOTAL_HOURE", num(hours)) + tag("TOTAL_SCORE", num(total))
					+ tag("I_TYPE_TOTAL_SCORE", num(one)) + tag("II_TYPE_TOTAL_SCORE", num(two))
					+ tag("III_TYPE_TOTAL_SCORE", num(three)) + tag("OTHER_TYPE_TOTAL_SCORE", num(other)) + "</return>";
		}
		if (method.equals("getScoreListByIcCodeAndYearNameNew")) {
			StringBuilder b = new StringBuilder("<returns>");
			for (JsonElement e : card == null ? new JsonArray() : card.getAsJsonObject().getAsJsonArray("records")) {
				JsonObject r = e.getAsJsonObject();
				if (year == null || year.equals(str(r, "year"))) {
					b.append("<return>").append(tag("IC_CODE", icCode)).append(tag("SCORE_ACTIVITY_DATE", str(r, "date")))
							.append(tag("PROJECT_NAME", str(r, "project"))).append(tag("SUBJECT_NAME", str(r, "subject")))
							.append(tag("SUBJECT_CLASS_SCORE", str(r, "score"))).append(tag("SUBJECT_CLASS_HOUR", str(r, "hour")))
							.append(tag("SCORE_TYPE_NAME", str(r, "type")))
							.append(tag("PROJECTSUBJECTNAME", str(r, "project_subject")))
							.append(tag("ACTIVITY_NAME", str(r, "activity"))).append("</return>");
				}
			}
			return b.append("</returns>").toString();
		}
		return null;
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + StubServer.esc(value) + "</" + name + ">";
	}

	private static String num(BigDecimal value) {
		return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : mData.getAsJsonArray(list)) {
			if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String str(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static JsonObject ok(String msg) {
		return fail(0, msg);
	}

	private static JsonObject fail(int status, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject with(JsonObject r, String key, JsonElement value) {
		r.add(key, value);
		return r;
	}
}
