/*
 * Order list adapter: each map fills the title, price, status, time, name and image of a row, plus
 * an employment-type icon. Rows are recycled, and every bind sets each field again, including the
 * icon's visibility.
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
 * 订单列表（我买的/我卖的）
 */
public class OrderBuyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public OrderBuyAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manege_item, parent, false);
		}
		// The price is concatenated after the yuan sign, not converted, so a cash value of 12.5
		// shows as "￥12.5".
		HashMap<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(map.get("title").toString());
		((TextView) convertView.findViewById(R.id.tv_cash)).setText("￥" + map.get("cash"));
		((TextView) convertView.findViewById(R.id.tv_status)).setText(map.get("status").toString());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(map.get("created_at").toString());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(map.get("name").toString());	// 我卖的才有买家名
		Glide.with(context).load(map.get("img").toString()).placeholder(R.drawable.erha).error(R.drawable.erha)
				.into((ImageView) convertView.findViewById(R.id.img));
		// 雇佣类型图标；商品订单没有雇佣类型
		String employType = map.get("employ_type").toString();
		ImageView imgType = (ImageView) convertView.findViewById(R.id.type);
		// An empty employ_type hides the icon. "1" picks employ_type_1, and any other non-empty
		// value picks employ_type_0. The image is set even when the icon is hidden.
		imgType.setVisibility(employType.length() == 0 ? View.GONE : View.VISIBLE);
		imgType.setImageResource(employType.equals("1") ? R.drawable.employ_type_1 : R.drawable.employ_type_0);
		return convertView;
	}
}
