/*
 * Reads string settings from the app-private "SaveSet" preferences; a key that was never saved
 * gives "".
 */
package com.beltalin.kppw.utils;

import android.content.Context;

public class SaveSet {

	// 读取本地保存的设置（如 province、city、district）
	public static String get(Context context, String key) {
		return context.getSharedPreferences("SaveSet", Context.MODE_PRIVATE).getString(key, "");
	}
}
