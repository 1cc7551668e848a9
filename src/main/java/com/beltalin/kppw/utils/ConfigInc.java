/*
 * Reads the server base URL and the local database name from string resources; ChatService derives
 * the chat address from the same URL.
 */
package com.beltalin.kppw.utils;

import android.content.Context;

import com.beltalin.kppw.R;

import net.tsz.afinal.FinalDb;

public class ConfigInc {

	// 服务器接口地址，以 "/" 结尾
	public static String getServiceAdress(Context context) {
		return context.getString(R.string.service_url);
	}

	// 本地数据库（保存登录用户和聊天消息）
	public static FinalDb getCreateDB(Context context) {
		return FinalDb.create(context, context.getString(R.string.db_name));
	}
}
