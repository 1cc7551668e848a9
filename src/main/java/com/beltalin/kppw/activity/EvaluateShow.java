/*
 * Shows the evaluation of a manuscript work. onCreate reads the work id, task title, name and
 * picture URL from the intent and fetches the evaluation as a string map through
 * ManuscriptDP.getEvaluate; ViewInit then binds the views. The name, title and avatar come from
 * the extras, while the header, comment, type and scores come from the map. The quality row
 * appears only when TestData.intUserType is 1. Analytics page tracking starts in onResume and ends
 * in onPause.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.beltalin.kppw.uploadimage.CircleTransform;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class EvaluateShow extends Activity {
	String workId;//作品ID
	Map<String,String> resMap;
	String strTaskTitle,strName,strPic;
	ImageView imgBack;
	TextView textTitle;//页面标题
	TextView textView36, textView37;
	RadioButton radio1,radio2,radio3;
	RatingBar ratingBar1,ratingBar2,ratingBar3;
	LinearLayout layout_q;
	TextView TextView01;
	TextView textName, textTaskTitle, textComment;
	ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_show);
		workId = getIntent().getStringExtra("work_id");
		strTaskTitle = getIntent().getStringExtra("task_title");
		strName = getIntent().getStringExtra("name");
		strPic = getIntent().getStringExtra("pic");
		// Fetched before ViewInit, which reads from it throughout.
		resMap = ManuscriptDP.getEvaluate(workId, this);
		ViewInit();
	}
	
	private void ViewInit(){
		textTitle = (TextView) findViewById(R.id.header_title);
		imgBack = (ImageView) findViewById(R.id.img_back);
		textName = (TextView) findViewById(R.id.text_name);
		textTaskTitle = (TextView) findViewById(R.id.text_tasktitle);
		textComment = (TextView) findViewById(R.id.text_comment);
		imageView = (ImageView) findViewById(R.id.imageView1);
		// The header shows the map's "comment_by" value instead of a fixed title.
		textTitle.setText(resMap.get("comment_by"));
		// The avatar URL comes from the "pic" extra, and the same drawable covers both the loading
		// and the failure case.
		Glide.with(this).load(strPic).placeholder(R.drawable.erha).error(R.drawable.erha).transform(new CircleTransform(this)).into(imageView);
		textName.setText(strName);
		textTaskTitle.setText(strTaskTitle);
		textComment.setText(resMap.get("comment"));
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radio1 = (RadioButton) findViewById(R.id.radio0);
		radio2 = (RadioButton) findViewById(R.id.radio1);
		radio3 = (RadioButton) findViewById(R.id.radio2);
		// "1", "2" and "3" check radio0, radio1 and radio2 in turn; any other value leaves all
		// three unchecked.
		if(resMap.get("type").equals("1")){
			radio1.setChecked(true);
		}else if(resMap.get("type").equals("2")){
			radio2.setChecked(true);
		}else if(resMap.get("type").equals("3")){
			radio3.setChecked(true);
		}
		
		layout_q = (LinearLayout) findViewById(R.id.layout_q);
		// Only user type 1 reads quality_score; for every other type layout_q is hidden and that
		// key is never read.
		if(TestData.intUserType == 1) {
			ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
			TextView01 = (TextView) findViewById(R.id.TextView01);
			ratingBar1.setRating(Float.valueOf(resMap.get("quality_score")));
			TextView01.setText(resMap.get("quality_score"));
		} else {
			layout_q.setVisibility(View.GONE);
		}
		
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		textView36 = (TextView) findViewById(R.id.textView36);
		// Speed and attitude are always shown, each as both a bar rating and a label, so "3" gives
		// a rating of 3.0 next to the text "3".
		ratingBar2.setRating(Float.valueOf(resMap.get("speed_score")));
		textView36.setText(resMap.get("speed_score"));
		
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		textView37 = (TextView) findViewById(R.id.textView37);
		ratingBar3.setRating(Float.valueOf(resMap.get("attitude_score")));
		textView37.setText(resMap.get("attitude_score"));



	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same page name in onPause.
		MobclickAgent.onPageStart("查看评价");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看评价");
		MobclickAgent.onPause(this);
	}
}
