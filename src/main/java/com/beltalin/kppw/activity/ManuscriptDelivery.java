/*
 * Shows the delivery agreement for one task and work, and offers the next step that fits the
 * viewer and the current statuses. Task id, work id, both statuses, title and picture come from
 * the starting intent. onCreate then fetches a map from ManuscriptDP whose "gname", "wname" and
 * "desc" values ViewInit displays, so the fetch must run first. btnViewShow sets button labels and
 * picks one of the two button layouts from TestData.intUserType and the status strings. caozuo,
 * run by button2 and button3, acts on the same combinations by opening an evaluation screen or
 * agreeing to the delivery.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.umeng.analytics.MobclickAgent;

public class ManuscriptDelivery extends Activity {

	ImageView imgBack;
	TextView textTitle;

	TextView textUserName;
	TextView textWitkeyName;
	TextView textDesc;
	Button button1;
	Button button2;
	Button button3;

	String taskId;
	String Uid;
	String workId;
	String workStatus;
	String taskStatus;
	String strTaskTitle;
	String strPic;
	RelativeLayout layout1;
	RelativeLayout layout2;
	Intent intent;

	java.util.Map<String, String> resMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuscript_delivery);

		taskId = getIntent().getStringExtra("task_id");
		Uid = getIntent().getStringExtra("uid");
		workId = getIntent().getStringExtra("work_id");
		workStatus = getIntent().getStringExtra("work_Status");
		taskStatus = getIntent().getStringExtra("task_Status");
		strTaskTitle = getIntent().getStringExtra("task_title");
		strPic = getIntent().getStringExtra("pic");

		Log.e("taskStatus", taskStatus);
		Log.e("workStatus", workStatus);
		
		// The fetch splits on type 0 versus every other type, while btnViewShow and caozuo split
		// on type 1 versus the rest. Type 0 therefore pairs agreeDelivery with their second
		// branch, and type 1 pairs guestDelivery with their first.
		if (TestData.intUserType == 0) {
			resMap = ManuscriptDP.agreeDelivery(taskId, Uid, this);
		} else {
			resMap = ManuscriptDP.guestDelivery(taskId, this);
		}
		
		ViewInit();
		btnViewShow();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		layout1 = (RelativeLayout) findViewById(R.id.layout_caozuo);
		layout2 = (RelativeLayout) findViewById(R.id.layout_caozuo2);
		textUserName = (TextView) findViewById(R.id.text_username);
		textWitkeyName = (TextView) findViewById(R.id.text_witkeyname);
		textDesc = (TextView) findViewById(R.id.text_desc);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);

		textTitle.setText("协议交付");
		
		textUserName.setText(resMap.get("gname"));
		textWitkeyName.setText(resMap.get("wname"));
		textDesc.setText(resMap.get("desc"));

		imgBack.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		button3.setOnClickListener(listener);

	}

	/**
	 * Only changes labels and visibility; a status pair with no branch keeps the layout's
	 * defaults. For example, a non-1 user with work status "1" and task status "7" sees 同意付款 on
	 * button2, and caozuo answers a tap on it with deliveryAgree.
	 */
	protected void btnViewShow() {

		if (TestData.intUserType == 1) {

			if (workStatus.equals("1")) {
				if (taskStatus.equals("7")) {
					button2.setText("等待验收");
				}

			} else if (workStatus.equals("2")) {
				if (taskStatus.equals("7")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("给予评价");
				} else if (taskStatus.equals("8")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("给予评价");
				} else if (taskStatus.equals("9")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("查看评价");
				} else if (taskStatus.equals("10")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("查看评价");
				} else if (taskStatus.equals("11")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("维权中");
				}
			} else if (workStatus.equals("3")) {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				button3.setText("维权中");
			}
		} else {
			if (workStatus.equals("0")) {
				button2.setText("同意付款");
				// Work status "0" only relabels button2 and turns it grey. caozuo has no branch
				// for "0", so tapping it does nothing.
				button2.setBackgroundResource(R.color.light_gray5);
			} else if (workStatus.equals("1")) {
				if (taskStatus.equals("7")) {
					button2.setText("同意付款");
				}

			} else if (workStatus.equals("2")) {
				if (taskStatus.equals("7")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("给予评价");
				} else if (taskStatus.equals("8")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("给予评价");
				} else if (taskStatus.equals("9")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("查看评价");
				} else {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("查看评价");
				}
			} else if (workStatus.equals("3")) {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Mirrors the conditions in btnViewShow. Task statuses 7 and 8 open the evaluation form:
	 * EvaluationEmployer with the "gname" value for type 1, EvaluationWitkey with the "wname"
	 * value otherwise. Type 1 with 9 or 10, and other types with any other status, open
	 * EvaluateShow, which gets no task_id. Combinations without a branch do nothing.
	 */
	protected void caozuo() {
		if (TestData.intUserType == 1) {

			if (workStatus.equals("2")) {
				if (taskStatus.equals("7")) {
					intent = new Intent(ManuscriptDelivery.this,
							EvaluationEmployer.class);
					intent.putExtra("task_id", taskId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("gname"));
					intent.putExtra("work_id", workId);
					intent.putExtra("pic", strPic);
					startActivity(intent);

				} else if (taskStatus.equals("8")) {
					intent = new Intent(ManuscriptDelivery.this,
							EvaluationEmployer.class);
					intent.putExtra("task_id", taskId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("gname"));
					intent.putExtra("work_id", workId);
					intent.putExtra("pic", strPic);
					startActivity(intent);

				} else if (taskStatus.equals("9")) {
					intent = new Intent(ManuscriptDelivery.this,
							EvaluateShow.class);
					intent.putExtra("work_id", workId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("gname"));
					intent.putExtra("pic", strPic);
					startActivity(intent);

				} else if (taskStatus.equals("10")) {
					intent = new Intent(ManuscriptDelivery.this,
							EvaluateShow.class);
					intent.putExtra("work_id", workId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("gname"));
					intent.putExtra("pic", strPic);
					startActivity(intent);

				} else if (taskStatus.equals("11")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					button3.setText("维权中");
				}
			}
		} else {
			if (workStatus.equals("1")) {
				if (taskStatus.equals("7")) {
					// Only the work id is sent. The labels are not recomputed here, so button2
					// keeps its text after the call.
					ManuscriptDP.deliveryAgree(workId, this);
				}

			} else if (workStatus.equals("2")) {
				if (taskStatus.equals("7")) {

					intent = new Intent(ManuscriptDelivery.this,
							EvaluationWitkey.class);
					intent.putExtra("task_id", taskId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("wname"));
					intent.putExtra("work_id", workId);
					intent.putExtra("pic", strPic);
					startActivity(intent);

				} else if (taskStatus.equals("8")) {

					intent = new Intent(ManuscriptDelivery.this,
							EvaluationWitkey.class);
					intent.putExtra("task_id", taskId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("wname"));
					intent.putExtra("work_id", workId);
					intent.putExtra("pic", strPic);
					startActivity(intent);

				} else if (taskStatus.equals("9")) {
					intent = new Intent(ManuscriptDelivery.this,
							EvaluateShow.class);
					intent.putExtra("work_id", workId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("wname"));
					intent.putExtra("pic", strPic);
					startActivity(intent);
				} else {
					intent = new Intent(ManuscriptDelivery.this,
							EvaluateShow.class);
					intent.putExtra("work_id", workId);
					intent.putExtra("task_title", strTaskTitle);
					intent.putExtra("name", resMap.get("wname"));
					intent.putExtra("pic", strPic);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * button2 and button3 both run caozuo, which decides from the statuses, not from which button
	 * was tapped. button1 opens AppealRights with the task and work ids whatever the statuses.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				Log.e("workStatus", "222222222222");
				intent = new Intent(ManuscriptDelivery.this,
						AppealRights.class);
				intent.putExtra("task_id", taskId);
				intent.putExtra("work_id", workId);
				startActivity(intent);
				break;
			case R.id.button2:
				caozuo();
				break;
			case R.id.button3:
				caozuo();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The page started here is ended under the same name in onPause, so both strings must
		// match.
		MobclickAgent.onPageStart("协议交付");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("协议交付");
		MobclickAgent.onPause(this);
	}
}
