/*
 * Lets the user attach up to three screenshots to a task and submit them. Tapping one of the three
 * image views stores its slot number in photoSlot and opens a shared popup that offers camera,
 * gallery or cancel. The chosen source is started with startActivityForResult. onActivityResult
 * then shows the picture in that slot and uploads it through HireDP.fileUpload, whose callback
 * stores the returned string in the slot's strPath field. submitManuscript joins the stored
 * strings and passes them, with the task id from the starting intent, to
 * ManuscriptDP.createWinBid.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.dataprocess.HireDP.Callback;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ManuscriptAdd extends Activity {

	ImageView imgBack;
	TextView textTitle;

	EditText editManuDesc;
	Button btnManuSubmit;
	ImageView imgAdd1;
	ImageView imgAdd2;
	ImageView imgAdd3;

	String strTaskId;
	String task_id;
	String pull_id;
	String status_id;
	/**
	 * Hold the strings returned by the upload callback for slots 1 to 3. Null means nothing has
	 * been uploaded yet or an upload is still running, because onActivityResult clears a slot
	 * before it starts the upload.
	 */
	String strPath1;
	String strPath2;
	String strPath3;
	private PopupWindow popWindow;
	private TextView photograph, albums;
	private LinearLayout cancel;
	private LayoutInflater layoutInflater;
	private String path;
	/**
	 * Which image view (1, 2 or 3) the popup was opened for. onActivityResult reads it to pick the
	 * slot a returned picture fills; any other value leaves every slot untouched.
	 */
	private int photoSlot;
	private String photoSavePath;// 保存路径
	private String photoSaveName;// 文件名

	/**
	 * Request codes: PHOTOZOOM is the gallery pick and PHOTOTAKE the camera. A result with
	 * IMAGE_COMPLETE is expected to carry a file path in its "path" extra, which is stored without
	 * an upload.
	 */
	public static final int PHOTOZOOM = 0;
	public static final int PHOTOTAKE = 1;
	public static final int IMAGE_COMPLETE = 2;
	public static final int CROPREQCODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuscript_add);

		strTaskId = getIntent().getStringExtra("task_id");
		status_id = "status_" + strTaskId;

		// ViewInit gives photoSaveName a fresh timestamp, so the saved values must be restored
		// after it. In the reverse order the restored name would be overwritten and the camera
		// result would be read from the wrong file.
		ViewInit();
		// A capture or pick that was under way when the screen was recreated still fills its slot.
		if (savedInstanceState != null) {
			photoSlot = savedInstanceState.getInt("photoSlot");
			photoSaveName = savedInstanceState.getString("photoSaveName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("photoSlot", photoSlot);
		outState.putString("photoSaveName", photoSaveName);
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		editManuDesc = (EditText) findViewById(R.id.edit_manu_desc);
		btnManuSubmit = (Button) findViewById(R.id.btn_manu_submit);
		imgAdd1 = (ImageView) findViewById(R.id.img_manuAdd_1);
		imgAdd2 = (ImageView) findViewById(R.id.img_manuAdd_2);
		imgAdd3 = (ImageView) findViewById(R.id.img_manuAdd_3);

		textTitle.setText("任务截图上传");

		imgBack.setOnClickListener(listener);
		imgAdd1.setOnClickListener(listener);
		imgAdd2.setOnClickListener(listener);
		imgAdd3.setOnClickListener(listener);
		btnManuSubmit.setOnClickListener(listener);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// The camera writes its output into this directory, so it is created up front; mkdirs also
		// creates the missing kppw parent.
		final File file = new File(Environment.getExternalStorageDirectory(),
				"kppw/cache/");
		if (!file.exists()) {
			file.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory() + "/kppw/cache/";
		// Initial name only: the camera button replaces it with a new timestamp before each
		// capture.
		photoSaveName = System.currentTimeMillis() + ".png";

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_manuAdd_1:
				photoSlot = 1;
				showPopupWindow(imgAdd1);
				break;
			case R.id.img_manuAdd_2:
				photoSlot = 2;
				showPopupWindow(imgAdd2);
				break;
			case R.id.img_manuAdd_3:
				photoSlot = 3;
				showPopupWindow(imgAdd3);
				break;
			case R.id.btn_manu_submit:
				submitManuscript();
				break;
			default:
				break;
			}
		}
	};

	protected void submitManuscript() {
		// Non-null slot strings are joined with an underscore after slots 1 and 2 only. With "a",
		// "b" and no third value the result is "a_b_"; with "a", no second value and "c" it is
		// "a_c".
		String paths = "";
		if (strPath1 != null)
			paths += strPath1 + "_";
		if (strPath2 != null)
			paths += strPath2 + "_";
		if (strPath3 != null)
			paths += strPath3;
		Log.i("aaa", paths);
		// Submission needs slot 1 to hold an upload result longer than five characters. Pictures
		// only in slots 2 or 3, or a slot-1 upload still running, lead to the toast instead.
		if (strPath1 != null && strPath1.length() > 5) {
			ManuscriptDP.createWinBid("任务截图", strTaskId, paths, this);
		} else {
			Toast.makeText(this, "必须要有图片后，才能提交成功", Toast.LENGTH_SHORT).show();
		}
	}

	private void showPopupWindow(View parent) {

		// The popup and its listeners are built once on first use and reused for all three slots;
		// the target slot travels in photoSlot, not in the popup.
		if (popWindow == null) {
			layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);

		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// A new name for each capture keeps earlier photos from being overwritten.
				// onActivityResult reads the same field to find the picture, which is why it is
				// kept in the instance state.
				photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
				openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});

		albums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// The gallery returns a content URI, not a file path; onActivityResult converts it
				// with TestData.getPhotoPathFromContentUri before decoding and uploading.
				Intent openAlbumIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the slot keeps its previous picture and stored string.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOTAKE:// 调用相机后返回

				path = photoSavePath + photoSaveName;
				Log.i("aaa", path);
				// The local file is shown right away and the slot path is emptied. When the upload
				// callback runs, it sets the path to the returned string, and submitManuscript
				// sends that string.
				if (photoSlot == 1) {
					strPath1 = null;
					imgAdd1.setImageBitmap(getLoacalBitmap(path));
					HireDP.fileUpload(path, this, new Callback() {
						@Override
						public void callback(String str) {
							strPath1 = str;
						}
					});
				} else if (photoSlot == 2) {
					strPath2 = null;
					imgAdd2.setImageBitmap(getLoacalBitmap(path));
					HireDP.fileUpload(path, this, new Callback() {
						@Override
						public void callback(String str) {
							strPath2 = str;
						}
					});
				} else if (photoSlot == 3) {
					strPath3 = null;
					imgAdd3.setImageBitmap(getLoacalBitmap(path));
					HireDP.fileUpload(path, this, new Callback() {
						@Override
						public void callback(String str) {
							strPath3 = str;
						}
					});
				}
				break;
			case PHOTOZOOM: // 选择本地相册的返回分支

				// With no result intent there is no URI to resolve, so the method returns before
				// touching any slot.
				if (data != null) {
					path = TestData.getPhotoPathFromContentUri(this, data.getData());
				}else
					return;
				Log.i("aaa", path);

				if (photoSlot == 1) {
					strPath1 = null;
					imgAdd1.setImageBitmap(getLoacalBitmap(path));
					HireDP.fileUpload(path, this, new Callback() {
						@Override
						public void callback(String str) {
							strPath1 = str;
						}
					});
				} else if (photoSlot == 2) {
					strPath2 = null;
					imgAdd2.setImageBitmap(getLoacalBitmap(path));
					HireDP.fileUpload(path, this, new Callback() {
						@Override
						public void callback(String str) {
							strPath2 = str;
						}
					});
				} else if (photoSlot == 3) {
					strPath3 = null;
					imgAdd3.setImageBitmap(getLoacalBitmap(path));
					HireDP.fileUpload(path, this, new Callback() {
						@Override
						public void callback(String str) {
							strPath3 = str;
						}
					});
				}

				break;
			case IMAGE_COMPLETE:

				// This branch stores the returned path itself in the slot and runs no upload.
				if (photoSlot == 1) {
					strPath1 = data.getStringExtra("path");
					imgAdd1.setImageBitmap(getLoacalBitmap(strPath1));
				} else if (photoSlot == 2) {
					strPath2 = data.getStringExtra("path");
					imgAdd2.setImageBitmap(getLoacalBitmap(strPath2));
				} else if (photoSlot == 3) {
					strPath3 = data.getStringExtra("path");
					imgAdd3.setImageBitmap(getLoacalBitmap(strPath3));
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Decodes the file at the given path. It returns null when the file cannot be opened or read,
	 * or when the data is not a decodable image; try-with-resources closes any stream that was
	 * opened.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap=null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return bitmap;
	}

	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality argument of 100 has no effect
	 * on the bytes.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The page started here is ended under the same name in onPause, so both strings must stay
		// identical.
		MobclickAgent.onPageStart("投稿");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("投稿");
		MobclickAgent.onPause(this);
	}

}
