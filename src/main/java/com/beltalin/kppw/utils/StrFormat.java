package com.beltalin.kppw.utils;

public class StrFormat {

	// 字符串有内容（不为 null、空串或 "null"）
	public static boolean formatStr(String str) {
		// The literal text "null" counts as having no content.
		return str != null && str.length() > 0 && !str.equals("null");
	}

	// 用 * 遮住第 start 个字符到倒数第 end 个字符之间的内容，如账号 getStarString(s, 4, 0) 只留前 4 位
	public static String getStarString(String content, int start, int end) {
		StringBuilder sb = new StringBuilder(content);
		// Masks indices from start up to length - end. For example, getStarString("13800000001",
		// 3, 4) gives "138****0001". If start is at or past length - end, nothing changes.
		for (int i = start; i < content.length() - end; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}
}
