/*
 * Validates a resident ID number in steps: length 15 or 18, digits only in the body, a real birth
 * date from 1900 up to today, and for 18 digits the check character from the weighted sum. Returns
 * "YES" or the reason for the first failed step.
 */
package com.valvavan.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验（GB 11643）：18位带校验码，或旧的15位号码
 */
public class IDCard {

	// 前17位的加权因子
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,
			10, 5, 8, 4, 2 };
	// 加权和除以11的余数对应的校验码
	private static final char[] CHECK_CODE = { '1', '0', 'x', '9', '8', '7',
			'6', '5', '4', '3', '2' };

	/**
	 * 校验身份证号码
	 * 
	 * @param idCard
	 * @return 有效时返回"YES"，否则返回错误原因
	 */
	public static String IDCardValidate(String idCard) {
		// Null and every length other than 15 or 18 get the same length message.
		if (idCard == null
				|| (idCard.length() != 15 && idCard.length() != 18)) {
			return "身份证号码长度应为15位或18位";
		}
		String body;
		if (idCard.length() == 18) {
			body = idCard.substring(0, 17);
		} else {
			body = idCard;
		}
		// For 18 digits only the first 17 must be digits; the last character may be a letter.
		if (!body.matches("[0-9]+")) {
			return "身份证号码中含有非数字字符";
		}
		// 旧号码的出生年份只有两位，均为19xx年
		String birthday;
		if (idCard.length() == 18) {
			birthday = body.substring(6, 14);
		} else {
			// e.g. if characters 6-11 of a 15-digit number are "850312", the date checked is
			// "19850312".
			birthday = "19" + body.substring(6, 12);
		}
		if (!isValidDate(birthday)) {
			return "身份证号码中的出生日期无效";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHT[i];
			}
			// e.g. a sum leaving remainder 2 maps to 'x'; toLowerCase below lets 'X' match as
			// well.
			char code = CHECK_CODE[sum % 11];
			if (Character.toLowerCase(idCard.charAt(17)) != code) {
				return "身份证号码校验位错误";
			}
		}
		return "YES";
	}

	/**
	 * 日期必须真实存在，且在1900年之后、不晚于今天
	 */
	private static boolean isValidDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as month 02 day 30 instead of rolling them into
		// March.
		format.setLenient(false);
		try {
			Date birth = format.parse(date);
			if (Integer.parseInt(date.substring(0, 4)) < 1900
					|| birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		return true;
	}
}
