/*
 * Conversation list adapter: each map gives a nickname, an avatar that Glide crops round, and an
 * unread count that is hidden when it is zero. Rows are recycled, so the visibility of the count
 * is reset on every bind.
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
import com.beltalin.kppw.uploadimage.CircleTransform;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 聊天对象列表：头像、昵称、未读消息数
 */
public class MsgListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public MsgListAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chater, parent, false);
		}
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_nickname)).setText(map.get("nickname").toString());
		// num开始是字符串，收到新消息后是Integer
		String num = map.get("num").toString();
		// Because of toString, the string "0" and the Integer 0 are handled alike: a count of 3
		// shows "3", and a count of 0 hides the badge.
		TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
		tvNumber.setText(num);
		tvNumber.setVisibility(num.equals("0") ? View.GONE : View.VISIBLE);
		Glide.with(context).load(map.get("avatar").toString()).placeholder(R.drawable.erha).error(R.drawable.erha)
				.transform(new CircleTransform(context)).into((ImageView) convertView.findViewById(R.id.iv_avatar));
		return convertView;
	}
}
