/*
 * Shows a picture, passed by file path in the "path" extra and scaled down to about 600 by 600,
 * inside a ClipImageLayout. When the clip button is pressed, it crops the picture on a worker
 * thread, writes the crop as a PNG under kppw/cache on external storage and returns that path to
 * the caller. If the picture can't be found or decoded, only a toast is shown and the button gets
 * no listener.
 */
package com.beltalin.kppw.headimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.beltalin.kppw.R;

import java.io.File;

public class ClipActivity extends Activity
{
	private ClipImageLayout mClipImageLayout;
	private ProgressDialog	loadingDialog;
	private String			path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");
		path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path) && new File(path).exists())
		{
			Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
			if (bitmap == null)
			{
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
				mClipImageLayout.setBitmap(bitmap);
				((Button) findViewById(R.id.id_action_clip)).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						loadingDialog.show();
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Bitmap bitmap = mClipImageLayout.clip();
								// A millisecond timestamp gives each crop its own file name unless
								// two saves land in the same millisecond.
								String path = Environment.getExternalStorageDirectory() + "/kppw/cache/"
										+ System.currentTimeMillis() + ".png";
								ImageTools.savePhotoToSDCard(bitmap, path);
								loadingDialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("path", path);
								// savePhotoToSDCard swallows its errors, so the file's existence
								// is the only sign the write worked; the path extra is sent either
								// way.
								setResult(new File(path).exists() ? RESULT_OK : RESULT_CANCELED, intent);
								finish();
							}
						}).start();
					}
				});
			}
		}
		else
		{
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
