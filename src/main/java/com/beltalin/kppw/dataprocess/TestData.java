/*
 * Holds shared values and helpers: the current user role, task status labels, a day count to a
 * date string, and conversion of picked image Uris to file paths. Both path helpers end in
 * queryData, which reads the MediaStore DATA column of the first matching row.
 */
package com.beltalin.kppw.dataprocess;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 公用数据
 */
public class TestData {

	// 当前用户身份：0 雇主，1 威客
	public static int intUserType = 0;

	// 任务状态名，下标为任务的 status
	public static String[] strStatus = { "未发布", "待审核", "待托管", "审核通过",
			"报名中", "选稿中", "选稿中", "交付中", "评价中", "已结束", "已结束", "维权中",
			"追加交稿" };

	/**
	 * Milliseconds in one day.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	// 从今天到 beginAt（"yyyy-MM-dd..."）的天数
	public static int remainingDay(String beginAt) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Only the first 10 characters are parsed, so any time part is ignored. A shorter string
		// throws StringIndexOutOfBoundsException, and an unparsable one throws ParseException to
		// the caller.
		long begin = format.parse(beginAt.substring(0, 10)).getTime();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Both ends sit at local midnight, so the quotient counts whole days: three days ahead
		// gives 3, today 0, yesterday -1.
		return (int) ((begin - today.getTimeInMillis()) / DAY);
	}

	// 相册返回的图片 uri 转成文件路径（文档 uri 按图片 id 查询）
	public static String getPhotoPathFromContentUri(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 文档 id 形如 "image:123"
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			// Looks the id up in the external images table, not through the document uri itself.
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { id });
		}
		return getRealFilePath(context, uri);
	}

	// uri 转成文件路径：file: 直接取路径，content: 查询 MediaStore 的 DATA 列
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A uri with no scheme is treated like a file uri, and its path is returned as is.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		// Returns null when the query gives no cursor or no rows, and closes the cursor after
		// reading.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
