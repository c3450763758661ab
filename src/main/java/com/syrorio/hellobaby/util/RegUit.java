/*
 * Input regexes for the registration and profile forms; the helper methods return false for null.
 */
package com.syrorio.hellobaby.util;

/**
 * 注册、登录及资料修改用到的输入规则
 */
public class RegUit {
	/** 密码：6-16位字母或数字 */
	public static String pwd = "^[A-Za-z0-9]{6,16}$";
	public static String emailReg = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
	/** 昵称：中文、数字、字母，60位以内 */
	public static String nickReg = "^[\\u4e00-\\u9fa5A-Za-z0-9]{1,60}$";

	public static boolean matchesEmail(String s) {
		return s != null && s.matches(emailReg);
	}

	public static boolean matchesNick(String s) {
		return s != null && s.matches(nickReg);
	}
}
