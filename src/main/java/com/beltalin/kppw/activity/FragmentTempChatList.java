/*
 * Shows the user's chat partners and opens a chat with one when its row is tapped. The partner
 * list is fetched from the server's user/myTalk endpoint with the stored token on a worker thread,
 * and the parsed rows are handed back to the UI thread. The list object is shared by the adapter,
 * the click handler and the ChatEvent subscriber, which raises a partner's unread count when a
 * message from them arrives. EventBus registration is tied to the view's lifetime, and page start
 * and end are reported to analytics on resume and pause.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.MsgListAdapter;
import com.beltalin.kppw.bean.Msg;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.eventbean.ChatEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTempChatList extends Fragment{

	private ListView chatList;
	/**
	 * One map per chat partner with the keys friend_uid, avatar, nickname and num; the adapter is
	 * given this same list, so rows are added to it in place rather than replacing it.
	 */
	private List<Map<String, Object>> chaterList;
	private MsgListAdapter msgListAdapter;
	private JSONArray chatJSONArray;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_chat_list, container,false);
		chatList = (ListView) view.findViewById(R.id.lv_chatlist);
		chaterList = new ArrayList<Map<String,Object>>();
		// Undone in onDestroyView, so ChatEvents are delivered only while this view exists.
		EventBus.getDefault().register(this);
		initList();
		return view;
	}
	
	private void initList(){
		final Activity activity = getActivity();
		// The request runs on its own thread; the rows it read are added to the shown list on the
		// UI thread, or a failure is told there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				// Stays false on any exception, such as a missing user, a bad reply or a missing
				// key, and when the code is not 1000; the UI thread then shows a toast instead of
				// rows.
				boolean read = false;
				try {
					String urlString = ConfigInc.getServiceAdress(activity)+ "user/myTalk?";
					HttpUtils httpUtils = HttpUtils.getInstance();
					UserBean userBean = UserDP.getUserInfo(activity);
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", userBean.getToken());

					String strJson = httpUtils.httpGet(urlString, params);
					
					JSONObject jsonObject = new JSONObject(strJson);
					String resCode = jsonObject.getString("code");
					String resData = jsonObject.getString("data");

					if (resCode.equals("1000")) {
						chatJSONArray = new JSONArray(resData);
						if (chatJSONArray.length() > 0) {
							for (int i = 0; i < chatJSONArray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject itemJsonObject = chatJSONArray.optJSONObject(i);
								map.put("friend_uid", itemJsonObject.getString("friend_uid"));
								map.put("avatar", itemJsonObject.getString("avatar"));
								map.put("nickname", itemJsonObject.getString("nickname"));
								map.put("num", itemJsonObject.getString("num"));
								rows.add(map);
							}
						}
						// An empty data array still counts as success and just adds no rows.
						read = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean shown = read;
				// initList runs on the UI thread, so this posted runnable cannot run until
				// initList has returned, and by then msgListAdapter below has been assigned.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (shown) {
							chaterList.addAll(rows);
							msgListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(activity, "请求异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
		
		msgListAdapter = new MsgListAdapter(getActivity(), chaterList);
		chatList.setAdapter(msgListAdapter);
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position indexes chaterList directly because the adapter was built on
					// the same list.
					String toUid = (String) chaterList.get(position).get("friend_uid");
					String toAvatar = (String) chaterList.get(position).get("avatar");
					String nickname = (String) chaterList.get(position).get("nickname");
					UserBean userInfo = UserDP.getUserInfo(getActivity());
					if (userInfo != null) {
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						intent.putExtra("toUid", toUid);
						intent.putExtra("toAvatar", toAvatar);
                        intent.putExtra("nickname", nickname);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "请登录之后再操作",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Subscribe
    public void onEvent(ChatEvent event) {
		Msg msg = event.getMsg();
		if (msg != null && chaterList != null) {
			Iterator<Map<String, Object>> iterator = chaterList.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> map = iterator.next();
				// num arrives from the JSON as a string and is stored back as an Integer, so
				// reading it through toString and parseInt handles both: "3" becomes 4, and the
				// next message from that friend makes it 5.
				String fromUid = map.get("friend_uid").toString();
				if (msg.getFromUid().equals(fromUid)) {
					int num = Integer.parseInt(map.get("num").toString());
					num++;
					map.put("num", num);
					msgListAdapter.notifyDataSetChanged();
					// Only the first row whose friend_uid matches the sender is counted.
					break;
				}
			}
		}
    }
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("零时消息"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("零时消息");
	}
}
