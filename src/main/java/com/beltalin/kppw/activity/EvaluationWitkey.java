/*
 * Collects an employer's review of a witkey for one task: three star ratings (speed, quality,
 * attitude), an overall choice among three radio buttons, and a text comment. Task id, title, user
 * name, work id and avatar URL come from intent extras, and Glide loads the avatar as a circle. On
 * submit the values go to ManuscriptDP.putEvaluate, a TestEvent with manu_add is posted, and the
 * page closes.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.uploadimage.CircleTransform;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 雇主给威客的评价
 */
public class EvaluationWitkey extends Activity {

	ImageView imgBack,imageView1;
	TextView textTitle,textView1,textView3,TextView01,textView36,textView37;
	LinearLayout layout1,layout2,layout3;
	RadioGroup radioGroup;
	RadioButton radio1,radio2,radio3;
	RatingBar ratingBar1,ratingBar2,ratingBar3;
	EditText editDesc;
	Button button1;

	/**
	 * Starts from the bar's initial rating, read in ViewInit, and changes only when the user drags
	 * the bar.
	 */
	float rating1;// 速度
	float rating2;// 质量
	float rating3;// 态度
	/**
	 * Stays 0 until a choice is made; 1, 2 and 3 match radio0, radio1 and radio2, and also the
	 * rows layout_radio_1 to layout_radio_3. If the user never picks one, 0 is sent.
	 */
	int type=0;
	String strUserName;
	String strTaskId;// 任务Id
	String strTaskTitle;
	String strWorkId;
	String strPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_witkey);
		strTaskId = getIntent().getStringExtra("task_id");
		strTaskTitle=getIntent().getStringExtra("task_title");
		strUserName=getIntent().getStringExtra("name");
		strWorkId=getIntent().getStringExtra("work_id");
		strPic=getIntent().getStringExtra("pic");
		ViewInit();
	}

	private void ViewInit(){

		//header部分
		imgBack = (ImageView)findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView3 = (TextView) findViewById(R.id.textView3);
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup1);
		radio1=(RadioButton) findViewById(R.id.radio0);
		radio2=(RadioButton) findViewById(R.id.radio1);
		radio3=(RadioButton) findViewById(R.id.radio2);
		// Each branch unchecks the other two buttons by hand, so only the chosen button stays
		// checked.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radio0:
					type=1;
					radio2.setChecked(false);
					radio3.setChecked(false);
					break;
				case R.id.radio1:
					type=2;
					radio1.setChecked(false);
					radio3.setChecked(false);
					break;
				case R.id.radio2:
					type=3;
					radio2.setChecked(false);
					radio1.setChecked(false);
					break;
				}
			}
		});
		layout1=(LinearLayout) findViewById(R.id.layout_radio_1);
		layout2=(LinearLayout) findViewById(R.id.layout_radio_2);
		layout3=(LinearLayout) findViewById(R.id.layout_radio_3);

		ratingBar1=(RatingBar) findViewById(R.id.ratingBar1);
		// Reads the bar's starting value, so a bar the user never touches still submits its
		// default rating.
		rating1=ratingBar1.getRating();
		TextView01=(TextView) findViewById(R.id.TextView01);
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Only user changes are copied; for example, dragging to 4.5 sets rating1 to 4.5
				// and the label shows "4.5", while changes made in code leave both alone.
				if (fromUser){
					rating1=rating;
					TextView01.setText(rating+"");
				}
			}
		});

		ratingBar2=(RatingBar) findViewById(R.id.ratingBar2);
		rating2=ratingBar2.getRating();
		textView36=(TextView) findViewById(R.id.textView36);
		ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Same handling as the speed bar, for quality into rating2 and textView36.
				if (fromUser){
					rating2=rating;
					textView36.setText(rating+"");
				}
			}
		});

		ratingBar3=(RatingBar) findViewById(R.id.ratingBar3);
		rating3=ratingBar3.getRating();
		textView37=(TextView) findViewById(R.id.textView37);
		ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Same handling again, for attitude into rating3 and textView37.
				if (fromUser){
					rating3=rating;
					textView37.setText(rating+"");
				}
			}
		});

		editDesc=(EditText) findViewById(R.id.edit_manu_desc);
		button1=(Button) findViewById(R.id.button1);
		textTitle.setText("给威客的评价");
		textView1.setText(strUserName);
		textView3.setText(strTaskTitle);
		// R.drawable.erha is shown while the image loads and if loading fails; CircleTransform
		// clips the result to a circle.
		Glide.with(this).load(strPic).placeholder(R.drawable.erha).error(R.drawable.erha).transform(new CircleTransform(this)).into(imageView1);

		imgBack.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		layout1.setOnClickListener(listener);
		layout2.setOnClickListener(listener);
		layout3.setOnClickListener(listener);
	}


	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				toWitkeyEvaluate();
				break;
			// Tapping the row around a radio button selects it the same way as tapping the button
			// itself, setting type and the checked states together.
			case R.id.layout_radio_1:
				type=1;
				radio1.setChecked(true);
				radio2.setChecked(false);
				radio3.setChecked(false);
				break;
			case R.id.layout_radio_2:
				type=2;
				radio1.setChecked(false);
				radio2.setChecked(true);
				radio3.setChecked(false);
				break;
			case R.id.layout_radio_3:
				type=3;
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(true);
				break;
			}
		}
	};

	protected void toWitkeyEvaluate() {
		// Only the comment is required; the ratings and type are sent as they stand.
		if(StrFormat.formatStr(editDesc.getText().toString())){
			ManuscriptDP.putEvaluate(strTaskId, editDesc.getText().toString(),rating1,rating2, rating3,type, strWorkId, this);
			Toast.makeText(this, "感谢评价", Toast.LENGTH_SHORT).show();
			TestEvent event=new TestEvent();
			event.setManu_add(true);
			EventBus.getDefault().post(event);
			finish();
		}else {
			Toast.makeText(this, "请输入评价信息", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("给威客评价");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("给威客评价");
		MobclickAgent.onPause(this);
	}

}
