/*
 * Builds the screen for publishing a task: a title, a description, a per-person reward, a worker
 * count, a target city, a type chosen by radio button, and up to four pictures. Tapping a picture
 * slot records which slot it is in photoSlot and opens a camera-or-album popup. The picked image
 * returns through onActivityResult, is shown in that slot, and is passed to HireDP.fileUpload,
 * whose callback stores the server-side name in the matching static strFile field. The city comes
 * from the Map activity's result or from the all-cities link. createTask validates the form, joins
 * the stored file names and calls TaskDP.creationTask; a TestEvent reporting a release then closes
 * the host activity.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.CityDP;
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.dataprocess.HireDP.Callback;
import com.beltalin.kppw.dataprocess.IndustryDP;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentRelease extends Fragment {
	View view;
	private LayoutInflater layoutInflater;
	EditText editTitle, edit_task_bounty, editDesc, editWorker;
	Button btnTaskSubmit;
	SimpleAdapter gridAdapter;
	MyListAdapter listAdapter2, listAdapter;
	ListView listView2, listView;
	GridView gridView;
	/**
	 * Static, so these selections outlive any one fragment instance; strProvince and strProvinceID
	 * start at the first province until the city popup picks another, and strCityID is set by the
	 * city grid, the Map result or the all-cities link.
	 */
	static String strProvince = "北京市", strCityID, strNow;
	static String strBigCateName, strCateId, strProvinceID = "1";
	ArrayList<HashMap<String, Object>> cityList, bigList, smallList;
	private PopupWindow popWindow, popWindow2;
	LinearLayout hotLayout;
	TextView textHotCate, textTitle, textLine, allCity;
	View popView;
	ImageView imgBack, imgFile, img1, img2, img3, img4;
	TextView textCity;
	Intent intent;
	String strFile;

	private LinearLayout cancel;
	private TextView photograph;
	private TextView albums;

	private String photoSavePath;
	private String photoSaveName;
	private Uri uri;
	private String path;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, PHOTOZOOM being
	 * the album pick and PHOTOTAKE the camera.
	 */
	public static final int PHOTOZOOM = 0;
	public static final int PHOTOTAKE = 1; // 点击了拍照
	public static final int IMAGE_COMPLETE = 2;
	public static final int CROPREQCODE = 3;
	/**
	 * Static per-slot state: imgNPath is the local file shown in slot N, and strFileN is the name
	 * the upload callback returned for it, later joined by createTask.
	 */
	private static String img1Path, img2Path, img3Path, img4Path;
	static String strFile1, strFile2, strFile3, strFile4;
	/**
	 * Which picture slot (1 to 4) the next image result belongs to; set by the slot's click
	 * listener before the popup opens and read when the result arrives.
	 */
	private static int photoSlot;
	/**
	 * Task type sent with the task: "1" while the first radio button is checked, "2" otherwise.
	 */
	static String type = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = (LayoutInflater) super.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.task_release, container, false);
		// Camera shots are written under this directory, so it is created up front; mkdirs does
		// nothing if it already exists.
		photoSavePath = Environment.getExternalStorageDirectory() + "/kppw/cache/";
		new File(photoSavePath).mkdirs();
		ViewInit();
		// Registered here but removed in onPause, so onEvent receives releases only between view
		// creation and the next pause.
		EventBus.getDefault().register(this);
		return view;
	}

	/**
	 * Looks up every view on the form and wires the four picture slots, the click listener, the
	 * date string and the type radio group.
	 */
	private void ViewInit() {
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		textTitle = (TextView) view.findViewById(R.id.header_title);
		editTitle = (EditText) view.findViewById(R.id.edit_task_title);
		edit_task_bounty = (EditText) view.findViewById(R.id.edit_task_bounty);
		editDesc = (EditText) view.findViewById(R.id.edit_task_desc);
		imgFile = (ImageView) view.findViewById(R.id.img_task_file);
		allCity = (TextView) view.findViewById(R.id.text_all_city);
		textCity = (TextView) view.findViewById(R.id.text_task_city);
		btnTaskSubmit = (Button) view.findViewById(R.id.btn_task_submit);
		editWorker = (EditText) view.findViewById(R.id.edit_task_worker);
		textTitle.setText(R.string.task_releaes_title);
		img1 = (ImageView) view.findViewById(R.id.img_manuAdd_1);
		img2 = (ImageView) view.findViewById(R.id.img_manuAdd_2);
		img3 = (ImageView) view.findViewById(R.id.img_manuAdd_3);
		img4 = (ImageView) view.findViewById(R.id.img_manuAdd_4);

		// Each slot listener stores its own number in photoSlot first, because the shared popup
		// and onActivityResult have no other way to know which slot to fill.
		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.flag = true;
				photoSlot = 1;
				FragmentRelease.this.showPopupWindow(img1);
			}
		});
		img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.flag = true;
				photoSlot = 2;
				FragmentRelease.this.showPopupWindow(img2);
			}
		});
		img3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.flag = true;
				photoSlot = 3;
				FragmentRelease.this.showPopupWindow(img3);
			}
		});
		img4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.flag = true;
				photoSlot = 4;
				FragmentRelease.this.showPopupWindow(img4);
			}
		});

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar months count from zero, so the +1 makes a raw value of 2 print as 03 through
		// the %02d format below.
		int month = c.get(Calendar.MONTH) + 1; // 获取当前月份
		int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		// Zero-padded year-month-day text of the current date, kept in the static strNow.
		strNow = String.format("%d-%02d-%02d", year, month, day);

		imgBack.setOnClickListener(listener);
		imgFile.setOnClickListener(listener);
		allCity.setOnClickListener(listener);
		textCity.setOnClickListener(listener);
		btnTaskSubmit.setOnClickListener(listener);

		RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.type);
		typeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.type1) {
					type = "1";
					editDesc.setHint("请输入分享文案");
				} else {
					type = "2";
					editDesc.setHint("请输入任务要求");
				}
			}
		});

	}

	/**
	 * Shared handler for the back, file, city, all-cities and submit views, dispatched on view id;
	 * ids without a case do nothing.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_task_submit:
				// The argument given here is not read by createTask; validation and submission
				// happen there.
				createTask("1");
				break;

			case R.id.text_task_city:
				MainActivity.flag = true;
				Intent in = new Intent(getActivity(), Map.class);
				// Request code 200 is matched in onActivityResult, which reads the chosen city
				// names from the "arg" extra and their ids from the "ids" extra.
				startActivityForResult(in, 200);
				break;

			case R.id.text_all_city:
				textCity.setText("全国");
				// "0" is the city id sent for the nationwide choice shown as 全国.
				strCityID = "0";
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Category picker: the left list shows the top-level categories from bigList, and picking one
	 * refills smallList with its children for the grid on the right.
	 */
	private void showPopupWindow() {
		// The window is inflated once and reused; the grid's item handler sets popWindow back to
		// null, so the next call builds a fresh one.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popView = inflater.inflate(R.layout.industry2, null);
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			popWindow = new PopupWindow(popView, width, height, true);
		}

		popWindow.setAnimationStyle(android.R.style.Animation);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(R.color.main_bg);
		popWindow.setBackgroundDrawable(dw);
		popWindow.setOutsideTouchable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(popView, Gravity.NO_GRAVITY, 0, 0);

		hotLayout = (LinearLayout) popView.findViewById(R.id.layout_hot_cate);
		// The hot-category strip in the shared industry2 layout is not used by this picker.
		hotLayout.setVisibility(View.GONE);
		listView = (ListView) popView.findViewById(R.id.listView1);
		listAdapter = new MyListAdapter(bigList);
		listView.setAdapter(listAdapter);
		// Highlights the first category on opening, before any row is tapped.
		listAdapter.setSelectItem(0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {

				listAdapter.setSelectItem(position);
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				// The trailing "-" lets a child name be appended directly after the parent name.
				strBigCateName = hashMap.get("name").toString() + "-";

				// smallList is cleared and refilled in place rather than replaced, because
				// gridAdapter keeps its own reference to this same list object.
				smallList.clear();
				smallList.addAll(IndustryDP.getCate(bigList.get(position)
						.get("children_task").toString()));

				// Both adapters are refreshed: the list so the new selection is highlighted, the
				// grid so the new children show.
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();

			}
		});
		gridView = (GridView) popView.findViewById(R.id.gridView1);
		gridAdapter = new SimpleAdapter(getActivity(), smallList,
				R.layout.industry_list_item, new String[] { "name" },
				new int[] { R.id.textView1 });
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// Closing and nulling the window means the next picker opening inflates a new one.
				popWindow.dismiss();
				popWindow = null;
				strCateId = hashMap.get("id").toString();
				Log.e("aaaaaaaaaaa", hashMap.get("id") + "");
			}
		});
	}

	/**
	 * City picker with the same two-pane layout: provinces from CityDP with parent id "0" on the
	 * left, and the chosen province's cities on the right.
	 */
	private void showPopupCity() {

		if (popWindow2 == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popView = inflater.inflate(R.layout.industry2, null);
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			popWindow2 = new PopupWindow(popView, width, height, true);
		}

		popWindow2.setAnimationStyle(android.R.style.Animation);
		popWindow2.setFocusable(true);
		popWindow2.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(R.color.main_bg);
		popWindow2.setBackgroundDrawable(dw);
		popWindow2.setOutsideTouchable(true);
		popWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow2.showAtLocation(popView, Gravity.NO_GRAVITY, 0, 0);

		hotLayout = (LinearLayout) popView.findViewById(R.id.layout_hot_cate);
		textLine = (TextView) popView.findViewById(R.id.text_line);
		textHotCate = (TextView) popView.findViewById(R.id.text_name_name);
		hotLayout.setVisibility(View.GONE);

		listView2 = (ListView) popView.findViewById(R.id.listView1);
		listAdapter2 = new MyListAdapter(CityDP.getCityByPid("0", getActivity()));
		listView2.setAdapter(listAdapter2);

		listView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {

				listAdapter2.setSelectItem(position);
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				strProvince = hashMap.get("name").toString();
				// The province id becomes the parent id for loading its cities into cityList,
				// which is refilled in place for the grid's adapter.
				strProvinceID = hashMap.get("cid").toString();

				cityList.clear();
				cityList.addAll(CityDP.getCityByPid(hashMap.get("cid")
						.toString(), getActivity()));

				listAdapter2.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();

			}
		});

		gridView = (GridView) popView.findViewById(R.id.gridView1);
		gridAdapter = new SimpleAdapter(getActivity(), cityList,
				R.layout.industry_list_item, new String[] { "name" },
				new int[] { R.id.textView1 });
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				
				strCityID = hashMap.get("cid").toString();
				// Label reads province-city, for example a province "A" and city "B" display as
				// "A-B".
				textCity.setText(strProvince + "-" + hashMap.get("name").toString());
				
				popWindow2.dismiss();
				// Nulled after dismissing so the next call rebuilds the window and its adapters.
				popWindow2 = null;
				Log.e("aaaaaaaaaaa", hashMap.get("id") + "");
			}
		});
	}

	protected void getTaskCity() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is dispatched on requestCode; the three picture cases differ only in where
		// the image path comes from and then fill the slot chosen by photoSlot.
		Log.e("11111111111", requestCode + "");
		switch (requestCode) {
		case PHOTOTAKE:
			// A cancelled camera wrote no file, so the slot keeps its picture and upload.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			try {
				// photoSaveName was set by the camera button just before launching, so this is the
				// same file the camera was told to write to.
				path = photoSavePath + photoSaveName;

				if (photoSlot == 1) {
					img1Path = path;
					img1.setImageBitmap(getLoacalBitmap(img1Path));
					// The preview is set before the upload; strFile1 stays as it was until the
					// callback runs, and a form submitted before then leaves this slot out.
					HireDP.fileUpload(img1Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile1 = str;
								}
							});
				} else if (photoSlot == 2) {
					img2Path = path;
					img2.setImageBitmap(getLoacalBitmap(img2Path));
					HireDP.fileUpload(img2Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile2 = str;
								}
							});
				} else if (photoSlot == 3) {
					img3Path = path;
					img3.setImageBitmap(getLoacalBitmap(img3Path));
					HireDP.fileUpload(img3Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile3 = str;
								}
							});
				} else if (photoSlot == 4) {
					img4Path = path;
					img4.setImageBitmap(getLoacalBitmap(img4Path));
					HireDP.fileUpload(img4Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile4 = str;
								}
							});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PHOTOZOOM:
			try {
				// For the album the image arrives as a content URI and is turned into a file path
				// first; if the pick was cancelled, data is null and the exception is caught here,
				// leaving the slot unchanged.
				uri = data.getData();
				path = TestData.getPhotoPathFromContentUri(getActivity(), uri);
				Log.i("aaa", path);
				if (photoSlot == 1) {
					img1Path = path;
					Log.i("aaa", img1Path);
					img1.setImageBitmap(getLoacalBitmap(img1Path));
					HireDP.fileUpload(img1Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile1 = str;
								}
							});
				} else if (photoSlot == 2) {
					img2Path = path;
					img2.setImageBitmap(getLoacalBitmap(img2Path));
					HireDP.fileUpload(img2Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile2 = str;
								}
							});
				} else if (photoSlot == 3) {
					img3Path = path;
					img3.setImageBitmap(getLoacalBitmap(img3Path));
					HireDP.fileUpload(img3Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile3 = str;
								}
							});
				} else if (photoSlot == 4) {
					img4Path = path;
					img4.setImageBitmap(getLoacalBitmap(img4Path));
					HireDP.fileUpload(img4Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile4 = str;
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case IMAGE_COMPLETE:
			try {

				if (photoSlot == 1) {
					// Here the caller supplies the file path directly in the "path" extra.
					img1Path = data.getStringExtra("path");
					img1.setImageBitmap(getLoacalBitmap(img1Path));
					HireDP.fileUpload(img1Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile1 = str;
								}
							});

				} else if (photoSlot == 2) {
					img2Path = data.getStringExtra("path");
					img2.setImageBitmap(getLoacalBitmap(img2Path));
					HireDP.fileUpload(img2Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile2 = str;
								}
							});
				} else if (photoSlot == 3) {
					img3Path = data.getStringExtra("path");
					img3.setImageBitmap(getLoacalBitmap(img3Path));
					HireDP.fileUpload(img3Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile3 = str;
								}
							});
				} else if (photoSlot == 4) {
					img4Path = data.getStringExtra("path");
					img4.setImageBitmap(getLoacalBitmap(img4Path));
					HireDP.fileUpload(img4Path, getActivity(),
							new Callback() {

								@Override
								public void callback(String str) {
									strFile4 = str;
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 200:
			try {
				String cities = data.getStringExtra("arg");
				// A result without the "arg" extra changes neither the label nor strCityID.
				if (cities != null) {
					textCity.setText(cities);
					strCityID = data.getStringExtra("ids");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 99:
			try {
				// Shows the city name passed in the "lngCityName" extra; strCityID is not changed
				// by this case.
				textCity.setText(data.getStringExtra("lngCityName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Single-column list adapter over HashMaps with a "name" key, which also draws one highlighted
	 * row.
	 */
	private class MyListAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> alist;
		/**
		 * -1 means no row is highlighted until setSelectItem is called.
		 */
		private int selectItem = -1;
		private ViewHolder mHolder;

		MyListAdapter(ArrayList<HashMap<String, Object>> list) {
			alist = list;
		}

		@Override
		public int getCount() {
			return alist.size();
		}

		@Override
		public Object getItem(int position) {
			return alist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards for the new highlight to be drawn.
		 */
		public void setSelectItem(int select) {
			selectItem = select;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New rows are inflated once and cache their two TextViews in a ViewHolder on the
			// view's tag; recycled rows read the holder back instead of searching again.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.industry_list_item2, null);
				mHolder = new ViewHolder();
				mHolder.textLine = (TextView) convertView
						.findViewById(R.id.text_line);
				mHolder.mtagName = (TextView) convertView
						.findViewById(R.id.text_name_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.mtagName.setText(alist.get(position).get("name").toString());
			// The selected row gets a blue side line and the main background; every other row is
			// gray on both views, so recycled rows lose an old highlight.
			if (position == selectItem) {
				mHolder.textLine
						.setBackgroundResource(R.color.button_blue);
				mHolder.mtagName.setBackgroundResource(R.color.main_bg);
			} else {
				mHolder.textLine
						.setBackgroundResource(R.color.light_gray2);
				mHolder.mtagName
						.setBackgroundResource(R.color.light_gray2);
			}
			return convertView;
		}

		/**
		 * 容器
		 */
		private class ViewHolder {
			TextView textLine, mtagName;
		}

	}

	/**
	 * Reads the whole file into a Bitmap; the result is null if the file cannot be opened or the
	 * data cannot be decoded, and the stream is closed either way.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Checks the fields in a fixed order and shows a toast for only the first failure; only when
	 * all pass are the task fields gathered and sent.
	 */
	protected void createTask(String str) {

		if (!(StrFormat.formatStr(editTitle.getText().toString()))) {
			Toast.makeText(getActivity(), "请填入任务名称", Toast.LENGTH_SHORT).show();
		} else if (!(StrFormat.formatStr(editDesc.getText().toString()))) {
			Toast.makeText(getActivity(), "请填入任务详情描述", Toast.LENGTH_SHORT).show();
		} else if (!(StrFormat.formatStr(editWorker.getText().toString()))
				|| editWorker.getText().toString().equals("0")) {
			Toast.makeText(getActivity(), "请填入中标人数", Toast.LENGTH_SHORT).show();
		} else if (!(StrFormat.formatStr(textCity.getText().toString()))) {
			Toast.makeText(getActivity(), "请选择所在城市", Toast.LENGTH_SHORT).show();
		} else if (!(StrFormat.formatStr(edit_task_bounty.getText().toString()))) {
			Toast.makeText(getActivity(), "请输入奖励", Toast.LENGTH_SHORT).show();
		} else if (Float.parseFloat(edit_task_bounty.getText().toString()) < 1) {
			Toast.makeText(getActivity(), "每人奖励不能少于1元", Toast.LENGTH_SHORT)
					.show();
		} else if (Integer.parseInt(editWorker.getText().toString()) < 100) {
			Toast.makeText(getActivity(), "任务数量不能少于100个", Toast.LENGTH_SHORT)
					.show();
		} else {
			String title = editTitle.getText().toString();
			String desc = editDesc.getText().toString();
			String bounty = edit_task_bounty.getText().toString();
			String worker_num = editWorker.getText().toString();
			// Commas in the city label become underscores, so a label "X,Y" is sent as "X_Y".
			String district = textCity.getText().toString().replaceAll(",", "_");
			String type_id = type;
			String fileNames = "";
			// Only slots that received an upload name are joined, each followed by "_": names "a"
			// in slot 1 and "c" in slot 3 give "a_c_".
			if (strFile1!=null&&strFile1.length()>0) {
				fileNames+=strFile1+"_";
			}
			if (strFile2!=null&&strFile2.length()>0) {
				fileNames+=strFile2+"_";
			}
			if (strFile3!=null&&strFile3.length()>0) {
				fileNames+=strFile3+"_";
			}
			if (strFile4!=null&&strFile4.length()>0) {
				fileNames+=strFile4+"_";
			}
			String id = UserDP.getUserInfo(getActivity()).getId() + "";
			TaskDP.creationTask(id, title, desc, bounty, worker_num, district,
					fileNames, type_id, getActivity());
			// The upload names are cleared so the next task does not carry this task's pictures;
			// the local preview paths are not cleared.
			strFile1 = strFile2 = strFile3 = strFile4 = null;
			MainActivity.instance.relesh();
		}
	}

	// 用来接收任务发布成功信息
	@Subscribe
	public void onEvent(TestEvent info) {
		// Only an event that reports a released task closes the hosting activity.
		if (info.istaskrelease() == true) {
			super.getActivity().finish();
		}
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Umeng page tracking: the page is ended here and started again in onResume.
	    MobclickAgent.onPageEnd("发布任务"); 
		//友盟统计
	    EventBus.getDefault().unregister(this);

	}

	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("发布任务"); 
		//友盟统计
	    MobclickAgent.onResume(super.getActivity());
	}
	
	/**
	 * Wires the photo popup's buttons: the camera, the system album, and cancel, which only closes
	 * the popup.
	 */
	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);

		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				// A timestamp name gives each shot its own file in photoSavePath; the name is kept
				// in photoSaveName so the PHOTOTAKE result can find the file.
				photoSaveName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath,
						photoSaveName));
				openCameraIntent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to that file rather than
				// return it in the result intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});

		albums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {// 打开系统相册
				popWindow.dismiss();
				// Any app that serves image content may answer; its URI comes back under
				// PHOTOZOOM.
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Shows the camera/album chooser centered over the screen; the window and its button handlers
	 * are built only while popWindow is null and then reused, since the buttons only dismiss it.
	 */
	private void showPopupWindow(View anchor) {
		if (popWindow == null) {

			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it; an empty
		// BitmapDrawable gives that without drawing anything.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
