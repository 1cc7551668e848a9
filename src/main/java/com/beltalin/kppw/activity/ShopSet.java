/*
 * Edits a shop's picture, name, description, city and skill tags, or opens a new shop when the
 * "type" extra is "1". For an existing shop the form is filled from MyShopDP.getShopInfo, which
 * also supplies the shop id and region codes. The city comes from two chained list dialogs,
 * province then city, fed by CityDP; the tags come from a multi-choice dialog fed by
 * MyShopDP.getShopSkill. Submit passes every collected value to MyShopDP.postShopInfo.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.CityDP;
import com.beltalin.kppw.dataprocess.MyShopDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 店铺设置：店铺图片、名称、介绍、所在城市和技能标签；type 为 "1" 时是还没有店铺，开通店铺
 * 
 */
public class ShopSet extends Activity {

	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	public static final int PHOTOZOOM = 0;

	ImageView imgBack, imgPic;
	TextView textTitle, textCity, textTags;
	EditText editName, editDesc;
	Button btnSubmit;

	String strType;
	String strId;// 店铺 id，开通店铺时为空
	/**
	 * Stays null unless a new image is picked here, even when the existing shop picture is shown.
	 */
	String strPic;// 选中的本地图片
	String strTags;// 选中的标签 id，以 "," 分隔
	String strProvince;
	String strCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_set);
		strType = getIntent().getStringExtra("type");
		ViewInit();
		// "1".equals also handles a missing extra, which is then treated as an existing shop.
		if (!"1".equals(strType)) {
			getShopInfo();
		}
	}

	private void ViewInit() {
		//header部分
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);

		imgPic = (ImageView) findViewById(R.id.img_pic);
		editName = (EditText) findViewById(R.id.et_shop_name);
		editDesc = (EditText) findViewById(R.id.et_shop_desc);
		textCity = (TextView) findViewById(R.id.tv_shop_city);
		textTags = (TextView) findViewById(R.id.tv_shop_cate);
		btnSubmit = (Button) findViewById(R.id.btn_shop_submit);
		textTitle.setText("1".equals(strType) ? "开通店铺" : "店铺设置");

		imgBack.setOnClickListener(listener);
		imgPic.setOnClickListener(listener);
		textCity.setOnClickListener(listener);
		textTags.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	// 已有店铺的信息填入表单
	private void getShopInfo() {
		Map<String, String> shopMap = MyShopDP.getShopInfo(this);
		// An empty map leaves every field blank and strId null, the same as for a new shop.
		if (shopMap.size() > 0) {
			strId = shopMap.get("id");
			strProvince = shopMap.get("province");
			strCity = shopMap.get("city");
			editName.setText(shopMap.get("shop_name"));
			editDesc.setText(shopMap.get("shop_desc"));
			textCity.setText(shopMap.get("city_name"));
			textTags.setText(shopMap.get("cate_name"));
			Glide.with(this).load(shopMap.get("shop_pic")).into(imgPic);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_pic:
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
				break;
			case R.id.tv_shop_city:
				showProvince(ShopSet.this, textCity, new OnCityPicked() {
					@Override
					public void picked(String province, String city) {
						strProvince = province;
						strCity = city;
					}
				});
				break;
			case R.id.tv_shop_cate:
				showTags();
				break;
			case R.id.btn_shop_submit:
				// All values are sent as they stand, with no checks here; any value never set goes
				// as null.
				MyShopDP.postShopInfo(strId, editName.getText().toString(),
						editDesc.getText().toString(), strPic, strTags, strProvince,
						strCity, ShopSet.this);
				break;
			}
		}
	};

	// 选定的省份和城市编码（cid）
	interface OnCityPicked {
		void picked(String province, String city);
	}

	// 先选省份，再选城市，textCity 显示 "省-市"；店铺升级也用它
	static void showProvince(final Activity activity, final TextView textCity, final OnCityPicked picked) {
		// Parent id "0" lists the provinces; each province's "cid" then serves as the parent id
		// for its cities.
		final ArrayList<HashMap<String, Object>> provinceList = CityDP.getCityByPid("0", activity);
		new AlertDialog.Builder(activity).setItems(names(provinceList, "name"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showCity(activity, textCity, provinceList.get(which), picked);
					}
				}).show();
	}

	private static void showCity(Activity activity, final TextView textCity,
			final HashMap<String, Object> province, final OnCityPicked picked) {
		final ArrayList<HashMap<String, Object>> cityList = CityDP.getCityByPid(
				province.get("cid").toString(), activity);
		new AlertDialog.Builder(activity).setItems(names(cityList, "name"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback receives the two codes, while the text view shows the
						// names, for example "ProvinceName-CityName".
						picked.picked(province.get("cid").toString(), cityList.get(which).get("cid").toString());
						textCity.setText(province.get("name") + "-" + cityList.get(which).get("name"));
					}
				}).show();
	}

	// 从店铺可选的技能标签中多选
	private void showTags() {
		final ArrayList<HashMap<String, Object>> tagList = MyShopDP.getShopSkill(this);
		// Starts with every item unchecked each time, so earlier tag choices are not restored and
		// confirming replaces them.
		final boolean[] checked = new boolean[tagList.size()];
		new AlertDialog.Builder(this)
				.setMultiChoiceItems(names(tagList, "value"), checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								checked[which] = isChecked;
							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder ids = new StringBuilder();
						StringBuilder values = new StringBuilder();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								// Ids are joined with commas and values with spaces, with no
								// separator before the first; checking items 0 and 2 gives
								// "id0,id2" and "v0 v2". Confirming with nothing checked sets an
								// empty string.
								ids.append(ids.length() > 0 ? "," : "").append(tagList.get(i).get("id"));
								values.append(values.length() > 0 ? " " : "").append(tagList.get(i).get("value"));
							}
						}
						strTags = ids.toString();
						textTags.setText(values);
					}
				}).show();
	}

	/**
	 * Builds the dialog labels by calling toString on each entry's value under key; the order
	 * follows the list, so a clicked index maps back to the same entry.
	 */
	static String[] names(ArrayList<HashMap<String, Object>> list, String key) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).get(key).toString();
		}
		return names;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTOZOOM && resultCode == RESULT_OK) {
			// The content URI is turned into a file path, kept in strPic for submission and
			// decoded for the preview.
			strPic = TestData.getPhotoPathFromContentUri(this, data.getData());
			imgPic.setImageBitmap(MyShop.getLoacalBitmap(strPic));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("店铺设置");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("店铺设置");
		MobclickAgent.onPause(this);
	}
}
