/*
 * Lets a witkey deliver work for a task. It shows the employer and witkey names from the intent
 * and takes a delivery note plus, optionally, one picture from the gallery. The picked image is
 * previewed and uploaded at once through HireDP.fileUpload, whose callback stores the server's
 * file name in strFile. Submitting passes note, task id and that name to
 * ManuscriptDP.createDelivery, posts a TestEvent with manu_add, and closes.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 交付稿件：填写交付说明并附上附件
 */
public class ManuscriptCreate extends Activity {

	ImageView imgBack, imgFile;
	TextView textTitle, textGuzhu, textWitkey;
	EditText editManuDesc;
	Button btnManuSubmit;

	String strTaskId;
	String strUserName;// 雇主
	String strWitkeyName;// 威客
	/**
	 * Stays null until an upload callback arrives; submitting before then passes null as the
	 * attachment.
	 */
	String strFile;// 服务器返回的附件

	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	public static final int PHOTOZOOM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuscript_create);
		strTaskId = getIntent().getStringExtra("task_id");
		strUserName = getIntent().getStringExtra("user_name");
		strWitkeyName = getIntent().getStringExtra("witkey_name");
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		textGuzhu = (TextView) findViewById(R.id.text_guzhu);
		textWitkey = (TextView) findViewById(R.id.text_witkey);
		editManuDesc = (EditText) findViewById(R.id.edit_manu_desc);
		imgFile = (ImageView) findViewById(R.id.img_task_file);
		btnManuSubmit = (Button) findViewById(R.id.btn_manu_submit);

		textTitle.setText("交付稿件");
		textGuzhu.setText(strUserName);
		textWitkey.setText(strWitkeyName);

		imgBack.setOnClickListener(listener);
		imgFile.setOnClickListener(listener);
		btnManuSubmit.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_task_file:
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
				break;
			case R.id.btn_manu_submit:
				submitDelivery();
				break;
			}
		}
	};

	protected void submitDelivery() {
		// Only the note is required; the attachment may still be null.
		if (StrFormat.formatStr(editManuDesc.getText().toString())) {
			ManuscriptDP.createDelivery(editManuDesc.getText().toString(), strTaskId, strFile, this);
			TestEvent event = new TestEvent();
			event.setManu_add(true);
			EventBus.getDefault().post(event);
			finish();
		} else {
			Toast.makeText(this, "请输入交付说明", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored, and a null result intent is skipped
		// before its URI is read.
		if (resultCode == RESULT_OK && requestCode == PHOTOZOOM && data != null) {
			// Turns the content URI into a file path, so the same file can be decoded for the
			// preview and uploaded.
			String path = TestData.getPhotoPathFromContentUri(this, data.getData());
			imgFile.setImageBitmap(BitmapFactory.decodeFile(path));
			// 上传完成后记下服务器返回的文件名
			HireDP.fileUpload(path, this, new HireDP.Callback() {
				@Override
				public void callback(String str) {
					strFile = str;
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("交付稿件");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("交付稿件");
		MobclickAgent.onPause(this);
	}

}
