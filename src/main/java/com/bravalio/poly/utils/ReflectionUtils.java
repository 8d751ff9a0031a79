package com.bravalio.poly.utils;

/**
 * 输入校验
 */
public class ReflectionUtils {

	/**
	 * 密码: 6-16 位字母或数字
	 */
	public static boolean isPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 手机号: 1 开头的 11 位数字
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("1[0-9]{10}");
	}
}
