/*
 * Small blocking HTTP helper over HttpURLConnection: GET with an optional query map, a url-encoded
 * form POST, a multipart POST and a background file download. Every request method ends in read,
 * which pulls the whole response body into memory as UTF-8 and disconnects. copy is the shared 8
 * KB stream pump for both reading and downloading. The instance methods go through a lazily
 * created singleton, while download and the helpers are static.
 */
package com.beltalin.kppw.utils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	private static HttpUtils instance;

	/**
	 * synchronized so two concurrent first calls still create only one instance.
	 */
	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	public String httpGet(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	// url 以 "?" 结尾，参数接在后面
	public String httpGet(String url, Map<String, String> params) throws Exception {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return httpGet(url + URLEncodedUtils.format(query, "UTF-8"));
	}

	// 表单 POST
	public String executeRequest(String url, List<NameValuePair> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes HttpURLConnection send the request as a POST with a body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body is written and closed before read asks for the response.
		out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	// multipart POST（上传文件等）
	public String httpPost(String url, MultipartEntity entity) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		// The entity's Content-Type carries the multipart boundary that writeTo uses, so the
		// header must come from the same entity.
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		entity.writeTo(out);
		out.close();
		return read(conn);
	}

	// 在新线程中下载文件到 localPath，完成后回调（回调不在 UI 线程）
	public static void download(final String url, final String localPath, final Callback cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(localPath);
					copy(in, out);
					out.close();
					in.close();
					conn.disconnect();
					// The callback runs on the worker thread and only after the whole file is
					// written; on any exception it is never called and only the stack trace is
					// printed.
					cb.call(localPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// getInputStream throws for HTTP error statuses, so those reach the caller as
			// exceptions; finally still disconnects.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream and may fill only part of the buffer, so only n bytes
		// are written each pass.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	public interface Callback {
		void call(String path);
	}
}
