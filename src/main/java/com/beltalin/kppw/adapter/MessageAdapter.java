/*
 * Chat adapter over a message list it shares with the chat page; callers change that list and then
 * call refresh. A message whose sender uid equals the current user's uid uses the sent-row layout.
 * Any other message uses the received layout with the partner's avatar. Declaring two view types
 * keeps the ListView from handing a sent row to a received message, or the reverse.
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
import com.beltalin.kppw.bean.Msg;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.uploadimage.CircleTransform;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 聊天消息：自己发的在右边，对方发的在左边带对方头像
 */
public class MessageAdapter extends BaseAdapter {
	private static final int TYPE_SENT = 0, TYPE_RECEIVED = 1;
	private Context context;
	private UserBean me;
	private String toAvatar;
	private List<Msg> messages;	// 与聊天页面共用同一个列表

	public MessageAdapter(Context context, UserBean me, String toAvatar, List<Msg> messages) {
		this.context = context;
		this.me = me;
		this.toAvatar = toAvatar;
		this.messages = messages;
	}

	/**
	 * 列表内容有变化后刷新
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Msg getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Decides both the view type and, in getView, which layout is inflated, so a recycled
		// convertView always comes from the same kind of row.
		return messages.get(position).getFromUid().equals(me.getUid()) ? TYPE_SENT : TYPE_RECEIVED;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Msg msg = messages.get(position);
		boolean received = getItemViewType(position) == TYPE_RECEIVED;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					received ? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
		}
		((TextView) convertView.findViewById(R.id.timestamp)).setText(msg.getCreated_at());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(msg.getContent());
		// Only received rows load an avatar; sent rows get no image from this adapter.
		if (received) {
			Glide.with(context).load(toAvatar).placeholder(R.drawable.erha).error(R.drawable.erha)
					.transform(new CircleTransform(context)).into((ImageView) convertView.findViewById(R.id.iv_userhead));
		}
		return convertView;
	}
}
