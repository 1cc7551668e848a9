/*
 * Looks up regions in a fixed in-memory table by parent code, returning the provinces for "0" or
 * the cities under a province's code.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 省市数据（内置的省市表）
 */
public class CityDP {

	// 每行：地区编码 cid、上级编码 pid（省为 "0"）、名称
	static final String[][] CITYS = {
			{ "110000", "0", "北京" },
			{ "110100", "110000", "北京市" },
			{ "310000", "0", "上海" },
			{ "310100", "310000", "上海市" },
			{ "440000", "0", "广东" },
			{ "440100", "440000", "广州" },
			{ "440300", "440000", "深圳" },
			{ "440600", "440000", "佛山" },
			{ "420000", "0", "湖北" },
			{ "420100", "420000", "武汉" },
			{ "420500", "420000", "宜昌" },
			{ "330000", "0", "浙江" },
			{ "330100", "330000", "杭州" },
			{ "330200", "330000", "宁波" },
			{ "510000", "0", "四川" },
			{ "510100", "510000", "成都" },
			{ "510700", "510000", "绵阳" } };

	// 按上级编码取下级地区，pid 为 "0" 时取全部省份；每项有 "id"、"cid"、"name"
	public static ArrayList<HashMap<String, Object>> getCityByPid(String pid, Context context) {
		ArrayList<HashMap<String, Object>> cityList = new ArrayList<HashMap<String, Object>>();
		// Scans in table order, so pid "440000" yields 广州, 深圳 and 佛山 with ids "6", "7" and "8". An
		// unknown pid yields an empty list.
		for (int i = 0; i < CITYS.length; i++) {
			if (CITYS[i][1].equals(pid)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The id is the 1-based row index as a string, so rows inserted above shift it.
				map.put("id", String.valueOf(i + 1));
				map.put("cid", CITYS[i][0]);
				map.put("name", CITYS[i][2]);
				cityList.add(map);
			}
		}
		return cityList;
	}
}
