/*
 * Runs a one-to-one chat with a single peer named by intent extras. initChat records the peer on
 * App, pulls new messages, and loads and orders local history into messageList, which
 * MessageAdapter displays. It also registers a local broadcast receiver that appends incoming
 * messages; onDestroy clears the peer and unregisters that receiver. Sending serialises a Msg to
 * JSON and hands it to the IChatService held by App. Scrolling to the top while idle merges
 * earlier history keyed by the first shown message's id, and the menu switches between follow and
 * unfollow according to ChatDP results.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.App;
import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.MessageAdapter;
import com.beltalin.kppw.aidl.IChatService;
import com.beltalin.kppw.bean.Msg;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.ChatDP;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.receiver.MessageReceiver;
import com.beltalin.kppw.utils.DateUtil;
import com.beltalin.kppw.utils.JsonUtil;
import com.beltalin.kppw.utils.NotificationUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.java_websocket.drafts.Draft;

public class ChatActivity extends Activity {
    private static final String TAG = "MainActivity";
    private EditText mEditText;
	private Button mTextSend;
	private ListView msgList;
	private Context context;
	private MessageAdapter messageAdapter;
	private List<Msg> messageList;
	//是否正在加载历史消息
	private boolean isloading;
	//聊天对象的用户ID
	private String toUid;
	//聊天对象的用户名
	private String nickname;
	//聊天对象的用户头像
	private String toAvatar;
	private UserBean userBean;
	private IChatService client;
	private TextView textName;
	private InputMethodManager manager;
	private View layout_menu,iv_menu,layout_attention,layout_remove;
	private MessageReceiver messageReceiver;
	private LocalBroadcastManager lbm;

	//draft obj
	private Draft draft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mEditText = (EditText) findViewById(R.id.et_msg);
		mTextSend = (Button) findViewById(R.id.btn_send);
		msgList = (ListView) findViewById(R.id.list_msg);
		textName = (TextView) findViewById(R.id.tx_user_name);
		iv_menu = findViewById(R.id.iv_menu);
		layout_menu = findViewById(R.id.layout_menu);
		layout_attention = findViewById(R.id.layout_attention);
		layout_remove = findViewById(R.id.layout_remove);
		context = this;
		lbm = LocalBroadcastManager.getInstance(context);
		manager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initChat must run first, because it reads the extras that initMenu (nickname) and
		// readMsg (toUid) depend on.
		initChat();
		initMenu();

		ChatDP.readMsg(context, toUid);
	}

	private void initChat(){
		toUid = getIntent().getStringExtra("toUid");
		nickname = getIntent().getStringExtra("nickname");
		toAvatar = getIntent().getStringExtra("toAvatar");
		textName.setText(nickname);
		// Stores the peer id on App while this screen is open. Leaving by the back button sets it
		// to "", and onDestroy sets it to null.
		App.setTo_uid(toUid);
		userBean = UserDP.getUserInfo(this);

		ChatDP.downloadNewMsg(context, toUid);
		// Passes null as the last argument here, whereas the scroll handler passes the id of the
		// oldest shown message.
		messageList = ChatDP.getHistoryMsg(context,userBean.getUid(), toUid, null);
		// Orders the list with DateUtil.compareTime on created_at, and the selection below then
		// jumps to the last row.
		Collections.sort(messageList, new Comparator<Msg>() {
			@Override
			public int compare(Msg msg, Msg t1) {
				return DateUtil.compareTime(msg.getCreated_at(), t1.getCreated_at());
			}
		});
		// The adapter is given messageList itself, so the receiver, the clear action and the
		// history merge all change this one list and then refresh the adapter.
		messageAdapter = new MessageAdapter(context, userBean, toAvatar, messageList);
		msgList.setOnScrollListener(new ListScrollListener());
		msgList.setAdapter(messageAdapter);
		// Touching the list hides the menu and the soft keyboard. Returning false leaves the touch
		// to the list, so scrolling still works.
		msgList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				layout_menu.setVisibility(View.GONE);
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null) {
						manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});

		int count = msgList.getCount();
		// Skipped when the list is empty so no negative position is selected.
		if (count > 0) {
			msgList.setSelection(count - 1);
		}

		messageReceiver = new MessageReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.beltalin.kppw.message_ACTION")) {
					String message = intent.getStringExtra("message");
					String fromUid = intent.getStringExtra("fromUid");
					Msg msg = JsonUtil.fromJson(message, Msg.class);
					// A message is appended only if it came from the current user or from this
					// peer, so other conversations stay out of the list. The refresh and scroll
					// below still run for every broadcast with this action.
					if (msg!=null&&(msg.getFromUid().equals(userBean.getUid())||msg.getFromUid().equals(toUid))) {
						messageList.add(msg);
					}
					// Adds a notification when the parsed message's sender differs from the
					// intent's "fromUid" extra.
					if(msg!=null&&!msg.getFromUid().equals(fromUid)) {
					    NotificationUtil.add(context);
                    }
					messageAdapter.refresh();
					int count = msgList.getCount();
					if (count > 0) {
						msgList.setSelection(count - 1);
					}
				}
			}
		};

		// The broadcast stays inside the app process, and the receiver stays registered until
		// onDestroy.
		lbm.registerReceiver(messageReceiver, new IntentFilter("com.beltalin.kppw.message_ACTION"));
		// If this is null, the send call throws a NullPointerException, which the RuntimeException
		// catch turns into the failure toast.
		client = App.getiChatService();
	}

	private void initMenu(){
		// The follow state is looked up by nickname. Only an exact match with "已关注" shows the
		// unfollow button; any other result shows the follow button.
		if (ChatDP.getAttentionByUid(context, nickname).equals("已关注")){
			layout_attention.setVisibility(View.GONE);
			layout_remove.setVisibility(View.VISIBLE);
		}else {
			layout_attention.setVisibility(View.VISIBLE);
			layout_remove.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		App.setTo_uid(null);
		lbm.unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	public void onClick(View view) {
		// Any click except one on iv_menu hides the menu first, so choosing a menu item also
		// closes it.
		if (view!=iv_menu){
			layout_menu.setVisibility(View.GONE);
		}

        switch (view.getId()){
            case R.id.img_back:
				App.setTo_uid("");
                finish();
                break;
			case R.id.iv_menu:
				layout_menu.setVisibility(View.VISIBLE);
				break;
            case R.id.btn_send:
                String content = mEditText.getText().toString();
				Msg msg = new Msg();
				msg.setFromUid(userBean.getUid());
				msg.setToUid(toUid);
				msg.setContent(content);
				// An empty text box still sends a message with empty content; if sending fails the
				// box keeps the text.
				String msgStr = JsonUtil.toJson(msg);
                try {
                    // On failure, the break inside the catch skips the log and the clearing of the
                    // box below.
                    client.sendMessage(msgStr);
                } catch (RemoteException | RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                Log.d("GZB", "msg:" + msgStr);
                mEditText.setText("");
                break;
			case R.id.layout_clear:
				// Empties the list in place: the adapter shows this same list.
				messageList.clear();
				messageAdapter.notifyDataSetChanged();
				break;
			case R.id.layout_attention:
				String resultAdd = ChatDP.addAttention(context,toUid);
				// The buttons switch only when the request returned "success".
				if (resultAdd.equals("success")){
					Toast.makeText(context,"关注成功",Toast.LENGTH_SHORT).show();
					layout_attention.setVisibility(View.GONE);
					layout_remove.setVisibility(View.VISIBLE);
				}else {
					// On failure, the string returned by ChatDP is itself shown as the toast.
					Toast.makeText(context,resultAdd,Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_remove:
				// Mirrors the follow branch: the buttons swap back only on "success".
				String resultRemove = ChatDP.deleteAttention(context,toUid);
				if (resultRemove.equals("success")){
					Toast.makeText(context,"取消关注成功",Toast.LENGTH_SHORT).show();
					layout_attention.setVisibility(View.VISIBLE);
					layout_remove.setVisibility(View.GONE);
				}else {
					Toast.makeText(context,resultRemove,Toast.LENGTH_SHORT).show();
				}
				break;
        }
	}

	/**
	 * Loads older history when the user stops scrolling at the top of the list.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			switch (scrollState) {
				// 当停止滚动时
				case SCROLL_STATE_IDLE:
					// 滚动到顶部时加载更早的消息
					if (absListView.getFirstVisiblePosition() == 0 && !isloading) {
						List<Msg> messages;
						try {
							// An empty list makes getItem(0) throw; that exception, or any other
							// from the fetch, abandons loading by leaving the switch.
							messages = ChatDP.getHistoryMsg(context, userBean.getUid(), toUid, messageAdapter.getItem(0).getId());
						} catch (Exception e) {
							break;
						}

						try {
							// Pauses 300 ms on the calling thread before merging the results.
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
						if (messages == null || messages.size() == 0) {
						} else {
							// The fetched messages are appended and the whole list is re-sorted.
							// If 10 fetched messages sort before 20 shown ones, the list grows to
							// 30 and index 10 is the message that was at the top, so the view
							// stays in place.
							messageList.addAll(messages);
							Collections.sort(messageList, new Comparator<Msg>() {
								@Override
								public int compare(Msg msg, Msg t1) {
									return DateUtil.compareTime(msg.getCreated_at(), t1.getCreated_at());
								}
							});
							messageAdapter.notifyDataSetChanged();
							msgList.setSelection(messages.size());
						}
						isloading = false;
					}
					break;
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is started here and ended under the same name in onPause.
		MobclickAgent.onPageStart("聊天");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("聊天");
		MobclickAgent.onPause(this);
	}
}
