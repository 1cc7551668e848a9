/*
 * Binds a list of item maps to the cells of the shop detail grid, one map per cell in list order.
 * getView inflates shop_detail_item only when no recycled view is passed in, then fills the name,
 * price with unit, sales count and cover image from the map at that position. The list is kept by
 * reference, so changes to it show once the owner notifies the adapter.
 */
package com.beltalin.kppw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 店铺详情的作品格子
 */
public class ShopWorkItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map must hold non-null "title" and "cover" values, because toString is called on them.
	 * "cash", "unit" and "sales_num" are joined into strings, so a missing one shows as the text
	 * "null".
	 */
	private ArrayList<HashMap<String, Object>> list;

	public ShopWorkItemAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_detail_item, parent, false);
		}
		HashMap<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_work_name)).setText(map.get("title").toString());
		((TextView) convertView.findViewById(R.id.tv_work_cash)).setText("￥" + map.get("cash") + "/" + map.get("unit"));
		((TextView) convertView.findViewById(R.id.tv_work_sales)).setText("销量:" + map.get("sales_num"));
		// The same drawable shows while loading and when the cover fails. Glide binds the request
		// to the ImageView, so a reused cell drops its earlier load.
		Glide.with(context).load(map.get("cover").toString()).placeholder(R.drawable.erha).error(R.drawable.erha)
				.into((ImageView) convertView.findViewById(R.id.img_work_pic));
		return convertView;
	}
}
