/*
 * Collects a business-certification form for upgrading a shop and sends it through
 * MyShopDP.postPriseAuth. The plain text fields are read from their EditTexts only when the form
 * is submitted. The industry id, founding date, province/city and uploaded licence file id come
 * from dialogs or a gallery result instead, and are kept in string fields until then. Those fields
 * start empty, so any choice the user skips is submitted as an empty string. The licence image
 * goes from the gallery to onActivityResult and then to HireDP.fileUpload, whose callback stores
 * the file id the server returns.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.dataprocess.HireDP.Callback;
import com.beltalin.kppw.dataprocess.IndustryDP;
import com.beltalin.kppw.dataprocess.MyShopDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/***
 * 店铺升级：提交企业认证（企业名称、行业、人数、营业执照、成立日期、地址、执照图片、网站）
 * 
 */
public class ShopUpgrade extends Activity {

	/**
	 * Request code for the gallery pick; onActivityResult only acts when the returned code matches
	 * it and the result is RESULT_OK.
	 */
	public static final int PHOTOZOOM = 0;

	ImageView imgBack, imgPic;
	TextView textTitle, textCate, textBeginAt, textCity;
	EditText editName, editNum, editLicense, editAddress, editWebsite;
	Button btnSubmit;

	/**
	 * Holds the id of the chosen industry while textCate shows its name; showCate sets both
	 * together from the same list entry.
	 */
	String strCate = "";// 行业 id
	String strBeginAt = "";// 成立日期 yyyy-MM-dd
	String strProvince = "";
	String strCity = "";
	/**
	 * Set only by the upload callback, so a submit made before that callback runs sends the
	 * initial empty value.
	 */
	String strFile = "";// 营业执照图片上传后服务器给的文件 id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_upgrade);
		ViewInit();
	}

	private void ViewInit() {
		//header部分
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);

		editName = (EditText) findViewById(R.id.et_shop_name);
		textCate = (TextView) findViewById(R.id.tv_shop_cate);
		editNum = (EditText) findViewById(R.id.et_shop_num);
		editLicense = (EditText) findViewById(R.id.et_shop_license);
		textBeginAt = (TextView) findViewById(R.id.tv_shop_beginat);
		textCity = (TextView) findViewById(R.id.tv_shop_city);
		editAddress = (EditText) findViewById(R.id.et_shop_address);
		imgPic = (ImageView) findViewById(R.id.img_pic);
		editWebsite = (EditText) findViewById(R.id.et_shop_website);
		btnSubmit = (Button) findViewById(R.id.btn_shop_submit);
		textTitle.setText("店铺升级");

		imgBack.setOnClickListener(listener);
		textCate.setOnClickListener(listener);
		textBeginAt.setOnClickListener(listener);
		textCity.setOnClickListener(listener);
		imgPic.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	/**
	 * One listener serves all six clickable views and dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_shop_cate:
				showCate();
				break;
			case R.id.tv_shop_beginat:
				showDate();
				break;
			case R.id.tv_shop_city:
				// ShopSet.showProvince gets textCity and a callback, and the callback keeps the
				// chosen province and city for the submit.
				ShopSet.showProvince(ShopUpgrade.this, textCity, new ShopSet.OnCityPicked() {
					@Override
					public void picked(String province, String city) {
						strProvince = province;
						strCity = city;
					}
				});
				break;
			case R.id.img_pic:
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
				break;
			case R.id.btn_shop_submit:
				// 提交成功后 MyShopDP 关闭本页
				MyShopDP.postPriseAuth(editName.getText().toString(), strCate,
						editNum.getText().toString(), editLicense.getText().toString(),
						strBeginAt, strProvince, strCity, editAddress.getText().toString(),
						strFile, editWebsite.getText().toString(), ShopUpgrade.this);
				break;
			}
		}
	};

	// 选择行业
	private void showCate() {
		// The same list feeds both the dialog labels and the click handler, so index which points
		// to the same entry in each. It is final so the inner listener can read it.
		final ArrayList<HashMap<String, Object>> cateList = IndustryDP.getBigCate(this);
		new AlertDialog.Builder(this).setItems(ShopSet.names(cateList, "name"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						strCate = cateList.get(which).get("id").toString();
						textCate.setText(cateList.get(which).get("name").toString());
					}
				}).show();
	}

	// 选择成立日期
	private void showDate() {
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based, hence month + 1; year y, month 0 and day 7
				// become "y-01-07" because %02d pads to two digits.
				strBeginAt = String.format("%d-%02d-%02d", year, month + 1, day);
				textBeginAt.setText(strBeginAt);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns a code other than RESULT_OK and is ignored, so the previous
		// preview and file id stay as they were.
		if (requestCode == PHOTOZOOM && resultCode == RESULT_OK) {
			String path = TestData.getPhotoPathFromContentUri(this, data.getData());
			// The preview appears before the upload starts, so the picture is visible while
			// strFile still holds its earlier value.
			imgPic.setImageBitmap(MyShop.getLoacalBitmap(path));
			HireDP.fileUpload(path, this, new Callback() {
				@Override
				public void callback(String str) {
					strFile = str;
				}
			});
		}
		// Runs for every request code so the superclass still handles results that belong to it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics library records the time spent on this
		// screen.
		MobclickAgent.onPageStart("店铺升级");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("店铺升级");
		MobclickAgent.onPause(this);
	}
}
