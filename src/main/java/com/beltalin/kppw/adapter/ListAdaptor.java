/*
 * Adapter over rows that are already built: add appends a finished view, and getView hands back
 * that same instance and ignores convertView. No row is recycled, and rows appear in the order
 * they were added.
 */
package com.beltalin.kppw.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 显示已经填好数据的行View
 */
public class ListAdaptor extends BaseAdapter {
	private ArrayList<View> views = new ArrayList<View>();

	public void add(View v) {
		views.add(v);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
}
