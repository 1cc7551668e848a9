/*
 * Static helpers for loading a downscaled bitmap from a file and saving bitmaps as PNG files on
 * external storage. The two save overloads differ only in how the target file is built: from a
 * directory and a name, or from one full path. Both write nothing when external storage isn't
 * mounted, and both delete the file if writing throws.
 */
package com.beltalin.kppw.headimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools
{
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName)
	{
		FileOutputStream fileOutputStream = null;
		// When storage isn't mounted the method returns without writing or reporting anything.
		if (checkSDCardAvailable())
		{
			File photoFile = new File(path, photoName);

			try
			{
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null)
				{
					// PNG is lossless, so the quality argument 100 has no effect on the output.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
					{
						fileOutputStream.flush();
					}
				}
			}
			catch (Exception e)
			{
				photoFile.delete();
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fileOutputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void savePhotoToSDCard(Bitmap photoBitmap, String path)
	{
		FileOutputStream fileOutputStream = null;
		if (checkSDCardAvailable())
		{
			File photoFile = new File(path);

			try
			{
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null)
				{
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
					{
						fileOutputStream.flush();
					}
				}
			}
			catch (Exception e)
			{
				photoFile.delete();
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fileOutputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean checkSDCardAvailable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 读取图片
	 * @param imagePath 图片路径
	 * @param width 目标最大宽度
	 * @param height 目标最大高度
	 * @return 图片，失败时为 null
	 */
	public static final Bitmap convertToBitmap(String imagePath, int width, int height)
	{
		Bitmap bm = null;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(imagePath, opts);
			int outWidth = opts.outWidth;
			int outHeight = opts.outHeight;
			float be = 0.0f;// be<=1表示不缩放
			// Example with a 600 by 600 limit: a 1200 by 900 image gives 2.0 for width and 1.5 for
			// height. The larger value, 2.0, is kept, and a sample size of 2 decodes to about 600
			// by 450. An image within both limits leaves be at 0, and BitmapFactory treats a
			// sample size below 1 as 1.
			if (outWidth > width || outHeight > height)
			{
				be = (float) outWidth / (float) width;
				float be2 = (float) outHeight / (float) height;
				// 取较大的缩放比例，保证图像按比例缩小且不超出目标尺寸
				be = be2 > be ? be2 : be;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = (int) Math.ceil(be);
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imagePath, opts));
			bm = Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak.get().getHeight(), null, true);
			if (bm == null)
				return null;
		}
		catch (Exception e)
		{
			bm = null;
			e.printStackTrace();
		}
		return bm;
	}
}
