/*
 * Grid adapter that loads each entry's file as an image from the server's uploads folder into a
 * recycled grid cell. getCount treats a null list as empty, so such a grid shows no cells.
 */
package com.beltalin.kppw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.utils.ConfigInc;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 稿件详情的图片格子，每项{file}是服务器uploads下的文件名
 */
public class MDGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public MDGridViewAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// 稿件没有图片时列表为null
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		// The URL is the configured server address plus "uploads/" plus the entry's file, so a
		// file "a.jpg" becomes address + "uploads/a.jpg". The image is reloaded on every bind
		// because cells are reused.
		Glide.with(context).load(ConfigInc.getServiceAdress(context) + "uploads/" + list.get(position).get("file"))
				.placeholder(R.drawable.erha).error(R.drawable.erha)
				.into((ImageView) convertView.findViewById(R.id.grid_icon));
		return convertView;
	}
}
