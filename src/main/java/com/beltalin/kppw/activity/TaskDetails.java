/*
 * Shows one task, named by the "task_id" extra, with its description, reward, remaining places,
 * works list, images and a main action button. Each onResume reloads the saved users and posts
 * message 2 to the handler. That message fetches the task map and work list through TaskDP, then
 * runs ViewInit followed by btnViewShow on the UI thread. btnViewShow picks the button label from
 * the current user's works or from the task status, and the handler drives per-second countdowns
 * by re-posting messages 0, 1 or 10 with a shrinking endTime. Task images are downloaded into an
 * external cache folder, from which they can be opened, shared or copied to the public pictures
 * folder; onPause and onDestroy drop pending messages, so countdowns are rebuilt from the clock on
 * the next load.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.ManListItemAdapter;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.ManuscriptPullDP;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskDetails extends Activity{
	/**
	 * Created in onCreate; it is dismissed only in the handler's default branch, for a message
	 * whose what is not 0, 1, 2 or 10.
	 */
	private ProgressDialog progressDialog;
	boolean		flag	= false;
	/**
	 * Holds the launching intent only until onCreate reads its extras; the click handlers later
	 * overwrite it with the intents they start.
	 */
	Intent intent;
	/**
	 * Id from the "task_id" extra, reused for every reload and passed on to the appeal screen.
	 */
	String StrTaskId;	//任务Id

	Button  btnTaskTouGao;
	TextView text_title;			//头部导航栏文字
	ImageView imgBack;
	/**
	 * Replaced wholesale by each message 2 and by a manuscript-add event; the methods below read
	 * keys such as title, desc, show_cash, worker_num, uid, status, type_id, picture, id,
	 * username, focused and workInfo from it.
	 */
	java.util.Map<String,String> taskMap;
	/**
	 * All UserBean rows from the local database, reloaded in onResume; an empty list is treated as
	 * not logged in, and the first row as the current user.
	 */
	List<UserBean> users;
	TextView textTaskTitle;			//任务标题
	TextView textTaskDesc;			//任务描述
	TextView textTaskCash;			//任务报酬
	TextView textBidNum;			//投稿人数
	FinalDb db ;
	LinearLayout layoutCount;		//计数器盒子
	LinearLayout layoutHandle;		//操作盒子
	ImageView imgTaskColl;			//任务收藏图标
	/**
	 * "0" shows the normal icon and sends an add on toggle; any other value shows the pressed icon
	 * and sends a delete.
	 */
	String strFocused;
	
	/**
	 * Read from the "type" extra (false when absent) and only handed to the works list adapter.
	 */
	private boolean type;
	/******
	 * 文件处理
	 */
	MediaScannerConnection msc;
	
	/**
	 * Works parsed from the task's workInfo; each map is read for uid, id, status and the onetime,
	 * twotime and threetime deadline strings.
	 */
	ArrayList<HashMap<String, Object>> workList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_details);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍后...");
		intent = this.getIntent();
		StrTaskId = intent.getStringExtra("task_id");
		type = intent.getBooleanExtra("type", false);
		
		text_title = (TextView) findViewById(R.id.header_title);
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTaskTitle = (TextView) findViewById(R.id.text_task_title);
		textTaskDesc = (TextView) findViewById(R.id.text_task_desc);
		textTaskCash = (TextView) findViewById(R.id.text_task_cash);
		textBidNum = (TextView) findViewById(R.id.text_bidnum);
		layoutCount = (LinearLayout) findViewById(R.id.layout_count);
		layoutHandle = (LinearLayout) findViewById(R.id.layout_handle);
		
		imgTaskColl = (ImageView) findViewById(R.id.img_task_collection);
		
		btnTaskTouGao = (Button) findViewById(R.id.btn_task_tougao);
		
		text_title.setText("任务详情");
		// One listener serves the back icon, the favourite icon and the main button, dispatching
		// on the clicked view id.
		imgBack.setOnClickListener(listener);
		imgTaskColl.setOnClickListener(listener);
		btnTaskTouGao.setOnClickListener(listener);
		// Registration lasts until onDestroy, so onEvent can still run while the page is paused.
		EventBus.getDefault().register(this);
	}
	/**
	 * 控件初始显示，初始赋值操作
	 */
	private void ViewInit(){
		// Runs after message 2 has set taskMap, workList and strFocused; any exception, for
		// example a missing key or a non-numeric worker_num, is printed and the remaining setup
		// steps are skipped.
		try {
			textTaskTitle.setText(taskMap.get("title"));
			textTaskDesc.setText(Html.fromHtml(taskMap.get("desc")));
			textTaskCash.setText(taskMap.get("show_cash"));
			int w_count=Integer.parseInt(taskMap.get("worker_num"));
			// Places left are worker_num minus the number of works, e.g. worker_num "5" with 2
			// works shows "3".
			textBidNum.setText(w_count-workList.size()+"");
			text_title.setFocusable(true);   
			text_title.setFocusableInTouchMode(true);   
			text_title.requestFocus();
			// The second submit button opens ManuscriptAdd with the id taken from the loaded task
			// map rather than from the launching extra.
			findViewById(R.id.btn_task_tougao1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(TaskDetails.this, ManuscriptAdd.class);
					intent.putExtra("task_id", taskMap.get("id"));
					startActivity(intent);
				}
			});
			findViewById(R.id.btn_task_shengshu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String work_id = "";
					// Takes the first work whose uid matches the current user; with no match,
					// work_id stays empty and is still passed to AppealRights.
					for (int i = 0; i < workList.size(); i++) {//查找当前用户的稿件
						if (workList.get(i).get("uid").equals(users.get(0).getUid())) {
							work_id = workList.get(i).get("id").toString();
							break;
						}
					}
					intent = new Intent(TaskDetails.this, AppealRights.class);
					intent.putExtra("task_id", StrTaskId);
					intent.putExtra("work_id", work_id);
					startActivity(intent);
				}
			});
			// The task's own publisher gets the handle layout hidden; with no user logged in it
			// stays visible.
			if(users.size()>0 && taskMap.get("uid").equals(users.get(0).getUid())){
				layoutHandle.setVisibility(View.GONE);
			}
			//初始化收藏图标
			if(strFocused.equals("0")){
				imgTaskColl.setImageResource(R.drawable.ic_sc_normal);
			} else {
				imgTaskColl.setImageResource(R.drawable.ic_sc_pressed);
			}
			
			ListView listView = (ListView) findViewById(R.id.listView1);
			// The adapter receives the same workList object that onEvent later clears and refills.
			ManListItemAdapter manAdapter = new ManListItemAdapter(this, workList, type);
			listView.setAdapter(manAdapter);
			listView.setOnItemClickListener(ltemListener);
			Utility.setListViewHeightBasedOnChildren(listView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 投稿按钮状态显示
	 */
	protected void btnViewShow(){
		// Every step shares one try block, so an exception in the status part, such as an
		// unparsable deadline, also skips the type and image sections further down.
		try {
			if(workList.size()>0){
				// status stays -1 when none of the works belongs to the current user; no switch
				// case matches -1, so the label set by the loop's other-user branch is kept.
				int status=-1;		//当前用户稿件状态，-1表示未投稿
				/******
				 * 领取、初稿、中稿三个时间，用于倒计时
				 */
				String onetime = null;
				String twotime = null;
				String threetime = null;
				long nowTimeL=System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
				// formatter1 in UTC turns a millisecond duration into hours:minutes:seconds, e.g.
				// 3,725,000 ms gives "01:02:05"; 24 hours or more wrap, so 90,000,000 ms (25 h)
				// shows "01:00:00".
				formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				// Among the current user's works, status 10 wins once seen; otherwise the last
				// matching work sets status, e.g. works with "0" then "1" end as 1, while "10"
				// then "1" stays 10.
				for (int i = 0; i < workList.size(); i++) {//查找当前用户的稿件
					// With no logged-in user every work counts as another user's.
					if(users.size()>0 && workList.get(i).get("uid").equals(users.get(0).getUid())){
						// Set for each own work; the switch below decides the final visibility of
						// these two layouts.
						findViewById(R.id.linearLayout1).setVisibility(View.GONE);
						findViewById(R.id.btn_task_ll).setVisibility(View.VISIBLE);
						if(workList.get(i).get("status").equals("10")){
							onetime = workList.get(i).get("onetime").toString();
							status = 10;
						}else if(workList.get(i).get("status").equals("0")){
							twotime = workList.get(i).get("twotime").toString();
							if(status!=10)status=0;
							}else if(workList.get(i).get("status").equals("5")){
								if(status!=10)status=5;
							}else if(workList.get(i).get("status").equals("4")){
								if(status!=10)status=4;
				                }else if(workList.get(i).get("status").equals("1")){
								   threetime = workList.get(i).get("threetime").toString();
								   if(status!=10)status=1;
							     }
					}else{
						// Runs once per other user's work, with the same result each time; a task
						// status outside 4 to 11 leaves the button as it was.
						if(taskMap.get("status").equals("4")){//任务状态为4
            				btnTaskTouGao.setText("领取任务");
							btnTaskTouGao.setClickable(true);
            			}else if(taskMap.get("status").equals("5")){
            				btnTaskTouGao.setText("等待审核");
            			}else if(taskMap.get("status").equals("6")){
            				btnTaskTouGao.setText("等待审核");
            			}else if(taskMap.get("status").equals("7")){
            				btnTaskTouGao.setText("协议交付");
            			}else if(taskMap.get("status").equals("8")){
            				btnTaskTouGao.setText("查看评论");
            			}else if(taskMap.get("status").equals("9")){
            				btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
            				btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
            				btnTaskTouGao.setText("已结束");
            			}else if(taskMap.get("status").equals("10")){
            				btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
            				btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
            				btnTaskTouGao.setText("已结束");
            			}else if(taskMap.get("status").equals("11")){
            				btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
            				btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
            				btnTaskTouGao.setText("维权中");
            			}
			         }
			}
			/**
			 *按钮设置
			 */
			switch (status) {
			case 0:
				findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_task_ll).setVisibility(View.GONE);
				     btnTaskTouGao.setText("等待审核");
				break;
			case 1:
				findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_task_ll).setVisibility(View.GONE);
				// The deadline is parsed as local time in "yyyy-MM-dd HH:mm:ss"; e.g. a deadline
				// of 10:00:00 read at 09:58:30 leaves 90,000 ms, shown as "00:01:30".
				Date threedate = formatter.parse(threetime);
				long threeTimeL = threedate.getTime();
				long endTime = threeTimeL-nowTimeL;
				if(endTime>0){
				String hms = formatter1.format(endTime);
				btnTaskTouGao.setText("已通过:"+hms);
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putLong("endTime", endTime);
				msg.setData(bundle);
				// The first tick comes after one second; each tick in the handler subtracts 1000
				// ms and re-posts itself.
				handler.sendMessageDelayed(msg, 1000);
				}else{
					btnTaskTouGao.setText("领取任务");
        			btnTaskTouGao.setClickable(true);
				}
				break;
			case 4:
				findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_task_ll).setVisibility(View.GONE);
				btnTaskTouGao.setText("维权中");
				break;
			// Case 5 only switches the layouts and sets no label, so any text set in the loop for
			// other users' works remains.
			case 5:
				findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				findViewById(R.id.btn_task_ll).setVisibility(View.VISIBLE);
				break;
			case 10:
				findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_task_ll).setVisibility(View.GONE);
				// Same parse and arithmetic as case 1, but the countdown runs as message 10 and
				// the label offers to continue the task.
				Date onedate = formatter.parse(onetime);
				long oneTimeL = onedate.getTime();
				// As in case 1, an expired onetime starts no countdown and offers the task again.
				long	endTime10 = oneTimeL-nowTimeL;
				if(endTime10>0){
				//开始计时规划部分
				String hms10 = formatter1.format(endTime10);
				btnTaskTouGao.setText("继续任务:"+hms10);
				btnTaskTouGao.setClickable(true);
				Message msg10 = new Message();
				msg10.what = 10;
				Bundle bundle10 = new Bundle();
				bundle10.putLong("endTime", endTime10);
				msg10.setData(bundle10);
				handler.sendMessageDelayed(msg10, 1000);
				}else{
					btnTaskTouGao.setText("领取任务");
					btnTaskTouGao.setClickable(true);
				}
				break;
			}
		}else{//第0步，还没有人投稿过
			// No works exist at all, so the label comes from the task status alone; only status 4
			// also makes the button visible and clickable.
			if(taskMap.get("status").equals("4")){
				btnTaskTouGao.setVisibility(View.VISIBLE);
				btnTaskTouGao.setText("领取任务");
				btnTaskTouGao.setClickable(true);
			}if(taskMap.get("status").equals("5")){//任务状态为5
				btnTaskTouGao.setText("等待审核");
			}
			else if(taskMap.get("status").equals("6")){//任务状态为6
				btnTaskTouGao.setText("等待审核");
			}else if(taskMap.get("status").equals("7")){//任务状态为7
				btnTaskTouGao.setText("提交任务");
			}else if(taskMap.get("status").equals("8")){//任务状态为8
				btnTaskTouGao.setText("查看评论");
			}else if(taskMap.get("status").equals("9")){
				btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
				btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
				btnTaskTouGao.setText("已结束");
			}else if(taskMap.get("status").equals("10")){
				btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
				btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
				btnTaskTouGao.setText("已结束");
			}else if(taskMap.get("status").equals("11")){
				btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
				btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
				btnTaskTouGao.setText("维权中");
			}
		}
		//第一步tip2 tip3 copy
		String type_id = taskMap.get("type_id");

		if(type_id != null){
			if(type_id.equals("1")){
				super.findViewById(R.id.copy).setVisibility(View.VISIBLE);
				findViewById(R.id.tip2).setVisibility(View.VISIBLE);
				findViewById(R.id.tip3).setVisibility(View.VISIBLE);
				TextView tv = (TextView)findViewById(R.id.textView4);
				tv.setText("分享文案:");
			}else{
				super.findViewById(R.id.copy).setVisibility(View.INVISIBLE);
				findViewById(R.id.tip2).setVisibility(View.INVISIBLE);
				findViewById(R.id.tip3).setVisibility(View.INVISIBLE);
				TextView tv = (TextView)findViewById(R.id.textView4);
				tv.setText("任务要求:");
			}
		}
		
	//第二步，分享图片
		final String picture = taskMap.get("picture");
	//图片的处理
		if(picture != null){
			String[] pics = picture.split("_");
			final ImageView img1 = (ImageView)findViewById(R.id.img_manuAdd_1);
			final ImageView img2 = (ImageView)findViewById(R.id.img_manuAdd_2);
			final ImageView img3 = (ImageView)findViewById(R.id.img_manuAdd_3);
			final ImageView img4 = (ImageView)findViewById(R.id.img_manuAdd_4);
			if(pics.length>0){
				getImage(img1,pics[0]);
			}
			if(pics.length>1){
				getImage(img2,pics[1]);
			}
			if(pics.length>2){
				getImage(img3,pics[2]);
			}
			if(pics.length>3){
				getImage(img4,pics[3]);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads a server upload into the external cache folder under the same name, then shows it
	 * and makes it open in a viewer on click.
	 */
	private void getImage(final ImageView iv,final String name){
		final String path = Environment.getExternalStorageDirectory() + "/kppw/cache/";
		// Names that resolve outside the cache folder, such as "../x.jpg", are dropped before any
		// folder is created or any download starts.
		if(!isInsideDir(path, name)){
			return;
		}
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		HttpUtils.download(ConfigInc.getServiceAdress(this) + "uploads/" + name,path + name,new HttpUtils.Callback() {
			@Override
			public void call(String localPath) {
				// getLoacalBitmap returns null if the file cannot be read or decoded; the view
				// update is posted to the UI thread whatever thread calls back.
				final Bitmap img = getLoacalBitmap(localPath);
				TaskDetails.super.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(img);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								viewimg(path + name);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the target must lie strictly below dir.
	 * With dir "/sdcard/kppw/cache/", "a.jpg" passes, while "../x" resolves to "/sdcard/kppw/x"
	 * and fails. The appended separator stops "../cache2/a.jpg" from matching the prefix; any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only an existing regular file is handed to an image viewer, as a file Uri; otherwise nothing
	 * happens.
	 */
	private void viewimg(String path){
		File file = new File(path);
		if (null != file && file.isFile()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri  = Uri.fromFile(file);
			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
	}
	/**
	 * Closes the stream through try-with-resources and returns null when the file cannot be opened
	 * or decoding fails.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bm = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bm = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * 投稿函数
	 */
	protected void addManuscript() {
		// Claiming needs a logged-in user; the request itself is made by
		// ManuscriptPullDP.createWinBid.
		if(users.size()>0){
			ManuscriptPullDP.createWinBid("任务领取", taskMap.get("id"), "",TaskDetails.this);
		}else{
			Toast.makeText(this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	/***********关注操作**********/
	protected void Addcollection(){
		// The icon and strFocused flip before the TaskDP call, so the icon shows the new state at
		// once; without a logged-in user, only a toast appears.
		if(users.size()>0){
			if(strFocused.equals("0")){
				imgTaskColl.setImageResource(R.drawable.ic_sc_pressed);
				strFocused = "1";
				TaskDP.addTaskFocus(taskMap.get("id"),TaskDetails.this);
			} else {
				imgTaskColl.setImageResource(R.drawable.ic_sc_normal);
				strFocused = "0";
				TaskDP.delTaskFocus(taskMap.get("id"),TaskDetails.this);
			}
		}else{
			Toast.makeText(this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 按钮点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_task_tougao:
				// The action is chosen from the button's current text, so a label with a countdown
				// suffix still matches; any other label makes the click do nothing.
				if(btnTaskTouGao.getText().toString().contains("领取任务")){
					addManuscript();
				}else if(btnTaskTouGao.getText().toString().contains("继续任务")){
					Intent intent = new Intent(TaskDetails.this,ManuscriptUpdate.class);
					intent.putExtra("task_id", taskMap.get("id"));
					startActivity(intent);
				}
				break;
			case R.id.img_task_collection:
				Addcollection();
				break;
			}
		}
	};
	
	/**
	 * Built as a field with the no-argument constructor, so it is bound to the main thread's
	 * looper and every case runs on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Message msg1 = handler.obtainMessage(0);
			// For countdown messages this is the time left after this tick; message 2 carries no
			// bundle, so the value goes unused there.
			long endTime = msg.getData().getLong("endTime") - 1000;
			SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
			formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			switch (msg.what) {
			case 2:
				// Reloads the task, its works and the favourite flag before ViewInit and
				// btnViewShow run, since both read these fields.
				taskMap = TaskDP.getTaskDetails(StrTaskId, TaskDetails.this);
				workList = TaskDP.getWorkInfo(taskMap.get("workInfo"));
				strFocused=taskMap.get("focused");
				TaskDetails.super.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//控件初始显示，初始赋值操作								
						ViewInit();							
						//投稿按钮状态显示
						btnViewShow();
					}
				});
				break;
			case 0:
				
				// Counts down under the waiting label; at zero it shows the passed label and
				// schedules a full reload with message 2 after 2000 ms.
				if (endTime > 0) {
					String hms100 = formatter1.format(endTime);
					btnTaskTouGao.setText("等待审核:" + hms100);
					msg1.what = 0;
					Bundle bundle10 = new Bundle();
					bundle10.putLong("endTime", endTime);
					msg1.setData(bundle10);
					sendMessageDelayed(msg1, 1000);
				} else {
					btnTaskTouGao.setText("已通过");
					TaskDP.getTaskDetails(StrTaskId, TaskDetails.this);
					sendEmptyMessageDelayed(2, 2000);
				}
				break;
			case 1:
				// At zero the button falls back to offering the task again, as btnViewShow does
				// for an expired deadline.
				if (endTime > 0) {
					String hms1 = formatter1.format(endTime);
					btnTaskTouGao.setText("已通过:" + hms1);
					msg1.what = 1;
					Bundle bundle1 = new Bundle();
					bundle1.putLong("endTime", endTime);
					msg1.setData(bundle1);
					sendMessageDelayed(msg1, 1000);
				} else {
					btnTaskTouGao.setText("领取任务");
					btnTaskTouGao.setClickable(true);
				}
				break;
			case 10:
				if (endTime > 0) {

					String hms101 = formatter1.format(endTime);
					btnTaskTouGao.setText("继续任务:" + hms101);
					msg1.what = 10;
					Bundle bundle101 = new Bundle();
					bundle101.putLong("endTime", endTime);
					msg1.setData(bundle101);
					sendMessageDelayed(msg1, 1000);

				} else {
					// At zero a reload is posted at once, so btnViewShow recomputes the label from
					// fresh data.
					sendEmptyMessage(2);
				}
				break;
			default:
				progressDialog.dismiss();
				break;
			}
		}
	};


	/**
	 * Opens the clicked work's details, passing the task's username under the "uid" key along with
	 * the work's id; any failure is printed and nothing opens.
	 */
	AdapterView.OnItemClickListener ltemListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			try {
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				intent = new Intent(TaskDetails.this, ManuscriptDetails.class);
				intent.putExtra("uid", taskMap.get("username").toString());
				intent.putExtra("work_id", map.get("id").toString());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Only manuscript-add events reload; workList is refilled in place, but the views are redrawn
	 * only on the next message 2, such as the one sent by onResume.
	 */
	@Subscribe
	public void onEvent(TestEvent event){
		if(event.isManu_add()){
			taskMap = TaskDP.getTaskDetails(StrTaskId, this);
			workList.clear();
			workList.addAll(TaskDP.getWorkInfo(taskMap.get("workInfo")));
		}
	}
	@Override
	protected void onDestroy() {
		// Pending countdown ticks are removed so none runs against a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("任务详情"); // 统计页面
		MobclickAgent.onResume(this);
		// The database is reopened and users re-read on every resume, so a login or logout made on
		// another screen is seen before message 2 loads the task.
		db = FinalDb.create(this, getResources().getString(R.string.db_name));
		users=db.findAll(UserBean.class);
		handler.sendEmptyMessage(2);
	}
	public void onPause() {
		super.onPause();
		// Clears every pending tick; the countdowns restart from the current clock when onResume
		// posts message 2 again.
		handler.removeCallbacksAndMessages(null);
		MobclickAgent.onPageEnd("任务详情"); 
		MobclickAgent.onPause(this);
	}
	/**
	 * Sharing is chosen whenever picture yields at least one name, even if every name is rejected
	 * below and the Uri list ends up empty; otherwise the title and description go to the
	 * clipboard.
	 */
	public void copy(View v){
		String picture = taskMap.get("picture");
		boolean flag = false;
		ArrayList<Uri> uris = new ArrayList<>();
		if(picture != null) {
			String[] pics = picture.split("_");
			if (pics.length > 0) {
				String path = Environment.getExternalStorageDirectory() + "/kppw/cache/";
				for (int i = 0; i < pics.length; i++) {
					// Skips names that resolve outside the cache folder; files not yet downloaded
					// still get a Uri.
					if (!isInsideDir(path, pics[i])) {
						continue;
					}
					File file = new File(path + pics[i]);
					Uri imageUri = Uri.fromFile(file);
					uris.add(imageUri);
				}
				flag = true;
			}
		}
		if(flag) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.setType("image/*");
			sendIntent.putExtra("Kdescription", textTaskTitle.getText() + "->" + textTaskDesc.getText());
			sendIntent.putExtra(Intent.EXTRA_TEXT, textTaskTitle.getText() + "->" + textTaskDesc.getText());
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// The share goes to one fixed external component, carrying the cached images and the
			// "title->description" text.
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			sendIntent.setComponent(comp);
			startActivity(sendIntent);
			return;
		}else {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is the title and the clip text is the description.
			ClipData clip = ClipData.newPlainText(textTaskTitle.getText(), textTaskDesc.getText());
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
		}
	}
	public void save(View v){
		String path = Environment.getExternalStorageDirectory() + "/kppw/cache/";
		String picture = taskMap.get("picture");
		if(picture != null) {
			String[] pics = picture.split("_");
			for (int i = 0; i < pics.length; i++) {
				// Reads each cached image and hands it on; the toast below appears whatever each
				// save did.
				Bitmap bitmap = getLoacalBitmap(path + pics[i]);
				save(pics[i], path, bitmap);
			}
		}
		Toast.makeText(this, "已保存至相册", Toast.LENGTH_SHORT).show();
	}
	public void save(String fileName,String path,Bitmap bitmap){
		File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The name must resolve inside both the cache folder and the public pictures folder before
		// anything is copied.
		if (!isInsideDir(path, fileName) || !isInsideDir(appDir.getPath(), fileName)) {
			return;
		}
		// The cached file's bytes are copied unchanged, then a media scan broadcast lets gallery
		// apps list the new file.
		copyFile(path + fileName,appDir +"/" + fileName);
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(appDir + "/" + fileName))));
	}
	/**
	 * A missing source file is silently skipped. Both streams are closed, also when copying fails.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
				// Each read fills up to 1444 bytes, and exactly byteread bytes are written, so the
				// final partial chunk is not padded; bytesum is only a running total for the log.
				byte[] buffer = new byte[1444];
				while ( (byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				}
			}
		}
		catch (Exception e) {
			// A failure mid-copy can leave a partial file at newPath.
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}
}
