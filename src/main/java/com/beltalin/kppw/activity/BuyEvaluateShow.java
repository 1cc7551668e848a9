/*
 * Shows a saved evaluation of a purchased work. onCreate reads the "id" and "order" extras and
 * fetches the comment fields as a string map through WorkDP.getComment. ViewInit then binds that
 * map to the evaluate_show layout: the avatar goes through Glide with a circular crop, "type"
 * checks one of three radio buttons, and each of three score strings fills both a RatingBar and a
 * text label. The map must exist before ViewInit runs, because every binding reads from it.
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
import com.beltalin.kppw.dataprocess.WorkDP;
import com.beltalin.kppw.uploadimage.CircleTransform;

import java.util.Map;

public class BuyEvaluateShow extends Activity {
	String strId;
	/**
	 * Keys read from this map: avatar, name, comment_desc, type, quality_score, speed_score and
	 * attitude_score.
	 */
	Map<String,String> resMap;
	String strTitle;
	ImageView imgBack;
	TextView textTitle;//页面标题
	TextView textView36, textView37;
	RadioButton radio1,radio2,radio3;
	RatingBar ratingBar1,ratingBar2,ratingBar3;
	LinearLayout layout_q;
	TextView TextView01;
	TextView textName, textTaskTitle, textComment,tv2;
	ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_show);
		strId = getIntent().getStringExtra("id");
		// The "order" extra, not the comment map, supplies the text shown as the work title.
		strTitle = getIntent().getStringExtra("order");
		// Fetched on the creating thread before any view is bound.
		resMap = WorkDP.getComment(strId, this);
		ViewInit();
	}
	
	private void ViewInit(){
		textTitle = (TextView) findViewById(R.id.header_title);
		imgBack = (ImageView) findViewById(R.id.img_back);
		textName = (TextView) findViewById(R.id.text_name);
		textTaskTitle = (TextView) findViewById(R.id.text_tasktitle);
		textComment = (TextView) findViewById(R.id.text_comment);
		tv2 = (TextView) findViewById(R.id.textView2);
		imageView = (ImageView) findViewById(R.id.imageView1);
		textTitle.setText("作品评价");
		tv2.setText("购买作品：");
		// The same drawable is shown while the image loads and if loading fails.
		Glide.with(this).load(resMap.get("avatar")).placeholder(R.drawable.erha).error(R.drawable.erha).transform(new CircleTransform(this)).into(imageView);
		textName.setText(resMap.get("name"));
		textTaskTitle.setText(strTitle);
		textComment.setText(resMap.get("comment_desc"));
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radio1 = (RadioButton) findViewById(R.id.radio0);
		radio2 = (RadioButton) findViewById(R.id.radio1);
		radio3 = (RadioButton) findViewById(R.id.radio2);
		// "type" is compared as a string, so "2" checks radio2, the view with id radio1. Any value
		// other than "1", "2" or "3" leaves all three unchecked.
		if(resMap.get("type").equals("1")){
			radio1.setChecked(true);
		}else if(resMap.get("type").equals("2")){
			radio2.setChecked(true);
		}else if(resMap.get("type").equals("3")){
			radio3.setChecked(true);
		}
		
		// The quality row stays visible on this screen for every user.
		layout_q = (LinearLayout) findViewById(R.id.layout_q);
		
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		TextView01 = (TextView) findViewById(R.id.TextView01);
		// The score string must parse as a float, so "4.5" gives a rating of 4.5. The same string
		// is shown beside the bar.
		ratingBar1.setRating(Float.valueOf(resMap.get("quality_score")));
		TextView01.setText(resMap.get("quality_score"));
		
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		textView36 = (TextView) findViewById(R.id.textView36);
		ratingBar2.setRating(Float.valueOf(resMap.get("speed_score")));
		textView36.setText(resMap.get("speed_score"));
		
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		textView37 = (TextView) findViewById(R.id.textView37);
		ratingBar3.setRating(Float.valueOf(resMap.get("attitude_score")));
		textView37.setText(resMap.get("attitude_score"));
	}
	
}
