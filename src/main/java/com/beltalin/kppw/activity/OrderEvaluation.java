/*
 * Lets the user rate a finished order and send that rating. onCreate reads the order id, title,
 * name, picture URL and type from the intent, and ViewInit fills the header, the round avatar, a
 * three-way choice stored in type, and two or three rating bars. The submit button checks the
 * description and then calls HireDP.employEvaluate on a background thread. On "1000" it posts a
 * TestEvent with orderDetail set on EventBus and closes. onResume and onPause report the page to
 * the analytics agent.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.uploadimage.CircleTransform;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 *
 *订单评论类
 */
public class OrderEvaluation extends Activity {
	ImageView imgBack, imageView1;
	LinearLayout layout1, layout2, layout3, ly3;
	RadioButton radio1, radio2, radio3;
	TextView textTitle, textView1, textView2, textView3, TextView01, textView36,
			textView37;
	RadioGroup radioGroup;
	RatingBar ratingBar1, ratingBar2, ratingBar3;
	EditText editDesc;
	Button button1;
	String strId, strName, strPic, strTitle, strType;
	/**
	 * The ratings start at each bar's initial value and change only on user input; rating3 stays 0
	 * when its row is hidden.
	 */
	float rating1, rating2, rating3;
	/**
	 * Stays 0 until a choice is made, and 0 is what gets sent if the user submits without
	 * choosing.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This thread policy only logs disk and network access on the main thread; the evaluation
		// request made from toWitkeyEvaluate runs on a thread of its own.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		// penaltyDeath ends the process when a SQLite object is leaked, not just logs it.
		StrictMode.VmPolicy policyVm = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build();
		StrictMode.setVmPolicy(policyVm);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_witkey);
		strId = this.getIntent().getStringExtra("id");
		strTitle = this.getIntent().getStringExtra("title");
		strName = this.getIntent().getStringExtra("name");
		strPic = this.getIntent().getStringExtra("pic");
		strType = this.getIntent().getStringExtra("type");
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radio1 = (RadioButton) findViewById(R.id.radio0);
		radio2 = (RadioButton) findViewById(R.id.radio1);
		radio3 = (RadioButton) findViewById(R.id.radio2);
		// Each case clears the other two buttons so only one choice shows as checked, and records
		// 1, 2 or 3 in type.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio0:
							type = 1;
							radio2.setChecked(false);
							radio3.setChecked(false);
							break;
						case R.id.radio1:
							type = 2;
							radio1.setChecked(false);
							radio3.setChecked(false);
							break;
						case R.id.radio2:
							type = 3;
							radio2.setChecked(false);
							radio1.setChecked(false);
							break;
						}
					}
				});
		layout1 = (LinearLayout) findViewById(R.id.layout_radio_1);
		layout2 = (LinearLayout) findViewById(R.id.layout_radio_2);
		layout3 = (LinearLayout) findViewById(R.id.layout_radio_3);
		ly3 = (LinearLayout) findViewById(R.id.ly_3);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		rating1 = ratingBar1.getRating();
		TextView01 = (TextView) findViewById(R.id.TextView01);
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only user drags update the stored rating and its label, so changes set from code
				// do not overwrite the value.
				if (fromUser == true) {
					rating1 = rating;
					TextView01.setText("" + rating);
				}
			}

		});
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		rating2 = ratingBar2.getRating();
		textView36 = (TextView) findViewById(R.id.textView36);
		ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (fromUser == true) {
					rating2 = rating;
					textView36.setText("" + rating);
				}
			}

		});

		// strType must be present, since equals is called on it. For type "2" the third row is
		// hidden and ratingBar3 is never bound.
		if (strType.equals("2")) {
			ly3.setVisibility(View.GONE);
		} else {
			ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
			rating3 = ratingBar3.getRating();
			textView37 = (TextView) findViewById(R.id.textView37);
			ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					if (fromUser == true) {
						rating3 = rating;
						textView37.setText("" + rating);
					}

				}

			});
		}

		editDesc = (EditText) findViewById(R.id.edit_manu_desc);
		button1 = (Button) findViewById(R.id.button1);
		textTitle.setText("服务评价");
		textView1.setText(strName);
		textView2.setText("完成订单");
		textView3.setText(strTitle);
		// CircleTransform crops the avatar to a circle; the same drawable covers both loading and
		// a failed load.
		Glide.with(this).load(strPic).placeholder(R.drawable.erha).error(R.drawable.erha)
                .transform(new CircleTransform(this)).into(imageView1);
		imgBack.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		layout1.setOnClickListener(listener);
		layout2.setOnClickListener(listener);
		layout3.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				toWitkeyEvaluate();
				break;
			// Tapping a whole row selects its button and sets type the same way the group listener
			// does, so both paths keep the same numbers.
			case R.id.layout_radio_1:
				radio1.setChecked(true);
				type = 1;
				radio2.setChecked(false);
				radio3.setChecked(false);
				break;
			case R.id.layout_radio_2:
				radio2.setChecked(true);
				type = 2;
				radio1.setChecked(false);
				radio3.setChecked(false);
				break;
			case R.id.layout_radio_3:
				radio3.setChecked(true);
				type = 3;
				radio2.setChecked(false);
				radio1.setChecked(false);
				break;
			}
		}
	};

	protected void toWitkeyEvaluate() {
		// The request is sent only if StrFormat.formatStr accepts the text; otherwise the user is
		// asked to enter a comment.
		if (StrFormat.formatStr(editDesc.getText().toString())) {
			// Captured as final for the thread. type and the three ratings are read from the
			// fields when the thread runs, not when the button is pressed.
			final String desc = editDesc.getText().toString();
			// The request runs on its own thread and its answer is shown on the UI thread, so a
			// slow network does not hold the screen.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String strResult = HireDP.employEvaluate(strId, type, desc, rating1,
							rating2, rating3, OrderEvaluation.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// "1000" means success; any other returned string is shown to the user as
							// the error text, and no answer at all (null) as a request error.
							if ("1000".equals(strResult)) {
								// Subscribers get orderDetail set to true as the signal that the
								// evaluation was accepted.
								TestEvent testEvent = new TestEvent();
								testEvent.setOrderDetail(true);
								EventBus.getDefault().post(testEvent);
								Toast.makeText(OrderEvaluation.this, "感谢评价", 2000).show();
								finish();
							} else {
								Toast.makeText(OrderEvaluation.this,
										strResult == null ? "请求异常" : strResult, 2000).show();
							}
						}
					});
				}
			}).start();
		} else {
			Toast.makeText(OrderEvaluation.this, "请输入评价信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The page name must match the one in onPageEnd so the analytics agent pairs the start and end
	 * of this page.
	 */
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("给威客评价");
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("给威客评价");
	    MobclickAgent.onPause(this);
	}
}
