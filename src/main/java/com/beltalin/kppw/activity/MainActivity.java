/*
 * Hosts three tab pages swapped into one container, plus a fourth tab that opens the chat list.
 * Every switch goes through showTab, which replaces the container only when the page is not
 * already added and reloads the task hall whenever it is shown. A static instance lets other
 * classes reach this activity while it exists. It also subscribes to TestEvent, so a login
 * refreshes the hall and reconnects the chat socket.
 */
package com.beltalin.kppw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltalin.kppw.App;
import com.beltalin.kppw.R;
import com.beltalin.kppw.eventbean.TestEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主界面：任务大厅、发布任务、服务商城三个页面，消息打开聊天列表
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no main screen is alive.
	 */
	public static MainActivity instance;
	// 去拍照、相册或地图之前由发布页置为 true
	public static boolean flag;

	FragmentTaskHall taskHall = new FragmentTaskHall();
	FragmentRelease release = new FragmentRelease();
	MallService mall = new MallService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		findViewById(R.id.tab_1).setOnClickListener(this);
		findViewById(R.id.tab_2).setOnClickListener(this);
		findViewById(R.id.tab_3).setOnClickListener(this);
		findViewById(R.id.tab_4).setOnClickListener(this);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first page is shown here, after onCreate has set instance, so the first hall load
		// already sees it set.
		showTab(taskHall);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			showTab(taskHall);
			break;
		case R.id.tab_2:
			showTab(release);
			break;
		case R.id.tab_3:
			showTab(mall);
			break;
		case R.id.tab_4:
			startActivity(new Intent(this, TalkActivity.class));
			break;
		}
	}

	private void showTab(Fragment fragment) {
		// 已显示的页面不再替换：support-v4 r7 替换同一个页面时会把它移除
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frame1, fragment).commit();
			// Runs the commit at once, so the fragment is attached before loadTask is called
			// below.
			getSupportFragmentManager().executePendingTransactions();
		}
		// 大厅在 instance 不为空时由这里加载任务列表
		if (fragment == taskHall) {
			taskHall.loadTask();
		}
	}

	// 发布任务之后回到大厅并刷新
	public void relesh() {
		showTab(taskHall);
	}

	// 登录之后刷新大厅，并按刚登录的用户连接聊天服务器
	@Subscribe
	public void onEvent(TestEvent event) {
		if (event.isF_user()) {
			relesh();
			try {
				// Calls through the binder kept by App, which is null until the service connection
				// has arrived.
				App.getiChatService().initSocket();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		instance = null;
	}
}
