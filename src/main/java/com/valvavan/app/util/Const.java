/*
 * Collects the app's shared constants (server method names, preference and intent keys, file
 * locations, type and state codes) together with static helpers that use them. The helpers XOR the
 * head of a downloaded courseware file, parse a courseware XML stream into a Slide tree, read the
 * app's version name, show a long toast, and route to LoginActivity for the login action.
 * encrypt(Ware) builds a file path from the ware's download URL and SUFFIX, then delegates to
 * encrypt(String). transfer and transferForResult read LOGIN_ACTION, TRANSFER_INTENT and
 * REQUEST_LOGIN_CODE from this same class.
 */
package com.valvavan.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.valvavan.app.DoctorApplication;
import com.valvavan.app.LoginActivity;
import com.valvavan.app.beans.Slide;
import com.valvavan.app.beans.Ware;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Const {

	public static final String VERS = "version";
	public static final String SYSTEM = "system";
	// 学分应用
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final boolean IS_DEBUG_PAY = false;
	// 新闻访问路径
	public static final String NEWS_URL = "http://app.medstudy.example";
	// 帮助页地址
	public static final String HELP_URL = "http://app.medstudy.example/help/";
	// 生产环境
	public static final String BASE_URL = "https://weixin.medstudy.example/wx/";
	public static final String VERSION = "1.0";
	public static final String PRE_NAME = "medstudy";
	public static final String PIC_DIR = "medstudy";
	public static final String TAG = "medstudy";
	public static final boolean IS_DEBGU = false;
	public static final float DIALOG_WIDTH_FACTOR = 0.75f;
	public static final float DIALOG_HEIGHT_FACTOR = 0.4f;
	// 课件存放路径
	public static final String DOWNLOAD_FOLDER = "/sdcard/medstudy/";
	public static final String DOWNLOAD_XML = "/sdcard/medstudy/courseware.xml";

	public static final String DEFAULT_APK = "Medstudy.apk";

	// 存放最后更新的APK
	public static final String DEFAULT_DOWNLOAD_URL = "http://app.medstudy.example/dowload";

	/**
	 * Indexed by a ware's type code: TYPE_SLIDE 0 gives ".zip", TYPE_MP4 1 gives ".mp4" and
	 * TYPE_HTML 2 gives ".html". There is no entry at index 3 for TYPE_EXAM.
	 */
	public static final String[] SUFFIX = { ".zip", ".mp4", ".html" };

	public static final int TYPE_SLIDE = 0;
	public static final int TYPE_MP4 = 1;
	public static final int TYPE_HTML = 2;
	public static final int TYPE_EXAM = 3;
	/**
	 * The test-stage codes are a separate set that reuses the values 0 to 2, so they must not be
	 * compared with the ware type codes above.
	 */
	public static final int TYPE_TEST_PRE = 0;
	public static final int TYPE_TEST_MIDDLE = 1;
	public static final int TYPE_TEST_AFTER = 2;

	/**
	 * The file name is the value Md5FileNameGenerator.generate returns for the download URL,
	 * followed by the suffix for the ware's type; a type 1 ware ends in ".mp4". ware.type must be
	 * 0 to 2 to index SUFFIX.
	 */
	public static void encrypt(Ware ware) {
		String path = "/sdcard/valvavan/" + Md5FileNameGenerator.generate(ware.download_url) + SUFFIX[ware.type];
		encrypt(path);
	}

	// 判断字符串是否包含特殊字符
	public static boolean isIncludeSpecialChar(String str) {
		// ～！@#￥%……&*（）——+|{}【】‘；：”“’。，、？
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		// find() succeeds if any single character of the string is in the bracketed class. So
		// "abc#" returns true, while "abc" and an empty string return false.
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).find();
	}

	/**
	 * Key for encrypt(String). Because XOR with the same byte undoes itself, running encrypt twice
	 * on one file restores its bytes: 0x41 becomes 0x53 and then 0x41 again.
	 */
	public static final byte XOR = 0x12;
	public static final String IC_CARD_PASS = "YOUR_IC_CARD_PASS";

	// 加密方式：异或
	public static void encrypt(String path) {
		try {
			File file = new File(path);
			// A missing path or a directory is skipped silently; IO errors below are only printed.
			if (!file.exists() || !file.isFile()) {
				return;
			}
			RandomAccessFile random = new RandomAccessFile(path, "rw");
			FileChannel channel = random.getChannel();
			// Only the first 10 bytes are mapped and changed in place; the rest of the file stays
			// unchanged.
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
			    10);
			for (int i = 0; i < 10; i++) {
				byte src = buffer.get(i);
				src ^= XOR;
				buffer.put(i, src);
			}
			// force() writes the changed bytes back to the file before the channel and the file
			// are closed.
			buffer.force();
			((Buffer) buffer).clear();
			channel.close();
			random.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the pull parser's events once and builds a Slide from the elements it meets.
	 * getAttributeValue returns null for an absent attribute, so missing attributes leave null
	 * fields. Each slide, subject and item is attached to the most recently created flv, slide or
	 * subject, so each must come after its parent element. Parser exceptions propagate to the
	 * caller.
	 */
	public static Slide parseXML(InputStream inputStream, String encode)
	    throws Exception {
		Slide slide = null;
		Slide.Flv flv = null;
		Slide.FlvSlide flvSlide = null;
		Slide.KaoTiSubject subject = null;
		// 1实例化一个XmlPullParserFactory工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 通过factory这个工厂获得XmlPullParser对象
		XmlPullParser parser = factory.newPullParser();
		// 设置解析的xml数据
		parser.setInput(inputStream, encode);
		// 取得事件类型
		int type = parser.getEventType();
		// 当没有碰上此文档结束事件说明没有完的时候执行循环
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				slide = new Slide();
				break;
			case XmlPullParser.START_TAG:
				if ("info".equals(parser.getName())) {
					Slide.BaseInfo info = new Slide.BaseInfo();
					info.title = parser.getAttributeValue("", "title");
					info.examUrl = parser.getAttributeValue("", "examUrl");
					info.noteBookurl = parser.getAttributeValue("", "noteBookurl");
					info.teacherPhotoUrl = parser.getAttributeValue("", "teacherPhotoUrl");
					info.techername = parser.getAttributeValue("", "techername");
					info.courseType = parser.getAttributeValue("", "courseType");
					info.structpic = parser.getAttributeValue("", "structpic");
					info.flag = parser.getAttributeValue("", "flag");
					slide.info = info;
				} else if ("flv".equals(parser.getName())) {
					flv = new Slide.Flv();
					flv.id = parser.getAttributeValue("", "id");
					flv.url = parser.getAttributeValue("", "url");
				} else if ("slide".equals(parser.getName())) {
					flvSlide = new Slide.FlvSlide();
					flvSlide.data = parser.getAttributeValue("", "data");
					flvSlide.label = parser.getAttributeValue("", "label");
					flvSlide.imageUrl = parser.getAttributeValue("", "imageUrl");
					// A slide joins its flv at once, so it is already in the flv's list when the
					// flv itself is added on its end tag.
					flv.flvSlides.add(flvSlide);
				} else if ("subject".equals(parser.getName())) {
					subject = new Slide.KaoTiSubject();
					subject.id = parser.getAttributeValue("", "id");
					subject.name = parser.getAttributeValue("", "name");
					subject.type = parser.getAttributeValue("", "type");
					subject.title = parser.getAttributeValue("", "title");
				} else if ("item".equals(parser.getName())) {
					Slide.KaoTiItem item = new Slide.KaoTiItem();
					item.label = parser.getAttributeValue("", "label");
					item.data = parser.getAttributeValue("", "data");
					item.info = parser.getAttributeValue("", "info");
					item.toSlide = parser.getAttributeValue("", "toSlide");
					subject.items.add(item);
				}
				break;
			// flv and subject objects are attached only when their end tag is read. A subject goes
			// to the last slide opened, not to the flv.
			case XmlPullParser.END_TAG:
				if ("flv".equals(parser.getName())) {
					slide.flvs.add(flv);
				} else if ("subject".equals(parser.getName())) {
					flvSlide.kaoTiSubjects.add(subject);
				}
				break;
			}
			// next() moves to the following event, and the loop ends at END_DOCUMENT.
			type = parser.next();// 让解析器指向下一个元素
		}
		return slide;
	}

	// 应用自身的版本号（清单中的 versionName）
	public static String getVersionName(Context context) {
		// Reads versionName of the app's own package. If the package manager cannot find it,
		// VERSION ("1.0") is returned.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return VERSION;
		}
	}

	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	public static final String GOLBAL_URL = "golbal_url";
	public static final String KEY_VERSION = "key_version";
	public static final String KEY_DOWNLOAD = "key_download";

	public static final String IS_MESSAGE = "is_message";
	public static final String KEY_FLASH = "key_flash";

	public static final String KEY_BUYING_CARD_ID = "key_buying_card_id";

	/** token */
	public static final String TOKEN = "token";
	/** 登录动作 */
	public static final String LOGIN_ACTION = "login";
	/** 请求码 */
	public static final int REQUEST_LOGIN_CODE = 100;
	/** Intent 转递 */
	public static final String TRANSFER_INTENT = "transferIntent";
	/** Intent 转递（需要回调） */
	public static final String TRANSFER_INTENT_FOR_RESULT = "transfer_intent_for_result";

	public static final String KEY_REAL_NAME = "key_real_name";

	public static final int RQF_PAY = 1;
	public static final int RQF_LOGIN = 2;
	public static final String STUDENT_ID = "student_id";

	/**
	 * Acts only for LOGIN_ACTION; any other action leaves the intent unused. The context must be
	 * an Activity, and the result comes back to its onActivityResult with REQUEST_LOGIN_CODE
	 * (100). The intent carries true under TRANSFER_INTENT_FOR_RESULT.
	 */
	public static void transferForResult(Context context, Intent intent,
	    String action) {
		if (Const.LOGIN_ACTION.equals(action)) {
			intent.setClass(context, LoginActivity.class);
			intent.putExtra(Const.TRANSFER_INTENT_FOR_RESULT, true);
			((Activity) context).startActivityForResult(intent,
			    Const.REQUEST_LOGIN_CODE);
		}
	}

	/**
	 * For LOGIN_ACTION, starts the given intent directly when DoctorApplication.isLogin is set,
	 * and otherwise starts LoginActivity carrying that intent. Other actions do nothing. The
	 * context must be an Activity whose application is a DoctorApplication.
	 */
	public static void transfer(Context context, Intent intent, String action) {
		if (Const.LOGIN_ACTION.equals(action)) {
			// 判断用户是否已经登录
			if (!((DoctorApplication) context.getApplicationContext()).isLogin) {
				Bundle bundle = new Bundle();
				// The original intent travels as a Parcelable under TRANSFER_INTENT.
				// TRANSFER_INTENT_FOR_RESULT is false here, while transferForResult passes true.
				bundle.putParcelable(Const.TRANSFER_INTENT, intent);
				Intent loginIntent = new Intent();
				loginIntent.putExtras(bundle);
				loginIntent.putExtra(Const.TRANSFER_INTENT_FOR_RESULT, false);
				loginIntent.setClass(context, LoginActivity.class);
				((Activity) context).startActivity(loginIntent);
			} else {
				((Activity) context).startActivity(intent);
			}
		}
	}

	public static final String ACTION_DOWLOAD_STATUS = "dowload_status";
	/**
	 * Built by appending the notify page name to BASE_URL, so it follows any change to BASE_URL.
	 * TEST_NOTIFY_URL is derived the same way from TEST_BASE_URL.
	 */
	public static final String NOTIFY_URL = BASE_URL + "zfb_notify.jsp";


	/*==基础信息==*/
    /*基础类别*/
	public static final String METHOD_GETBASECATEGORY = "getBaseCategory";
	/*获取用户课程*/
	public static final String METHOD_GETCOURSES = "getCourses";
	/*获取用户单挑课件信息*/
	public static final String METHOD_GETCOURSEWARE = "getCourseware";

	/*==登陆==*/
	/*用户登录*/
	public static final String METHOD_LOGIN = "clientLogin";
	/*注册*/
	public static final String METHOD_REGISTER = "clientRegister";
	/*获取验证码*/
	public static final String METHOD_GETVERIFYCODE = "getVerifyCode";
	/* 修改密码 */
	public static final String METHOD_RESETPASSWORD = "resetPassword";

	/* 忘记密码 */
	public static final String METHOD_RETRIVEPASSWORD = "retrivePassword";

	/*===学习记录===*/
	/*提交学习记录，参加考试 type 1：在学习 2：已参加考试*/
	public static final String METHOD_SYNCSTUDYEDCOURSETOSERVER = "syncStudyedCourseToServer";
	/*点赞*/
	public static final String METHOD_PRISE = "prise";
	/*添加商品到列表中*/
	public static final String METHOD_STORE = "store";

	/*正在学习课程*/
	public static final String METHOD_GETMYCOURSES = "getMyCourses";
	/*收藏课程*/
	public static final String METHOD_GETMYFAVOURITECOUSES = "getMyFavouriteCouses";

	/*获取更新*/
	public static final String METHOD_GETLATESTVERSION = "getLatestVersion";
	/*获取首页相关信息*/
	public static final String METHOD_GETINDEXCMSINFO = "getIndexCmsInfo";
	/*修改用户资料*/
	public static final String METHOD_UPDATEUSERINFO = "updateUserInfo";
	/*获取用户信息*/
	public static final String METHOD_GETUSERINFO = "getUserInfo";

	public static final String METHOD_GETTESTS = "getTests";
	public static final String METHOD_GETMYEXAM = "getMyExam";

	/*获取可用的学分卡*/
	public static final String METHOD_GETALLSTUDYCARDS = "getAllStudyCards";
	/*获取我拥有的学分卡*/
	public static final String METHOD_GETMYSTUDYCARDS = "getMyStudyCards";
	/*绑定学分卡*/
	public static final String METHOD_BINDSTUDYCARD = "bindStudyCard";
	/*学分申请*/
	public static final String METHOD_APPLYSTUDYPOINTS = "applyStudyPoints";
	/*获取用户的学分申请记录*/
	public static final String METHOD_GETALLAPPLYCARDS = "getAllApplyCards";
	/*获取用户的消息*/
	public static final String METHOD_GETMYMESSAGES = "getMyMessages";
	/*反馈建议*/
	public static final String METHOD_POSTFEEDBACK = "postFeedback";

	/*支付相关*/
	/*购买时获取可购买的流程*/
	public static final String METHOD_GETBOUGHTCARD = "getBoughtCard";
	/*提交购买意向*/
	public static final String METHOD_SUBMITORDER = "submitOrder";
	/*获取支付信息*/
	public static final String METHOD_PAYORDER = "payOrder";

	/*获取历史订单*/
	public static final String METHOD_GETMYHISTORYORDERS = "getMyHistoryOrders";

	/*============医院==============*/
	/*获取所在城市、省份都当前的城市、省份*/
	public static final String METHOD_GETHOSPITAL = "getHospital";

	//测试环境
	public final static String TEST_BASE_URL = "http://203.0.113.10/wx/";
	//测试环境
	public final static String TEST_NOTIFY_URL = TEST_BASE_URL + "applyNotify";

	public final static String TOPICS = "hys";
	public final static String TIMESTAMP = "timestamp";

	/**
	 * String forms of the type argument of CommonMethodHelper.syncStudyedCourseToServer, which
	 * parses them with Integer.parseInt before updating the local record.
	 */
	public static final String SYNC_TYPE_STUDYING = "1";
	public static final String SYNC_TYPE_EXAM = "2";


	// 学习状态 0未学，1在学，2已考未过，3通过，4已评分,5过期
	public static final int COURSE_STUDY_STATE_0 = 0;
	/**
	 * The constants 0 to 5 follow the order of the state list above; COURSE_STUDY_STATE_n1 lies
	 * outside that list.
	 */
	public static final int COURSE_STUDY_STATE_1 = 1;
	public static final int COURSE_STUDY_STATE_2 = 2;
	public static final int COURSE_STUDY_STATE_3 = 3;
	public static final int COURSE_STUDY_STATE_4 = 4;
	public static final int COURSE_STUDY_STATE_5 = 5;
	public static final int COURSE_STUDY_STATE_n1 = -1;

	public static final int STATUS_TIME_OUT = 1000;
	public static final int STATUS_REFUSED = 1001;

	//学习时间段
	public static final int STAR_HOUR = 10;
	/**
	 * Together these give a window from 10:00 to 22:00, with hour and minute kept as separate
	 * fields.
	 */
	public static final int END_HOUR = 22;
	public static final int START_MINUTE = 0;
	public static final int END_MINUTE = 0;
}
