/*
 * Lists the manuscripts of a task. Each row shows the submitter's nickname, a round avatar and the
 * manuscript text, unless type hides it. It also shows a winning mark when status is "1". Rows are
 * recycled, so every bind sets both the text and the visibility of each part.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务详情里的稿件（投稿人）列表
 */
public class ManListItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private boolean type;	// 任务详情传入的type：为true时不显示稿件内容

	public ManListItemAdapter(Context context, ArrayList<HashMap<String, Object>> list, boolean type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.manuscript_list_item, parent, false);
		}
		HashMap<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_nickname)).setText(map.get("nickname").toString());
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		tvContent.setText(map.get("desc").toString());
		// Set both ways on every bind, because a recycled row keeps the visibility that its
		// previous item left.
		tvContent.setVisibility(type ? View.GONE : View.VISIBLE);
		// 稿件状态1为中标
		TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
		tvStatus.setText("中标");
		// The mark shows only when status equals the string "1"; every other status hides it.
		tvStatus.setVisibility(map.get("status").equals("1") ? View.VISIBLE : View.GONE);
		// CircleTransform crops the avatar to a circle before Glide puts it into the view.
		Glide.with(context).load(map.get("avatar").toString()).placeholder(R.drawable.erha).error(R.drawable.erha)
				.transform(new CircleTransform(context)).into((ImageView) convertView.findViewById(R.id.iv_avatar));
		return convertView;
	}
}
