/*
 * Shows one task's details, loaded by id through TaskDP, and turns the task status, the stored
 * user and that user's works on the task into the label and action of one main button. onCreate
 * must fill taskMap, workList and users before ViewInit and btnViewShow run, since both read them.
 * addManuscript later reads the same fields to choose which screen to open, and the collection
 * icon toggles the focus flag kept in strFocused. When a TestEvent reports an added manuscript,
 * the data is reloaded and both view methods run again; the EventBus subscription ends in
 * onDestroy.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskDetails1 extends Activity {

	TextView textTaskTitle,textTaskDesc,textTaskCash,textBidNum,text_title;
	Button btnTaskTouGao;
	ImageView imgBack;
	ImageView imgTaskColl;
	LinearLayout layoutCount,layoutHandle;
	
	/**
	 * Reused for every screen this activity starts, so after the first navigation it no longer
	 * holds the launching intent.
	 */
	Intent intent;
	
	String StrTaskId;
	/**
	 * "0" means the task is not collected; any other value shows the pressed icon.
	 */
	String strFocused;
	Map<String, String> taskMap;
	/**
	 * Works submitted on the task; each entry is read by the keys uid, status, agreeStatus, id and
	 * nickname.
	 */
	ArrayList<HashMap<String, Object>> workList;
	
	FinalDb db;
	/**
	 * Only the first stored user is ever read, and it is treated as the logged-in user; an empty
	 * list means nobody is logged in.
	 */
	List<UserBean> users;
	
	/**
	 * Order matters: ViewInit and btnViewShow read taskMap, workList and users, so all three are
	 * loaded first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_details1);
		
		intent = getIntent();

		StrTaskId = intent.getStringExtra("task_id");
		taskMap = TaskDP.getTaskDetails(StrTaskId,this);
		workList = TaskDP.getWorkInfo(taskMap.get("workInfo"));
		strFocused = taskMap.get("focused");

		db = FinalDb.create(this, getResources().getString(R.string.db_name));
		users = db.findAll(UserBean.class);

		ViewInit();
		
		btnViewShow();
		
		EventBus.getDefault().register(this);

		Log.e("taskMap_task_status", taskMap.get("status"));
	}

	/**
	 * Also called again from onEvent, so it rebinds views and listeners each time it runs.
	 */
	private void ViewInit() {
		text_title = (TextView) findViewById(R.id.header_title);
		
		imgBack = (ImageView) findViewById(R.id.img_back);
		
		textTaskTitle = (TextView)findViewById(R.id.text_task_title);
		textTaskDesc = (TextView)findViewById(R.id.text_task_desc);
		textTaskCash = (TextView)findViewById(R.id.text_task_cash);
		textBidNum = (TextView)findViewById(R.id.text_bidnum);
		
		layoutCount = (LinearLayout)findViewById(R.id.layout_count);
		layoutHandle = (LinearLayout)findViewById(R.id.layout_handle);
		
		imgTaskColl = (ImageView)findViewById(R.id.img_task_collection);
		
		btnTaskTouGao = (Button)findViewById(R.id.btn_task_tougao);
		
		text_title.setText("任务详情");
		textTaskTitle.setText(taskMap.get("title"));
		// The description is stored as HTML markup and is rendered rather than shown raw.
		textTaskDesc.setText(Html.fromHtml(taskMap.get("desc")));
		textTaskCash.setText(taskMap.get("show_cash"));
		textBidNum.setText(taskMap.get("bidnum"));
		
		imgBack.setOnClickListener(listener);
		imgTaskColl.setOnClickListener(listener);
		btnTaskTouGao.setOnClickListener(listener);
		
		// Gives the header title the initial focus, so no other view on the screen holds it when
		// the page opens.
		text_title.setFocusable(true);
		text_title.setFocusableInTouchMode(true);
		text_title.requestFocus();
		
		// With user type 0 the handle area is hidden; otherwise, when the stored user published
		// the task, both areas are hidden, and for anyone else only the count area is. With no
		// stored user and a non-zero type, both stay visible.
		if(TestData.intUserType == 0){
			layoutHandle.setVisibility(View.GONE);
		}else{
			if(users.size()>0){		
				if(taskMap.get("uid").equals(users.get(0).getUid())){
					layoutHandle.setVisibility(View.GONE);
					layoutCount.setVisibility(View.GONE);
				}else{
					layoutCount.setVisibility(View.GONE);
				}
			}
		}

		if(strFocused.equals("0")){
			imgTaskColl.setImageResource(R.drawable.ic_sc_normal);
			
		}else{
			imgTaskColl.setImageResource(R.drawable.ic_sc_pressed);
		}
		
	}
	
	/**
	 * A matching work decides the label and ends the method; each non-matching work rewrites the
	 * label from the task status alone, so the last write wins. Example: a work with status "0" on
	 * a task with status "8" gives 8 > 6, so the button turns gray with "未中标".
	 */
	protected void btnViewShow() {
		if(workList.size()>0){
			for(int i=0; i<workList.size();i++){
				if(users.size()>0 && workList.get(i).get("uid").equals(users.get(0).getUid())){		//用户参与过这个任务
					if(workList.get(i).get("status").equals("0")){
						// Requires the task status to be a decimal integer here, or parseInt
						// throws.
						if(Integer.parseInt(taskMap.get("status")) > 6){
							btnTaskTouGao.setBackgroundResource(R.color.light_gray5);
							btnTaskTouGao.setTextColor(getResources().getColor(R.color.light_gray3));
							btnTaskTouGao.setText("未中标");
						}else{
							btnTaskTouGao.setText("等待选稿");
						}
					}else if(workList.get(i).get("status").equals("1")){
						if(workList.get(i).get("agreeStatus").equals("0")){
							if(taskMap.get("status").equals("7")){
								btnTaskTouGao.setText("协议交付");
							}else if(taskMap.get("status").equals("11")){
								btnTaskTouGao.setText("维权中");
							}else{								
								btnTaskTouGao.setText("等待选稿");
							}
						}else if(workList.get(i).get("agreeStatus").equals("1")){
							if(taskMap.get("status").equals("7")){
								btnTaskTouGao.setText("等待验收");
							}
						}else if(workList.get(i).get("agreeStatus").equals("2")){
							if(taskMap.get("status").equals("7")){
								btnTaskTouGao.setText("给予评论");
							}else if(taskMap.get("status").equals("8")){
								btnTaskTouGao.setText("给予评论");
							}else if(taskMap.get("status").equals("9")){
								btnTaskTouGao.setText("查看评论");
							}else if(taskMap.get("status").equals("10")){
								btnTaskTouGao.setText("查看评论");
							}else if(taskMap.get("status").equals("11")){
								btnTaskTouGao.setText("维权中");
							}
						}else if(workList.get(i).get("agreeStatus").equals("3")){
							btnTaskTouGao.setText("维权中");
						}
					}else{
						if(taskMap.get("status").equals("11")){
							btnTaskTouGao.setText("维权中");
						}else if(taskMap.get("status").equals("12")){
							// Status "12" swaps the main button for the btn_task_ll container
							// instead of relabeling it.
							btnTaskTouGao.setVisibility(View.GONE);
							super.findViewById(R.id.btn_task_ll).setVisibility(View.VISIBLE);
						}
					}
					return;
				}else{		//用户未参与过这个任务
					if(taskMap.get("status").equals("4")){
						btnTaskTouGao.setText("领取任务");
					}else if(taskMap.get("status").equals("5")){
						btnTaskTouGao.setText("等待选稿");
					}else if(taskMap.get("status").equals("6")){
						btnTaskTouGao.setText("等待选稿");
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
		}else{
			
			// This check stands apart from the chain below; both compare the same value, so at
			// most one branch sets a label. With no works, status "7" reads "提交任务", while with
			// works by others it reads "协议交付".
			if(taskMap.get("status").equals("4")){			//任务状态为 报名中
				btnTaskTouGao.setText("领取任务");		//进行领取任务操作
			}	
			if(taskMap.get("status").equals("5")){
				btnTaskTouGao.setText("等待选稿");
			}else if(taskMap.get("status").equals("6")){
				btnTaskTouGao.setText("等待选稿");
			}else if(taskMap.get("status").equals("7")){
				btnTaskTouGao.setText("提交任务");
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
	 * Dispatches by view id; the collection case is last, so it needs no break.
	 */
	OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.img_back:
				TaskDetails1.this.finish();
				break;
			case R.id.btn_task_tougao:
				addManuscript();
				break;
			case R.id.img_task_collection:
				Addcollection();
			}
		}
		
	};
	
	/**
	 * Opens ManuscriptDetails for the clicked row, expecting each item to be a map whose "id"
	 * becomes the work_id extra.
	 */
	OnItemClickListener ltemListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			HashMap<String,Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			intent = new Intent(TaskDetails1.this,ManuscriptDetails.class);
			intent.putExtra("work_id", item.get("id").toString());
			startActivity(intent);
		}
		
	};

	/**
	 * Chooses the screen from the user's own work: agreeStatus "0" opens ManuscriptCreate only
	 * when the task status is "7" or "12"; any other agreeStatus on a work with status "1" opens
	 * ManuscriptDelivery; nobody logged in gets a toast.
	 */
	protected void addManuscript() {			//投稿 任务操作
		
		if(users.size()>0){		//如果已经登陆
			if(workList.size()>0){
				for(int i=0; i<workList.size();i++){
					// The first work owned by the stored user ends the method through the return
					// below; the sign-up screen is started only after the last work, when none of
					// them is the user's and the task status is "4".
					if(workList.get(i).get("uid").equals(users.get(0).getUid())){		//用户已参与过此任务							
						//判断稿件状态 ：status
						if(!workList.get(i).get("status").equals("0")){
							if(workList.get(i).get("status").equals("1")){//有过投稿记录，判断 agreeStatus
								if(workList.get(i).get("agreeStatus").equals("0")){			
									
									if(taskMap.get("status").equals("7") || taskMap.get("status").equals("12")){			//可以追加稿件，进行投稿操作
										
										intent = new Intent(this, ManuscriptCreate.class);			//跳转ManuscriptCreate页面
										intent.putExtra("task_id", StrTaskId);
										intent.putExtra("user_name", taskMap.get("username"));
										intent.putExtra("witkey_name", workList.get(i).get("nickname").toString());

										startActivity(intent);
									}
								}else{
									//进行交稿操作
									intent = new Intent(this, ManuscriptDelivery.class);					//跳转ManuscriptDelivery页面
									intent.putExtra("task_id", StrTaskId);
									intent.putExtra("uid", users.get(0).getUid());
									intent.putExtra("work_id", workList.get(i).get("id").toString());
									intent.putExtra("work_Status", workList.get(i).get("agreeStatus").toString());
									intent.putExtra("task_Status", taskMap.get("status"));
									intent.putExtra("task_title", taskMap.get("title"));
									intent.putExtra("pic", taskMap.get("avatar"));
									
									startActivity(intent);
									return;
								}
							}
						}

						// Reached only when the branch above started no delivery screen, so a work in
						// dispute opens it once.
						if(taskMap.get("status").equals("11")){				//任务处于维权中状态
							//可以查看交付结果
							intent = new Intent(this, ManuscriptDelivery.class);					//跳转ManuscriptDelivery页面
							intent.putExtra("task_id", StrTaskId);
							intent.putExtra("uid", users.get(0).getUid());
							intent.putExtra("work_id", workList.get(i).get("id").toString());
							intent.putExtra("work_Status", workList.get(i).get("agreeStatus").toString());
							intent.putExtra("task_Status", taskMap.get("status"));
							intent.putExtra("task_title", taskMap.get("title"));
							intent.putExtra("pic", taskMap.get("avatar"));
							
							startActivity(intent);
						}
						
						return;

					}else{			//未参与过任务
						if(i == workList.size()-1 && taskMap.get("status").equals("4")){			//任务状态为 报名中
							//报名操作
							intent = new Intent(this, ManuscriptAdd.class);
							// The sign-up screen is given the id from the loaded task map rather
							// than StrTaskId.
							intent.putExtra("task_id", taskMap.get("id"));
							
							startActivity(intent);
						}
					}
				}
			}else{
				//跳转到任务报名页面
				if(taskMap.get("status").equals("4")){			//任务状态为 报名中
					//报名操作
					intent = new Intent(this, ManuscriptAdd.class);
					intent.putExtra("task_id", taskMap.get("id"));
					
					startActivity(intent);
				}
			}		
		}else{		//如果未登陆	
			Toast.makeText(this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
		}

		
	}
	
	/**
	 * Switches the flag and icon at once, and asks TaskDP to add or remove the focus without
	 * reading any result back.
	 */
	protected void Addcollection() {
		if(users.size()>0){
			if(strFocused.equals("0")){
				imgTaskColl.setImageResource(R.drawable.ic_sc_pressed);
				strFocused = "1";
				TaskDP.addTaskFocus(taskMap.get("id"),this);
				
			}else{

				imgTaskColl.setImageResource(R.drawable.ic_sc_normal);
				strFocused = "0";
				//下面为取消任务收藏
				TaskDP.delTaskFocus(taskMap.get("id"),this);
			}
		}else{
			Toast.makeText(this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//EventBus
	@Subscribe
	public void onEvent(TestEvent event){
		// Reloads the task and refills the same work list in place, then redraws the texts and the
		// button label from the new data.
		if(event.isManu_add()){
			taskMap = TaskDP.getTaskDetails(StrTaskId,this);
			// Clearing and refilling keeps the same list object rather than assigning a new one.
			workList.clear();
			workList.addAll(TaskDP.getWorkInfo(taskMap.get("workInfo")));
			ViewInit();
			btnViewShow();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate; without it EventBus would keep a reference to the
		// finished activity and keep delivering events to it.
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must match the one given to onPageEnd in onPause for the visit
		// to be paired.
		MobclickAgent.onPageStart("任务详情"); // 统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("任务详情");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Copies the rendered description as the clip text, with the task title as the clip label.
	 */
	public void copy(View sorce){ 
		ClipboardManager clipboard=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setPrimaryClip(ClipData.newPlainText(textTaskTitle.getText(), textTaskDesc.getText())); 
		Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
		} 
	
	public void save(View view){
		// Holds underscore-separated file names; "a.jpg_b.png" yields two downloads, to
		// Pictures/a.jpg and Pictures/b.png under the public pictures directory.
		String picture = taskMap.get("picture");
		if(picture != null) {
			for (String pic : picture.split("_")) {
				HttpUtils.download(ConfigInc.getServiceAdress(this) + "uploads/" + pic,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + pic,new HttpUtils.Callback() {
					@Override
					public void call(String path) {
						// Asks the media scanner to index each saved file so it appears in the
						// gallery.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
					}
				});
			}
		}
		// Shown after the loop whether or not any picture name exists, without waiting for a
		// download callback.
		Toast.makeText(this, "已保存至相册", Toast.LENGTH_SHORT).show();
	}

}
