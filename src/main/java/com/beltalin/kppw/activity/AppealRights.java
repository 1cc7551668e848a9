/*
 * Lets a user file a complaint about a delivered work. A spinner picks one of four complaint
 * types, a text field holds the reason, and submit passes task id, work id, type and reason to
 * ManuscriptDP.deliveryRight. Both ids come from the launching intent's extras. After submitting
 * it posts a TestEvent with manu_add set, so subscribers can refresh, and then closes.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 稿件维权
 */
public class AppealRights extends Activity {

	ImageView imgBack;
	TextView textTitle;
	Spinner spinner;
	EditText editDesc;
	Button btnSubmit;

	String strTaskId;
	String strWorkId;
	/**
	 * The type sent is the spinner position plus one, so "违规信息" is 1 and "其他" is 4; the default of
	 * 1 matches the spinner's first entry.
	 */
	int type = 1;// 维权类型，从1开始
	String[] types = { "违规信息", "虚假交易", "涉嫌抄袭", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appeal_rights);
		strTaskId = getIntent().getStringExtra("task_id");
		strWorkId = getIntent().getStringExtra("work_id");
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		spinner = (Spinner) findViewById(R.id.spinner1);
		editDesc = (EditText) findViewById(R.id.edit_desc);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		textTitle.setText("维权");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For example, position 2 ("涉嫌抄袭") becomes type 3.
				type = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		imgBack.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_submit:
				toAppeal();
				break;
			}
		}
	};

	protected void toAppeal() {
		// Goes ahead only when StrFormat.formatStr accepts the reason text; otherwise the user is
		// asked for one and the page stays open.
		if (StrFormat.formatStr(editDesc.getText().toString())) {
			ManuscriptDP.deliveryRight(strWorkId, type, editDesc.getText().toString(), strTaskId, this);
			// The toast and the event follow the call directly, with no result read back from
			// deliveryRight.
			Toast.makeText(this, "维权已提交", Toast.LENGTH_SHORT).show();
			TestEvent event = new TestEvent();
			event.setManu_add(true);
			EventBus.getDefault().post(event);
			finish();
		} else {
			Toast.makeText(this, "请输入维权理由", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name and session are reported here and ended in onPause, so each resume is
		// paired with a pause.
		MobclickAgent.onPageStart("维权");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("维权");
		MobclickAgent.onPause(this);
	}

}
