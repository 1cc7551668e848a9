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

public class FragmentChatList extends Fragment {
	private ListView chatList;
	private List<Map<String, Object>> chaterList;
	private JSONArray chatJSONArray;
	private MsgListAdapter msgListAdapter;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_chat_list, container, false);
		
		chatList = (ListView) view.findViewById(R.id.lv_chatlist);
		chaterList = new ArrayList<Map<String, Object>>();
		EventBus.getDefault().register(this);
		initList();
		
		return view;
	}
	
	private void initList() {
		final Activity activity = getActivity();
		// The request runs on its own thread; the rows it read are added to the shown list on the
		// UI thread, or a failure is told there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				boolean read = false;
				try {
					String url = ConfigInc.getServiceAdress(activity)+ "user/myAttention?";
					HttpUtils httpUtils = HttpUtils.getInstance();
					UserBean user = UserDP.getUserInfo(activity);
					Map<String,String> params = new HashMap<String, String>();
					params.put("token",user.getToken());
					String res = httpUtils.httpGet(url, params);
					JSONObject json = new JSONObject(res);
					String code = json.getString("code");
					String data = json.getString("data");
					JSONObject dataJson = new JSONObject(data);
					if(code.equals("1000")){
						 data = dataJson.getString("data");
						 chatJSONArray = new JSONArray(data);
						 if(chatJSONArray.length() > 0){
							 for (int i = 0; i < chatJSONArray.length(); i++) {
								 HashMap<String, Object> item = new HashMap<String, Object>();
								 JSONObject jsonItem = chatJSONArray.optJSONObject(i);
								 item.put("focus_uid", jsonItem.getString("focus_uid"));
								 item.put("avatar", jsonItem.getString("avatar"));
								 item.put("nickname", jsonItem.getString("nickname"));
								 item.put("num", jsonItem.getString("num"));
								 rows.add(item);
							 }
						}
						read = true;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				final boolean shown = read;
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
		
		//新建适配器
		msgListAdapter = new MsgListAdapter(getActivity(), chaterList);
		chatList.setAdapter(msgListAdapter);
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			//项目点击事件
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int postion, long arg3) {
				try {
					String toUid = (String) chaterList.get(postion).get("focus_uid");//跳转聊天页面需要传入toUid
					String toAvatar = (String) chaterList.get(postion).get("avatar");//跳转聊天页面需要传入toAvatar
					String nickname = (String) chaterList.get(postion).get("nickname");//跳转聊天页面需要传入nickname
					UserBean userInfo = UserDP.getUserInfo(getActivity());
					if(userInfo!=null){
						Intent intent = new Intent(getActivity(),ChatActivity.class);
						intent.putExtra("toUid", toUid);
						intent.putExtra("toAvatar", toAvatar);
						intent.putExtra("nickname", nickname);
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "请登录之后再操作", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	
	@Subscribe
	public void onEvent(ChatEvent event){
		Msg msg = event.getMsg();
		if(msg != null){
			if(chaterList != null){
				Iterator<Map<String, Object>> iterator = chaterList.iterator();
				while(iterator.hasNext()){
					Map<String, Object> map = iterator.next();
					String uid = map.get("focus_uid").toString();
					if(msg.getFromUid().equals(uid)){
						int num = Integer.parseInt(map.get("num").toString())+1;
						map.put("num", num);
						msgListAdapter.notifyDataSetChanged();
						break;
					}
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
		MobclickAgent.onPageStart("消息列表"); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息列表"); 
	}
}
